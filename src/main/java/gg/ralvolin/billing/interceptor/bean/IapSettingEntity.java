/*
 * Plain data holder for a settings payload that Gson fills from JSON, matching each field to the
 * snake_case key in its SerializedName annotation. The top-level object carries title, icon,
 * button and opt-out text plus two display flags, and its options list holds one IapSettingOption
 * per entry. Getters and setters only read and write the fields, with no checks. toString prints
 * every field and renders the options list through each option's own toString.
 */
package gg.ralvolin.billing.interceptor.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class IapSettingEntity {

    @SerializedName("title_text")
    private String titleText;

    @SerializedName("title_icon_url")
    private String titleIconUrl;

    @SerializedName("button_text")
    private String buttonText;

    /**
     * A key missing from the JSON leaves this false, the Java default for a boolean, while a
     * missing string key leaves its field null.
     */
    @SerializedName("show_cross_button")
    private boolean showCrossButton;

    @SerializedName("show_do_not_show_again")
    private boolean showDonotShowAgain;

    @SerializedName("do_not_show_again_text")
    private String donotShowAgainText;

    /**
     * Stays null, not empty, when the JSON has no options key, so code that iterates it needs a
     * null check.
     */
    @SerializedName("options")
    private List<IapSettingOption> options;

    public String getTitleText() {
        return titleText;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public String getTitleIconUrl() {
        return titleIconUrl;
    }

    public void setTitleIconUrl(String titleIconUrl) {
        this.titleIconUrl = titleIconUrl;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public boolean isShowCrossButton() {
        return showCrossButton;
    }

    public void setShowCrossButton(boolean showCrossButton) {
        this.showCrossButton = showCrossButton;
    }

    public boolean isShowDonotShowAgain() {
        return showDonotShowAgain;
    }

    public void setShowDonotShowAgain(boolean showDonotShowAgain) {
        this.showDonotShowAgain = showDonotShowAgain;
    }

    public String getDonotShowAgainText() {
        return donotShowAgainText;
    }

    public void setDonotShowAgainText(String donotShowAgainText) {
        this.donotShowAgainText = donotShowAgainText;
    }

    public List<IapSettingOption> getOptions() {
        return options;
    }

    public void setOptions(List<IapSettingOption> options) {
        this.options = options;
    }

    /**
     * String fields are quoted and booleans are not; a null field prints as the word null.
     */
    @Override
    public String toString() {
        return "IapSettingEntity{" +
                "titleText='" + titleText + '\'' +
                ", titleIconUrl='" + titleIconUrl + '\'' +
                ", buttonText='" + buttonText + '\'' +
                ", showCrossButton=" + showCrossButton +
                ", showDonotShowAgain=" + showDonotShowAgain +
                ", donotShowAgainText='" + donotShowAgainText + '\'' +
                ", options=" + options +
                '}';
    }
}
