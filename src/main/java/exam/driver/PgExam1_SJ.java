/*
 * Runs a random-order practice quiz over the Subject1 table kept by CsDBHelper.helper. onCreate
 * reads the saved mode code into isAutoNext and isShowAnswer, counts the questions, picks a random
 * ID and calls ShowChoice, which loads that row into the views. In show-answer mode ShowChoice
 * marks the right option and prints the remark at once. Otherwise a tap on an option goes to
 * CheckAnswer, which grades it against answer, raises the practice and error counters in the table
 * and may jump to another random ID. SetClick edits and saves the two flags and redraws the
 * current question.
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
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class PgExam1_SJ extends Activity {
	TextView lblQuestion=null;
	TextView lblPager=null;
	TextView lblRemark=null;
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
	 * Question count from getCountSubject1; it bounds every random ID draw to the range
	 * 1..recordCount.
	 */
	int recordCount=0;
	/**
	 * ID of the question on screen; every query and counter update in ShowChoice and CheckAnswer
	 * filters on it.
	 */
	int ID=1;
	/**
	 * Set by ShowChoice from the Answer column and kept until another row is found; CheckAnswer
	 * compares the option codes 1 to 4 with it.
	 */
	int answer=0;//正确答案，1-A，2-B...
	
	/**
	 * Mode flags, set from the stored code here and by SetClick; isShowAnswer also turns off the
	 * option taps.
	 */
	boolean isAutoNext=true;
	boolean isShowAnswer=true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.pg_exam1_sj);
		
		//屏幕常亮
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		//布局
		lblQuestion=(TextView)findViewById(R.id.lblQuestion);
		lblPager=(TextView)findViewById(R.id.lblPager);
		lblRemark=(TextView)findViewById(R.id.lblRemark);
		img=(ImageView)findViewById(R.id.img);

		imgA=(ImageView)findViewById(R.id.rdo_A); 
		imgB=(ImageView)findViewById(R.id.rdo_B);
		imgC=(ImageView)findViewById(R.id.rdo_C);
		imgD=(ImageView)findViewById(R.id.rdo_D);

		lblA=(TextView)findViewById(R.id.opt_A);
		lblB=(TextView)findViewById(R.id.opt_B);
		lblC=(TextView)findViewById(R.id.opt_C);
		lblD=(TextView)findViewById(R.id.opt_D);

		cboA=(LinearLayout)findViewById(R.id.cbo_A);
		cboB=(LinearLayout)findViewById(R.id.cbo_B);
		cboC=(LinearLayout)findViewById(R.id.cbo_C);
		cboD=(LinearLayout)findViewById(R.id.cbo_D);		

		
		//设置
		int sets=CsDBHelper.helper.getExam1_SX_Set();
		// Stored code 1 turns both flags on, 2 only auto-next, 3 only show-answer, and any other
		// value turns both off; SetClick writes the same codes.
		if(sets==1)
		{
			isAutoNext=true;
			isShowAnswer=true;
		}
		else if(sets==2){
			isAutoNext=true;
			isShowAnswer=false;
		}
		else if(sets==3)
		{
			isAutoNext=false;
			isShowAnswer=true;
		}
		else
		{
			isAutoNext=false;
			isShowAnswer=false;
		}
		
		//题库数量
		recordCount=CsDBHelper.helper.getCountSubject1();

		//初始化
		ID=(int)(Math.random()*recordCount)+1;
		// The ID just drawn lies in 1..recordCount: with 500 questions, a Math.random() of 0.999
		// gives 499.5, cast to 499, plus 1 is 500, while 0.0 gives 1. With recordCount 0 the draw
		// is always 1.
		ShowChoice();
		

		//设置事件
		ImageView btn_return=(ImageView)findViewById(R.id.btn_return);
		btn_return.setOnClickListener(new OnClickListener()
		{   
			@Override
			public void onClick(View arg0)
			{
				PgExam1_SJ.this.finish();
			}
		});
		
		LinearLayout btnRefresh=(LinearLayout)findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(new OnClickListener()
		{   
			@Override
			public void onClick(View arg0)
			{
				// Same draw as onCreate; the new row is shown with the current mode flags.
				ID=(int)(Math.random()*recordCount)+1;
				ShowChoice();
			}
		});
		
		
		cboA.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Taps are ignored while answers are shown, since the right option is already
				// marked; each of the four options has this guard, with codes 1 to 4.
				if(!isShowAnswer)
				{
					CheckAnswer(1,imgA);
				}
			}
		});
		
		cboB.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				if(!isShowAnswer)
				{
					CheckAnswer(2,imgB);
				}
			}
		});
		
		cboC.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				if(!isShowAnswer)
				{
					CheckAnswer(3,imgC);
				}
			}
		});
		
		cboD.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				if(!isShowAnswer)
				{
					CheckAnswer(4,imgD);
				}
			}
		});

		

		ImageView btnSet=(ImageView)findViewById(R.id.btn_set);
		btnSet.setOnClickListener(new SetClick());
	}	
   
	private void ShowChoice()
	{
		// Opens its own database handle and closes it after the read; the remark query below opens
		// a second one.
		SQLiteDatabase db=CsDBHelper.helper.getReadableDatabase();
		String sql="select ID,Question,Image,Type,Answer,A,B,C,D from Subject1 where ID="+ID;                  
		Cursor result=db.rawQuery(sql, null); 
		// When no row has this ID, nothing inside runs, so question text, options and answer stay
		// from the previous question while the pager still shows the new ID.
		if(result.moveToFirst())
		{		         
			ID=result.getInt(0);
			lblQuestion.setText(result.getString(1));

			try
			{
				byte[] bs=result.getBlob(2);
				// A null or empty Image blob means no picture. decodeByteArray returns null for
				// bytes it cannot decode, which also clears the view, and any exception is caught
				// to do the same.
				if(bs!=null && bs.length!=0)
				{
					Bitmap bmp = BitmapFactory.decodeByteArray(bs, 0, bs.length);
					img.setImageBitmap(bmp);
				}
				else
				{
					img.setImageBitmap(null);
				}
			}
			catch(Exception e)
			{
				img.setImageBitmap(null);
			}
			
			int type=result.getInt(3);
			answer=result.getInt(4);
			
			// All four markers go back to the unchecked drawable, so no mark from the last
			// question remains.
			imgA.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_1));
			imgB.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_1));
			imgC.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_1));
			imgD.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_1));

			// Type 1 is a four-option question using columns A to D. Any other type is shown as a
			// two-choice right/wrong item with C and D hidden, so its answer is 1 or 2.
			if(type==1)
			{
				lblA.setText("A. "+result.getString(5));
				lblB.setText("B. "+result.getString(6));
				lblC.setText("C. "+result.getString(7));
				lblD.setText("D. "+result.getString(8));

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

			lblRemark.setText("");
		}
		
		result.close();
		db.close();

		lblPager.setText("这是第 "+ID+"/"+recordCount+" 道题");
		
		// In show-answer mode the correct marker and the remark are drawn at once; an answer code
		// outside 1 to 4 marks no option.
		if(isShowAnswer)
		{
			if(answer==1)
			{
				imgA.setImageDrawable(getResources().getDrawable(R.drawable.radio_right));
			}
			else if(answer==2)
			{
				imgB.setImageDrawable(getResources().getDrawable(R.drawable.radio_right));
			}
			else if(answer==3)
			{
				imgC.setImageDrawable(getResources().getDrawable(R.drawable.radio_right));	
			}
			else if(answer==4)
			{
				imgD.setImageDrawable(getResources().getDrawable(R.drawable.radio_right));	
			}
			
			String showText="答案解析：\n　　";
			
			SQLiteDatabase db3=CsDBHelper.helper.getReadableDatabase();
			String sql3="select Remark,Difficulty,ExamNumber,ErrorNumber from Subject1 where ID="+ID;                  
			Cursor result3=db3.rawQuery(sql3, null);
			if(result3.moveToFirst())
			{
				showText+=result3.getString(0);
				// Counts are shown as stored, since nothing is written on this path.
				showText+="\n题目难度："+result3.getInt(1);
				showText+="\n练习次数："+result3.getInt(2);
				showText+="\n做错次数："+result3.getInt(3);
			}
			result3.close();
			db3.close();

			lblRemark.setText(showText);
		}
	}

	private void CheckAnswer(int myAnswer,ImageView iv)
	{
		// Clears marks from any earlier tap, so only the latest grading is visible.
		imgA.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_1));
		imgB.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_1));
		imgC.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_1));
		imgD.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_1));
		
		if(answer==myAnswer)
		{
			iv.setImageDrawable(getResources().getDrawable(R.drawable.radio_right));
			lblRemark.setText("");
			Toast.makeText(this, "回答正确！", Toast.LENGTH_SHORT).show();
			
			// A correct answer adds one to ExamNumber only; ErrorNumber stays unchanged.
			SQLiteDatabase db2=CsDBHelper.helper.getWritableDatabase();
			String sql2="update Subject1 set ExamNumber=ExamNumber+1 where ID="+ID;
			db2.execSQL(sql2);
			db2.close();

			//自动下一题
			if(isAutoNext)
			{
				ID=(int)(Math.random()*recordCount)+1;
				ShowChoice();
			}
		}
		else
		{
			// The wrong choice gets the error marker and the right option is marked as well,
			// unless answer is outside 1 to 4.
			iv.setImageDrawable(getResources().getDrawable(R.drawable.radio_error));
			if(answer==1)
			{
				imgA.setImageDrawable(getResources().getDrawable(R.drawable.radio_right));
			}
			else if(answer==2)
			{
				imgB.setImageDrawable(getResources().getDrawable(R.drawable.radio_right));
			}
			else if(answer==3)
			{
				imgC.setImageDrawable(getResources().getDrawable(R.drawable.radio_right));	
			}
			else if(answer==4)
			{
				imgD.setImageDrawable(getResources().getDrawable(R.drawable.radio_right));	
			}
			
			String showText="回答错误，解析：\n　　";
			
			SQLiteDatabase db=CsDBHelper.helper.getReadableDatabase();
			String sql="select Remark,Difficulty,ExamNumber,ErrorNumber from Subject1 where ID="+ID;                  
			Cursor result=db.rawQuery(sql, null);
			if(result.moveToFirst())
			{
				showText+=result.getString(0);
				showText+="\n题目难度："+result.getInt(1);
				// The counts are read before the update below runs, so one is added for display:
				// stored ExamNumber 3 and ErrorNumber 1 show as 4 and 2, which matches the row
				// after the update.
				showText+="\n练习次数："+(result.getInt(2)+1);
				showText+="\n做错次数："+(result.getInt(3)+1);
			}
			result.close();
			db.close();

			SQLiteDatabase db2=CsDBHelper.helper.getWritableDatabase();
			// A wrong answer counts as both a practice and an error.
			String sql2="update Subject1 set ExamNumber=ExamNumber+1,ErrorNumber=ErrorNumber+1 where ID="+ID;
			db2.execSQL(sql2);
			db2.close();
			
			lblRemark.setText(showText);
		}
	}
	
	/**
	 * Builds the settings dialog. It uses only outer fields and ignores its view argument, so
	 * onClick also works with null, as onPrepareOptionsMenu needs.
	 */
	class SetClick implements OnClickListener
	{
            @Override
            public void onClick(View arg0)
            {
            	//获取dialog试图
            	LayoutInflater inflater=(LayoutInflater) getApplicationContext()
            			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            	// Kept final so the positive-button listener can read these same checkboxes after
            	// the user edits them.
            	final View dialog=inflater.inflate(R.layout.dialog_exam1_sj,null);
            	
            	CheckBox cboNext=(CheckBox) dialog.findViewById(R.id.cboNext);
            	// The boxes start from the current flags, so cancelling leaves the mode as it was.
            	cboNext.setChecked(isAutoNext);
            	
            	CheckBox cboAnswer=(CheckBox) dialog.findViewById(R.id.cboAnswer);
            	cboAnswer.setChecked(isShowAnswer);
            	
            	AlertDialog.Builder builder = new AlertDialog.Builder(PgExam1_SJ.this);

            	//绑定视图
            	builder.setView(dialog);
            	//标题
            	builder.setTitle("设置：");
            	//取消按钮
            	builder.setNegativeButton(
            		"取消", 
            		new DialogInterface.OnClickListener()
            		{
                        //点击“取消”的操作，关闭窗口
            			public void onClick(DialogInterface dialog, int which)
            			{
            			}
            		}
            	);
            	//确定按钮
            	builder.setPositiveButton(
                	"确定", 
                	new DialogInterface.OnClickListener()
                	{
            	        //点击“确定”的操作
                        public void onClick(DialogInterface dialog2, int which) 
                        {
                        	CheckBox cboNext=(CheckBox) dialog.findViewById(R.id.cboNext);
                        	CheckBox cboAnswer=(CheckBox) dialog.findViewById(R.id.cboAnswer);
                        	
                        	//1-自动下一题且自动显示答案，2-自动下一题但不显示答案，3-不自动下一题但自动显示答案，4-所有都不自动
                        	int value=0;
                        	
                        	// The four checkbox combinations map to the codes onCreate decodes, so
                        	// the stored value restores this mode on the next start.
                        	if(cboNext.isChecked() && cboAnswer.isChecked())
                        	{
                        		value=1;
                        		isAutoNext=true;
                            	isShowAnswer=true;
                        		ShowChoice();
                        	}
                        	else if(cboNext.isChecked() && !cboAnswer.isChecked())
                        	{
                        		value=2;
                        		isAutoNext=true;
                            	isShowAnswer=false;
                        	}
                        	else if(!cboNext.isChecked() && cboAnswer.isChecked())
                        	{
                        		value=3;
                        		isAutoNext=false;
                            	isShowAnswer=true;
                        		ShowChoice();
                        	}
                        	else
                        	{
                        		value=4;
                        		isAutoNext=false;
                            	isShowAnswer=false;
                        	}
                        	
                        	// The code is saved before the redraw. ShowChoice reloads the current
                        	// ID without drawing a new one, so the markers and remark follow the
                        	// new isShowAnswer.
                        	CsDBHelper.helper.setExam1_SX_Set(value);
                        	ShowChoice();
                        }
                	}
            	);
            		
            	//创建窗口         
            	AlertDialog dlg = builder.create(); 
            	//显示窗口
            	dlg.show();
            }
	}
	
	@Override 
    public boolean onPrepareOptionsMenu(Menu menu) 
    {
		// Opens the settings dialog each time the options menu is about to show, in place of a
		// menu; null is passed because SetClick ignores the view.
		new SetClick().onClick(null);
		return true;
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Returning true lets the menu key reach onPrepareOptionsMenu, which opens the dialog; no
		// items are added.
		return true;
	}

}
