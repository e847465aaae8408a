/*
 * Runs a quiz screen that steps through the questions in the Subject4 table one at a time, showing
 * the question text, an optional picture and options A to D, and reacting to taps. All state sits
 * in the activity's fields: ID is the current question, recordCount bounds navigation, type and
 * answer come from the current row, and myAnswers holds multi-choice picks. onCreate restores the
 * saved position and mode, then calls ShowChoice. The previous, next and jump handlers change ID
 * and call ShowChoice again, while option taps go through CheckAnswer and the check button grades
 * multi-choice picks. SetClick opens a settings dialog that rewrites the two mode flags and can
 * jump to a question.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class PgMain_Exam4_SX extends Activity 
{
	/**
	 * Widget references, bound once in onCreate and reused by ShowChoice, CheckAnswer and the
	 * click handlers.
	 */
	TextView lblQuestion=null, lblPager=null, lblRemark=null;
	ImageView img=null;
	ImageView imgA=null, imgB=null, imgC=null, imgD=null;
	TextView lblA=null, lblB=null, lblC=null, lblD=null;
	LinearLayout cboA=null, cboB=null, cboC=null, cboD=null;
	/**
	 * ID is the 1-based number of the current question; ShowChoice reloads it from the fetched
	 * row, and navigation keeps it between 1 and recordCount.
	 */
	int recordCount=0, ID=1;
	/**
	 * Holds the correct letters of the current question, for example "B" or "AC" for multi-choice;
	 * ShowChoice only replaces it when a row is found.
	 */
	String answer="E";  //默认为E，方便后续处理！
	/**
	 * isAutoNext moves on after a correct answer; isShowAnswer marks the right options on display
	 * and makes option taps do nothing.
	 */
	boolean isAutoNext=true, isShowAnswer=true;
	int type=1;  //1单选题；2判断题；3多选题
	/**
	 * Toggle state of A to D for a multi-choice question; ShowChoice allocates a fresh all-false
	 * array for each type 3 question.
	 */
	boolean[] myAnswers=null;
	LinearLayout btnAnswer=null;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pg_exam4_sx);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //保持屏幕常亮
		
	    //初始化控件	
		lblQuestion = (TextView) this.findViewById(R.id.lblQuestion);
		lblPager    = (TextView) this.findViewById(R.id.lblPager); 
		lblRemark   = (TextView) this.findViewById(R.id.lblRemark);
		img         = (ImageView) this.findViewById(R.id.img);
		imgA        = (ImageView) this.findViewById(R.id.rdo_A);
		imgB        = (ImageView) this.findViewById(R.id.rdo_B);
		imgC        = (ImageView) this.findViewById(R.id.rdo_C);
		imgD        = (ImageView) this.findViewById(R.id.rdo_D);
		lblA        = (TextView) this.findViewById(R.id.opt_A);
		lblB        = (TextView) this.findViewById(R.id.opt_B);
		lblC        = (TextView) this.findViewById(R.id.opt_C);
		lblD        = (TextView) this.findViewById(R.id.opt_D);
		cboA        = (LinearLayout) this.findViewById(R.id.cbo_A);
		cboB        = (LinearLayout) this.findViewById(R.id.cbo_B);
		cboC        = (LinearLayout) this.findViewById(R.id.cbo_C);
		cboD        = (LinearLayout) this.findViewById(R.id.cbo_D);
		btnAnswer   = (LinearLayout) this.findViewById(R.id.btnAnswer);
		
		//读取当前位置
	    ID = CsDBHelper.helper.getExam4_SX_Index(); 
	    
	    //初始化状态
	    int sets = CsDBHelper.helper.getExam1_SX_Set();
	    // Maps the saved mode to the two flags with the same 1 to 4 coding the settings dialog
	    // writes: 1 both on, 2 auto-next only, 3 show-answer only, any other value both off.
	    if (sets == 1)
	    {
	    	isAutoNext = true;
	    	isShowAnswer = true;
	    }
	    else if (sets == 2)
	    {
	    	isAutoNext = true;
	    	isShowAnswer = false;
	    }
	    else if (sets == 3)
	    {
	    	isAutoNext = false;
	    	isShowAnswer = true;
	    }
	    else
	    {
	    	isAutoNext = false;
	    	isShowAnswer = false;
	    }
	    
	    //获取题目数量
	    recordCount = CsDBHelper.helper.getCountSubject4();
	    
	    //读取第ID项
	    ShowChoice();
	    
	    //加载返回按钮事件
	    ImageView btn_return = (ImageView)this.findViewById(R.id.btn_return);
	    btn_return.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
			    PgMain_Exam4_SX.this.finish();	//跳转
				}});
	    
	    //加载上一步按钮事件
	    LinearLayout btnPrevious = (LinearLayout) this.findViewById(R.id.btnPrevious);
	    btnPrevious.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// ShowChoice fetches by ID, so the lower bound stops at question 1 with a toast
				// instead of querying ID 0.
				if (ID<=1) 
					Toast.makeText(PgMain_Exam4_SX.this, "已是第一题！", Toast.LENGTH_SHORT).show();
				else {
					ID -=1;
				    ShowChoice();
				}
			}
	    });

	    //加载下一步按钮事件
	    LinearLayout btnNext = (LinearLayout) this.findViewById(R.id.btnNext);
	    btnNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The upper bound is recordCount, the count read in onCreate, so next never asks
				// for a number past it.
				if (ID >= recordCount) 
					Toast.makeText(PgMain_Exam4_SX.this, "已是最后一题！", Toast.LENGTH_SHORT).show();
				else {
					ID +=1;
				    ShowChoice();
				}
			}
	    });
	    
	    //A处理事件
	    cboA.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
			    // A tap is graded only in practice mode; while answers are shown the tap is
			    // ignored.
			    if (isShowAnswer == false)  //答案解析未显示
			        CheckAnswer("A", imgA);	
			}});
	    
	    //B处理事件
	    cboB.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
			    if (isShowAnswer == false)  //答案解析未显示
			        CheckAnswer("B", imgB);
			}});
	    
	    //C处理事件
	    cboC.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
			    if (isShowAnswer == false)  //答案解析未显示
			        CheckAnswer("C", imgC);
			}});
	    
	    //D处理事件
	    cboD.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
			    if (isShowAnswer == false)  //答案解析未显示
			        CheckAnswer("D", imgD);
			}});
	    
	    //多选按钮处理
	    btnAnswer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//检查是否回答正确！
				String myAnswer = "";
				// The letters are appended in fixed A-to-D order, so picking C and then A gives
				// "AC", which can match a stored "AC" but never "CA".
				if (myAnswers[0] == true) myAnswer += "A";
				if (myAnswers[1] == true) myAnswer += "B";
				if (myAnswers[2] == true) myAnswer += "C";
				if (myAnswers[3] == true) myAnswer += "D";

				// Grading is exact string equality, so one missing or extra letter counts as
				// wrong.
				if (answer.equals(myAnswer))  //回答正确！
				{
				    lblRemark.setText("");
				    Toast.makeText(PgMain_Exam4_SX.this, "回答正确！", Toast.LENGTH_SHORT).show();

					//跳到下一题！
					if (isAutoNext && ID<recordCount)
					{
					    // Advances only when auto-next is on and this is not the last question;
					    // otherwise the screen stays as it is.
					    ID +=1;
					    ShowChoice();						
					}
				}
				else  //回答错误！
				{
				    // Marks every correct letter; picks that are wrong keep their checked icon,
				    // and myAnswers is untouched, so the next tap redraws all icons from the
				    // picks.
				    if (answer.indexOf("A") >= 0) imgA.setImageDrawable(getResources().getDrawable(R.drawable.radio_right));
					if (answer.indexOf("B") >= 0) imgB.setImageDrawable(getResources().getDrawable(R.drawable.radio_right));
					if (answer.indexOf("C") >= 0) imgC.setImageDrawable(getResources().getDrawable(R.drawable.radio_right));
					if (answer.indexOf("D") >= 0) imgD.setImageDrawable(getResources().getDrawable(R.drawable.radio_right));
					lblRemark.setText("回答错误！我的选择是：" + myAnswer);
				}
			}});
	    
	    //加载设置按钮事件
		ImageView btnSet = (ImageView)this.findViewById(R.id.btn_set); 
		// The same dialog also opens from onPrepareOptionsMenu.
		btnSet.setOnClickListener(new SetClick());
	}
	
	
	/**
	 * 展示题目，A、B、C、D选项
	 */
	private void ShowChoice()
	{		
	    // The query appends the int ID and reads nine columns, indexed 0 to 8 below.
	    SQLiteDatabase db = CsDBHelper.helper.getReadableDatabase(); 
	    String sql="select ID,Question,Image,Type,Answer,A,B,C,D from Subject4 where ID="+ID;
	    Cursor result=db.rawQuery(sql, null); 
	    // If no row has this ID, type, answer and the labels keep the previous question's values,
	    // while the pager and the answer marks below still run.
	    if(result.moveToFirst()) 
	    { 
	    	ID = result.getInt(0);
		    String content = result.getString(1);
		    
		    //读取图片文件流
		    try
		    {
			    // A null or empty blob clears the picture. decodeByteArray returns null for bytes
			    // it cannot decode, which also clears it, and any exception clears it too.
			    byte[] bs = result.getBlob(2);
			    if (bs==null || bs.length==0)
				    img.setImageBitmap(null);
			    else
			    {
				    //图片转码	
				    Bitmap bmp = BitmapFactory.decodeByteArray(bs, 0, bs.length);
				    img.setImageBitmap(bmp);
			    }
		    }
		    catch(Exception e){
		    	img.setImageBitmap(null);
		    }

	        type = result.getInt(3);
	        answer = result.getString(4);	    
	        // Reset before the type checks, so the check button shows only for a multi-choice
	        // question in practice mode.
	        btnAnswer.setVisibility(View.GONE);
	        lblRemark.setText("");
		    
	        //在题目中添加类型：单选题、判断题、多选题
	        if (type==1)
	        {
		        content += " \n\n[----单选题----]";
	        }
	        else if (type==2)
	        {
		        content += " \n\n[----判断题----]";
		    }
	        else if (type==3)
	        {
		        content += " \n\n[----多选题----]";
		        if (isShowAnswer==false)  //答案未显示
		        {
		            btnAnswer.setVisibility(View.VISIBLE);
		            lblRemark.setText("选择好答案后，请点击下方的“检查答案”！");
				}
		    }
	        lblQuestion.setText(content);
	        
	        // All four icons start unchecked, so marks from the previous question never carry
	        // over.
	        imgA.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_1));
	        imgB.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_1));
	        imgC.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_1));
	        imgD.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_1));

	        // Types 1 and 3 show four options from columns 5 to 8. Type 2 uses fixed true/false
	        // labels and hides C and D. Any other type leaves the labels as they were.
	        if (type==1 || type==3)
	        {
	    	    lblA.setText("A. " + result.getString(5));
		        lblB.setText("B. " + result.getString(6));
		        lblC.setText("C. " + result.getString(7));
		        lblD.setText("D. " + result.getString(8));
		        cboC.setVisibility(View.VISIBLE);
		        cboD.setVisibility(View.VISIBLE);
	        }
	        else if (type==2)
	        {
	    	    lblA.setText("A. 对");
		        lblB.setText("B. 错");
		        cboC.setVisibility(View.GONE);
		        cboD.setVisibility(View.GONE);
	        }
	        
	        //初始化多选
	        if (type==3)
		        myAnswers = new boolean[4];
	        
		    // Saves the position so the next onCreate resumes here through getExam4_SX_Index.
		    CsDBHelper.helper.setExam4_SX_Index(ID);
	    } 
	    // The cursor and database are closed on every call, whether or not a row was found.
	    result.close();
	    db.close();
		
		//显示题号
	    lblPager.setText("第 " + ID + "/" + recordCount + " 道题");
	    
		// In show-answer mode every letter in answer gets the right icon; "AC" marks A and C.
		if (isShowAnswer)
	    {
		    if (answer.indexOf("A") >= 0) imgA.setImageDrawable(getResources().getDrawable(R.drawable.radio_right));
			if (answer.indexOf("B") >= 0) imgB.setImageDrawable(getResources().getDrawable(R.drawable.radio_right));
			if (answer.indexOf("C") >= 0) imgC.setImageDrawable(getResources().getDrawable(R.drawable.radio_right));
			if (answer.indexOf("D") >= 0) imgD.setImageDrawable(getResources().getDrawable(R.drawable.radio_right));
		    lblRemark.setText("");
	    }
	}

	
	/**
	 * 检查答案 
	 */
	private void CheckAnswer(String myAnswer, ImageView iv)
	{
		//第一步、单选题与判断题
		if (this.type != 3)
		{
	        // Clears the marks of an earlier tap so only the current attempt is shown.
	        imgA.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_1));
	        imgB.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_1));
	        imgC.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_1));
	        imgD.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_1));
			
			// For single-choice and true/false questions, the tapped letter is compared with the
			// single stored letter.
			if (answer.equals(myAnswer))  //回答正确！
			{
			    iv.setImageDrawable(getResources().getDrawable(R.drawable.radio_right));
			    lblRemark.setText("");
			    Toast.makeText(this, "回答正确！", Toast.LENGTH_SHORT).show();

				//跳到下一题！
				if (isAutoNext && ID<recordCount)
				{
				    ID +=1;
				    ShowChoice();						
				}
			}
			else   //回答错误！
			{
			    // The tapped option gets the error icon, and the else-if chain then marks the one
			    // option equal to answer.
			    iv.setImageDrawable(getResources().getDrawable(R.drawable.radio_error));
			    if (answer.equals("A")) imgA.setImageDrawable(getResources().getDrawable(R.drawable.radio_right));
				else if (answer.equals("B")) imgB.setImageDrawable(getResources().getDrawable(R.drawable.radio_right));
				else if (answer.equals("C")) imgC.setImageDrawable(getResources().getDrawable(R.drawable.radio_right));
				else if (answer.equals("D")) imgD.setImageDrawable(getResources().getDrawable(R.drawable.radio_right));
				lblRemark.setText("回答错误！");
			}
			// Returns so that single-choice and true/false taps never reach the toggle logic
			// below.
			return;
		}
			
		//第二步、多选题
		//多选题：标识选中与未选中！
		int myAnswerIndex = 0;
	    // Maps the letter to its slot; an unexpected letter falls back to slot 0.
	    if (myAnswer.equals("A")) myAnswerIndex = 0;
	    else if (myAnswer.equals("B")) myAnswerIndex= 1;
	    else if (myAnswer.equals("C")) myAnswerIndex = 2;
	    else if (myAnswer.equals("D")) myAnswerIndex = 3;
	    // Tapping the same option again deselects it.
	    myAnswers[myAnswerIndex] = !myAnswers[myAnswerIndex];
		
		// All four icons are redrawn from myAnswers, which also replaces any right marks left by a
		// failed check.
		if (myAnswers[0])
		    imgA.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_2));
	    else
	        imgA.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_1));
		
		if (myAnswers[1])
		    imgB.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_2));
	    else
	        imgB.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_1));
		
		if (myAnswers[2])
		    imgC.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_2));
	    else
	        imgC.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_1));
		
		if (myAnswers[3])
		    imgD.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_2));
	    else
	        imgD.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_1));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true with no items, so the menu key still reaches onPrepareOptionsMenu.
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Each time the menu is about to show, the settings dialog opens instead; null is passed
		// because onClick never reads its view.
		new SetClick().onClick(null);
		return true;
	}	


    /**
     * SetClick，对话框 
     */
	class SetClick implements OnClickListener {
		@Override
		public void onClick(View arg0) {
            // The layout is inflated on every click, so the fields always start from the current
            // ID and flags.
            LayoutInflater inflater = (LayoutInflater) PgMain_Exam4_SX.this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
            final View dialog = inflater.inflate(R.layout.dialog_exam1_sx, null);
            
            //设置内容            
            EditText content = (EditText)dialog.findViewById(R.id.txtJump);  
            // The jump field is prefilled with the current question, so confirming without editing
            // reloads the same question.
            content.setText("" + ID);
            
            CheckBox cboNext = (CheckBox)dialog.findViewById(R.id.cboNext);  
            cboNext.setChecked(isAutoNext);
            
            CheckBox cboAnswer = (CheckBox)dialog.findViewById(R.id.cboAnswer);  
            cboAnswer.setChecked(isShowAnswer);
            
            AlertDialog.Builder builder2 = new AlertDialog.Builder(PgMain_Exam4_SX.this); 
            builder2.setView(dialog);  
            builder2.setTitle("设置：");  
            // Cancel discards the checkbox and jump edits, since nothing is saved until the
            // positive button.
            builder2.setNegativeButton("取消", new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int which) {}
    		});
            builder2.setPositiveButton("确定", new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog2, int which) {
    		        //设置方式，四种设置：1、2、3、4
    				//1：自动跳转+显示答案
    				//2：自动跳转+不显示答案
    				//3：不跳转+显示答案
    				//4：不跳转+不显示答案
    		        
    		        //读取跳转、显示状态并重新初始化
    		        int value;
    	            CheckBox cboNext = (CheckBox)dialog.findViewById(R.id.cboNext);  
    	            CheckBox cboAnswer = (CheckBox)dialog.findViewById(R.id.cboAnswer); 
    	            // The four checkbox combinations map to modes 1 to 4. Only the show-answer
    	            // modes call ShowChoice here, so the right marks appear at once; a valid jump
    	            // below redraws in any case.
    	            if (cboNext.isChecked()==true && cboAnswer.isChecked()==true)
    	            {
    	            	value = 1;
    	            	isAutoNext = true;
    	            	isShowAnswer = true;
    		            ShowChoice();
    	            }
    	            else if (cboNext.isChecked()==true && cboAnswer.isChecked()==false)
    	            {
    	            	value = 2;
    	            	isAutoNext = true;
    	            	isShowAnswer = false;
    	            }
    	            else if (cboNext.isChecked()==false && cboAnswer.isChecked()==true)
    	            {
    	            	value = 3;
    	            	isAutoNext = false;
    	            	isShowAnswer = true;
    		            ShowChoice();
    	            }
    	            else
    	            {
    	            	value = 4;
    	            	isAutoNext = false;
    	            	isShowAnswer = false;
    	            }
    	            // Stores the mode that onCreate reads back through getExam1_SX_Set.
    	            CsDBHelper.helper.setExam1_SX_Set(value);
    	            
    	            //读取跳转值
    		        EditText txtContent = (EditText)dialog.findViewById(R.id.txtJump);  
    		        int num;
    		        // An empty field, or a number too long to read, stays on the current
    		        // question.
    		        try
    		        {
    		        	num = Integer.parseInt(txtContent.getText().toString());
    		        }
    		        catch (NumberFormatException e)
    		        {
    		        	num = ID;
    		        }
    		        // An out-of-range number only shows a toast and keeps the question; the mode
    		        // has already been saved.
    		        if (num < 1)
    		        {
    		        	Toast.makeText(PgMain_Exam4_SX.this, "题号不得小于1", Toast.LENGTH_SHORT).show();
    		        }
    		        else if (num > recordCount)
    		        {
    		        	Toast.makeText(PgMain_Exam4_SX.this, "题号不得大于" + recordCount, Toast.LENGTH_SHORT).show();
    		        }
    		        else
    		        {
    		        	// The number was checked to lie between 1 and recordCount, so ShowChoice
    		        	// receives an in-range ID.
    		        	ID = num;
    				    ShowChoice();
    		        }
    			}
    		});  
            builder2.create().show(); 
		}
	}
}
