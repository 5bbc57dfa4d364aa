/*
 * Checks the reading flows against AppTest's service: books, chapters and paged question lists,
 * answers with share and copy, latest, search and news. Each test opens screens as the app does,
 * runs pending tasks with AppStart.runTasks, then reads rows through the list's own adapter. Row
 * counts include the "load more" footer while one is shown. So 21 means a page of 20 questions
 * plus the footer.
 */
package pc.feqhiat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import ws.AppStart;
import ws.WebService;

public class BrowseTest extends AppTest {

    /**
     * Grid cell 1 opens BookMenu for that item. The books carry counts 23, 1 and 0; a zero count
     * hides the badge, which text() reports as null.
     */
    @Test
    public void browseAnItemsBooksAndChaptersTwentyQuestionsAtATime() throws Exception {
        MainActivity main = home("device-1");
        tap(main, 1);

        BookMenu books = next(main, BookMenu.class);
        ListView bookList = (ListView) books.findViewById(R.id.list_book);
        assertEquals("الطهارة", text(row(bookList, 0), R.id.tv_title));
        assertEquals("23", text(row(bookList, 0), R.id.tv_count));
        assertEquals("1", text(row(bookList, 1), R.id.tv_count));
        assertNull(text(row(bookList, 2), R.id.tv_count));
        row(bookList, 0).performClick();

        ChapterMenu chapters = next(books, ChapterMenu.class);
        ListView chapterList = (ListView) chapters.findViewById(R.id.list_chapter);
        assertEquals(2, chapterList.getAdapter().getCount());
        assertEquals("الوضوء", text(row(chapterList, 0), R.id.tv_title));
        assertEquals("22", text(row(chapterList, 0), R.id.tv_count));
        row(chapterList, 0).performClick();

        ListView list = problems(next(chapters, ProblemsList.class));
        assertEquals(1, list.getFooterViewsCount());
        // 20 questions of the first page plus the footer row. A ListView with a footer wraps its
        // adapter, and the count includes the footer.
        assertEquals(21, list.getAdapter().getCount());
        assertEquals("هل يبطل الوضوء بخروج الدم؟", text(row(list, 0), R.id.tv_title));
        // Row 20 is the footer; tapping it, then the touch-mode change, fetches the next page.
        row(list, 20).performClick();
        AppStart.background();
        list.onTouchModeChanged(true);
        AppStart.runTasks();
        // Only two more questions existed, so the footer goes and 22 counts questions alone.
        assertEquals(0, list.getFooterViewsCount());
        assertEquals(22, list.getAdapter().getCount());
        assertEquals("هل يجب الترتيب في الوضوء؟", text(row(list, 21), R.id.tv_title));
    }

    @Test
    public void aPageThatFailsSaysSoAndIsFetchedAgain() throws Exception {
        // Opened directly on item 2, book 1, chapter 1, whose first page has 20 questions plus the
        // footer.
        ListView list = problems(open(ProblemsList.class, new Intent()
                .putExtra("item_id", 2).putExtra("book_id", 1).putExtra("chapter_id", 1)));
        ws.stop();
        row(list, 20).performClick();
        AppStart.runTasks();
        assertEquals(FAILED, ShadowToast.getTextOfLatestToast());
        // The failed page adds nothing and keeps the footer, so 21 still holds and the footer can
        // be tapped again.
        assertEquals(21, list.getAdapter().getCount());

        ws = WebService.start();
        row(list, 20).performClick();
        AppStart.runTasks();
        assertEquals(22, list.getAdapter().getCount());
        assertEquals("هل يجب الترتيب في الوضوء؟", text(row(list, 21), R.id.tv_title));
    }

    @Test
    public void anAnswerShowsEachFaqihAndIsSharedAndCopiedWhole() throws Exception {
        // Item 3, book 3, chapter 4 holds question 25, which two faqihs answered.
        ProblemsList chapter = open(ProblemsList.class, new Intent()
                .putExtra("item_id", 3).putExtra("book_id", 3).putExtra("chapter_id", 4));
        row(problems(chapter), 0).performClick();

        Solution solution = next(chapter, Solution.class);
        // The header joins the question id and its text, as in "25: " followed by the question.
        assertEquals("25: هل يثبت خيار الغبن في البيع؟", text(solution, R.id.tv_problem));
        LinearLayout answers = (LinearLayout) solution.findViewById(R.id.ll_solutions);
        // One child view per faqih's answer, each with its own faqih label and answer text.
        assertEquals(2, answers.getChildCount());
        assertEquals("الفقيه: الشيخ الأول", text(answers.getChildAt(0), R.id.tv_faqih));
        assertEquals("يثبت للمغبون.", text(answers.getChildAt(1), R.id.tv_solution));

        // Share opens a chooser whose inner intent carries every answer in one text. Copy must put
        // that exact same text on the clipboard.
        menu(solution, R.id.action_share);
        Intent chooser = shadowOf(solution).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String shared = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared.contains("هل يثبت خيار الغبن في البيع؟\n"));
        assertTrue(shared.contains("الفقيه: الشيخ الثاني\nيثبت للمغبون."));

        menu(solution, R.id.action_copy);
        ClipboardManager clipboard = (ClipboardManager) solution.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(shared, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void anAnswerThatFailsToLoadSaysSo() throws Exception {
        ws.stop();
        // open already runs pending tasks, so the failure toast is there as soon as the screen is
        // up.
        open(Solution.class, new Intent().putExtra("problem_id", 25));
        assertEquals(FAILED, ShadowToast.getTextOfLatestToast());
    }

    /** Each list goes to the screen shown after a turn, not to the one the turn destroyed. */
    @Test
    public void aTurnedScreenShowsWhatItFetchedOnlyOnceTurned() throws Exception {
        // home runs first so the app's start-up state exists before the screens are opened alone.
        home("device-1");
        // One intent serves ProblemsList, BookMenu and ChapterMenu: item 2 has 3 books, and book 1
        // has 2 chapters.
        Intent chapter = new Intent().putExtra("item_id", 2).putExtra("book_id", 1).putExtra("chapter_id", 1);
        List<ProblemsList> problems = turned(ProblemsList.class, chapter);
        // The screen destroyed by the turn never gets an adapter, while its successor shows the
        // full first page.
        assertNull(problems(problems.get(0)).getAdapter());
        assertEquals(21, problems(problems.get(1)).getAdapter().getCount());

        List<BookMenu> books = turned(BookMenu.class, chapter);
        assertNull(((ListView) books.get(0).findViewById(R.id.list_book)).getAdapter());
        assertEquals(3, ((ListView) books.get(1).findViewById(R.id.list_book)).getAdapter().getCount());

        List<ChapterMenu> chapters = turned(ChapterMenu.class, chapter);
        assertNull(((ListView) chapters.get(0).findViewById(R.id.list_chapter)).getAdapter());
        assertEquals(2, ((ListView) chapters.get(1).findViewById(R.id.list_chapter)).getAdapter().getCount());

        List<NewsListActivity> news = turned(NewsListActivity.class, new Intent());
        assertNull(((ListView) news.get(0).findViewById(R.id.list_news)).getAdapter());
        assertEquals(2, ((ListView) news.get(1).findViewById(R.id.list_news)).getAdapter().getCount());

        List<Solution> answers = turned(Solution.class, new Intent().putExtra("problem_id", 25));
        assertEquals(0, ((LinearLayout) answers.get(0).findViewById(R.id.ll_solutions)).getChildCount());
        assertEquals(2, ((LinearLayout) answers.get(1).findViewById(R.id.ll_solutions)).getChildCount());
    }

    /**
     * The latest list also pages by 20 plus a footer, with the newest answered question first.
     */
    @Test
    public void latestListsTheNewestAnsweredQuestionsFirst() throws Exception {
        MainActivity main = home("device-1");
        menu(main, R.id.action_latest);

        ListView list = problems(next(main, ProblemsList.class));
        assertEquals(21, list.getAdapter().getCount());
        assertEquals("هل يثبت خيار الغبن في البيع؟", text(row(list, 0), R.id.tv_title));
        assertEquals("متى يجب غسل الجمعة؟", text(row(list, 2), R.id.tv_title));
    }

    @Test
    public void searchFindsTheMatchingAnsweredQuestions() throws Exception {
        MainActivity main = home("device-1");
        menu(main, R.id.action_search);

        SearchActivity search = next(main, SearchActivity.class);
        // The item spinner starts on the first item, so only the faqih, book and text filters are
        // set.
        assertEquals("العبادات", ((Spinner) search.findViewById(R.id.sp_item)).getSelectedItem().toString());
        select((Spinner) search.findViewById(R.id.sp_faqih), "الشيخ الثاني");
        select((Spinner) search.findViewById(R.id.sp_book), "الطهارة");
        ((EditText) search.findViewById(R.id.et_problem)).setText("الجمعة");
        search.findViewById(R.id.btn_search).performClick();

        ListView list = problems(next(search, ProblemsList.class));
        // Only one answered question matches the chosen faqih, book and search text.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("متى يجب غسل الجمعة؟", text(row(list, 0), R.id.tv_title));
    }

    @Test
    public void newsListsEachTitleAndSummaryAndOpensOne() throws Exception {
        MainActivity main = home("device-1");
        // Grid cell 4 opens the news list.
        tap(main, 4);

        NewsListActivity news = next(main, NewsListActivity.class);
        ListView list = (ListView) news.findViewById(R.id.list_news);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("أبواب جديدة", text(row(list, 1), R.id.tv_title));
        // News rows show their summary in the detail view, which other row types mostly hide.
        assertEquals("أضيف باب الخيارات", text(row(list, 1), R.id.tv_detail));
        row(list, 1).performClick();

        NewsActivity one = next(news, NewsActivity.class);
        assertEquals("أبواب جديدة", text(one, R.id.tv_title));
        // The opened news shows the full content, longer than the summary in the list row.
        assertEquals("أضيف باب الخيارات إلى كتاب البيع.", text(one, R.id.tv_content));
    }
}
