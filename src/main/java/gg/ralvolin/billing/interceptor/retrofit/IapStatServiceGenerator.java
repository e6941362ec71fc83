/*
 * Builds one shared Retrofit instance whose OkHttp client rewrites each request before sending it.
 * getInstance creates the instance on first use, or again once the weakly held context has been
 * collected. The constructor reads system properties through SystemPropertiesProxy for the base
 * URL and the debug-logging switch, and the interceptor reads a set of device properties on every
 * request. It copies those device fields into a new form body ahead of the caller's own fields,
 * sets a fixed User-Agent header and passes the request on. createService then turns an interface
 * such as IapStatClient into a callable service.
 */
package gg.ralvolin.billing.interceptor.retrofit;

import android.content.Context;
import android.util.Log;

import gg.ralvolin.billing.interceptor.utils.SystemPropertiesProxy;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import static gg.ralvolin.billing.interceptor.utils.Constants.PARAM_ANDROID_ID;
import static gg.ralvolin.billing.interceptor.utils.Constants.PARAM_ANDROID_IMAGE;
import static gg.ralvolin.billing.interceptor.utils.Constants.PARAM_BLUESTACKS_ACCOUNT_ID;
import static gg.ralvolin.billing.interceptor.utils.Constants.PARAM_CAMPAIGN_HASH;
import static gg.ralvolin.billing.interceptor.utils.Constants.PARAM_COUNTRY;
import static gg.ralvolin.billing.interceptor.utils.Constants.PARAM_GUID;
import static gg.ralvolin.billing.interceptor.utils.Constants.PARAM_HYPERVISOR;
import static gg.ralvolin.billing.interceptor.utils.Constants.PARAM_INSTALL_ID;
import static gg.ralvolin.billing.interceptor.utils.Constants.PARAM_INSTANCE;
import static gg.ralvolin.billing.interceptor.utils.Constants.PARAM_LOCALE;
import static gg.ralvolin.billing.interceptor.utils.Constants.PARAM_MACHINE_ID;
import static gg.ralvolin.billing.interceptor.utils.Constants.PARAM_OEM;
import static gg.ralvolin.billing.interceptor.utils.Constants.PARAM_PLAYER_VERSION;
import static gg.ralvolin.billing.interceptor.utils.Constants.PARAM_VERSION_MACHINE_ID;

public class IapStatServiceGenerator {
    private static final String TAG = "IapStatServiceGenerator";
    private static IapStatServiceGenerator sInstance = null;
    /**
     * Held weakly so the cached generator does not keep the caller's context reachable; once it is
     * collected, the next getInstance call rebuilds everything.
     */
    private static WeakReference<Context> sWeakContext = null;
    private final Retrofit retrofit;

    public static final String PARAM_USER_AGENT = "USER-AGENT";
    /**
     * Set as the User-Agent header on every request by the interceptor, replacing any value the
     * request already had.
     */
    public static final String PARAM_VALUE_USER_AGENT = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10.12; rv:50.0) Gecko/20100101 Firefox/50.0 HomeServices/";


    /**
     * Returns an API Service Generator Object.
     * It can be used to generate Retrofit Services of an API.
     *
     * @return Object of Class {@link IapStatServiceGenerator}.
     */
    public static IapStatServiceGenerator getInstance(Context context) {

        // Rebuilds only when there is no instance or the remembered context is gone; a call with a
        // different but still-live context returns the old instance and ignores the new context.
        if (sInstance == null || sWeakContext == null || sWeakContext.get() == null) {
            sWeakContext = new WeakReference<>(context);
            // The constructor gets the application context, not the caller's, and the interceptor
            // lambda keeps that one for all later property reads.
            sInstance = new IapStatServiceGenerator(context.getApplicationContext());
        }

        return sInstance;
    }

    /**
     * Receives each line from the HTTP logging interceptor and writes it at debug level.
     */
    public static void logForTest(String tag, String message) {
        Log.d(tag, message);
    }


    private IapStatServiceGenerator(Context context) {

        // BODY level logs headers and full bodies, but this interceptor is attached only when the
        // debug property below is true.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(message -> logForTest(TAG, message)).setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request original = chain.request();
                    FormBody.Builder newFormBodyBuilder = null;

                    RequestBody originalBody = original.body();

                    // Only form bodies are rebuilt; any other body, or none, passes through
                    // unchanged but still gets the User-Agent header.
                    if (originalBody instanceof FormBody) {

                        newFormBodyBuilder = new FormBody.Builder();
                        // Each device field is read from a system property on every request with
                        // an empty default, so an unset property is still sent, as an empty field.
                        newFormBodyBuilder.addEncoded(PARAM_ANDROID_ID, SystemPropertiesProxy.get(context, "bst.android_id", ""));
                        newFormBodyBuilder.addEncoded(PARAM_ANDROID_IMAGE, SystemPropertiesProxy.get(context, "bst.android_image", ""));
                        newFormBodyBuilder.addEncoded(PARAM_BLUESTACKS_ACCOUNT_ID, SystemPropertiesProxy.get(context, "bst.bluestacks_account_id", ""));
                        newFormBodyBuilder.addEncoded(PARAM_CAMPAIGN_HASH, SystemPropertiesProxy.get(context, "bst.campaign_hash", ""));
                        newFormBodyBuilder.addEncoded(PARAM_COUNTRY, SystemPropertiesProxy.get(context, "bst.country", ""));
                        newFormBodyBuilder.addEncoded(PARAM_GUID, SystemPropertiesProxy.get(context, "bst.guid", ""));
                        newFormBodyBuilder.addEncoded(PARAM_HYPERVISOR, SystemPropertiesProxy.get(context, "bst.status.hypervisor", ""));
                        newFormBodyBuilder.addEncoded(PARAM_INSTALL_ID, SystemPropertiesProxy.get(context, "bst.install_id", ""));
                        newFormBodyBuilder.addEncoded(PARAM_INSTANCE, SystemPropertiesProxy.get(context, "bst.instance", ""));
                        newFormBodyBuilder.addEncoded(PARAM_LOCALE, SystemPropertiesProxy.get(context, "bst.locale", ""));
                        newFormBodyBuilder.addEncoded(PARAM_MACHINE_ID, SystemPropertiesProxy.get(context, "bst.machine_id", ""));
                        newFormBodyBuilder.addEncoded(PARAM_OEM, SystemPropertiesProxy.get(context, "bst.oem", ""));
                        newFormBodyBuilder.addEncoded(PARAM_PLAYER_VERSION, SystemPropertiesProxy.get(context, "bst.version", ""));
                        newFormBodyBuilder.addEncoded(PARAM_VERSION_MACHINE_ID, SystemPropertiesProxy.get(context, "bst.version_machine_id", ""));


                        // Caller fields go after the device fields, so a caller field whose name
                        // matches a device field is sent twice. Copying encodedName and
                        // encodedValue keeps the already-encoded text without encoding it again.
                        // For example, sendIapStats adds up to eight fields after the fourteen
                        // device fields, giving up to 22 pairs.
                        FormBody oldBody = (FormBody) originalBody;
                        if (oldBody.size() > 0) {
                            for (int i = 0; i < oldBody.size(); i++) {
                                newFormBodyBuilder.addEncoded(oldBody.encodedName(i), oldBody.encodedValue(i));
                            }
                        }
                    }

                    // Set the user agent and the extended form body
                    Request request = original.newBuilder()
                            .header(PARAM_USER_AGENT, PARAM_VALUE_USER_AGENT)
                            .method(original.method(), (newFormBodyBuilder != null) ? newFormBodyBuilder.build() : originalBody)
                            .url(original.url()).build();

                    return chain.proceed(request);
                });
        // Read once at construction, so changing the property later has no effect until the
        // instance is rebuilt; added after the header interceptor, the logger sees the rewritten
        // request.
        if (SystemPropertiesProxy.getBoolean(context, "bst.debug.launcher", false)) {
            httpClient.addInterceptor(logging);
        }


        // Both timeouts are 60 seconds; OkHttp's write timeout keeps its default.
        httpClient.readTimeout(60, TimeUnit.SECONDS);
        httpClient.connectTimeout(60, TimeUnit.SECONDS);
        // The scalars converter lets services declare Call<String> and receive the raw response
        // body, as IapStatClient does.
        Retrofit.Builder builder = new Retrofit.Builder()
                .addConverterFactory(ScalarsConverterFactory.create())
                .baseUrl(getApiBaseUrl(context));

        retrofit = builder.client(httpClient.build()).build();
    }

    /**
     * Taken from a system property, with a fixed fallback when it is unset; because
     * IapStatClient's path starts with a slash, Retrofit resolves it from the host and drops any
     * path in this URL.
     */
    private static String getApiBaseUrl(Context context) {
        return SystemPropertiesProxy.get(context, "bst.bluestacks_cloud_url", "https://cloud.example");
    }

    /**
     * Creates and Returns the Java Object of {@code serviceClass}
     *
     * @param serviceClass ServiceClass in java interface representation
     * @param <S>          Object type of the ServiceClass
     * @return ServiceClass in instance Object
     */
    public <S> S createService(Class<S> serviceClass) {
        // Each call builds a new proxy, but every service made here shares the one OkHttp client
        // and its interceptors.
        return retrofit.create(serviceClass);
    }

}
