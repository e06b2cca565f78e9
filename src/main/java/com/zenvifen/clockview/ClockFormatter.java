/*
 * Formatting helpers for a clock and weather widget. They build date and time strings in a
 * language chosen by an index, pick weather icon ids and description text from a weather code, a
 * cloud percentage and a text description, and draw a two-line text bitmap. In every switch here,
 * index 1 selects Japanese patterns or text, index 2 selects Korean, and 0 or any other value
 * takes the same branch. The helpers do not depend on one another, except that several date and
 * time helpers call the zone or UTC formatters below. The one piece of mutable state is
 * transparency, which createTextBitmap reloads from preferences on every call.
 */
package com.zenvifen.clockview;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class ClockFormatter {

  final String cityCode = "PLACEHOLDER_KEY_";

  /**
   * Eight compass points clockwise from north in 45 degree steps, so index 0 is north and index 4
   * is south; the Japanese and Korean arrays keep the same order.
   */
  final String[] compassEn = {"N","NE","E","SE","S","SW","W","NW"};

  final String[] compassJa = {"北","北東","東","南東","南","南西","西","北西"};

  final String[] compassKo = {"북","북동","동","남동","남","남서","서","북서"};

  /**
   * Five long date patterns; index i uses the same day, month and year order in the paren variant
   * and in both short arrays, so one index can select across all four.
   */
  final String[] longDateFormats = { "EE, yyyy-MM-dd", "EE, MM/dd/yyyy", "EE, dd/MM/yyyy", "EE, dd.MM.yyyy", "EE, MM.dd.yyyy" };
  final String[] longDateFormatsParen = { "yyyy-MM-dd(EE)", "MM/dd/yyyy(EE)", "dd/MM/yyyy(EE)", "dd.MM.yyyy(EE)", "MM.dd.yyyy(EE)" };

  /**
   * Same field order as the long arrays at each index, with the year dropped.
   */
  final String[] shortDateFormats = { "EE, MM-dd", "EE, MM/dd", "EE, dd/MM", "EE, dd.MM", "EE, MM.dd" };
  final String[] shortDateFormatsParen = { "MM-dd(EE)", "MM/dd(EE)", "dd/MM(EE)", "dd.MM(EE)", "MM.dd(EE)" };

  final float maxHours = 24;
  final float maxMinutes = 59;
  final float maxSeconds = 59;

  /**
   * Opaque ARGB colors, alpha byte 0xFF.
   */
  final int colorAmber = 0xFFFFD700;
  final int colorDeepBlue = 0xFF0099FF;
  final int colorDarkTeal = 0xFF197B30;
  final int colorTomato = 0xFFFF4500;
  final int colorSoftGray = 0xFFE6EEEF;

  /**
   * Half-transparent colors, with an alpha byte of 0x7F or 0x80, out of 0xFF.
   */
  final int colorFrost = 0x7FC3C3C3;
  final int colorSlate = 0x80BCBCBC;
  final int colorDeepBlueTranslucent = 0x800099FF;
  final int colorRedTranslucent = 0x80F44336;
  final int colorRed = 0xFFF44336;

  /**
   * These hold the same values as colorAmber and colorDeepBlue.
   */
  final int colorAmberAlt = 0xFFFFD700;
  final int colorDeepBlueAlt = 0xFF0099FF;

  final String[] keyHashes = { "7bf57cd7d37cf78162ac8fbcc8734f23",
                               "b88aa36086326def60bac7b05b8a6309",
                               "f24547eb6f0da9e3996e24d209a56ed0",
                               "fdafdb2a2db4043db9c5796c39b8182c",
                               "90bb56ff33c505d3bed03a82aad80cb0",
                               "157427de590064b02a3251aab2a2559f",
                               "950398d71d01805b22b5904247cebed1",
                               "3600a5b16092f4d5261e8bcf7482d3b4",
                               "78dfb0e9047c30991008e5fa8b974afe",
                               "47c0be208482710293c0fd0d7dbcba08" };

  /**
   * Nine asset-relative font paths, starting at font02.
   */
  String[] fontPaths = new String[] { "fonts/font02.otf", "fonts/font03.otf",
                                      "fonts/font04.otf", "fonts/font05.otf",
                                      "fonts/font06.otf", "fonts/font07.otf",
                                      "fonts/font08.otf", "fonts/font09.otf",
                                      "fonts/font10.otf" };

  /**
   * Background opacity in percent; createTextBitmap overwrites it from the stored preference, with
   * 50 when none is saved.
   */
  int transparency = 50;

  // Picks a weather icon id from the weather code, cloud coverage and description
  public int getWeatherIconId(int weatherCode, int clouds, String desc) {

    // The icon id is decided by two levels: the hundreds digit comes from the cloud band and the
    // tens digit from precipitation (0 none, 10 rain, 20 snow); a clear sky with no precipitation
    // gives 100.
    int iconId = 100;
    // Lower-casing lets the keyword checks below match descriptions in any letter case.
    desc = desc.toLowerCase();

    // Cloud bands are below 20, 20 to 49, 50 to 79, and 80 or more; below 20 and 20 to 49 share
    // the rain and snow ids 210 and 220.
    if (clouds < 20) {
      // Rain is tested before snow, so a code in the 500s, or any description containing "rain",
      // wins even if the description also mentions snow.
      if ((weatherCode >= 500 && weatherCode < 600) || desc.contains("rain")) {
        iconId = 210;
      } else if((weatherCode >= 600 && weatherCode < 700) || desc.contains("snow")) {
        iconId = 220;
      } else {
        iconId = 100;
      }
    } else if (clouds >= 20 && clouds < 50) {
      if ((weatherCode >= 500 && weatherCode < 600) || desc.contains("rain")) {
        iconId = 210;
      } else if((weatherCode >= 600 && weatherCode < 700) || desc.contains("snow")) {
        iconId = 220;
      } else {
        iconId = 200;
      }
    } else if (clouds >= 50 && clouds < 80) {
      // Example: weatherCode 520 with clouds 60 falls in this band and returns 310.
      if ((weatherCode >= 500 && weatherCode < 600) || desc.contains("rain")) {
        iconId = 310;
      } else if((weatherCode >= 600 && weatherCode < 700) || desc.contains("snow")) {
        iconId = 320;
      } else {
        iconId = 300;
      }
    } else {
      // Any clouds value of 80 or above lands here, including values over 100.
      if ((weatherCode >= 500 && weatherCode < 600) || desc.contains("rain")) {
          iconId = 410;
      } else if((weatherCode >= 600 && weatherCode < 700) || desc.contains("snow")) {
          iconId = 420;
      } else {
          iconId = 400;
      }
    }

    return iconId;
  }

  // Convert DP value to Pixel
  public int dpToPx(Context context, float dp) {
      Resources resources = context.getResources();
      DisplayMetrics metrics = resources.getDisplayMetrics();
      // applyDimension multiplies by the display density and the cast truncates; 10 dp at density
      // 1.5 gives 15 px, and 10.5 dp gives 15 after truncating 15.75.
      int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);

      return px;
  }

  // Converts a time in millis to seconds since midnight
  public long millisToSecondsOfDay(long timemillis) {
    long time = 0;
    String nowTime = null;

    // Pattern "kk" yields hours 1 to 24, where 24 stands for midnight, so it is mapped to 0 before
    // the sum.
    if (Integer.parseInt(formatUtcMillis(timemillis, "kk")) == 24) {
      nowTime = "0" + ":" + formatUtcMillis(timemillis, "mm");
    } else {
      nowTime = formatUtcMillis(timemillis, "kk:mm");
    }

    StringTokenizer st = new StringTokenizer(nowTime, ":");
    String hour = st.nextToken();
    String min = st.nextToken();

    // Only hours and minutes count, so the result is rounded down to the minute; 13:45 gives
    // 13*3600 + 45*60 = 49500.
    time = (Long.parseLong(hour) * 60 * 60) + (Long.parseLong(min) * 60);
    return time;
  }

  /**
   * Draws text1 above text2, each centered, on a dark gray rounded rectangle whose opacity comes
   * from the saved transparency percent, and sizes the bitmap to fit the wider line.
   */
  public Bitmap createTextBitmap (Context context,  String text1,  String text2, int color1, int color2, float size1, float size2) {
    Bitmap bitmap = null;

   // Sizes are given in dp and converted to whole pixels for the Paint text size.
   float fontSize1 = Float.parseFloat(Integer.toString(dpToPx(context, size1)));
   float fontSize2 = Float.parseFloat(Integer.toString(dpToPx(context, size2)));

   Paint paint = new Paint();

    SharedPreferences prefSys = context.getSharedPreferences("USER_OPTION", Context.MODE_PRIVATE);
    // The stored value is read on every call, so a changed preference shows up in the next bitmap.
    transparency = prefSys.getInt("<WIDGET_TRANS>", 50);

   paint.setTypeface(Typeface.DEFAULT);

   paint.setTextSize(fontSize1);
   int width1 = (int) paint.measureText(text1);

   paint.setTextSize(fontSize2);
   int width2 = (int) paint.measureText(text2);

   // The wider of the two lines sets the width, plus 5 percent of margin.
   int width = (width1 >= width2) ? width1 : width2;
   width = (int) (width * 1.05);
   // The height leaves room for both lines plus spacing; sizes of 40 and 20 px give (60 * 1.3) =
   // 78 px.
   int height = (int) (((fontSize1 + fontSize2) * 1.3));

   bitmap = Bitmap.createBitmap (width, height, Bitmap.Config.ARGB_8888);
   Canvas canvas = new Canvas(bitmap);

   // Half the leftover width centers each line; with width 105 and a line of 100, startX is 2.
   int senter = Math.abs(width - width1) / 2;
   float startX1 = Float.parseFloat(Integer.toString(senter));

   senter = Math.abs(width - width2) / 2;
   float startX2 = Float.parseFloat(Integer.toString(senter));

   float cornerRadius = 15;
   paint.setColor(Color.DKGRAY);
   paint.setStyle(Paint.Style.FILL);
   // setColor resets alpha, so alpha is applied after it. The product is computed in integers
   // before rounding: 50 percent gives 12750 / 100 = 127.
   paint.setAlpha(Math.round(transparency * 255 / 100));
   canvas.drawRoundRect(new RectF(0, 0, width, height), cornerRadius, cornerRadius, paint);

   // Anti-aliasing is turned on only now, so it affects the text but not the background rectangle.
   paint.setAntiAlias(true);

   // The color set next replaces this alpha again, so each text line is drawn with its own color's
   // alpha.
   paint.setAlpha(255);
   paint.setTextSize(fontSize1);
   paint.setColor(color1);
   // drawText takes y as the baseline, so a baseline at fontSize1 puts the first line just inside
   // the top.
   canvas.drawText(text1, startX1, fontSize1, paint);

   paint.setTextSize(fontSize2);
   paint.setColor(color2);
   // The second baseline sits 15 percent of the first size below the first line, then a full
   // second size lower; 40 and 20 give 66.
   canvas.drawText(text2, startX2, (float) (fontSize1 * 1.15 + fontSize2), paint);

   return bitmap;
  }

  // Returns local time zone date string
  public String formatLocalDate (int langIdx, int shortDateFormat) {
    // Japanese and Korean use fixed locales, while the other branches use the device locale for
    // month and day names.
    Locale locale = Locale.getDefault();
    SimpleDateFormat sdf = null;

    switch (langIdx) {
    case 0:
      // A value below 1 puts the month name before the day; any other value puts the day first.
      if (shortDateFormat < 1) {
          sdf = new SimpleDateFormat("EE, MMM d", locale);
      } else {
          sdf = new SimpleDateFormat("EE, d MMM", locale);
      }
      break;
    case 1:
      sdf = new SimpleDateFormat("M月d日(EE)", Locale.JAPANESE);
      break;
    case 2:
      sdf = new SimpleDateFormat("M월 d일(EE)", Locale.KOREAN);
      break;
    default:
      if (shortDateFormat < 1) {
          sdf = new SimpleDateFormat("EE, MMM d", locale);
      } else {
          sdf = new SimpleDateFormat("EE, d MMM", locale);
      }
      break;
    }

    return sdf.format(new Date());
  }

  // Returns weather description for Weather Info
  public String getWeatherDescription (int langIdx, int weatherCode, int clouds, String desc) {
    String weatherDesc = null;
    StringBuffer wthDesc = new StringBuffer();

    // Lower-casing makes the keyword checks below, and any raw text appended in the English
    // branch, case-insensitive.
    desc = desc.toLowerCase();

    switch (langIdx) {
    case 0:
      // The base phrase depends on the cloud band, as in getWeatherIconId; below 20 and 20 to 49,
      // a code from 500 to 699 moves the phrase one step cloudier.
      if (clouds < 20) {
        if (weatherCode >= 500 && weatherCode < 700) {
          wthDesc.append("mostly clear");
        } else {
          wthDesc.append("clear");
        }
      } else if (clouds >= 20 && clouds < 50) {
        if (weatherCode >= 500 && weatherCode < 700) {
          wthDesc.append("mostly cloudy");
        } else {
          wthDesc.append("mostly clear");
        }
      } else if (clouds >= 50 && clouds < 80) {
        wthDesc.append("mostly cloudy");
      } else {
        wthDesc.append("cloudy");
      }

      // The raw lower-cased description is appended unless it is a single character or less, or
      // mentions haze, smoke or dust.
      if (desc.length() > 1 && !desc.contains("haze") && !desc.contains("smoke") && !desc.contains("dust")) {
          wthDesc.append(", " + desc);
      }
      break;
    case 1:
      if (clouds < 20) {
        if (weatherCode >= 500 && weatherCode < 700) {
          wthDesc.append("大体晴れ");
        } else {
          wthDesc.append("晴れ");
        }
      } else if (clouds >= 20 && clouds < 50) {
        if (weatherCode >= 500 && weatherCode < 700) {
          wthDesc.append("大体曇り");
        } else {
          wthDesc.append("大体晴れ");
        }
      } else if (clouds >= 50 && clouds < 80) {
        wthDesc.append("大体曇り");
      } else {
        wthDesc.append("曇り");
      }

      // Only the first matching keyword adds a phrase. Exact-match rain and snow intensities are
      // tested before the broader contains checks, and drizzle comes first. A description that
      // matches nothing adds no suffix.
      if (desc.length() > 1) {
          if (desc.contains("drizzle")) {
            wthDesc.append("、霧雨");
          } else if (desc.equals("moderate rain")) {
              wthDesc.append("、雨");
          } else if (desc.equals("light rain")) {
              wthDesc.append("、小雨");
          } else if (desc.equals("heavy intensity rain")) {
            wthDesc.append("、強い雨");
          } else if (desc.contains("shower")&& desc.contains("rain")) {
            wthDesc.append("、にわか雨");
          } else if (desc.contains("rain")) {
              wthDesc.append("、雨");
          } else if (desc.equals("light snow")) {
            wthDesc.append("、小雪");
          } else if (desc.equals("heavy snow")) {
            wthDesc.append("、強い雪");
          } else if (desc.contains("shower")&& desc.contains("snow")) {
            wthDesc.append("、にわか雪");
          } else if (desc.contains("snow")) {
            wthDesc.append("、雪");
          } else if (desc.contains("thunderstorm")) {
            wthDesc.append("、雷");
          } else if (desc.contains("mist")) {
            wthDesc.append("、もや");
          } else if (desc.contains("fog")) {
            wthDesc.append("、霧");
          } else if (desc.contains("sand")) {
            wthDesc.append("、砂風");
          } else if (desc.contains("volcanic") && desc.contains("ash")) {
            wthDesc.append("、火山灰");
          } else if (desc.contains("squalls")) {
            wthDesc.append("、スコール");
          } else if (desc.contains("tornado")) {
            wthDesc.append("、トルネード");
          }
      }
      break;
    case 2:
      if (clouds < 20) {
        if (weatherCode >= 500 && weatherCode < 700) {
          wthDesc.append("대체로 맑음");
        } else {
          wthDesc.append("맑음");
        }
      } else if (clouds >= 20 && clouds < 50) {
        if (weatherCode >= 500 && weatherCode < 700) {
          wthDesc.append("대체로 흐림");
        } else {
          wthDesc.append("대체로 맑음");
        }
      } else if (clouds >= 50 && clouds < 80) {
        wthDesc.append("대체로 흐림");
      } else {
        wthDesc.append("흐림");
      }

      // Same keyword chain as the Japanese branch, except that mist and fog are tested before
      // thunderstorm.
      if (desc.length() > 1) {
        if (desc.contains("drizzle")) {
          wthDesc.append(", 이슬비");
        } else if (desc.equals("moderate rain")) {
            wthDesc.append(", 비");
        } else if (desc.equals("light rain")) {
            wthDesc.append(", 약한 비");
        } else if (desc.equals("heavy intensity rain")) {
          wthDesc.append(", 강한 비");
        } else if (desc.contains("shower")&& desc.contains("rain")) {
          wthDesc.append(", 소나기");
        } else if (desc.contains("rain")) {
            wthDesc.append(", 비");
        } else if (desc.equals("light snow")) {
          wthDesc.append(", 눈발");
        } else if (desc.equals("heavy snow")) {
          wthDesc.append(", 강한 눈");
        } else if (desc.contains("shower")&& desc.contains("snow")) {
          wthDesc.append(", 소낙 눈");
        } else if (desc.contains("snow")) {
          wthDesc.append(", 눈");
        } else if (desc.contains("mist")) {
          wthDesc.append(", 옅은 안개");
        } else if (desc.contains("fog")) {
          wthDesc.append(", 안개");
        } else if (desc.contains("thunderstorm")) {
          wthDesc.append(", 천둥");
        } else if (desc.contains("sand")) {
          wthDesc.append(", 모래 바람");
        } else if (desc.contains("volcanic") && desc.contains("ash")) {
          wthDesc.append(", 화산재");
        } else if (desc.contains("squalls")) {
          wthDesc.append(",스콜");
        } else if (desc.contains("tornado")) {
          wthDesc.append(", 폭풍");
        }
      }
      break;
    default:
      if (clouds < 20) {
        if (weatherCode >= 500 && weatherCode < 700) {
          wthDesc.append("mostly clear");
        } else {
          wthDesc.append("clear");
        }
      } else if (clouds >= 20 && clouds < 50) {
        if (weatherCode >= 500 && weatherCode < 700) {
          wthDesc.append("mostly cloudy");
        } else {
          wthDesc.append("mostly clear");
        }
      } else if (clouds >= 50 && clouds < 80) {
        wthDesc.append("mostly cloudy");
      } else {
        wthDesc.append("cloudy");
      }

      // Same rule as the index 0 branch, which this one repeats for unknown indexes.
      if (desc.length() > 1 && !desc.contains("haze") && !desc.contains("smoke") && !desc.contains("dust")) {
          wthDesc.append(", " + desc);
      }
      break;
    }

    weatherDesc = wthDesc.toString();
    return weatherDesc;
  }

  // Returns current date string
  public String formatCurrentDate (int langIdx, String timeZone, boolean shortDateFormat) {
    String date = null;
    // Unlike formatLocalDate, the date is taken in the given time zone; TimeZone.getTimeZone falls
    // back to GMT for an unknown id.
    Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
    cal.setTimeInMillis(System.currentTimeMillis());

    String str = "";

    switch (langIdx) {
    case 0:
      // For English, true puts the month name before the day and false puts the day first.
      if (shortDateFormat) {
          str = "" + DateFormat.format("EE, MMM d", cal);
      } else {
          str = "" + DateFormat.format("EE, d MMM", cal);
      }
      break;
    case 1:
      if (shortDateFormat) {
          str = "" + DateFormat.format("M月d日(EE)", cal);
      } else {
          // When false, Japanese and Korean switch to a numeric month/day with the weekday in
          // parentheses.
          str = "" + DateFormat.format("MM/dd(EE)", cal);
      }
      break;
    case 2:
      if (shortDateFormat) {
          str = "" + DateFormat.format("M월 d일(EE)", cal);
      } else {
          str = "" + DateFormat.format("MM/dd(EE)", cal);
      }
      break;
    default:
      if (shortDateFormat) {
          str = "" + DateFormat.format("EE, MMM d", cal);
      } else {
          str = "" + DateFormat.format("EE, d MMM", cal);
      }
      break;
    }
    date = str;

    return date;
  }

  // Returns local date string for Weather Info
  public String formatDateForLocale (int langIdx, boolean header) {
    Locale locale = Locale.getDefault();
    SimpleDateFormat sdf = null;

    switch (langIdx) {
    case 0:
      // When header is true, the short month-and-day form is used; otherwise Japanese and Korean
      // get the full numeric year/month/day.
      if (header) {
          sdf = new SimpleDateFormat("EE, MMM d", locale);
      } else {
          sdf = new SimpleDateFormat("EE, d MMM", locale);
      }
      break;
    case 1:
      if (header) {
          sdf = new SimpleDateFormat("M月d日(EE)", Locale.JAPANESE);
      } else {
          sdf = new SimpleDateFormat("yyyy/MM/dd(EE)", Locale.JAPANESE);
      }
      break;
    case 2:
      if (header) {
          sdf = new SimpleDateFormat("M월 d일(EE)", Locale.KOREAN);
      } else {
          sdf = new SimpleDateFormat("yyyy/MM/dd(EE)", Locale.KOREAN);
      }
      break;
    default:
      if (header) {
          sdf = new SimpleDateFormat("EE, MMM d", locale);
      } else {
          sdf = new SimpleDateFormat("EE, d MMM", locale);
      }
      break;
    }

    return sdf.format(new java.util.Date());
  }

  // Formats the given millis with the given pattern; on any failure the first formatted string is returned
  public String formatUtcMillis(long millis, String format) {
    String time = "";
    java.sql.Date date = null;

    try {
      // The text is first formatted from a UTC calendar, then parsed back as UTC and reformatted
      // in the device zone.
      Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
      cal.setTimeInMillis(millis);
      // Create a formatted string with detail time string.
      time = DateFormat.format(format, cal.getTimeInMillis()).toString();

      // Read the string back as UTC and format it in the default time zone
      SimpleDateFormat utcDateFormat = new SimpleDateFormat(format);
      utcDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
      // If the parse or the cast throws, the exception is swallowed and time keeps the first
      // formatted string.
      date = (java.sql.Date) utcDateFormat.parse(time);

      SimpleDateFormat defaultDateFormat = new SimpleDateFormat(format);
       defaultDateFormat.setTimeZone(TimeZone.getDefault());

      // Reformatting with the same pattern moves the wall time from UTC to the device zone for the
      // fields the pattern keeps.
      time = defaultDateFormat.format(date);
    }
    catch (Exception e) {
    }
    // This returns an empty string only if the first format call itself failed.
    return time;
  }

  // Returns Java version of local time string
  public String formatNow (String format) {
    Locale locale = Locale.getDefault();
    SimpleDateFormat sdf = null;

    // Uses the device locale and time zone; an invalid pattern makes the SimpleDateFormat
    // constructor throw.
    sdf = new SimpleDateFormat(format, locale);
    return sdf.format(new java.util.Date());
  }

  // Returns a string of the specified city time zone
  public String formatNowInZone(String format, String timeZone) {
    String time = "";
    // The calendar carries the zone, so DateFormat.format prints that zone's wall time for the
    // current instant.
    Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
    cal.setTimeInMillis(System.currentTimeMillis());
    time = "" + DateFormat.format(format, cal);

    return time;
  }

  // Returns a string of the specified time zone
  public String formatZonedTime(String format, String timeZone) {
    String time = "";
    // This has the same body as formatNowInZone and gives the same result for the same arguments.
    Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
    cal.setTimeInMillis(System.currentTimeMillis());
    time = "" + DateFormat.format(format, cal);

    return time;
  }

  // Returns the current time of the given zone, with the AM/PM marker first for Japanese and Korean
  public String getTimeDisplay(String timeZone, boolean inDst, int langIdx) {
    // The zone's calendar already applies daylight saving at the current instant, the same one
    // inDst was tested at by the caller, so inDst needs no further offset here.
    if (langIdx > 0) {
      // Every index above 0 puts the marker first, not just 1 and 2; 0 and negative values put it
      // last.
      return formatZonedTime("aa h:mm", timeZone);
    } else {
      return formatZonedTime("h:mm aa", timeZone);
    }
  }

  // Returns the current day of the given zone in the language's short date form
  public String getDayString(String timeZone, int langIdx) {
    // Always asks for the short form, so English shows the month name before the day.
    return formatCurrentDate(langIdx, timeZone, true);
  }
}
