/*
 * Shows the book list for one item, loaded once from DBH_Main into al_bookList in onCreate. When a
 * connection is found, CountAsyncTask asks the server for per-book counts and writes them into the
 * matching MainVO objects in place. Its onPostExecute then builds the ListAdapter. Offline, the
 * adapter is built at once. The adapter reports taps as positions into that same list, and
 * onItemClick turns the tapped book into a ChapterMenu launch. onDestroy cancels a running task,
 * so a destroyed screen never gets an adapter.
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

/**
 * Lists the books from the local database for one item. When online, it first merges per-book
 * counts for that item from the server into the list.
 */
public class BookMenu extends AppCompatActivity {

	/**
	 * The activity itself, handed as the Context to the dialog, the database helper and the
	 * adapter, including from inside the inner task.
	 */
	BookMenu act;
	private ListView listBook;
	DBH_Main dbh_mainMenu;
	ListAdapter adapterBook;
	/**
	 * Filled from the database in onCreate; the task changes counts on its MainVO objects in
	 * place. The adapter is built over this same list, so a tapped position indexes it directly.
	 */
	private ArrayList<MainVO> al_bookList;
	/**
	 * Stays null when the screen started offline, which is why onDestroy checks it before
	 * cancelling.
	 */
	private CountAsyncTask countAsyncTask;

	/**
	 * Stays 0 when the launching intent has no extras or no item_id key. The same value goes into
	 * the count request and on to ChapterMenu.
	 */
	private int item_id = 0;
	Toolbar toolbar;

	boolean isNetConnected = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_menu);

		act = this;

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("الكتب");
		setSupportActionBar(toolbar);
		// getSupportActionBar is only non-null after setSupportActionBar above. Home-as-up makes
		// the arrow arrive as android.R.id.home in onOptionsItemSelected.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		listBook = (ListView) findViewById(R.id.list_book);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			item_id = extras.getInt("item_id");
		}

		dbh_mainMenu = new DBH_Main(act);
		al_bookList = dbh_mainMenu.getAllBooks();

		// Offline, the list appears at once without server counts.
		isNetConnected = Utils.checkInternetConnection(act);
		if (isNetConnected) {
			countAsyncTask = new CountAsyncTask();
			// Until onPostExecute runs, the ListView has no adapter and the non-cancelable dialog
			// covers the screen.
			countAsyncTask.execute();
		} else {
			viewList();
		}
	}

	/**
	 * A screen destroyed while its fetch runs, as on rotation, closes its dialog and drops the
	 * fetch; the screen created in its place fetches again.
	 */
	@Override
	protected void onDestroy() {
		if (countAsyncTask != null) {
			countAsyncTask.cancel(true);
			// pDialog is already set here, because execute runs onPreExecute before it returns.
			// After cancel, AsyncTask calls onCancelled instead of onPostExecute, so viewList
			// never runs for this screen.
			countAsyncTask.pDialog.dismiss();
		}
		super.onDestroy();
	}

	private void viewList() {
		adapterBook = new ListAdapter(act, al_bookList, "book");
		listBook.setAdapter(adapterBook);
	}

	/**
	 * Opens the chapters of the book at mPosition, keeping the item.
	 */
	public void onItemClick(int mPosition) {
		MainVO tempValues = al_bookList.get(mPosition);

		Intent i = new Intent(act, ChapterMenu.class);
		Bundle extras = new Bundle();
		extras.putInt("item_id", item_id);
		extras.putInt("book_id", tempValues.getBookID());
		i.putExtras(extras);
		startActivity(i);
	}

	/**
	 * Handled items return true at the end; unknown ids go to the superclass. The home arrow goes
	 * back to whatever screen is below, not to a fixed parent.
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Changes MainVO counts on a background thread, before the adapter is created in
	 * onPostExecute.
	 */
	private class CountAsyncTask extends AsyncTask<Void, Void, Void> {

		MainVO mainVO;
		ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(act);
			pDialog.setMessage("الرجاء الانتظار .....");
			// The user cannot dismiss it; only onPostExecute or onDestroy closes it.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			HTTPServiceHelper handler = new HTTPServiceHelper();
			HashMap<String, String> input = new HashMap<String, String>();

			// The item travels as a query parameter appended to the URL, and the form body stays
			// empty.
			String url = ApplicationConstant.getBooksCount + "&item_id=" + item_id;

			// An empty string, returned on any failure, makes the JSONObject constructor throw and
			// ends in the catch below.
			String jsonstr = handler.performPostCall(url, input);
			try {
				JSONObject jsonObj = new JSONObject(jsonstr);
				JSONObject data_obj = jsonObj.getJSONObject("data");
				JSONArray count_jo = data_obj.getJSONArray("book_count");
				// Example: a reply of book_count [{book_id 1, count 23}] sets 23 on the book whose
				// id is 1. Books absent from the reply keep the count they already had. If a
				// book_id repeats in the reply, the later count wins.
				for (int i = 0; i < count_jo.length(); i++) {
					JSONObject count_jo_obj = count_jo.getJSONObject(i);

					for (int y = 0; y < al_bookList.size(); y++) {
						mainVO = al_bookList.get(y);

						// Only the first book with a matching id is updated; the break then ends
						// the scan for this entry.
						if (mainVO.getBookID() == count_jo_obj.getInt("book_id")) {
							mainVO.setCount(count_jo_obj.getInt("count"));
							break;
						}
					}
				}
			} catch (Exception e) {
			}
			// A failure partway through skips the rest of the entries but keeps the counts already
			// written. onPostExecute still shows the list.
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			pDialog.dismiss();
			// Runs on the main thread after all writes to the list, so the adapter sees the final
			// counts on its first draw.
			viewList();
		}
	}

}
