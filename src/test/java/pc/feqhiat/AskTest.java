/*
 * Checks the question flows against the service that AppTest starts: a user sends a new question,
 * edits or deletes one of their own, and opens an answer; an admin saves and then publishes an
 * answer. Tests drive views directly, then call AppStart.runTasks so background work ends before
 * the asserts read toasts, the next started screen and the rows kept by ws. The expectations rest
 * on the service's fixed data. device-1 owns three questions, listed as 27, 26 and an answered
 * one. device-2 owns none, and the next new question gets id 28.
 */
package pc.feqhiat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import ws.AppStart;

public class AskTest extends AppTest {

    /**
     * Sets the text directly, without key events, which is enough for the send button to
     * re-evaluate in these tests.
     */
    static void type(SendFatwaAct form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    static Spinner spinner(android.app.Activity screen, int id) {
        return (Spinner) screen.findViewById(id);
    }

    /** This device's questions, from the grid's "my questions" item. */
    ProblemsList mine(String device) throws Exception {
        MainActivity main = home(device);
        tap(main, 5);
        return next(main, ProblemsList.class);
    }

    /**
     * Traced sum: the joined string is name, mobile, email, device_id, then faqih_id 2, book_id 2,
     * chapter_id 3 for the picked entries, and status 1 for a freshly sent question.
     */
    @Test
    public void aQuestionIsSentWithItsFaqihBookAndChapter() throws Exception {
        MainActivity main = home("device-2");
        tap(main, 0);

        SendFatwaAct form = next(main, SendFatwaAct.class);
        assertEquals(MainActivity.class.getName(), form.getParentActivityIntent().getComponent().getClassName());
        type(form, R.id.et_name, "زيد");
        type(form, R.id.et_mobile, "0511111111");
        type(form, R.id.et_email, "zaid@mail.example");
        select(spinner(form, R.id.sp_faqih), "الشيخ الثاني");
        select(spinner(form, R.id.sp_book), "الصلاة");
        // Picking a book reloads the chapter spinner with that book's chapters only, two here.
        assertEquals(2, spinner(form, R.id.sp_chapter).getCount());
        select(spinner(form, R.id.sp_chapter), "صلاة الجماعة");
        type(form, R.id.et_problem, "هل");
        // A question as short as this one keeps send disabled; the longer text below enables it.
        assertFalse(form.findViewById(R.id.btn_send).isEnabled());
        type(form, R.id.et_problem, "هل تصح الجماعة في البيت؟");
        form.findViewById(R.id.btn_send).performClick();
        AppStart.runTasks();

        assertEquals("تم إرسال السؤال وسيتم الرد عليك في أقرب وقت", ShadowToast.getTextOfLatestToast());
        // 28 is the id the service hands the first new question.
        JSONObject sent = ws.find("problems", "problem_id", "28");
        assertEquals("هل تصح الجماعة في البيت؟", sent.getString("problem_text"));
        assertEquals("زيد 0511111111 zaid@mail.example device-2 2 2 3 1", sent.getString("name") + " "
                + sent.getString("mobile") + " " + sent.getString("email") + " " + sent.getString("device_id") + " "
                + sent.getInt("faqih_id") + " " + sent.getInt("book_id") + " " + sent.getInt("chapter_id") + " "
                + sent.getInt("status"));

        // device-2 had no questions, so the list holds just the new one, with the sent status
        // line.
        ListView list = problems(mine("device-2"));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("هل تصح الجماعة في البيت؟", text(row(list, 0), R.id.tv_title));
        assertEquals("تم الإرسال", text(row(list, 0), R.id.tv_detail));
    }

    @Test
    public void aQuestionThatFailsToSendIsKept() throws Exception {
        // Opened directly, with no fields chosen; only the question text matters for this failure
        // path.
        SendFatwaAct form = open(SendFatwaAct.class, new Intent());
        type(form, R.id.et_problem, "هل تصح الجماعة في البيت؟");
        ws.stop();
        form.findViewById(R.id.btn_send).performClick();
        AppStart.runTasks();

        assertEquals(FAILED, ShadowToast.getTextOfLatestToast());
        // The typed question survives the failed send, so the user can tap send again.
        assertEquals("هل تصح الجماعة في البيت؟", text(form, R.id.et_problem));
    }

    @Test
    public void aWaitingQuestionOfMineIsUpdatedFilledIn() throws Exception {
        // Row 0 is question 27 (being answered), row 1 is 26 (sent), and row 2 is answered.
        ProblemsList mine = mine("device-1");
        ListView list = problems(mine);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("قيد الإجابة", text(row(list, 0), R.id.tv_detail));
        assertEquals("تمت الإجابة", text(row(list, 2), R.id.tv_detail));
        row(list, 1).performClick();

        SendFatwaAct form = next(mine, SendFatwaAct.class);
        assertEquals("حسن", text(form, R.id.et_name));
        assertEquals("الغسل", spinner(form, R.id.sp_chapter).getSelectedItem().toString());
        // Own questions open with the delete icon shown.
        assertEquals(View.VISIBLE, form.findViewById(R.id.iv_delete).getVisibility());
        type(form, R.id.et_problem, "هل يجب الغسل بمس الميت بعد برده؟");
        form.findViewById(R.id.btn_send).performClick();
        AppStart.runTasks();

        // A successful update closes the form. The stored question keeps status 1 and takes the
        // chapter chosen, id 2.
        assertTrue(form.isFinishing());
        JSONObject updated = ws.find("problems", "problem_id", "26");
        assertEquals("هل يجب الغسل بمس الميت بعد برده؟", updated.getString("problem_text"));
        assertEquals(2, updated.getInt("chapter_id"));
        assertEquals(1, updated.getInt("status"));
    }

    /**
     * Question 27 has status 2, so its text and send are locked, while delete stays available.
     */
    @Test
    public void aQuestionBeingAnsweredIsLockedButCanBeDeleted() throws Exception {
        ProblemsList mine = mine("device-1");
        row(problems(mine), 0).performClick();

        SendFatwaAct form = next(mine, SendFatwaAct.class);
        assertFalse(form.findViewById(R.id.btn_send).isEnabled());
        assertFalse(form.findViewById(R.id.et_problem).isEnabled());
        form.findViewById(R.id.iv_delete).performClick();
        AppStart.runTasks();

        assertEquals("تم حذف السؤال", ShadowToast.getTextOfLatestToast());
        // Deleting stores status 0, and the device's list drops from three rows to two.
        assertEquals(0, ws.find("problems", "problem_id", "27").getInt("status"));
        assertEquals(2, problems(mine("device-1")).getAdapter().getCount());
    }

    /**
     * The offline delete tap must leave no pending delete behind. The next send still updates
     * question 26, which keeps status 1 instead of 0.
     */
    @Test
    public void aDeleteTappedOfflineDoesNotTurnTheNextSendIntoADelete() throws Exception {
        ProblemsList mine = mine("device-1");
        row(problems(mine), 1).performClick();
        SendFatwaAct form = next(mine, SendFatwaAct.class);
        NetworkInfo net = offline();
        form.findViewById(R.id.iv_delete).performClick();
        online(net);
        form.findViewById(R.id.btn_send).performClick();
        AppStart.runTasks();

        assertEquals(1, ws.find("problems", "problem_id", "26").getInt("status"));
    }

    @Test
    public void anAnsweredQuestionOfMineOpensItsAnswer() throws Exception {
        ProblemsList mine = mine("device-1");
        row(problems(mine), 2).performClick();

        // Row 2 is answered, so a tap opens Solution rather than the edit form.
        Solution solution = next(mine, Solution.class);
        assertEquals("نعم، يجب الترتيب بين الأعضاء.", text(solution, R.id.tv_solution));
    }

    @Test
    public void anAdminSavesThenPublishesAnAnswer() throws Exception {
        // home with admin-device is what makes this run an admin one; AppTest resets the admin
        // flag before each test.
        MainActivity main = home("admin-device");
        tap(main, 5);
        ProblemsList waiting = next(main, ProblemsList.class);
        ListView list = problems(waiting);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("هل يجب الغسل لمس الميت؟", text(row(list, 1), R.id.tv_title));
        row(list, 1).performClick();

        AnswerActivity answer = next(waiting, AnswerActivity.class);
        assertEquals("هل يجب الغسل لمس الميت؟", text(answer, R.id.tv_question));
        select(spinner(answer, R.id.sp_faqih), "الشيخ الأول");
        select(spinner(answer, R.id.sp_book), "الطهارة");
        select(spinner(answer, R.id.sp_chapter), "الغسل");
        ((EditText) answer.findViewById(R.id.et_answer)).setText("يجب بعد برده.");
        // Save stores status 2 and reopens the waiting list, which still shows both questions.
        answer.findViewById(R.id.btn_save).performClick();
        AppStart.runTasks();
        assertEquals(2, ws.find("problems", "problem_id", "26").getInt("status"));
        assertEquals(2, problems(next(answer, ProblemsList.class)).getAdapter().getCount());

        // Publish stores status 4 with the chosen book 1 and chapter 2. It adds a solution
        // credited to the admin's name, and the waiting list shrinks to one.
        answer.findViewById(R.id.btn_publish).performClick();
        AppStart.runTasks();
        JSONObject published = ws.find("problems", "problem_id", "26");
        assertEquals("4 1 2", published.getInt("status") + " " + published.getInt("book_id") + " "
                + published.getInt("chapter_id"));
        assertEquals("مشرف الإجابات", ws.find("solutions", "problem_id", "26").getString("created_by"));
        ListView after = problems(next(answer, ProblemsList.class));
        assertEquals(1, after.getAdapter().getCount());

        Solution solution = open(Solution.class, new Intent().putExtra("problem_id", 26));
        assertEquals("يجب بعد برده.", text(solution, R.id.tv_solution));
    }

    @Test
    public void anAnswerThatFailsToSendStaysOnItsForm() throws Exception {
        home("admin-device");
        // home runs first so the admin state is set before the answer form opens directly on
        // question 26.
        AnswerActivity answer = open(AnswerActivity.class, new Intent().putExtra("problem_id", 26));
        ((EditText) answer.findViewById(R.id.et_answer)).setText("يجب بعد برده.");
        ws.stop();
        answer.findViewById(R.id.btn_publish).performClick();
        AppStart.runTasks();

        assertEquals(FAILED, ShadowToast.getTextOfLatestToast());
        // No screen is started on failure, so the admin stays on the form with the answer typed.
        assertNull(shadowOf(answer).getNextStartedActivity());
    }
}
