/*
 * Fetches the news list from the server when online and shows it in a ListView. NewsListAsyncTask
 * posts an empty request, appends each parsed entry to al_NewsList in server order, and then
 * builds a ListAdapter in "news" mode over that list. onItemClick reads the same list by position
 * and opens NewsActivity with the entry's id, title and content. Offline, the screen only shows a
 * toast and no adapter is set.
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

public class NewsListActivity extends AppCompatActivity {
    Toolbar toolbar;
    private ListView listNews;
    /**
     * Filled by the background task and indexed by onItemClick, so positions match only because
     * the adapter receives this same list.
     */
    private ArrayList<ProblemVO> al_NewsList;
    private Boolean isNetConnected;
    NewsListActivity act;
    ListAdapter adapterNews;
    /**
     * Stays null when offline, which makes onDestroy skip the cancel.
     */
    private NewsListAsyncTask newsListAsyncTask;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_list);
        act = this;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("الأخبار");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        listNews = (ListView) findViewById(R.id. list_news);
        al_NewsList = new ArrayList<>();
        isNetConnected = Utils.checkInternetConnection(act);
        if (isNetConnected) {
            newsListAsyncTask = new NewsListAsyncTask();
            newsListAsyncTask.execute();
        }else{
            // No adapter is set on this path, so the list stays blank.
            Toast.makeText(act, "أنت غير متصل بالشبكة ...", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A screen destroyed while its fetch runs, as on rotation, closes its dialog and drops the
     * fetch; the screen created in its place fetches again.
     */
    @Override
    protected void onDestroy() {
        if (newsListAsyncTask != null) {
            newsListAsyncTask.cancel(true);
            // pDialog is created in onPreExecute, which runs during execute, so it exists whenever
            // the task was created.
            newsListAsyncTask.pDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * mPosition must be a valid index into al_NewsList. Only the id, title and content are passed,
     * not the summary.
     */
    public void onItemClick(int mPosition) {
        ProblemVO tempValues = al_NewsList.get(mPosition);
        Intent i = new Intent(act, NewsActivity.class);
        Bundle extras = new Bundle();
        extras.putInt("news_id", tempValues.getNewsID());
        extras.putString("title", tempValues.getNewsTitle());
        extras.putString("content", tempValues.getNewsContent());
        i.putExtras(extras);
        startActivity(i);
    }

    //Menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = true;
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like the back key.
            case android.R.id.home: onBackPressed();
                break;
            case R.id.action_home:
                // This starts a new MainActivity, which runs its start-up sync again when online.
                Intent i = new Intent(this, MainActivity.class);
                startActivity(i);
                break;
            case R.id.action_search:
                i = new Intent(this, SearchActivity.class);
                startActivity(i);
                break;
            case R.id.action_latest:
                i = new Intent(this, ProblemsList.class);
                Bundle extras = new Bundle();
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
                flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public class NewsListAsyncTask extends AsyncTask<Void, Void, Void> {
        Context context;
        ProgressDialog pDialog;
        ProblemVO problemVO;
        boolean loaded = false;
        public void setContext(Context context1) {
            this.context = context1;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(act);
            pDialog.setMessage("الرجاء الانتظار .....");
            // The dialog cannot be cancelled by the user, so only the end of the fetch or
            // onDestroy closes it.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HashMap<String, String> news_input = new HashMap<String, String>();
            HTTPServiceHelper handler = new HTTPServiceHelper();
            String url = ApplicationConstant.newsList;
            // The news request carries no fields.
            String news_jsonstr = handler.performPostCall(url, news_input);
            try {
                JSONObject all_jo = new JSONObject(news_jsonstr);
                JSONObject data_jo = all_jo.getJSONObject("data");
                JSONArray news_jo = data_jo.getJSONArray("news");
                // Entries are appended in server order. If parsing any entry fails, the loop stops,
                // the entries already added are kept and onPostExecute says the fetch failed.
                for (int i = 0; i < news_jo.length(); i++) {
                    JSONObject news_jo_obj = news_jo.getJSONObject(i);
                    problemVO = new ProblemVO();
                    problemVO.setNewsID(news_jo_obj.getInt("news_id"));
                    problemVO.setNewsTitle(news_jo_obj.getString("title"));
                    problemVO.setNewsSummary(news_jo_obj.getString("summary"));
                    problemVO.setNewsContent(news_jo_obj.getString("content"));
                    problemVO.setUpdate_time(news_jo_obj.getInt("update_time"));
                    al_NewsList.add(problemVO);
                }
                loaded = true;
            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            pDialog.dismiss();
            // On failure the adapter is still set, showing any entries parsed before the error.
            if (!loaded) {
                Toast.makeText(act, "حدث خطأ، يرجى معاودة المحاولة...", Toast.LENGTH_LONG).show();
            }
            adapterNews = new ListAdapter(act, al_NewsList, "news");
            listNews.setAdapter(adapterNews);
        }
    }

}
