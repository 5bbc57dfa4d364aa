/*
 * Lets the user build a search over problems with spinners filled from a local database and a text
 * field, then opens ProblemsList in search mode with the chosen item, faqih, book and chapter ids
 * and the text. The book, faqih and chapter spinners start with a shared entry whose ids are 0.
 * Choosing a book reloads the chapter spinner with that book's chapters. The button handler reads
 * the current selections into fields and passes them on as extras.
 */
package pc.feqhiat;

import android.content.Intent;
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
import android.widget.Spinner;

import java.util.ArrayList;

import pc.feqhiat.db.DBH_Main;
import pc.feqhiat.model.MainVO;

public class SearchActivity extends AppCompatActivity {

    SearchActivity act;
    Spinner spItem, spFaqih, spBook, spChapter;
    EditText etProblem;
    Button btnSend;
    ArrayList<MainVO> al_book, al_chapter, al_faqih, al_item;

    MainVO faqih, book, chapter, item;
    Toolbar toolbar;
    DBH_Main dbhMain;
    private Boolean isNetConnected;

    /**
     * Each id starts at 0 and keeps its last value when its spinner has no selection, so a later
     * search reuses the earlier id for an empty spinner.
     */
    int faqihID, bookID, chapterID, item_id = 0;
    String problem = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        act = this;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        //toolbar topic
        toolbar.setTitle("البحث");
        setSupportActionBar(toolbar);

        //show the back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        //create db helper
        dbhMain = new DBH_Main(act);


        spItem = (Spinner) findViewById(R.id.sp_item);
        spFaqih = (Spinner) findViewById(R.id.sp_faqih);
        spBook = (Spinner) findViewById(R.id.sp_book);
        spChapter = (Spinner) findViewById(R.id.sp_chapter);
        etProblem = (EditText) findViewById(R.id.et_problem);
        btnSend = (Button) findViewById(R.id.btn_search);

        al_item = new ArrayList<MainVO>();
        al_faqih = new ArrayList<MainVO>();
        al_book = new ArrayList<MainVO>();
        al_chapter = new ArrayList<MainVO>();

        // These database results replace the empty lists created just above.
        al_faqih = dbhMain.getAllFaqih();
        al_book = dbhMain.getAllBooks();
        al_item = dbhMain.getAllItems();

        //make it to all as default value
        al_item.remove(0);
        // This single entry, with book, chapter and faqih ids 0, becomes the first row of the book
        // list, the faqih list and every rebuilt chapter list. 0 is also what ProblemsList uses
        // when an id extra is absent.
        MainVO mv = new MainVO();
        mv.setBookID(0);
        mv.setChapterID(0);
        mv.setFaqihID(0);
        mv.setDesc("الكل");

        al_book.add(0, mv);
        al_faqih.add(0, mv);

        //item spinner array adapter
        ArrayAdapter<MainVO> itemArrayAdapter = new ArrayAdapter<MainVO>(act, android.R.layout.simple_spinner_item, al_item);
        itemArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spItem.setAdapter(itemArrayAdapter);

        //faqih spinner array adapter
        ArrayAdapter<MainVO> faqihArrayAdapter = new ArrayAdapter<MainVO>(act, android.R.layout.simple_spinner_item, al_faqih);
        faqihArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spFaqih.setAdapter(faqihArrayAdapter);

        //book spinner array adapter
        ArrayAdapter<MainVO> bookArrayAdapter = new ArrayAdapter<MainVO>(act, android.R.layout.simple_spinner_item, al_book);
        bookArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spBook.setAdapter(bookArrayAdapter);


        // A Spinner reports its initial selection once its adapter is set, so this also fills the
        // chapter spinner at start, for the shared entry with book id 0.
        spBook.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                MainVO temp = (MainVO) parentView.getItemAtPosition(position);

                // Each selection replaces the chapter list and its adapter, so the chapter choice
                // resets to the first row, the shared entry.
                al_chapter = dbhMain.getBookChapters(String.valueOf(temp.getBookID()));
                al_chapter.add(0, mv);

                //chapter spinner array adapter
                ArrayAdapter<MainVO> chapterArrayAdapter = new ArrayAdapter<MainVO>(act, android.R.layout.simple_spinner_item, al_chapter);
                chapterArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spChapter.setAdapter(chapterArrayAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //get all selected values and pass them to ProblemsList as a search

                if (spItem.getSelectedItem() != null) {
                    item = (MainVO) spItem.getSelectedItem();
                    item_id = item.getItemID();
                }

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

                // Sent as typed; an empty string is passed on too.
                problem = etProblem.getText().toString();

                // Only is_search is set, not latest or is_answer, so ProblemsList keeps the text,
                // the faqih id and all three ids in its request.
                Intent i = new Intent(act, ProblemsList.class);
                Bundle extras = new Bundle();
                extras.putInt("item_id", item_id);
                extras.putInt("book_id", bookID);
                extras.putInt("chapter_id", chapterID);
                extras.putInt("faqih_id", faqihID);
                extras.putBoolean("is_search", true);
                extras.putString("search_text", problem);
                i.putExtras(extras);
                startActivity(i);
            }
        });
    }

    /**
     * The same menu as in ProblemsList, except that the search action has no case here and falls
     * through to the superclass.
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
