/*
 * The start: a stand-in for a device that launches the app. It starts the web service stand-in,
 * sets the device's ANDROID_ID (-Ddevice=..., device-1 by default), opens MainActivity under
 * Robolectric, lets the app's tasks finish and prints what the home screen shows.
 */
package ws;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import pc.feqhiat.MainActivity;
import pc.feqhiat.R;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        WebService ws = WebService.start();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, System.getProperty("device", "device-1"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        runTasks();

        System.out.println(((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        GridView grid = (GridView) main.findViewById(R.id.gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            TextView count = (TextView) cell.findViewById(R.id.tv_count);
            System.out.println(((TextView) cell.findViewById(R.id.tv_itmName)).getText()
                    + (count.getVisibility() == View.VISIBLE ? ": " + count.getText() : ""));
        }
        ws.stop();
    }

    /** Lets the app's AsyncTasks, and what their results start on the main looper, finish. */
    public static void runTasks() throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        do {
            looper.idle();
            background();
        } while (!looper.isIdle());
    }

    /**
     * Waits for the app's AsyncTasks started so far, leaving what they post to the main looper
     * pending. The app starts each with execute(), so they run one at a time, in order.
     */
    public static void background() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        if (!done.await(60, TimeUnit.SECONDS))
            throw new AssertionError("the app's tasks did not finish");
    }
}
