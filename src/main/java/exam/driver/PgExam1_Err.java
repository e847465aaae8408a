/*
 * Lets the user re-practise questions from table Subject1 that were answered wrong in more than
 * half of their attempts, one at a time. onCreate loads the matching IDs into ids once, sets two
 * flags from a stored setting and wires the buttons. ShowChoice draws the question at ids[index]
 * and, when isShowAnswer is set, marks the right option and shows the explanation. CheckAnswer
 * grades a tapped option against the answer field that ShowChoice last filled, then updates the
 * attempt and error counts. SetClick opens a dialog that changes and stores the flags and can jump
 * to a question number.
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

public class PgExam1_Err extends Activity {
    TextView lblQuestion = null;
	TextView lblPager = null;
	TextView lblRemark = null;
    
	ImageView img = null;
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
     * recordCount is the length of ids. index is the zero-based position in ids, kept within
     * 0..recordCount-1 by the navigation handlers.
     */
    int recordCount = 0;
    int index = 0;
    /**
     * Correct option number of the question on screen. ShowChoice sets it and CheckAnswer compares
     * taps against it.
     */
    int answer = 0;
    
    /**
     * These defaults are overwritten in onCreate from the stored setting.
     */
    boolean isAutoNext = true;
    boolean isShowAnswer = true;

    /**
     * Question IDs in the order the query returned them. The list is built once, so a question
     * answered correctly here stays in it until the screen is opened again.
     */
    int[] ids = null;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pg_exam1_err);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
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
	    
        // 1: auto-next + show answer, 2: auto-next only, 3: show answer only, 4: neither
        int sets = CsDBHelper.helper.getExam1_SX_Set();
        // Any stored value other than 1, 2 or 3 falls to the last branch and turns both flags off.
        if (sets == 1) {
        	isAutoNext = true;
        	isShowAnswer = true;
        } else if (sets == 2) {
        	isAutoNext = true;
        	isShowAnswer = false;
        } else if (sets == 3) {
        	isAutoNext = false;
        	isShowAnswer = true;
        } else {
        	isAutoNext = false;
        	isShowAnswer = false;
        }
	    
	    // questions answered wrong in more than half of the attempts
	    SQLiteDatabase db = CsDBHelper.helper.getReadableDatabase();
		// Integer test for "errors exceed half the attempts". For example, 3 errors in 5 attempts
		// gives 6>5 and is kept, while 2 in 4 gives 4>4 and is left out.
		String sql="select ID from Subject1 where ErrorNumber*2>ExamNumber";
		Cursor result = db.rawQuery(sql,null);
		recordCount = result.getCount();
		// The array is sized from getCount before the cursor is walked, so the loop fills exactly
		// recordCount slots.
		ids = new int[recordCount];
		int i = 0;
		while (result.moveToNext()) {
			ids[i] = result.getInt(0);
			i++;
		}
		result.close();
		db.close();
		// With no such question there is nothing to practise, so the screen says so and closes.
		if (recordCount == 0) {
			Toast.makeText(this, "暂无错题！", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
    	
    	// Runs only after ids is filled and is known to be non-empty, because ShowChoice reads
    	// ids[index] with index 0.
    	ShowChoice();
    	
    	ImageView btn_return = (ImageView)findViewById(R.id.btn_return);
    	btn_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				PgExam1_Err.this.finish();
			}
		});

    	LinearLayout btnPrevious = (LinearLayout)findViewById(R.id.btnPrevious);
    	btnPrevious.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				// Navigation never moves index outside the list. At either end it only shows a
				// message.
				if (index<=0) {
					Toast.makeText(PgExam1_Err.this, "已是第一题！", Toast.LENGTH_SHORT).show();
				} else {
					index--;
	    			ShowChoice();
				}
			}
		});

    	LinearLayout btnNext = (LinearLayout)findViewById(R.id.btnNext);
    	btnNext.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				if (index>=recordCount-1) {
					Toast.makeText(PgExam1_Err.this, "已是最后一题！", Toast.LENGTH_SHORT).show();
				} else {
	    			index++;
	    			ShowChoice();
				}
			}
		});

    	cboA.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				// Taps are graded only when answers are hidden. In show-answer mode ShowChoice has
				// already marked the right option, so taps do nothing.
				if (isShowAnswer==false) {
					// Option numbers 1 to 4 match the values of the Answer column that CheckAnswer
					// compares against.
					CheckAnswer(1,imgA);
				}				
			}
		});

    	cboB.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				if (isShowAnswer==false) {
					CheckAnswer(2,imgB);
				}				
			}
		});

    	cboC.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				if (isShowAnswer==false) {
					CheckAnswer(3,imgC);
				}				
			}
		});

    	cboD.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				if (isShowAnswer==false) {
					CheckAnswer(4,imgD);
				}				
			}
		});
    	ImageView btnSet = (ImageView)findViewById(R.id.btn_set);
    	// The options menu opens this same dialog through onPrepareOptionsMenu.
    	btnSet.setOnClickListener(new SetClick());
	}

	private void ShowChoice() {
		SQLiteDatabase db=CsDBHelper.helper.getReadableDatabase();
		// Columns are read by position, so indexes 0 to 8 below follow this select list.
		String sql="select ID,Question,Image,Type,Answer,A,B,C,D from Subject1 where ID="+ids[index];
		Cursor result=db.rawQuery(sql,null);
		if (result.moveToFirst()) {
			lblQuestion.setText(result.getString(1));
			
			// A null or empty blob clears the picture, and so does any exception while decoding
			// it.
			try {
				byte[] bs = result.getBlob(2);
				if (bs==null || bs.length==0) {
					img.setImageBitmap(null);
				}
				else {
					Bitmap bmp = BitmapFactory.decodeByteArray(bs, 0 ,bs.length);
					img.setImageBitmap(bmp);
				}
			} catch (Exception e) {
				img.setImageBitmap(null);
			}
			
			int type = result.getInt(3);
			answer = result.getInt(4);
			
			// All four markers are reset so marks from the previous question do not carry over.
			imgA.setImageDrawable(this.getResources().getDrawable(R.drawable.btn_checked_1));
			imgB.setImageDrawable(this.getResources().getDrawable(R.drawable.btn_checked_1));
			imgC.setImageDrawable(this.getResources().getDrawable(R.drawable.btn_checked_1));
			imgD.setImageDrawable(this.getResources().getDrawable(R.drawable.btn_checked_1));

			// Type 1 shows four text options. Any other type is shown as true/false using only A
			// and B, with C and D hidden.
			if (type == 1) {
				lblA.setText("A. " + result.getString(5));
				lblB.setText("B. " + result.getString(6));
				lblC.setText("C. " + result.getString(7));
				lblD.setText("D. " + result.getString(8));
				cboC.setVisibility(View.VISIBLE);
				cboD.setVisibility(View.VISIBLE);
			} else {
				lblA.setText("A. 对");
				lblB.setText("B. 错");
				cboC.setVisibility(View.GONE);
				cboD.setVisibility(View.GONE);
			}
			
			// The remark is cleared here and refilled below only in show-answer mode.
			lblRemark.setText("");
		}
		result.close();
		db.close();
		// The pager shows the 1-based position. For example, index 0 of 7 questions shows 1/7.
		lblPager.setText("第 " + (index+1) + "/" + recordCount + " 道题");
		if (isShowAnswer) {
			if (answer==1) {
				imgA.setImageDrawable(this.getResources().getDrawable(R.drawable.radio_right));
			} else if (answer==2) {
				imgB.setImageDrawable(this.getResources().getDrawable(R.drawable.radio_right));
			} else if (answer==3) {
				imgC.setImageDrawable(this.getResources().getDrawable(R.drawable.radio_right));
			} else if (answer==4) {
				imgD.setImageDrawable(this.getResources().getDrawable(R.drawable.radio_right));
			}
			
			String showText = "答案解析：";
			showText += "\n　　";
			// Counts shown here are the stored values. Viewing a question in this mode does not
			// change them.
			SQLiteDatabase db3=CsDBHelper.helper.getReadableDatabase();
			String sql3="select Remark,Difficulty,ExamNumber,ErrorNumber from Subject1 where ID="+ids[index];
			Cursor result3=db3.rawQuery(sql3,null);
			if (result3.moveToFirst()) {
				showText += result3.getString(0);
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
	 * myAnswer is the tapped option number from 1 to 4, and iv is that option's marker.
	 */
	private void CheckAnswer(int myAnswer,ImageView iv) {
		imgA.setImageDrawable(this.getResources().getDrawable(R.drawable.btn_checked_1));
		imgB.setImageDrawable(this.getResources().getDrawable(R.drawable.btn_checked_1));
		imgC.setImageDrawable(this.getResources().getDrawable(R.drawable.btn_checked_1));
		imgD.setImageDrawable(this.getResources().getDrawable(R.drawable.btn_checked_1));
		
		if (answer==myAnswer) {
			iv.setImageDrawable(this.getResources().getDrawable(R.drawable.radio_right));
			lblRemark.setText("");
			Toast.makeText(PgExam1_Err.this, "回答正确！", Toast.LENGTH_SHORT).show();
			
			SQLiteDatabase db2=CsDBHelper.helper.getWritableDatabase();
			// A correct answer counts as an attempt only, so ErrorNumber is unchanged.
			String sql2="update Subject1 set ExamNumber=ExamNumber+1 where ID="+ids[index];
			db2.execSQL(sql2);
			db2.close();

			// Auto-advance stops at the last question, which then stays on screen with its correct
			// mark.
			if (isAutoNext && index<recordCount-1) {
				index++;
    			// ShowChoice resets the markers and the remark, so the next question starts
    			// unmarked.
    			ShowChoice();
			}
		} else {
			// The tapped marker is set to wrong first, then the right one is set. The two never
			// coincide, because this branch runs only when they differ.
			iv.setImageDrawable(this.getResources().getDrawable(R.drawable.radio_error));
			if (answer==1) {
				imgA.setImageDrawable(this.getResources().getDrawable(R.drawable.radio_right));
			} else if (answer==2) {
				imgB.setImageDrawable(this.getResources().getDrawable(R.drawable.radio_right));
			} else if (answer==3) {
				imgC.setImageDrawable(this.getResources().getDrawable(R.drawable.radio_right));
			} else if (answer==4) {
				imgD.setImageDrawable(this.getResources().getDrawable(R.drawable.radio_right));
			}
			
			String showText = "回答错误，解析：";
			showText += "\n　　";
			SQLiteDatabase db=CsDBHelper.helper.getReadableDatabase();
			String sql="select Remark,Difficulty,ExamNumber,ErrorNumber from Subject1 where ID="+ids[index];
			Cursor result=db.rawQuery(sql,null);
			if (result.moveToFirst()) {
				showText += result.getString(0);
				showText += "\n题目难度：" + result.getInt(1);
				// The counts are read before the update below, so adding 1 shows the values that
				// update will write. For example, stored 4 attempts and 2 errors display as 5 and
				// 3.
				showText += "\n练习次数：" + (result.getInt(2)+1);
				showText += "\n做错次数：" + (result.getInt(3)+1);
			}
			result.close();
			db.close();

			// This update must come after the read above, or the displayed counts would be one too
			// high.
			SQLiteDatabase db2=CsDBHelper.helper.getWritableDatabase();
			String sql2="update Subject1 set ExamNumber=ExamNumber+1,ErrorNumber=ErrorNumber+1 where ID="+ids[index];
			db2.execSQL(sql2);
			db2.close();

			lblRemark.setText(showText);
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The settings dialog opens every time the menu is about to show. onCreateOptionsMenu
		// returns true without adding items, so no menu list appears.
		new SetClick().onClick(null);
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	/**
	 * Builds the settings dialog each time it is opened, pre-filled from the current index and
	 * flags.
	 */
	class SetClick implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			LayoutInflater factory = LayoutInflater.from(PgExam1_Err.this.getApplicationContext());
			final View dialog = factory.inflate(R.layout.dialog_exam1_sx, null);

			EditText content = (EditText)dialog.findViewById(R.id.txtJump);
			// The jump field is pre-filled with the 1-based position of the current question.
			content.setText(index + 1+"");
			
			CheckBox cboNext = (CheckBox)dialog.findViewById(R.id.cboNext);
			cboNext.setChecked(isAutoNext);

			CheckBox cboAnswer = (CheckBox)dialog.findViewById(R.id.cboAnswer);
			cboAnswer.setChecked(isShowAnswer);

			AlertDialog.Builder builder2 = new AlertDialog.Builder(PgExam1_Err.this);
			builder2.setView(dialog);
			builder2.setTitle("设置：");
			builder2.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog2, int which) {
						}
					});
			builder2.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog2, int which) {
							CheckBox cboNext = (CheckBox)dialog.findViewById(R.id.cboNext);
							CheckBox cboAnswer = (CheckBox)dialog.findViewById(R.id.cboAnswer);
							int value = 0;
							// Uses the same 1 to 4 encoding that onCreate reads back. ShowChoice
							// is called only when answers become visible, so the mark and
							// explanation appear at once.
							if (cboNext.isChecked() && cboAnswer.isChecked()) {
								value = 1;
								isAutoNext = true;
								isShowAnswer = true;
								ShowChoice();
							} else if (cboNext.isChecked() && cboAnswer.isChecked()==false) {
								value = 2;
								isAutoNext = true;
								isShowAnswer = false;
							} else if (cboNext.isChecked()==false && cboAnswer.isChecked()) {
								value = 3;
								isAutoNext = false;
								isShowAnswer = true;
								ShowChoice();
							} else {
								value = 4;
								isAutoNext = false;
								isShowAnswer = false;
							}
							// Stored so the next opening of this screen starts with the same
							// flags.
							CsDBHelper.helper.setExam1_SX_Set(value);

							EditText txtContent = (EditText)dialog.findViewById(R.id.txtJump);
							int num;
							// An empty field, or a number too long to read, stays on the current
							// question.
							try {
								num = Integer.parseInt(txtContent.getText()
										.toString());
							} catch (NumberFormatException e) {
								num = index + 1;
							}
							// The check is on the 1-based number. A value out of range only shows
							// a message and leaves index unchanged.
							if (num < 1) {
								Toast.makeText(PgExam1_Err.this, "题号不得小于1",
										Toast.LENGTH_SHORT).show();
							} else if (num > recordCount) {
								Toast.makeText(PgExam1_Err.this, "题号不得大于"+recordCount,
										Toast.LENGTH_SHORT).show();
							} else {
								// Converts to a zero-based index. For example, entering 3 shows
								// ids[2].
								index = num - 1;
								ShowChoice();
							}
						}
					}).create().show();
		}

	}
	
}
