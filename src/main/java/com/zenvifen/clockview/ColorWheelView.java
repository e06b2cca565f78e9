/*
 * A square view that draws a hue ring, a center circle filled with the current color, and a label.
 * Dragging over the ring updates the center color. Pressing the center and releasing it still
 * inside reports the color. Its size, center, radius and drag flags live on the owning
 * ColorPickerDialog, so onMeasure must run before onDraw and before touch handling.
 */
package com.zenvifen.clockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.view.MotionEvent;
import android.view.View;

class ColorWheelView extends View {

  final ColorPickerDialog owner;

  private Paint ringPaint;
  private Paint indicatorPaint;
  private final int[] gradientColors;
  private final float pi = 3.1415925f;
  private ColorSelectListener listener;

  ColorWheelView(ColorPickerDialog dialog, Context context, ColorSelectListener colorListener, int color) {
    super(context);
    owner = dialog;
    listener = colorListener;
    // The ring starts and ends with white so the sweep gradient joins without a visible seam.
    gradientColors = new int[] {
      0xFFFFFFFF, // White
      0xFFFF0000, // Red
      0xFFFF00FF, // Magenta
      0xFF0000FF, // Blue
      0xFF00FFFF, // Cyan
      0xFF00FF00, // Green
      0xFFFFFF00, // Yellow
      0xFFFF4500, // Orange red
      0xFFFFFFFF
    };
    // The gradient is centered at the origin because onDraw moves the origin to the view center
    // before drawing.
    SweepGradient sweepGradient = new SweepGradient(0, 0, gradientColors, null);
    ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    ringPaint.setShader(sweepGradient);
    ringPaint.setStyle(Paint.Style.STROKE);

    indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    indicatorPaint.setColor(color);
  }

  private int interpolate(int min, int max, float fraction) {
    // Linear step between two channel values; rounding keeps the result a whole channel value.
    return min + Math.round((max - min) * fraction);
  }

  /**
   * Maps a fraction from 0 to 1 onto the stops, then blends the two neighbouring stops channel by
   * channel. With 9 stops, 0.0625 gives scale 0.5, halfway between white and red, which is
   * 0xFFFF8080.
   */
  private int colorAt(int[] colors, float fraction) {
    if (fraction <= 0) {
      return colors[0];
    }

    if (fraction >= 1) {
      return colors[colors.length - 1];
    }

    float scale = (colors.length - 1) * fraction;
    int index = (int) scale;
    // The fraction is reused to mean the position between the two chosen stops.
    fraction = scale - index;

    int c0 = colors[index];
    int c1 = colors[index + 1];
    return Color.argb(
      interpolate(Color.alpha(c0), Color.alpha(c1), fraction),
      interpolate(Color.red(c0), Color.red(c1), fraction),
      interpolate(Color.green(c0), Color.green(c1), fraction),
      interpolate(Color.blue(c0), Color.blue(c1), fraction));
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // The stroke is 40 percent of centerX, and colorSize is the stroke's middle radius, so the
    // ring's outer edge lands exactly at centerX.
    ringPaint.setStrokeWidth(owner.centerX * 0.4f);
    indicatorPaint.setStrokeWidth(5);
    float colorSize = owner.centerX - owner.centerX * 0.4f * 0.5f;
    canvas.translate(owner.centerX, owner.centerY);
    canvas.drawOval(new RectF(-colorSize, -colorSize, colorSize, colorSize), ringPaint);
    canvas.drawCircle(0, 0, owner.radius, indicatorPaint);

    // This equals centerX, the ring's outer radius.
    float size = colorSize + owner.centerX * 0.4f / 2;

    Paint drawPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    drawPaint.setStyle(Paint.Style.FILL);
    // The text size scales with the wheel; at centerX 187.2 it is exactly 16.
    drawPaint.setTextSize(16 * (2 * size / 374.4f));
    drawPaint.setColor(Color.WHITE);
    String label = getContext().getString(R.string.pointer_area);
    float textWidth = drawPaint.measureText(label);
    // x is minus half the text width, which centers the label; y is -0.2 * centerX, just above the
    // center.
    canvas.drawText(label, size - textWidth / 2 - size, -size + owner.centerX * 0.4f * 2, drawPaint);

    if (owner.dragging) {
      // The shared paint is switched to STROKE and its alpha changed to draw a halo, then restored
      // from the saved color so the fill stays intact for the next frame.
      int color = indicatorPaint.getColor();
      indicatorPaint.setStyle(Paint.Style.STROKE);

      if (owner.highlighted) {
        indicatorPaint.setAlpha(0xFF);
      } else {
        indicatorPaint.setAlpha(0x80);
      }

      canvas.drawCircle(0, 0,
        owner.radius + indicatorPaint.getStrokeWidth(), indicatorPaint);

      indicatorPaint.setStyle(Paint.Style.FILL);
      indicatorPaint.setColor(color);
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The smaller measure spec decides a square size; the center is half of it, and the radius is
    // 15 percent of it, capped at 62, so 300 gives 45.
    int sizeToSet = MeasureSpec.getSize(widthMeasureSpec <= heightMeasureSpec
      ? widthMeasureSpec : heightMeasureSpec);
    setMeasuredDimension(sizeToSet, sizeToSet);
    owner.centerX = sizeToSet / 2;
    owner.centerY = sizeToSet / 2;
    owner.radius = Math.min(sizeToSet * .15f, 62);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Touch coordinates are made relative to the wheel center so that distance and angle can be
    // measured from it.
    float x = event.getX() - owner.centerX;
    float y = event.getY() - owner.centerY;
    boolean inCenter = Math.sqrt(x * x + y * y) <= owner.radius;

    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // A press inside the center starts a drag; a press elsewhere clears the drag state and
        // falls through to pick a color.
        owner.dragging = inCenter;
        if (inCenter) {
          owner.highlighted = true;
          invalidate();
          break;
        }
        // a touch outside the center picks a color right away, like a move
      case MotionEvent.ACTION_MOVE:
        if (owner.dragging) {
          if (owner.highlighted != inCenter) {
            owner.highlighted = inCenter;
            invalidate();
          }
        } else {
          // atan2 returns a value from -PI to PI, which is mapped to 0 to 1. With y growing
          // downward, a touch straight below the center gives 0.25, matching the clockwise sweep
          // of the gradient.
          float angle = (float) Math.atan2(y, x);
          // need to turn angle [-PI ... PI] into unit [0....1]
          float fraction = angle / (2 * pi);
          if (fraction < 0) fraction += 1;
          indicatorPaint.setColor(colorAt(gradientColors, fraction));
          invalidate();
        }
        break;
      case MotionEvent.ACTION_UP:
        // The color is reported only if the center was pressed and then released while still
        // inside it.
        if (owner.dragging) {
          if (inCenter) {
            listener.onColorSelected(indicatorPaint.getColor(), owner.selectionType);
          }
          owner.dragging = false;
          invalidate();
        }
        break;
      default:
        break;
    }
    // Returning true keeps move and up events coming for the gesture.
    return true;
  }
}
