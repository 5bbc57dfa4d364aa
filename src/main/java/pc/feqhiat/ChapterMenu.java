/*
 * Lists one book's chapters, loaded from the local database by the book_id extra. When the device
 * is online, a background task first fetches a count for each chapter from the server and writes
 * it into the same MainVO objects; offline, the list is shown without counts. viewList builds the
 * adapter from al_chapterList only after any counts are merged. onItemClick, which takes a row
 * position, opens ProblemsList with the item, book and chapter ids.
 */
package pc.feqhiat;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import pc.feqhiat.adapter.ListAdapter;
import pc.feqhiat.db.DBH_Main;
import pc.feqhiat.model.MainVO;
import pc.feqhiat.utils.ApplicationConstant;
import pc.feqhiat.utils.HTTPServiceHelper;
import pc.feqhiat.utils.Utils;

public class ChapterMenu extends AppCompatActivity {

	// Composite Vars
	ChapterMenu act;
	private ListView listChapter;
	DBH_Main dbh_mainMenu;
	ListAdapter adapterChapter;
	private ArrayList<MainVO> al_chapterList;
	private CountAsyncTask countAsyncTask;

	

	/**
	 * Only book_id has an initializer, but both default to 0, which is also what getInt gives for
	 * a missing extra.
	 */
	private int item_id, book_id = 0;
	Toolbar toolbar;


	// Controls Vars
	boolean isNetConnected = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chapter_menu);

		act = this;

		// Set toolbar
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("الأبواب");
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		listChapter = (ListView) findViewById(R.id.list_chapter);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			item_id = extras.getInt("item_id");
			book_id = extras.getInt("book_id");
		}

		// Array List
		al_chapterList = new ArrayList<MainVO>();

		// DBH
		dbh_mainMenu = new DBH_Main(act);

		// Get all book chapters list
		al_chapterList = dbh_mainMenu.getBookChapters(String.valueOf(book_id));

		// The list is shown on either path: directly when offline, or from onPostExecute once the
		// fetch ends, whether or not it succeeded.
		isNetConnected = Utils.checkInternetConnection(act);
		if (isNetConnected) {

			countAsyncTask = new CountAsyncTask();
			countAsyncTask.execute();

		} else {
			viewList();
		}// if internet connection

	}// ---------- ONCREATE END ---------------------//

	/**
	 * A screen destroyed while its fetch runs, as on rotation, closes its dialog and drops the
	 * fetch; the screen created in its place fetches again.
	 */
	@Override
	protected void onDestroy() {
		if (countAsyncTask != null) {
			// A cancelled task gets onCancelled instead of onPostExecute, so viewList never runs
			// against the destroyed screen.
			countAsyncTask.cancel(true);
			// pDialog is set in onPreExecute, which execute() runs on the calling thread, so it is
			// never null once the task field is set.
			countAsyncTask.pDialog.dismiss();
		}
		super.onDestroy();
	}

	private void viewList() {
		// Adapter
		adapterChapter = new ListAdapter(act, al_chapterList, "chapter");
		listChapter.setAdapter(adapterChapter);
	}

	public void onItemClick(int mPosition) {
		// mPosition indexes al_chapterList, the same list object the adapter was built from.
		MainVO tempValues = al_chapterList.get(mPosition);

		int chapter_id = tempValues.getChapterID();

		Intent i = new Intent(act, ProblemsList.class);
		Bundle extras = new Bundle();
		extras.putInt("item_id", item_id);
		extras.putInt("book_id", book_id);
		extras.putInt("chapter_id", chapter_id);
		i.putExtras(extras);
		startActivity(i);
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}




	private class CountAsyncTask extends AsyncTask<Void, Void, Void> {

		Context context;
		MainVO mainVO;
		ProgressDialog pDialog;

		public void setContext(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(act);
			pDialog.setMessage("الرجاء الانتظار .....");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			HTTPServiceHelper handler = new HTTPServiceHelper();
			HashMap<String, String> input = new HashMap<String, String>();

			// The ids go into the URL, appended with & separators, while the POST body map stays
			// empty.
			String url = ApplicationConstant.getChaptersCount
					+ "&item_id=" + item_id + "&book_id=" + book_id	;


			String jsonstr = handler.performPostCall(url, input);
			// For a reply {"data":{"chapter_count":[{"chapter_id":7,"count":3}]}}, the chapter
			// with id 7 gets count 3. Server entries with no matching chapter are ignored, and
			// chapters with no entry keep their count. A parse error stops the merge part way,
			// keeping counts already set, and the list still shows.
			try {
				JSONObject jsonObj = new JSONObject(jsonstr);
				JSONObject data_obj = jsonObj.getJSONObject("data");
				JSONArray count_jo = data_obj.getJSONArray("chapter_count");
				for (int i = 0; i < count_jo.length(); i++) {
					JSONObject count_jo_obj = count_jo.getJSONObject(i);

					// The objects are changed on the worker thread, but no adapter reads them
					// until onPostExecute builds one. The inner loop stops at the first chapter
					// with a matching id.
					for (int y = 0; y < al_chapterList.size(); y++) {
						mainVO = al_chapterList.get(y);

						if(mainVO.getChapterID()==count_jo_obj.getInt("chapter_id")){
							mainVO.setCount(count_jo_obj.getInt("count"));
							break;

						}// if chapter id
					}// for chapter total

				}// for online objects
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after doInBackground, so the list shows whatever counts were
			// merged.
			super.onPostExecute(result);

			// Dismiss the progress dialog
			pDialog.dismiss();

			// Create list
			viewList();

		}
	}// async task sync

}// ---------- MAIN CLASS END ---------------------//
