/*
 * Runs a timed 50-question practice exam drawn at random from the Subject4 table. onCreate loads
 * question ids and stored answers. ShowChoice then renders the question at index, CheckAnswer
 * records each tap into myAnswer, and GetAnswer grades when the user submits or the countdown
 * reaches zero. ShowChoice must run for a question before CheckAnswer, because it sets type and
 * rebuilds the multiple-choice toggles. Once isShowAnswer is set, option taps are ignored and the
 * screens switch to review marks. An answer-card dialog, built once, lets the user jump to any
 * question and, after submission, marks the wrong ones.
 */
package exam.driver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class PgMain_Exam4_MN extends Activity {
	/**
	 * These flags belong to each exam screen, so a new exam starts with no back press counted.
	 */
	private Boolean isExit = false;
	private Boolean hasTask = false;

	TextView lblQuestion=null;
	TextView lblPager=null;
	TextView lblRemark=null;
	TextView lblTime=null;
	ImageView img=null;
	ImageView imgA=null;
	ImageView imgB=null;
	ImageView imgC=null;
	ImageView imgD=null;
	TextView lblA=null;
	TextView lblB=null;
	TextView lblC=null;
	TextView lblD=null;
	LinearLayout cboA=null;
	LinearLayout cboB=null;
	LinearLayout cboC=null;
	LinearLayout cboD=null;

	/**
	 * Sizes every per-question array. It equals the 22 + 22 + 6 rows loaded in onCreate and the 50
	 * card labels wired in SetAnswerCardView.
	 */
	int recordCount=50;
	/**
	 * Zero-based position of the question on screen; the navigation buttons, option taps and card
	 * labels all read and move it.
	 */
	int index=0;
	/**
	 * Set only by GetAnswer and never cleared; it blocks option taps, stops the countdown and
	 * turns on the right/wrong marks.
	 */
	boolean isShowAnswer=false;
	int[] ids = new int[recordCount];
	/**
	 * Graded with equals against myAnswer, so a multiple-choice answer counts only when the whole
	 * letter string matches, such as "AC" against "AC".
	 */
	String[] answer = new String[recordCount];
	/**
	 * Null means the question was never answered; a multiple-choice entry becomes "" when every
	 * option is deselected, which is not null.
	 */
	String[] myAnswer = new String[recordCount];
	/**
	 * Type of the question on screen: 1 single choice, 2 true/false, 3 multiple choice. ShowChoice
	 * sets it and CheckAnswer branches on it.
	 */
	int type=1;
	/**
	 * Four toggles for A to D. They are meaningful only while a type 3 question is on screen,
	 * because ShowChoice rebuilds them for that case alone.
	 */
	boolean[] myAnswers=null;
	/**
	 * Seconds left, 1800 being 30 minutes; the runnable takes one off per tick.
	 */
	int remainTime=1800;

	/**
	 * One card label per question position, filled in the same order as ids.
	 */
	TextView[] AnswerCard=new TextView[recordCount];
	AlertDialog answerCardDialog=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pg_exam1_mn);
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		lblQuestion=(TextView) findViewById(R.id.lblQuestion);
		lblPager=(TextView) findViewById(R.id.lblPager);
		lblRemark=(TextView) findViewById(R.id.lblRemark);
		lblTime=(TextView) findViewById(R.id.lblTime);
		img=(ImageView) findViewById(R.id.img);
		imgA=(ImageView) findViewById(R.id.rdo_A);
		imgB=(ImageView) findViewById(R.id.rdo_B);
		imgC=(ImageView) findViewById(R.id.rdo_C);
		imgD=(ImageView) findViewById(R.id.rdo_D);
		lblA=(TextView) findViewById(R.id.opt_A);
		lblB=(TextView) findViewById(R.id.opt_B);
		lblC=(TextView) findViewById(R.id.opt_C);
		lblD=(TextView) findViewById(R.id.opt_D);
		cboA=(LinearLayout) findViewById(R.id.cbo_A);
		cboB=(LinearLayout) findViewById(R.id.cbo_B);
		cboC=(LinearLayout) findViewById(R.id.cbo_C);
		cboD=(LinearLayout) findViewById(R.id.cbo_D);

		// This connection is closed once the ids are read; ShowChoice opens its own connection on
		// each call.
		final SQLiteDatabase db= CsDBHelper.helper.getReadableDatabase();

		// The query order fixes the layout: positions 0-21 are true/false, 22-43 single choice and
		// 44-49 multiple choice. i carries over between loops, so each block appends after the
		// previous one.
		String sql="Select id,answer From Subject4 where type=2 order by random() Limit 22";
		Cursor result=db.rawQuery(sql, null);
		int i=0;
		while(result.moveToNext())
		{
			ids[i]=result.getInt(0);
			answer[i]=result.getString(1);
			i++;
		}
		result.close();

		sql="Select id,answer From Subject4 where type=1 order by random() Limit 22";
		result=db.rawQuery(sql, null);
		while(result.moveToNext())
		{
			ids[i]=result.getInt(0);
			answer[i]=result.getString(1);
			i++;
		}
		result.close();

		sql="Select id,answer From Subject4 where type=3 order by random() Limit 6";
		result=db.rawQuery(sql, null);
		while(result.moveToNext())
		{
			ids[i]=result.getInt(0);
			answer[i]=result.getString(1);
			i++;
		}
		result.close();
		db.close();

		// Runs only after the arrays are filled, showing position 0 first.
		ShowChoice();
		// The first tick comes one second later; the runnable then reposts itself.
		handler.postDelayed(runnable, 1000);

		ImageView btn_return=(ImageView) findViewById(R.id.btn_return);
		btn_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		LinearLayout btnPrevious=(LinearLayout) findViewById(R.id.btnPrevious);
		btnPrevious.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Keeps index inside 0..recordCount-1, so ids[index] in ShowChoice stays in range.
				if(index<=0){Toast.makeText(PgMain_Exam4_MN.this, "已是第一题！", Toast.LENGTH_SHORT).show();return;}
				index=index-1; ShowChoice();
			}
		});
		LinearLayout btnNext=(LinearLayout) findViewById(R.id.btnNext);
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(index>=recordCount-1){Toast.makeText(PgMain_Exam4_MN.this, "已是最后一题！", Toast.LENGTH_SHORT).show();return;}
				index=index+1; ShowChoice();
			}
		});

		cboA.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// After submission the taps are ignored, so a graded answer cannot change.
				if(!isShowAnswer){CheckAnswer("A");}
			}
		});
		cboB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isShowAnswer){CheckAnswer("B");}
			}
		});
		cboC.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isShowAnswer){CheckAnswer("C");}
			}
		});
		cboD.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isShowAnswer){CheckAnswer("D");}
			}
		});

		ImageView btn_submit=(ImageView) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Grades only once; later presses just show a toast.
				if(!isShowAnswer){GetAnswer();}else{Toast.makeText(PgMain_Exam4_MN.this, "您已交卷！", Toast.LENGTH_SHORT).show();}
			}
		});

		// The dialog is built once. SetAnswerCardView wires the labels beforehand, and every show
		// and cancel reuses this instance.
		AlertDialog.Builder bulider = new AlertDialog.Builder(this);
		LayoutInflater factory = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialog = factory.inflate(R.layout.dialog_exam4_mn, null);
		SetAnswerCardView(dialog);
		bulider.setView(dialog);
		bulider.setTitle("答题卡：");
		bulider.setNegativeButton("交卷", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dlgInterface, int i) {
				// Both paths close the dialog; only the first submission grades.
				if(!isShowAnswer){GetAnswer();answerCardDialog.cancel();}else{Toast.makeText(PgMain_Exam4_MN.this, "您已交卷！", Toast.LENGTH_SHORT).show();answerCardDialog.cancel();}
			}
		});
		bulider.setPositiveButton("关闭", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dlgInterface, int i) {
				answerCardDialog.cancel();
			}
		});
		answerCardDialog = bulider.create();

		LinearLayout btnAnswer=(LinearLayout) findViewById(R.id.btnAnswer);
		btnAnswer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The card is refreshed each time it opens. An answered position shows its
				// letters, and in review mode a mismatch is overwritten with a red ×. Unanswered
				// labels keep their earlier text.
				for(int i=0;i<recordCount;i++)
				{
					if(myAnswer[i]!=null)
					{
						AnswerCard[i].setText(myAnswer[i]);
						if(isShowAnswer && !myAnswer[i].equals(answer[i])){AnswerCard[i].setText("×");AnswerCard[i].setTextColor(Color.RED);}
					}
				}
				answerCardDialog.show();
			}
		});
	}

	//显示第I题
	private void ShowChoice()
	{
		// Reads the full row for the current id on every display, so navigating costs one query
		// per question.
		final SQLiteDatabase db= CsDBHelper.helper.getReadableDatabase();
		String sql = "select ID,Question,Image,Type,Answer,A,B,C,D from Subject4 where ID="+ids[index];
		Cursor result=db.rawQuery(sql, null);
		if(result.moveToFirst())
		{
			String content = result.getString(1);
			try{
				// A null or empty blob, or any decode failure, leaves the question with no image
				// instead of the previous question's picture.
				final byte[] bs=result.getBlob(2);
				if(bs==null || bs.length==0){img.setImageBitmap(null);}
				else{
					Bitmap bmp=BitmapFactory.decodeByteArray(bs, 0, bs.length);
					img.setImageBitmap(bmp);
				}
			} catch(Exception ex){img.setImageBitmap(null);}
			type= result.getInt(3);
			// The type tag is appended to the question text so the user knows whether several
			// options may be chosen.
			if(type==1){content=content+" \n\n[----单选题----]";}
			else if(type==2){content=content+" \n\n[----判断题----]";}
			else if(type==3){content=content+" \n\n[----多选题----]";}
			lblQuestion.setText(content);

			// All four icons are reset first; without this the marks of the previously shown
			// question would stay on screen.
			imgA.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_1));
			imgB.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_1));
			imgC.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_1));
			imgD.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_1));
			if(type==1 || type==3)
			{
				lblA.setText("A. "+result.getString(5));
				lblB.setText("B. "+result.getString(6));
				lblC.setText("C. "+result.getString(7));
				lblD.setText("D. "+result.getString(8));
				cboC.setVisibility(View.VISIBLE);
				cboD.setVisibility(View.VISIBLE);
			}
			else if(type==2)
			{
				lblA.setText("A. 对");
				lblB.setText("B. 错");
				// True/false questions use only A and B, so C and D are hidden.
				cboC.setVisibility(View.GONE);
				cboD.setVisibility(View.GONE);
			}
			// The toggles start from the saved string each time a multiple-choice question is shown,
			// so a later tap adds to or removes from the earlier choices.
			if(type==3){String saved=myAnswer[index]==null ? "" : myAnswer[index];myAnswers=new boolean[]{saved.indexOf("A")>=0,saved.indexOf("B")>=0,saved.indexOf("C")>=0,saved.indexOf("D")>=0};}
			lblRemark.setText("");
		}
		result.close();
		db.close();

		// Restores the saved choice; for example "AC" checks A and C.
		if(myAnswer[index]!=null)
		{
			if(myAnswer[index].indexOf("A")>=0){imgA.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_2));}
			if(myAnswer[index].indexOf("B")>=0){imgB.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_2));}
			if(myAnswer[index].indexOf("C")>=0){imgC.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_2));}
			if(myAnswer[index].indexOf("D")>=0){imgD.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_2));}
		}

		lblPager.setText("第 "+(index+1)+"/"+recordCount+" 道题");

		if(isShowAnswer)  //显示对错
		{
			// In review, the correct-answer icons are drawn over the user's own marks, and only
			// for answered questions. An unanswered question falls through to the "wrong" remark.
			if(myAnswer[index]!=null)
			{
				if(answer[index].indexOf("A")>=0){imgA.setImageDrawable(getResources().getDrawable(R.drawable.radio_right));}
				if(answer[index].indexOf("B")>=0){imgB.setImageDrawable(getResources().getDrawable(R.drawable.radio_right));}
				if(answer[index].indexOf("C")>=0){imgC.setImageDrawable(getResources().getDrawable(R.drawable.radio_right));}
				if(answer[index].indexOf("D")>=0){imgD.setImageDrawable(getResources().getDrawable(R.drawable.radio_right));}
			}
			if(myAnswer[index]!=null && answer[index].equals(myAnswer[index])){lblRemark.setText("此题回答正确！");}
			else{lblRemark.setText("此题回答错误！我的选择："+myAnswer[index]);}
		}
	}

	//保存好回答选项，为自动阅卷准备数据
	private void CheckAnswer(String as) {
		if(type==3)
		{
			String temp="";
			int myAnswerIndex=0;
			// Maps the tapped letter to its toggle slot 0-3.
			if(as.equals("A")){myAnswerIndex=0;} else if(as.equals("B")){myAnswerIndex=1;} else if(as.equals("C")){myAnswerIndex=2;} else if(as.equals("D")){myAnswerIndex=3;}
			myAnswers[myAnswerIndex]=!myAnswers[myAnswerIndex];

			// The string is rebuilt in fixed A, B, C, D order. Tapping C and then A gives "AC", so
			// grading does not depend on tap order.
			if(myAnswers[0]){imgA.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_2));temp+="A";}else{imgA.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_1));}
			if(myAnswers[1]){imgB.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_2));temp+="B";}else{imgB.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_1));}
			if(myAnswers[2]){imgC.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_2));temp+="C";}else{imgC.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_1));}
			if(myAnswers[3]){imgD.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_2));temp+="D";}else{imgD.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_1));}

			myAnswer[index]=temp;
		}
		else
		{
			// Single choice and true/false keep one letter; the new tap replaces any earlier one.
			imgA.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_1));
			imgB.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_1));
			imgC.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_1));
			imgD.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_1));
			myAnswer[index]=as;
			if(as.equals("A")){imgA.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_2));}
			if(as.equals("B")){imgB.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_2));}
			if(as.equals("C")){imgC.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_2));}
			if(as.equals("D")){imgD.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_2));}
			//选择后跳到下一题 (最后一道题不再跳转)
			if(index<recordCount-1){index=index+1;ShowChoice();}
			lblRemark.setText("");
		}
	}

	//交卷并查看成绩
	private void GetAnswer()
	{
		isShowAnswer=true;
		int score=0;
		// Each exact match adds 2, so 50 questions give at most 100; for example, 40 correct gives
		// 80.
		for(int i=0;i<myAnswer.length;i++)
		{
			if(myAnswer[i]!=null && myAnswer[i].equals(answer[i])){score+=2;}
		}
		lblTime.setText("成绩："+score+" 分");
		Toast.makeText(PgMain_Exam4_MN.this, "\n\n成绩："+score+" 分\n\n", Toast.LENGTH_LONG).show();
	}

	private Handler handler = new Handler();
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Returning without reposting ends the countdown for good once answers are shown.
			if(isShowAnswer){return;}
			remainTime--;
			// At zero the exam is graded automatically, and the timer label is replaced by the
			// score.
			if(remainTime<=0){GetAnswer();}
			else
			{
				// Zero-pads minutes and seconds: 1799 gives "29:59" and 65 gives "01:05".
				int min=remainTime/60;
				int sec=remainTime%60;
				String time=(min>=10 ? min+"":"0"+min)+":";
				time+=(sec>=10 ? sec+"":"0"+sec);
				lblTime.setText("剩余 "+time);
				handler.postDelayed(this, 1000);
			}
		}
	};

	/**
	 * Each card label gets its own instance holding its position, so a tap jumps straight to that
	 * question and closes the card.
	 */
	class AnswerCardClickListener implements View.OnClickListener
	{
		int qindex=-1;
		public AnswerCardClickListener(int index)
		{
			qindex=index;
		}
		@Override
		public void onClick(View v) {
			index=qindex;
			ShowChoice();
			answerCardDialog.cancel();
		}
	}

	/**
	 * Binds lbl1..lbl50 to positions 0-49 in order. Every slot up to recordCount is filled before
	 * the listener loop runs over them.
	 */
	private void SetAnswerCardView(View dialog) {
		AnswerCard[0] = (TextView) dialog.findViewById(R.id.lbl1);
		AnswerCard[1] = (TextView) dialog.findViewById(R.id.lbl2);
		AnswerCard[2] = (TextView) dialog.findViewById(R.id.lbl3);
		AnswerCard[3] = (TextView) dialog.findViewById(R.id.lbl4);
		AnswerCard[4] = (TextView) dialog.findViewById(R.id.lbl5);
		AnswerCard[5] = (TextView) dialog.findViewById(R.id.lbl6);
		AnswerCard[6] = (TextView) dialog.findViewById(R.id.lbl7);
		AnswerCard[7] = (TextView) dialog.findViewById(R.id.lbl8);
		AnswerCard[8] = (TextView) dialog.findViewById(R.id.lbl9);
		AnswerCard[9] = (TextView) dialog.findViewById(R.id.lbl10);
		AnswerCard[10] = (TextView) dialog.findViewById(R.id.lbl11);
		AnswerCard[11] = (TextView) dialog.findViewById(R.id.lbl12);
		AnswerCard[12] = (TextView) dialog.findViewById(R.id.lbl13);
		AnswerCard[13] = (TextView) dialog.findViewById(R.id.lbl14);
		AnswerCard[14] = (TextView) dialog.findViewById(R.id.lbl15);
		AnswerCard[15] = (TextView) dialog.findViewById(R.id.lbl16);
		AnswerCard[16] = (TextView) dialog.findViewById(R.id.lbl17);
		AnswerCard[17] = (TextView) dialog.findViewById(R.id.lbl18);
		AnswerCard[18] = (TextView) dialog.findViewById(R.id.lbl19);
		AnswerCard[19] = (TextView) dialog.findViewById(R.id.lbl20);
		AnswerCard[20] = (TextView) dialog.findViewById(R.id.lbl21);
		AnswerCard[21] = (TextView) dialog.findViewById(R.id.lbl22);
		AnswerCard[22] = (TextView) dialog.findViewById(R.id.lbl23);
		AnswerCard[23] = (TextView) dialog.findViewById(R.id.lbl24);
		AnswerCard[24] = (TextView) dialog.findViewById(R.id.lbl25);
		AnswerCard[25] = (TextView) dialog.findViewById(R.id.lbl26);
		AnswerCard[26] = (TextView) dialog.findViewById(R.id.lbl27);
		AnswerCard[27] = (TextView) dialog.findViewById(R.id.lbl28);
		AnswerCard[28] = (TextView) dialog.findViewById(R.id.lbl29);
		AnswerCard[29] = (TextView) dialog.findViewById(R.id.lbl30);
		AnswerCard[30] = (TextView) dialog.findViewById(R.id.lbl31);
		AnswerCard[31] = (TextView) dialog.findViewById(R.id.lbl32);
		AnswerCard[32] = (TextView) dialog.findViewById(R.id.lbl33);
		AnswerCard[33] = (TextView) dialog.findViewById(R.id.lbl34);
		AnswerCard[34] = (TextView) dialog.findViewById(R.id.lbl35);
		AnswerCard[35] = (TextView) dialog.findViewById(R.id.lbl36);
		AnswerCard[36] = (TextView) dialog.findViewById(R.id.lbl37);
		AnswerCard[37] = (TextView) dialog.findViewById(R.id.lbl38);
		AnswerCard[38] = (TextView) dialog.findViewById(R.id.lbl39);
		AnswerCard[39] = (TextView) dialog.findViewById(R.id.lbl40);
		AnswerCard[40] = (TextView) dialog.findViewById(R.id.lbl41);
		AnswerCard[41] = (TextView) dialog.findViewById(R.id.lbl42);
		AnswerCard[42] = (TextView) dialog.findViewById(R.id.lbl43);
		AnswerCard[43] = (TextView) dialog.findViewById(R.id.lbl44);
		AnswerCard[44] = (TextView) dialog.findViewById(R.id.lbl45);
		AnswerCard[45] = (TextView) dialog.findViewById(R.id.lbl46);
		AnswerCard[46] = (TextView) dialog.findViewById(R.id.lbl47);
		AnswerCard[47] = (TextView) dialog.findViewById(R.id.lbl48);
		AnswerCard[48] = (TextView) dialog.findViewById(R.id.lbl49);
		AnswerCard[49] = (TextView) dialog.findViewById(R.id.lbl50);

		for(int i=0;i<recordCount;i++){
			AnswerCard[i].setOnClickListener(new AnswerCardClickListener(i));
		}
	}

	/**
	 * The first back press shows a toast and posts task to reset isExit after two seconds. A
	 * second press within that window finishes the screen. hasTask stops a second reset from being
	 * queued while one is pending.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (!isExit) {
				isExit = true;
				Toast.makeText(this, "再按一次退出模拟考试", Toast.LENGTH_SHORT).show();
				// 如果两秒钟没有按下返回键，则启动定时器取消掉刚才执行的任务
				if (!hasTask) {hasTask = true;handler.postDelayed(task, 2000);}
			} else {finish();}
		}
		return false;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	@Override
	protected void onDestroy() {
		// The countdown and the back-press reset end with the screen.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	// Posted on the screen's handler at each first back press; hasTask is true while it waits.
	Runnable task = new Runnable()
	{
		@Override
		public void run() {
			isExit = false;// 取消退出
			hasTask = false;
		}
	};
}
