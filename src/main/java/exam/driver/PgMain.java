/*
 * Prepares storage and the question bank, then serves as the hub that opens every other screen.
 * onCreate makes the bank, progress and video folders, and copies the bundled bank out of the
 * app's assets only when no bank file exists yet. It then builds the shared CsDBHelper.helper, and
 * gives each button an OpenClick. An OpenClick may first write a static selection,
 * CsDBHelper.SubjectID or PgVideo_List.subject, and then starts its page. The page it opens reads
 * that selection, so the static write must come before the start.
 */
package exam.driver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 启动页：准备文件夹与题库，再打开各个功能页面。
 */
public class PgMain extends Activity {

	/**
	 * Runs on every launch. The order matters: folders first, then the copy, then the helper. The
	 * copy needs the bank's folder to exist, and the helper should only be built once the bank
	 * file is in place, or has been removed after a failed copy.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pg_main);

		// 题库、进度文件与视频的文件夹。题库的路径在 CsDBHelper 载入时已定，进度文件每次按当前存储取路径，
		// 两者在手机上是同一个文件夹。
		File db = new File(CsDBHelper.DATABASE_NAME);
		// FileOutputStream cannot create a file in a folder that does not exist, so the bank's own
		// parent folder is made before the copy.
		db.getParentFile().mkdirs();
		// This is the folder where the .inf progress and settings files are kept; the test helper
		// App reads and writes them at this same path.
		new File(Environment.getExternalStorageDirectory() + "/.yyasp/driver").mkdirs();
		new File(PgVideo_List.videoPath).mkdirs();

		// 首次运行时复制题库；已有的题库记着练习与做错次数，不覆盖
		if (!db.exists()) {
			try {
				// The asset is copied as raw bytes in 8192-byte chunks. read returns -1 at the end
				// of the stream, so the loop ends there and the last, shorter chunk is written
				// with its real length.
				InputStream is = getAssets().open("exam.driver.rar");
				OutputStream os = new FileOutputStream(db);
				byte[] temp = new byte[8192];
				int readLen;
				while ((readLen = is.read(temp)) > 0) {
					os.write(temp, 0, readLen);
				}
				os.close();
				is.close();
			} catch (Exception e) {
				// A failed copy can leave a truncated file behind. Deleting it makes the exists()
				// check fail on the next launch, so the copy is tried again rather than a broken
				// bank being kept.
				db.delete();
				Toast.makeText(this, "题库复制失败！", Toast.LENGTH_SHORT).show();
			}
		}
		// A new helper replaces the static one on every launch, and every screen reaches the
		// database through this field.
		CsDBHelper.helper = new CsDBHelper(this);

		// Buttons built with a Class open that page directly. Buttons built with a number open the
		// article list for that subject, and buttons built with a string open the video list for
		// that subject.
		findViewById(R.id.btnSX).setOnClickListener(new OpenClick(PgExam1_SX.class));
		findViewById(R.id.btnSJ).setOnClickListener(new OpenClick(PgExam1_SJ.class));
		findViewById(R.id.btnMN).setOnClickListener(new OpenClick(PgExam1_MN.class));
		findViewById(R.id.btnErr).setOnClickListener(new OpenClick(PgExam1_Err.class));
		findViewById(R.id.btnInfo).setOnClickListener(new OpenClick(1));
		findViewById(R.id.btnExam2).setOnClickListener(new OpenClick("subject2"));
		findViewById(R.id.btnExam3).setOnClickListener(new OpenClick("subject3"));
		findViewById(R.id.btnExam4).setOnClickListener(new OpenClick(PgMain_Exam4.class));
		findViewById(R.id.btnSG).setOnClickListener(new OpenClick(PgAccident.class));
		findViewById(R.id.btnZC).setOnClickListener(new OpenClick(3));
		findViewById(R.id.btnBY).setOnClickListener(new OpenClick(4));
	}

	/**
	 * 打开一个页面。文章列表先设好 CsDBHelper.SubjectID（1 科目一须知，2 科目四须知，3 交通法规，
	 * 4 汽车保养），视频列表先设好 PgVideo_List.subject。
	 */
	static class OpenClick implements View.OnClickListener {
		/**
		 * -1 and null mean "not set". Each constructor fills page and at most one of the other two
		 * fields, and onClick writes only the fields that were set.
		 */
		Class<?> page = null;
		int subjectID = -1;
		String subject = null;

		public OpenClick(Class<?> _page) {
			page = _page;
		}

		public OpenClick(int _subjectID) {
			page = PgArticle_List.class;
			subjectID = _subjectID;
		}

		public OpenClick(String _subject) {
			page = PgVideo_List.class;
			subject = _subject;
		}

		@Override
		public void onClick(View v) {
			// These are static writes made just before the start, so the new page reads them in
			// its onCreate. They also stay in place afterwards, so a page opened directly keeps
			// the last subject chosen.
			if (subjectID != -1) CsDBHelper.SubjectID = subjectID;
			if (subject != null) PgVideo_List.subject = subject;
			// The Intent is built from the tapped view's context, which lets the same listener
			// class work from PgMain_Exam4 as well.
			v.getContext().startActivity(new Intent(v.getContext(), page));
		}
	}
}
