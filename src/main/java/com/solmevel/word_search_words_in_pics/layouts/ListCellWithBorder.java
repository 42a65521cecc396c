/*
 * Lays out a square cell whose informative-text child is measured as a square of 5/7 of the cell
 * width and placed centered horizontally against the top edge. Other children are neither measured
 * nor positioned.
 */
package com.solmevel.word_search_words_in_pics.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solmevel.word_search_words_in_pics.R;

public class ListCellWithBorder
    extends ViewGroup {
  // Size of the bordered content for a given cell width.
  public static int getContentSize(int width_p) {
    // Multiplies before dividing so that integer division rounds only once: width 140 gives 100,
    // and width 100 gives 71.
    return width_p * 5 / 7;
  }


  protected void onLayout(boolean changed_p, int left_p, int top_p, int right_p, int bottom_p) {
    TextView childInformativeText;
    int measuredWidth;
    int contentSize;

    if ((childInformativeText = findViewById(R.id.cell_with_border_informative_text)) != null) {
      measuredWidth = right_p - left_p;
      contentSize = getContentSize(measuredWidth);
      // For width 140 the content is 100, so the child spans left 20 to right 120 and top 0 to
      // bottom 100.
      childInformativeText.layout((measuredWidth - contentSize) / 2, 0,
                                  (measuredWidth - contentSize) / 2 + contentSize, contentSize);
    }
  }


  protected void onMeasure(int widthMeasureSpec_p, int heightMeasureSpec_p) {
    TextView childInformativeText;
    int measureWidth;
    int contentSize;

    measureWidth = MeasureSpec.getSize(widthMeasureSpec_p);
    if ((childInformativeText = findViewById(R.id.cell_with_border_informative_text)) != null) {
      contentSize = getContentSize(measureWidth);
      childInformativeText.measure(MeasureSpec.makeMeasureSpec(contentSize, MeasureSpec.EXACTLY),
                                   MeasureSpec.makeMeasureSpec(contentSize, MeasureSpec.EXACTLY));
    }
    // Height follows the width, so the cell stays square whatever height is offered.
    setMeasuredDimension(measureWidth, measureWidth);
  }


  public ListCellWithBorder(Context c_p, AttributeSet attrs_p) {
    super(c_p, attrs_p);
  }
}
