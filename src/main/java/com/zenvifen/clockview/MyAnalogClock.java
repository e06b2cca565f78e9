/*
 * Custom View that draws an analog clock face and redraws itself once a second from a background
 * thread. start() launches a thread running run(), which loops while the volatile running flag is
 * set. Each pass calls updateTime, which copies the current hour, minute and second into fields
 * and posts a redraw. onDraw picks paint colors from the filledFace and darkMode switches, derives
 * every length and stroke width from the radius set through setSize, then draws the hands and the
 * face. configure, setHandColors, setOptions and setSize change fields that onDraw reads and
 * request a redraw; stop() clears the flag so the loop ends.
 */
package com.zenvifen.clockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class MyAnalogClock extends View implements Runnable {

	// clock hands
	private int hours, minutes, seconds;

	/**
	 * ARGB color ints applied through Paint.setColor in onDraw; which ones are used depends on
	 * filledFace and darkMode.
	 */
	private final int ringColor = -1071234954;
	private final int dimColor = -1058607377;
	private final int dialColor = -5388737;
	private final int accentColor = -47872;

	private final int numeralColor = -1062353345;

	private final int lightRingColor = -1058607377;
	private final int handColor = -1642769;
	private final int markerColor = -2132349201;
	private final int centerDotColor = -1075384593;
	private final int highlightColor = -2147444225;
	private final int highlightDimColor = -2135114564;
	private final int highlightAccent = -1073702401;
	private final int accentDimColor = -1061372740;
	private final int highlightColorAlt = -2147444225;
	private final int highlightDimColorAlt = -2135114564;
	
	/**
	 * Written by start and stop on the caller's thread and read by the worker loop; volatile makes
	 * the change visible to that loop.
	 */
	private volatile boolean running = false;
	private float centerX;
	private float centerY;

	/**
	 * The default radius 56 is half of the 112 default size. onDraw recomputes it on every frame
	 * as half of the smaller of sizeWidth and sizeHeight.
	 */
	private float radius = 56;
	private float sizeWidth = 112;
	private float sizeHeight = 112;

	/**
	 * filledFace and darkMode choose the color set. A faceStyle below 3 draws tick marks and plain
	 * hands; 3 or above draws numerals and hands with tails.
	 */
	boolean filledFace = true;
	boolean showSecondHand = false;
	boolean darkMode = false;
	int faceStyle = 2;
	private float markerLength;
	/**
	 * Used for the hour and minute hands only in filled, non-dark mode; setHandColors replaces
	 * them.
	 */
	int hourHandColor = 0xFFFFD700;
	int minuteHandColor = 0xFF0099FF;
	private final Typeface typeface = Typeface.DEFAULT;

	private float hourHandLength;
	private float minuteHandLength;
	private float secondHandLength;

	public MyAnalogClock(Context context) {
		this(context, null);
	}

	Context context;
	/**
	 * Paints are created once here with their style and anti-aliasing. Their colors, text size and
	 * stroke widths are set again on every onDraw, so switching modes needs no new paints.
	 */
	public MyAnalogClock(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		centerPaint = new Paint();
		centerPaint.setAntiAlias(true);
		centerPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		facePaint = new Paint();
		facePaint.setAntiAlias(true);
		facePaint.setStyle(Paint.Style.STROKE);

		faceStrokePaint = new Paint();
		faceStrokePaint.setAntiAlias(true);
		faceStrokePaint.setStyle(Paint.Style.STROKE);
		
		dotPaint = new Paint();
		dotPaint.setAntiAlias(true);
		dotPaint.setStyle(Paint.Style.FILL);

		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setStyle(Paint.Style.FILL);

		tickPaint = new Paint();
		tickPaint.setTextAlign(Paint.Align.CENTER);
		tickPaint.setAntiAlias(true);
		tickPaint.setStyle(Paint.Style.STROKE);

		twelvePaint = new Paint();
		twelvePaint.setTextAlign(Paint.Align.CENTER);
		twelvePaint.setAntiAlias(true);
		twelvePaint.setStyle(Paint.Style.STROKE);

		auxPaint = new Paint();	//not used for drawing
		auxPaint.setTextAlign(Paint.Align.CENTER);
		auxPaint.setAntiAlias(true);
		auxPaint.setStyle(Paint.Style.STROKE);

		secondHandPaint = new Paint();
		secondHandPaint.setTextAlign(Paint.Align.CENTER);
		secondHandPaint.setAntiAlias(true);
		secondHandPaint.setStyle(Paint.Style.STROKE);

		minuteHandPaint = new Paint();
		minuteHandPaint.setTextAlign(Paint.Align.CENTER);
		minuteHandPaint.setAntiAlias(true);
		minuteHandPaint.setStyle(Paint.Style.STROKE);

		hourHandPaint = new Paint();
		hourHandPaint.setTextAlign(Paint.Align.CENTER);
		hourHandPaint.setAntiAlias(true);
		hourHandPaint.setStyle(Paint.Style.STROKE);

		numeralPaint = new Paint();
		numeralPaint.setTextAlign(Paint.Align.CENTER);
		numeralPaint.setTypeface(Typeface.create(typeface, Typeface.BOLD_ITALIC));
		numeralPaint.setAntiAlias(true);

	}

	private void drawHands(Canvas canvas) {

		// Angles start at pi/2 and grow by 2*pi/12 per hour. Because drawHand subtracts cos and
		// sin from the center, pi/2 points straight up and pi points right, so the hands turn
		// clockwise. Hours 12 to 23 land on the same angles as 0 to 11.
		double hour = (Math.PI / 2) + hours * (2 * Math.PI) / 12;
		// The hour hand creeps pi/360 per minute and pi/21600 per second, so 60 minutes or 3600
		// seconds add pi/6, one full hour step. At 3:30 the hand sits halfway between 3 and 4.
		hour += (Math.PI / 360) * minutes + ((Math.PI / 21600) * seconds);

		double minute = (Math.PI / 2) + minutes * (2 * Math.PI) / 60;
		// pi/1800 per second adds exactly one minute step, pi/30, after 60 seconds.
		minute += (Math.PI / 1800) * seconds;

		double second = (Math.PI / 2) + seconds * (2 * Math.PI) / 60;

		// Styles below 3 draw plain hands. Higher styles draw tailed hands and, when the second
		// hand is shown, shorten the minute and second hands to 90 percent.
		if (faceStyle < 3) {
			drawHand(canvas, centerX, centerY, hour, hourHandLength, hourHandPaint, false);
			drawHand(canvas, centerX, centerY, minute, minuteHandLength, minuteHandPaint, false);

			if (showSecondHand) {
				drawHand(canvas, centerX, centerY, second, secondHandLength, secondHandPaint, false);
			}

		} else {
			drawHand(canvas, centerX, centerY, hour, hourHandLength, hourHandPaint, true);	//DUAL

			if (showSecondHand) {
				drawHand(canvas, centerX, centerY, minute, minuteHandLength*0.9f, minuteHandPaint, true);
				drawHand(canvas, centerX, centerY, second, secondHandLength*0.9f, secondHandPaint, true);
			} else {
				drawHand(canvas, centerX, centerY, minute, minuteHandLength, minuteHandPaint, true);
			}

		}

	}

	private void drawFace(Canvas canvas, float clockRadius) {
		if (faceStyle < 3) {
			// The center circle is smaller for numeral styles: radius/38 against radius/84, about
			// 1.47 against 0.67 at radius 56.
			canvas.drawCircle(centerX, centerY, clockRadius / 38, centerPaint);
		} else {
			canvas.drawCircle(centerX, centerY, clockRadius / 84, centerPaint);
		}

		if (filledFace) {
			// The ring is drawn at the radius minus half a marker with a stroke one marker wide,
			// so at radius 56 it covers about 51.3 to 56, the same band as the ticks. filledFace
			// only decides which paint, and so which color, draws it.
			canvas.drawCircle(centerX, centerY, clockRadius - markerLength / 2, facePaint);
		} else {
			canvas.drawCircle(centerX, centerY, clockRadius - markerLength / 2, faceStrokePaint);
		}

		for (int i = 0; i < 12; i++) {
			if (faceStyle < 3) {
				// Position 0 is 12 o'clock and uses twelvePaint, whose stroke is radius/20 against
				// radius/36 for the other ticks.
				if (i == 0) {
					drawTick(canvas, i, centerX, centerY,
							clockRadius,
							clockRadius - markerLength,
							0 + (2 * Math.PI / 12) * i + (Math.PI / 2),
							twelvePaint);
				} else {
					drawTick(canvas, i, centerX, centerY,
							clockRadius,
							clockRadius - markerLength,
							0 + (2 * Math.PI / 12) * i + (Math.PI / 2),
							tickPaint);
				}
			} else {
				// Numeral styles label the same twelve positions with numbers instead of tick
				// lines.
				if (i == 0) {
					drawNumeral(canvas, i, centerX, centerY,
							clockRadius,
							clockRadius - markerLength,
							0 + (2 * Math.PI / 12) * i + (Math.PI / 2),
							twelvePaint);
				} else {
					drawNumeral(canvas, i, centerX, centerY,
							clockRadius,
							clockRadius - markerLength,
							0 + (2 * Math.PI / 12) * i + (Math.PI / 2),
							tickPaint);
				}
			}
		}
	}

	private void drawHand(Canvas canvas, float centerX, float centerY, double angle, float handLength, Paint paint, boolean isDual) {

		if (isDual) {	//DUAL
			// The tail points the opposite way, at angle plus pi. Its length is always an eighth
			// of secondHandLength, whichever hand is drawn.
			double revAngleRadian = angle + Math.PI;
			float tailLength = secondHandLength / 8;

			float stopX = (float) (centerX - (tailLength * Math.cos(revAngleRadian)));
			float stopY = (float) (centerY - (tailLength * Math.sin(revAngleRadian)));
			canvas.drawLine(centerX, centerY, stopX, stopY, paint);
		}

		// Screen y grows downward, so subtracting the length times sin(angle) from centerY moves
		// the end up when the angle is pi/2.
		float stopX2 = (float) (centerX - (handLength * Math.cos(angle)));
		float stopY2 = (float) (centerY - (handLength * Math.sin(angle)));
		canvas.drawLine(centerX, centerY, stopX2, stopY2, paint);
	}

	private void drawTick(Canvas canvas, int i, float centerX, float centerY, float outerRadius, float innerRadius, double angle,
			Paint paint) {

		// Each tick runs along its angle from one marker length inside the edge out to the edge.
		float startX = (float) (centerX - (innerRadius * Math.cos(angle)));
		float startY = (float) (centerY - (innerRadius * Math.sin(angle)));
		float stopX = (float) (centerX - (outerRadius * Math.cos(angle)));
		float stopY = (float) (centerY - (outerRadius * Math.sin(angle)));
		canvas.drawLine(startX, startY, stopX, stopY, paint);
	}

	private Paint centerPaint;
	private Paint facePaint;
	private Paint faceStrokePaint;
	private Paint dotPaint;

	private Paint fillPaint;
	private Paint tickPaint;
	private Paint twelvePaint;
	private Paint auxPaint;

	private Paint numeralPaint;
	private Paint secondHandPaint;
	private Paint minuteHandPaint;
	private Paint hourHandPaint;
	private void drawNumeral(Canvas canvas, int i, float centerX, float centerY, float outerRadius, float innerRadius, double angle,
			Paint paint) {
		String tmpStr;
		// Position 0 is labelled 12; every other position shows its own index.
		tmpStr = String.valueOf((i == 0) ? 12 : i);

		float textHeight = numeralPaint.getTextSize();

		float numeralCenterX;
		float numeralCenterY;

		// draw numerals
		numeralCenterX = (float) (centerX - ((innerRadius - textHeight) * Math.cos(angle)));
		numeralCenterY = (float) (centerY - ((innerRadius - textHeight) * Math.sin(angle)));

		// drawText puts the baseline at y and the glyphs rise toward the center on the lower half,
		// positions 3 to 9. These numerals are therefore moved out to only a quarter text height
		// inside.
		if (i >= 3 && i <= 9) {
			numeralCenterX = (float) (centerX - ((innerRadius - textHeight	/ 4) * Math.cos(angle)));
			numeralCenterY = (float) (centerY - ((innerRadius - textHeight	/ 4) * Math.sin(angle)));
		}

		// 3 and 9 lie on the horizontal axis, so lowering the baseline by a quarter text height
		// centers their glyphs on it instead of leaving them above it.
		if (i == 3 || i == 9) {
			numeralCenterY += (textHeight/4);
		}

		canvas.drawText(tmpStr, numeralCenterX, numeralCenterY, numeralPaint);
	}
		
	/**
	 * Each call starts a new thread running run(). stop() only clears the flag, so that thread
	 * ends after its current one-second sleep.
	 */
	public void start() {
		running = true;
		Thread t = new Thread(this);
		t.start();
	}
	
	/**
	 * These sizes only feed the radius in onDraw. The view's measured size, and the center taken
	 * from getWidth and getHeight, are unaffected.
	 */
	public void setSize(float subWidth, float subHeight) {
		sizeWidth = subWidth;
		sizeHeight = subHeight;

		this.postInvalidate();
	}	
	
	/**
	 * Takes effect only when the face is filled and darkMode is off; the other color sets ignore
	 * these values.
	 */
	public void setHandColors(int hourColor, int minuteColor) {
		hourHandColor = hourColor;
		minuteHandColor = minuteColor;
		this.postInvalidate();
	}
	
	/**
	 * A redraw is posted so the change shows before the next tick.
	 */
	public void configure(boolean filled, int newFaceStyle, boolean newShowSecondHand) {
		filledFace = filled;	//fill dial
		faceStyle = newFaceStyle;		//face theme
		showSecondHand = newShowSecondHand; //show second hand
		this.postInvalidate();
	}

	public void stop() {
		running = false;
	}

	public void updateTime() {

		// The default time zone is read on each call, so a zone change shows on the next tick.
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		calendar.setTime(new Date());

		hours = calendar.get(Calendar.HOUR_OF_DAY);
		minutes = calendar.get(Calendar.MINUTE);

		if (showSecondHand) {
			seconds = calendar.get(Calendar.SECOND);
		} else {
			// With the second hand hidden, seconds is forced to 0, so the hour and minute hands
			// advance only in whole-minute steps.
			seconds = 0;
		}
		
		// postInvalidate queues the redraw on the UI thread, which lets the worker thread call it.
		this.postInvalidate();

	}

	@Override
	protected void onDraw(Canvas canvas) {	
		super.onDraw(canvas);
		if (filledFace) {
			if (darkMode) {
				centerPaint.setColor(highlightAccent);
				facePaint.setColor(highlightColor);
				dotPaint.setColor(highlightColor);
				tickPaint.setColor(highlightColor);
				twelvePaint.setColor(highlightColor);
				auxPaint.setColor(highlightColor);
				hourHandPaint.setColor(highlightColor);
				minuteHandPaint.setColor(highlightColor);
				secondHandPaint.setColor(highlightColor);
				numeralPaint.setColor(highlightColor);

			} else {
				centerPaint.setColor(dialColor);
				facePaint.setColor(ringColor);
				dotPaint.setColor(centerDotColor);
				tickPaint.setColor(markerColor);
				twelvePaint.setColor(markerColor);
				auxPaint.setColor(markerColor);
				hourHandPaint.setColor(hourHandColor);
				minuteHandPaint.setColor(minuteHandColor);
				secondHandPaint.setColor(accentColor);
				numeralPaint.setColor(numeralColor);

			}
		} else {
			if (darkMode) {
				centerPaint.setColor(accentDimColor);
				faceStrokePaint.setColor(highlightDimColor);
				fillPaint.setColor(highlightDimColor);
				tickPaint.setColor(highlightDimColor);
				twelvePaint.setColor(highlightDimColor);
				auxPaint.setColor(highlightDimColor);
				hourHandPaint.setColor(highlightDimColor);
				minuteHandPaint.setColor(highlightDimColor);
				secondHandPaint.setColor(highlightDimColor);
				numeralPaint.setColor(highlightDimColor);

			} else {				
				centerPaint.setColor(handColor);
				faceStrokePaint.setColor(lightRingColor);
				fillPaint.setColor(centerDotColor);
				tickPaint.setColor(markerColor);
				twelvePaint.setColor(markerColor);
				auxPaint.setColor(markerColor);
				hourHandPaint.setColor(handColor);
				minuteHandPaint.setColor(handColor);
				secondHandPaint.setColor(handColor);
				numeralPaint.setColor(lightRingColor);

			}
		}

		// The center comes from the laid-out view size, while the radius comes from the setSize
		// values, so the dial stays centered whatever size is set.
		centerX = getWidth() / 2.0f;
		centerY = getHeight() / 2.0f;

		// With the default 112 by 112, radius is 56 and markerLength is about 4.67.
		radius = (sizeWidth <= sizeHeight ? sizeWidth : sizeHeight) /2;
		markerLength = radius / 12;

		numeralPaint.setTextSize(radius / 7);
		centerPaint.setStrokeWidth(radius / 18);
		facePaint.setStrokeWidth(radius / 12);
		faceStrokePaint.setStrokeWidth(radius / 12);

		tickPaint.setStrokeWidth(radius / 36);
		twelvePaint.setStrokeWidth(radius / 20);
		auxPaint.setStrokeWidth(radius / 70);
		hourHandPaint.setStrokeWidth(radius / 15.7f);
		minuteHandPaint.setStrokeWidth(radius / 22);

		secondHandPaint.setStrokeWidth(radius / 70);
		hourHandPaint.setStrokeCap(Paint.Cap.ROUND);
		minuteHandPaint.setStrokeCap(Paint.Cap.ROUND);

		// At radius 56 the hour hand is 28 for styles below 3 or about 24.9 otherwise; the minute
		// hand is 42 and the second hand about 46.7.
		if (faceStyle < 3) {
			hourHandLength = radius - radius/2;
		} else {
			hourHandLength = radius - radius/1.8f;
		}
		minuteHandLength = radius - radius/4;
		secondHandLength = radius - radius/6;
		
		// The hands are drawn first and the face after, so the center dot, ring and markers paint
		// over the hands where they overlap.
		drawHands(canvas);
		
		drawFace(canvas, radius);
		
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void run() {
		// Every exception is caught inside the loop, including an interrupt during the sleep, so
		// only clearing running ends it.
		while (running) {
			try {
				updateTime();
				Thread.sleep(1000); // Pause for 1 Second
				
			} catch (java.lang.NullPointerException e) {
			} catch (java.lang.UnsupportedOperationException e) {
			} catch ( RuntimeException e) {

			} catch (Exception e) {

			}
		}
	}

	/**
	 * After this every paint is null and onDraw dereferences them, so call it only once the view
	 * will not draw again.
	 */
	public void releasePaints() {
		this.centerPaint = null;
		this.facePaint = null;
		this.faceStrokePaint = null;
		this.dotPaint = null;
		
		this.fillPaint = null;
		this.tickPaint = null;
		this.twelvePaint = null;
		this.auxPaint = null;
		
		this.secondHandPaint = null;
		this.minuteHandPaint = null;
		this.hourHandPaint = null;
		this.numeralPaint = null;
	}

	/**
	 * The flag switches onDraw to the highlight color sets, for both filled and outlined faces.
	 */
	public void setOptions(boolean isHighlightMode) {
		darkMode = isHighlightMode;
		this.postInvalidate();
	}	

}
