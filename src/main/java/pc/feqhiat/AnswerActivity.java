/*
 * Lets a user answer one question whose id and text arrive as intent extras. Spinners pick a
 * faqih, a book and a chapter from the local database, and the chapter spinner is rebuilt from the
 * chosen book each time the book changes. Save and Publish both call updateSolution, which copies
 * the picks, the answer text and a status code into fields and starts UpdateAnswerAsyncTask. The
 * task reads those fields on its worker thread and posts them to the server. After a reply that
 * holds a status object it opens ProblemsList; otherwise it shows an error toast.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import ir.ellarix.JustifiedTextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import pc.feqhiat.db.DBH_Main;
import pc.feqhiat.model.MainVO;
import pc.feqhiat.model.ProblemVO;
import pc.feqhiat.utils.ApplicationConstant;
import pc.feqhiat.utils.HTTPServiceHelper;
import pc.feqhiat.utils.Utils;

public class AnswerActivity extends AppCompatActivity {

    AnswerActivity act;
    DBH_Main dbhMain;

    private int problem_id = 0;
    private String problem_text ="";
	Toolbar toolbar;
	JustifiedTextView tvQ;
	EditText etAnswer;
	Spinner spFaqih,spBook,spChapter;
	ScrollView svMain;
	Button btnSave,btnPublish;
	String solution;
	ArrayList<MainVO> al_faqih,al_book,al_chapter;
	MainVO faqih,book,chapter;
	/**
	 * Only chapterID has an initializer, but int fields default to 0 anyway. So the first
	 * selections in onCreate look up id 0, and a save with an empty spinner sends 0.
	 */
	int faqihID,bookID,chapterID = 0;
	/**
	 * Set to "2" by Save or "4" by Publish and sent to the server as the status parameter.
	 */
	String status = "";
	private Boolean isNetConnected;
	UpdateAnswerAsyncTask updateAnswerAsyncTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_answer);
		
		act = this;

		// Set toolbar
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("الرد على الاستفتاء");
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		
		// Get database objects
		dbhMain = new DBH_Main(act);

		tvQ = (JustifiedTextView)findViewById(R.id.tv_question);
		svMain = (ScrollView)findViewById(R.id.sv_main);
		btnSave = (Button)findViewById(R.id.btn_save);
		btnPublish = (Button)findViewById(R.id.btn_publish);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// getInt returns 0 for a missing key. With no extras at all, problem_id stays 0 and
			// the question view shows an empty string.
			problem_id = extras.getInt("problem_id");
			problem_text = extras.getString("problem_text");
		}

		tvQ.setText(problem_text);

		etAnswer=(EditText)findViewById(R.id.et_answer);

		spFaqih=(Spinner)findViewById(R.id.sp_faqih);
		spBook=(Spinner)findViewById(R.id.sp_book);
		spChapter=(Spinner)findViewById(R.id.sp_chapter);

		// Array List
		al_faqih=new ArrayList<MainVO>();
		al_book=new ArrayList<MainVO>();
		al_chapter=new ArrayList<MainVO>();

		// Load data into array lists
		al_faqih=dbhMain.getAllFaqih();
		al_book = dbhMain.getAllBooks();

		// Create array adapters
		ArrayAdapter<MainVO> faqihArrayAdapter = new ArrayAdapter<MainVO>(act, android.R.layout.simple_spinner_item, al_faqih);
		faqihArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spFaqih.setAdapter(faqihArrayAdapter);

		ArrayAdapter<MainVO> bookArrayAdapter = new ArrayAdapter<MainVO>(act, android.R.layout.simple_spinner_item, al_book);
		bookArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spBook.setAdapter(bookArrayAdapter);


		// Book item listener
		spBook.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				// A spinner also reports its first selection after layout, so the chapter list
				// fills even before the user picks a book.
				MainVO temp=(MainVO)parentView.getItemAtPosition(position);
				// Get all book chapters list
				al_chapter=dbhMain.getBookChapters(String.valueOf(temp.getBookID()));

				ArrayAdapter<MainVO> chapterArrayAdapter = new ArrayAdapter<MainVO>(act, android.R.layout.simple_spinner_item, al_chapter);
				chapterArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spChapter.setAdapter(chapterArrayAdapter);
				// Reselects the chapter held in chapterID, if the new book's list has it, so the
				// chosen chapter survives the list being rebuilt.
				spChapter.setSelection(Utils.getItemIndex(al_chapter, "chapter", chapterID));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}

		});

		etAnswer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Scrolls the form to the publish button's bottom offset, which the ScrollView
				// clamps to its range, so the answer field and buttons move up when the field is
				// tapped.
				svMain.scrollTo(0, btnPublish.getBottom());

			}
		});

		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The two buttons differ only in the status code they send: "2" for Save, "4" for
				// Publish.
				updateSolution("2");

			}
		});

		btnPublish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateSolution("4");

			}
		});

		// Selections are set after the book listener is attached, so selecting the book also fills
		// the chapter spinner.
		spFaqih.setSelection(Utils.getItemIndex(al_faqih, "faqih", faqihID));
		spBook.setSelection(Utils.getItemIndex(al_book, "book", bookID));

	}// ---------- ONCREATE END ---------------------//

	/**
	 * A screen destroyed while its send runs, as on rotation, closes its dialog. The send goes on
	 * and still reports its result.
	 */
	@Override
	protected void onDestroy() {
		if (updateAnswerAsyncTask != null)
			updateAnswerAsyncTask.pDialog.dismiss();
		super.onDestroy();
	}

	private void updateSolution(String stat){
		// An empty spinner has no selected item. The matching id then keeps its earlier value,
		// which is 0 before the first save.
		if(spFaqih.getSelectedItem()!=null){
			faqih=(MainVO)spFaqih.getSelectedItem();
			faqihID=faqih.getFaqihID();
		}

		if(spBook.getSelectedItem()!=null){
			book=(MainVO)spBook.getSelectedItem();
			bookID=book.getBookID();
		}

		if(spChapter.getSelectedItem()!=null){
			chapter=(MainVO)spChapter.getSelectedItem();
			chapterID=chapter.getChapterID();
		}

		// The text and status are kept in fields because the background task reads them, not
		// parameters.
		solution=etAnswer.getText().toString();
		status = stat;

		// With no connection no task starts and only a toast is shown, though the fields above are
		// already updated.
		isNetConnected=Utils.checkInternetConnection(act);
		if (isNetConnected) {


			// An AsyncTask can run only once, so each click makes a new one. The field holds only
			// the latest task, whose dialog onDestroy dismisses.
			updateAnswerAsyncTask = new UpdateAnswerAsyncTask();
			updateAnswerAsyncTask.execute();

		} else {
			Toast.makeText(
					act,
					"أنت غير متصل بالشبكة، يرجى الاتصال بالشبكة ومعاودة المحاولة...",
					Toast.LENGTH_LONG).show();
		}
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// This screen has no android.R.id.home case, so the up arrow falls to the superclass
		// through default.
		switch (item.getItemId()) {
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


	/**
	 * Posts the answer form and reports the outcome. The non-cancelable dialog blocks the form
	 * while the request runs, and sent carries the result from the worker thread to onPostExecute.
	 */
	public class UpdateAnswerAsyncTask extends AsyncTask<Void, Void, Void> {

		Context context;
		ProblemVO problemVO;
		ProgressDialog pDialog;
		boolean sent = false;

		public void setContext(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is tied to the activity, so onDestroy has to dismiss it.
			pDialog = new ProgressDialog(act);
			pDialog.setMessage("الرجاء الانتظار .....");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			// Ids are sent as decimal strings; any that were never chosen go as "0".
			HashMap<String, String> problem_input = new HashMap<String, String>();

			problem_input.put("solution", solution);
			problem_input.put("status", status);
			problem_input.put("problem_id", String.valueOf(problem_id));
			problem_input.put("faqih_id", String.valueOf(faqihID));
			problem_input.put("book_id", String.valueOf(bookID));
			problem_input.put("chapter_id", String.valueOf(chapterID));
			// created_by comes from the static ApplicationConstant.user_name, not from the form.
			problem_input.put("created_by", ApplicationConstant.user_name);

			HTTPServiceHelper handler = new HTTPServiceHelper();
			String problem_jsonstr = handler.performPostCall(ApplicationConstant.saveSolution, problem_input);

			// Only a reply with a status object counts as sent; on anything else onPostExecute
			// keeps the form and says the answer failed.
			try {
				// A null or non-JSON reply throws here and is caught below, leaving sent false.
				JSONObject jsonObj = new JSONObject(problem_jsonstr);

				// getJSONObject throws when status is missing or is not an object, so reaching the
				// next line proves it exists. Its contents are never read.
				jsonObj.getJSONObject("status");
				sent = true;

			} catch (Exception e) {
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Dismiss the progress dialog
			pDialog.dismiss();

			if (!sent) {
				Toast.makeText(act, "حدث خطأ، يرجى معاودة المحاولة...", Toast.LENGTH_LONG).show();
				return;
			}

			Toast.makeText(act, "تم إرسال الجواب", Toast.LENGTH_SHORT).show();

			// This activity is not finished, so it stays on the back stack beneath the list.
			// is_answer is a boolean extra, unlike the string latest flag.
			Intent i = new Intent(AnswerActivity.this, ProblemsList.class);
			Bundle extras2 = new Bundle();
			extras2.putBoolean("is_answer",true);

			i.putExtras(extras2);
			startActivity(i);
		}

	}

}// ---------- MAIN CLASS END ---------------------//
