package com.zenvifen.clockview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;

import java.util.Calendar;

/**
 * This class is listener for the minute tick event from Android OS.<br>
 * <br>
 * 이 클래스는 안드로이드 OS에서 1분틱이 발생하면 이를 수신하는 클래스이다.<br>
 * <br>
 */

class VoiceAlarmTickReceiver extends BroadcastReceiver {
    // A reference to the main activity
    // 바깥 액티비티에 대한 참조
    final VoiceAlarmPopup popup;
    // Create a new instance with reference to the main activity
    // 액티비티의 참조를 이용해 이벤트 리스너의 인스턴스 생성
    VoiceAlarmTickReceiver(VoiceAlarmPopup pop) { popup = pop; }

    /**
     * Override this method: do necessary things when the minute-time is ticked.<br>
     * 이 메소드를 오버라이드한다: 1분틱이 발생했을 때 필요한 일들을 한다.<br>
     * <br>
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // ACTION_TIME_TICK arrives once per minute.
        if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
            // The "yyyyMMddkkmm" stamp names one minute, with kk running from 1 to 24. It is
            // compared with lastMinuteStamp, the last minute handled, so a repeated tick in the same
            // minute does nothing.
            popup.currentMinuteStamp = popup.formatDate("yyyyMMddkkmm");
            if (!popup.currentMinuteStamp.equals(popup.lastMinuteStamp)) {
                // playCount is incremented inside this block. Any exception is swallowed so that
                // lastMinuteStamp is still updated below.
                try {
                        // The count is checked before it is incremented, so values 0 to 4 play and
                        // the sixth tick stops the alarm.
                        if (popup.alarmShown) {
                            // DO NOT move the following part out of this try-catch block
                            // 아래에 나오는 부분을 try-catch 블록에서 빼놓지 말아야 한다
                            if (popup.playCount++ < 5) {            // Play the alarm for up to
                                                                    // five minute ticks
                                                                    // 최대 5번의 1분틱 동안 알람을 재생한다.
                                popup.playAlarmSound();

                                // ttsReady is set by VoiceAlarmTtsInitListener. If it is false,
                                // the sound plays this once and alarmShown turns false, which
                                // stops every later tick.
                                if (popup.ttsReady) {               // Check the TTS engine for readiness
                                                                    // TTS 엔진의 준비 상태 확인
                                    popup.alarmShown = true;
                                    Calendar cal = Calendar.getInstance();
                                    // HOUR_OF_DAY runs from 0 to 23.
                                    int hour = cal.get(Calendar.HOUR_OF_DAY);
                                    int min = cal.get(Calendar.MINUTE);

                                    String speechText = "";         // Speak out the time and message
                                                                    // 현재 시간과 메시지를 읽어준다.
                                    int langCode = popup.getLanguageIndex();
                                    // Hour 0 is spoken as 12 with the morning greeting, so 0:05 in
                                    // English becomes "12:5" followed by the greeting. Minutes are
                                    // not zero-padded.
                                    if (hour == 0) {                // 12:x AM
                                        // A langCode above 0 puts the greeting first and then the
                                        // hour and minute words from the resources. Otherwise the
                                        // number comes first and the greeting follows.
                                        if (langCode > 0) {         //    Korean
                                            if (min == 0)
                                                speechText += popup.getString(R.string.good_morning) + " " +
                                                        "12" + popup.getString(R.string.hour);
                                            else
                                                speechText += popup.getString(R.string.good_morning) + " " +
                                                        "12" + popup.getString(R.string.hour) +
                                                        min + popup.getString(R.string.min);
                                        } else                      //    English
                                            speechText += (min == 0)?("12 " + popup.getString(R.string.good_morning)):
                                                    ("12:" + min + " " + popup.getString(R.string.good_morning));
                                    } else if ((hour > 0) && (hour < 12)) {         // Morning
                                        if (langCode > 0) {         //    Korean
                                            if (min == 0)
                                                speechText += popup.getString(R.string.good_morning) + " " +
                                                        hour + popup.getString(R.string.hour);
                                            else
                                                speechText += popup.getString(R.string.good_morning) + " " +
                                                        hour + popup.getString(R.string.hour) +
                                                        min + popup.getString(R.string.min);
                                        } else {                    //    English
                                            if (min == 0)
                                                speechText += hour + " " + popup.getString(R.string.good_morning);
                                            else
                                                speechText += hour + ":" + min + " " + popup.getString(R.string.good_morning);

                                        }
                                    } else if (hour == 12) {        // 12:x PM
                                        if (langCode > 0) {         //    Korean
                                            if (min == 0)
                                                speechText += popup.getString(R.string.good_afternoon) + " " +
                                                        "12" + popup.getString(R.string.hour);
                                            else
                                                speechText += popup.getString(R.string.good_afternoon) + " " +
                                                        "12" + popup.getString(R.string.hour) +
                                                        min + popup.getString(R.string.min);
                                        } else                      //    English
                                            speechText += (min == 0) ? ("12 " + popup.getString(R.string.good_afternoon)) :
                                                    ("12:" + min + " " + popup.getString(R.string.good_afternoon));
                                    } else {                        // Afternoon and evening
                                        // Hours 13 to 23 drop 12, so 15:30 is spoken as 3 and 30
                                        // with the afternoon greeting.
                                        if (langCode > 0) {         //    Korean
                                            if (min == 0)
                                                speechText += popup.getString(R.string.good_afternoon) + " " +
                                                        (hour - 12) + popup.getString(R.string.hour);
                                            else
                                                speechText += popup.getString(R.string.good_afternoon) + " " +
                                                        (hour - 12) + popup.getString(R.string.hour) +
                                                        min + popup.getString(R.string.min);
                                        } else {                    //    English
                                            if (min == 0)
                                                speechText += (hour - 12) + " " + popup.getString(R.string.good_afternoon);
                                            else
                                                speechText += (hour - 12) + ":" + min + " " + popup.getString(R.string.good_afternoon);
                                        }
                                    }
                                    // QUEUE_FLUSH discards any speech still queued. The alarm
                                    // message is spoken after the time.
                                    popup.ttsEngine.speak(speechText + ", " + popup.messageText, TextToSpeech.QUEUE_FLUSH, null);

                                } else {
                                    popup.alarmShown = false;
                                }
                            } else {
                                // After the fifth play the alarm ends: the flag is cleared, the
                                // button stops blinking and the screen-on request is released.
                                popup.alarmShown = false;
                                popup.blinkButton.clearAnimation();
                                popup.setScreenOn(false);
                            }
                        }
                }
                catch (NullPointerException ne) { }
                catch (UnsupportedOperationException ue) { }
                catch (RuntimeException ex) { }
                catch (Exception ex) { }

                // This line is outside the try, so the minute is marked as handled even when
                // playback throws.
                popup.lastMinuteStamp = popup.currentMinuteStamp;
            }
        }
    }

} // end of VoiceAlarmTickReceiver class
