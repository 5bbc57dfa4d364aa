/*
 * Checks rules that span screens and helpers: which filters a question list keeps, when the update
 * warning is skipped, and how a stored answer item behaves for a non-admin. It also checks what
 * the local database returns for missing rows, how Utils.getItemIndex falls back, and which
 * screens report being offline. rows opens ProblemsList with the given extras and counts its
 * question rows.
 */
package pc.feqhiat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import pc.feqhiat.db.DBH_Main;
import pc.feqhiat.model.MainVO;
import pc.feqhiat.utils.ApplicationConstant;
import pc.feqhiat.utils.Utils;

public class RulesTest extends AppTest {

    int rows(Intent extras) throws Exception {
        ListView list = problems(open(ProblemsList.class, extras));
        // The adapter counts footer views too, so they are subtracted to leave only question rows.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    @Test
    public void latestAndWaitingDropTheFiltersAndOwnQuestionsAddTheDevice() throws Exception {
        Intent chapter = new Intent().putExtra("item_id", 3).putExtra("book_id", 3).putExtra("chapter_id", 4);
        // The chapter's extras alone give 1 question, while "latest" gives 20 and is_answer gives
        // 2, since those two ignore the item, book and chapter filters.
        assertEquals(1, rows(new Intent(chapter)));
        assertEquals(20, rows(new Intent(chapter).putExtra("latest", "true")));
        assertEquals(2, rows(new Intent(chapter).putExtra("is_answer", true)));

        // With the static id set to device-1, is_mine lists that device's own questions, 3 here.
        ApplicationConstant.android_id = "device-1";
        assertEquals(3, rows(new Intent().putExtra("latest", "true").putExtra("is_mine", true)));
    }

    @Test
    public void anEmptyAppVersionSkipsTheUpdateWarning() throws Exception {
        // An empty app_version starts no activity from home and leaves all 6 cells.
        ws.find("params", "name", "app_version").put("value", "");
        MainActivity main = home("device-1");

        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(6, ((GridView) main.findViewById(R.id.gridview)).getAdapter().getCount());
    }

    @Test
    public void aStoredAnswerItemIsHiddenAndInertForNonAdmins() throws Exception {
        home("admin-device");
        ApplicationConstant.is_admin = false;
        offline();
        MainActivity main = home("admin-device");

        GridView grid = (GridView) main.findViewById(R.id.gridview);
        // Position 5 holds the answer item stored while admin; for a non-admin its view is GONE.
        assertEquals(View.GONE, row(grid, 5).getVisibility());
        // Passing that GONE view as the convertView for position 4 gives a VISIBLE view, so a
        // reused cell gets its visibility set again rather than staying hidden.
        assertEquals(View.VISIBLE, grid.getAdapter().getView(4, row(grid, 5), grid).getVisibility());
        // Tapping the hidden position starts nothing.
        tap(main, 5);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void theLocalDatabaseFindsChaptersByBookAndNoParamAsEmpty() throws Exception {
        home("device-1");
        DBH_Main db = new DBH_Main(RuntimeEnvironment.getApplication());

        ArrayList<MainVO> chapters = db.getBookChapters("1");
        // Book 1 has 2 chapters, and each keeps its book id. Book 4 has none, which gives an empty
        // list, and an unknown param gives an object whose value is "" rather than null.
        assertEquals(2, chapters.size());
        assertEquals("الغسل", chapters.get(1).getDesc());
        assertEquals(1, chapters.get(1).getBookID());
        assertEquals(0, db.getBookChapters("4").size());
        assertEquals("", db.getParamByName("no_such_param").getParamValue());
    }

    @Test
    public void getItemIndexFindsTheEntryByIdOrFallsBackToTheFirst() {
        // Entries get faqih ids 1 to 3, book ids 11 to 13 and chapter ids 21 to 23, so each id
        // maps to exactly one index.
        ArrayList<MainVO> list = new ArrayList<>();
        for (int id = 1; id <= 3; id++) {
            MainVO vo = new MainVO();
            vo.setFaqihID(id);
            vo.setBookID(id + 10);
            vo.setChapterID(id + 20);
            list.add(vo);
        }
        // Faqih 2 is at index 1, book 13 at index 2 and chapter 22 at index 1. Chapter 99 matches
        // nothing, and item id 2 is never set on these entries; both give index 0.
        assertEquals(1, Utils.getItemIndex(list, "faqih", 2));
        assertEquals(2, Utils.getItemIndex(list, "book", 13));
        assertEquals(1, Utils.getItemIndex(list, "chapter", 22));
        assertEquals(0, Utils.getItemIndex(list, "chapter", 99));
        assertEquals(0, Utils.getItemIndex(list, "item", 2));
    }

    @Test
    public void offlineTheScreensThatNeedTheServiceSaySo() throws Exception {
        home("device-1");
        offline();
        // The local tables come from the online start, so the offline screens still open, and each
        // shows a toast instead of loading.
        String noNet = "أنت غير متصل بالشبكة ...";
        String retry = "أنت غير متصل بالشبكة، يرجى الاتصال بالشبكة ومعاودة المحاولة...";

        open(ProblemsList.class, new Intent());
        assertEquals(noNet, ShadowToast.getTextOfLatestToast());
        open(NewsListActivity.class, new Intent());
        // ProblemsList and NewsListActivity each add one toast with the same text, 2 in all.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(noNet, ShadowToast.getTextOfLatestToast());

        SendFatwaAct form = open(SendFatwaAct.class, new Intent());
        AskTest.type(form, R.id.et_problem, "هل تصح الجماعة في البيت؟");
        form.findViewById(R.id.btn_send).performClick();
        // Sending the form uses the longer retry text, and publishing an answer adds the fourth
        // toast.
        assertEquals(retry, ShadowToast.getTextOfLatestToast());
        open(AnswerActivity.class, new Intent()).findViewById(R.id.btn_publish).performClick();
        assertEquals(4, ShadowToast.shownToastCount());
        // The service still holds 27 problems and 5 solutions, so neither the question nor the
        // answer reached it.
        assertEquals(27, ws.list("problems").size());
        assertEquals(5, ws.list("solutions").size());
    }
}
