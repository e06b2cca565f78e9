/*
 * A title-less dialog with a transparent background that hosts a ColorWheelView. It also holds the
 * wheel's geometry and drag state, which the view reads and writes through its owner reference. A
 * pick is reported to the caller's listener together with selectionType and then closes the
 * dialog.
 */
package com.zenvifen.clockview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

public class ColorPickerDialog extends Dialog {

  /**
   * Passed back unchanged with each picked color, so one listener can tell which color was being
   * chosen.
   */
  int selectionType = 1;

  ColorSelectListener listener;

  private int initialColor;
  /**
   * Default geometry in pixels that ColorWheelView.onMeasure replaces once the view is measured.
   */
  float centerX = 200.f;
  float centerY = 200.f;
  float radius = 62.f;
  boolean dragging;
  boolean highlighted;

  public ColorPickerDialog(Context context, ColorSelectListener listener, int color, int type) {
    super(context);
    this.listener = listener;
    this.initialColor = color;
    this.selectionType = type;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Must call super() before anything else
    super.onCreate(savedInstanceState);
    // Wraps the dialog so that a pick reaches the caller's listener and then dismisses this
    // dialog.
    final ColorSelectListener colorListener = new PickerDismissListener(this);
    // For no title bar
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // A transparent window background leaves only the drawn wheel visible.
    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    setContentView(new ColorWheelView(this, getContext(),  colorListener, initialColor));
  }
}
