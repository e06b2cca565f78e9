/*
 * Draws a clock face as a custom View: an analog dial with ticks, optional numerals and hands,
 * plus a digital time, a local date, a second city's time and date, and battery and temperature
 * readouts. A worker thread started by start() calls updateTime once a second. updateTime stores
 * the current hour, minute and second in fields and posts an invalidate. onDraw then picks paint
 * colors from useColorTheme and darkMode, derives every size from the width and height fields, and
 * draws in a fixed order. Setters change display fields and request a redraw, so their effect
 * shows on the next onDraw.
 */
package com.zenvifen.clockview;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.BatteryManager;
import android.util.AttributeSet;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Hybrid analog/digital clock view.
 */
public class MyHybridClock extends View implements Runnable {
    /**
     * Holds Calendar.HOUR_OF_DAY (0 to 23). These three fields are written by updateTime on the
     * worker thread and read by drawHands during onDraw.
     */
    private int hours;
    private int minutes;
    private int seconds;
    Paint centerPaint;
    Paint ringPaint;
    Paint backgroundPaint;
    Paint accentPaint;
    Paint hourTickPaint;
    Paint twelveTickPaint;
    Paint minuteTickPaint;
    Paint hourHandPaint;
    Paint minuteHandPaint;
    Paint secondHandPaint;
    Paint numeralPaint;
    Paint timePaint;
    Paint datePaint;
    Paint cityPaint;
    Paint cityDetailPaint;
    Paint statusPaint;
    /**
     * Fixed ARGB constants. onDraw assigns them to the paints according to useColorTheme and
     * darkMode.
     */
    private final int colorRing=0xC00054A6;
    private final int colorHourHand=0xC0BCBCBC;
    private final int colorCenter=0xFFADC63F;
    private final int colorSecondHand=0xFFFF4500;
    private final int colorHourTick=0xC0ADC63F;
    private final int colorNumeral=0xC0E6EEEF;
    private final int colorHandBright=0xFFE6EEEF;
    private final int colorTickLight=0x80E6EEEF;
    private final int colorDateText=0xC0E6EEEF;
    private final int colorHourHandNight=0x800099FA;
    private final int colorDayAll=0x80BCBCBC;
    private final int colorTickNight=0x800099FF;
    private final int colorMinuteHandDay=0x80BCBCBC;
    private final int colorTimeAmbient=0xC00099FF;
    private final int colorCityLight=0xC0BCBCBC;
    private final int colorAccentNight=0x800099FF;

    private final int colorSubtextNight=0x80BCBCBC;
    private final int colorPrimaryText=0xC0E6EEEF;
    private final int colorTickDay=0x80ADC63F;
    private final int colorMinuteTick=0x80ADC63F;
    private final int colorBatteryText=0xC0FFD700;
    private final int colorTempText=0xC0FFD700;
    private final int colorCityText=0xC00099FF;
    /**
     * Set through setClockColor and read back through getClockColor.
     */
    int clockColor;
    /**
     * Values below 3 draw a bigger centre dot, no numerals and hands without tails. Values of 3
     * and above add numerals and tails and draw a shorter hour hand.
     */
    int clockStyle = 2;
    /**
     * Hand and tick lengths are recomputed from radius in every onDraw before anything is drawn,
     * so drawDial and drawHands always see current values.
     */
    private float hourHandLength;
    private float minuteHandLength;
    private float secondHandLength;
    private float hourTickLength;
    private float minuteTickLength;
    /**
     * Loop condition of run. start sets it and stop clears it, and the loop sees the change on its
     * next pass, up to a second later.
     */
    private boolean running = false;
    private float centerX;
    private float centerY;
    /**
     * onDraw overwrites these defaults by setting radius to half the smaller of width and height;
     * with both at 112 the radius stays 56. The centre, by contrast, comes from the View's actual
     * size.
     */
    private float radius = 56;
    private float width = 112;
    private float height = 112;
    boolean useColorTheme = true;
    /**
     * Positive values put the AM/PM marker before the time and pick the parenthesised short date
     * formats in drawCityInfo. The value is also passed through to ClockFormatter.
     */
    int languageIndex;
    private boolean showDate = true;
    boolean use24Hour = false;
    boolean showSeconds = false;
    boolean showCityInfo = true;
    boolean showBattery = true;
    boolean showTemperature = false;
    boolean useFahrenheit = false;
    /**
     * Used only in the colored light theme (useColorTheme true, darkMode false); the other
     * palettes set fixed colors instead.
     */
    private int hourHandColor = 0xffffd700;
    private int minuteHandColor = 0xff0099ff;
    /**
     * Zone for the second-city time and date. The main digital time and the hands use the device's
     * default zone.
     */
    private String timeZoneId = "Asia/Seoul";
    private String cityName = "Home city";
    boolean darkMode = false;
    private int dateFormatIndex = 1;
    private final Typeface typeface = Typeface.DEFAULT;
    ClockFormatter formatter = new ClockFormatter();
    Context context;

    /** Constructors of the class.
     */
    public MyHybridClock(Context context) {
        this(context, null);
    }

    /**
     * Creates every Paint once. Only style, alignment, antialiasing and typeface are fixed here;
     * colors, text sizes and stroke widths are set in every onDraw because they depend on the
     * theme and the radius.
     */
    public MyHybridClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        centerPaint = new Paint();
        centerPaint.setAntiAlias(true);
        centerPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        ringPaint = new Paint();
        ringPaint.setTextAlign(Paint.Align.CENTER);
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);

        accentPaint = new Paint();
        accentPaint.setAntiAlias(true);
        accentPaint.setStyle(Paint.Style.FILL);

        hourTickPaint = new Paint();
        hourTickPaint.setTextAlign(Paint.Align.CENTER);
        hourTickPaint.setAntiAlias(true);
        hourTickPaint.setStyle(Paint.Style.STROKE);

        twelveTickPaint = new Paint();
        twelveTickPaint.setTextAlign(Paint.Align.CENTER);
        twelveTickPaint.setAntiAlias(true);
        twelveTickPaint.setStyle(Paint.Style.STROKE);

        minuteTickPaint = new Paint();
        minuteTickPaint.setTextAlign(Paint.Align.CENTER);
        minuteTickPaint.setAntiAlias(true);
        minuteTickPaint.setStyle(Paint.Style.STROKE);

        hourHandPaint = new Paint();
        hourHandPaint.setTextAlign(Paint.Align.CENTER);
        hourHandPaint.setAntiAlias(true);
        hourHandPaint.setStyle(Paint.Style.STROKE);

        minuteHandPaint = new Paint();
        minuteHandPaint.setTextAlign(Paint.Align.CENTER);
        minuteHandPaint.setAntiAlias(true);
        minuteHandPaint.setStyle(Paint.Style.STROKE);

        secondHandPaint = new Paint();
        secondHandPaint.setTextAlign(Paint.Align.CENTER);
        secondHandPaint.setAntiAlias(true);
        secondHandPaint.setStyle(Paint.Style.STROKE);

        numeralPaint = new Paint();
        numeralPaint.setTextAlign(Paint.Align.CENTER);
        // Numerals use a bold italic form of the default typeface, while the other text paints
        // keep the platform default.
        numeralPaint.setTypeface(Typeface.create(typeface, Typeface.BOLD_ITALIC));
        numeralPaint.setAntiAlias(true);

        timePaint = new Paint();
        timePaint.setTextAlign(Paint.Align.CENTER);
        timePaint.setAntiAlias(true);

        datePaint = new Paint();
        datePaint.setTextAlign(Paint.Align.CENTER);
        datePaint.setAntiAlias(true);

        cityPaint = new Paint();
        cityPaint.setTextAlign(Paint.Align.CENTER);
        cityPaint.setAntiAlias(true);

        cityDetailPaint = new Paint();
        cityDetailPaint.setTextAlign(Paint.Align.CENTER);
        cityDetailPaint.setAntiAlias(true);

        statusPaint = new Paint();
        statusPaint.setTextAlign(Paint.Align.CENTER);
        statusPaint.setAntiAlias(true);

    }

    /**
     * Passing a null receiver returns the last sticky ACTION_BATTERY_CHANGED intent without
     * registering anything. EXTRA_TEMPERATURE is in tenths of a degree Celsius, and the integer
     * division drops the tenths before any conversion: 315 becomes 31 °C, or Math.round(31 * 1.8 +
     * 32) = 88 °F. A missing extra yields 0 °C, or 32 °F.
     */
    private int getTemperature(boolean fahrenheitFlag) {
        Intent batteryIntent = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int temperature = (batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10);
        if (fahrenheitFlag) {
            temperature = Math.round(temperature * 9.0f / 5.0f + 32.0f);
        }
        return temperature;
    }

    private void drawTime(Canvas canvas) {
        TimeZone timeZone;
        String nowTime;

        // The kk pattern gives hours 1 to 24, with 24 for the hour after midnight. This first
        // value is compared against 24 only in the 24-hour branch and is replaced in every branch.
        nowTime = formatNow("kk");
        if (use24Hour) {
            if (showSeconds) {
                timeZone = TimeZone.getDefault();
                Calendar calendar = Calendar.getInstance(timeZone);
                calendar.setTime(new Date());
                // Seconds come from a separate Calendar read rather than from the pattern. %02d
                // pads them to two digits, so 7 becomes 07.
                String sec = String.format("%02d", calendar.get(Calendar.SECOND));
                // kk yields 24 in the hour after midnight, so that hour is written as 0 instead:
                // 00:05:09 appears as 0:05:09, while 13:05:09 stays 13:05:09.
                if (Integer.parseInt(nowTime) == 24) {
                    nowTime = "0:" + formatNow("mm:")+sec;
                } else {
                    nowTime = formatNow("kk:mm:")+sec;
                }
            } else {
                if (Integer.parseInt(nowTime) == 24) {
                    nowTime = "0:" + formatNow("mm");
                } else {
                    nowTime = formatNow("kk:mm");
                }
            }
        } else {
            if (showSeconds) {
                timeZone = TimeZone.getDefault();
                Calendar calendar = Calendar.getInstance(timeZone);
                calendar.setTime(new Date());
                String sec = String.format("%02d", calendar.get(Calendar.SECOND));
                // A positive languageIndex puts the AM/PM marker before the time. Zero or below puts
                // it after.
                if (languageIndex > 0) {
                    nowTime = formatNow("aa h:mm:")+sec;
                } else {
                    nowTime = formatNow("h:mm:")+sec+formatNow(" aa");
                }
            } else {
                if (languageIndex > 0) {
                    nowTime = formatNow("aa h:mm");
                } else {
                    nowTime = formatNow("h:mm aa");
                }
            }
        }
        // The baseline sits radius / 2.2 below the centre, about 25.5 pixels at radius 56.
        // drawDate places its line beneath this same point.
        canvas.drawText(nowTime, centerX, centerY + radius / 2.2f, timePaint);
    }

    /**
     * Draws the centre dot first, then 60 minute ticks, then 12 hour ticks over them, each running
     * from radius r inward. Numerals are added for clockStyle 3 and above. Adding PI/2 to each
     * angle makes index 0 point straight up, with larger indices running clockwise to match
     * drawHand.
     */
    private void drawDial(Canvas canvas, float r) {
        if (clockStyle < 3) {
            // centerPaint is FILL_AND_STROKE, so its stroke of radius/18 widens the dot. At radius
            // 56 the dot is about 1.5 plus half of 3.1, roughly 3 pixels across from centre.
            canvas.drawCircle(centerX, centerY, r / 38, centerPaint);
        } else {
            canvas.drawCircle(centerX, centerY, r / 84, centerPaint);
        }

        // Minute ticks are 6 degrees apart. The hour positions also get a minute tick, which the
        // longer and wider hour tick drawn afterwards overlays.
        for (int i = 0; i < 60; i++) {
            double val = 2 * Math.PI / 60 * i;
            drawTick(canvas, i, centerX, centerY, r, r - minuteTickLength, val + Math.PI / 2, minuteTickPaint);
        }

        for (int i = 0; i < 12; i++) {
            double val = 2 * Math.PI / 12 * i;
            // Index 0 is the 12 o'clock tick. Its twelveTickPaint stroke is wider than the other
            // hour ticks (radius/20 against radius/36).
            if (i == 0) {
                drawTick(canvas, i, centerX, centerY, r, r - hourTickLength, val + Math.PI / 2, twelveTickPaint);
            } else {
                drawTick(canvas, i, centerX, centerY, r, r - hourTickLength, val + Math.PI / 2, hourTickPaint);
            }
            // drawNumeral draws with numeralPaint, so the numeral color and size come from that
            // paint whichever tick paint is passed here.
            if (clockStyle > 2) {
                if (i == 0) {
                    drawNumeral(canvas, i, centerX, centerY, r, r - hourTickLength, val + Math.PI / 2, twelveTickPaint);
                } else {
                    drawNumeral(canvas, i, centerX, centerY, r, r - hourTickLength, val + Math.PI / 2, hourTickPaint);
                }
            }
        }
    }

    /**
     * Uses the same angle convention as drawTick: rad = PI/2 points straight up. When withTail is
     * true, every hand gets a tail of secondHandLength / 8.
     */
    private void drawHand(Canvas canvas, float x, float y, double rad, float length, Paint paint, boolean withTail) {
        if (withTail) {
            // short tail on the opposite side of the hand
            double rad1 = rad + Math.PI;
            float lc = secondHandLength / 8;
            // The tail uses rad + PI, which puts it on the opposite side: for a hand pointing up,
            // the tail ends at (x, y + lc).
            canvas.drawLine(x, y, (float) (x - lc * Math.cos(rad1)), (float) (y - Math.sin(rad1) * lc), paint);
        }
        // For example, rad = PI/2 gives the end point (x, y - length), straight up. rad = PI gives
        // (x + length, y), pointing to 3 o'clock.
        canvas.drawLine(x, y, (float) (x - length * Math.cos(rad)), (float) (y - length * Math.sin(rad)), paint);
    }

    /**
     * Numeral 12 and numerals 1, 2, 10 and 11 sit one text size inward from the inner end of the
     * hour tick; 3 through 9 sit only a quarter text size inward. At radius 56, r2 = 56 - 56/15 ≈
     * 52.3 and the text size is 8, so 12 is placed at radius 44.3 and 6 at 50.3.
     */
    private void drawNumeral(Canvas canvas, int i, float x, float y, float r, float r2, double rad, Paint paint) {
        float numeralSpacing = numeralPaint.getTextSize();
        float numeralRadius = r2 - numeralSpacing;  // spread
        if (i >= 3 && i <= 9) {
            numeralRadius = r2 - numeralSpacing / 4;
        }

        float numeralX = (float) (x - numeralRadius * Math.cos(rad));
        float numeralY = (float) (y - numeralRadius * Math.sin(rad));
        // Text is drawn with its baseline at numeralY, so 3 and 9, which lie level with the
        // centre, are lowered by a quarter text size.
        if (i == 3 || i == 9) {
            numeralY += numeralSpacing / 4;
        }
        // Index 0 is labelled 12.
        canvas.drawText(String.valueOf(i==0?12:i), numeralX, numeralY, numeralPaint);
    }

    /**
     * dateFormatIndex 1, 2, 5 and 6 pass 0 as the second argument, and every other value passes 1. The
     * line sits 1.4 text heights below the digital time.
     */
    private void drawDate(Canvas canvas) {
        String tmpText;
        if (dateFormatIndex == 1 || dateFormatIndex == 2 || dateFormatIndex == 5 || dateFormatIndex == 6) {
            tmpText = formatter.formatLocalDate(languageIndex, 0);
        } else {
            tmpText = formatter.formatLocalDate(languageIndex, 1);
        }
        canvas.drawText(tmpText, centerX, centerY + radius / 2.2f + datePaint.getTextSize() * 1.4f, datePaint);
    }

    /**
     * Draws one radial segment at angle rad, from inner radius r2 out to outer radius r. It uses
     * the same x - len*cos, y - len*sin mapping as drawHand.
     */
    private void drawTick(Canvas canvas, int i, float x, float y, float r, float r2, double rad, Paint paint) {
        canvas.drawLine(
                (float) (x - r2 * Math.cos(rad)),
                (float) (y - r2 * Math.sin(rad)),
                (float) (x - r * Math.cos(rad)),
                (float) (y - r * Math.sin(rad)),
                paint);
    }

    private void drawBattery(Canvas canvas) {
        // The level becomes a whole percentage by truncation: level 57 of scale 100 gives 0.57,
        // then 57%. If the level or scale is missing, the -1.0 result yields -100.
        int intLevel = (int) (getCurrentBatteryLevel() * 100);
        String batteryUpDown = "";
        // At 100% or more no arrow is shown. Below that, an up arrow means isCharging returned
        // true, and a down arrow means it returned false.
        if (intLevel >= 100) {
            batteryUpDown = "";
        } else if (isCharging()) {
            batteryUpDown = "\u2191";
        } else {
            batteryUpDown = "\u2193";
        }

        // statusPaint is centre-aligned, so the text is centred half a radius left of the centre,
        // just below the centre line. drawTemperature uses the mirrored point on the right.
        float leftX = centerX - radius / 2;
        float topY = centerY + radius / 15.6f;
        canvas.drawText(intLevel+"%"+batteryUpDown, leftX, topY, statusPaint);
    }

    private void drawTemperature(Canvas canvas) {
        String tmpTemperatureText;
        if (useFahrenheit) {
            int temperature = getTemperature(true);
            tmpTemperatureText = temperature + "\u2109";
        } else {
            int temperature = getTemperature(false);
            tmpTemperatureText = temperature + "\u2103";
        }
        canvas.drawText(tmpTemperatureText, centerX + radius / 2, centerY + radius / 15.6f, statusPaint);
    }

    /**
     * Draws the second city's time above the centre. When showDate is on, it also draws a line of
     * city name and date in timeZoneId just beneath that time.
     */
    private void drawCityInfo(Canvas canvas) {
        String detaiCityText="";
        String nowTime;

        if (showDate) {
            // Values 1 to 5 index the short format arrays at dateFormatIndex - 1, so dateFormatIndex
            // must be at least 1 here. 6 passes true, and anything above passes false.
            if (dateFormatIndex < 6) {
                if (languageIndex > 0)
                    detaiCityText = cityName + "ㆍ" + formatter.formatNowInZone(formatter.shortDateFormatsParen[dateFormatIndex - 1], timeZoneId);
                else
                    detaiCityText = cityName + "ㆍ" + formatter.formatNowInZone(formatter.shortDateFormats[dateFormatIndex - 1], timeZoneId);
            } else if (dateFormatIndex == 6) {
                // Values of 6 and above skip the array lookup and pass the language and zone to
                // formatCurrentDate instead.
                detaiCityText = cityName + "ㆍ" + formatter.formatCurrentDate(languageIndex, timeZoneId, true);
            } else {
                detaiCityText = cityName + "ㆍ" + formatter.formatCurrentDate(languageIndex, timeZoneId, false);
            }
        }
        float cityTextX = centerX;
        // Mirrors the offset in drawTime: at radius 56 the city time sits about 25.5 pixels above
        // the centre, and the local time sits the same distance below.
        float cityTextY = centerY - radius / 2.2f;
        // 24 hours
        nowTime = "";
        // In 24-hour mode both languageIndex branches produce the same text.
        if (use24Hour) {
            if (languageIndex > 0) {
                // As in drawTime, kk returns 24 in the hour after midnight, and that hour is shown
                // as 0, e.g. 0:15 instead of 24:15.
                if (Integer.parseInt(formatter.formatZonedTime("kk", timeZoneId)) == 24) {
                    nowTime = "0:" + formatter.formatZonedTime("mm", timeZoneId);
                } else {
                    nowTime = nowTime + formatter.formatZonedTime("kk:mm", timeZoneId);
                }
            } else {
                if (Integer.parseInt(formatter.formatZonedTime("kk", timeZoneId)) == 24) {
                    nowTime = "0:" + formatter.formatZonedTime("mm", timeZoneId);
                } else {
                    nowTime = nowTime + formatter.formatZonedTime("kk:mm", timeZoneId);
                }
            }
        } else { // use12Hour
            if (languageIndex > 0) {
                if (Integer.parseInt(formatter.formatZonedTime("kk", timeZoneId)) == 24) {
                    // In 12-hour mode the hour after midnight is written as 0:mm with the marker,
                    // instead of the 12:mm that the h pattern would give. Other hours use h, which
                    // gives 1 to 12.
                    nowTime = formatter.formatZonedTime("aa", timeZoneId)
                            + " 0:" + formatter.formatZonedTime("mm", timeZoneId);
                } else {
                    nowTime = nowTime + formatter.formatZonedTime("aa h:mm", timeZoneId);
                }
            } else {
                if (Integer.parseInt(formatter.formatZonedTime("kk", timeZoneId)) == 24) {
                    nowTime = "0:" + formatter.formatZonedTime("mm", timeZoneId)
                            + formatter.formatZonedTime(" aa", timeZoneId);
                } else {
                    nowTime = nowTime + formatter.formatZonedTime("h:mm aa", timeZoneId);
                }
            }
        }
        canvas.drawText(nowTime, cityTextX, cityTextY, cityPaint);
        if (showDate) {
            // The date line sits 1.4 detail-text heights below the baseline of the city time.
            canvas.drawText(detaiCityText, cityTextX, cityTextY+cityDetailPaint.getTextSize()*1.4f, cityDetailPaint);
        }
    }

    /**
     * Converts the stored time to angles in the convention where PI/2 points up. The hour hand
     * advances with minutes and seconds, and the minute hand with seconds. Example: 15:30:00 gives
     * 2PI*15/12 + PI/2 + 2PI*30/720 = 3PI + PI/12, the same direction as PI + PI/12, just past 3
     * o'clock toward 4. Hours up to 23 work because sine and cosine repeat every 2PI.
     */
    private void drawHands(Canvas canvas) {
        double fHour = 2 * Math.PI * hours / 12
                + Math.PI / 2
                + 2 * Math.PI * minutes / 720
                + 2 * Math.PI * seconds / 43200;
        // When showSeconds is off, updateTime stores 0 seconds, so the minute hand moves only in
        // whole-minute steps.
        double fMinute = 2 * Math.PI * minutes / 60 + Math.PI / 2 + 2 * Math.PI * seconds / 3600;
        double fSecond = 2 * Math.PI * seconds / 60 + Math.PI / 2;

        // For clockStyle 3 and above, every hand gets a tail. With seconds shown, the minute and
        // second hands are also cut to 90% of their lengths.
        if (clockStyle < 3) {
            drawHand(canvas, centerX, centerY, fHour, hourHandLength, hourHandPaint, false);
            drawHand(canvas, centerX, centerY, fMinute, minuteHandLength, minuteHandPaint, false);
            if (showSeconds) {
                drawHand(canvas, centerX, centerY, fSecond, secondHandLength, secondHandPaint, false);
            }
        } else {
            drawHand(canvas, centerX, centerY, fHour, hourHandLength, hourHandPaint, true);
            if (showSeconds) {
                drawHand(canvas, centerX, centerY, fMinute, minuteHandLength*0.9f, minuteHandPaint, true);
                drawHand(canvas, centerX, centerY, fSecond, secondHandLength*0.9f, secondHandPaint, true);
            } else {
                drawHand(canvas, centerX, centerY, fMinute, minuteHandLength, minuteHandPaint, true);
            }
        }

    }

    /**
     * Fetches the sticky battery intent anew on each call. One onDraw with both battery and
     * temperature shown fetches it three times: here, in isCharging and in getTemperature. Returns
     * a fraction such as 0.45 for level 45 of scale 100.
     */
    private double getCurrentBatteryLevel() {
        Intent batteryIntent = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // -1 when the level or scale is missing
        return (level >= 0 && scale > 0) ? (double) level / (double) scale : -1.0;
    }

    /**
     * Formats the current instant with the given SimpleDateFormat pattern in the device's default
     * locale and default time zone. A new formatter is built on each call.
     */
    public String formatNow(String pattern) {
        Locale tmpLocale;
        String formattedTime="";
        tmpLocale = Locale.getDefault();
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, tmpLocale);
        formattedTime = sdf.format(new Date());
        return formattedTime;
    }

    /**
     * Each call creates and starts another thread running run(). Calling it again before stop
     * therefore leaves more than one loop updating the view.
     */
    public void start() {
        running = true;
        Thread thread = new Thread(this);
        thread.start();
    }

    /**
     * Sets the size that radius is derived from. The centre still comes from the View's own width
     * and height, so a smaller size draws a smaller clock centred in the View.
     */
    public void setSize(float w, float h) {
        width = w;
        height = h;
        // postInvalidate may be called from any thread and schedules onDraw on the UI thread,
        // which is why the setters and updateTime use it.
        postInvalidate();
    }

    public void setHandColors(int hColor, int mColor) {
        hourHandColor = hColor;
        minuteHandColor = mColor;
        postInvalidate(); // refresh View(Widget)
    }

    /**
     * Only drawCityInfo reads these values.
     */
    public void setCity(String tzId, String city) {
        timeZoneId = tzId;
        cityName = city;
        postInvalidate(); // refresh View(Widget)
    }

    /**
     * dateFormatIndex is used as an array index in drawCityInfo, so it must be at least 1.
     */
    public void setDisplayOptions(boolean colorTheme, int style, boolean showDate, boolean showSeconds, boolean use24Hour, boolean showCityInfo, boolean showBattery, boolean showTemperature, boolean useFahrenheit, int dateFormatIndex, int languageIndex) {
        useColorTheme = colorTheme;
        clockStyle = style;
        this.showDate = showDate;
        this.showSeconds = showSeconds;
        this.use24Hour = use24Hour;
        this.showCityInfo = showCityInfo;
        this.showBattery = showBattery;
        this.showTemperature = showTemperature;
        this.useFahrenheit = useFahrenheit;
        this.dateFormatIndex = dateFormatIndex;
        this.languageIndex = languageIndex;
        postInvalidate(); // refresh View(Widget)
    }

    /**
     * Only clears the flag. The thread exits once its current sleep ends, up to about a second
     * later.
     */
    public void stop() {
        running = false;
    }

    /**
     * Reads the current time in the device's default zone into hours, minutes and seconds. seconds
     * is forced to 0 when showSeconds is off, which keeps the hands still between minutes.
     */
    public void updateTime() {
        TimeZone timeZone = TimeZone.getDefault();
        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.setTime(new Date());
        hours = calendar.get(Calendar.HOUR_OF_DAY);
        minutes = calendar.get(Calendar.MINUTE);
        if (showSeconds) {
            seconds = calendar.get(Calendar.SECOND);
        } else {
            seconds = 0;
        }
        postInvalidate(); // refresh View(Widget)
    }

    /**
     * Returns true when the status is charging, or when the status is full and the device is
     * plugged in, since && binds tighter than ||. A missing status reads as -1 and a missing plug
     * value as 0, and both give false.
     */
    public boolean isCharging() {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = context.getApplicationContext().registerReceiver(null, ifilter);

        int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

        // Are we charging / charged?
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                chargePlug > 0 && status == BatteryManager.BATTERY_STATUS_FULL;

        return isCharging;
    }

    /**
     * Drops every Paint reference. onDraw calls setColor on these paints, so the view must not
     * draw after this call.
     */
    public void releasePaints() {
        centerPaint = null;
        ringPaint = null;
        backgroundPaint = null;
        accentPaint = null;
        hourTickPaint = null;
        twelveTickPaint = null;
        minuteTickPaint = null;
        hourHandPaint = null;
        minuteHandPaint = null;
        secondHandPaint = null;
        numeralPaint = null;
        timePaint = null;
        datePaint = null;
        cityPaint = null;
        cityDetailPaint = null;
        statusPaint = null;
    }

    public int getClockColor() {
        return this.clockColor;
    }
    /** Overrides the widget's onDraw() method to implement a custom view.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
            // Colors are reassigned on every draw, so a change to useColorTheme, darkMode or the
            // hand colors takes effect on the next invalidate.
            if (useColorTheme) {
                if (darkMode) {
                    centerPaint.setColor(colorTimeAmbient);
                    ringPaint.setColor(colorHourHandNight);

                    // The color theme sets backgroundPaint, while the two plain palettes below set
                    // accentPaint instead.
                    backgroundPaint.setColor(colorHourHandNight);

                    hourTickPaint.setColor(colorTickNight);
                    twelveTickPaint.setColor(colorTickNight);
                    minuteTickPaint.setColor(colorTickNight);

                    hourHandPaint.setColor(colorHourHandNight);
                    minuteHandPaint.setColor(colorHourHandNight);
                    secondHandPaint.setColor(colorHourHandNight);

                    timePaint.setColor(colorHourHandNight);
                    datePaint.setColor(colorHourHandNight);

                    numeralPaint.setColor(colorHourHandNight);
                    cityPaint.setColor(colorHourHandNight);
                    cityDetailPaint.setColor(colorHourHandNight);
                    statusPaint.setColor(colorHourHandNight);
                } else { // color theme for the light background
                    centerPaint.setColor(colorCenter);
                    ringPaint.setColor(colorRing);
                    backgroundPaint.setColor(colorPrimaryText);

                    hourTickPaint.setColor(colorTickDay);
                    twelveTickPaint.setColor(colorTickDay);
                    minuteTickPaint.setColor(colorTickDay);

                    // This is the only branch that uses the colors from setHandColors.
                    hourHandPaint.setColor(hourHandColor);
                    minuteHandPaint.setColor(minuteHandColor);
                    secondHandPaint.setColor(colorSecondHand);

                    timePaint.setColor(colorBatteryText);
                    datePaint.setColor(colorTempText);

                    numeralPaint.setColor(colorHourTick);
                    cityPaint.setColor(colorCityText);
                    cityDetailPaint.setColor(colorCityText);
                    statusPaint.setColor(colorBatteryText);
                }
            } else {
                if (darkMode) { // grey
                    centerPaint.setColor(colorHourHand);
                    ringPaint.setColor(colorMinuteHandDay);

                    accentPaint.setColor(colorMinuteHandDay);

                    hourTickPaint.setColor(colorMinuteHandDay);
                    twelveTickPaint.setColor(colorMinuteHandDay);
                    minuteTickPaint.setColor(colorMinuteHandDay);

                    hourHandPaint.setColor(colorMinuteHandDay);
                    minuteHandPaint.setColor(colorMinuteHandDay);
                    secondHandPaint.setColor(colorMinuteHandDay);

                    timePaint.setColor(colorMinuteHandDay);
                    datePaint.setColor(colorMinuteHandDay);

                    numeralPaint.setColor(colorMinuteHandDay);
                    cityPaint.setColor(colorMinuteHandDay);
                    cityDetailPaint.setColor(colorMinuteHandDay);
                    statusPaint.setColor(colorMinuteHandDay);

                } else { // white no color theme
                    centerPaint.setColor(colorHandBright);
                    ringPaint.setColor(colorHourHand);

                    accentPaint.setColor(colorNumeral);

                    hourTickPaint.setColor(colorTickLight);
                    twelveTickPaint.setColor(colorTickLight);
                    minuteTickPaint.setColor(colorTickLight);

                    hourHandPaint.setColor(colorHandBright);
                    minuteHandPaint.setColor(colorHandBright);
                    secondHandPaint.setColor(colorHandBright);

                    timePaint.setColor(colorPrimaryText);
                    datePaint.setColor(colorPrimaryText);

                    numeralPaint.setColor(colorPrimaryText);
                    cityPaint.setColor(colorPrimaryText);
                    cityDetailPaint.setColor(colorPrimaryText);
                    statusPaint.setColor(colorPrimaryText);
                }
            }

        // The centre follows the View's actual size, while the radius follows the width and height
        // fields.
        centerX = getWidth() / 2f;
        centerY = getHeight() / 2f;
        // Worked example: width 200 and height 150 give radius 75, hour ticks 5 long, minute ticks
        // 2.5 long and numeral text 75/7 ≈ 10.7.
        float diff = (width <= height) ? width : height;
        radius = diff / 2;
        hourTickLength = radius / 15f;
        minuteTickLength = radius / 30f;
        centerPaint.setStrokeWidth(radius / 18f); // clock center's inside filled circle
        numeralPaint.setTextSize(radius / 7f);
        timePaint.setTextSize(radius / 6f);
        datePaint.setTextSize(radius / 8f);
        cityPaint.setTextSize(radius / 6f);
        cityDetailPaint.setTextSize(radius / 8f);
        statusPaint.setTextSize(radius / 6f);
        hourTickPaint.setStrokeWidth(radius / 36);
        twelveTickPaint.setStrokeWidth(radius / 20); // tick on 12 o'clock
        minuteTickPaint.setStrokeWidth(radius / 70);
        hourHandPaint.setStrokeWidth(radius / 15.7f);
        minuteHandPaint.setStrokeWidth(radius / 22);
        secondHandPaint.setStrokeWidth(radius / 70);

        // Round caps apply only to the hour and minute hands; the second hand and all ticks keep
        // the default cap.
        hourHandPaint.setStrokeCap(Paint.Cap.ROUND);
        minuteHandPaint.setStrokeCap(Paint.Cap.ROUND);

        // At radius 56 the hour hand is 28 long for clockStyle below 3, and 56 - 56/1.8 ≈ 24.9
        // otherwise. The minute hand is 42 long and the second hand about 46.7.
        if (clockStyle < 3) {
            hourHandLength = radius - radius / 2f;
        } else {
            hourHandLength = radius - radius / 1.8f;
        }
        minuteHandLength = radius - radius / 4f;
        secondHandLength = radius - radius / 6f;

        // Hands are drawn first, so the ticks and the centre dot are painted over them, with the
        // dot covering the point where the hands meet.
        drawHands(canvas);
        drawDial(canvas, radius);
        drawTime(canvas);
        if (showDate) {
            drawDate(canvas);
        }
        if (showCityInfo) {
            drawCityInfo(canvas);
        }
        if (showBattery) {
            drawBattery(canvas);
        }
        if (showTemperature) {
            drawTemperature(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    /** Updates the time once a second while running.
     */
    @Override
    public void run() {
        // Every exception is caught and the loop continues, including an InterruptedException from
        // sleep, so the loop ends only when running becomes false.
        while (running) {
            try {
                updateTime();
                Thread.sleep(1000); // every 1 sec
            } catch (NullPointerException e){
            } catch (UnsupportedOperationException e){
            } catch (RuntimeException e){
            } catch (Exception e){
            } 
        }
    }

    public void setClockColor( int col ) {
        clockColor = col;
        postInvalidate(); // refresh View(Widget)
    }

    /**
     * Switches between the dark and light palettes chosen in onDraw.
     */
    public void setOptions(boolean flag) {
        darkMode = flag;
        postInvalidate(); // refresh View(Widget)
    }

}
