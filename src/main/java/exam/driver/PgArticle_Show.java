/*
 * Shows one article from the Content table and moves to the previous or next article of the same
 * subject. The article to show comes from the static ContentID, which the caller sets before the
 * activity starts. onCreate reads the title and body, finds the neighbours in the same order the
 * list uses, and reformats the body into indented paragraphs. Moving to a neighbour sets
 * ContentID, starts a new instance of this activity and finishes the current one.
 */
package exam.driver;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class PgArticle_Show extends Activity {

	public static int ContentID = 0;
	
	String title = "";
	String content = "";
	
	/**
	 * Neighbour IDs; -1 means there is none in that direction.
	 */
	int PreID = -1;
	int NextID = -1;

	TextView lblTitle = null;
	TextView lblContent = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pg_article_show);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		lblContent = (TextView) findViewById(R.id.lblContent);
		lblTitle = (TextView) findViewById(R.id.lblTitle);
		
		try {
			String sql = "select SubjectID,Title,Remark from Content where ContentID="+ContentID;
			SQLiteDatabase db = CsDBHelper.helper.getReadableDatabase();
			Cursor result = db.rawQuery(sql, null);
			result.moveToFirst();
			title = result.getString(1);
			content = result.getString(2);
			
			int SubjectID = result.getInt(0);
			result.close();

			// Uses the same ordering as the list screen, so previous and next match the order
			// shown there.
			sql="select ContentID from Content where SubjectID="+SubjectID+" order by Sorting desc, ContentID asc";
			Cursor result2 = db.rawQuery(sql, null);
			int firstID = 0;
			// firstID keeps the last ID seen before ContentID. Once ContentID is found, that ID
			// becomes PreID and the following row, if any, becomes NextID.
			while(result2.moveToNext()) {
				int id = result2.getInt(0);
				if(id != ContentID) {
					firstID = id;
				} else {
					if(firstID != 0)
						PreID = firstID;
					if(result2.moveToNext())
						NextID = result2.getInt(0);
					break;
				}
			}
			result2.close();
			db.close();
			
			//去除行首多余空白与空行
			content = content.trim()
					.replace("\n  ", "\n")
					.replace("\n ", "\n")
					.replace("\n　　", "\n")
					.replace("\n\n", "\n");
			
			//内容排版
			
			content = "　　" + content.replace("\n", "\n\n　　") + "\n\n";
			
			lblTitle.setText(title);
			lblContent.setText(content);
		} catch (Exception e) {			
			// Any failure, including no row for ContentID, leaves the labels empty; the buttons
			// below are still wired.
			Toast.makeText(this, "文章读取失败！", Toast.LENGTH_SHORT).show();
		}
		
		ImageView btn_return = (ImageView) findViewById(R.id.btn_return);
		btn_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				PgArticle_Show.this.finish();
			}
		});
		
		LinearLayout btnPrevious = (LinearLayout) findViewById(R.id.btnPrevious);
		btnPrevious.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (PreID == -1) {
					Toast.makeText(PgArticle_Show.this, "已是第一篇了！", Toast.LENGTH_SHORT).show();
				} else {
					// The new instance reads ContentID in its onCreate, so it has to be set before
					// startActivity. Finishing this instance keeps a single article screen on the
					// back stack.
					ContentID=PreID;
					Intent intent = new Intent();
					intent.setClass(PgArticle_Show.this, PgArticle_Show.class);
					PgArticle_Show.this.startActivity(intent);
					PgArticle_Show.this.finish();
				}
			}
		});
		
		LinearLayout btnNext = (LinearLayout) findViewById(R.id.btnNext);
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (NextID == -1) {
					Toast.makeText(PgArticle_Show.this, "最后一篇了！", Toast.LENGTH_SHORT).show();
				} else {
					ContentID=NextID;
					Intent intent = new Intent();
					intent.setClass(PgArticle_Show.this, PgArticle_Show.class);
					PgArticle_Show.this.startActivity(intent);
					PgArticle_Show.this.finish();
				}
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
}
