/*
 * Stand-in for the justified text view library, which no registry serves. A TextView that
 * justifies its text between words; the app only calls setText, which TextView already has.
 */
package ir.ellarix;

import android.content.Context;
import android.os.Build;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

public class JustifiedTextView extends TextView {

    public JustifiedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Build.VERSION.SDK_INT >= 26)
            setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
    }
}
