/*
 * Test helpers that drive the app as a user would under Robolectric. start() gives a fresh PgMain
 * with a new copy of the bank, and open() taps a button and builds the page that the tap's Intent
 * names. tap() and idle() run the main looper after each click, so UI updates and toasts have
 * already happened when a test checks them. The remaining helpers read view text, option mark
 * drawables, single numbers from the bank and the .inf files.
 */
package exam.driver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app as a user does: PgMain first, then the screens its buttons open.
 */
final class App {
	/** The option rows and their marks, by answer number: 1 is A, 4 is D. */
	static final int[] OPTIONS = {0, R.id.cbo_A, R.id.cbo_B, R.id.cbo_C, R.id.cbo_D};
	/**
	 * Index 0 is a placeholder, so an answer number from 1 to 4, or letter - 'A' + 1, can index
	 * both arrays directly.
	 */
	static final int[] MARKS = {0, R.id.rdo_A, R.id.rdo_B, R.id.rdo_C, R.id.rdo_D};

	/** Starts PgMain on a fresh copy of the shipped question bank. */
	static PgMain start() {
		// The open helper is closed before the file is deleted. PgMain copies the bank only when
		// the file is missing, so deleting it is what makes each start() begin from the shipped
		// counts.
		if (CsDBHelper.helper != null) CsDBHelper.helper.close();
		new File(CsDBHelper.DATABASE_NAME).delete();
		return Robolectric.buildActivity(PgMain.class).setup().get();
	}

	/** Taps a view and starts the screen that the tap asked for. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Activity from, int id) {
		tap(from, id);
		// getNextStartedActivity takes the Intent the tap queued, so each tap must queue one, or
		// intent will be null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			Class<T> page = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(page, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static void tap(Activity page, int id) {
		page.findViewById(id).performClick();
		// Runs the tasks the click posted to the main looper, so their view changes and toasts are
		// visible to the caller.
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The drawable resource an option mark shows, such as R.drawable.radio_right. */
	static int mark(Activity page, int id) {
		// Gives back the resource id the mark's drawable was created from, so a test can compare
		// it with R.drawable constants.
		return shadowOf(((ImageView) page.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The first number that a query of the question bank gives. */
	static int number(String sql) {
		Cursor result = CsDBHelper.helper.getReadableDatabase().rawQuery(sql, null);
		// The query must return at least one row. Only the first column of the first row is read.
		result.moveToFirst();
		int value = result.getInt(0);
		result.close();
		return value;
	}

	/** Writes or reads one of the app's .inf files beside the database. */
	static void write(String name, String value) throws IOException {
		FileWriter out = new FileWriter(inf(name));
		out.write(value);
		out.close();
	}

	static String read(String name) throws IOException {
		// Decodes the file as UTF-8, for example "6\n" read as the text "6\n"; callers split the
		// result into lines where they need to.
		return new String(Files.readAllBytes(inf(name).toPath()), "UTF-8");
	}

	private static File inf(String name) {
		// This is the same folder that PgMain.onCreate creates next to the bank.
		return new File(Environment.getExternalStorageDirectory() + "/.yyasp/driver/" + name);
	}
}
