/*
 * Callback that receives a picked color and its selection type.
 */
package com.zenvifen.clockview;

public interface ColorSelectListener {
  void onColorSelected(int color, int type);
}
