/*
 * Shows the home grid of items and, when online, syncs it with the server at start-up through a
 * chain of AsyncTasks that share this activity's fields. ParamAsyncTask posts the device id and
 * reads the params and admin flag. Its onPostExecute then does one of three things: it sends the
 * user to WarningActivity on an app_version mismatch, downloads every table through
 * ItemlistAsyncTask on a db_version mismatch, or goes straight to getCount. getCount reloads
 * al_itemList from the database, and CountAsyncTask attaches per-item counts before viewGrid
 * builds the grid. Each task stores itself and its dialog in task and taskDialog so that onDestroy
 * can cancel whichever one is running.
 */
package pc.feqhiat;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import pc.feqhiat.adapter.ItemAdapter;
import pc.feqhiat.db.DBH_Main;
import pc.feqhiat.model.MainVO;
import pc.feqhiat.utils.ApplicationConstant;
import pc.feqhiat.utils.HTTPServiceHelper;
import pc.feqhiat.utils.Utils;

public class MainActivity extends AppCompatActivity {
    Toolbar toolbar;
    MainActivity act;
    /**
     * Params from the latest ParamAsyncTask response; the database receives them only after
     * ItemlistAsyncTask has finished a full download.
     */
    public ArrayList<MainVO> al_param;
    /**
     * Items shown in the grid. CountAsyncTask sets counts on these same objects, and
     * navigateToView indexes this list by grid position, so the adapter and clicks must use one
     * list.
     */
    public ArrayList<MainVO> al_itemList;
    private Boolean isNetConnected;
    DBH_Main dbh_main;
    ImageView mainimg;
    TelephonyManager telephonyManager;
    /**
     * Sent as device_id with the param request.
     */
    String android_id;
    // The running task of the start-up chain and its dialog, for onDestroy.
    AsyncTask<Void, Void, Void> task;
    ProgressDialog taskDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        act = this;
        // The ANDROID_ID is read once per screen creation and also kept in the shared
        // ApplicationConstant field.
        android_id = Settings.Secure.getString(act.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        ApplicationConstant.android_id = android_id;

        initToolBar("الرئيسية");

        al_itemList = new ArrayList<MainVO>();
        dbh_main = new DBH_Main(act);
        isNetConnected = Utils.checkInternetConnection(act);
        // Online, the screens run in a chain: ParamAsyncTask, then ItemlistAsyncTask only when
        // db_version changed, then getCount and CountAsyncTask, then viewGrid. Offline, the whole
        // chain is skipped and the grid shows the items stored by the last sync, without counts.
        if (isNetConnected) {
            ParamAsyncTask paramasynctask = new ParamAsyncTask();
            paramasynctask.execute();
        } else {
            al_itemList = dbh_main.getAllItems();
            viewGrid();
        }
    }

    /**
     * A screen destroyed while its start-up chain runs, as on rotation, closes the dialog and
     * drops the chain; the screen created in its place starts it again.
     */
    @Override
    protected void onDestroy() {
        if (task != null) {
            task.cancel(true);
            // Every onPreExecute sets taskDialog together with task, so the dialog is non-null
            // here. task is never reset, so after the chain ends this cancels a finished task,
            // which AsyncTask ignores.
            taskDialog.dismiss();
        }
        super.onDestroy();
    }

    public void initToolBar(String toolbarTitle) {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(toolbarTitle);
        setSupportActionBar(toolbar);
    }

    // Menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled entries return true; unknown ids fall through to the superclass result.
        boolean flag = true;
        switch (item.getItemId()) {
            case R.id.action_search:
                Intent i = new Intent(this, SearchActivity.class);
                startActivity(i);
                break;
            case R.id.action_latest:
                Intent i1 = new Intent(this, ProblemsList.class);
                Bundle extras = new Bundle();
                // The latest flag travels as the string "true", not as a boolean extra.
                extras.putString("latest", "true");
                i1.putExtras(extras);
                startActivity(i1);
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Ending the process also resets static values such as ApplicationConstant.is_admin, so
        // the next launch starts from defaults and repeats the param request.
        System.exit(0);
    }

    /**
     * First step of the online chain: it fetches server params and the admin flag, then picks the
     * next step in onPostExecute.
     */
    public class ParamAsyncTask extends AsyncTask<Void, Void, Void> {
        Context context;
        ProgressDialog pDialog;

        MainVO mainVO;
        /**
         * Set only when the whole response, every param included, parsed without an exception.
         */
        boolean loaded = false;

        public void setContext(Context context1) {
            context = context1;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(act);
            pDialog.setMessage("الرجاء الانتظار .....");
            pDialog.setCancelable(false);
            pDialog.show();
            // Registers this step as the running one so that onDestroy can cancel it and close its
            // dialog.
            task = this;
            taskDialog = pDialog;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HTTPServiceHelper handler = new HTTPServiceHelper();
            // Rebuilt on each run, so al_param mirrors only the latest response.
            al_param = new ArrayList<MainVO>();
            HashMap<String, String> input = new HashMap<String, String>();
            input.put("device_id", android_id);
                // A response that does not parse as the expected JSON throws into the catch below,
                // which leaves loaded false and al_param possibly partial.
                String jsonstr = handler.performPostCall(ApplicationConstant.param_url, input);
                try {
                JSONObject all_jo = new JSONObject(jsonstr);
                JSONObject data_jo = all_jo.getJSONObject("data");
                JSONArray param_jo = data_jo.getJSONArray("params");
                boolean isAdmin = data_jo.getBoolean("is_admin");
                String user_name = data_jo.getString("user_name");
                // The shown code only ever sets is_admin to true. It is set before
                // ItemlistAsyncTask can run, and that task relies on it to decide about item_id 6.
                if(isAdmin){
                    ApplicationConstant.is_admin = true;
                    ApplicationConstant.user_name = user_name;
                }
                for (int i = 0; i < param_jo.length(); i++) {
                    JSONObject param_jo_obj = param_jo.getJSONObject(i);
                    mainVO = new MainVO();
                    mainVO.setParamID(param_jo_obj.getInt("param_id"));
                    mainVO.setDesc(param_jo_obj.getString("name"));
                    mainVO.setParamValue(param_jo_obj.getString("value"));
                    mainVO.setUpdate_time(param_jo_obj.getInt("update_time"));
                    al_param.add(mainVO);
                }
                loaded = true;
                } catch (Exception e1) {
                }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            pDialog.dismiss();

            // Without the params neither version is known: the stored tables stay as they are.
            if (!loaded) {
                getCount();
                return;
            }

            // For example, a server value of "2.0" against a different
            // ApplicationConstant.app_version opens WarningActivity and finishes this screen,
            // ending the chain. An empty server value skips this check.
            String new_version = getParamByName("app_version", al_param)
                    .getParamValue();
            if (!new_version.equals("")
                    && !ApplicationConstant.app_version.equals(new_version)) {
                Intent i1 = new Intent(MainActivity.this, WarningActivity.class);
                MainActivity.this.finish();
                MainActivity.this.startActivity(i1);

            } else {
                // The stored version comes from the param table written by the last complete
                // download.
                String old_db = dbh_main.getParamByName("db_version")
                        .getParamValue();
                String new_db = getParamByName("db_version", al_param)
                        .getParamValue();
                // For example, stored "3" and server "3" only refresh counts; stored "3" and
                // server "4" download everything again.
                if (old_db.equals(new_db)) {

                    getCount();
                } else {
                    ItemlistAsyncTask itemlistasynctask = new ItemlistAsyncTask();
                    itemlistasynctask.execute();
                }
            }
        }
    }

    /**
     * Linear search that returns the first entry whose desc equals name. When nothing matches, it
     * returns a fresh MainVO rather than null, so callers can chain getParamValue.
     */
    private MainVO getParamByName(String name, ArrayList<MainVO> list) {
        MainVO vo = new MainVO();
        for (int z = 0; z < list.size(); z++) {
            if (list.get(z).getDesc().equals(name)) {
                vo = list.get(z);
                break;
            }
        }
        return vo;
    }

    /**
     * Second, optional step of the chain: it downloads all items, books, chapters and faqih and
     * replaces the local tables, then hands over to getCount.
     */
    public class ItemlistAsyncTask extends AsyncTask<Void, Void, Void> {
        Context context;
        ProgressDialog pDialog;

        MainVO mainVO;
        boolean loaded = false;
        public void setContext(Context context1) {
            context = context1;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(act);
            pDialog.setMessage("الرجاء الانتظار .....");
            pDialog.setCancelable(false);
            pDialog.show();
            task = this;
            taskDialog = pDialog;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HTTPServiceHelper handler = new HTTPServiceHelper();
            HashMap<String, String> input = new HashMap<String, String>();

                // The full-data request carries no fields.
                String jsonstr = handler.performPostCall(ApplicationConstant.all_data, input);
                try {
                JSONObject all_jo = new JSONObject(jsonstr);
                JSONObject data_jo = all_jo.getJSONObject("data");
                // All four arrays are read before any table is touched, so a response that lacks
                // one of them leaves every table unchanged.
                JSONArray item_jo = data_jo.getJSONArray("items");
                JSONArray book_jo = data_jo.getJSONArray("books");
                JSONArray chapter_jo = data_jo.getJSONArray("chapters");
                JSONArray faqih_jo = data_jo.getJSONArray("faqih");

                // A table is cleared only when its new array is non-empty, so an empty array keeps
                // the old rows instead of wiping them; the same holds for books, chapters and
                // faqih below.
                if (item_jo.length() > 0) {
                    dbh_main.deleteAllItems();
                }

                for (int i = 0; i < item_jo.length(); i++) {
                    JSONObject item_jo_obj = item_jo.getJSONObject(i);
                    mainVO = new MainVO();
                    mainVO.setItemID(item_jo_obj.getInt("item_id"));
                    mainVO.setDesc(item_jo_obj.getString("item_name"));
                    mainVO.setFilePath(item_jo_obj.getString("item_icon"));
                    mainVO.setUpdate_time(item_jo_obj.getInt("update_time"));

                    // item_id 6 is stored only for admins, so other users never see it in the grid
                    // or its counts.
                    if (mainVO.getItemID() == 6) {
                        if (ApplicationConstant.is_admin) {
                            dbh_main.insert_item(mainVO);
                        }
                    } else {
                        dbh_main.insert_item(mainVO);
                    }
                }

                al_itemList = dbh_main.getAllItems();

                if (book_jo.length() > 0) {
                    dbh_main.deleteAllBooks();
                }
                for (int i = 0; i < book_jo.length(); i++) {
                    JSONObject book_jo_obj = book_jo.getJSONObject(i);
                    mainVO = new MainVO();
                    mainVO.setBookID(book_jo_obj.getInt("book_id"));
                    mainVO.setDesc(book_jo_obj.getString("book_name"));
                    mainVO.setFilePath(book_jo_obj.getString("book_icon"));
                    mainVO.setUpdate_time(book_jo_obj.getInt("update_time"));
                    dbh_main.insert_book(mainVO);
                }
                if (chapter_jo.length() > 0) {
                    dbh_main.deleteAllChapters();
                }
                for (int i = 0; i < chapter_jo.length(); i++) {
                    JSONObject chapter_jo_obj = chapter_jo.getJSONObject(i);
                    mainVO = new MainVO();
                    mainVO.setChapterID(chapter_jo_obj.getInt("chapter_id"));
                    mainVO.setBookID(chapter_jo_obj.getInt("book_id"));
                    mainVO.setDesc(chapter_jo_obj.getString("chapter_name"));
                    mainVO.setFilePath(chapter_jo_obj.getString("chapter_icon"));
                    mainVO.setUpdate_time(chapter_jo_obj.getInt("update_time"));
                    dbh_main.insert_chapter(mainVO);
                }
                if (faqih_jo.length() > 0) {
                    dbh_main.deleteAllFaqih();
                }
                for (int i = 0; i < faqih_jo.length(); i++) {
                    JSONObject faqih_jo_obj = faqih_jo.getJSONObject(i);
                    mainVO = new MainVO();
                    mainVO.setFaqihID(faqih_jo_obj.getInt("faqih_id"));
                    mainVO.setDesc(faqih_jo_obj.getString("faqih_name"));
                    mainVO.setFilePath(faqih_jo_obj.getString("faqih_icon"));
                    mainVO.setUpdate_time(faqih_jo_obj.getInt("update_time"));
                    dbh_main.insert_faqih(mainVO);
                }
                // This line is reached only when all four tables were rewritten. A failure midway
                // leaves the earlier tables replaced and the later ones untouched or partly
                // filled.
                loaded = true;
            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The params, db_version included, are written only after the whole download. The next
            // launch then compares against the version that was just fetched; after a failed
            // download it compares against the old one and downloads again.
            if (loaded) {
                // The stored params are replaced as a whole by the set fetched in this session.
                dbh_main.deleteAllParam();
                for (int i = 0; i < al_param.size(); i++) {
                    MainVO mv = al_param.get(i);
                    dbh_main.insert_param(mv);
                }
            }
            pDialog.dismiss();
            // The chain goes on even after a failed download, so the grid shows whatever the item
            // table now holds.
            getCount();
        }
    }

    /**
     * Reloads the items from the database so that the counts attach to the very objects viewGrid
     * will show. It is reached from the failed-param path, the unchanged-version path and the end
     * of the download.
     */
    private void getCount() {
        al_itemList = dbh_main.getAllItems();
        CountAsyncTask countAsyncTask = new CountAsyncTask();
        countAsyncTask.execute();
    }

    /**
     * The grid position indexes al_itemList. Ids 1, 5, 6 and 7 open fixed screens, id 6 opens only
     * for admins and otherwise does nothing, and any other id, for example 2, opens BookMenu with
     * that id.
     */
    private void navigateToView(AdapterView<?> parent, View v, int position, long id) {
        MainVO tempValues = al_itemList.get(position);
        int item_id = tempValues.getItemID();
        if(item_id == 1){
            Intent i = new Intent(act, SendFatwaAct.class);
            startActivity(i);
        }else if(item_id == 5){
            Intent i = new Intent(act, NewsListActivity.class);
            startActivity(i);
        }else if(item_id == 6){
            if(ApplicationConstant.is_admin) {
                Intent i = new Intent(this, ProblemsList.class);
                Bundle extras2 = new Bundle();
                extras2.putBoolean("is_answer", true);
                i.putExtras(extras2);
                startActivity(i);
            }
        }else if(item_id == 7){
            Intent i = new Intent(this, ProblemsList.class);
            Bundle extras2 = new Bundle();
            extras2.putBoolean("is_mine", true);
            i.putExtras(extras2);
            startActivity(i);
        }else{
            Intent i = new Intent(act, BookMenu.class);
            Bundle extras = new Bundle();
            extras.putInt("item_id", item_id);
            i.putExtras(extras);
            startActivity(i);
        }
    }

    private void viewGrid(){
        GridView gridview = (GridView) findViewById(R.id.gridview);
        // A new adapter is built on each call, sharing al_itemList by reference in "item" mode.
        gridview.setAdapter(new ItemAdapter(act, "item", al_itemList));
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                navigateToView(parent, v, position, id);
            }
        });
    }

    /**
     * Last network step: it fetches per-item counts and copies each one onto the matching item in
     * al_itemList, then shows the grid.
     */
    private class CountAsyncTask extends AsyncTask<Void, Void, Void> {
        Context context;
        ProgressDialog pDialog;
        MainVO mainVO;

        public void setContext(Context context1) {
            context = context1;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(act);
            pDialog.setMessage("الرجاء الانتظار .....");
            pDialog.setCancelable(false);
            pDialog.show();
            task = this;
            taskDialog = pDialog;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HTTPServiceHelper handler = new HTTPServiceHelper();
            HashMap<String, String> input = new HashMap<String, String>();

            String jsonstr = handler.performPostCall(ApplicationConstant.getItemsCount, input);
            try {
                JSONObject all_jo = new JSONObject(jsonstr);
                JSONObject data_jo = all_jo.getJSONObject("data");
                JSONArray count_jo = data_jo.getJSONArray("item_count");

                // For each count entry, the first item with the same item_id takes its count. For
                // example, {item_id: 5, count: 12} sets 12 on item 5. Entries for ids not in the
                // list are ignored, and items without an entry keep their earlier count.
                for (int i = 0; i < count_jo.length(); i++) {
                    JSONObject count_jo_obj = count_jo.getJSONObject(i);
                    for (int y = 0; y < al_itemList.size(); y++) {
                        mainVO = al_itemList.get(y);
                        if (mainVO.getItemID() == count_jo_obj
                                .getInt("item_id")) {
                            mainVO.setCount(count_jo_obj.getInt("count"));
                            break;
                        }
                    }
                }
            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            pDialog.dismiss();
            // The grid is shown even when the count request failed.
            viewGrid();
        }
    }
}
