/*
 * Shows a paged list of problems fetched from a web service. The extras the screen was started
 * with pick the query: a search, the latest entries, answered entries, the device's own entries,
 * or a book, chapter and item filter. onCreate reads the extras and, when a connection exists,
 * starts one ProblemListAsyncTask. Each task posts the filters and offset in the background, then
 * on the UI thread appends the page to al_problemsList, rebuilds the adapter and manages a
 * load-more footer that starts the next task. startIndex, AllCount and the list are shared by
 * successive tasks, so pages must load one after another. onItemClick opens a detail screen chosen
 * by mode and status.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import pc.feqhiat.adapter.ListAdapter;
import pc.feqhiat.model.ProblemVO;
import pc.feqhiat.utils.ApplicationConstant;
import pc.feqhiat.utils.HTTPServiceHelper;
import pc.feqhiat.utils.Utils;

public class ProblemsList extends AppCompatActivity {

    //reference to this activity
    ProblemsList act;

    //For ProblemListAsyncTask
    private int faqih_id = 0, book_id, chapter_id, item_id;
    /**
     * latest counts as set whenever it is non-empty; its own value is never sent, because the
     * request carries the literal "true" instead.
     */
    private String search_text = "", latest = "";
    /**
     * All three flags start false and are overwritten from the extras whenever any extras exist.
     */
    private boolean is_search, is_answer, is_mine = false;
    /**
     * count is the page size sent with every request, startIndex is the offset of the next page,
     * and AllCount is the total the server reports; comparing AllCount with the list size decides
     * whether the load-more footer is shown.
     */
    private int count = 20, startIndex = 0, AllCount = 0;

    /**
     * Grows with every page, on the UI thread, and is never cleared. onItemClick indexes into it
     * by list position.
     */
    private ArrayList<ProblemVO> al_problemsList;

    ListAdapter adapterProblem;

    Button btnLoadExtra;

    Toolbar toolbar;

    private ListView listProblems;

    /**
     * Checked only once, in onCreate; a connection lost later is not detected here.
     */
    private Boolean isNetConnected;
    private ProblemListAsyncTask problemListAsyncTask;


    /**
     * Extras missing from the bundle fall back to 0, "" or false, so a start without filters asks
     * for book, chapter and item 0.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_problems_list);

        //assign this object
        act = this;
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        //toolbar topic
        toolbar.setTitle("المسائل");
        setSupportActionBar(toolbar);

        //show the back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        //create the listview
        listProblems = (ListView) findViewById(R.id.list_problem);

        //get all queries values sending from last activity
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            item_id = extras.getInt("item_id", 0);
            book_id = extras.getInt("book_id", 0);//by default, it is not specified the book
            chapter_id = extras.getInt("chapter_id", 0);
            faqih_id = extras.getInt("faqih_id", 0);
            search_text = extras.getString("search_text", "");
            latest = extras.getString("latest", "");
            is_search = extras.getBoolean("is_search", false);
            is_answer = extras.getBoolean("is_answer", false);
            is_mine = extras.getBoolean("is_mine", false);
        }

        //create the arraylist to carry the fetched data list from internet
        al_problemsList = new ArrayList<ProblemVO>();

        //check if there is internet connection
        isNetConnected = Utils.checkInternetConnection(act);
        // Without a connection no task starts, so problemListAsyncTask stays null, the list stays
        // empty, no footer appears and onDestroy skips the cancel.
        if (isNetConnected) {
            //create obj of ProblemListAsyncTask to fetch the list of data
            problemListAsyncTask = new ProblemListAsyncTask();
            // Fetches the first page at startIndex 0; later pages come only from the footer
            // button.
            problemListAsyncTask.execute();
        } else {
            Toast.makeText(act, "أنت غير متصل بالشبكة ...", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * A screen destroyed while its fetch runs, as on rotation, closes its dialog and drops the
     * fetch; the screen created in its place fetches again.
     */
    @Override
    protected void onDestroy() {
        if (problemListAsyncTask != null) {
            problemListAsyncTask.cancel(true);
            problemListAsyncTask.pDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * An AsyncTask instance runs only once, so every page needs a new task. The background step
     * writes only page, loaded, problemVO and AllCount; every change to the list and the views
     * waits for onPostExecute on the UI thread.
     */
    public class ProblemListAsyncTask extends AsyncTask<Void, Void, Void> {

        Context context;
        ProblemVO problemVO;
        ProgressDialog pDialog;
        // The page parsed in the background; onPostExecute adds it to the shown list once it is
        // whole.
        ArrayList<ProblemVO> page = new ArrayList<ProblemVO>();
        boolean loaded = false;

        public void setContext(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(act);
            pDialog.setMessage("الرجاء الانتظار .....");
            // Not cancelable, so the modal dialog stays up and blocks taps, the footer button
            // included, until onPostExecute or onDestroy dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(Void... params) {

            // Collects the POST parameters. For example, a search in book 3 sends problem,
            // faqih_id, book_id 3, chapter_id, item_id, start and count.
            HashMap<String, String> problem_input = new HashMap<>();

            //when the search parameters, will be set
            if (is_search) {
                problem_input.put("problem", search_text);
                problem_input.put("faqih_id", String.valueOf(faqih_id));
            }

            problem_input.put("book_id", String.valueOf(book_id));
            problem_input.put("chapter_id", String.valueOf(chapter_id));
            problem_input.put("item_id",String.valueOf(item_id));

            // A latest or answer request throws away the filters gathered above and starts a fresh
            // map, and latest wins when both are set. device_id, start and count are still added
            // afterwards, so latest together with is_mine sends latest, device_id, start and
            // count.
            if (!latest.equals("")) {
                problem_input = new HashMap<>();
                problem_input.put("latest", "true");
            } else if (is_answer) {
                problem_input = new HashMap<>();
                problem_input.put("is_answer", "true");
            }
            // Added after the mode branch, so it survives both map resets above.
            if (is_mine) {
                problem_input.put("device_id", ApplicationConstant.android_id);
            }

            problem_input.put("start", String.valueOf(startIndex));
            problem_input.put("count", String.valueOf(count));

            HTTPServiceHelper handler = new HTTPServiceHelper();
            String url = ApplicationConstant.problem_list;
            String problem_jsonstr = handler.performPostCall(url, problem_input);

            // On any failure the page is dropped, loaded stays false and onPostExecute says so.
            try {
                JSONObject problem_jo_status = new JSONObject(problem_jsonstr);

                JSONObject problem_jo = problem_jo_status.getJSONObject("status");
                JSONArray problem_ja_data = problem_jo.getJSONArray("data");
                // The total comes from the "time" key of the status object, not from the number of
                // rows in data.
                AllCount = problem_jo.getInt("time");
                // A missing key or a wrong type in any row throws out of the loop. Rows go only to
                // page, so a half-parsed page never reaches the shown list.
                for (int index = 0; index < problem_ja_data.length(); index++) {

                    JSONObject problem_jo_data = problem_ja_data.getJSONObject(index);
                    // A new object is made for each row; the problemVO field is only reused as the
                    // loop's holder.
                    problemVO = new ProblemVO();

                    problemVO.setProblemID(problem_jo_data.getInt("problem_id"));
                    problemVO.setProblemText(problem_jo_data.getString("problem_text"));
                    problemVO.setItemID(problem_jo_data.getInt("item_id"));
                    problemVO.setBookID(problem_jo_data.getInt("book_id"));
                    problemVO.setChapterID(problem_jo_data.getInt("chapter_id"));
                    problemVO.setFaqihID(problem_jo_data.getInt("faqih_id"));
                    problemVO.setStatus(problem_jo_data.getInt("status"));
                    problemVO.setName(problem_jo_data.getString("name"));
                    problemVO.setMobile(problem_jo_data.getString("mobile"));
                    problemVO.setEmail(problem_jo_data.getString("email"));
                    problemVO.setUpdate_time(problem_jo_data.getInt("update_time"));

                    page.add(problemVO);
                }
                loaded = true;
            } catch (Exception ex) {

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            //close the progress dialog
            pDialog.dismiss();
            if (loaded) {
                al_problemsList.addAll(page);
            } else {
                Toast.makeText(act, "حدث خطأ، يرجى معاودة المحاولة...", Toast.LENGTH_LONG).show();
            }

            //assign the fetched data from internet to listview adapter
            if (is_mine) {
                adapterProblem = new ListAdapter(act, al_problemsList, "mproblem");
            } else {
                adapterProblem = new ListAdapter(act, al_problemsList, "problem");
            }

            // The footer is added only once, after a first page while startIndex is still 0, and
            // only when the server reports more rows than are loaded. With AllCount 45 and a first
            // page of 20, the button appears; clicks then fetch offsets 20 and 40, and once the
            // list holds 45 the check below removes it.
            if (startIndex == 0 && AllCount > al_problemsList.size()) {
                btnLoadExtra = new Button(act);
                btnLoadExtra.setText("المزيد");
                listProblems.addFooterView(btnLoadExtra);
                btnLoadExtra.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Replacing the field keeps onDestroy pointed at the newest task.
                        problemListAsyncTask = new ProblemListAsyncTask();
                        problemListAsyncTask.execute();
                    }
                });
            }

            // Runs after every page, so the footer goes away as soon as the list reaches the
            // reported total.
            if (AllCount <= al_problemsList.size()) {
                listProblems.removeFooterView(btnLoadExtra);
            }
            // Setting a new adapter resets the scroll position, which the posted selection below
            // restores.
            listProblems.setAdapter(adapterProblem);

            //Set the adapter pointer to the most last
            listProblems.post(new Runnable() {
                @Override
                public void run() {
                    listProblems.setSelection(adapterProblem.getCount() - page.size());
                }
            });

            // Advances by count: 0, then 20, then 40. A failed page is fetched again.
            if (loaded) startIndex = startIndex + count;
        }

    }

    /**
     * Opens the screen for one row and sends its id, text, status, faqih, book, chapter and
     * contact fields as extras. Answer mode opens AnswerActivity; own entries with status 1 or 2
     * open SendFatwaAct; every other case opens Solution.
     */
    public void onItemClick(int position) {

        ProblemVO tempValues = al_problemsList.get(position);

        int problem_id = tempValues.getProblemID();
        String problem_text = tempValues.getProblemText();


        Intent i;
        if (is_answer) {
            i = new Intent(act, AnswerActivity.class);
        } else if (is_mine
                && ((tempValues.getStatus() == 1) || (tempValues.getStatus() == 2))) {
            i = new Intent(act, SendFatwaAct.class);
        } else {
            i = new Intent(act, Solution.class);
        }

        Bundle extras = new Bundle();
        extras.putInt("problem_id", problem_id);
        extras.putInt("status", tempValues.getStatus());
        extras.putString("problem_text", problem_text);
        extras.putInt("faqih_id", tempValues.getFaqihID());
        extras.putInt("book_id", tempValues.getBookID());
        extras.putInt("chapter_id", tempValues.getChapterID());
        extras.putString("email", tempValues.getEmail());
        extras.putString("name", tempValues.getName());
        extras.putString("mobile", tempValues.getMobile());


        i.putExtras(extras);
        startActivity(i);

    }

    /**
     * Home goes back. The latest action opens another ProblemsList with latest set, stacked on top
     * of this one. Ids not listed here go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = true;

        Intent i;
        Bundle extras;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_home:
                i = new Intent(this, MainActivity.class);
                startActivity(i);
                break;
            case R.id.action_search:
                i = new Intent(this, SearchActivity.class);
                startActivity(i);
                break;
            case R.id.action_latest:
                i = new Intent(this, ProblemsList.class);
                extras = new Bundle();
                extras.putString("latest", "true");
                i.putExtras(extras);
                startActivity(i);
                break;
            case R.id.action_about:
                i = new Intent(this, AboutActivity.class);
                startActivity(i);
                break;
            case R.id.action_settings:
                i = new Intent(this, SettingsActivity.class);
                startActivity(i);
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }
        return retValue;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
