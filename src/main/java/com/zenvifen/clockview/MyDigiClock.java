/*
 * Draws a scaled digital clock, a date and status line, and up to three world-time lines onto a
 * View, redrawn once a second by a background thread that start() launches and stop() ends.
 * Callers push settings through setDisplayOptions, setLayout, setLines, setColors and setOptions,
 * each storing fields and posting a redraw. Sizes come only from the width and height passed to
 * setLayout, not from measurement. onDraw picks colours, derives text sizes from a 374.4 reference
 * width, then calls drawTime, drawDate and drawLines in order, because each stores the baseline
 * the next stacks below.
 */
package com.zenvifen.clockview;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.BatteryManager;
import android.util.AttributeSet;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class MyDigiClock extends View implements Runnable {

	/**
	 * baseTextSize is the time's size at the 374.4 reference width and 100 percent scale;
	 * normalColor and dimColor serve when customColors is off, and accentColor is used for night
	 * mode with custom colours.
	 */
	private final float baseTextSize = 84.0f;
	private final int normalColor = 0xC0E6EEEF;
    private final int accentColor = 0x800099FF;
    private final int dimColor = 0x80BCBCBC;

	Context context;
	Paint timePaint;
	Paint ampmPaint;
    Paint secondsPaint;
	Paint datePaint;
    Paint linePaint;
	private float viewWidth;
	private float viewHeight;
    int languageIndex = 0;
	/**
	 * volatile so the false written by stop() on the caller's thread is seen by the loop in run().
	 */
	private volatile boolean running = false;
	Typeface typeface = null;
	
	private boolean customColors = true;
	private boolean showDate = true;
	private boolean use24Hour = false;
	private boolean showSeconds = false;
	private boolean showExtraLines = true;
    private boolean showBattery = true;
	private boolean showTemperature = false;
	private boolean useFahrenheit = false;
	private boolean nightMode = false;
	private boolean widthLimited = true;
	private boolean fixedScale = false;
    private int verticalPercent = 0;
    private int scalePercent = 80;
    private int dateFormatIndex = 1;
    /**
     * Three world-time slots; drawLines treats an id of length 0 or 1 as an unused slot, and each
     * label starts its slot's text.
     */
    private String lineZoneIds[] = {"", "", ""};
    private String lineLabels[] = {"", "", ""};

	ClockFormatter formatter;
	
	/**
	 * Layout values computed during a draw pass and read by later steps of the same pass: textY
	 * feeds drawDate and secondLineY feeds drawLines.
	 */
	private float centerY;
	float verticalOffset;
	float textX;
	float textY;
	float secondLineY;

	float gap;
	float lineSpacing;

	private int primaryColor;
	private int secondaryColor;
	private int tertiaryColor;
	
	public MyDigiClock(Context context) {
		this(context, null);
	}

	public MyDigiClock(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
        formatter = new ClockFormatter();
		primaryColor = 0xFFFFD700;
		secondaryColor = 0xFFFFD700;
		tertiaryColor = 0xFF0099FF;
		this.context = ctx;
		timePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		timePaint.setStyle(Paint.Style.FILL);
		ampmPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ampmPaint.setStyle(Paint.Style.FILL);
        secondsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        secondsPaint.setStyle(Paint.Style.FILL);
		datePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		datePaint.setStyle(Paint.Style.FILL);
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setStyle(Paint.Style.FILL);
	}

	/**
	 * 문자열의 높이를 구한다.
	 * @param p 페인트
	 * @param value 문자열
	 * @return 문자열의 높이
	 */
	private float textHeight(Paint p, String value) {
		// Uses the tight bounds of the actual glyphs, so the height depends on the characters
		// drawn rather than the font's line height; empty text gives 0 without measuring.
		float result;
		
		if (value.length() < 1) {
			result = 0.0f;
		} else {
			Rect r = new Rect();  
			
			p.getTextBounds(value, 0, value.length(), r);
			result = r.height();
		}
		return result;
	}

	/**
	 * 배터리 온도를 구한다.
	 * @param fahrenheit 화씨 여부
	 * @return 배터리 온도
	 */
	private int getTemperature(boolean fahrenheit) {
		// Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast returns the
		// last battery intent at once without subscribing.
		Intent batteryTemp = context.getApplicationContext().registerReceiver(
                null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	    // EXTRA_TEMPERATURE is in tenths of a degree Celsius, and the integer division drops the
	    // fraction: for example, 287 gives 28, and Fahrenheit then gives round(28 * 9 / 5 + 32) =
	    // round(82.4) = 82.
	    int temp = Math.round( batteryTemp.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10);
        if (fahrenheit) {
            return Math.round(temp * 9.0f / 5.0f + 32.0f);
        } else {
            return temp;
        }
	}

	/**
	 * 시간을 출력한다.
	 * @param canvas 캔버스
	 */
    private void drawTime(Canvas canvas) {
        String timeString;
        String sideText;
        // Pattern kk yields hours 1 to 24, so the first hour of the day reads 24; the 24-hour
        // branch rewrites that case as 0:mm, e.g. 24:05 becomes 0:05.
        String hourText = formatTime("kk");

		if (use24Hour) { // 24시 표시 형식일 경우
            if (Integer.parseInt(hourText) == 24) {
                timeString = "0:" + formatTime("mm");
            } else {
                timeString = formatTime("kk:mm");
            }
		} else { // 12시 표시 형식일 경우
			timeString = formatTime("h:mm");
		}
		// 시간 길이 구하기
		float timeWidth = timePaint.measureText(timeString);
		// 시간 높이 구하기
		float timeHeight = textHeight(timePaint, timeString);
		// 시간 가로 위치 구하기
		textX = (viewWidth - timeWidth) / 2.0f;
		// A time string wider than the view starts at the left edge instead of a negative x.
		if (textX < 0) {
			textX = 0;
		}
		// 시간 세로 위치 구하기
		if ((verticalPercent < 1) || (verticalPercent > 99)) {
            // With verticalPercent outside 1..99 the clock is centred. With extra lines below, the
            // baseline sits on the centre to leave room for them. Without them, adding half the
            // glyph height centres the digits themselves.
            if (showExtraLines) {
                textY = centerY;
            } else {
                textY = centerY + timeHeight / 2.0f;
            }
        } else {
            // The top of the digits lands at verticalOffset; e.g. height 800 and 25 percent gives
            // centerY 400, offset 100 and baseline 100 + timeHeight.
            textY = verticalOffset + timeHeight ;
        }
		canvas.drawText(timeString, textX, textY, timePaint);
		
		if (!use24Hour) { // 12시 표시 형식일 경우 AM/PM을 출력한다.
            sideText = Calendar.getInstance().get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM";
            float ampmWidth = ampmPaint.measureText(sideText);
            float ampmHeight = textHeight(ampmPaint, sideText);
            // AM/PM sits left of the time, separated by gap, and its baseline is chosen so its
            // middle lines up with the middle of the time digits.
            float ampmX = textX - ampmWidth - gap;

		    if (ampmX < 0.0f) {
                ampmX = 0.0f;
            }
            float ampmY = textY - timeHeight / 2.0f + ampmHeight / 2.0f;
            canvas.drawText(sideText, ampmX, ampmY, ampmPaint);
        }
        if (showSeconds) { // 시간의 초단위를 출력한다.
            // Seconds are drawn right of the time, gap apart, on the same baseline, using the
            // half-size seconds paint set in onDraw.
            Calendar cal = Calendar.getInstance(TimeZone.getDefault());
            cal.setTime(new Date());
            int sec = cal.get(Calendar.SECOND);
            sideText = String.format("%02d", sec);
            float secValueX = textX + timeWidth + gap;
            if (secValueX < 0.0f) {
                secValueX = 0.0f;
            }
            canvas.drawText(sideText, secValueX, textY, secondsPaint);
        }
	}

	/**
	 * 날자를 출력한다.
	 * @param canvas 캔버스
	 */
	private void drawDate(Canvas canvas) {
        String dateText = "";

        // dateFormatIndex 1 to 5 picks from the formatter's long date patterns (index minus one),
        // using the Paren array when languageIndex is above 0; 6 passes true and higher values
        // pass false to formatDateForLocale.
        if (showDate) { // 날자를 출력한다.
            if (dateFormatIndex < 6) {
                if (languageIndex > 0) {
                    dateText = formatter.formatNow(formatter.longDateFormatsParen[dateFormatIndex - 1]);
                } else {
                    dateText = formatter.formatNow(formatter.longDateFormats[dateFormatIndex - 1]);
                }
            } else if (dateFormatIndex == 6)
                dateText = formatter.formatDateForLocale(languageIndex, true);
            else
                dateText = formatter.formatDateForLocale(languageIndex, false);
        }

        // Level over scale gives a fraction, e.g. 45 of 100 gives 45 percent. Below 100 an arrow
        // marks charging (up) or not (down). The separator is added only when date text comes
        // before it.
        if (showBattery) { // 배터리 상태 표시일 경우
            int percent = (int)Math.round(getCurrentBatteryLevel() * 100.0);
            String batteryString = "";
            if (percent < 100) {
                batteryString = isCharging() ? "↑" : "↓";
            }
            if (showDate) {
                dateText += "\u318d" + String.valueOf(percent) + "%" + batteryString;
            } else {
                dateText += String.valueOf(percent) + "%" + batteryString;
            }
        }
		// Same separator rule: it is added only when a date or battery part already precedes the
		// temperature.
		if (showTemperature) {
			if (useFahrenheit) {
                if ((showDate) || (showBattery)) {
                    dateText += "\u318d" + String.valueOf(getTemperature(true)) + "℉";
                } else {
                    dateText += String.valueOf(getTemperature(true)) + "℉";
                }
            } else if ((showDate) || (showBattery)) {
                dateText += "\u318d" + String.valueOf(getTemperature(false)) + "℃";
            } else {
                dateText += String.valueOf(getTemperature(false)) + "℃";
            }
		}

		float dateWidth = datePaint.measureText(dateText);
		float dateHeight = textHeight(datePaint, dateText);
        float dateX = (viewWidth - dateWidth) / 2.0f;
		if (dateX < 0.0f) {
            dateX = 0.0f;
        }

        // When no second line is drawn, secondLineY falls back to textY so world-time lines start
        // straight under the time.
        if ((showDate) || (showBattery) || (showTemperature)) {
            secondLineY = textY + lineSpacing + dateHeight;
            canvas.drawText(dateText, dateX, secondLineY, datePaint);
        } else {
            secondLineY = textY;
        }
	}

	/**
	 * 세계시를 출력한다.
	 * @param canvas 캔버스
	 */
	private void drawLines(Canvas canvas) {
        String timeText[] = {"","",""};

        // 날짜와 시간 정보를 조합한다.
        for (int i = 0; i < 3; i++) {
            // Empty or one-character ids mark the slot as unused, so it gets no text and is
            // skipped when drawing.
            if (lineZoneIds[i].length() > 1) { // 출력할 타임존이 있을 경우
                timeText[i] = lineLabels[i];
                if (showDate) { // 날자를 표시할 경우
                    if (dateFormatIndex < 6) {
                        if (languageIndex > 0) {
                            timeText[i] += "\u318d" + formatter.formatNowInZone(formatter.shortDateFormatsParen[dateFormatIndex - 1], lineZoneIds[i]);
                        } else {
                            timeText[i] += "\u318d" + formatter.formatNowInZone(formatter.shortDateFormats[dateFormatIndex - 1], lineZoneIds[i]);
                        }
                    } else if (dateFormatIndex == 6)
                        timeText[i] += "\u318d" + formatter.formatCurrentDate(languageIndex, lineZoneIds[i], true);
                    else
                        timeText[i] += "\u318d" + formatter.formatCurrentDate(languageIndex, lineZoneIds[i], false);
                }
                // 시간표시
                if (use24Hour) { // 24시 표시 형식인 경우
                    // The 24 from kk is again shown as 0. In 12-hour mode, languageIndex above 0
                    // puts the AM/PM marker before the time, otherwise after it.
                    if (languageIndex > 0) {
                        if (Integer.parseInt(formatter.formatZonedTime("kk", lineZoneIds[i])) == 24) {
                            timeText[i] += "\u318d" + "0:" + formatter.formatZonedTime("mm", lineZoneIds[i]);
                        } else {
                            timeText[i] += "\u318d" + formatter.formatZonedTime("kk:mm", lineZoneIds[i]);
                        }
                    } else {
                        if (Integer.parseInt(formatter.formatZonedTime("kk", lineZoneIds[i])) == 24) {
                            timeText[i] += "\u318d" + "0:" + formatter.formatZonedTime("mm", lineZoneIds[i]);
                        } else {
                            timeText[i] += "\u318d" + formatter.formatZonedTime("kk:mm", lineZoneIds[i]);
                        }
                    }
                } else { // 12시간 표시 형식인 경우
                    if (languageIndex > 0) {
                        if (Integer.parseInt(formatter.formatZonedTime("kk", lineZoneIds[i])) == 24) {
                            timeText[i] += "\u318d" + formatter.formatZonedTime("aa", lineZoneIds[i]) + " 0:" + formatter.formatZonedTime("mm", lineZoneIds[i]);
                        } else {
                            timeText[i] += "\u318d" + formatter.formatZonedTime("aa h:mm", lineZoneIds[i]);
                        }
                    } else {
                        if (Integer.parseInt(formatter.formatZonedTime("kk", lineZoneIds[i])) == 24) {
                            timeText[i] += "\u318d" + "0:" + formatter.formatZonedTime("mm", lineZoneIds[i]) + formatter.formatZonedTime(" aa", lineZoneIds[i]);
                        } else {
                            timeText[i] += "\u318d" + formatter.formatZonedTime("h:mm aa", lineZoneIds[i]);
                        }
                    }
                }
            } else {
                timeText[i] = "";
            }
        }

        // skip counts only drawn lines, so unused slots leave no gap: with slots 0 and 2 filled,
        // they land one and two steps of h + lineSpacing below secondLineY.
        int skip = 1;
        for (int i = 0; i < 3; i++) {
            if (timeText[i].length() > 1) { // 출력
                float w = linePaint.measureText(timeText[i]);
                float h = textHeight(linePaint, timeText[i]);
                float x = (viewWidth - w) / 2.0f;
                if (x < 0) {
                    x = 0;
                }
                float y = secondLineY + (h + lineSpacing) * skip ;
                canvas.drawText(timeText[i], x, y, linePaint);
                skip++;
            }
        }
	}

    private double getCurrentBatteryLevel() {
        Intent batteryIntent = context.getApplicationContext().registerReceiver(
                null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // The -1 defaults detect missing extras, in which case the method returns -1 instead of a
        // fraction.
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        if (level >= 0 && scale > 0) {
            return ((double) level) / (double) scale;
        } else {
            return -1;
        }
    }

    public String formatTime(String format) {
        Locale loc = Locale.getDefault();
        SimpleDateFormat sdf = new SimpleDateFormat(format, loc);
        return sdf.format(new Date());
    }

	/**
	 * Each call starts another redraw thread; all of them share the running flag, so one stop()
	 * ends each at its next loop check.
	 */
	public void start() {
        running = true;
        Thread t = new Thread(this);
        t.start();
	}

    public void setColors(int color1, int color2, int color3) {
        primaryColor = color1;
        secondaryColor = color2;
        tertiaryColor = color3;
        postInvalidate();
    }

    public void setDisplayOptions(
			Typeface ty,
			boolean showDate,
			boolean showSeconds,
			boolean use24Hour,
			boolean showExtraLines,
			boolean showBattery,
			boolean showTemp,
			boolean useFahrenheit,
			int dateFormatIndex,
            int languageIndex) {
		this.typeface = ty;
		this.showDate = showDate;
		this.showSeconds = showSeconds;
		this.use24Hour = use24Hour;
		this.showExtraLines = showExtraLines;
        this.showBattery = showBattery;
		this.showTemperature = showTemp;
		this.useFahrenheit = useFahrenheit;
		this.dateFormatIndex = dateFormatIndex;
        this.languageIndex = languageIndex;
		postInvalidate();
	}

	public void setLayout(boolean useCustomColors, boolean sizeLock, int percentY, int percentSize, float width, float height) {
		this.customColors = useCustomColors;
		this.fixedScale = sizeLock;
        this.verticalPercent = percentY;
		this.scalePercent = percentSize;
		this.viewWidth = width;
		this.viewHeight = height;
		// Portrait or square sizes set widthLimited, which makes onDraw scale from the width;
		// otherwise the height is used.
		this.widthLimited = (width <= height);
		postInvalidate();
	}

	/**
	 * Both arrays need at least three entries. drawLines calls length() on each zone id, so
	 * these must not be null.
	 */
	public void setLines(String zoneIds[], String labels[]) {
		this.lineZoneIds[0] = zoneIds[0];
        this.lineZoneIds[1] = zoneIds[1];
        this.lineZoneIds[2] = zoneIds[2];
        this.lineLabels[0] = labels[0];
        this.lineLabels[1] = labels[1];
        this.lineLabels[2] = labels[2];
		postInvalidate();
	}

    public void stop() {
        running = false;
    }

    public void invalidateView() {
        postInvalidate();
    }

    public boolean isCharging() {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = context.getApplicationContext().registerReceiver(null, ifilter);

        int plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

        // Counts as charging while the status reports charging, or when plugged in and already
        // full.
        boolean isCharging = ((status == BatteryManager.BATTERY_STATUS_CHARGING) ||
                ((plugged > 0) && (status == BatteryManager.BATTERY_STATUS_FULL)));
		return isCharging;
	}

	/**
	 * onDraw uses these paints without checks, so this belongs only after the view has stopped
	 * drawing.
	 */
	public void release() {
		timePaint = null;
		ampmPaint = null;
		secondsPaint = null;
		datePaint = null;
		linePaint = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// customColors picks the caller's colours (or accentColor at night) over the fixed normal
		// and dim colours; every paint gets a colour on each frame before drawing.
		if (customColors) {
			if (nightMode) {
			    // 야간 모드일 경우
                timePaint.setColor(accentColor);
				ampmPaint.setColor(accentColor);
                secondsPaint.setColor(accentColor);
                datePaint.setColor(accentColor);
                linePaint.setColor(accentColor);
			}	else	{
                timePaint.setColor(primaryColor);
                ampmPaint.setColor(primaryColor);
                secondsPaint.setColor(primaryColor);
                datePaint.setColor(secondaryColor);
                linePaint.setColor(tertiaryColor);
			}
		}	else	{	
			if (nightMode) {
				timePaint.setColor(dimColor);
				ampmPaint.setColor(dimColor);
                secondsPaint.setColor(dimColor);
				datePaint.setColor(dimColor);
                linePaint.setColor(dimColor);
			}	else	{
				timePaint.setColor(normalColor);
				ampmPaint.setColor(normalColor);
                secondsPaint.setColor(normalColor);
                datePaint.setColor(normalColor);
                linePaint.setColor(normalColor);

            }

		}
		
		float smallWidth;
		if (viewWidth <= viewHeight) {
			smallWidth = viewWidth;
		} else {
			smallWidth = viewHeight;
		}

		// In landscape or with fixedScale, verticalPercent is overwritten with 0, and the field
		// stays 0 on later frames until setLayout sets it again.
		if ((fixedScale) || (viewWidth > smallWidth)) {
            verticalPercent = 0;
		}

		centerY = viewHeight / 2.0f;
        verticalOffset =  centerY * verticalPercent / 100.0f;
		// 기준 폭 374.4 대비 배율
		float scale;
		float mainSize;
		// Example without fixedScale: viewWidth 748.8, viewHeight 1000 and scalePercent 80 give
		// mainSize = 748.8 / 374.4 * 84 * 0.8 = 134.4 and scale 2, so gap is 15 and lineSpacing
		// 17. With fixedScale, the shorter side replaces the width in both.
		if (fixedScale) {
			scale = smallWidth / 374.4f;
			mainSize = baseTextSize * scale * scalePercent / 100.0f;
		} else {
			mainSize = viewWidth / 374.4f * baseTextSize * scalePercent / 100.0f;
            if (widthLimited) {
                scale = viewWidth / 374.4f;
            } else {
                scale = viewHeight / 374.4f;
            }
		}
		
        gap = 7.5f * scale;
        lineSpacing = 8.5f * scale;
		// In landscape the date and world-time lines use subSize1, which follows the height-based
		// scale, so they shrink with the shorter side rather than with mainSize.
		float subSize1 = scale * baseTextSize * scalePercent / 100.0f;
        if (typeface != null) {
            timePaint.setTypeface(typeface);
            ampmPaint.setTypeface(typeface);
            secondsPaint.setTypeface(typeface);
        }
		timePaint.setTextSize(mainSize);
		ampmPaint.setTextSize(0.3f * mainSize);
        secondsPaint.setTextSize(0.5f * mainSize);

        if (widthLimited) {
            datePaint.setTextSize(0.3f * mainSize);
		    linePaint.setTextSize(0.3f * mainSize);
        } else {
            datePaint.setTextSize(0.3f * subSize1);
            linePaint.setTextSize(0.3f * subSize1);
        }

		// Order matters: drawTime sets textY for drawDate, which sets secondLineY for drawLines.
		drawTime(canvas);
		drawDate(canvas);
		if (showExtraLines ) {
			drawLines(canvas);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	public void run() {
        // postInvalidate may be called from this non-UI thread. The loop asks for one redraw a
        // second, ignores any exception and keeps going until running is false.
        while (running) {
            // 오류가 나도 무시하고 다음 갱신을 계속한다.
            try {
                invalidateView();
                Thread.sleep(1000);
            } catch (NullPointerException | UnsupportedOperationException e) {
            } catch (RuntimeException e) {
            } catch (Exception e) {
            }
        }
	}

	/**
	 * dimMode switches onDraw to the night colours on the next redraw.
	 */
	public void setOptions(boolean dimMode) {
		nightMode = dimMode;
		postInvalidate();
	}
}
