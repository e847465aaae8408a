/*
 * Lists the article titles of the current subject ten per page and opens the tapped article.
 * onCreate loads every ContentID and Title for CsDBHelper.SubjectID into two parallel arrays,
 * restores the last page saved for that subject and shows it. ShowPage builds that page's rows and
 * saves the page number again each time. Tapping a row maps it back to its ContentID and hands it
 * to PgArticle_Show through a static field.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

public class PgArticle_List extends Activity {
	
	TextView lblPager = null;
	TextView lblTitle = null;
	int page = 1;
	int recordCount = 0;
	ListView lv = null;
	int pageCount = 1;
	
	int[] ids = null; 
	String[] list = null; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pg_article_list);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		lblPager = (TextView) findViewById(R.id.lblPager);
		lblTitle = (TextView) findViewById(R.id.lblTitle);
		lv = (ListView) findViewById(R.id.lvList);
		lv.setOnItemClickListener(new ItemClickListener());
		
		recordCount = CsDBHelper.helper.getCountSubject(CsDBHelper.SubjectID);
		// Rounds up to whole pages: 23 rows give 3 pages, and 20 rows give 2.
		pageCount = recordCount % 10 == 0 ? recordCount / 10 : recordCount / 10 + 1;
		
		SQLiteDatabase db = CsDBHelper.helper.getReadableDatabase();
		String sql = "select ContentID,Title from Content where SubjectID="+CsDBHelper.SubjectID+" order by Sorting desc, ContentID asc";
		Cursor result = db.rawQuery(sql, null);
		// Replaces the count from getCountSubject with the cursor's own row count, which ShowPage
		// then uses.
		recordCount = result.getCount();
		if (recordCount > 0){
			list = new String[recordCount];
			ids = new int[recordCount];
			for (int i = 0; i < recordCount; i++) {
				result.moveToNext();
				ids[i] = result.getInt(0);
				list[i] = result.getString(1);
			}
			result.close();
			db.close();
			
			// Restores the page saved in article.inf, or 1 if none is saved.
			page = CsDBHelper.helper.getArticle_Page(CsDBHelper.SubjectID);
			
			lblTitle.setText(CsDBHelper.helper.getSubjectName(CsDBHelper.SubjectID));
			ShowPage();
			
			LinearLayout btnNext = (LinearLayout) findViewById(R.id.btnNext);
			btnNext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (page == pageCount) {
						Toast.makeText(PgArticle_List.this, "已是最后一页！", Toast.LENGTH_SHORT).show();
					} else {
						page++;
						ShowPage();
					}
				}
			});
			
			LinearLayout btnPrevious = (LinearLayout) findViewById(R.id.btnPrevious);
			btnPrevious.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (page <= 1) {
						Toast.makeText(PgArticle_List.this, "已是第一页！", Toast.LENGTH_SHORT).show();
					} else {
						page--;
						ShowPage();
					}
				}
			});
			
			ImageView btn_return = (ImageView) findViewById(R.id.btn_return);
			btn_return.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					PgArticle_List.this.finish();
				}
			});
		} else {
			result.close();
			db.close();
			Toast.makeText(this, "尚无数据", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	private void ShowPage() {
		// Rows are sliced from the full arrays. On the last page only the remainder is shown: with
		// 23 rows, page 3 has start 20 and length 3, and the check below writes only k 0 to 2.
		int start = (page-1)*10;
    	int end = page*10;
    	int length = 10;
    	if(page==pageCount)
    		length = recordCount - start;
    	
    	String[] temp = new String[length];	
    	int k=0;
		for (int i=start; i<end; i++) {
			// Labels number rows across pages, so row 0 on page 3 reads "21. ".
			if (i<=recordCount-1)
				temp[k] = (page-1)*10+(k+1) + ". " + list[i];
    		k++;
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.listview_item, temp);
		lv.setAdapter(adapter);
		lblPager.setText("共"+recordCount+"条\n第"+page+"/"+pageCount+"页");
		
		// Saves the page on every display, so returning to this subject reopens the same page.
		CsDBHelper.helper.setArticle_Page(CsDBHelper.SubjectID, page);
	}
	
	//定义ListView选项事件
	public class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Turns the row position on the current page into an index in the full arrays; for
			// example, position 2 on page 3 is index 22.
			int index = (page-1)*10+position;
			
			// Must be set before startActivity, because PgArticle_Show reads this static field in
			// its onCreate.
			PgArticle_Show.ContentID=ids[index];
        	Intent intent = new Intent();
        	intent.setClass(PgArticle_List.this, PgArticle_Show.class);
        	PgArticle_List.this.startActivity(intent);
        }
    }
}
