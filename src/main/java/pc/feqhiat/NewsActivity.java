/*
 * Fills a title view and a justified content view from the launching intent's extras, under a
 * toolbar titled for news. It shares the main menu and its navigation handler with the other
 * screens.
 */
package pc.feqhiat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import ir.ellarix.JustifiedTextView;

/**
 * Shows one news entry: the title and content passed in by NewsListActivity.
 */
public class NewsActivity extends AppCompatActivity {

	Toolbar toolbar;
	TextView tvTitle;
	JustifiedTextView tvContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);

		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvContent = (JustifiedTextView) findViewById(R.id.tv_content);

		// Without extras, both views keep the text the layout gave them; a missing key sets null
		// text.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			tvTitle.setText(extras.getString("title"));
			tvContent.setText(extras.getString("content"));
		}

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("الأخبار");
		setSupportActionBar(toolbar);
		// Home-as-up makes the arrow arrive as android.R.id.home, which onOptionsItemSelected
		// turns into onBackPressed.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
	}

	/**
	 * Every handled case starts a new screen, or goes back, and returns true. Ids not listed go to
	 * the superclass.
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
			case R.id.action_settings: {
				Intent i = new Intent(this, SettingsActivity.class);
				startActivity(i);
				break;
			}
			default: {
				return super.onOptionsItemSelected(item);
			}
		}

		return true;
	}

	/**
	 * Uses the same main_menu as the other screens, so each of its actions must be handled in the
	 * switch above.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
}
