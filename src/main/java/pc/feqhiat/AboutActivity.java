/*
 * Shows a fixed about screen. onCreate builds a few paragraphs of text, puts them in a justified
 * text view and sets up the toolbar with an up arrow. A floating button opens a chooser of mail
 * apps addressed to the developer, with a subject taken from resources. The options menu is
 * inflated from main_menu, and onOptionsItemSelected maps its items to the app's other screens.
 */
package pc.feqhiat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import ir.ellarix.JustifiedTextView;

public class AboutActivity extends AppCompatActivity {

	Toolbar toolbar;
	JustifiedTextView tvAbout;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		tvAbout = (JustifiedTextView)findViewById(R.id.tv_about);

		// Paragraphs are separated by three line breaks, and the lines of the contact block by
		// one.
		String about = "";
		about += "البرنامج تحت إشراف سماحة الشيخ فلان الفلاني";
		about += "\n\n\n";
		about += "في حال وجود ملاحظات، يرجى التواصل مع المطور";
		about += "\n\n\n";
		about += "البرنامج من تطوير: شركة المثال";
		about += "\n";
		about += "إيميل: contact@developer.example";
		about += "\n";

		tvAbout.setText(about);

		// Set toolbar
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("حول ");
		setSupportActionBar(toolbar);
		// The up arrow sends android.R.id.home, which onOptionsItemSelected turns into a back
		// press.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		FloatingActionButton fab = (FloatingActionButton)findViewById(R.id.fabSendEmail);
 		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String subject = getString(R.string.email_title);
				String chooser = getString(R.string.email_chooser);
		        String email = "contact@developer.example";
		        
		        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mail. The
		        // address goes in the URI, not in an extra, and only the subject is prefilled.
		        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
		                "mailto",email, null));
		        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		        startActivity(Intent.createChooser(emailIntent, chooser));
			}
		});

	}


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
				// The flag is passed as the string "true", not as a boolean extra.
				extras.putString("latest", "true");
				i.putExtras(extras);
				startActivity(i);
				break;
			}
			case R.id.action_settings: {
				Intent i = new Intent(this, SettingsActivity.class);
				startActivity(i);
				break;
			}
			// Items with no case here, action_about among them, go to the superclass, which
			// decides the return value; handled items return true to consume the event.
			default: {
				return super.onOptionsItemSelected(item);
			}
		}


		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}


}
