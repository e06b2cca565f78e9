/*
 * A drawing layer that turns touch gestures into one Path. Down starts a stroke, move appends
 * smoothed curves and up ends the stroke at the lift point. Every change calls invalidate, so
 * onDraw repaints the whole path with the single Paint. Strokes accumulate until clear resets the
 * path.
 */
package com.zenvifen.clockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Memo layer: draws the strokes of the finger in the pen colour until clear is called.
 */
public class SignatureView extends View {

	private final Path path = new Path();
	private final Paint paint = new Paint();
	/**
	 * The previous touch point, which the next move uses as its curve control point.
	 */
	private float lastX;
	private float lastY;

	public SignatureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		// The width is 6 density-independent units scaled to pixels; for example, density 2 gives
		// a 12 px stroke.
		paint.setStrokeWidth(6 * context.getResources().getDisplayMetrics().density);
		paint.setColor(0xFFFFD700);
	}

	/**
	 * All strokes share one path and one paint, so a new colour repaints earlier strokes too, not
	 * only later ones.
	 */
	public void setQPenColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	public void clear() {
		path.reset();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawPath(path, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				path.moveTo(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				// Each step is a curve through the midpoint, so the stroke stays smooth.
				path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
				break;
			case MotionEvent.ACTION_UP:
				path.lineTo(x, y);
				break;
			default:
				// Other actions, such as cancel, return false so the event is not consumed, and
				// the saved point stays unchanged.
				return false;
		}
		// Saved for every handled action, including down, so the first move of a stroke curves
		// from its own start point.
		lastX = x;
		lastY = y;
		invalidate();
		return true;
	}
}
