/*
 * Retrofit interface that sends one stat event as a form-encoded POST to the miscellaneousstats
 * path. Instances come from IapStatServiceGenerator.createService, whose interceptor puts device
 * fields ahead of the fields declared here.
 */
package gg.ralvolin.billing.interceptor.retrofit;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface IapStatClient {

    /**
     * Send IAP stats to cloud using 'app_player/miscellaneousstats' api
     *
     * @param appPkg : package name of iap
     */
    @FormUrlEncoded
    @POST("/app_player/miscellaneousstats")
    Call<String> sendIapStats(@Field(value = "event_type", encoded = true) String eventType,
                              @Field(value = "tag", encoded = true) String tag,
                              @Field(value = "arg1", encoded = true) String arg1,
                              @Field(value = "arg2", encoded = true) String arg2,
                              @Field(value = "arg3", encoded = true) String arg3,
                              @Field(value = "arg4", encoded = true) String arg4,
                              @Field(value = "app_pkg", encoded = true) String appPkg,
                              @Field(value = "app_package", encoded = true) String appPackage);

}
