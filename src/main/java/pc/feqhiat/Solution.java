/*
 * Shows one problem and the solutions fetched for it, and lets the user share or copy them as
 * text. onCreate reads the problem id and text from the intent extras and, only when a connection
 * is found, starts SolutionAsyncTask. The task posts to the solutions service, parses the reply
 * into al_solutions on a background thread, then adds one row per solution to llSolutions. The
 * share and copy menu items build their text from al_solutions through createMessage, so they
 * include only the solutions loaded so far and none while offline.
 */
package pc.feqhiat;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ir.ellarix.JustifiedTextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import pc.feqhiat.model.ProblemVO;
import pc.feqhiat.utils.ApplicationConstant;
import pc.feqhiat.utils.HTTPServiceHelper;
import pc.feqhiat.utils.Utils;

public class Solution extends AppCompatActivity {

    /**
     * Stays 0 when the intent has no extras, and the fetch then asks for problem_id=0.
     */
    private int problem_id = 0;
    private String  problem_text = "";
    /**
     * Filled by the background task and read later by onPostExecute and createMessage; it is
     * created empty in onCreate and only ever appended to.
     */
    private ArrayList<ProblemVO> al_solutions;
    private ImageView ivBack,
            ivFront,
            ivLineQ,
            ivLineA;
    private LinearLayout llSolutions;
    private TextView tvCount;
    private JustifiedTextView tvProblem;
    /**
     * Always this activity; the inner task uses it for its dialog and toasts.
     */
    private Solution act;
    private Boolean isNetConnected;
    private ShareActionProvider mShareActionProvider;
    /**
     * Null when no connection was found, which lets onDestroy skip the cancel and dismiss.
     */
    private SolutionAsyncTask solutionAsyncTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_solution);

        act = this;
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivFront = (ImageView) findViewById(R.id.iv_front);
        tvCount = (TextView)findViewById(R.id.tv_count);
        tvProblem = (JustifiedTextView)findViewById(R.id.tv_problem);
        llSolutions = (LinearLayout)findViewById(R.id.ll_solutions);

        Bundle extras = getIntent().getExtras();

        // If "problem_text" is absent while other extras exist, getString gives null, and the
        // header below then reads "12: null".
        if(extras != null)
        {
            problem_id = extras.getInt("problem_id");
            problem_text = extras.getString("problem_text");
        }

        al_solutions = new ArrayList<>();

        ivBack.setImageResource(R.drawable.back);
        ivFront.setImageResource(R.drawable.right);
        tvCount.setText("3/20");

        // A problem with id 12 and text "abc" shows as "12: abc".
        tvProblem.setText(problem_id + ": " + problem_text);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_p);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Checked once per creation; when offline no task starts and no error is shown, so the
        // solutions area stays empty.
        isNetConnected = Utils.checkInternetConnection(act);

        if (isNetConnected) {
            solutionAsyncTask = new SolutionAsyncTask();
            solutionAsyncTask.execute();
        }
    }

    /**
     * A screen destroyed while its fetch runs, as on rotation, closes its dialog and drops the
     * fetch; the screen created in its place fetches again.
     */
    @Override
    protected void onDestroy() {
        if (solutionAsyncTask != null) {
            solutionAsyncTask.cancel(true);
            solutionAsyncTask.pDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // True for every item handled here; unknown items go to the superclass and return its
        // answer.
        boolean b_result = true;

        switch (item.getItemId()) {

            // The toolbar's up arrow acts like the back button.
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_home:
                Intent i_home = new Intent(this, MainActivity.class);
                startActivity(i_home);
                break;
            case R.id.action_search:
                Intent i_search = new Intent(this, SearchActivity.class);
                startActivity(i_search);
                break;
            case R.id.action_latest:
                Intent i_latest = new Intent(this, ProblemsList.class);
                Bundle extras = new Bundle();
                // The flag goes as the string "true", not a boolean, so the receiver must read it
                // with getString.
                extras.putString("latest", "true");
                i_latest.putExtras(extras);
                startActivity(i_latest);
                break;
            case R.id.action_about:
                Intent i_about = new Intent(this, AboutActivity.class);
                startActivity(i_about);
                break;
            case R.id.action_settings:
                Intent i_settings = new Intent(this, SettingsActivity.class);
                startActivity(i_settings);
                break;
            case R.id.action_share:
                createShareIntent();
                break;
            case R.id.action_copy:
                // Copies the same text that sharing sends.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("text/plain",createMessage());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(act, "تم نسخ المسألة...", Toast.LENGTH_SHORT).show();
                break;
            default:
                b_result = super.onOptionsItemSelected(item);
        }

        return b_result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_problem, menu);

        MenuItem item = menu.findItem(R.id.action_share);
        // Null if the inflated item has no provider attached.
        mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);

        return super.onCreateOptionsMenu(menu);
    }

    private void setShareIntent(Intent shareIntent) {
        if (mShareActionProvider != null) {
            mShareActionProvider.setShareIntent(shareIntent);
        }
    }

    /**
     * Builds a fresh chooser on each tap, so the text reflects whatever solutions have loaded by
     * then.
     */
    private void createShareIntent() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "مسائل فقهيات المحدثين");
        shareIntent.putExtra(Intent.EXTRA_TEXT, createMessage());
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(Intent.createChooser(shareIntent, "الرجاء الاختيار"));
    }

    private String createMessage() {

        // Layout is a header, the problem text, one block per solution (name line, text, dashed
        // separator), then a fixed footer; with an empty list the header runs straight into the
        // footer.
        String s = "";

        s += "تطبيق فقهيات المحدثين";
        s += "\n============\n";
        s += "السؤال";
        s += "\n";
        s += problem_text;
        s += "\n============\n";
        s += "الجواب";
        s += "\n";

        // With two loaded solutions this adds two name-and-text blocks, each closed by a dashed
        // line.
        for(int i=0; i<al_solutions.size();i++)
        {
            s += "الفقيه: " + al_solutions.get(i).getFaqihName();
            s += "\n";
            s += al_solutions.get(i).getSolutionText();
            s += "\n------------\n";
        }

        s+="\n============\n";
        s += "عن طريق برنامج فقهيات المحدثين، بإشراف سماحة الشيخ سالم الراشد";
        s += "\n";
        s += "لا يجوز التصرف في محتوى الرسالة";
        s+="\n============\n";
        s += "لتحميل البرنامج: ";
        s += "\n";
        s += "الأندرويد: https://download.example/app";

        return s;
    }

    /**
     * Non-static so it can reach problem_id, al_solutions and llSolutions of the screen that
     * started it.
     */
    public class SolutionAsyncTask extends AsyncTask<Void, Void, Void> {

        Context context;
        ProgressDialog pDialog;
        ProblemVO problemVO;
        /**
         * Set only after the whole data array parsed; stays false on any failure.
         */
        boolean loaded = false;

        public void setContext(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(Solution.this.act);
            pDialog.setMessage("الرجاء الانتظار .....");
            // Not cancelable, so the dialog stays until onPostExecute or onDestroy dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(Void... arg0) {

            HashMap<String, String> problem_input = new HashMap<String, String>();

            HTTPServiceHelper handler = new HTTPServiceHelper();

            // The id travels in the query string, for example the service constant followed by
            // "&problem_id=12"; the posted body map is empty.
            String url = ApplicationConstant.problem_solutions + "&problem_id=" + problem_id;

            // Whatever comes back, including a bad or empty reply, is handled by the catch below.
            String problem_jsonstr = handler.performPostCall(url, problem_input);

            try {
                JSONObject problem_jobj = new JSONObject(problem_jsonstr);
                // Expects a reply shaped like {"status":{"data":[ ... ]}}; a missing level throws
                // before any solution is added.
                JSONArray problem_ja_data = problem_jobj.getJSONObject("status").getJSONArray("data");

                for (int i = 0; i < problem_ja_data.length(); i++) {

                    JSONObject problem_jo_data = problem_ja_data.getJSONObject(i);

                    // Every element needs all five keys. A missing key throws, stops the loop, and
                    // keeps the solutions added before it; onPostExecute then says the fetch failed.
                    problemVO = new ProblemVO();
                    problemVO.setProblemID(problem_jo_data.getInt("problem_id"));
                    problemVO.setFaqihID(problem_jo_data.getInt("faqih_id"));
                    problemVO.setSolutionText(problem_jo_data.getString("solution_text"));
                    problemVO.setFaqihName(problem_jo_data.getString("faqih_name"));
                    problemVO.setUpdate_time(problem_jo_data.getInt("update_time"));
                    al_solutions.add(problemVO);
                }
                // Reached only when no element threw; the catch leaves loaded false and lets
                // onPostExecute report the error.
                loaded = true;
            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Closes the dialog opened in onPreExecute before any toast or rows appear.
            pDialog.dismiss();
            if (!loaded) {
                Toast.makeText(act, "حدث خطأ، يرجى معاودة المحاولة...", Toast.LENGTH_LONG).show();
            }

            // Runs even when loaded is false, so solutions parsed before a failure are still shown
            // under the error toast.
            for(int i=0; i<al_solutions.size();i++)
            {

                // Inflated without a parent; addView below attaches it to the list container in
                // order.
                View singleSolution = getLayoutInflater().inflate(R.layout.single_solution, null);
                TextView tvFaqih = (TextView)singleSolution.findViewById(R.id.tv_faqih);
                tvFaqih.setText("الفقيه: " + al_solutions.get(i).getFaqihName());
                JustifiedTextView tvSolution = (JustifiedTextView)singleSolution.findViewById(R.id.tv_solution);
                tvSolution.setText(al_solutions.get(i).getSolutionText());
                llSolutions.addView(singleSolution);
            }
        }
    }
}
