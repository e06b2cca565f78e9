/*
 * Keeps a repeating TranslateAnimation's duration matched to the screen shape. Each repeat rereads
 * the display metrics through the ClockView's window manager and resets the animation's duration,
 * while the start and end callbacks do nothing.
 */
package com.zenvifen.clockview;

import android.util.DisplayMetrics;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

class AnimationDurationListener implements Animation.AnimationListener {
    private final TranslateAnimation animation;
    final ClockView clockView;

    AnimationDurationListener(ClockView clockView, TranslateAnimation animation) {
        this.clockView = clockView;
        this.animation = animation;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        DisplayMetrics dm = new DisplayMetrics();
        this.clockView.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Scale the scroll duration by the screen's aspect ratio
        long duration = (long) ((float) dm.heightPixels / dm.widthPixels * this.clockView.scrollDuration);
        // For example, a 1080x1920 screen with scrollDuration 10000 gives 1920 / 1080 × 10000 ≈
        // 17777.8, which the cast truncates to 17777 ms.
        this.animation.setDuration(duration);
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
