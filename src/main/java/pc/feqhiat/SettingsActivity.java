/*
 * Shows the app version from ApplicationConstant under a settings toolbar, with the shared main
 * menu for navigation.
 */
package pc.feqhiat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import pc.feqhiat.utils.ApplicationConstant;

/**
 * The app names no setting yet, so this screen only shows the app's version.
 */
public class SettingsActivity extends AppCompatActivity {

	Toolbar toolbar;
	TextView tvVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		tvVersion = (TextView) findViewById(R.id.tv_version);
		// The version comes from ApplicationConstant.app_version, prefixed with an Arabic label.
		tvVersion.setText("إصدار التطبيق: " + ApplicationConstant.app_version);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("الإعدادات");
		setSupportActionBar(toolbar);
		// Must follow setSupportActionBar, since getSupportActionBar is null before it.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
	}

	/**
	 * Unlike the other screens, there is no action_settings case. Choosing Settings here falls to
	 * the default branch and stacks no second copy of this screen.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home: {
				onBackPressed();
				break;
			}
			case R.id.action_home: {
				Intent i = new Intent(this, MainActivity.class);
				startActivity(i);
				break;
			}
			case R.id.action_search: {
				Intent i = new Intent(this, SearchActivity.class);
				startActivity(i);
				break;
			}
			case R.id.action_latest: {
				Intent i = new Intent(this, ProblemsList.class);
				Bundle extras = new Bundle();
				extras.putString("latest", "true");
				i.putExtras(extras);
				startActivity(i);
				break;
			}
			case R.id.action_about: {
				Intent i = new Intent(this, AboutActivity.class);
				startActivity(i);
				break;
			}
			default: {
				return super.onOptionsItemSelected(item);
			}
		}

		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
}
