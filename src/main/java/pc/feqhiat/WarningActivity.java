/*
 * Shows a fixed message saying an update is required, with two buttons. Exit closes this screen
 * and ends the process. Update opens this app's store listing by its own package name: it tries
 * the market: scheme first, and if no app can handle that, it opens the web listing instead.
 */
package pc.feqhiat;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class WarningActivity extends AppCompatActivity {

    TextView tv_text;
    Button btn_exit, btn_update;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warning);

        tv_text = (TextView)findViewById(R.id.tv_warning);
        btn_exit = (Button) findViewById(R.id.btn_exit);
        btn_update = (Button) findViewById(R.id.btn_update);

        tv_text.setText("يوجد تحديث مهم للتطبيق لفائدتكم، يجب عليك تحديث التطبيق قبل الاستمرار...");

        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Called after finish, so the whole process ends and not just this screen.
                System.exit(0);
            }
        });

        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Read at click time, so the listing always matches the installed package.
                final String appPackageName = getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });

    }
}
