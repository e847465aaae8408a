/*
 * Runs a practice quiz screen that shows one question at a time, picked at random from the
 * Subject4 table, with single-choice, true/false and multiple-choice forms. onCreate reads a
 * stored setting into two flags: isAutoNext jumps to a new random question after a correct answer,
 * and isShowAnswer marks the right options as soon as a question loads. ShowChoice loads the row
 * for the current ID into the views and resets the per-question state (type, answer and the
 * multi-choice selection array). Option taps go through CheckAnswer, and multi-choice answers are
 * judged by the answer button. The settings dialog rewrites both flags, saves them and reloads the
 * current question.
 */
package exam.driver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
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

public class PgMain_Exam4_SJ extends Activity {
	
	TextView lblQuestion    = null;
	TextView lblPager    = null;
	TextView lblRemark    = null;
	ImageView img        = null;
	ImageView imgA        = null;
	ImageView imgB        = null;
	ImageView imgC        = null;
	ImageView imgD        = null;		
	TextView lblA        = null;
	TextView lblB        = null;
	TextView lblC        = null;
	TextView lblD        = null;
	
	LinearLayout cboA        = null;
	LinearLayout cboB        = null;
	LinearLayout cboC        = null;
	LinearLayout cboD        = null;
	/**
	 * Total number of Subject4 rows; random IDs are drawn from 1 to this value.
	 */
	int recordCount = 0;
	int ID = 1;
	/**
	 * Correct option letters of the loaded question; ShowChoice overwrites this whenever a row is
	 * found.
	 */
	String answer ="E";
	boolean isAutoNext = true;
	boolean isShowAnswer = true;
	int type = 1; // 1=单选 2=判断 3=多选
	
	/**
	 * Per-option toggles for multiple choice, indexed A=0 to D=3. It stays null until a type 3
	 * question loads, and each type 3 load replaces it with a fresh all-false array.
	 */
	boolean[] myAnswers = null;
	LinearLayout btnAnswer = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pg_exam4_sj);

		// 让其制定屏幕常亮
		this.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);		
		
		this.lblQuestion = (TextView) this.findViewById(R.id.lblQuestion);
		this.lblPager = (TextView) this.findViewById(R.id.lblPager);
		this.lblRemark = (TextView) this.findViewById(R.id.lblRemark);
		this.img = (ImageView) this.findViewById(R.id.img);
		this.imgA = (ImageView) this.findViewById(R.id.rdo_A);
		this.imgB = (ImageView) this.findViewById(R.id.rdo_B);
		this.imgC = (ImageView) this.findViewById(R.id.rdo_C);
		this.imgD = (ImageView) this.findViewById(R.id.rdo_D);

		this.lblA = (TextView) this.findViewById(R.id.opt_A);
		this.lblB = (TextView) this.findViewById(R.id.opt_B);
		this.lblC = (TextView) this.findViewById(R.id.opt_C);
		this.lblD = (TextView) this.findViewById(R.id.opt_D);
		
		this.cboA = (LinearLayout) this.findViewById(R.id.cbo_A);
		this.cboB = (LinearLayout) this.findViewById(R.id.cbo_B);
		this.cboC = (LinearLayout) this.findViewById(R.id.cbo_C);
		this.cboD = (LinearLayout) this.findViewById(R.id.cbo_D);
		
		this.btnAnswer = (LinearLayout) this.findViewById(R.id.btnAnswer);
		
		// Setting values map to (autoNext, showAnswer) as 1=(true,true), 2=(true,false),
		// 3=(false,true). Any other value, 4 included, turns both off; SetClick saves these same
		// codes.
		int sets = CsDBHelper.helper.getExam1_SX_Set();		
		if (sets == 1){
			isAutoNext = true;
			isShowAnswer = true;
		}
		else if (sets == 2){
			isAutoNext = true;
			isShowAnswer = false;
		}
		else if (sets == 3){
			isAutoNext = false;		
			isShowAnswer = true;
		}
		else {
			isAutoNext = false;		
			isShowAnswer = false;
		}		
				
		this.recordCount = CsDBHelper.helper.getCountSubject4();
		// Math.random() is in [0,1), so with 500 rows the product truncates to 0..499 and ID lands
		// in 1..500.
		this.ID = 1 + (int)(Math.random() * this.recordCount);
		
		ShowChoice();

		// 返回按钮
		ImageView btn_return = (ImageView) this.findViewById(R.id.btn_return);
		btn_return.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PgMain_Exam4_SJ.this.finish();
			}
		});		
		
		
		// 刷新按钮
		LinearLayout btnRefresh = (LinearLayout) this.findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ID = 1 + (int)(Math.random() * recordCount);
				ShowChoice();
			}
		});		
		
		// In show-answer mode the correct options are already marked, so the option rows ignore
		// taps and only react when isShowAnswer is false.
		cboA.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isShowAnswer == false) CheckAnswer("A", imgA);
			}
		});
		
		cboB.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isShowAnswer == false) CheckAnswer("B", imgB);
			}
		});	
		
		cboC.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isShowAnswer == false) CheckAnswer("C", imgC);
			}
		});		
		
		cboD.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isShowAnswer == false) CheckAnswer("D", imgD);
			}
		});		
		

		this.btnAnswer.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// 1.先合并选择结果
				String myAnswer = "";
				// Letters are appended in A-to-D order whatever order they were tapped. A stored
				// answer "AC" therefore matches if A and C are selected, but only if the stored
				// letters are in that order too.
				if (myAnswers[0]) myAnswer += "A";
				if (myAnswers[1]) myAnswer += "B";
				if (myAnswers[2]) myAnswer += "C";
				if (myAnswers[3]) myAnswer += "D";
				 
				// 2.与正确答案比较
				if (answer.equals(myAnswer)) {
					lblRemark.setText("");
					Toast.makeText(PgMain_Exam4_SJ.this, "回答正确！",Toast.LENGTH_SHORT).show();
					// Auto-next here jumps to a random question.
					if (isAutoNext == true){
						ID = 1 + (int)(Math.random() * recordCount);
						ShowChoice();
					}
				} 
				else {
					// 标出正确答案
					if (answer.indexOf("A") >= 0) imgA.setImageDrawable(getResources()
							   .getDrawable(R.drawable.radio_right));	
					if (answer.indexOf("B") >= 0) imgB.setImageDrawable(getResources()
							   .getDrawable(R.drawable.radio_right));	
					if (answer.indexOf("C") >= 0) imgC.setImageDrawable(getResources()
							   .getDrawable(R.drawable.radio_right));	
					if (answer.indexOf("D") >= 0) imgD.setImageDrawable(getResources()
							   .getDrawable(R.drawable.radio_right));						
					
					lblRemark.setText("回答错误！我的选择是："+myAnswer);
				}
			}
		});			
		
		ImageView btnSet = (ImageView) this.findViewById(R.id.btn_set);
		btnSet.setOnClickListener(new SetClick());		
	}
	
	/**
	 * Loads the row whose ID equals the current ID and redraws the question, image, options and
	 * pager. It also stores the ID through setExam4_SX_Index. If no row matches, the views and
	 * answer from the previous question stay as they were, but the pager text still shows the new
	 * ID.
	 */
	private void ShowChoice() {

		SQLiteDatabase db = CsDBHelper.helper.getReadableDatabase();
		String sql = "select ID,Question,Image,Type,Answer,A,B,C,D from Subject4 where ID="
				+ ID;
		Cursor result = db.rawQuery(sql, null);
		if (result.moveToFirst()) {
			ID = result.getInt(0);
			String content =  result.getString(1); // 题目
			
			// 图片
			try{
				// An empty or null blob clears the image, and any exception while reading or
				// decoding it is caught and also clears it. This way a question without a picture
				// never shows the previous one.
				byte[] bs = result.getBlob(2); 
				if (bs == null || bs.length == 0){
					img.setImageBitmap(null);
				}
				else{
					Bitmap bmp = BitmapFactory.decodeByteArray(bs, 0,bs.length); 
					img.setImageBitmap(bmp);
				}	
			}
			catch(Exception e){
				img.setImageBitmap(null);
			}			

			// 填写当前答案
			type = result.getInt(3);
			answer = result.getString(4);		
			
			// 处理样式
			this.btnAnswer.setVisibility(View.GONE);
			this.lblRemark.setText("");				
			if (type == 1){
				content += " \n\n[----单选题----]";
			}
			else if (type == 2){
				content += " \n\n[----判断题----]";
				
			}
			else if(type == 3){
				content += " \n\n[----多选题----]";
				if (isShowAnswer == false){				
					this.btnAnswer.setVisibility(View.VISIBLE);	
					this.lblRemark.setText("选择好答案后，请点击下方的“检查答案”！");
				}
			}			
			
			// 显示题目
			lblQuestion.setText(content);				
			
			// 将单选框图片改为未选
			imgA.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_1));
			imgB.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_1));
			imgC.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_1));
			imgD.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_1));			
			

			if (type == 1 || type == 3){
				this.lblA.setText("A. " + result.getString(5));
				this.lblB.setText("B. " + result.getString(6));
				this.lblC.setText("C. " + result.getString(7));
				this.lblD.setText("D. " + result.getString(8));
				this.cboC.setVisibility(View.VISIBLE);
				this.cboD.setVisibility(View.VISIBLE);
			}
			else if (type == 2){
				this.lblA.setText("A. 对"); 
				this.lblB.setText("B. 错");
				this.cboC.setVisibility(View.GONE);
				this.cboD.setVisibility(View.GONE);
			}

			// 多选题，初始化所有答案
			if (type == 3) myAnswers = new boolean[4];
			
			// 设置当前编号
			CsDBHelper.helper.setExam4_SX_Index(ID);
		}
		// The cursor and database are closed after each load, and the next call opens them again.
		result.close();
		db.close();
		this.lblPager.setText("第 " + ID +"/" + recordCount + " 道题");		
		
		// 显示正确答案
		if (isShowAnswer){	
			if (answer.indexOf("A") >= 0) imgA.setImageDrawable(getResources()
					   .getDrawable(R.drawable.radio_right));	
			if (answer.indexOf("B") >= 0) imgB.setImageDrawable(getResources()
					   .getDrawable(R.drawable.radio_right));	
			if (answer.indexOf("C") >= 0) imgC.setImageDrawable(getResources()
					   .getDrawable(R.drawable.radio_right));	
			if (answer.indexOf("D") >= 0) imgD.setImageDrawable(getResources()
					   .getDrawable(R.drawable.radio_right));						
			this.lblRemark.setText("");				
		}
	}
	
	/**
	 * Handles one option tap. For multiple choice it only flips that option's entry in myAnswers
	 * and redraws all four icons from the array; judging waits for the answer button. For single
	 * choice and true/false it judges the tap at once against answer.
	 */
	private void CheckAnswer(String myAnswer,ImageView iv){
		if (type == 3){ // 多选
			
			// 1.处理标记选中的题目
			int myAnswerIndex = 0;
			// Maps the letter to its array slot, for example "C" to index 2; the index starts at
			// 0, so any other string would act on A.
			if (myAnswer.equals("A")) myAnswerIndex =0;
			else if (myAnswer.equals("B")) myAnswerIndex =1;
			else if (myAnswer.equals("C")) myAnswerIndex =2;
			else if (myAnswer.equals("D")) myAnswerIndex =3;
			myAnswers[myAnswerIndex] = !myAnswers[myAnswerIndex];
			
			// 2.根据选择结果填写图片
			if (myAnswers[0]) imgA.setImageDrawable(getResources()
					   .getDrawable(R.drawable.btn_checked_2));
			else imgA.setImageDrawable(getResources()
					   .getDrawable(R.drawable.btn_checked_1));

			if (myAnswers[1]) imgB.setImageDrawable(getResources()
					   .getDrawable(R.drawable.btn_checked_2));
			else imgB.setImageDrawable(getResources()
					   .getDrawable(R.drawable.btn_checked_1));	

			if (myAnswers[2]) imgC.setImageDrawable(getResources()
					   .getDrawable(R.drawable.btn_checked_2));
			else imgC.setImageDrawable(getResources()
					   .getDrawable(R.drawable.btn_checked_1));	

			if (myAnswers[3]) imgD.setImageDrawable(getResources()
					   .getDrawable(R.drawable.btn_checked_2));
			else imgD.setImageDrawable(getResources()
					   .getDrawable(R.drawable.btn_checked_1));					
		}
		else{         // 1=单选 2=判断	
			// 将单选框图片改为未选
			imgA.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_1));
			imgB.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_1));
			imgC.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_1));
			imgD.setImageDrawable(getResources().getDrawable(R.drawable.btn_checked_1));					
			
			if (answer.equals(myAnswer)){  
				// 将所选项标为正确
				iv.setImageDrawable(getResources().getDrawable(R.drawable.radio_right));		
				
				this.lblRemark.setText("");
				Toast.makeText(PgMain_Exam4_SJ.this, "回答正确！",Toast.LENGTH_SHORT).show();
				// 自动进入下一题
				if (isAutoNext == true){
					ID = 1 + (int)(Math.random() * recordCount);
					ShowChoice();
				}
			}
			else{
				// 将单选框修改为红色
				iv.setImageDrawable(getResources().getDrawable(R.drawable.radio_error));	
				
				// 标出正确答案
				if (answer.equals("A")) imgA.setImageDrawable(getResources()
						   .getDrawable(R.drawable.radio_right));	
				else if  (answer.equals("B")) imgB.setImageDrawable(getResources()
						   .getDrawable(R.drawable.radio_right));	
				else if  (answer.equals("C")) imgC.setImageDrawable(getResources()
						   .getDrawable(R.drawable.radio_right));	
				else if  (answer.equals("D")) imgD.setImageDrawable(getResources()
						   .getDrawable(R.drawable.radio_right));						
				
				lblRemark.setText("回答错误！");
			}
		}
	}
	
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
     * Builds the settings dialog with two checkboxes preset from the current flags. On confirm it
     * turns the four checkbox combinations back into the stored codes 1 to 4 used in onCreate.
     */
    class SetClick implements OnClickListener{

		@Override
		public void onClick(View v) {
			LayoutInflater inflaterDl = (LayoutInflater) getApplicationContext()
					.getSystemService(LAYOUT_INFLATER_SERVICE);	
			
			// The layout is inflated with no parent, since the AlertDialog hosts it through
			// setView.
			final View dialog = inflaterDl.inflate(R.layout.dialog_exam1_sj, null);
			final CheckBox cboNext = (CheckBox) dialog.findViewById(R.id.cboNext);
			cboNext.setChecked(isAutoNext);
			
			final CheckBox cboAnswer = (CheckBox) dialog.findViewById(R.id.cboAnswer);
			cboAnswer.setChecked(isShowAnswer);		
			Builder b = new AlertDialog.Builder(PgMain_Exam4_SJ.this)
					.setView(dialog).setTitle("设置：");
			
			// Cancel has an empty handler, so the flags and the saved setting stay as they were.
			b.setNegativeButton("取消", new DialogInterface.OnClickListener() {// 退出按钮

				@Override
				public void onClick(DialogInterface dialog2, int which) {
				}
			}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog2, int whichButton) {		
					// The checkboxes are looked up again from the inflated view, which gives the
					// same widgets as cboNext and cboAnswer captured above.
					CheckBox cboNext = (CheckBox) dialog.findViewById(R.id.cboNext);
					CheckBox cboAnswer = (CheckBox) dialog.findViewById(R.id.cboAnswer);
					
					// 1.保存				     
				    int value = 1;
				    if (cboNext.isChecked() && cboAnswer.isChecked()) {
				    	value = 1;
				    	isAutoNext = true;
				    	isShowAnswer = true;
				    	ShowChoice();
	                }
				    else if (cboNext.isChecked() && !cboAnswer.isChecked()) {
				    	value = 2;
				    	isAutoNext = true;
				    	isShowAnswer = false;
	                }
				    else if (!cboNext.isChecked() && cboAnswer.isChecked()) {
				    	value = 3;
				    	isAutoNext = false;
				    	isShowAnswer = true;
				    	ShowChoice();
	                }
				    else if (!cboNext.isChecked() && !cboAnswer.isChecked()) {
				    	value = 4;
				    	isAutoNext = false;
				    	isShowAnswer = false;
	                }				    
				    // The same setting key that onCreate reads is saved here, so the chosen mode
				    // carries over to the next time this screen opens.
				    CsDBHelper.helper.setExam1_SX_Set(value);				     

				    // 2.刷新到当前页面				    
					ShowChoice();					
				}
			}).create().show();			
		}
    	
    }
}
