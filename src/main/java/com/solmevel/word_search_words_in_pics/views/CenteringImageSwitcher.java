/*
 * Shows images from the app's scaled assets, loaded with Picasso at a size fitted to the view's
 * first measurement, and slides between them in a chosen direction. Touches on the images go
 * through a gesture detector to the GameController: a horizontal fling moves the row and a single
 * tap calls onBackPressed, unless the controller reports hint use or a lock. zoomIn animates a
 * full-size copy of the current image from its on-screen rect up to a zoom view in the game
 * window, and zoomOut animates it back. Both zoom methods share the rects, the scale ratio and the
 * one running animator, and zoomIn must come before zoomOut.
 */
package com.solmevel.word_search_words_in_pics.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GestureDetectorCompat;

import com.solmevel.word_search_words_in_pics.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import app.game.GameController;

/**
 * This class allows to show images centered and to scale them to fit available screen space.
 *
 */

public class CenteringImageSwitcher
    extends ImageSwitcher
    implements Target {
  private Context context;

  private float density;
  private int animDuration;

  private @Nullable
  GameController listener = null;

  /**
   * Holds an image requested before the first measure; it is loaded once the scaled size is known.
   */
  private @Nullable
  String pendingImage = null;
  private int baseWidth = -1;
  private int baseHeight = -1;
  /**
   * Start scale of the zoom view: the on-screen image height divided by the zoom view height.
   */
  private float scaleRatio;
  private int scaledWidth;
  private int scaledHeight;
  private @Nullable
  String imageName = null;

  private @Nullable
  ImageView incomingImage = null;

  /**
   * The zoom animation in progress, or null; each listener clears it when its set ends or is
   * cancelled.
   */
  private @Nullable
  Animator animator = null;
  private @Nullable
  ImageView zoomView = null;
  private @Nullable
  View targetView = null;

  /**
   * Image rect and zoom view rect, both relative to the game window; endRect is computed on the
   * first zoomIn and then reused.
   */
  private Rect startRect = new Rect();
  private @Nullable
  Rect endRect = null;
  /**
   * Global origin of the game window, subtracted to turn global rects into window-relative ones.
   */
  private @Nullable
  Point offset = null;

  private Animation inLeftAnim;
  private Animation inRightAnim;
  private Animation outRightAnim;
  private Animation outLeftAnim;

  private DecelerateInterpolator interpolator;

  AnimatorListenerAdapter zoomInListener = new AnimatorListenerAdapter() {
    @Override
    public void onAnimationCancel(@NonNull Animator animation_p) {
      animator = null;
    }


    @Override
    public void onAnimationEnd(@NonNull Animator animation_p) {
      animator = null;
    }
  };

  /**
   * Whether the zoom-out ends or is cancelled, the switcher image is shown again and the zoom copy
   * is hidden.
   */
  AnimatorListenerAdapter zoomOutListener = new AnimatorListenerAdapter() {
    @Override
    public void onAnimationCancel(@NonNull Animator animation_p) {
      if (incomingImage != null) {
        incomingImage.setAlpha(1f);
      }
      zoomView.setVisibility(View.INVISIBLE);
      animator = null;
    }


    @Override
    public void onAnimationEnd(@NonNull Animator animation_p) {
      if (incomingImage != null) {
        incomingImage.setAlpha(1f);
      }
      zoomView.setVisibility(View.INVISIBLE);
      animator = null;
    }
  };

  private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
    @Override
    public boolean onFling(@NonNull MotionEvent e1_p, @NonNull MotionEvent e2_p, float velocityX_p, float velocityY_p) {

      // A flick counts only when it is mostly horizontal; a leftward flick (negative velocity)
      // asks for row +1, and a rightward one for row -1.
      if (!listener.useHint() && !listener.isLocked()) {
        if ((listener != null) && (Math.abs(velocityX_p) > Math.abs(velocityY_p))) {
          if (velocityX_p < 0) {
            listener.requestMoveRow(1);
          } else {
            listener.requestMoveRow(-1);
          }
        }
      }

      // Touches are consumed even when the flick is ignored.
      return true;
    }


    @Override
    public boolean onSingleTapConfirmed(@NonNull MotionEvent e_p) {
      if (!listener.useHint() && !listener.isLocked()) {
        listener.onBackPressed();
      }
      return true;
    }
  };

  private GestureDetectorCompat gestureDetector = null;

  private View.OnTouchListener touchListener = new View.OnTouchListener() {
    @Override
    public boolean onTouch(View v_p, @NonNull MotionEvent event_p) {
      if (gestureDetector != null) {
        gestureDetector.onTouchEvent(event_p);
      }
      // Consuming every touch keeps the gesture detector receiving the full event stream from down
      // to up.
      return true;
    }
  };


  private void init(final Context context_p) {
    context = context_p;

    density = getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
    animDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);

    setFactory(new ViewFactory() {
      @Override
      public View makeView() {
        ImageView view;
        FrameLayout.LayoutParams params;

        // incomingImage points at the last view this factory made, until zoomIn() points it at
        // the view on show.
        incomingImage = view = new ImageView(context_p);
        params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        view.setLayoutParams(params);
        view.setBackgroundResource(R.drawable.bg_window);
        view.setOnTouchListener(touchListener);

        return view;
      }
    });
    inLeftAnim = AnimationUtils.loadAnimation(context_p, R.anim.slide_in_left);
    inRightAnim = AnimationUtils.loadAnimation(context_p, R.anim.slide_in_right);
    outRightAnim = AnimationUtils.loadAnimation(context_p, R.anim.slide_out_right);
    outLeftAnim = AnimationUtils.loadAnimation(context_p, R.anim.slide_out_left);

    gestureDetector = new GestureDetectorCompat(context_p, gestureListener);

    interpolator = new DecelerateInterpolator();
  }


  @Override
  protected void onMeasure(int widthMeasureSpec_p, int heightMeasureSpec_p) {
    int width;
    int height;
    double scale;

    super.onMeasure(widthMeasureSpec_p, heightMeasureSpec_p);

    // The picture size is computed only once, on the first measure.
    width = MeasureSpec.getSize(widthMeasureSpec_p);
    height = MeasureSpec.getSize(heightMeasureSpec_p);

    if (baseWidth == -1) {
      baseWidth = width;
      baseHeight = height;
      // Keeps 8 dp in width and height around the picture.
      scale = Math.min((width - (density * 8)) / 360.0,
                       (height - (density * 8)) / 286.0);
      // Example at density 2 with a 736 by 600 view: the scales are 720/360 = 2.0 and 584/286 ≈
      // 2.04, so 2.0 is used and the image is 720 by 572.
      scaledWidth = (int) (360.0 * scale);
      scaledHeight = (int) (scale * 286.0);

      // A name stored by setImage before this first measure is loaded now.
      if (pendingImage != null) {
        setImage(pendingImage);
        pendingImage = null;
      }
    }
  }


  /**
   * The loading and failure callbacks do nothing, so the current image stays on screen.
   */
  @Override
  public void onPrepareLoad(@Nullable Drawable drawable) {
  }


  @Override
  public void onBitmapFailed(@NonNull Exception e_p, @Nullable Drawable drawable_p) {
  }


  @Override
  public void onBitmapLoaded(@NonNull Bitmap bitmap_p, @NonNull Picasso.LoadedFrom from) {
    // setImageDrawable fills the switcher's next view and shows it, running the in and out
    // animations chosen by setSlideDirection.
    setImageDrawable(new BitmapDrawable(context.getResources(), bitmap_p));
  }


  public void setListener(GameController listener_p) {
    listener = listener_p;
  }


  public CenteringImageSwitcher(Context context_p, AttributeSet attrs_p) {
    super(context_p, attrs_p);

    init(context_p);
  }


  public void setImage(@NonNull String imageName_p) {
    // Stored even while the load is deferred, because zoomIn loads the same name at full size.
    imageName = imageName_p;
    if (baseWidth == -1) {
      pendingImage = imageName_p;
    } else {
      // The switcher itself is the Picasso Target, so the bitmap arrives in onBitmapLoaded.
      Picasso.get().load("file:///android_asset/scaled/" + imageName_p).resize(scaledWidth, scaledHeight).into(this);
    }
  }


  public void setSlideDirection(int direction_p) {
    // Values other than -1 and 1 leave the current animations in place.
    switch (direction_p) {
      case -1:
        setInAnimation(inLeftAnim);
        setOutAnimation(outLeftAnim);
        break;
      case 1:
        setInAnimation(inRightAnim);
        setOutAnimation(outRightAnim);
        break;
    }
  }


  public void zoomIn() {
    AnimatorSet set;
    Animator running;

    // Needs an image name and at least one view made by the factory.
    if ((imageName != null) && (incomingImage != null)) {
      // Cancelling first lets the old set's listener run its cleanup; a cancelled zoom-out
      // restores alpha and hides the zoom view, which the lines below then override.
      if ((running = animator) != null) {
        running.cancel();
      }

      listener.setHintState(1);
      listener.setLocked(true);
      // Zooms from the view currently on screen rather than the last one the factory made.
      incomingImage = (ImageView) getCurrentView();

      if ((zoomView == null) || (targetView == null)) {
        zoomView = listener.getGameWindow().findViewById(R.id.game_zoom);
        targetView = listener.getGameWindow().findViewById(R.id.game_window);
      }

      // Loaded without resizing, so the zoom view gets the full-size asset.
      Picasso.get().load("file:///android_asset/scaled/" + imageName).into(zoomView);
      zoomView.setVisibility(View.VISIBLE);

      if (endRect == null) {
        endRect = new Rect();
        offset = new Point();
        targetView.getGlobalVisibleRect(endRect, offset);
        zoomView.getGlobalVisibleRect(endRect);
        endRect.offset(-offset.x, -offset.y);
      }

      // Recomputed on every zoomIn, since the view on screen can change between calls.
      incomingImage.getGlobalVisibleRect(startRect);
      startRect.offset(-offset.x, -offset.y);
      // Example: an image 572 px high and a zoom view 1144 px high give a start scale of 0.5.
      scaleRatio = (float) startRect.height() / endRect.height();

      incomingImage.setAlpha(0f);
      zoomView.setVisibility(View.VISIBLE);
      // The pivot sits at the top-left corner so that scaling keeps that corner on the animated X
      // and Y.
      zoomView.setPivotX(0f);
      zoomView.setPivotY(0f);
      set = new AnimatorSet();
      set.play(ObjectAnimator.ofFloat(zoomView, View.X, startRect.left, endRect.left)).
          with(ObjectAnimator.ofFloat(zoomView, View.Y, startRect.top, endRect.top)).with(
          ObjectAnimator.ofFloat(zoomView, View.SCALE_X, scaleRatio, 1f)).with(
          ObjectAnimator.ofFloat(zoomView, View.SCALE_Y, scaleRatio, 1f));
      set.setDuration(animDuration);
      set.setInterpolator(interpolator);
      set.addListener(zoomInListener);
      set.start();
      animator = set;
    }
  }


  public void zoomOut() {
    AnimatorSet set;
    Animator running;

    if ((imageName != null) && (incomingImage != null)) {
      if ((running = animator) != null) {
        running.cancel();
      }

      // Unlocks at the start of the zoom-out, before the animation finishes.
      listener.setLocked(false);

      set = new AnimatorSet();
      // Single-value animators start from the zoom view's current position and scale, so a
      // zoom-out that interrupts a zoom-in reverses from where it stopped; the targets are the
      // startRect and scaleRatio left by the last zoomIn.
      set.play(ObjectAnimator.ofFloat(zoomView, View.X, startRect.left)).with(
          ObjectAnimator.ofFloat(zoomView, View.Y, startRect.top)).with(
          ObjectAnimator.ofFloat(zoomView, View.SCALE_X, scaleRatio)).with(
          ObjectAnimator.ofFloat(zoomView, View.SCALE_Y, scaleRatio));
      set.setDuration(animDuration);
      set.setInterpolator(interpolator);
      set.addListener(zoomOutListener);
      set.start();
      animator = set;
    }
  }
}
