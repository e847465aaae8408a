/*
 * Checks the mock exams. Subject 1 draws 100 distinct questions on a 45-minute clock and gives 1
 * point for each right answer. Subject 4 draws 22 true/false, 22 single-choice and 6
 * multiple-choice questions on a 30-minute clock and gives 2 points for each right answer.
 * Submitting, or running out of time, replaces the clock with the score and shows the answers.
 * After that, taps change nothing. Back must be pressed twice within a short window to leave. The
 * clock is driven by advancing the main looper's time.
 */
package exam.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import java.time.Duration;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Subject 1 and subject 4 mock exams. */
@RunWith(RobolectricTestRunner.class)
public class MockExamTest {

	@Test
	public void subject1ExamCountsDownScoresAndLeavesOnASecondBack() {
		PgExam1_MN mn = App.open(App.start(), R.id.btnMN);
		HashSet<Integer> drawn = new HashSet<Integer>();
		for (int id : mn.ids) drawn.add(id);
		// A set removes duplicates, so a size of 100 proves that no question was drawn twice.
		assertEquals(100, drawn.size());
		assertEquals("第 1/100 道题", App.text(mn, R.id.lblPager));
		tick(1);
		// One second after opening, the 45:00 clock reads 44:59.
		assertEquals("剩余 44:59", App.text(mn, R.id.lblTime));

		// Two right choices and one wrong; each moves on.
		App.tap(mn, App.OPTIONS[mn.answer[0]]);
		App.tap(mn, App.OPTIONS[mn.answer[1]]);
		// Picks a surely wrong option: B if the answer is A, and A otherwise. Each of the three
		// taps moves on, leaving the page on question 4.
		App.tap(mn, App.OPTIONS[mn.answer[2] == 1 ? 2 : 1]);
		assertEquals("第 4/100 道题", App.text(mn, R.id.lblPager));

		// The answer card shows each choice and jumps to a tapped question.
		App.tap(mn, R.id.btnAnswer);
		TextView card1 = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.lbl1);
		// The card shows the letter that was chosen. For example, an answer of 3 gives
		// "ABCD".substring(2, 3), which is "C".
		assertEquals("ABCD".substring(mn.answer[0] - 1, mn.answer[0]), card1.getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.lbl2).performClick();
		assertEquals("第 2/100 道题", App.text(mn, R.id.lblPager));

		App.tap(mn, R.id.btn_submit);
		// Two right answers at 1 point each give 2. Unanswered questions score nothing.
		assertEquals("成绩：2 分", App.text(mn, R.id.lblTime));
		App.tap(mn, R.id.btnNext);
		// After submitting, question 3 shows its right answer's mark and its explanation.
		assertEquals(R.drawable.radio_right, App.mark(mn, App.MARKS[mn.answer[2]]));
		assertTrue(App.text(mn, R.id.lblRemark).startsWith("答案解析："));
		App.tap(mn, R.id.btn_submit);
		assertEquals("您已交卷！", App.toast());
		App.tap(mn, R.id.btnAnswer);
		TextView card3 = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.lbl3);
		assertEquals("×", card3.getText().toString());
		// On the card, the wrong question 3 shows as a red ×.
		assertEquals(Color.rgb(255, 0, 0), card3.getCurrentTextColor());
		// Taps no longer change answers, and the clock has stopped.
		App.tap(mn, App.OPTIONS[mn.answer[2]]);
		// The tap on the right option is ignored, so the stored choice is still the wrong one.
		assertEquals(mn.answer[2] == 1 ? 2 : 1, mn.myAnswer[2]);
		tick(5);
		assertEquals("成绩：2 分", App.text(mn, R.id.lblTime));

		back(mn);
		assertEquals("再按一次退出模拟考试", App.toast());
		assertFalse(mn.isFinishing());
		// Two seconds on, a press only warns again, each time.
		for (int i = 0; i < 2; i++) {
			// After 3 seconds the earlier press no longer counts. Each press then only warns again
			// and starts a new window.
			tick(3);
			back(mn);
			assertFalse(mn.isFinishing());
		}
		// This press falls within the window of the one before it, so the exam finishes.
		back(mn);
		assertTrue(mn.isFinishing());
		// The next exam counts its presses afresh.
		PgExam1_MN next = App.open(App.start(), R.id.btnMN);
		back(next);
		assertFalse(next.isFinishing());
	}

	@Test
	public void timeRunningOutSubmits() {
		// An exam left before submitting stops its clock.
		App.start();
		ActivityController<PgExam1_MN> left = Robolectric.buildActivity(PgExam1_MN.class).setup();
		tick(1);
		// Destroying the activity must stop its clock. A full 45 minutes later, its label has not
		// moved from 44:59, and it shows no score.
		left.pause().stop().destroy();
		tick(45 * 60);
		assertEquals("剩余 44:59", App.text(left.get(), R.id.lblTime));

		PgExam1_MN mn = App.open(App.start(), R.id.btnMN);
		App.tap(mn, App.OPTIONS[mn.answer[0]]);
		// 45 × 60 − 1 = 2699 seconds leaves one second. The next second ends the exam, which
		// scores the one right answer as 1 point and turns on show-answer.
		tick(45 * 60 - 1);
		assertEquals("剩余 00:01", App.text(mn, R.id.lblTime));
		tick(1);
		assertEquals("成绩：1 分", App.text(mn, R.id.lblTime));
		assertTrue(mn.isShowAnswer);

		Activity exam4 = App.open(App.start(), R.id.btnExam4);
		PgMain_Exam4_MN mn4 = App.open(exam4, R.id.btnMN);
		// Nothing was answered, so the 30-minute subject 4 exam ends with 0 points.
		tick(30 * 60);
		assertEquals("成绩：0 分", App.text(mn4, R.id.lblTime));
	}

	@Test
	public void subject4ExamDrawsByTypeAndScoresTwoAPoint() {
		Activity exam4 = App.open(App.start(), R.id.btnExam4);
		PgMain_Exam4_MN mn = App.open(exam4, R.id.btnMN);
		for (int i = 0; i < 50; i++) {
			int type = App.number("select Type from Subject4 where ID=" + mn.ids[i]);
			// The drawn order is by type: indexes 0–21 are type 2, 22–43 are type 1, and 44–49 are
			// type 3.
			assertEquals(i < 22 ? 2 : i < 44 ? 1 : 3, type);
		}
		assertTrue(App.text(mn, R.id.lblQuestion).endsWith("[----判断题----]"));
		tick(1);
		assertEquals("剩余 29:59", App.text(mn, R.id.lblTime));

		// A true/false answer, right, then two multiple-choice ones: one whole, one missing a letter.
		App.tap(mn, mn.answer[0].equals("A") ? R.id.cbo_A : R.id.cbo_B);
		App.tap(mn, R.id.btnAnswer);
		// The card's lbl45 jumps to index 44, the first multiple-choice question, and all of its
		// letters are tapped.
		ShadowDialog.getLatestDialog().findViewById(R.id.lbl45).performClick();
		assertEquals("第 45/50 道题", App.text(mn, R.id.lblPager));
		for (char letter : mn.answer[44].toCharArray()) App.tap(mn, App.OPTIONS[letter - 'A' + 1]);
		App.tap(mn, R.id.btnNext);
		App.tap(mn, App.OPTIONS[mn.answer[45].charAt(0) - 'A' + 1]);
		assertEquals("第 46/50 道题", App.text(mn, R.id.lblPager));
		// Back on it, a further tap adds to the earlier choice.
		App.tap(mn, R.id.btnPrevious);
		App.tap(mn, R.id.btnNext);
		// Coming back to question 46 keeps its first letter, and the new tap adds the second
		// letter rather than starting over.
		App.tap(mn, App.OPTIONS[mn.answer[45].charAt(1) - 'A' + 1]);
		assertEquals(mn.answer[45].substring(0, 2), mn.myAnswer[45]);

		App.tap(mn, R.id.btn_submit);
		// The true/false answer and the complete multiple-choice answer score 2 each, for 4. The
		// partial answer scores nothing.
		assertEquals("成绩：4 分", App.text(mn, R.id.lblTime));
		App.tap(mn, R.id.btnPrevious);
		assertEquals("此题回答正确！", App.text(mn, R.id.lblRemark));
		// Every letter of a multiple-choice answer is marked right.
		for (char letter : mn.answer[44].toCharArray()) {
			assertEquals(R.drawable.radio_right, App.mark(mn, App.MARKS[letter - 'A' + 1]));
		}
		App.tap(mn, R.id.btnNext);
		assertEquals("此题回答错误！我的选择：" + mn.answer[45].substring(0, 2), App.text(mn, R.id.lblRemark));

		// Only a press within the window of the one before it leaves. After 3 seconds, the second
		// press only warns, and the third press, made at once, finishes the exam.
		back(mn);
		tick(3);
		back(mn);
		assertFalse(mn.isFinishing());
		back(mn);
		assertTrue(mn.isFinishing());
	}

	private static void back(Activity exam) {
		// Calls onKeyDown directly, so the activity's own back handling runs without a real key
		// dispatch.
		exam.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static void tick(int seconds) {
		// Advances the main looper's clock by the given seconds and runs every task that falls
		// due, which is how the exam clock ticks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}
}
