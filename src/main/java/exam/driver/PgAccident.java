/*
 * Shows one entry of a fixed text list at a time, together with a matching image from the app
 * assets; previous and next buttons move through the list. The index field is the only state.
 * ShowChoice renders whatever entry it points at, and the buttons keep it between 0 and
 * recordCount - 1, showing a toast at either end.
 */
package exam.driver;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;

public class PgAccident extends Activity {
	
	TextView lblQuestion = null;
	TextView lblPager = null;
	ImageView img = null;
	int index = 0;
	int recordCount = 0;
	/**
	 * Entry texts; entry i pairs with asset image number i + 1.
	 */
	String[] data = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pg_more_accident);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		lblQuestion = (TextView) findViewById(R.id.lblQuestion);
		lblPager = (TextView) findViewById(R.id.lblPager);
		img = (ImageView) findViewById(R.id.img);
		
		//数据源
		data = new CsAccident_Data().Accident;
    	recordCount = data.length;
    	
    	ShowChoice();
    	
    	LinearLayout btnPrevious = (LinearLayout) findViewById(R.id.btnPrevious);
		btnPrevious.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (index <= 0) {
					Toast.makeText(PgAccident.this, "已是第一条！", Toast.LENGTH_SHORT).show();
				} else {
					index--;
					ShowChoice();
				}
			}
		});
		
		LinearLayout btnNext = (LinearLayout) findViewById(R.id.btnNext);
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (index >= recordCount - 1) {
					Toast.makeText(PgAccident.this, "已是最后一条！", Toast.LENGTH_SHORT).show();
				} else {
					index++;
					ShowChoice();
				}
			}
		});
		
		ImageView btn_return = (ImageView) findViewById(R.id.btn_return);
		btn_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				PgAccident.this.finish();
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	private void ShowChoice() {
    	// Asset images are numbered from 1, so entry 0 loads Accident/l1.db3. The file is decoded
    	// as a bitmap whatever its extension.
    	Bitmap bmp = ReadImage("Accident/l"+(index+1)+".db3");
    	img.setImageBitmap(bmp);
    	lblQuestion.setText(data[index]);
    	// Shows a 1-based position; for example, index 4 of 30 entries reads 5/30.
    	lblPager.setText("第 " + (index+1) + "/" + recordCount + " 道题");
    }
	
	/**
	 * Returns null when the asset can't be opened or decoded, which leaves the ImageView without
	 * an image.
	 */
	public Bitmap ReadImage(String path) {
		Bitmap image;
		try {
			AssetManager am = getAssets();
			InputStream is = am.open(path);
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			image = null;
		}
		return image;
	}
}
