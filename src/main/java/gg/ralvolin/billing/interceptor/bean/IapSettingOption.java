/*
 * One entry of the options list in IapSettingEntity, filled by Gson from the snake_case keys named
 * in each SerializedName annotation. Each entry carries header, body and helper text, an icon URL,
 * a flag for whether the helper text is shown, and a click action given as a type string plus a
 * data string. The class neither checks nor interprets these values; getters and setters only read
 * and write the fields.
 */
package gg.ralvolin.billing.interceptor.bean;

import com.google.gson.annotations.SerializedName;

public class IapSettingOption {

    @SerializedName("header_text")
    private String headerText;

    @SerializedName("body_text")
    private String bodyText;

    /**
     * As a primitive boolean, a missing key gives false rather than null.
     */
    @SerializedName("show_helper_text")
    private boolean showHelperText;

    @SerializedName("helper_text")
    private String helperText;

    @SerializedName("icon_url")
    private String iconUrl;

    /**
     * Both action fields are kept as raw strings; nothing here limits the allowed types or parses
     * the data.
     */
    @SerializedName("click_action_type")
    private String clickActionType;

    @SerializedName("click_action_data")
    private String clickActionData;

    public String getHeaderText() {
        return headerText;
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    public String getBodyText() {
        return bodyText;
    }

    public void setBodyText(String bodyText) {
        this.bodyText = bodyText;
    }

    public boolean isShowHelperText() {
        return showHelperText;
    }

    public void setShowHelperText(boolean showHelperText) {
        this.showHelperText = showHelperText;
    }

    public String getHelperText() {
        return helperText;
    }

    public void setHelperText(String helperText) {
        this.helperText = helperText;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getClickActionType() {
        return clickActionType;
    }

    public void setClickActionType(String clickActionType) {
        this.clickActionType = clickActionType;
    }

    public String getClickActionData() {
        return clickActionData;
    }

    public void setClickActionData(String clickActionData) {
        this.clickActionData = clickActionData;
    }

    @Override
    public String toString() {
        // Unlike IapSettingEntity.toString, this also quotes the boolean showHelperText, so it
        // prints as 'true' or 'false'.
        return "IapSettingOption{" +
                "headerText='" + headerText + '\'' +
                ", bodyText='" + bodyText + '\'' +
                ", showHelperText='" + showHelperText + '\'' +
                ", helperText='" + helperText + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", clickActionType='" + clickActionType + '\'' +
                ", clickActionData='" + clickActionData + '\'' +
                '}';
    }
}
