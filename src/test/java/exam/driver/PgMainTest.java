/*
 * Checks PgMain's startup and its buttons. The first start copies the bank and makes the video
 * folder. Each button queues an Intent for the right page and sets the static subject selection
 * that the page will read. A second start finds the bank already in place and keeps the counts the
 * user has built up.
 */
package exam.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PgMainTest {

	@Test
	public void startCopiesTheBankAndEachButtonOpensItsScreen() {
		PgMain main = App.start();
		assertTrue(new File(CsDBHelper.DATABASE_NAME).isFile());
		assertTrue(new File(PgVideo_List.videoPath).isDirectory());
		assertNotNull(CsDBHelper.helper);
		// The copied bank holds the 898 subject 1 questions.
		assertEquals(898, App.number("select count(*) from Subject1"));
		assertEquals("顺序练习", App.text(main, R.id.btnSX));

		// opens only checks the class named by the queued Intent. The page is never built, so none
		// of its own startup runs.
		opens(main, R.id.btnSX, PgExam1_SX.class);
		opens(main, R.id.btnSJ, PgExam1_SJ.class);
		opens(main, R.id.btnMN, PgExam1_MN.class);
		opens(main, R.id.btnErr, PgExam1_Err.class);
		opens(main, R.id.btnSG, PgAccident.class);
		opens(main, R.id.btnInfo, PgArticle_List.class);
		// The article buttons write CsDBHelper.SubjectID as they are tapped, and each check reads
		// the value the last tap left.
		assertEquals(1, CsDBHelper.SubjectID);
		opens(main, R.id.btnZC, PgArticle_List.class);
		assertEquals(3, CsDBHelper.SubjectID);
		opens(main, R.id.btnBY, PgArticle_List.class);
		assertEquals(4, CsDBHelper.SubjectID);
		opens(main, R.id.btnExam2, PgVideo_List.class);
		assertEquals("subject2", PgVideo_List.subject);
		opens(main, R.id.btnExam3, PgVideo_List.class);
		assertEquals("subject3", PgVideo_List.subject);

		Activity exam4 = App.open(main, R.id.btnExam4);
		opens(exam4, R.id.btnSX, PgMain_Exam4_SX.class);
		opens(exam4, R.id.btnSJ, PgMain_Exam4_SJ.class);
		opens(exam4, R.id.btnMN, PgMain_Exam4_MN.class);
		opens(exam4, R.id.btnInfo, PgArticle_List.class);
		assertEquals(2, CsDBHelper.SubjectID);
	}

	@Test
	public void aSecondStartKeepsTheUsersCounts() {
		App.start();
		SQLiteDatabase db = CsDBHelper.helper.getWritableDatabase();
		// Changes a count that a fresh copy of the bank would reset to 0. The count is still 7
		// after a second PgMain start, which shows the existing file was not copied over.
		db.execSQL("update Subject1 set ExamNumber=7 where ID=1");
		db.close();
		Robolectric.buildActivity(PgMain.class).setup();
		assertEquals(7, App.number("select ExamNumber from Subject1 where ID=1"));
	}

	private static void opens(Activity from, int id, Class<?> page) {
		App.tap(from, id);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(page.getName(), intent.getComponent().getClassName());
	}
}
