/*
 * Carries one stat event's eight string fields across process or component boundaries as an Intent
 * extra. writeToParcel writes eventType, sub_event_type, tag, appPkg and arg1 to arg4 in that
 * order. The Parcel constructor, reached through CREATOR, reads them back in the same order.
 * Setters fill the fields on the sending side and getters read them on the receiving side.
 */
package gg.ralvolin.billing.interceptor.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An in-app purchase stat event, handed from PaymentChooserActivity to IapStatService in an Intent.
 */
public class IapStatEntity implements Parcelable {

    private String eventType;

    private String sub_event_type;

    private String tag;

    private String appPkg;

    private String arg1;

    private String arg2;

    private String arg3;

    private String arg4;

    public IapStatEntity() {
    }

    /**
     * Parcel strings carry no field names, so the read order must match writeToParcel exactly;
     * adding or moving a field on only one side shifts every later value into the wrong field.
     */
    protected IapStatEntity(Parcel in) {
        eventType = in.readString();
        sub_event_type = in.readString();
        tag = in.readString();
        appPkg = in.readString();
        arg1 = in.readString();
        arg2 = in.readString();
        arg3 = in.readString();
        arg4 = in.readString();
    }

    /**
     * Parcelable requires this public static CREATOR, because getParcelableExtra uses it to
     * rebuild the object; without it the extra cannot be read back.
     */
    public static final Creator<IapStatEntity> CREATOR = new Creator<IapStatEntity>() {
        @Override
        public IapStatEntity createFromParcel(Parcel in) {
            return new IapStatEntity(in);
        }

        @Override
        public IapStatEntity[] newArray(int size) {
            // Returns an array of nulls sized for Parcel's typed-array reads.
            return new IapStatEntity[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and readString returns it as null, so a field left unset stays
        // null after the trip.
        dest.writeString(eventType);
        dest.writeString(sub_event_type);
        dest.writeString(tag);
        dest.writeString(appPkg);
        dest.writeString(arg1);
        dest.writeString(arg2);
        dest.writeString(arg3);
        dest.writeString(arg4);
    }

    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so no content flags are reported.
        return 0;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setSub_event_type(String sub_event_type) {
        this.sub_event_type = sub_event_type;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getAppPkg() {
        return appPkg;
    }

    public void setAppPkg(String appPkg) {
        this.appPkg = appPkg;
    }

    public String getArg1() {
        return arg1;
    }

    public void setArg1(String arg1) {
        this.arg1 = arg1;
    }

    public String getArg2() {
        return arg2;
    }

    public void setArg2(String arg2) {
        this.arg2 = arg2;
    }

    public String getArg3() {
        return arg3;
    }

    public void setArg3(String arg3) {
        this.arg3 = arg3;
    }

    public String getArg4() {
        return arg4;
    }

    public void setArg4(String arg4) {
        this.arg4 = arg4;
    }
}
