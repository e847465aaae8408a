/*
 * Runs a timed 100-question mock exam screen. onCreate draws a random set of question ids and
 * their correct answers from Subject1, and ShowChoice then reloads one question at a time by its
 * position in those arrays. Option taps record 1 to 4 in myAnswer and advance; the previous/next
 * buttons and the answer card dialog move index directly. GetAnswer sets isShowAnswer, which stops
 * further answering and makes ShowChoice reveal the correct option and explanation; it is reached
 * from the submit button, the dialog, or the countdown reaching zero. One Handler drives both the
 * per-second countdown and the two-second back-press reset, and onDestroy clears both.
 */
package exam.driver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Holds all exam state in parallel arrays indexed by question position, 0 to recordCount-1.
 */
public class PgExam1_MN extends Activity {

	/**
	 * Kept per screen, so each exam starts with no back press counted.
	 */
	private Boolean isExit		= false;
	private Boolean hasTask		= false;
	
	TextView	lblQuestion	= null;
	TextView	lblPager	= null;
	TextView	lblRemark	= null;
	TextView	lblTime		= null;
	
	ImageView	img		= null;
	
	ImageView	imgA	= null;
	ImageView	imgB	= null;
	ImageView	imgC	= null;
	ImageView	imgD	= null;
	
	TextView	lblA	= null;
	TextView	lblB	= null;
	TextView	lblC	= null;
	TextView	lblD	= null;
	
	LinearLayout cboA	= null;
	LinearLayout cboB	= null;
	LinearLayout cboC	= null;
	LinearLayout cboD	= null;
	
	/**
	 * Sizes every array below at field initialisation and sets the SQL LIMIT. SetAnswerCardView
	 * fills exactly 100 card slots, so changing this also means changing that method and its
	 * layout.
	 */
	int			recordCount	= 100;
	/**
	 * Current question position. Every navigation path changes it first and then calls ShowChoice,
	 * which reads it.
	 */
	int			index		= 0;
	
	/**
	 * False while answering. GetAnswer sets it true and nothing resets it, so afterwards option
	 * taps are ignored, submit only shows a toast, and the countdown stops.
	 */
	boolean		isShowAnswer= false;
	
	int[]		ids			= new int[recordCount];
	/**
	 * Correct option per position, read from the answer column and compared as an int against
	 * myAnswer.
	 */
	int[]		answer		= new int[recordCount];
	/**
	 * 0 means not answered; 1 to 4 stand for options A to D.
	 */
	int[]		myAnswer	= new int[recordCount];
	
	/**
	 * Remaining exam time in seconds: 45 * 60 = 2700. The countdown runnable decrements it once
	 * per tick.
	 */
	int			remainTime	= 45 * 60;
	
	/**
	 * One label per position in the answer card dialog, filled by SetAnswerCardView before the
	 * dialog is built.
	 */
	TextView[] AnswerCard	= new TextView[recordCount];
	AlertDialog answerCardDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pg_exam1_mn);
		// Keeps the display awake for the length of the timed exam.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		lblQuestion = (TextView)findViewById(R.id.lblQuestion);
		lblPager	= (TextView)findViewById(R.id.lblPager);
		lblRemark	= (TextView)findViewById(R.id.lblRemark);
		lblTime		= (TextView)findViewById(R.id.lblTime);
		
		img		= (ImageView)findViewById(R.id.img);
		
		imgA	= (ImageView)findViewById(R.id.rdo_A);
		imgB	= (ImageView)findViewById(R.id.rdo_B);
		imgC	= (ImageView)findViewById(R.id.rdo_C);
		imgD	= (ImageView)findViewById(R.id.rdo_D);
		
		lblA	= (TextView)findViewById(R.id.opt_A);
		lblB	= (TextView)findViewById(R.id.opt_B);
		lblC	= (TextView)findViewById(R.id.opt_C);
		lblD	= (TextView)findViewById(R.id.opt_D);
		
		cboA	= (LinearLayout)findViewById(R.id.cbo_A);
		cboB	= (LinearLayout)findViewById(R.id.cbo_B);
		cboC	= (LinearLayout)findViewById(R.id.cbo_C);
		cboD	= (LinearLayout)findViewById(R.id.cbo_D);
		
		SQLiteDatabase db = CsDBHelper.helper.getReadableDatabase();
		// Ordering by random() draws a different set of questions for each exam, with at most
		// recordCount rows.
		String sql = "Select id,answer From Subject1 where id<=898 order by random() Limit " + recordCount;
		Cursor result = db.rawQuery(sql, null);
		ids = new int[recordCount];
		int i = 0;
		// Fills positions in cursor order; i counts the rows read so far.
		while (result.moveToNext())
		{
			ids[i] = result.getInt(0);
			answer[i] = result.getInt(1);
			i++;
		}
		result.close();
		// The database is closed here because ShowChoice opens and closes its own connection for
		// each question.
		db.close();
		
		// Shows position 0 first. The first countdown tick follows one second later.
		ShowChoice();
		handler.postDelayed(runnable, 1000);
		
		ImageView	btn_return	= (ImageView)findViewById(R.id.btn_return);
		btn_return.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { finish();	}
		});
		
		LinearLayout	btnPrevious	= (LinearLayout)findViewById(R.id.btnPrevious);
		btnPrevious.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Index 0 is the lower bound, so pressing here only shows a toast.
				if (index <= 0)
					Toast.makeText(PgExam1_MN.this, "已是第一题！", Toast.LENGTH_SHORT).show();
				else
				{
					index = index - 1;
					ShowChoice();
				}
			}
		});

		LinearLayout	btnNext	= (LinearLayout)findViewById(R.id.btnNext);
		btnNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (index >= (recordCount - 1))
					Toast.makeText(PgExam1_MN.this, "已是最后一题！", Toast.LENGTH_SHORT).show();
				else
				{
					index += 1;
					ShowChoice();
				}
			}
		});
		
		cboA.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// After submission the recorded answers are frozen and taps do nothing.
				if (!isShowAnswer)
				{
					myAnswer[index] = 1;
					// Marks the choice at once. If index then advances, ShowChoice redraws for the
					// next question, so these marks stay visible only on the last question, where
					// index does not move.
					imgA.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_2));
					imgB.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_1));
					imgC.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_1));
					imgD.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_1));
					
					// Moves to the next question automatically unless this is the last position.
					if (index < (recordCount - 1) )
					{
						index += 1;
						ShowChoice();
					}
				}
			}
		});
		
		cboB.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!isShowAnswer)
				{
					myAnswer[index] = 2;
					imgB.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_2));
					imgA.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_1));
					imgC.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_1));
					imgD.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_1));
					
					if (index < (recordCount - 1))
					{
						index += 1;
						ShowChoice();
					}
				}
			}
		});
		
		cboC.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!isShowAnswer)
				{
					myAnswer[index] = 3;
					imgC.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_2));
					imgB.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_1));
					imgA.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_1));
					imgD.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_1));
					
					if (index < (recordCount - 1))
					{
						index += 1;
						ShowChoice();
					}
				}
			}
		});
		
		cboD.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!isShowAnswer)
				{
					myAnswer[index] = 4;
					imgD.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_2));
					imgB.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_1));
					imgC.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_1));
					imgA.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_1));
					
					if (index < (recordCount - 1))
					{
						index += 1;
						ShowChoice();
					}
				}
			}
		});
		
		
		ImageView	btn_submit	= (ImageView)findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Submission happens only once; later presses just report that the paper is
				// already handed in.
				if (!isShowAnswer)
					GetAnswer();
				else
					Toast.makeText(PgExam1_MN.this, "您已交卷！", Toast.LENGTH_SHORT).show();
			}
		});
		
		
		AlertDialog.Builder bulider = new AlertDialog.Builder(this);
		// The dialog view is inflated once. SetAnswerCardView wires its 100 cells before the
		// builder takes the view.
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService( LAYOUT_INFLATER_SERVICE );
		View dialog = inflater.inflate(R.layout.dialog_exam1_mn, null);
		
		SetAnswerCardView(dialog);
		
		bulider.setView(dialog);
		bulider.setTitle("答题卡：");
		// This button submits the same way as btn_submit, then closes the card.
		bulider.setNegativeButton("交卷", new DialogInterface.OnClickListener() {
			public void onClick( DialogInterface dlg, int which ) {
				if (!isShowAnswer)
				{
					GetAnswer();
					answerCardDialog.cancel();
				}
				else
				{
					Toast.makeText(PgExam1_MN.this, "您已交卷！", Toast.LENGTH_SHORT).show();
					answerCardDialog.cancel();
				}
			}
		});
		bulider.setPositiveButton("关闭", new DialogInterface.OnClickListener() {
	        public void onClick( DialogInterface dlg, int which ) {
	            answerCardDialog.cancel();
	        }
	    } );
		// Built once and reused, so the text and colour set on card cells persist between
		// showings.
		answerCardDialog = bulider.create();
		
		LinearLayout	btnAnswer	= (LinearLayout)findViewById(R.id.btnAnswer);
		btnAnswer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Refreshes card cells before showing. Example: myAnswer[3] = 2 shows "B" in the
				// fourth cell; after submission, if answer[3] = 1, that cell becomes a red ×.
				// Unanswered cells keep their layout text.
				for (int i = 0; i < recordCount; i++)
				{
					if (myAnswer[i] > 0)
					{
						String txt = "A";
						if (myAnswer[i] == 2) txt = "B";
						if (myAnswer[i] == 3) txt = "C";
						if (myAnswer[i] == 4) txt = "D";
						AnswerCard[i].setText(txt);

						if (isShowAnswer && myAnswer[i] > 0)
						{
							if (myAnswer[i] != answer[i])
							{
								AnswerCard[i].setText("×");
								AnswerCard[i].setTextColor(Color.rgb(255, 0, 0));
							}
						}
					}
				}
				answerCardDialog.show();
			}
		});
		
		
	}

	/**
	 * Redraws the whole question view for ids[index]. It reads the text, image blob, type and
	 * options, resets all four markers, re-applies the saved choice, and after submission overlays
	 * the correct option and an explanation taken from a second query. If no row matches, the
	 * previous question's text and options stay on screen.
	 */
	private void ShowChoice()
	{
		String sql;
		Cursor result;
		
		SQLiteDatabase db = CsDBHelper.helper.getReadableDatabase();
		sql = "select ID,Question,Image,Type,Answer,A,B,C,D from Subject1 where ID=" + ids[index];
		result = db.rawQuery(sql, null);
		if (result.moveToFirst())
		{
			lblQuestion.setText(result.getString(1));
			
			try
			{
				byte[] bs = result.getBlob(2);
				// A null or empty blob clears the image rather than keeping the previous
				// question's picture.
				if ( bs == null || bs.length==0){
					img.setImageBitmap(null);
				}else{
					// decodeByteArray returns null for data it cannot decode, which also clears
					// the view. The catch covers exceptions raised while reading the column.
					Bitmap bmp = BitmapFactory.decodeByteArray(bs, 0, bs.length);
					img.setImageBitmap(bmp);
				}
			}
			catch (Exception ex)
			{
				img.setImageBitmap(null);
			}
			
			// Type 1 shows four text options from columns 5 to 8. Any other value shows fixed A/B
			// labels and hides C and D.
			int type = result.getInt(3);
			
			// All markers are reset first so that a choice from the previously shown question does
			// not carry over.
			imgA.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_1));
			imgB.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_1));
			imgC.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_1));
			imgD.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_1));
			
			if (type == 1)
			{
				lblA.setText("A. " + result.getString(5)); 
				lblB.setText("B. " + result.getString(6));
				lblC.setText("C. " + result.getString(7));
				lblD.setText("D. " + result.getString(8));
				
				cboC.setVisibility(View.VISIBLE);
				cboD.setVisibility(View.VISIBLE);
			}
			else
			{
				lblA.setText("A. 对"); 
				lblB.setText("B. 错");
				
				cboC.setVisibility(View.GONE);
				cboD.setVisibility(View.GONE);
			}
			// The explanation is cleared for every question and filled again below only after
			// submission.
			lblRemark.setText("");
		}
		result.close();
		db.close();
		
		// Restores this position's saved choice on top of the reset markers; 0 leaves all four
		// unchecked.
		if (myAnswer[index] == 1) imgA.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_2));
		else if (myAnswer[index] == 2) imgB.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_2));
		else if (myAnswer[index] == 3) imgC.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_2));
		else if (myAnswer[index] == 4) imgD.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_2));
		
		// Shows a 1-based position, e.g. index 0 displays as 1/100.
		lblPager.setText("第 " + (index + 1) + "/" + recordCount + " 道题" );
		
		if (isShowAnswer)
		{
			// Applied after the saved choice, so it replaces the user's mark when both point to
			// the same option. Example: the user chose B and the answer is 1, so B shows checked
			// and A shows the right marker.
			if (answer[index] == 1) imgA.setImageDrawable(getResources().getDrawable(R.drawable.radio_right));
			else if (answer[index] == 2) imgB.setImageDrawable(getResources().getDrawable(R.drawable.radio_right));
			else if (answer[index] == 3) imgC.setImageDrawable(getResources().getDrawable(R.drawable.radio_right));
			else if (answer[index] == 4) imgD.setImageDrawable(getResources().getDrawable(R.drawable.radio_right));
			
			String showText = "答案解析：" + "\n　　";
			SQLiteDatabase db3 = CsDBHelper.helper.getReadableDatabase();
			// A separate query, run only after submission, supplies the explanation and the three
			// numeric fields appended below.
			String sql3 = "select Remark,Difficulty,ExamNumber,ErrorNumber from Subject1 where ID=" + ids[index];
			Cursor result3 = db3.rawQuery(sql3, null);
			if (result3.moveToFirst())
			{
				showText +=result3.getString(0);
				showText += "\n题目难度：" + result3.getInt(1);
				showText += "\n练习次数：" + result3.getInt(2);
				showText += "\n做错次数：" + result3.getInt(3);
			}
			result3.close();
			db3.close();
			
			lblRemark.setText(showText);
		}
		
	}

	
	/**
	 * Click handler for one answer card cell. It captures that cell's position when the dialog is
	 * set up.
	 */
	class AnswerCardClickListener implements View.OnClickListener
	{
		int	qindex	= -1;

		public AnswerCardClickListener(int index)
		{
			qindex = index;
		}

		public void onClick(View v)
		{
			// Sets the activity's index, not qindex, so that ShowChoice and later next/previous
			// presses continue from the chosen question.
			PgExam1_MN.this.index = qindex;
			ShowChoice();
			
			// Closes the card so that the jumped-to question is visible.
			answerCardDialog.cancel();
		}

	}
	
	
	/**
	 * Marks the exam submitted and scores one point for each of the myAnswer.length positions
	 * where the choice equals the stored answer; e.g. 83 matches give 83. The score goes into
	 * lblTime, which the countdown no longer overwrites because it stops once isShowAnswer is
	 * true.
	 */
	private void GetAnswer()
	{
		isShowAnswer = true;

		int score = 0;
		for (int i=0;i < myAnswer.length;i++)
		{
			if (myAnswer[i] ==  answer[i]) score++;
		}
		
		lblTime.setText("成绩：" + score + " 分");
				
		Toast.makeText(this, "\n\n成绩：" + score + " 分\n\n", Toast.LENGTH_LONG).show();
	}
	
	
	/**
	 * Maps layout ids lbl1 to lbl100 onto slots 0 to 99 in order. Each slot must exist before the
	 * loop below attaches its listener.
	 */
	private void SetAnswerCardView(View dialog)
	{
		AnswerCard[0] = (TextView)dialog.findViewById(R.id.lbl1);
		AnswerCard[1] = (TextView)dialog.findViewById(R.id.lbl2);
		AnswerCard[2] = (TextView)dialog.findViewById(R.id.lbl3);
		AnswerCard[3] = (TextView)dialog.findViewById(R.id.lbl4);
		AnswerCard[4] = (TextView)dialog.findViewById(R.id.lbl5);
		AnswerCard[5] = (TextView)dialog.findViewById(R.id.lbl6);
		AnswerCard[6] = (TextView)dialog.findViewById(R.id.lbl7);
		AnswerCard[7] = (TextView)dialog.findViewById(R.id.lbl8);
		AnswerCard[8] = (TextView)dialog.findViewById(R.id.lbl9);
		AnswerCard[9] = (TextView)dialog.findViewById(R.id.lbl10);

		AnswerCard[10] = (TextView)dialog.findViewById(R.id.lbl11);
		AnswerCard[11] = (TextView)dialog.findViewById(R.id.lbl12);
		AnswerCard[12] = (TextView)dialog.findViewById(R.id.lbl13);
		AnswerCard[13] = (TextView)dialog.findViewById(R.id.lbl14);
		AnswerCard[14] = (TextView)dialog.findViewById(R.id.lbl15);
		AnswerCard[15] = (TextView)dialog.findViewById(R.id.lbl16);
		AnswerCard[16] = (TextView)dialog.findViewById(R.id.lbl17);
		AnswerCard[17] = (TextView)dialog.findViewById(R.id.lbl18);
		AnswerCard[18] = (TextView)dialog.findViewById(R.id.lbl19);
		AnswerCard[19] = (TextView)dialog.findViewById(R.id.lbl20);

		AnswerCard[20] = (TextView)dialog.findViewById(R.id.lbl21);
		AnswerCard[21] = (TextView)dialog.findViewById(R.id.lbl22);
		AnswerCard[22] = (TextView)dialog.findViewById(R.id.lbl23);
		AnswerCard[23] = (TextView)dialog.findViewById(R.id.lbl24);
		AnswerCard[24] = (TextView)dialog.findViewById(R.id.lbl25);
		AnswerCard[25] = (TextView)dialog.findViewById(R.id.lbl26);
		AnswerCard[26] = (TextView)dialog.findViewById(R.id.lbl27);
		AnswerCard[27] = (TextView)dialog.findViewById(R.id.lbl28);
		AnswerCard[28] = (TextView)dialog.findViewById(R.id.lbl29);
		AnswerCard[29] = (TextView)dialog.findViewById(R.id.lbl30);

		AnswerCard[30] = (TextView)dialog.findViewById(R.id.lbl31);
		AnswerCard[31] = (TextView)dialog.findViewById(R.id.lbl32);
		AnswerCard[32] = (TextView)dialog.findViewById(R.id.lbl33);
		AnswerCard[33] = (TextView)dialog.findViewById(R.id.lbl34);
		AnswerCard[34] = (TextView)dialog.findViewById(R.id.lbl35);
		AnswerCard[35] = (TextView)dialog.findViewById(R.id.lbl36);
		AnswerCard[36] = (TextView)dialog.findViewById(R.id.lbl37);
		AnswerCard[37] = (TextView)dialog.findViewById(R.id.lbl38);
		AnswerCard[38] = (TextView)dialog.findViewById(R.id.lbl39);
		AnswerCard[39] = (TextView)dialog.findViewById(R.id.lbl40);

		AnswerCard[40] = (TextView)dialog.findViewById(R.id.lbl41);
		AnswerCard[41] = (TextView)dialog.findViewById(R.id.lbl42);
		AnswerCard[42] = (TextView)dialog.findViewById(R.id.lbl43);
		AnswerCard[43] = (TextView)dialog.findViewById(R.id.lbl44);
		AnswerCard[44] = (TextView)dialog.findViewById(R.id.lbl45);
		AnswerCard[45] = (TextView)dialog.findViewById(R.id.lbl46);
		AnswerCard[46] = (TextView)dialog.findViewById(R.id.lbl47);
		AnswerCard[47] = (TextView)dialog.findViewById(R.id.lbl48);
		AnswerCard[48] = (TextView)dialog.findViewById(R.id.lbl49);
		AnswerCard[49] = (TextView)dialog.findViewById(R.id.lbl50);

		AnswerCard[50] = (TextView)dialog.findViewById(R.id.lbl51);
		AnswerCard[51] = (TextView)dialog.findViewById(R.id.lbl52);
		AnswerCard[52] = (TextView)dialog.findViewById(R.id.lbl53);
		AnswerCard[53] = (TextView)dialog.findViewById(R.id.lbl54);
		AnswerCard[54] = (TextView)dialog.findViewById(R.id.lbl55);
		AnswerCard[55] = (TextView)dialog.findViewById(R.id.lbl56);
		AnswerCard[56] = (TextView)dialog.findViewById(R.id.lbl57);
		AnswerCard[57] = (TextView)dialog.findViewById(R.id.lbl58);
		AnswerCard[58] = (TextView)dialog.findViewById(R.id.lbl59);
		AnswerCard[59] = (TextView)dialog.findViewById(R.id.lbl60);

		AnswerCard[60] = (TextView)dialog.findViewById(R.id.lbl61);
		AnswerCard[61] = (TextView)dialog.findViewById(R.id.lbl62);
		AnswerCard[62] = (TextView)dialog.findViewById(R.id.lbl63);
		AnswerCard[63] = (TextView)dialog.findViewById(R.id.lbl64);
		AnswerCard[64] = (TextView)dialog.findViewById(R.id.lbl65);
		AnswerCard[65] = (TextView)dialog.findViewById(R.id.lbl66);
		AnswerCard[66] = (TextView)dialog.findViewById(R.id.lbl67);
		AnswerCard[67] = (TextView)dialog.findViewById(R.id.lbl68);
		AnswerCard[68] = (TextView)dialog.findViewById(R.id.lbl69);
		AnswerCard[69] = (TextView)dialog.findViewById(R.id.lbl70);

		AnswerCard[70] = (TextView)dialog.findViewById(R.id.lbl71);
		AnswerCard[71] = (TextView)dialog.findViewById(R.id.lbl72);
		AnswerCard[72] = (TextView)dialog.findViewById(R.id.lbl73);
		AnswerCard[73] = (TextView)dialog.findViewById(R.id.lbl74);
		AnswerCard[74] = (TextView)dialog.findViewById(R.id.lbl75);
		AnswerCard[75] = (TextView)dialog.findViewById(R.id.lbl76);
		AnswerCard[76] = (TextView)dialog.findViewById(R.id.lbl77);
		AnswerCard[77] = (TextView)dialog.findViewById(R.id.lbl78);
		AnswerCard[78] = (TextView)dialog.findViewById(R.id.lbl79);
		AnswerCard[79] = (TextView)dialog.findViewById(R.id.lbl80);

		AnswerCard[80] = (TextView)dialog.findViewById(R.id.lbl81);
		AnswerCard[81] = (TextView)dialog.findViewById(R.id.lbl82);
		AnswerCard[82] = (TextView)dialog.findViewById(R.id.lbl83);
		AnswerCard[83] = (TextView)dialog.findViewById(R.id.lbl84);
		AnswerCard[84] = (TextView)dialog.findViewById(R.id.lbl85);
		AnswerCard[85] = (TextView)dialog.findViewById(R.id.lbl86);
		AnswerCard[86] = (TextView)dialog.findViewById(R.id.lbl87);
		AnswerCard[87] = (TextView)dialog.findViewById(R.id.lbl88);
		AnswerCard[88] = (TextView)dialog.findViewById(R.id.lbl89);
		AnswerCard[89] = (TextView)dialog.findViewById(R.id.lbl90);

		AnswerCard[90] = (TextView)dialog.findViewById(R.id.lbl91);
		AnswerCard[91] = (TextView)dialog.findViewById(R.id.lbl92);
		AnswerCard[92] = (TextView)dialog.findViewById(R.id.lbl93);
		AnswerCard[93] = (TextView)dialog.findViewById(R.id.lbl94);
		AnswerCard[94] = (TextView)dialog.findViewById(R.id.lbl95);
		AnswerCard[95] = (TextView)dialog.findViewById(R.id.lbl96);
		AnswerCard[96] = (TextView)dialog.findViewById(R.id.lbl97);
		AnswerCard[97] = (TextView)dialog.findViewById(R.id.lbl98);
		AnswerCard[98] = (TextView)dialog.findViewById(R.id.lbl99);
		AnswerCard[99] = (TextView)dialog.findViewById(R.id.lbl100);

		// Each listener gets its own slot position i, so a tap jumps to that question.
		for (int i = 0; i<recordCount; i++)
		{
			AnswerCard[i].setOnClickListener(new AnswerCardClickListener(i));
		}
		
	}

	/**
	 * Posted on the screen's handler at each first back press; hasTask is true while it waits.
	 */
	Runnable task = new Runnable() {
		@Override   
		public void run() {   
			// Runs two seconds after the first back press, which re-arms the double-press check.
			isExit = false;   
			hasTask = false;   
		}
	};   
	
	/**
	 * A second back press while isExit is still true, which means within two seconds of the first,
	 * finishes the screen. The first press only shows a toast and schedules the reset.
	 */
	@Override   
    public boolean onKeyDown(int keyCode, KeyEvent event) {   
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isExit)
            {
                isExit = true;
                Toast.makeText(this, "再按一次退出模拟考试", Toast.LENGTH_SHORT).show();
                
                // Prevents posting a second reset while one is still pending.
                if (!hasTask)
                {
                    hasTask = true;
                    handler.postDelayed(task, 2000);
                }
            }
            else
            {
            	// Ends the screen; onDestroy then removes any pending countdown or reset callback.
            	finish();   
            }
        }   
        return false;   
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items.
		return true;
	}

	@Override
	protected void onDestroy() {
		// The countdown and the back-press reset end with the screen.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Created during field initialisation on the thread that builds the activity. Both runnables
	 * run through it and update views.
	 */
	private Handler handler = new Handler();
	// Counts down the remaining exam time once per second; submits when it runs out
	private Runnable runnable = new Runnable() {
	    @Override
	    public void run() {
	    	if (!isShowAnswer)
	    	{
	    		remainTime--;
	    		// At zero the exam is submitted and the runnable is not posted again, so the
	    		// countdown ends.
	    		if (remainTime <= 0)
	    		{
	    			GetAnswer();
	    		}
	    		else
	    		{
	    			// Splits the seconds into minutes and seconds. Example: 2699 gives 44 and 59,
	    			// shown as "44:59"; 65 gives 1 and 5, shown as "01:05".
	    			int min = remainTime / 60;
	    			int sec = remainTime % 60;

	    			String time = "";
	    			// Values below 10 get a leading zero, so both parts always have two digits.
	    			time += min >= 10 ? min:"0" + min;
	    			time += ":";
	    			time += sec >= 10 ? sec:"0" + sec;
	    			lblTime.setText("剩余 "+time);
	    			// Posts the next tick only while time remains and the exam has not been
	    			// submitted.
	    			handler.postDelayed(this, 1000);
	    		}
	    	}
	    }
	};

}
