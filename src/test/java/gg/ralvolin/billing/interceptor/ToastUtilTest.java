/*
 * Checks ToastUtil.toastToMain: a null context shows nothing, and an application context posts a
 * long toast to the main looper that appears only after the looper idles. The toast's text is also
 * logged under the ToastUtil tag.
 */
package gg.ralvolin.billing.interceptor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Toast;

import gg.ralvolin.billing.interceptor.utils.ToastUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToastUtilTest {

    @Test
    public void toastToMainLogsAndShowsALongToastOnTheMainThread() {
        // A null context must not throw.
        ToastUtil.toastToMain(null, "no context");
        ToastUtil.toastToMain(RuntimeEnvironment.getApplication(), "Payment done");
        // Zero before idling proves the toast is posted to the main looper rather than shown
        // inline.
        assertEquals(0, ShadowToast.shownToastCount());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Payment done", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        // Index 0 means no ToastUtil entry comes before it, so the null-context call logs nothing
        // under this tag.
        assertEquals("Payment done", ShadowLog.getLogsForTag("ToastUtil").get(0).msg);
    }
}
