/*
 * Runs a one-question-at-a-time practice quiz over the Subject1 table, with ID as the 1-based
 * number of the question on screen. ShowChoice loads that row into the views and, when
 * isShowAnswer is set, marks the correct option and shows the explanation and statistics. When
 * answers are hidden, CheckAnswer grades a tap, updates the row's counters and may advance. The
 * Previous and Next buttons, auto-advance and the settings dialog's jump field all change ID and
 * then call ShowChoice. The last question shown and a settings code from 1 to 4 are stored through
 * CsDBHelper.helper and restored in onCreate.
 */
package exam.driver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class PgExam1_SX extends Activity {
	TextView lblQuestion = null;
	TextView lblPager = null;
	TextView lblRemark = null;
	ImageView img =null;
	
	ImageView imgA = null;
	ImageView imgB = null;
	ImageView imgC = null;
	ImageView imgD = null;
	
	TextView lblA = null;
	TextView lblB = null;
	TextView lblC = null;
	TextView lblD = null;
	
	LinearLayout cboA = null;
	LinearLayout cboB = null;
	LinearLayout cboC = null;
	LinearLayout cboD = null;
	
	/**
	 * recordCount is the upper bound for Next, auto-advance and the jump field; ID is also
	 * rewritten from the loaded row and saved as the resume point.
	 */
	int recordCount = 0;
	int ID = 1;
	/**
	 * Correct option of the displayed row, from 1 to 4; CheckAnswer compares the tapped option's
	 * index against it.
	 */
	int answer = 0;
	/**
	 * Both flags are overwritten in onCreate from the stored settings code, so these initial
	 * values only matter before that point.
	 */
	boolean isAutoNext = true;
	boolean isShowAnswer = true;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.pg_exam1_sx);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        lblQuestion = (TextView)findViewById(R.id.lblQuestion);
        lblPager = (TextView)findViewById(R.id.lblPager);
        lblRemark = (TextView)findViewById(R.id.lblRemark);
        
        img = (ImageView)findViewById(R.id.img);
        
        imgA = (ImageView)findViewById(R.id.rdo_A);
        imgB = (ImageView)findViewById(R.id.rdo_B);
        imgC = (ImageView)findViewById(R.id.rdo_C);
        imgD = (ImageView)findViewById(R.id.rdo_D);
        
        lblA = (TextView)findViewById(R.id.opt_A);
        lblB = (TextView)findViewById(R.id.opt_B);
        lblC = (TextView)findViewById(R.id.opt_C);
        lblD = (TextView)findViewById(R.id.opt_D);
        
        cboA = (LinearLayout)findViewById(R.id.cbo_A);
        cboB = (LinearLayout)findViewById(R.id.cbo_B);
        cboC = (LinearLayout)findViewById(R.id.cbo_C);
        cboD = (LinearLayout)findViewById(R.id.cbo_D);
         
        // Restoring the saved index before the first ShowChoice makes the quiz resume at the last
        // question displayed.
        ID = CsDBHelper.helper.getExam1_SX_Index();
        int sets = CsDBHelper.helper.getExam1_SX_Set();
        // The stored code packs two flags: 1 turns both on, 2 turns on auto-advance only, 3 turns
        // on answer display only, and any other value turns both off. The dialog's OK handler
        // writes the same table, so the two must stay in step.
        if(sets == 1)
        {
        	isAutoNext = true;
        	isShowAnswer = true;
        }else if(sets == 2)
        {
        	isAutoNext = true;
        	isShowAnswer = false;
        }else if(sets==3)
        {
        	isAutoNext = false;
        	isShowAnswer = true;
        }else
        {
        	isAutoNext = false;
        	isShowAnswer = false;
        }
        
        // Set before ShowChoice because the pager text and the Next bound both read it.
        recordCount = CsDBHelper.helper.getCountSubject1();
        ShowChoice();
        
        ImageView btn_return = (ImageView)findViewById(R.id.btn_return);
        btn_return.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();					
			}        	
        });
        
        LinearLayout btnPrevious = (LinearLayout)findViewById(R.id.btnPrevious);
        btnPrevious.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Questions are numbered from 1, so Previous stops at 1 with a toast instead of
				// loading a missing row.
				if(ID <= 1)
				{
					Toast.makeText(PgExam1_SX.this, "已是第一题！", Toast.LENGTH_SHORT).show();
				}else
				{
					ID--;
					ShowChoice();
				}							
			}        	
        });
        
        LinearLayout btnNext = (LinearLayout)findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Next stops at recordCount; for example, with 500 rows, pressing Next on question
				// 500 only shows a toast.
				if(ID >= recordCount)
				{
					Toast.makeText(PgExam1_SX.this, "已是最后一题！", Toast.LENGTH_SHORT).show();
				}else
				{
					ID++;
					ShowChoice();
				}				
			}        	
        });
        
        cboA.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Taps are graded only while answers are hidden; while answers are shown the
				// correct mark is already visible and taps do nothing.
				if(isShowAnswer == false)
				{					
					CheckAnswer(1, imgA);
				}				
			}
        });
        
        cboB.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(isShowAnswer == false)
				{
					CheckAnswer(2, imgB);
				}				
			}
        });
        
        cboC.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(isShowAnswer == false)
				{
					CheckAnswer(3, imgC);
				}				
			}
        });
        
        cboD.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(isShowAnswer == false)
				{
					CheckAnswer(4, imgD);
				}				
			}
        });
        
        ImageView btnSet = (ImageView)findViewById(R.id.btn_set);
        btnSet.setOnClickListener(new SetClick());    
    }
    
    /**
     * Loads the current row and refreshes every view, then saves ID as progress. If no row has
     * this ID, the question views, answer and saved index keep their previous values and only the
     * pager text is rewritten.
     */
    private void ShowChoice()
    {
    	//显示题目和选项
    	SQLiteDatabase db = CsDBHelper.helper.getReadableDatabase();
    	String sql = "select ID,Question,Image,Type,Answer,A,B,C,D from Subject1 where ID="+ID;
    	Cursor result = db.rawQuery(sql, null);    
    	if(result.moveToFirst() == true){
    		ID = result.getInt(0);

    		lblQuestion.setText(result.getString(1));
    		
    		//显示图片    		
    		try{
    			byte[] bs = result.getBlob(2);
    			if(bs == null || bs.length == 0)
    			{
    				img.setImageBitmap(null);
    			}else{
    				Bitmap bmp = BitmapFactory.decodeByteArray(bs, 0, bs.length);
    				img.setImageBitmap(bmp);				
    			}
    		}catch(Exception e){
    			img.setImageBitmap(null);
    		}
    		
    		
    		int type = result.getInt(3);
    		answer = result.getInt(4);
    		
    		// All four marks are reset first, so a tick or cross from the previous question is
    		// cleared before the new marks are drawn.
    		imgA.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_1));
			imgB.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_1));
			imgC.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_1));
			imgD.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_1));
			
    		// Type 1 fills four options from columns A to D. Any other type is shown as a
    		// two-option true/false question with C and D hidden, which leaves only the first two
    		// boxes tappable.
    		if(type == 1){
    			lblA.setText("A. " + result.getString(5));
    			lblB.setText("B. " + result.getString(6));
    			lblC.setText("C. " + result.getString(7));
    			lblD.setText("D. " + result.getString(8));    

    			
    			cboC.setVisibility(View.VISIBLE);
    			cboD.setVisibility(View.VISIBLE);
    		}else{
    			lblA.setText("A. 对");
    			lblB.setText("B. 错");    	

    			cboC.setVisibility(View.GONE);
    			cboD.setVisibility(View.GONE);
    		}
    		lblRemark.setText("");    		 		
    		
    		//记录本一步进度
    		CsDBHelper.helper.setExam1_SX_Index(ID);   		 
    	}
    	result.close();
    	db.close();   
    	
       	lblPager.setText("第 "+ ID +"/"+ recordCount +" 道题"); 
       	
       	// Answer display runs a second query for the explanation, difficulty and the practice and
       	// error counts, showing the stored counts unchanged.
       	if(isShowAnswer)
    	{    		  
    		if(answer==1){
    			imgA.setImageDrawable(getResources().getDrawable(R.drawable.radio_right));
    		}else if(answer==2)
    		{
    			imgB.setImageDrawable(getResources().getDrawable(R.drawable.radio_right));
    		}else if(answer==3)
    		{
    			imgC.setImageDrawable(getResources().getDrawable(R.drawable.radio_right));
    		}else if(answer==4)
    		{
    			imgD.setImageDrawable(getResources().getDrawable(R.drawable.radio_right));
    		}
    		
    		String showText = "答案解析：\n　　";
    		SQLiteDatabase dbRemark = CsDBHelper.helper.getReadableDatabase();
    		String sqlRemark = "select Remark,Difficulty,ExamNumber,ErrorNumber from Subject1 where ID="+ID;
    		Cursor resultRemark = dbRemark.rawQuery(sqlRemark, null);
    		if(resultRemark.moveToFirst()==true){
    			showText += resultRemark.getString(0);
    			showText += "\n题目难度：" + resultRemark.getInt(1);
    			showText += "\n练习次数：" + resultRemark.getInt(2);
    			showText += "\n做错次数：" + resultRemark.getInt(3);
    		}
    		resultRemark.close();
    		dbRemark.close();
    		lblRemark.setText(showText);
    	}
    }
    
    /**
     * Redraws the marks for a tapped option, then records the attempt in Subject1. A correct tap
     * adds one to ExamNumber; a wrong tap adds one to both ExamNumber and ErrorNumber and shows
     * the explanation.
     */
    private void CheckAnswer(int myAnswer, ImageView iv)
    {
    	imgA.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_1));
		imgB.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_1));
		imgC.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_1));
		imgD.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_1));
		
		if(answer == myAnswer){
			iv.setImageDrawable(getResources().getDrawable(R.drawable.radio_right));//回答正确图标
			lblRemark.setText("");
			Toast.makeText(PgExam1_SX.this, "回答正确！", Toast.LENGTH_SHORT).show();
			//更新练习次数
			SQLiteDatabase db2 = CsDBHelper.helper.getWritableDatabase();
			String sql2 = "update Subject1 set ExamNumber=ExamNumber+1 where ID="+ID;
			db2.execSQL(sql2);
			db2.close();
			
			// Auto-advance happens only after a correct answer and never past the last row. The
			// following ShowChoice clears the tick and the remark for the next question.
			if(isAutoNext && ID<recordCount)
			{
				ID++;
				ShowChoice();
			}
			
		}else
		{
			// The tapped box gets a cross and the correct box a tick; the cross survives when the
			// tapped option is not the correct one.
			iv.setImageDrawable(getResources().getDrawable(R.drawable.radio_error));
			
			if(answer==1){
    			imgA.setImageDrawable(getResources().getDrawable(R.drawable.radio_right));
    		}else if(answer==2)
    		{
    			imgB.setImageDrawable(getResources().getDrawable(R.drawable.radio_right));
    		}else if(answer==3)
    		{
    			imgC.setImageDrawable(getResources().getDrawable(R.drawable.radio_right));
    		}else if(answer==4)
    		{
    			imgD.setImageDrawable(getResources().getDrawable(R.drawable.radio_right));    	
    		}	
			
			String showText = "回答错误，解析：\n　　";
    		SQLiteDatabase db = CsDBHelper.helper.getReadableDatabase();
    		String sql = "select Remark,Difficulty,ExamNumber,ErrorNumber from Subject1 where ID="+ID;
    		Cursor result = db.rawQuery(sql, null);
    		if(result.moveToFirst() == true){
    			showText += result.getString(0);
    			showText += "\n题目难度：" + result.getInt(1);
    			// The counts are read before the update below runs, so one is added for display;
    			// for example, stored values of 3 practices and 1 error show as 4 and 2, matching
    			// the row after the update.
    			showText += "\n练习次数：" + (result.getInt(2)+1);
    			showText += "\n做错次数：" + (result.getInt(3)+1);
    		}
    		result.close();
    		db.close();    			
			//更新练习次数与错误次数
			SQLiteDatabase db2 = CsDBHelper.helper.getWritableDatabase();
			String sql2 = "update Subject1 set ExamNumber=ExamNumber+1,ErrorNumber=ErrorNumber+1 where ID="+ID;
			db2.execSQL(sql2);
			db2.close();   			
			lblRemark.setText(showText);
		}
    }
    
    /**
     * Preparing the options menu opens the settings dialog instead, since onCreateOptionsMenu adds
     * no items.
     */
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		new SetClick().onClick(null);
		return true;
	}
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
    
    /**
     * Builds the settings dialog, prefilled with the current ID and both flags. Only the OK button
     * changes any state.
     */
    class SetClick implements View.OnClickListener
    {
		@Override
		public void onClick(View v) {
			
	        LayoutInflater factory = (LayoutInflater)getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        	final View dialog = factory.inflate(R.layout.dialog_exam1_sx, null);
        	
    		EditText content = (EditText)dialog.findViewById(R.id.txtJump);
    		content.setText(new StringBuilder().append(ID).toString());
    		
    		CheckBox cboNext = (CheckBox)dialog.findViewById(R.id.cboNext);
    		cboNext.setChecked(isAutoNext);
    		
    		CheckBox cboAnswer = (CheckBox)dialog.findViewById(R.id.cboAnswer);
    		cboAnswer.setChecked(isShowAnswer);
    		
    		AlertDialog.Builder builder = new AlertDialog.Builder(PgExam1_SX.this);
			builder.setView(dialog);
			builder.setTitle("设置：");
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog2, int which) {
						}
					});			
			// Reads the check boxes again from the inflated view, so the values are the ones in
			// place when OK is pressed.
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog2, int which) {	
							//答案解析与自动跳到下一题 的选择
							int value;
							CheckBox cboNext = (CheckBox)dialog.findViewById(R.id.cboNext);
		    	    		CheckBox cboAnswer = (CheckBox)dialog.findViewById(R.id.cboAnswer);
		    	    		// Maps the two check boxes to the same codes that onCreate reads; for
		    	    		// example, auto-advance checked with answers unchecked gives 2.
		    	    		// ShowChoice runs here only when answer display is on, to reveal the
		    	    		// current answer at once.
		    	    		if(cboNext.isChecked() && cboAnswer.isChecked())
		    	    		{
		    	    			value = 1;
		    	    			isAutoNext = true;
		    	    			isShowAnswer = true;
		    	    			
		    	    			ShowChoice();
		    	    			
		    	    		}else if(cboNext.isChecked() && cboAnswer.isChecked()==false)
		    	    		{
		    	    			value = 2; 
		    	    			isAutoNext = true;
		    	    			isShowAnswer = false;
		    	    		}else if(cboNext.isChecked()==false && cboAnswer.isChecked())
		    	    		{
		    	    			value = 3; 
		    	    			isAutoNext = false;
		    	    			isShowAnswer = true;
		    	    			
		    	    			ShowChoice();
		    	    		}else
		    	    		{
		    	    			value = 4; 
		    	    			isAutoNext = false;
		    	    			isShowAnswer = false;
		    	    		}
		    	    		// The settings are saved before the jump is checked, so they persist
		    	    		// even when the jump number is rejected.
		    	    		CsDBHelper.helper.setExam1_SX_Set(value);
		    	    		
							//跳到指定题目
							EditText txtContent = (EditText)dialog.findViewById(R.id.txtJump);
    						int num;
    						// An empty field, or a number too long to read, stays on the
    						// current question.
    						try{
    							num = Integer.parseInt(txtContent.getText().toString());
    						}catch(NumberFormatException e){
    							num = ID;
    						}
    						// The jump must fall between 1 and recordCount; with 500 questions, 0
    						// or 501 shows a toast and keeps the current question, while 42 loads
    						// question 42. An unchanged field reloads the current question.
    						if(num < 1){     							
    							Toast.makeText(PgExam1_SX.this, "题号不得小于1", Toast.LENGTH_SHORT).show();
    						}else if(num > recordCount)
    						{
    							Toast.makeText(PgExam1_SX.this, "题号不得大于"+recordCount, Toast.LENGTH_SHORT).show();
    						}else
    						{
    							ID = num;
    							ShowChoice();
    						}
						}
					}).create().show();
		}    	
    }
}
