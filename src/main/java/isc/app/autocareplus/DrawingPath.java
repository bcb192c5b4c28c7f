/*
 * Pairs a path with the paint used to draw it on a canvas.
 */
package isc.app.autocareplus;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public class DrawingPath {
	public Paint paint;
	public Path path;

	public void draw(Canvas canvas) {
		canvas.drawPath(path, paint);
	}
}
