/*
 * Shows the subject 4 menu. It reuses PgMain.OpenClick: three buttons open the subject 4 practice
 * and mock-exam pages, and the info button sets CsDBHelper.SubjectID to 2 and opens the article
 * list.
 */
package exam.driver;

import android.app.Activity;
import android.os.Bundle;

/**
 * 科目四页面：顺序练习、随机练习、模拟考试与考试须知。
 */
public class PgMain_Exam4 extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pg_main_exam4);

		findViewById(R.id.btnSX).setOnClickListener(new PgMain.OpenClick(PgMain_Exam4_SX.class));
		findViewById(R.id.btnSJ).setOnClickListener(new PgMain.OpenClick(PgMain_Exam4_SJ.class));
		findViewById(R.id.btnMN).setOnClickListener(new PgMain.OpenClick(PgMain_Exam4_MN.class));
		findViewById(R.id.btnInfo).setOnClickListener(new PgMain.OpenClick(2));
	}
}
