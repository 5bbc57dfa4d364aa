/*
 * Opens About and Settings through the home screen's menu. About's email button starts a chooser,
 * titled from a string resource, that wraps a SENDTO mailto intent carrying the subject resource.
 * Settings shows the app version in its text view.
 */
package pc.feqhiat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;

import org.junit.Test;

public class ScreensTest extends AppTest {

    @Test
    public void aboutsButtonWritesAnEmailToTheDeveloper() throws Exception {
        MainActivity main = home("device-1");
        menu(main, R.id.action_about);

        AboutActivity about = next(main, AboutActivity.class);
        about.findViewById(R.id.fabSendEmail).performClick();
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(about.getString(R.string.email_chooser), chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser carries the email intent as EXTRA_INTENT, so the checks read it from there.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        assertEquals("contact@developer.example", email.getData().getSchemeSpecificPart());
        assertEquals(about.getString(R.string.email_title), email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void settingsShowsTheAppsVersion() throws Exception {
        MainActivity main = home("device-1");
        menu(main, R.id.action_settings);

        SettingsActivity settings = next(main, SettingsActivity.class);
        assertEquals("الإعدادات", ((Toolbar) settings.findViewById(R.id.toolbar)).getTitle());
        assertEquals("إصدار التطبيق: 0.4", text(settings, R.id.tv_version));
    }
}
