/*
 * Draws an answer as bold centered text over a box drawable sized to the text, with a small icon
 * in the box's top-right corner. onMeasure records the view size and setText records the text.
 * Each then calls updateLayout, which computes text size, baseline and drawable bounds only once
 * both are known. onDraw paints from those cached values.
 */
package com.solmevel.word_search_words_in_pics.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.solmevel.word_search_words_in_pics.R;

import app.game.GameController;

public class AnswerView
    extends View {
  private GameController listener;

  private int answerWidth;
  private int answerHeight;

  private String text;
  private Paint textPaint;
  int textX;
  int textY;

  private float density;
  Drawable boxDrawable;
  Drawable cornerDrawable;


  private void init(@NonNull Context context_p) {
    // Pixels per dp, from densityDpi over the 160 dpi baseline, so 320 dpi gives 2.
    density = getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;

    // -1 marks the size as not yet measured, which keeps updateLayout idle until onMeasure runs.
    answerWidth = -1;
    answerHeight = -1;
    text = null;
    boxDrawable = ContextCompat.getDrawable(context_p, R.drawable.ic_error_outline_white_24dp);
    cornerDrawable = ContextCompat.getDrawable(context_p, R.drawable.ic_close_white_24dp);

    textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    textPaint.setColor(context_p.getResources().getColor(R.color.textColor));
    textPaint.setStyle(Paint.Style.FILL);
    textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
    textPaint.setTextAlign(Paint.Align.CENTER);
  }


  private void updateLayout() {
    int inset;
    int boxLeft;
    int boxRight;
    int boxWidth;
    int textSize;
    int iconSize;
    int padding;

    if (text != null && answerWidth >= 0 && answerHeight >= 0) {
      inset = (int) (4 * density);
      // 32 dp on each side; at density 2 this is 128 px in total.
      padding = (int) (32 * density) * 2;

      // Fits ten characters into 80% of the width less padding, capped at 80% of the height: width
      // 1000, height 100 and padding 128 give min(80, 67.2), so 67.
      textSize =
          (int) Math.min(answerHeight * 0.8, (answerWidth * 0.8 - padding) / 10.0);
      textPaint.setTextSize(textSize);

      textY = (int) Math.abs(textPaint.descent() + textPaint.ascent());
      textX = answerWidth / 2;
      // Places the baseline halfway between the text extent measured above and the bottom edge,
      // which centers the text vertically.
      textY = answerHeight - ((answerHeight - textY) / 2);

      // The box grows with character count: text size 67 and 5 characters give 128 + 268 = 396 px,
      // so with width 1000 it spans 302 to 698.
      boxWidth = padding + (int) (textSize * text.length() * 0.8);
      boxLeft = (answerWidth - boxWidth) / 2;
      boxRight = boxLeft + boxWidth;
      boxDrawable.setBounds(boxLeft, 0, boxRight, answerHeight);
      // 24 dp square, inset 4 dp from the box's top-right corner.
      iconSize = (int) (24 * density);
      cornerDrawable.setBounds(boxRight - iconSize - inset, inset,
                               boxRight - inset, iconSize + inset);
      invalidate();
    }
  }


  public void setListener(GameController listener_p) {
    listener = listener_p;
  }


  public void setText(@NonNull String text_p) {
    text = text_p;
    updateLayout();
  }


  public AnswerView(Context context_p, AttributeSet attrs_p) {
    super(context_p, attrs_p);

    init(context_p);
  }


  @Override
  protected void onDraw(@NonNull Canvas canvas_p) {
    super.onDraw(canvas_p);

    if (text != null) {
      boxDrawable.draw(canvas_p);
      cornerDrawable.draw(canvas_p);
      canvas_p.drawText(text, textX, textY, textPaint);
    }
  }


  @Override
  protected void onMeasure(int widthMeasureSpec_p, int heightMeasureSpec_p) {
    int width;
    int height;

    width = MeasureSpec.getSize(widthMeasureSpec_p);
    height = MeasureSpec.getSize(heightMeasureSpec_p);

    // Layout is recomputed only when the offered size changes, not on every measure pass.
    if ((answerWidth != width) || (answerHeight != height)) {
      answerWidth = width;
      answerHeight = height;
      updateLayout();
    }

    setMeasuredDimension(width, height);
  }
}
