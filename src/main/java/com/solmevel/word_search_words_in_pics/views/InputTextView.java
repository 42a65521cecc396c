/*
 * Draws a row of square slots for the current word, centred in the view, and fills them from the
 * left with the letters entered so far. setLength sets the slot count and clears everything.
 * addLetter and removeLetter change the text one letter at a time. showCorrect and showWrong tint
 * the slots, then after the platform's medium animation time they unlock the controller and let it
 * update the level. setController must therefore run before either of them.
 */
package com.solmevel.word_search_words_in_pics.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.solmevel.word_search_words_in_pics.R;

import app.game.GameController;

/**
 * The row of letter slots for the current word. After showing a right or a wrong word it hands
 * back to the controller.
 */
public class InputTextView extends View {
    private GameController listener;
    private int length = 0;
    private final StringBuilder text = new StringBuilder();
    private final Paint slotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int slotColor;

    public InputTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        slotColor = getResources().getColor(R.color.CircleFill);
        slotPaint.setColor(slotColor);
        textPaint.setColor(getResources().getColor(R.color.textColor));
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setController(GameController listener) {
        this.listener = listener;
    }

    public void setLength(int length) {
        this.length = length;
        clear();
    }

    public void addLetter(String letter) {
        // Letters beyond the slot count are dropped, so the text never grows longer than length.
        if (text.length() < length) text.append(letter);
        invalidate();
    }

    public void removeLetter() {
        if (text.length() > 0) text.setLength(text.length() - 1);
        invalidate();
    }

    public String getText() {
        return text.toString();
    }

    public void clear() {
        text.setLength(0);
        // This also undoes the green or red tint left by showResult.
        slotPaint.setColor(slotColor);
        invalidate();
    }

    public void showCorrect() {
        showResult(Color.rgb(0x2E, 0x7D, 0x32), true);
    }

    public void showWrong() {
        showResult(Color.rgb(0xC6, 0x28, 0x28), false);
    }

    private void showResult(int color, final boolean right) {
        slotPaint.setColor(color);
        invalidate();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // The listener is used without a check, so a result shown before setController
                // would fail here. The flag is passed through to say whether the word was right.
                listener.setLocked(false);
                listener.updateLevelUi(right);
            }
        }, getResources().getInteger(android.R.integer.config_mediumAnimTime));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (length == 0) return;
        // The slot is the smaller of the view height and an even share of the width. For width
        // 600, height 80 and 5 letters: min(80, 120) = 80, and left = (600 - 400) / 2 = 100.
        float slot = Math.min(getHeight(), getWidth() / (float) length);
        float left = (getWidth() - slot * length) / 2;
        textPaint.setTextSize(slot * 0.6f);
        for (int i = 0; i < length; ++i) {
            float x = left + i * slot;
            // Each box keeps a 5% gap on either side and fills 90% of the slot's height. The
            // letter is centred horizontally with its baseline at 65% of the slot.
            canvas.drawRect(x + slot * 0.05f, 0, x + slot * 0.95f, slot * 0.9f, slotPaint);
            if (i < text.length()) {
                canvas.drawText(text.substring(i, i + 1), x + slot / 2, slot * 0.65f, textPaint);
            }
        }
    }
}
