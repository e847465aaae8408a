/*
 * Drives the subject 1 practice pages against the shipped bank of 898 questions. PgExam1_SX
 * resumes from exam1.inf, marks right and wrong choices, and adds to ExamNumber and ErrorNumber.
 * PgExam1_SJ shows a randomly chosen question. PgExam1_Err lists questions that were answered
 * wrongly in more than half of their attempts. The settings dialog stores auto-advance and
 * show-answer as a code from 1 to 4 in exam1_set.inf, and it can also jump to a question number.
 */
package exam.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Subject 1 practice: sequential, random and wrong-question screens. */
@RunWith(RobolectricTestRunner.class)
public class Exam1Test {

	@Test
	public void sequentialResumesMarksAnswersAndStoresCounts() throws Exception {
		PgMain main = App.start();
		// The progress file is written before the page is opened, because the page reads it when
		// it is created.
		App.write("exam1.inf", "5");
		PgExam1_SX sx = App.open(main, R.id.btnSX);
		assertEquals("第 5/898 道题", App.text(sx, R.id.lblPager));
		assertTrue(App.text(sx, R.id.lblQuestion).startsWith("在高速公路上行驶"));

		// Question 5's answer is C. A wrong tap marks both and shows the counts after it.
		App.tap(sx, R.id.cbo_A);
		assertEquals(R.drawable.radio_error, App.mark(sx, R.id.rdo_A));
		assertEquals(R.drawable.radio_right, App.mark(sx, R.id.rdo_C));
		assertTrue(App.text(sx, R.id.lblRemark).contains("练习次数：1\n做错次数：1"));
		// Each tap counts an attempt. After the wrong tap on A, question 5 stands at 1 attempt
		// with 1 error.
		assertEquals(1, App.number("select ErrorNumber from Subject1 where ID=5"));

		// A right tap counts the attempt and, by the default setting, moves on.
		App.tap(sx, R.id.cbo_C);
		assertEquals("回答正确！", App.toast());
		// The right tap brings attempts to 2, wrong then right, while errors stay at 1.
		assertEquals(2, App.number("select ExamNumber from Subject1 where ID=5"));
		assertEquals(1, App.number("select ErrorNumber from Subject1 where ID=5"));
		assertEquals("第 6/898 道题", App.text(sx, R.id.lblPager));
		// Moving on to question 6 also saves 6 as the new resume point.
		assertEquals("6", App.read("exam1.inf"));

		App.tap(sx, R.id.btnPrevious);
		assertEquals("第 5/898 道题", App.text(sx, R.id.lblPager));
		App.tap(sx, R.id.btnNext);
		assertEquals("第 6/898 道题", App.text(sx, R.id.lblPager));
	}

	@Test
	public void sequentialStopsAtBothEnds() throws Exception {
		PgMain main = App.start();
		PgExam1_SX sx = App.open(main, R.id.btnSX);
		App.tap(sx, R.id.btnPrevious);
		assertEquals("已是第一题！", App.toast());
		assertEquals("第 1/898 道题", App.text(sx, R.id.lblPager));

		App.write("exam1.inf", "898");
		sx = App.open(main, R.id.btnSX);
		App.tap(sx, R.id.btnNext);
		assertEquals("已是最后一题！", App.toast());
		assertEquals("第 898/898 道题", App.text(sx, R.id.lblPager));
	}

	@Test
	public void settingsStoreTheFourCodesAndShowTheAnswerAtOnce() throws Exception {
		PgMain main = App.start();
		PgExam1_SX sx = App.open(main, R.id.btnSX);
		// Choices are {auto-advance, show-answer}. The loop checks that the codes run TT=1, TF=2,
		// FT=3 and FF=4.
		boolean[][] choices = {{true, true}, {true, false}, {false, true}, {false, false}};
		for (int code = 1; code <= 4; code++) {
			settings(sx, choices[code - 1][0], choices[code - 1][1], null);
			assertEquals(code + "", App.read("exam1_set.inf"));
			assertEquals(choices[code - 1][0], sx.isAutoNext);
			assertEquals(choices[code - 1][1], sx.isShowAnswer);
		}

		// Show-answer (code 3) marks question 1's answer B and shows its remark as soon as it is set.
		settings(sx, false, true, null);
		assertEquals(R.drawable.radio_right, App.mark(sx, R.id.rdo_B));
		assertTrue(App.text(sx, R.id.lblRemark).startsWith("答案解析："));
		// In that mode a tap changes nothing.
		App.tap(sx, R.id.cbo_A);
		// On a fresh bank question 1 starts with 0 attempts, and it still has 0 after the tap
		// because show-answer mode ignores taps.
		assertEquals(0, App.number("select ExamNumber from Subject1 where ID=1"));

		// Reopened, the stored code sets the mode again.
		PgExam1_SJ sj = App.open(main, R.id.btnSJ);
		assertFalse(sj.isAutoNext);
		assertTrue(sj.isShowAnswer);
	}

	@Test
	public void jumpAcceptsOnlyOneToTheCount() throws Exception {
		PgMain main = App.start();
		PgExam1_SX sx = App.open(main, R.id.btnSX);
		// Only 1 to 898 is accepted. Both 0 and 899 are refused with a toast, and the page stays
		// on question 1.
		settings(sx, true, false, "0");
		assertEquals("题号不得小于1", App.toast());
		settings(sx, true, false, "899");
		assertEquals("题号不得大于898", App.toast());
		assertEquals("第 1/898 道题", App.text(sx, R.id.lblPager));
		settings(sx, true, false, "898");
		assertEquals("第 898/898 道题", App.text(sx, R.id.lblPager));
		// An emptied field keeps the question.
		settings(sx, true, false, "");
		assertEquals("第 898/898 道题", App.text(sx, R.id.lblPager));
	}

	@Test
	public void randomShowsAQuestionRefreshesAndAnswers() {
		PgMain main = App.start();
		PgExam1_SJ sj = App.open(main, R.id.btnSJ);
		int first = sj.ID;
		assertEquals("这是第 " + first + "/898 道题", App.text(sj, R.id.lblPager));
		// A refresh can draw the same question again, so up to five refreshes are tried before the
		// ID must differ.
		for (int i = 0; i < 5 && sj.ID == first; i++) App.tap(sj, R.id.btnRefresh);
		assertNotEquals(first, sj.ID);

		int id = sj.ID;
		int answer = App.number("select Answer from Subject1 where ID=" + id);
		int exams = App.number("select ExamNumber from Subject1 where ID=" + id);
		int errors = App.number("select ErrorNumber from Subject1 where ID=" + id);
		// Picks an option that is surely wrong: B if the answer is A (1), and A otherwise.
		App.tap(sj, answer == 1 ? R.id.cbo_B : R.id.cbo_A);
		assertTrue(App.text(sj, R.id.lblRemark).startsWith("回答错误，解析："));
		assertEquals(errors + 1, App.number("select ErrorNumber from Subject1 where ID=" + id));
		App.tap(sj, App.OPTIONS[answer]);
		assertEquals("回答正确！", App.toast());
		// Two attempts were counted, one wrong and one right, so the count rises by exactly 2.
		assertEquals(exams + 2, App.number("select ExamNumber from Subject1 where ID=" + id));
	}

	@Test
	public void wrongQuestionsAreThoseWrongInMoreThanHalfTheirAttempts() {
		PgMain main = App.start();
		PgExam1_Err err = App.open(main, R.id.btnErr);
		// Every 40th question was wrong 2 times in 3; the 20th of each 40, 2 in 4, is left out.
		assertEquals(22, err.recordCount);
		for (int i = 0; i < err.recordCount; i++) assertEquals(40 * (i + 1), err.ids[i]);
		assertEquals("第 1/22 道题", App.text(err, R.id.lblPager));

		// Question 40 is the fourth of the twelve, a true/false one whose answer is B (错).
		App.tap(err, R.id.cbo_A);
		// The wrong tap on question 40 takes it from 3 attempts and 2 errors to 4 and 3.
		assertEquals(4, App.number("select ExamNumber from Subject1 where ID=40"));
		assertEquals(3, App.number("select ErrorNumber from Subject1 where ID=40"));
		App.tap(err, R.id.cbo_B);
		assertEquals(5, App.number("select ExamNumber from Subject1 where ID=40"));
		// The list is fixed when the page opens. After the right answer the page moves on to the
		// second wrong question.
		assertEquals("第 2/22 道题", App.text(err, R.id.lblPager));

		// From question 3 the jump goes to 22, the last one, so Next is then refused. An empty
		// jump field afterwards leaves the page on 22.
		App.tap(err, R.id.btnNext);
		settings(err, false, false, "22");
		App.tap(err, R.id.btnNext);
		assertEquals("已是最后一题！", App.toast());
		settings(err, false, false, "");
		assertEquals("第 22/22 道题", App.text(err, R.id.lblPager));

		// With none left, the screen says so and closes.
		CsDBHelper.helper.getWritableDatabase().execSQL("update Subject1 set ErrorNumber=0");
		err = App.open(main, R.id.btnErr);
		assertEquals("暂无错题！", App.toast());
		assertTrue(err.isFinishing());
	}

	/** Opens the settings dialog, sets it and confirms. */
	static void settings(android.app.Activity page, boolean autoNext, boolean showAnswer, String jump) {
		App.tap(page, R.id.btn_set);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((CheckBox) dialog.findViewById(R.id.cboNext)).setChecked(autoNext);
		((CheckBox) dialog.findViewById(R.id.cboAnswer)).setChecked(showAnswer);
		if (jump != null) ((EditText) dialog.findViewById(R.id.txtJump)).setText(jump);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle();
	}
}
