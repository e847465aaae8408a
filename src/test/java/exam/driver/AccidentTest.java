/*
 * Opens the accident screen from PgMain and walks through every case in CsAccident_Data in both
 * directions. It checks the pager text, the question text and that the image changes at each step,
 * and that a toast appears when stepping past either end.
 */
package exam.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccidentTest {

	@Test
	public void accidentCasesStepToBothEndsEachWithItsImage() {
		PgAccident accident = App.open(App.start(), R.id.btnSG);
		int cases = new CsAccident_Data().Accident.length;
		int lastColour = 0;
		for (int i = 1; i <= cases; i++) {
			assertEquals("第 " + i + "/" + cases + " 道题", App.text(accident, R.id.lblPager));
			assertEquals(new CsAccident_Data().Accident[i - 1], App.text(accident, R.id.lblQuestion));
			Bitmap image = ((BitmapDrawable) ((ImageView) accident.findViewById(R.id.img)).getDrawable()).getBitmap();
			// The top-left pixel of each case's image must differ from the one before it. This is
			// a cheap check that stepping also swaps the picture; for the first case it is
			// compared with the starting value of 0.
			assertTrue(image.getPixel(0, 0) != lastColour);
			lastColour = image.getPixel(0, 0);
			App.tap(accident, R.id.btnNext);
		}
		assertEquals("已是最后一条！", App.toast());
		// From the last case it takes cases - 1 presses to get back to case 1. One more press must
		// then be refused with a toast.
		for (int i = 1; i < cases; i++) App.tap(accident, R.id.btnPrevious);
		assertEquals("第 1/" + cases + " 道题", App.text(accident, R.id.lblPager));
		App.tap(accident, R.id.btnPrevious);
		assertEquals("已是第一条！", App.toast());
	}
}
