/*
 * Static helpers for input checks, hiding the soft keyboard, testing network connectivity and
 * finding a list position by id.
 */
package pc.feqhiat.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.ArrayList;

import pc.feqhiat.model.MainVO;

public class Utils {
    public static Utils instance = null;
    public static String redirectpage;

    public static Utils getInstance() {
        if (instance == null)
            instance = new Utils();
        return instance;
    }

    public static boolean isBlank(EditText edt) {
        // Trimming makes a field holding only spaces count as blank.
        return edt.getText().toString().trim().equals("");
    }

    public static void hide_keyboard_from(Context context, View view) {

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard for the window that owns the given view; flags 0 request no special
        // behaviour.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

    }

    public static boolean checkInternetConnection(Context context) {
        // get Connectivity Manager object to check connection
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean connected = false;
        // Check for network connections

        if (cm.getActiveNetworkInfo() != null
                && cm.getActiveNetworkInfo().isAvailable()
                && cm.getActiveNetworkInfo().isConnected()) {
            connected = true;

        } else {
            // not connected to the internet
            Log.w("", "Error Connection");
            connected = false;
        }
        return connected;
    }

    /**
     * Returns the position of the first entry whose faqih, book or chapter id equals value, chosen
     * by prop. With no match or any other prop it returns 0, the same as a match at the first
     * position: searching book id 7 in [3, 7, 7] gives 1, while searching 9 gives 0.
     */
    public static int getItemIndex(ArrayList<MainVO> data, String prop, int value) {
        int index = 0;
        for (int x = 0; x < data.size(); x++) {
            MainVO mv = data.get(x);
            if (prop.equals("faqih")) {
                if (mv.getFaqihID() == value) {
                    index = x;
                    break;
                }
            } else if (prop.equals("book")) {
                if (mv.getBookID() == value) {
                    index = x;
                    break;
                }
            } else if (prop.equals("chapter")) {
                if (mv.getChapterID() == value) {
                    index = x;
                    break;
                }
            }

        }
        return index;
    }
}
