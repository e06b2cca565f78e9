/*
 * Forwards a picked color to the dialog's own listener, then dismisses the dialog, in that order.
 */
package com.zenvifen.clockview;

class PickerDismissListener implements ColorSelectListener {
  final ColorPickerDialog dialog;
  
  PickerDismissListener(ColorPickerDialog dialog) {
    this.dialog = dialog;
  }
  
  @Override
  public void onColorSelected(int color, int selectionType) {
    dialog.listener.onColorSelected(color, selectionType);
    dialog.dismiss();
  }
}
