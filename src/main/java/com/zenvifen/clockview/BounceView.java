/*
 * Draws one filled circle that moves a fixed step each frame and reverses at the view's edges.
 * onDraw advances and draws the ball, then asks for the next animation frame, so the motion goes
 * on only while frames are drawn. clear stops the motion and puts the position back to the -1
 * sentinel, and scaleSpeed sets the step and radius from a screen size.
 */
package com.zenvifen.clockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Bounce layer: a ball that moves on every frame and bounces off the edges of the view.
 */
public class BounceView extends View {

	private final Paint paint = new Paint();
	private float ballX = -1;
	private float ballY = -1;
	private float speedX = 4;
	private float speedY = 4;
	private float ballRadius = 20;
	private boolean moving = true;

	public BounceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xFF0099FF);
	}

	/**
	 * size is the longer side of the screen; the ball crosses it in about 200 frames. longSideY
	 * tells that the longer side is the height, so the ball moves faster along it.
	 */
	public void scaleSpeed(int size, boolean longSideY) {
		// For size 2000 the step is 10 px and the radius 50 px, with 6 px on the shorter axis.
		float speed = size / 200.0f;
		ballRadius = size / 40.0f;
		speedX = longSideY ? speed * 0.6f : speed;
		speedY = longSideY ? speed : speed * 0.6f;
	}

	public void clear() {
		moving = false;
		ballX = -1;
		ballY = -1;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!moving)
			return;
		// A negative x is the unset sentinel, so the first frame starts at the centre.
		if (ballX < 0) {
			ballX = getWidth() / 2.0f;
			ballY = getHeight() / 2.0f;
		}
		ballX += speedX;
		ballY += speedY;
		if (ballX < ballRadius || ballX > getWidth() - ballRadius) {
			speedX = -speedX;
			// Clamping keeps the ball inside: with width 400 and radius 20, x 387 becomes 380 and
			// the step is reversed.
			ballX = Math.max(ballRadius, Math.min(ballX, getWidth() - ballRadius));
		}
		if (ballY < ballRadius || ballY > getHeight() - ballRadius) {
			speedY = -speedY;
			ballY = Math.max(ballRadius, Math.min(ballY, getHeight() - ballRadius));
		}
		canvas.drawCircle(ballX, ballY, ballRadius, paint);
		// The next frame is asked for only while the view draws.
		postInvalidateOnAnimation();
	}
}
