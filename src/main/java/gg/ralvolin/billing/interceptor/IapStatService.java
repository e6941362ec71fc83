/*
 * Runs each stat upload on the IntentService's worker thread. A caller puts a parcelable
 * IapStatEntity under KEY_STAT_ENTITY and starts the service. onHandleIntent then builds the
 * Retrofit client, maps the entity's fields onto sendIapStats and executes the call synchronously.
 * Failures are only logged, with no retry and no report back to the caller.
 */
package gg.ralvolin.billing.interceptor;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.Nullable;

import gg.ralvolin.billing.interceptor.bean.IapStatEntity;
import gg.ralvolin.billing.interceptor.retrofit.IapStatClient;
import gg.ralvolin.billing.interceptor.retrofit.IapStatServiceGenerator;

import retrofit2.Call;
import retrofit2.Response;

/**
 * An {@link IntentService} that sends the in-app purchase stat event passed in
 * the intent on a separate handler thread.
 */
public class IapStatService extends IntentService {

    private static final String TAG = "IapStatService";

    /**
     * Extra key under which PaymentChooserActivity puts the IapStatEntity to send.
     */
    public static final String KEY_STAT_ENTITY = "STAT_ENTITY";

    public IapStatService() {
        super("IapStatService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        if (intent == null) {
            return;
        }

        // Any exception, including network errors from execute(), is caught and logged, so a
        // failed upload cannot crash the service.
        try {
            // send iap stat.
            IapStatClient client = IapStatServiceGenerator.getInstance(getApplicationContext()).createService(IapStatClient.class);
            IapStatEntity statEntity = intent.getParcelableExtra(KEY_STAT_ENTITY);
            if (client == null || statEntity == null) {
                Log.e(TAG, "get null api client or stat entity");
                return;
            }

            Call<String> call = client.sendIapStats(statEntity.getEventType(), statEntity.getTag(), statEntity.getArg1(), statEntity.getArg2(), statEntity.getArg3(),
                    statEntity.getArg4(), statEntity.getAppPkg(), statEntity.getAppPkg());
            // execute() blocks until the server answers, which is acceptable here because
            // onHandleIntent runs off the main thread.
            Response<String> response = call.execute();
            if (!response.isSuccessful()) {
                Log.e(TAG, "send stat failure");
                return;
            }
        } catch (Exception e) {
            Log.e(TAG, "iap stat request failure", e);
        }
    }
}
