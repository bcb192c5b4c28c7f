/*
 * Tests the insurer master reload from the list menu, DrawingPath's draw, and the isNumeric
 * helpers of ClaimAdopter and NewCallActivity.
 */
package isc.app.autocareplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MasterAndHelpersTest extends AppTestSupport {

	@Test
	public void masterFromListMenuReloadsInsurersWithoutDoubles() {
		tables();
		// Removes one insurer first, so the reload must put it back once without adding copies of
		// the other three.
		db().execSQL("DELETE FROM mm_insurer WHERE insName='City Auto Assurance'");
		ListViewMainActivity list = list(listIntent());
		shadowOf(list).clickMenuItem(R.id.menu_master);
		SetMaster master = start(SetMaster.class, next(list));

		assertTrue(master.isFinishing());
		Cursor c = db().rawQuery("SELECT count(*), count(DISTINCT insName) FROM mm_insurer", null);
		c.moveToFirst();
		assertEquals("4 4", c.getInt(0) + " " + c.getInt(1));
		assertEquals(1, db().rawQuery("SELECT * FROM mm_insurer WHERE insName='City Auto Assurance'", null).getCount());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("4"));
	}

	@Test
	public void drawingPathDrawsItsPathWithItsPaint() {
		DrawingPath drawing = new DrawingPath();
		drawing.path = new Path();
		drawing.paint = new Paint();
		Object[] drawn = new Object[2];
		// A Canvas subclass records its drawPath arguments, so the test can check that draw passes
		// the same Path and Paint objects.
		drawing.draw(new Canvas() {
			@Override
			public void drawPath(Path path, Paint paint) {
				drawn[0] = path;
				drawn[1] = paint;
			}
		});
		assertSame(drawing.path, drawn[0]);
		assertSame(drawing.paint, drawn[1]);
	}

	@Test
	public void isNumericGivesValueOrZero() {
		assertEquals(12.5, ClaimAdopter.isNumeric("12.5"), 0);
		assertEquals(0, ClaimAdopter.isNumeric("abc"), 0);
		// A parsable value comes back as a number and anything else as 0. "1,5" is unparsable
		// because a comma isn't read as a decimal point.
		assertEquals(-3, NewCallActivity.isNumeric("-3"), 0);
		assertEquals(0, NewCallActivity.isNumeric("1,5"), 0);
	}
}
