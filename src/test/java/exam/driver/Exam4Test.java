/*
 * Drives the subject 4 practice pages against a bank of 60 questions. The resume point is kept in
 * exam4.inf. Single-choice and true/false questions are judged by one tap. Multiple-choice
 * questions toggle their letters with each tap and are judged only when the check button is
 * pressed.
 */
package exam.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Subject 4 practice: sequential and random screens. */
@RunWith(RobolectricTestRunner.class)
public class Exam4Test {

	@Test
	public void sequentialResumesAndMarksSingleAnswers() throws Exception {
		Activity exam4 = App.open(App.start(), R.id.btnExam4);
		// The progress file is written after the subject 4 menu opens but before PgMain_Exam4_SX
		// is created, and that page reads it when it is created.
		App.write("exam4.inf", "5");
		PgMain_Exam4_SX sx = App.open(exam4, R.id.btnSX);
		assertEquals("第 5/60 道题", App.text(sx, R.id.lblPager));
		assertTrue(App.text(sx, R.id.lblQuestion).endsWith("[----单选题----]"));
		// The check button is hidden for single-choice questions, since one tap decides them.
		assertEquals(View.GONE, sx.findViewById(R.id.btnAnswer).getVisibility());

		// Question 5's answer is B.
		App.tap(sx, R.id.cbo_A);
		assertEquals(R.drawable.radio_error, App.mark(sx, R.id.rdo_A));
		assertEquals(R.drawable.radio_right, App.mark(sx, R.id.rdo_B));
		// Unlike subject 1, a wrong answer here shows only "回答错误！", with no explanation.
		assertEquals("回答错误！", App.text(sx, R.id.lblRemark));
		App.tap(sx, R.id.cbo_B);
		assertEquals("回答正确！", App.toast());
		assertEquals("第 6/60 道题", App.text(sx, R.id.lblPager));
		assertEquals("6", App.read("exam4.inf"));

		// True/false questions show only A (对) and B (错).
		Exam1Test.settings(sx, true, false, "1");
		assertEquals("A. 对", App.text(sx, R.id.opt_A));
		assertEquals(View.GONE, sx.findViewById(R.id.cbo_C).getVisibility());
		Exam1Test.settings(sx, true, false, "61");
		assertEquals("题号不得大于60", App.toast());
		// An empty jump keeps the page on question 1, the question it had already jumped to.
		Exam1Test.settings(sx, true, false, "");
		assertEquals("第 1/60 道题", App.text(sx, R.id.lblPager));
	}

	@Test
	public void multipleChoiceIsJudgedByTheCheckButton() throws Exception {
		Activity exam4 = App.open(App.start(), R.id.btnExam4);
		App.write("exam4.inf", "9");
		PgMain_Exam4_SX sx = App.open(exam4, R.id.btnSX);
		// Question 9's answer is ABC.
		assertEquals(View.VISIBLE, sx.findViewById(R.id.btnAnswer).getVisibility());
		App.tap(sx, R.id.cbo_C);
		App.tap(sx, R.id.cbo_A);
		App.tap(sx, R.id.cbo_D);
		// Tapping D twice selects and then clears it. A selected letter shows btn_checked_2, and
		// an unselected one shows btn_checked_1.
		App.tap(sx, R.id.cbo_D);
		assertEquals(R.drawable.btn_checked_2, App.mark(sx, R.id.rdo_A));
		assertEquals(R.drawable.btn_checked_1, App.mark(sx, R.id.rdo_D));
		App.tap(sx, R.id.btnAnswer);
		// The chosen AC is compared with the answer ABC. The missing B is marked right, and D
		// stays unselected.
		assertEquals("回答错误！我的选择是：AC", App.text(sx, R.id.lblRemark));
		assertEquals(R.drawable.radio_right, App.mark(sx, R.id.rdo_B));
		assertEquals(R.drawable.btn_checked_1, App.mark(sx, R.id.rdo_D));

		// Adding B makes the choice ABC. That is right, so the page moves on to question 10.
		App.tap(sx, R.id.cbo_B);
		App.tap(sx, R.id.btnAnswer);
		assertEquals("回答正确！", App.toast());
		assertEquals("第 10/60 道题", App.text(sx, R.id.lblPager));
	}

	@Test
	public void randomShowsQuestionsAndRefreshes() {
		Activity exam4 = App.open(App.start(), R.id.btnExam4);
		PgMain_Exam4_SJ sj = App.open(exam4, R.id.btnSJ);
		int first = sj.ID;
		assertEquals("第 " + first + "/60 道题", App.text(sj, R.id.lblPager));
		for (int i = 0; i < 5 && sj.ID == first; i++) App.tap(sj, R.id.btnRefresh);
		assertNotEquals(first, sj.ID);

		// A wrong single or true/false answer marks the right one.
		Exam1Test.settings(sj, false, false, null);
		while (sj.type == 3) App.tap(sj, R.id.btnRefresh);
		String answer = sj.answer;
		App.tap(sj, answer.equals("A") ? R.id.cbo_B : R.id.cbo_A);
		assertEquals("回答错误！", App.text(sj, R.id.lblRemark));
		// The answer letter is mapped to its mark: for 'B', 'B' - 'A' + 1 = 2 gives rdo_B.
		assertEquals(R.drawable.radio_right, App.mark(sj, App.MARKS[answer.charAt(0) - 'A' + 1]));
	}
}
