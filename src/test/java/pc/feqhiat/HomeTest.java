/*
 * Runs the app's home screen against the service and the local database, and checks what the grid
 * shows and what gets stored. Each test starts home for a device id through AppTest helpers. It
 * then reads the screen, the DBH_Main tables or the next started activity. Several tests change
 * service rows through ws between two home starts, to show when the stored tables reload and when
 * they are kept. cells turns the grid into one string per cell, and most assertions compare that
 * list as a whole.
 */
package pc.feqhiat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.GridView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import pc.feqhiat.db.DBH_Main;

public class HomeTest extends AppTest {

    /** Each cell's name, with its count where one shows. */
    List<String> cells(MainActivity main) {
        GridView grid = (GridView) main.findViewById(R.id.gridview);
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            String count = text(row(grid, i), R.id.tv_count);
            // text gives null where no count shows, so such a cell reads as its bare name, as the
            // first cell does. A counted cell reads as name, space, count, e.g. "العبادات 24".
            cells.add(text(row(grid, i), R.id.tv_itmName) + (count == null ? "" : " " + count));
        }
        return cells;
    }

    @Test
    public void homeShowsTheItemsWithTheirCountsAndStoresTheTables() throws Exception {
        MainActivity main = home("device-1");

        assertEquals("الرئيسية", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        // Only the second and third cells carry counts here; the others appear as names alone.
        assertEquals(List.of("أرسل استفتاء", "العبادات 24", "المعاملات 1", "الأحوال الشخصية", "الأخبار", "أسئلتي"),
                cells(main));
        DBH_Main db = new DBH_Main(main);
        // The tables from the service reply are stored locally, so a new DBH_Main on the same
        // context sees 3 books, 2 faqih and db_version 1.
        assertEquals(3, db.getAllBooks().size());
        assertEquals(2, db.getAllFaqih().size());
        assertEquals("1", db.getParamByName("db_version").getParamValue());
    }

    @Test
    public void theAnswerItemIsForAdminsOnly() throws Exception {
        MainActivity main = home("admin-device");

        assertTrue(cells(main).contains("الرد على الاستفتاءات"));
        // On an admin device the answer item is the cell at position 5, and tapping it opens
        // ProblemsList with is_answer set to true.
        tap(main, 5);
        assertTrue(next(main, ProblemsList.class).getIntent().getBooleanExtra("is_answer", false));
    }

    @Test
    public void theTablesReloadOnlyWhenDbVersionChanges() throws Exception {
        home("device-1");
        // The rename leaves db_version unchanged, so the next start is expected to keep the stored
        // name and count.
        ws.find("items", "item_id", "2").put("item_name", "العبادات والطهارة");

        assertTrue(cells(home("device-1")).contains("العبادات 24"));

        ws.find("params", "name", "db_version").put("value", "2");
        // db_version becomes 2 while chapter 3 loses its icon. After that start the stored version
        // is still 1, so the new version is not recorded.
        Object icon = ws.find("chapters", "chapter_id", "3").remove("chapter_icon");
        home("device-1");
        assertEquals("1", new DBH_Main(RuntimeEnvironment.getApplication()).getParamByName("db_version").getParamValue());

        // With the icon back, the stored version still differs from the service's, so this start
        // reloads the tables and shows the renamed item.
        ws.find("chapters", "chapter_id", "3").put("chapter_icon", icon);
        assertTrue(cells(home("device-1")).contains("العبادات والطهارة 24"));
    }

    @Test
    public void aParamReplyThatFailsKeepsTheStoredTablesAndVersion() throws Exception {
        home("device-1");
        // With update_time gone from the db_version row, the params reply fails, and the grid and
        // stored version from the first start remain.
        ws.find("params", "name", "db_version").remove("update_time");

        assertTrue(cells(home("device-1")).contains("العبادات 24"));
        assertEquals("1", new DBH_Main(RuntimeEnvironment.getApplication()).getParamByName("db_version").getParamValue());
    }

    @Test
    public void aTurnedHomeShowsTheGridOnlyOnceTurned() throws Exception {
        home("device-1");
        List<MainActivity> turned = turned(MainActivity.class, new Intent());

        // The activity at index 0 has no adapter set, while the one at index 1 shows the counted
        // grid.
        assertNull(((GridView) turned.get(0).findViewById(R.id.gridview)).getAdapter());
        assertTrue(cells(turned.get(1)).contains("العبادات 24"));
    }

    @Test
    public void anotherAppVersionOpensTheUpdateWarning() throws Exception {
        // 0.5 differs from the app's own version, which the settings screen shows as 0.4. So home
        // finishes and opens WarningActivity, whose update button opens the store page for the
        // package.
        ws.find("params", "name", "app_version").put("value", "0.5");
        MainActivity main = home("device-1");

        assertTrue(main.isFinishing());
        WarningActivity warning = next(main, WarningActivity.class);
        warning.findViewById(R.id.btn_update).performClick();
        Intent store = shadowOf(warning).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=pc.feqhiat", store.getDataString());
    }

    @Test
    public void offlineTheGridShowsTheStoredItemsWithoutCounts() throws Exception {
        // The first start, online, fills the local tables that the offline start then shows
        // without counts. The book list opened from cell 1 likewise has no count on its rows.
        home("device-1");
        offline();
        MainActivity main = home("device-1");

        assertEquals(List.of("أرسل استفتاء", "العبادات", "المعاملات", "الأحوال الشخصية", "الأخبار", "أسئلتي"),
                cells(main));
        tap(main, 1);
        BookMenu books = next(main, BookMenu.class);
        ListView list = (ListView) books.findViewById(R.id.list_book);
        assertEquals("الطهارة", text(row(list, 0), R.id.tv_title));
        assertNull(text(row(list, 0), R.id.tv_count));
    }
}
