package com.solmevel.word_search_words_in_pics.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.solmevel.word_search_words_in_pics.R;

/**
 * Shows the level number over a bar filled by the share of the level solved.
 */
public class LevelSelector extends TextView {
    private double progress = 0;
    private final Paint barPaint = new Paint();

    public LevelSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setColor(getResources().getColor(R.color.CurrentBackground));
        setGravity(Gravity.CENTER);
    }

    // From 0, nothing solved, to 1, all solved.
    public void setProgress(double progress) {
        this.progress = progress;
        invalidate();
    }

    public void setLevelNumber(int number) {
        setText(String.valueOf(number));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bar is drawn before the text so the number stays on top; progress 0.5 fills half the
        // width.
        canvas.drawRect(0, 0, (float) (getWidth() * progress), getHeight(), barPaint);
        super.onDraw(canvas);
    }
}
