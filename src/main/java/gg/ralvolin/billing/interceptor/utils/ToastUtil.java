/*
 * Logs the text and then shows it as a long toast posted to the main thread, so it can be called
 * from any thread; a null context does nothing, not even the log.
 */
package gg.ralvolin.billing.interceptor.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

public class ToastUtil {

    public static void toastToMain(final Context context, final String str){
        if(context!=null) {
            Log.i("ToastUtil", str);
            new Handler(Looper.getMainLooper()).post(() -> {
                Toast.makeText(context, str, Toast.LENGTH_LONG).show();
            });
        }
    }

}
