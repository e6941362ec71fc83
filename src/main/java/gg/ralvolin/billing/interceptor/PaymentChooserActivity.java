/*
 * Shows a bottom-anchored dialog that lets the user pick how to pay for an in-app purchase. The
 * choice goes back to the caller as a result intent with "action_type", "action_data" and
 * "bst_dont_show_agin" extras. onCreate parses the JSON setting from the launch intent and may
 * finish at once: with "PlayStoreIAP" if the setting is missing or has no options, or with the
 * stored action if the caller says the user asked not to be asked again. Otherwise it fills the
 * views, lists the options through PaymentChooserAdapter and reports the show and the button
 * clicks through IapStatService. getClickActionIntent fills placeholders from fields that onCreate
 * sets first.
 */
package gg.ralvolin.billing.interceptor;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import gg.ralvolin.billing.interceptor.bean.IapSettingEntity;
import gg.ralvolin.billing.interceptor.bean.IapSettingOption;
import gg.ralvolin.billing.interceptor.bean.IapStatEntity;
import gg.ralvolin.billing.interceptor.utils.SystemPropertiesProxy;

import java.net.URLDecoder;

public class PaymentChooserActivity extends AppCompatActivity {

    private static final String TAG = "PaymentChooserActivity";

    /**
     * Package of the launching app, read from "bst_from_pkg" and used for the version lookup, the
     * "{app_package}" placeholder and every stat event.
     */
    private String fromPkgName = "";
    /**
     * Version of fromPkgName. If the lookup in onCreate fails, these keep "" and 0, and those
     * defaults are what fill "{app_versionName}" and "{app_versionCode}".
     */
    private String appVersionName = "";
    private int appVersionCode = 0;

    /**
     * Once onCreate passes its fallback check, this is non-null with a non-empty option list, and
     * sendPopButtonClickStatEvent relies on that when it reads isShowDonotShowAgain.
     */
    private IapSettingEntity iapSettingEntity = null;

    private CheckBox cbDontShowAgain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_chooser);

        // Pins the dialog window to the bottom edge of the screen.
        getWindow().setGravity(Gravity.BOTTOM);

        // get data from intent.
        String iapSettingJson = getIntent().getStringExtra("bst_iap_setting");
        fromPkgName = getIntent().getStringExtra("bst_from_pkg");

        // Any failure here, such as a null or unknown package name, is logged and ignored, so the
        // dialog still works with the default version values.
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(fromPkgName, 0);
            appVersionCode = packageInfo.versionCode;
            appVersionName = packageInfo.versionName;
        } catch (Exception e) {
            Log.e(TAG, "get package info failure", e);
        }

        // process iap json.
        iapSettingEntity = processIapSetting(iapSettingJson);

        // Fallback path: the setting is absent, unparsable or has no options. The result is then
        // Play Store with empty data, and nothing is shown, so no stat event is sent.
        if (iapSettingEntity == null || iapSettingEntity.getOptions() == null || iapSettingEntity.getOptions().isEmpty()) {
            Log.e(TAG, "iap settings error: " + iapSettingEntity);

            // Get "bst_iap_setting" failed, fall into google iap by default.
            Intent defaultIntent = new Intent();
            defaultIntent.putExtra("action_type", "PlayStoreIAP");
            defaultIntent.putExtra("action_data", "");
            setResult(RESULT_OK, defaultIntent);
            finish();
            return;
        }

        // Skip path: the option whose click action type equals "bst_click_action_type" supplies
        // the data, and the first match wins. If no option matches, the data stays "", and the
        // result carries that type with empty action_data. true is passed so the caller keeps the
        // don't-show flag set.
        if (getIntent().getBooleanExtra("bst_dont_show_agin", false)) {
            // user has checked the don't show again, so close the dialog directly.
            String actionType = getIntent().getStringExtra("bst_click_action_type");
            String actionData = "";
            for (IapSettingOption option : iapSettingEntity.getOptions()) {
                if (TextUtils.equals(option.getClickActionType(), actionType)) {
                    actionData = option.getClickActionData();
                    break;
                }
            }

            Intent data = getClickActionIntent(actionType, actionData, true);
            setResult(RESULT_OK, data);
            finish();
            return;
        }

        // send stat event of show.
        sendPopShowStatEvent();

        // Get UI controls from layout.
        cbDontShowAgain = findViewById(R.id.cb_dont_show_agin);
        TextView tvTitleText = findViewById(R.id.tv_title_text);
        RecyclerView rvPaymentMethods = findViewById(R.id.rv_payment_methods);
        Button btnProceed = findViewById(R.id.btn_proceed);
        ImageView ivTitleIcon = findViewById(R.id.iv_header_icon);
        ImageView ivClose = findViewById(R.id.iv_close);
        View vDivider = findViewById(R.id.v_divider);
        View vCrossContainer = findViewById(R.id.ll_cross_container);

        // fill the views.
        tvTitleText.setText(iapSettingEntity.getTitleText());
        btnProceed.setText(iapSettingEntity.getButtonText());
        cbDontShowAgain.setText(iapSettingEntity.getDonotShowAgainText());

        cbDontShowAgain.setVisibility(iapSettingEntity.isShowDonotShowAgain() ? View.VISIBLE : View.GONE);
        ivClose.setVisibility(iapSettingEntity.isShowCrossButton() ? View.VISIBLE : View.GONE);

        // The cross container's height is changed only when a title icon is shown, to the 24dp
        // dimension. Without an icon, the icon and divider are hidden and the container keeps its
        // layout height.
        ViewGroup.LayoutParams layoutParams = vCrossContainer.getLayoutParams();

        // isEmpty treats a null URL and an empty one alike, so either hides the header icon.
        if (TextUtils.isEmpty(iapSettingEntity.getTitleIconUrl())) {
            ivTitleIcon.setVisibility(View.GONE);
            vDivider.setVisibility(View.GONE);
        } else {
            Glide.with(this).load(iapSettingEntity.getTitleIconUrl()).into(ivTitleIcon);
            layoutParams.height = getResources().getDimensionPixelSize(R.dimen.cross_button_conainter_height_24dp);
        }

        PaymentChooserAdapter adapter = new PaymentChooserAdapter(iapSettingEntity.getOptions());
        rvPaymentMethods.setLayoutManager(new LinearLayoutManager(this));
        rvPaymentMethods.setAdapter(adapter);

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPopButtonClickStatEvent("CloseButton", null);

                // Close returns RESULT_CANCELED with no data, so the caller gets no action, and
                // the stat event carries only "CloseButton".
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        btnProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter preselects index 0, so unless the user taps another card this is the
                // first option.
                IapSettingOption selectedOption = adapter.getSelectedItem();
                if (selectedOption != null) {
                    // The don't-show flag is read from the checkbox even when the setting hides
                    // it.
                    Intent data = getClickActionIntent(selectedOption.getClickActionType(), selectedOption.getClickActionData(), cbDontShowAgain.isChecked());
                    // The stat event reuses the exact result intent, so its arg2 to arg4 match
                    // what the caller receives.
                    sendPopButtonClickStatEvent("ProceedActionButton", data);

                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
        });
    }


    private Intent getClickActionIntent(String actionType, String actionData, boolean dontshowAgain) {
        String replacedActionData = "";
        if (!TextUtils.isEmpty(actionData)) {
            replacedActionData = URLDecoder.decode(actionData).replace(
                                                    "{app_package}", fromPkgName).replace("{locale}", SystemPropertiesProxy.get(this, "bst.locale")).replace("{country}", SystemPropertiesProxy.get(this, "bst.country"))
                                                        .replace("{campaign_offer_guid}", "").replace("{app_versionCode}", String.valueOf(appVersionCode))
                .replace("{app_versionName}", appVersionName).replace("{version}", SystemPropertiesProxy.get(this, "bst.version")).replace("{user_guid}",
                                SystemPropertiesProxy.get(this, "bst.guid")).replace("{oem}", SystemPropertiesProxy.get(this, "bst.oem")).replace("{image_name}",
                                SystemPropertiesProxy.get(this, "bst.android_image"));
        }

        Intent data = new Intent();
        data.putExtra("action_type", actionType);
        data.putExtra("action_data", replacedActionData);
        data.putExtra("bst_dont_show_agin", dontshowAgain);
        return data;
    }

    /**
     * Returns null for empty input or when Gson throws on malformed JSON, and onCreate treats null
     * as the Play Store fallback.
     */
    private IapSettingEntity processIapSetting(String iapSettingJson) {

        if (TextUtils.isEmpty(iapSettingJson)) {
            return null;
        }

        try {
            Gson gson = new Gson();
            return gson.fromJson(iapSettingJson, IapSettingEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Builds a "popupShown" event tagged "webshop" with empty args and hands it to IapStatService,
     * which sends it off the main thread.
     */
    private void sendPopShowStatEvent() {
        IapStatEntity popShowStatEntity = new IapStatEntity();
        popShowStatEntity.setEventType("popupShown");
        popShowStatEntity.setSub_event_type("");
        popShowStatEntity.setTag("webshop");
        popShowStatEntity.setAppPkg(fromPkgName);
        popShowStatEntity.setArg1("");
        popShowStatEntity.setArg2("");
        popShowStatEntity.setArg3("");
        popShowStatEntity.setArg4("");

        Intent intent = new Intent(this, IapStatService.class);
        intent.putExtra(IapStatService.KEY_STAT_ENTITY, popShowStatEntity);
        startService(intent);
    }

    /**
     * arg1 names the button. With data, arg2 and arg3 copy the result's action type and decoded
     * data. arg4 gives "doNotShowAgainNotVisible" whenever the setting hides the checkbox, ahead
     * of its checked state. With null data, as from the close button, arg2 to arg4 are empty.
     */
    private void sendPopButtonClickStatEvent(String buttonType, Intent data) {
        IapStatEntity popButtonClickStatEntity = new IapStatEntity();
        popButtonClickStatEntity.setEventType("popupButtonClick");
        popButtonClickStatEntity.setSub_event_type("");
        popButtonClickStatEntity.setTag("webshop");
        popButtonClickStatEntity.setAppPkg(fromPkgName);
        popButtonClickStatEntity.setArg1(buttonType);

        if (data != null) {
            popButtonClickStatEntity.setArg2(data.getStringExtra("action_type"));
            popButtonClickStatEntity.setArg3(data.getStringExtra("action_data"));

            String arg4;

            if (!iapSettingEntity.isShowDonotShowAgain()) {
                arg4 = "doNotShowAgainNotVisible";
            } else if (data.getBooleanExtra("bst_dont_show_agin", false)) {
                arg4 = "doNotShowAgainChecked";
            } else {
                arg4 = "doNotShowAgainUnchecked";
            }

            popButtonClickStatEntity.setArg4(arg4);
        } else {
            popButtonClickStatEntity.setArg2("");
            popButtonClickStatEntity.setArg3("");
            popButtonClickStatEntity.setArg4("");
        }

        Intent intent = new Intent(this, IapStatService.class);
        intent.putExtra(IapStatService.KEY_STAT_ENTITY, popButtonClickStatEntity);
        startService(intent);
    }
}
