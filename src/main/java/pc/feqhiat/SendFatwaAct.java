/*
 * Shows a form for sending a question to the service, and for editing or deleting one already sent
 * when the launching intent supplies its fields. onCreate fills the form from the intent extras,
 * loads the faqih and book lists from the local database, and loads a book's chapters each time a
 * book is selected. The send button and the delete icon both copy the form into activity fields,
 * set newStatus and start SendFatwaAsyncTask, which posts those same fields from its background
 * thread. The task's result decides whether the screen stays open with a cleared question or
 * closes.
 */
package pc.feqhiat;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import pc.feqhiat.db.DBH_Main;
import pc.feqhiat.model.MainVO;
import pc.feqhiat.model.ProblemVO;
import pc.feqhiat.utils.ApplicationConstant;
import pc.feqhiat.utils.HTTPServiceHelper;
import pc.feqhiat.utils.Utils;

public class SendFatwaAct extends AppCompatActivity {

    DBH_Main dbhMain;
    Toolbar toolbar;
    Spinner spFaqih, spBook, spChapter;
    EditText etName, etMobile, etEmail, etProblem;
    String name, mobile, email, problem;
    /**
     * The book list and every chapter list get a shared placeholder entry, with all IDs 0, at
     * index 0; the faqih list gets none.
     */
    ArrayList<MainVO> al_faqih, al_book, al_chapter;
    MainVO faqih, book, chapter;
    /**
     * The IDs start from the extras and are overwritten from the spinners on send; they go to the
     * server as strings, with 0 meaning nothing chosen.
     */
    int faqihID, bookID, chapterID;
    Button btnSend;
    ImageView iv_delete;
    private Boolean isNetConnected;
    SendFatwaAct act;
    ScrollView svMain;
    int status = 0; //1 and 2 allow deleting - 2 also locks editing
    /**
     * Zero means a new question; any other value makes the request refer to that saved question
     * and makes the screen close after a successful update.
     */
    int problem_id;
    int newStatus = 1; //0 deleted - 1 send or update
    /**
     * Holds the latest task so onDestroy can close its dialog; each tap creates a new one, since
     * an AsyncTask instance can run only once.
     */
    SendFatwaAsyncTask sendFatwaAsyncTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_fatwa);

        act = SendFatwaAct.this;

        // With no extras every field keeps its default: the strings stay null, which setText shows
        // as empty, and the IDs and status stay 0, so the form opens as a blank new question.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            problem = extras.getString("problem_text", "");
            status = extras.getInt("status", 0);
            problem_id = extras.getInt("problem_id", 0);
            faqihID = extras.getInt("faqih_id", 0);
            bookID = extras.getInt("book_id", 0);
            chapterID = extras.getInt("chapter_id", 0);
            name = extras.getString("name", "");
            email = extras.getString("email", "");
            mobile = extras.getString("mobile", "");
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("إرسال إستفتاء");


        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        dbhMain = new DBH_Main(act);


        etName = (EditText) findViewById(R.id.et_name);
        etMobile = (EditText) findViewById(R.id.et_mobile);
        etEmail = (EditText) findViewById(R.id.et_email);
        etProblem = (EditText) findViewById(R.id.et_problem);
        spFaqih = (Spinner) findViewById(R.id.sp_faqih);
        spBook = (Spinner) findViewById(R.id.sp_book);
        spChapter = (Spinner) findViewById(R.id.sp_chapter);
        btnSend = (Button) findViewById(R.id.btn_send);
        svMain = (ScrollView) findViewById(R.id.sv_main);
        iv_delete = (ImageView) findViewById(R.id.iv_delete);

        etProblem.setText(problem);
        etEmail.setText(email);
        etName.setText(name);
        etMobile.setText(mobile);

        if (status == 2 || status == 1)
            iv_delete.setVisibility(View.VISIBLE);

        // The lock also needs a saved problem_id; status 2 with an id of 0 only shows the delete
        // icon.
        if (problem_id != 0 && status == 2) {
            btnSend.setText("لا يمكنك التغيير، المسألة تحت التعديل");
            btnSend.setEnabled(false);
            etProblem.setEnabled(false);
        }

        al_faqih = new ArrayList<MainVO>();
        al_book = new ArrayList<MainVO>();
        al_chapter = new ArrayList<MainVO>();

        al_faqih = dbhMain.getAllFaqih();
        al_book = dbhMain.getAllBooks();

        // A single placeholder object with every ID 0 stands for no choice. It is inserted first
        // in the book list here and in each chapter list built later, so choosing it sends 0.
        final MainVO mv = new MainVO();
        mv.setBookID(0);
        mv.setChapterID(0);
        mv.setFaqihID(0);
        mv.setDesc("غير محدد");
        al_book.add(0, mv);

        ArrayAdapter<MainVO> faqihArrayAdapter = new ArrayAdapter<MainVO>(act, android.R.layout.simple_spinner_item, al_faqih);
        faqihArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spFaqih.setAdapter(faqihArrayAdapter);

        ArrayAdapter<MainVO> bookArrayAdapter = new ArrayAdapter<MainVO>(act, android.R.layout.simple_spinner_item, al_book);
        bookArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spBook.setAdapter(bookArrayAdapter);

        spBook.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                MainVO temp = (MainVO) parentView.getItemAtPosition(position);

                // The chapter list is rebuilt from the database on every book selection. Choosing
                // the placeholder looks up chapters for book ID "0", and the placeholder is then
                // put first.
                al_chapter = dbhMain.getBookChapters(String.valueOf(temp.getBookID()));
                al_chapter.add(0, mv);

                ArrayAdapter<MainVO> chapterArrayAdapter = new ArrayAdapter<MainVO>(act, android.R.layout.simple_spinner_item, al_chapter);
                chapterArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spChapter.setAdapter(chapterArrayAdapter);

                // When a saved question is being edited, the saved chapter is selected again every
                // time the chapter list is rebuilt, even after the user picks another book.
                if (status != 0 && problem_id != 0) {
                    spChapter.setSelection(Utils.getItemIndex(al_chapter, "chapter", chapterID));
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        etProblem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping the question field scrolls by the scroll view's bottom coordinate, which
                // ScrollView clamps to the end of its content.
                svMain.scrollTo(0, svMain.getBottom());
            }
        });

        // This is registered after the prefill above, so the prefilled text does not run it. The
        // check after it disables the button for a shorter prefill, such as a new empty question.
        etProblem.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // The button needs at least 4 characters after trimming: "  ab c " trims to "ab
                // c", length 4, and enables it, while " abc " trims to length 3 and disables it.
                if (s.toString().trim().length() < 4) {
                    btnSend.setEnabled(false);
                } else {
                    btnSend.setEnabled(true);
                }
            }
        });
        if (etProblem.getText().toString().trim().length() < 4)
            btnSend.setEnabled(false);

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // A spinner with no selected item, such as one holding an empty faqih list, leaves
                // the ID from the extras (or 0) unchanged.
                if (spFaqih.getSelectedItem() != null) {
                    faqih = (MainVO) spFaqih.getSelectedItem();
                    faqihID = faqih.getFaqihID();
                }

                if (spBook.getSelectedItem() != null) {
                    book = (MainVO) spBook.getSelectedItem();
                    bookID = book.getBookID();
                }

                if (spChapter.getSelectedItem() != null) {
                    chapter = (MainVO) spChapter.getSelectedItem();
                    chapterID = chapter.getChapterID();
                }

                // Send always sends or updates, whatever a delete tapped before left in newStatus.
                newStatus = 1;
                name = etName.getText().toString();
                mobile = etMobile.getText().toString();
                email = etEmail.getText().toString();
                problem = etProblem.getText().toString();

                // The connection check runs before each request; without a connection only a toast
                // is shown and the form keeps its content.
                isNetConnected = Utils.checkInternetConnection(act);

                if (isNetConnected) {
                    sendFatwaAsyncTask = new SendFatwaAsyncTask();
                    sendFatwaAsyncTask.execute();
                } else {
                    Toast.makeText(act, "أنت غير متصل بالشبكة، يرجى الاتصال بالشبكة ومعاودة المحاولة...", Toast.LENGTH_LONG).show();
                }

            }
        });


        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Delete reads only the question text. The name, contact fields and IDs go out as
                // the extras or an earlier send left them, and problem_id names the question.
                newStatus = 0;
                problem = etProblem.getText().toString();

                isNetConnected = Utils.checkInternetConnection(act);

                if (isNetConnected) {
                    sendFatwaAsyncTask = new SendFatwaAsyncTask();
                    sendFatwaAsyncTask.execute();
                } else {
                    Toast.makeText(act, "أنت غير متصل بالشبكة، يرجى الاتصال بالشبكة ومعاودة المحاولة...", Toast.LENGTH_LONG).show();
                }

            }
        });

        if (status != 0 && problem_id != 0) {

            // These selections are set last, after the book listener exists, so that listener sees
            // the saved book, loads its chapters and then picks the saved chapter.
            spFaqih.setSelection(Utils.getItemIndex(al_faqih, "faqih", faqihID));
            spBook.setSelection(Utils.getItemIndex(al_book, "book", bookID));
        }

    }

    /**
     * A screen destroyed while its send runs, as on rotation, closes its dialog. The send goes on
     * and still reports its result.
     */
    @Override
    protected void onDestroy() {
        if (sendFatwaAsyncTask != null)
            sendFatwaAsyncTask.pDialog.dismiss();
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean response = true;
        Intent i;
        // Each menu item opens its screen on top of this one, and the latest list is requested
        // with the string extra "true". Any other item goes to the superclass, and its result is
        // returned.
        switch (item.getItemId()) {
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
                response = super.onOptionsItemSelected(item);
        }
        return response;

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public class SendFatwaAsyncTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog pDialog;
        ProblemVO problemVO;
        Context context;
        boolean sent = false;

        public void setContext(Context ctx) {
            context = ctx;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(act);
            pDialog.setMessage("الرجاء الانتظار .....");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            // Creating service handler class instance
            // Making a request to url and getting response
            HashMap<String, String> problem_input = new HashMap<String, String>();
            // This runs off the main thread but reads the activity's fields, which the click
            // handlers set just before execute. Every value is sent as a string, so for example a
            // chapterID of 0 goes out as "0".
            problem_input.put("name", name);
            problem_input.put("mobile", mobile);
            problem_input.put("email", email);
            problem_input.put("problem", problem);
            problem_input.put("faqih_id", String.valueOf(faqihID));
            problem_input.put("book_id", String.valueOf(bookID));
            problem_input.put("chapter_id", String.valueOf(chapterID));
            problem_input.put("device_id", ApplicationConstant.android_id);
            problem_input.put("problem_id", String.valueOf(problem_id));
            problem_input.put("new_status", String.valueOf(newStatus));

            HTTPServiceHelper handler = new HTTPServiceHelper();
            String problem_jsonstr = handler.performPostCall(ApplicationConstant.send_problem, problem_input);

            // The response is only parsed; its content is not used
            try {
                // A failed call or a malformed response throws here and leaves sent false, so
                // onPostExecute keeps the question and says it failed.
                new JSONObject(problem_jsonstr).getJSONObject("status");
                sent = true;
            } catch (Exception e) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // On failure the question text and all fields are kept, so tapping again resends the
            // same request.
            if (!sent) {
                pDialog.dismiss();
                Toast.makeText(act, "حدث خطأ، يرجى معاودة المحاولة...", Toast.LENGTH_LONG).show();
                return;
            }
            // Clearing the text runs the watcher, which disables send until at least 4 non-space
            // characters are typed again.
            etProblem.setText("");
            pDialog.dismiss();

            // A delete and an update of a saved question both close the screen. Only a new
            // question (problem_id 0) keeps the screen open, with an empty field ready for another
            // question.
            if (newStatus == 0) {
                Toast.makeText(act, "تم حذف السؤال", Toast.LENGTH_LONG).show();
                finish();
                onBackPressed();
            } else {
                if (problem_id != 0) {
                    Toast.makeText(act, "تم تعديل السؤال وسيتم الرد عليك في أقرب وقت", Toast.LENGTH_LONG).show();
                    finish();
                    onBackPressed();
                } else Toast.makeText(act, "تم إرسال السؤال وسيتم الرد عليك في أقرب وقت", Toast.LENGTH_LONG).show();
            }

        }

    }

}
