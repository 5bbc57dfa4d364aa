package pc.feqhiat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import pc.feqhiat.utils.ApplicationConstant;
import ws.AppStart;
import ws.WebService;

/** Starts the web service stand-in for each test and opens screens as the app opens them. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** What a screen says when the web service fails it. */
    static final String FAILED = "حدث خطأ، يرجى معاودة المحاولة...";

    WebService ws;

    @Before
    public void startService() throws Exception {
        ws = WebService.start();
        ApplicationConstant.is_admin = false;
        ApplicationConstant.user_name = "";
    }

    @After
    public void stopService() {
        ws.stop();
    }

    /** Launches the app on the given device and lets its start-up finish. */
    MainActivity home(String device) throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, device);
        return open(MainActivity.class, new Intent());
    }

    <T extends Activity> T open(Class<T> screen, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        AppStart.runTasks();
        return activity;
    }

    /**
     * Opens a screen and turns the device while its first request still waits on the service;
     * hands back the screen from before the turn and the one from after it.
     */
    <T extends Activity> List<T> turned(Class<T> screen, Intent intent) throws Exception {
        ActivityController<T> controller;
        T before;
        synchronized (ws) { // the service answers once the screen has turned
            controller = Robolectric.buildActivity(screen, intent).setup();
            before = controller.get();
            controller.recreate();
        }
        AppStart.runTasks();
        return List.of(before, controller.get());
    }

    /** Opens the screen that the activity started last, as Android would. */
    @SuppressWarnings("unchecked")
    <T extends Activity> T next(Activity from, Class<T> screen) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent);
    }

    /** Taps the home grid's cell at position. */
    void tap(MainActivity main, int position) {
        GridView grid = (GridView) main.findViewById(R.id.gridview);
        grid.performItemClick(row(grid, position), position, position);
    }

    static ListView problems(ProblemsList screen) {
        return (ListView) screen.findViewById(R.id.list_problem);
    }

    void menu(Activity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
    }

    /** The row or cell at position, as the list or grid draws it. */
    View row(AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    static String text(View parent, int id) {
        TextView view = (TextView) parent.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    /** Picks the entry whose name is shown as desc. */
    void select(Spinner spinner, String desc) throws Exception {
        for (int i = 0; i < spinner.getCount(); i++)
            if (desc.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                spinner.setSelection(i);
                AppStart.runTasks();
                return;
            }
        throw new AssertionError("no " + desc + " in the spinner");
    }

    /** Takes the device offline; hands back its network, for {@link #online}. */
    static NetworkInfo offline() {
        NetworkInfo net = connectivity().getActiveNetworkInfo();
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        return net;
    }

    static void online(NetworkInfo net) {
        shadowOf(connectivity()).setActiveNetworkInfo(net);
    }

    static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
