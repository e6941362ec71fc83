/*
 * Starts PaymentChooserActivity the way a caller does, with the bst_iap_setting JSON from
 * example/iap_setting.json and bst_from_pkg. It checks the rendered dialog, option selection, the
 * result intent, and the stat intents the activity starts for IapStatService. launch idles the
 * main looper after setup so posted work has run before any assertion. nextStat pops
 * started-service intents in start order. A dialog that is shown first sends popupShown, so tests
 * that want the click stat discard one entry first.
 */
package gg.ralvolin.billing.interceptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import gg.ralvolin.billing.interceptor.bean.IapStatEntity;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PaymentChooserActivityTest {

    private String setting;

    @Before
    public void setUp() throws Exception {
        // The path is relative to the working directory, so the tests must run from the directory
        // that holds example/.
        setting = new String(Files.readAllBytes(Paths.get("example/iap_setting.json")), "UTF-8");
        // The installed caller and the bst.* values end up in the expected action_data below.
        PaymentChooserExample.installCallerAndHostProperties();
    }

    private Activity launch(String json, Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentChooserActivity.class)
                .putExtra("bst_iap_setting", json).putExtra("bst_from_pkg", PaymentChooserExample.CALLER).putExtras(extras);
        Activity activity = Robolectric.buildActivity(PaymentChooserActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static IapStatEntity nextStat() {
        // Returns null once no started service is left, in which case the next line throws.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        return service.getParcelableExtra(IapStatService.KEY_STAT_ENTITY);
    }

    @Test
    public void showsTheChooserAndSendsPopupShown() {
        Activity activity = launch(setting, new Intent());

        assertFalse(activity.isFinishing());
        assertEquals("Choose how to pay", text(activity, R.id.tv_title_text));
        assertEquals("Proceed", text(activity, R.id.btn_proceed));
        assertEquals("Don't show again", text(activity, R.id.cb_dont_show_agin));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cb_dont_show_agin).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_close).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_header_icon).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.v_divider).getVisibility());

        RecyclerView options = activity.findViewById(R.id.rv_payment_methods);
        // The sample setting is expected to render exactly two cards, with the first one
        // preselected.
        assertEquals(2, options.getChildCount());
        View first = options.getChildAt(0);
        View second = options.getChildAt(1);
        assertEquals("Google Play", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Pay in the game's web shop", ((TextView) second.findViewById(R.id.tv_description)).getText().toString());
        assertEquals(View.GONE, first.findViewById(R.id.tv_helper_text).getVisibility());
        assertEquals("10% bonus gems", ((TextView) second.findViewById(R.id.tv_helper_text)).getText().toString());
        assertEquals(View.VISIBLE, second.findViewById(R.id.tv_helper_text).getVisibility());
        assertTrue(((RadioButton) first.findViewById(R.id.rb_select_indicator)).isChecked());
        assertFalse(((RadioButton) second.findViewById(R.id.rb_select_indicator)).isChecked());

        // The first started service is the popupShown stat, tagged with the calling package.
        IapStatEntity stat = nextStat();
        assertEquals("popupShown", stat.getEventType());
        assertEquals(PaymentChooserExample.CALLER, stat.getAppPkg());
    }

    @Test
    public void titleIconShrinksTheCrossContainerAndHiddenOptionsStayHidden() {
        // The replace calls match the sample file's exact text, spacing included; if its
        // formatting changes, a replace silently does nothing and the visibility checks fail. A
        // non-empty title_icon_url turns on the header icon and the divider.
        Activity activity = launch(setting.replace("\"title_icon_url\": \"\"", "\"title_icon_url\": \"data:image/png;base64,AA==\"")
                .replace("\"show_cross_button\": true", "\"show_cross_button\": false")
                .replace("\"show_do_not_show_again\": true", "\"show_do_not_show_again\": false"), new Intent());

        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_header_icon).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.v_divider).getVisibility());
        // When the header icon is shown, the cross container takes the 24dp dimension as its
        // height.
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.cross_button_conainter_height_24dp),
                activity.findViewById(R.id.ll_cross_container).getLayoutParams().height);
        assertEquals(View.GONE, activity.findViewById(R.id.iv_close).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.cb_dont_show_agin).getVisibility());

        // Discards popupShown so the next pop is the Proceed stat.
        nextStat();
        activity.findViewById(R.id.btn_proceed).performClick();
        // With the box hidden, arg4 reports doNotShowAgainNotVisible instead of a checked state.
        assertEquals("doNotShowAgainNotVisible", nextStat().getArg4());
    }

    @Test
    public void proceedReturnsTheSelectedOptionFilledIn() {
        Activity activity = launch(setting, new Intent());
        RecyclerView options = activity.findViewById(R.id.rv_payment_methods);
        // Clicking the second card's rl_payment_card selects it; idling lets the list rebind so
        // the first card's radio button clears.
        options.getChildAt(1).findViewById(R.id.rl_payment_card).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((RadioButton) options.getChildAt(0).findViewById(R.id.rb_select_indicator)).isChecked());
        assertTrue(((RadioButton) options.getChildAt(1).findViewById(R.id.rb_select_indicator)).isChecked());

        ((CheckBox) activity.findViewById(R.id.cb_dont_show_agin)).setChecked(true);
        activity.findViewById(R.id.btn_proceed).performClick();

        // The option's URL from the setting, filled in: loc from bst.locale, country from
        // bst.country, vc=42 and vn=4.2 from the installed PackageInfo, v from bst.version, guid
        // from bst.guid, oem from bst.oem, image from bst.android_image, and an empty offer.
        String data = "https://shop.test/buy?pkg=com.example.game&loc=en-US&country=US&vc=42&vn=4.2&v=5.21.0.1001"
                + "&guid=6a1f0c2e-5b7d-4e39-9c1a-2f8e4d3b7a60&oem=bgp64&image=Rvc64&offer=";
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("WebShop", result.getStringExtra("action_type"));
        assertEquals(data, result.getStringExtra("action_data"));
        // Ticking the box is returned to the caller as bst_dont_show_agin true.
        assertTrue(result.getBooleanExtra("bst_dont_show_agin", false));

        // The first pop is popupShown; the second is the Proceed click.
        nextStat();
        IapStatEntity stat = nextStat();
        assertEquals("popupButtonClick", stat.getEventType());
        assertEquals("ProceedActionButton", stat.getArg1());
        assertEquals("WebShop", stat.getArg2());
        // The stat's arg3 carries the same filled-in URL that the caller receives.
        assertEquals(data, stat.getArg3());
        assertEquals("doNotShowAgainChecked", stat.getArg4());
    }

    @Test
    public void crossCancels() {
        Activity activity = launch(setting, new Intent());
        activity.findViewById(R.id.iv_close).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        nextStat();
        IapStatEntity stat = nextStat();
        assertEquals("CloseButton", stat.getArg1());
        // Closing reports an empty arg4 even though the box is visible.
        assertEquals("", stat.getArg4());
    }

    @Test
    public void unreadableOrEmptySettingsFallBackToPlayStore() {
        // Malformed JSON and an empty options array both end the activity without showing the
        // dialog.
        for (String json : new String[] {"{not json", "{\"options\": []}"}) {
            Activity activity = launch(json, new Intent());

            assertTrue(activity.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            // Both fall back to PlayStoreIAP with RESULT_OK and an empty action_data, not to a
            // cancel.
            assertEquals("PlayStoreIAP", shadowOf(activity).getResultIntent().getStringExtra("action_type"));
            assertEquals("", shadowOf(activity).getResultIntent().getStringExtra("action_data"));
        }
        // No dialog is shown, so no stat, not even popupShown, is started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void rememberedChoiceReturnsAtOnce() {
        // A caller that stored a ticked choice passes it back through bst_dont_show_agin and
        // bst_click_action_type.
        Activity activity = launch(setting, new Intent().putExtra("bst_dont_show_agin", true)
                .putExtra("bst_click_action_type", "WebShop"));

        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("WebShop", result.getStringExtra("action_type"));
        // Only the start is checked; the full fill-in is covered by the Proceed test.
        assertTrue(result.getStringExtra("action_data").startsWith("https://shop.test/buy?pkg=com.example.game&loc=en-US"));
        assertTrue(result.getBooleanExtra("bst_dont_show_agin", false));
        // A remembered choice returns at once and sends no stat.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
