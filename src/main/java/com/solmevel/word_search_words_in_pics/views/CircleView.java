/*
 * Draws a circular wheel of letters and turns finger drags across it into an ordered letter
 * selection that is reported to a GameController. setPuzzle copies the level's letter pool and
 * scrambles it through a permutation array. Once the view is measured, layoutCircle computes the
 * radii and evenly spaced letter centres that drawing, hit testing and every animation share.
 * Touches add letters to selectedPath or step back along it, and ACTION_UP clears the selection
 * and asks the controller to check the answer. A state field drives a first-run hint: a bitmap
 * slides along the letters of the current row, and after a touch it repeatedly flies toward the
 * hint image until it is cancelled.
 */
package com.solmevel.word_search_words_in_pics.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.solmevel.word_search_words_in_pics.GameWindow;
import com.solmevel.word_search_words_in_pics.LevelState;
import com.solmevel.word_search_words_in_pics.R;

import java.util.Arrays;
import java.util.Random;

import app.game.AppUtils;
import app.game.GameController;
import app.game.Settings;

public class CircleView extends View {
    // Data
    private GameController listener;
    private LevelState puzzle;
    String[] letters;
    private int maxSelection;
    private int selectedCount = 0;
    private int letterCount;
    /**
     * Letter positions in the order they were chosen, valid up to selectedCount; the array has a
     * fixed length of 8.
     */
    private int[] selectedPath = new int[8];
    /**
     * Last accepted touch point; onDraw also uses it as the loose end of the line that follows the
     * finger.
     */
    private int lastX, lastY;
    /**
     * Parallel to letters: true for positions in the current selection, so a letter cannot be
     * picked twice.
     */
    boolean[] selected;

    // State: 1 normal, 2 hint path shown, 3 waiting for the fly animation, 4 flying
    private int state;

    // Dimensions
    private float density;
    private int viewWidth, viewHeight;
    private int centerX, centerY;
    /**
     * Pixel sizes: ringRadius is the inner disc, outerRadius the border, circleRadius a letter's
     * highlight, hitRadius the half-side of a letter's touch box, and moveThreshold the minimum
     * movement for a touch to count.
     */
    private int ringRadius, outerRadius, circleRadius, textOffset, hitRadius, moveThreshold;
    private int[] xPositions, yPositions;

    // Animations
    private Bitmap overlayBitmap = null;
    /**
     * Wheel positions that spell the current row, in order, for the sliding hint.
     */
    private int[] letterIndices = null;
    /**
     * Cumulative path length at each hint letter, normalised so the first is 0 and the last is 1.
     */
    private double[] pathLengths = null;
    private ValueAnimator hintAnimator = null;
    private Handler handler = null;
    private int overlayX = -1, overlayY = -1;
    Random random;
    /**
     * Permutation: the letter now at position i moves to position order[i] when reorderLetters
     * runs.
     */
    int[] order;
    ValueAnimator shuffleAnimator;
    boolean shuffling;
    /**
     * Per-letter animated centres during a shuffle and the offsets from each letter's current
     * centre to its target centre.
     */
    private int[] animXs, animYs;
    private float[] deltaXs, deltaYs;
    private ImageView flyImage = null;
    private AnimatorSet flyAnimator = null;

    // Paints
    private Paint backgroundPaint, fillPaint, ringPaint, highlightPaint, pathPaint;
    private Paint[] textPaints;

    // Other
    private final static double[] SIZE_FACTORS = {0, 0, 0, 0, 0.3, 0.3, 0.27, 0.24, 0.22};

    /**
     * Applies order to letters: with order {2,0,1}, letters {A,B,C} become {B,C,A}.
     */
    private void reorderLetters() {
        String[] newLetters = new String[letterCount];
        for(int i = 0; i < letterCount; ++i)
            newLetters[order[i]] = letters[i];
        letters = newLetters;
    }

    private void init(Context ctx, AttributeSet attrs) {
        // -1 means not yet measured: layoutCircle and startHintAnimation return early, and
        // onMeasure forces a layout while centerX is -1.
        viewWidth = viewHeight = centerX = -1;

        // densityDpi / 160 gives the dp-to-px scale: 480 dpi gives 3 and 240 dpi gives 1.5.
        density = getResources().getDisplayMetrics().densityDpi / 160f;

        random = new Random();

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(getResources().getColor(R.color.LevelBackground));

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(getResources().getColor(R.color.CircleFill));
        fillPaint.setStyle(Paint.Style.FILL);

        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setColor(getResources().getColor(R.color.CircleOutline));
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2 * density);

        highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlightPaint.setColor(getResources().getColor(R.color.CurrentBackground));
        highlightPaint.setStyle(Paint.Style.FILL);

        pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pathPaint.setColor(Color.WHITE);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);

        textPaints = new Paint[2];
        for (int i = 0; i < 2; ++i) {
            textPaints[i] = new Paint(Paint.ANTI_ALIAS_FLAG);

            if (i == 1)
                textPaints[i].setColor(Color.WHITE);
            else
                textPaints[i].setColor(getResources().getColor(R.color.LevelBackground));

            textPaints[i].setStyle(Paint.Style.FILL);
            textPaints[i].setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            textPaints[i].setTextAlign(Paint.Align.CENTER);
        }

        createShuffleAnimator();

        // Hint on first program startup
        state = 1;
        // The flag is stored at once, so the hint bitmap is loaded and state 2 entered only on a
        // run where it was not yet set.
        if (!Settings.getInstance(ctx).isHintSeen()) {
            state = 2;
            Settings.getInstance(ctx).markHintSeen();
            overlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.puppy01);
        }
    }

    private void createShuffleAnimator() {
        shuffleAnimator = ValueAnimator.ofFloat(0f, 1f);
        shuffleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (float)animation.getAnimatedValue();
                // yFact is 0 at t=0 and t=1 and peaks at 0.25 midway; it adds an offset
                // perpendicular to each letter's delta, so letters travel on arcs instead of
                // straight lines.
                float yFact = (float)(0.25 - (t - 0.5) * (t - 0.5));

                for (int i = 0; i < letterCount; ++i) {
                    animXs[i] = xPositions[i] + (int)(t * deltaXs[i] + yFact * deltaYs[i]);
                    animYs[i] = yPositions[i] + (int)(t * deltaYs[i] - yFact * deltaXs[i]);
                }

                invalidate();
            }
        });
        shuffleAnimator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                // letters is permuted only now, so during the animation xPositions and letters
                // still describe the old layout; then the controller lock is released.
                reorderLetters();
                shuffling = false;
                invalidate();
                listener.setLocked(false);
            }
        });
        shuffleAnimator.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
    }

    private void clearSelection() {
        Arrays.fill(selected, false);
        selectedCount = 0;
    }

    private void layoutCircle() {
        if (viewWidth == -1) return;

        centerX = viewWidth / 2;
        centerY = viewHeight / 2;

        //noinspection ConstantConditions
        ringRadius = (int)(0.5 * (viewHeight - 38 * density));
        outerRadius = ringRadius + (int)(15 * density);
        // letters.length indexes SIZE_FACTORS directly, so a pool longer than 8 letters has no
        // factor; with no letters yet, the 8-letter factor is used.
        if (letters == null)
            circleRadius = (int)(SIZE_FACTORS[SIZE_FACTORS.length - 1] * ringRadius);
        else
            circleRadius = (int)(SIZE_FACTORS[letters.length] * ringRadius);

        hitRadius = (int)(circleRadius / 1.4);

        // Text size is 1.5 times the letter radius.
        int textSize = (int)(2 * 0.75 * circleRadius);
        textPaints[0].setTextSize(textSize);
        textPaints[1].setTextSize(textSize);

        xPositions = new int[letterCount];
        yPositions = new int[letterCount];
        animXs = new int[letterCount];
        animYs = new int[letterCount];
        deltaXs = new float[letterCount];
        deltaYs = new float[letterCount];

        // Letter 0 sits straight above the centre, because sin 0 = 0 and cos 0 = 1, and later
        // letters follow clockwise on screen.
        double angle = 2.0 * Math.PI / letterCount;
        // Half the glyph height, added to each centre's y so that the text baseline centres
        // letters vertically.
        textOffset = (int)(Math.abs(textPaints[0].descent() + textPaints[0].ascent()) / 2);
        // Centres are pulled in by 1.2 circleRadius so each highlight stays inside the ring.
        int wheelRadius = ringRadius - (int)(1.2 * circleRadius);

        for (int i = 0; i < letterCount; ++i) {
            xPositions[i] = (int)(centerX + wheelRadius * Math.sin(i * angle));
            yPositions[i] = (int)(centerY - wheelRadius * Math.cos(i * angle));
        }
        pathPaint.setStrokeWidth(circleRadius / 3);
        moveThreshold = ringRadius / 50;

        if (overlayBitmap != null) {
            // The bitmap is sized to one letter's diameter; the hint still waits for letterIndices
            // before it starts.
            overlayBitmap = Bitmap.createScaledBitmap(overlayBitmap, circleRadius * 2, circleRadius * 2, false);
            startHintAnimation();
        }
    }

    /**
     * Runs on every touch. From state 2 it stops the slide and waits in state 3 for
     * startFlyAnimation. From state 4 it stops and hides the fly image and drops the bitmap and
     * handler, so pending delayed restarts do nothing. States 1 and 3 are left as they are.
     */
    public void cancelAnimations() {
        if (overlayBitmap == null) return;

        if (state == 2) {
            state = 3;

            if (hintAnimator != null) hintAnimator.cancel();
            letterIndices = null;
            pathLengths = null;
            hintAnimator = null;

            invalidate();
        } else if (state == 4) {
            state = 1;
            if (flyAnimator != null) flyAnimator.cancel();
            if (flyImage != null) {
                flyImage.setImageDrawable(null);
                flyImage.setVisibility(GONE);
            }
            overlayBitmap = null;
            handler = null;
            flyAnimator = null;
        }
    }

    /**
     * Acts only in state 3. It moves to state 4 even when no bitmap is left. The image starts at
     * the centre of hint_image in screen coordinates, drifts 20 dp up and left while shrinking to
     * 80% over 500 ms, and restarts 500 ms after each end. Nothing is scheduled unless
     * startHintAnimation created the handler.
     */
    public void startFlyAnimation(final GameWindow activity) {
        if (state != 3) return;
        state = 4;
        if (overlayBitmap == null) return;

        flyImage = activity.findViewById(R.id.fly_image);
        Rect bounding = new Rect();
        Point globalOffset = new Point();
        View targetHintImage = activity.findViewById(R.id.hint_image);
        targetHintImage.getGlobalVisibleRect(bounding, globalOffset);

        int targetX = (bounding.left + bounding.right) / 2;
        int targetY = (bounding.top + bounding.bottom) / 2;

        flyAnimator = new AnimatorSet();
        flyAnimator.play(ObjectAnimator.ofFloat(flyImage, View.X, targetX, targetX - 20 * density)).
                with(ObjectAnimator.ofFloat(flyImage, View.Y, targetY, targetY - 20 * density)).
                with(ObjectAnimator.ofFloat(flyImage, View.SCALE_X, 1, 0.8f)).
                with(ObjectAnimator.ofFloat(flyImage, View.SCALE_Y, 1, 0.8f));

        flyAnimator.setDuration(500);
        final Runnable restart = new Runnable() {
            public void run() {
                if (flyAnimator != null) flyAnimator.start();
            }
        };
        flyAnimator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (handler != null) handler.postDelayed(restart, 500);
            }
        });

        if (handler != null)
            handler.postDelayed(new Runnable() {
                public void run() {
                    // After the 1300 ms wait the fly is skipped if cancelAnimations has run in the
                    // meantime.
                    if (flyImage == null || state != 4) return;
                    flyImage.setVisibility(VISIBLE);
                    flyImage.setImageBitmap(overlayBitmap);
                    restart.run();
                }
            }, 1300);
    }

    public void setListener(GameController listener) { this.listener = listener; }

    public void setPuzzle(LevelState puzzle) {
        this.puzzle = puzzle;
        // The pool is cloned so reordering never rearranges the LevelState's own array.
        letters = puzzle.getLetterPool().clone();
        letterCount = letters.length;
        selected = new boolean[letterCount];
        order = new int[letters.length];
        for (int i = 0; i < order.length; ++i) order[i] = i;
        AppUtils.shuffle(order, random);
        reorderLetters();
        layoutCircle();
        invalidate();
    }

    /**
     * Starts only once both the measurement and letterIndices exist; layoutCircle and
     * computeLetterIndices each call it, so whichever comes last starts it, and hintAnimator being
     * set prevents a second start.
     */
    public void startHintAnimation() {
        if (viewWidth == -1 || letterIndices == null) return;
        if (hintAnimator != null) return;

        int hintLen = letterIndices.length;

        pathLengths = new double[hintLen];
        // Segment lengths 100 and 50 give {0, 100, 150}, which normalise to {0, 0.667, 1}.
        pathLengths[0] = 0;
        for (int i = 1; i < letterIndices.length; ++i) {
            pathLengths[i] = pathLengths[i - 1] +
                    Math.hypot(xPositions[letterIndices[i]] - xPositions[letterIndices[i - 1]],
                            yPositions[letterIndices[i]] - yPositions[letterIndices[i - 1]]);
        }
        double fullLen = pathLengths[hintLen - 1];
        // 80 ms per 30 dp of path: 300 px at density 2 gives 300 / 60 * 80 = 400 ms.
        int dur = (int)(fullLen / (30 * density) * 80);
        for (int i = 1; i < hintLen; ++i)
            pathLengths[i] /= pathLengths[hintLen - 1];

        final int delay = getResources().getInteger(R.integer.hint_repeat_delay);

        hintAnimator = ValueAnimator.ofFloat(0f, 1f);
        // This handler also serves the fly animation's delayed restarts, and cancelAnimations
        // nulls it to stop both loops.
        handler = new Handler();
        final Runnable restart = new Runnable() {
            public void run() {
                if (hintAnimator != null) hintAnimator.start();
            }
        };
        hintAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (float) animation.getAnimatedValue();
                int hintLen = pathLengths.length;
                for (int i = 1; i < hintLen; ++i) {
                    // Finds the segment that contains f, and the last segment takes f = 1. With
                    // {0, 0.667, 1} and f = 0.8, segment 2 gives x = (0.8 - 0.667) / 0.333 = 0.4
                    // of the way along it.
                    if (i + 1 == hintLen || f < pathLengths[i]) {
                        double x = (f - pathLengths[i -1]) / (pathLengths[i] - pathLengths[i- 1]);
                        // overlayX and overlayY are used as the bitmap's top-left corner in onDraw.
                        overlayX = (int) ((1 - x) * xPositions[letterIndices[i - 1]] + x * xPositions[letterIndices[i]]);
                        overlayY = (int) ((1 - x) * yPositions[letterIndices[i - 1]] + x * yPositions[letterIndices[i]]);
                        break;
                    }
                }
                invalidate();
            }
        });
        hintAnimator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                // The slide repeats after the hint_repeat_delay pause for as long as the handler
                // is set.
                if (handler != null) handler.postDelayed(restart, delay);
            }
        });
        hintAnimator.setDuration(dur);
        restart.run();
    }

    public void setMaxSelection(int max) {
        maxSelection = max;
    }

    /**
     * Needs layoutCircle to have run first, since the delta arrays are allocated there; calls made
     * while a shuffle runs are ignored.
     */
    public void startShuffle() {
        if (shuffling) return;
        // order is shuffled again in place, and reorderLetters applies it to the current
        // arrangement.
        AppUtils.shuffle(order, random);
        for (int i = 0; i < letterCount; ++i) {
            // Each letter heads for the centre at position order[i], which is where reorderLetters
            // will put it.
            deltaXs[i] = xPositions[order[i]] - xPositions[i];
            deltaYs[i] = yPositions[order[i]] - yPositions[i];
        }

        shuffling = true;
        shuffleAnimator.start();
    }

    public void computeLetterIndices() {
        if (overlayBitmap == null) return;

        String currentRow = puzzle.getCurrentRow();

        letterIndices = new int[currentRow.length()];

        // The search for each letter continues after the previous match and wraps around
        for (int i = 0, index = 0; i < letterIndices.length; ) {
            // Matches a row character against a pool letter's first character and skips positions
            // already used earlier in the row. For letters {T,A,T} and row "TAT" it gives {0,1,2}.
            // The row must be spellable from the pool, or the loop never finds its next match.
            if (currentRow.charAt(i) == letters[index].charAt(0) && !findElem(letterIndices, i, index)) {
                letterIndices[i] = index;
                ++i;
            }
            if (++index == letters.length) index = 0;
        }
        startHintAnimation();
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Background + borders
        canvas.drawCircle(centerX, centerY, outerRadius, fillPaint);
        // The outer fill and outline are drawn first, then the inner disc in the background colour
        // covers all but the border.
        canvas.drawCircle(centerX, centerY, outerRadius, ringPaint);
        canvas.drawCircle(centerX, centerY, ringRadius, backgroundPaint);
        // Path
        for (int i = 1; i < selectedCount; ++i) {
            int a = selectedPath[i - 1];
            int b = selectedPath[i];
            canvas.drawLine(xPositions[a], yPositions[a], xPositions[b], yPositions[b], pathPaint);
        }

        // The line to the finger is drawn only while another letter can still be added.
        if (selectedCount > 0 && selectedCount < maxSelection) {
            int from = selectedPath[selectedCount - 1];
            canvas.drawLine(xPositions[from], yPositions[from], lastX, lastY, pathPaint);
        }

        // During a shuffle, letters are drawn at their animated centres with no highlights.
        if (shuffling)
            for (int i = 0; i < letterCount; ++i)
                canvas.drawText(letters[i], animXs[i], animYs[i] + textOffset, textPaints[1]);
        else
            for (int i = 0; i < letterCount; ++i) {
                if (selected[i]) {
                    canvas.drawCircle(xPositions[i], yPositions[i], circleRadius, highlightPaint);
                    canvas.drawText(letters[i], xPositions[i], yPositions[i] + textOffset, textPaints[0]);
                } else
                    canvas.drawText(letters[i], xPositions[i], yPositions[i] + textOffset, textPaints[1]);
            }
        // The hint bitmap is drawn last so it lies over the letters.
        if (state == 2 && overlayBitmap != null)
            canvas.drawBitmap(overlayBitmap, overlayX, overlayY, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Layout is redone only when the size changes, or on the first pass.
        if (viewWidth != width || viewHeight != height || centerX == -1) {
            viewWidth = width;
            viewHeight = height;
            layoutCircle();
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        cancelAnimations();
        // A locked controller rejects touches, except when its hint state is 1: then the touch
        // uses the hint and is processed as normal.
        if (listener.isLocked() && listener.getHintState() == 1) {
            listener.useHint();
        }
        else if (listener.isLocked()) return false;

        int x = (int)ev.getX();
        int y = (int)ev.getY();
        boolean isAccepted = false;

        // Manhattan distance filter: with ringRadius 262, a move must exceed 5 px to count.
        if (Math.abs(x - lastX) + Math.abs(y - lastY) > moveThreshold) {
            lastX = x;
            lastY = y;
            isAccepted = true;
        }

        for (int i = 0; i < letterCount; ++i) {
            int dx = x - xPositions[i], dy = y - yPositions[i];
            // Square hit box of half-side hitRadius around each letter centre.
            if (Math.abs(dx) >= hitRadius || Math.abs(dy) >= hitRadius) continue;
            // selected marks letters in the current selection, which is cleared on every ACTION_UP.
            if (!selected[i]) {
                if (selectedCount < maxSelection) {
                    selectedPath[selectedCount++] = i;
                    selected[i] = true;
                    lastX = x;
                    lastY = y;
                    listener.onAnswerText(letters[i], selectedCount);
                    isAccepted = true;
                }
            } else if (selectedCount > 1 && selectedPath[selectedCount - 2] == i) {
                selected[selectedPath[selectedCount - 1]] = false;
                --selectedCount;
                listener.onLetterTap(selectedCount);
            }
        }

        // The selection is cleared on release before the answer is checked. Other events that
        // neither moved far enough nor selected a letter are consumed without a redraw.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            clearSelection();
            listener.checkAnswer();
        } else if (!isAccepted) return true;

        invalidate();
        return true;
    }

    /**
     * Linear search of the first n entries only, so unfilled slots beyond n are ignored.
     */
    private static boolean findElem(int[] a, int n, int elem) {
        for (int i = 0; i < n; ++i)
            if (a[i] == elem) return true;
        return false;
    }
}
