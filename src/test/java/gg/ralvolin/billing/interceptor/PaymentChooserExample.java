/*
 * Drives a full PaymentChooserActivity run from -D properties: setting names the JSON file,
 * remembered starts with a stored choice, pick chooses a card index or close, and remember ticks
 * the box. Only visible views are printed, through printShown, and the window is drawn to a PNG
 * before the click. Each stat intent the activity started is then fed to IapStatService in turn,
 * and the form the local server receives is printed. installCallerAndHostProperties is shared with
 * PaymentChooserActivityTest, so both see the same caller and bst.* values.
 */
package gg.ralvolin.billing.interceptor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * An example, not a test: it does the calling app's part, and Android's, under Robolectric. It installs the
 * calling app, sets the bst.* properties that the player's host sets, starts PaymentChooserActivity for a
 * result, prints and draws the dialog, taps an option and Proceed (or the cross), prints the result, then runs
 * the IapStatService starts. The stats cloud is a stand-in: an okhttp MockWebServer on 127.0.0.1 that
 * bst.bluestacks_cloud_url points at, printing each form it receives.
 *
 * mvn -q test -Dtest=PaymentChooserExample -Dsetting=example/iap_setting.json -Dpick=1
 * with -Dremember=true to tick "don't show again", -Dpick=close to tap the cross, or -Dremembered=WebShop
 * to start it as a caller does after the box was ticked.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaymentChooserExample {

    /**
     * Used both as bst_from_pkg and as the installed package whose version fields the activity
     * reads.
     */
    static final String CALLER = "com.example.game";

    /** Installs the calling app as the device holds it and sets the bst.* properties that the player's host sets. */
    static void installCallerAndHostProperties() {
        ShadowSystemProperties.override("bst.locale", "en-US");
        ShadowSystemProperties.override("bst.country", "US");
        ShadowSystemProperties.override("bst.version", "5.21.0.1001");
        ShadowSystemProperties.override("bst.guid", "6a1f0c2e-5b7d-4e39-9c1a-2f8e4d3b7a60");
        ShadowSystemProperties.override("bst.oem", "bgp64");
        ShadowSystemProperties.override("bst.android_image", "Rvc64");
        PackageInfo caller = new PackageInfo();
        caller.packageName = CALLER;
        // versionCode and versionName appear in action_data as vc=42 and vn=4.2.
        caller.versionCode = 42;
        caller.versionName = "4.2";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(caller);
    }

    @Test
    public void run() throws Exception {
        MockWebServer cloud = new MockWebServer();
        cloud.start(InetAddress.getByName("127.0.0.1"), 0);
        ShadowSystemProperties.override("bst.bluestacks_cloud_url", "http://127.0.0.1:" + cloud.getPort());
        installCallerAndHostProperties();

        Application app = RuntimeEnvironment.getApplication();

        Intent intent = new Intent(app, PaymentChooserActivity.class)
                .putExtra("bst_iap_setting", new String(Files.readAllBytes(Paths.get(System.getProperty("setting"))), "UTF-8"))
                .putExtra("bst_from_pkg", CALLER);
        if (System.getProperty("remembered") != null) {
            intent.putExtra("bst_dont_show_agin", true).putExtra("bst_click_action_type", System.getProperty("remembered"));
        }
        Activity activity = Robolectric.buildActivity(PaymentChooserActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The activity is already finishing when it returned at once, for example for a remembered
        // choice or an unreadable setting; the printing and clicking are then skipped.
        if (!activity.isFinishing()) {
            printShown(activity, R.id.iv_close, "cross: ");
            printShown(activity, R.id.tv_title_text, "title: ");
            RecyclerView options = activity.findViewById(R.id.rv_payment_methods);
            for (int i = 0; i < options.getChildCount(); i++) {
                View card = options.getChildAt(i);
                // (o) marks the card whose radio button is checked.
                System.out.println("option " + i + ": " + (((RadioButton) card.findViewById(R.id.rb_select_indicator)).isChecked() ? "(o)" : "( )"));
                printShown(card, R.id.tv_title, "  header: ");
                printShown(card, R.id.tv_description, "  body: ");
                printShown(card, R.id.tv_helper_text, "  helper: ");
            }
            // The label shows an empty box because nothing has been ticked at this point.
            printShown(activity, R.id.cb_dont_show_agin, "box: [ ] ");
            printShown(activity, R.id.btn_proceed, "button: ");

            View decor = activity.getWindow().getDecorView();
            // createBitmap throws if the decor view has zero width or height, so the window must
            // already be laid out; NATIVE graphics mode makes the draw produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (FileOutputStream png = new FileOutputStream("target/payment_chooser.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
            System.out.println("drawn to target/payment_chooser.png");

            // Defaults to the first card. A non-numeric value other than close throws
            // NumberFormatException, and an index past the list gives a null child and a
            // NullPointerException.
            String pick = System.getProperty("pick", "0");
            if (pick.equals("close")) {
                activity.findViewById(R.id.iv_close).performClick();
            } else {
                options.getChildAt(Integer.parseInt(pick)).performClick();
                // Idling lets the selection rebind before Proceed reads it.
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.getBoolean("remember")) {
                    // performClick toggles the box, so it ends up ticked.
                    activity.findViewById(R.id.cb_dont_show_agin).performClick();
                }
                activity.findViewById(R.id.btn_proceed).performClick();
            }
        }

        // Any result code other than RESULT_OK is printed as RESULT_CANCELED.
        System.out.println("result: " + (shadowOf(activity).getResultCode() == Activity.RESULT_OK ? "RESULT_OK" : "RESULT_CANCELED"));
        Intent result = shadowOf(activity).getResultIntent();
        // The result intent is null when the activity finished without a result being set.
        if (result != null) {
            for (String key : result.getExtras().keySet()) {
                System.out.println("  " + key + " = " + result.getExtras().get(key));
            }
        }

        Intent service;
        // Drains the started services in start order; each gets one empty 200 reply queued before
        // its service starts.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            cloud.enqueue(new MockResponse());
            Robolectric.buildService(IapStatService.class, service).create().startCommand(0, 1);
            System.out.println("stat received by the cloud stand-in:");
            // takeRequest returns null after 10 seconds, which fails here. Each field is decoded
            // whole, so it prints as name=value.
            for (String field : cloud.takeRequest(10, TimeUnit.SECONDS).getBody().readUtf8().split("&")) {
                System.out.println("  " + URLDecoder.decode(field, "UTF-8"));
            }
        }
        // Releases the port so later runs in the same JVM can bind.
        cloud.shutdown();
    }

    private static void printShown(Activity activity, int id, String label) {
        // Searching from the decor view finds any view in the window.
        printShown(activity.getWindow().getDecorView(), id, label);
    }

    private static void printShown(View parent, int id, String label) {
        View view = parent.findViewById(id);
        // Hidden and gone views print nothing, and non-text views print "shown"; an id missing
        // from the layout gives null and throws.
        if (view.getVisibility() == View.VISIBLE) {
            System.out.println(label + (view instanceof TextView ? ((TextView) view).getText() : "shown"));
        }
    }
}
