/*
 * Runs the puzzle screen. onCreate takes the starting level from saved state or the launching
 * intent, then either builds the board at once or shows a loading layout and hands initRunnable to
 * the application's LevelCache, to run once assets are ready. initRunnable looks up the views,
 * creates a GameController bound to them, loads a puzzle and wires the buttons. The show and hide
 * methods cross-fade the main panel with the level, cat, promo and answer panels, and animator
 * listeners set faded-out views GONE when a fade ends. The state field, set by setLayout, tells
 * onResume and onDestroy whether the board has been built.
 */
package com.solmevel.word_search_words_in_pics;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.solmevel.word_search_words_in_pics.views.AnswerView;
import com.solmevel.word_search_words_in_pics.views.InputTextView;

import app.game.AdsHelper;
import app.game.AppUtils;
import app.game.ConsentHelper;
import app.game.GameController;
import app.game.LanguageResources;
import app.game.LocalizedStrings;
import app.game.PromptPolicy;
import app.game.Settings;
import app.game.StatsReporter;

public class GameWindow extends AppCompatActivity {

    /**
     * MODE_LOADING while the loading_screen layout is shown and MODE_READY after any other layout;
     * it stays 0 until setLayout first runs.
     */
    private int state;
    private static int MODE_LOADING = 1;
    private static int MODE_READY = 2;

    private GameController gameController;
    private GameWindow activity;
    private float density;
    /**
     * wantLevel is -1 when no specific level was requested; wantMask starts at 0 for a fresh level
     * and is otherwise restored from saved state.
     */
    private int wantLevel, wantMask;
    private Settings settings;
    /**
     * Language last applied by updateTexts. It is null until the first call, so that call always
     * fills in the texts.
     */
    private String lastLocale = null;

    private AdsHelper adManager;
    private LottieAnimationView lottieView;
    private int animDuration;

    private ViewGroup mainPanel;
    private ViewGroup levelPanel;
    private ViewGroup catPanel;
    private ViewGroup promoPanel;
    private View inputView;
    private AnswerView answerView;
    private TextView titleText;
    private Button playButton;
    private TextView headerText;
    private TextView infoText;
    private Button menuButton;
    private TextView backButton;
    private TextView hintText;
    private TextView tipText;
    private TextView countText;
    private ImageView levelImage;
    private Button skipButton;

    private ImageButton prevLevelButton;
    private ImageButton nextLevelButton;
    private int levelCount;

    /**
     * Sets the main panel GONE once its fade-out ends, so the transparent panel drops out of
     * layout and stops receiving touches.
     */
    private AnimatorListenerAdapter hideMainListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            mainPanel.setVisibility(View.GONE);
        }
    };

    /**
     * Shared by the three fades back to the main panel. Whichever panel faded, it hides all three
     * and calls ConsentHelper.reset.
     */
    private AnimatorListenerAdapter hideMenuListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            ConsentHelper.reset();
            levelPanel.setVisibility(View.GONE);
            catPanel.setVisibility(View.GONE);
            promoPanel.setVisibility(View.GONE);
        }
    };

    private AnimatorListenerAdapter hideAnswerListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            answerView.setVisibility(View.GONE);
        }
    };

    /**
     * Each handler except the mute button first calls gameController.useHint() and does nothing
     * more when it returns true. Four of the five also stop while the controller is locked, a flag
     * that showAnswerPanel sets and hideAnswer clears.
     */
    private void setupButtons() {
        findViewById(R.id.prevLevel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (gameController.useHint()) {
                    return;
                }
                if (gameController.isLocked()) {
                    return;
                }
                // Steps by -1 here and by 1 in the next handler.
                gameController.requestMoveRow(-1);
            }
        });
        findViewById(R.id.nextLevel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (gameController.useHint()) {
                    return;
                }
                if (gameController.isLocked()) {
                    return;
                }
                gameController.requestMoveRow(1);
            }
        });
        findViewById(R.id.removeAdFacebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (gameController.useHint()) {
                    return;
                }
                if (gameController.isLocked()) {
                    return;
                }
                gameController.onPause();
            }
        });
        findViewById(R.id.skipTipScreen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (gameController.useHint()) {
                    return;
                }
                // This one is also ignored once the current puzzle reports itself solved.
                if (gameController.isLocked() || gameController.isPuzzleSolved()) {
                    return;
                }
                gameController.scheduleHintReset();
            }
        });
        findViewById(R.id.articleFriend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (gameController.useHint()) {
                    return;
                }
                startActivity(AppUtils.createShareIntent());
            }
        });

        // The background reflects the stored sound flag at setup time; each click flips the flag
        // and swaps the drawable to match.
        Button muteButton = findViewById(R.id.articleMoney);
        muteButton.setBackgroundResource(settings.isSoundEnabled()
                ? R.drawable.mute_button
                : R.drawable.unmute_button);
        muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is ignored here, so the toggle goes ahead whatever useHint returns.
                gameController.useHint();
                boolean newState = !settings.isSoundEnabled();
                ((Button) v).setBackgroundResource(newState
                        ? R.drawable.mute_button
                        : R.drawable.unmute_button);
                settings.setSoundEnabled(newState);
            }
        });
    }

    /**
     * Builds the playable screen, either directly from onCreate when assets are already loaded or
     * later through LevelCache.whenLoaded. Every findViewById here must follow setLayout, because
     * these views belong to the game layout and not to the loading screen.
     */
    private Runnable initRunnable = new Runnable() {
        @Override
        public void run() {
            // Switches state to MODE_READY, which lets onResume refresh texts and keeps onDestroy
            // from clearing the loader callback.
            setLayout(R.layout.activity_game_small);

            titleText = findViewById(R.id.titleText);
            playButton = findViewById(R.id.playButton);
            headerText = findViewById(R.id.levelText);
            infoText = findViewById(R.id.infoText);
            menuButton = findViewById(R.id.menuButton);
            backButton = findViewById(R.id.backButton);
            prevLevelButton = findViewById(R.id.prevLevel);
            nextLevelButton = findViewById(R.id.nextLevel);
            hintText = findViewById(R.id.hintText);
            tipText = findViewById(R.id.tipText);
            countText = findViewById(R.id.articleTwitter);
            levelImage = findViewById(R.id.background);
            skipButton = findViewById(R.id.button);
            animDuration = getResources().getInteger(
                    android.R.integer.config_shortAnimTime);

            lottieView = findViewById(R.id.lottieWon);

            mainPanel = findViewById(R.id.mainPanel);
            levelPanel = findViewById(R.id.levelsMenu);
            catPanel = findViewById(R.id.macskainterjut);
            promoPanel = findViewById(R.id.reklam);

            mainPanel.setVisibility(View.VISIBLE);
            levelPanel.setVisibility(View.GONE);

            inputView = findViewById(R.id.inputView);
            answerView = findViewById(R.id.answerView);

            Game app = (Game) getApplication();
            // Read from the cache, so this step relies on the assets having finished loading.
            levelCount = app.assetLoader.getLevelCount();

            // The controller gets this activity and the board views. Buttons and the touch
            // listener are wired only after it exists, because their handlers call it.
            gameController = new GameController();
            gameController.init(app, activity,
                    findViewById(R.id.levelWindow),
                    findViewById(R.id.imageSwitcher),
                    (InputTextView) inputView,
                    answerView,
                    findViewById(R.id.circleView));

            gameController.loadNextPuzzle();

            setupButtons();

            mainPanel.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // onBoardTouch returns false on both paths, so the touch is never consumed
                    // here.
                    return onBoardTouch();
                }
            });

            updateTexts();

            // Built once per screen build; whether the VK button appears depends on the language
            // at that moment.
            addShareButtons(findViewById(R.id.socialMediaButtons));
        }
    };

    public void resetWantMask() {
        wantMask = 0;
    }

    /**
     * Fades the cat panel in from full transparency while the main panel fades out and is hidden
     * by hideMainListener. An interstitial is requested only while sound is enabled.
     */
    public void showCatPanel() {
        catPanel.setAlpha(0.0f);
        catPanel.setVisibility(View.VISIBLE);
        catPanel.animate()
                .alpha(1.0f)
                .setDuration(animDuration)
                .setListener(null);

        mainPanel.animate()
                .alpha(0.0f)
                .setDuration(animDuration)
                .setListener(hideMainListener);

        if (settings.isSoundEnabled()) {
            adManager.showInterstitial();
        }
    }

    /**
     * Same cross-fade as showCatPanel, plus the consent layout when PromptPolicy asks for it and
     * the win animation. levelPanel must be a ConstraintLayout for the cast below to succeed.
     */
    public void showLevelPanel() {
        levelPanel.setAlpha(0.0f);
        levelPanel.setVisibility(View.VISIBLE);
        levelPanel.animate()
                .alpha(1.0f)
                .setDuration(animDuration)
                .setListener(null);

        mainPanel.animate()
                .alpha(0.0f)
                .setDuration(animDuration)
                .setListener(hideMainListener);

        if (PromptPolicy.getInstance(this).shouldPrompt()) {
            ConsentHelper.applyLayout((ConstraintLayout)levelPanel);
        }

        lottieView.playAnimation();

        if (settings.isSoundEnabled()) {
            adManager.showInterstitial();
        }
    }

    /**
     * Reverse fade: the main panel returns, and once the level panel's fade ends, hideMenuListener
     * hides the level, cat and promo panels.
     */
    public void showMainPanel() {
        mainPanel.setAlpha(0.0f);
        mainPanel.setVisibility(View.VISIBLE);
        mainPanel.animate()
                .alpha(1.0f)
                .setDuration(animDuration)
                .setListener(null);

        levelPanel.animate()
                .alpha(0.0f)
                .setDuration(animDuration)
                .setListener(hideMenuListener);
    }

    /**
     * Same as showMainPanel, but fading out the cat panel.
     */
    public void showAfterCatPanel() {
        mainPanel.setAlpha(0.0f);
        mainPanel.setVisibility(View.VISIBLE);
        mainPanel.animate()
                .alpha(1.0f)
                .setDuration(animDuration)
                .setListener(null);

        catPanel.animate()
                .alpha(0.0f)
                .setDuration(animDuration)
                .setListener(hideMenuListener);
    }

    /**
     * Same as showMainPanel, but fading out the promo panel.
     */
    public void showAfterPromoPanel() {
        mainPanel.setAlpha(0.0f);
        mainPanel.setVisibility(View.VISIBLE);
        mainPanel.animate()
                .alpha(1.0f)
                .setDuration(animDuration)
                .setListener(null);

        promoPanel.animate()
                .alpha(0.0f)
                .setDuration(animDuration)
                .setListener(hideMenuListener);
    }

    /**
     * Hint state 2 and the lock are set before the fade starts, so the locked-checking button
     * handlers already ignore clicks while the answer appears.
     */
    public void showAnswerPanel() {
        gameController.setHintState(2);
        gameController.setLocked(true);

        answerView.setAlpha(0.0f);
        answerView.setVisibility(View.VISIBLE);
        answerView.animate()
                .alpha(1.0f)
                .setDuration(animDuration)
                .setListener(null);

        // The input is only faded, not set GONE, so hideAnswer can fade it straight back in.
        inputView.animate()
                .alpha(0.0f)
                .setDuration(animDuration)
                .setListener(null);
    }

    public void showPromoPanel() {
        promoPanel.setAlpha(0.0f);
        promoPanel.setVisibility(View.VISIBLE);
        promoPanel.animate()
                .alpha(1.0f)
                .setDuration(animDuration)
                .setListener(null);

        mainPanel.animate()
                .alpha(0.0f)
                .setDuration(animDuration)
                .setListener(hideMainListener);

        if (settings.isSoundEnabled()) {
            adManager.showInterstitial();
        }
    }

    /**
     * Undoes showAnswerPanel: it unlocks first, then fades the answer out (GONE at the end) and
     * the input back in.
     */
    public void hideAnswer() {
        gameController.setLocked(false);

        answerView.animate()
                .alpha(0.0f)
                .setDuration(animDuration)
                .setListener(hideAnswerListener);

        inputView.animate()
                .alpha(1.0f)
                .setDuration(animDuration)
                .setListener(null);
    }

    public int getWantLevel() {
        return wantLevel;
    }

    public int getWantMask() {
        return wantMask;
    }

    /**
     * With a requested level, it moves to the next one, capped at levelCount + 1, clears wantMask,
     * and raises the unlocked level only if the new level passes it. With levelCount 50, wantLevel
     * 49 becomes 50, and 51 stays 51. Without a requested level (wantLevel -1), it raises the
     * stored unlocked level by one under the same cap, e.g. 12 becomes 13.
     */
    public void advanceLevel() {
        if (wantLevel >= 0) {
            wantLevel = Math.min(wantLevel + 1, levelCount + 1);
            wantMask = 0;
            if (wantLevel <= settings.getUnlockedLevel()) {
                return;
            }
            settings.setUnlockedLevel(wantLevel);
        } else {
            settings.setUnlockedLevel(Math.min(settings.getUnlockedLevel() + 1, levelCount + 1));
        }
    }

    public boolean onBoardTouch() {
        if (gameController.useHint()) {
            return false;
        }
        return false;
    }

    private void setLayout(int layout) {
        // Only the loading_screen layout counts as loading; every other layout marks the screen
        // ready.
        state = layout == R.layout.loading_screen ? MODE_LOADING : MODE_READY;
        setContentView(layout);
    }

    /**
     * Builds one square button sized by R.dimen.share_button_size, truncated to whole pixels, and
     * appends it to the layout. Callers attach the click handler to the returned view.
     */
    ImageView addShareButton(LinearLayoutCompat layout, int color, int imageRes, int pad) {
        ImageView button = new ImageView(this);
        float size = getResources().getDimension(R.dimen.share_button_size);
        LinearLayoutCompat.LayoutParams layoutParams = new LinearLayoutCompat.LayoutParams((int) size, (int) size);
        button.setLayoutParams(layoutParams);
        button.setBackgroundColor(color);
        button.setImageResource(imageRes);
        button.setPadding(pad, pad, pad, pad);
        layout.addView(button);
        return button;
    }

    void addShareButtons(LinearLayoutCompat layout) {
        Resources r = getResources();
        // density is densityDpi / 160, so at 480 dpi the padding is 6 × 3.0 = 18 px.
        int pad = (int) (6.0f * density);
        addShareButton(layout, r.getColor(R.color.colorFacebook), R.drawable.facebook_share, pad)
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.shareOnFacebook(activity);
                    StatsReporter.getInstance().sendStats("FACEBOOK_SHARE");
                }
            });
        addShareButton(layout, r.getColor(R.color.colorTwitter), R.drawable.twitter_share, pad)
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.shareOnTwitter(activity);
                    StatsReporter.getInstance().sendStats("TWITTER_SHARE");
                }
            });
        // The VK button is added only for the RU language, between the Twitter button and the
        // generic share button.
        if ("RU".equals(settings.getLanguage())) {
            addShareButton(layout, r.getColor(R.color.colorVk), R.drawable.vk_share, pad)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.shareOnVk(activity);
                        StatsReporter.getInstance().sendStats("VK_SHARE");
                    }
                });
        }
        addShareButton(layout, r.getColor(R.color.colorOther), R.drawable.other_share, pad)
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(AppUtils.createShareIntent());
                    StatsReporter.getInstance().sendStats("JUST_SHARE");
                }
            });
    }

    public void updateArrowsAlpha() {
        // Both arrows are dimmed to 0.4 alpha while hasOneRemaining() is true and are fully opaque
        // otherwise.
        float alpha = gameController.hasOneRemaining() ? 0.4f : 1.0f;
        prevLevelButton.setAlpha(alpha);
        nextLevelButton.setAlpha(alpha);
    }

    /**
     * Returns to the main panel and loads the next puzzle. The cat and promo variants below do the
     * same, fading out their own panel.
     */
    public void ContinueToNextLevel(View v) {
        showMainPanel();
        gameController.loadNextPuzzle();
    }

    public void GoBack(View v) {
        finish();
    }

    public void NextLevelAfterCat(View v) {
        // RateMeClick passes null, so RATE_SKIP is sent only for a direct click.
        if (v != null) {
            StatsReporter.getInstance().sendStats("RATE_SKIP");
        }
        showAfterCatPanel();
        gameController.loadNextPuzzle();
    }

    public void NextLevelAfterPromo(View v) {
        showAfterPromoPanel();
        gameController.loadNextPuzzle();
    }

    public void OpenPromo(View v) {
        StatsReporter.getInstance().sendStats("OPEN_PROMO");
        // Reloads Settings instead of using the field, then opens the store entry that
        // LanguageResources maps to that language.
        AppUtils.openStore(this, LanguageResources.getPackageForLanguage(Settings.load(this).getLanguage()));
    }

    public void RateMeClick(View v) {
        StatsReporter.getInstance().sendStats("RATE");
        // Leaves the cat panel and loads the next puzzle before marking the app rated and opening
        // the rating page.
        NextLevelAfterCat(null);
        settings.setRated(true);
        AppUtils.rateApp(this);
    }

    private void updateTexts() {
        // Does nothing when the language matches the one last applied, so repeated onResume calls
        // cost little.
        if ((lastLocale != null) && lastLocale.equals(settings.getLanguage())) {
            return;
        }

        lastLocale = settings.getLanguage();

        LocalizedStrings ls = LocalizedStrings.getInstance();
        titleText.setText(ls.getString(LocalizedStrings.TITLE));
        playButton.setText(ls.getString(LocalizedStrings.PLAY));
        infoText.setText(ls.getString(LocalizedStrings.INFO));
        headerText.setText(ls.getString(LocalizedStrings.TITLE));
        menuButton.setText(ls.getString(LocalizedStrings.MENU));
        backButton.setText(ls.getString(LocalizedStrings.BACK));
        hintText.setText(ls.getString(LocalizedStrings.TITLE));
        tipText.setText(ls.getString(LocalizedStrings.TIP));
        countText.setText(ls.getString(LocalizedStrings.COUNT));
        // The flag drawable is looked up for the language just stored in lastLocale.
        levelImage.setImageDrawable(getResources().getDrawable(LanguageResources.getFlagResourceId(lastLocale)));
        skipButton.setText(ls.getString(LocalizedStrings.PLAY));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.keepScreenOn(this);
        AppUtils.setMusicVolumeControl(this);

        // Restore data
        Settings settings = Settings.load(this);
        // -1 means no specific level. Saved state wins over the launching intent, and the presence
        // of the want_level key alone decides which source is used.
        wantLevel = -1;
        if ((savedInstanceState != null) && savedInstanceState.containsKey("want_level")) {
            wantLevel = savedInstanceState.getInt("want_level");
            wantMask = savedInstanceState.getInt("want_mask", 0);
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                wantLevel = intent.getIntExtra("start_level", -1);
                wantMask = 0;
            }
        }

        // Initiate layout
        activity = this;
        // The field is assigned from the local loaded above, so both refer to the same Settings
        // object.
        this.settings = settings;
        // densityDpi / 160 gives the scale from dp to pixels, e.g. 2.0 at 320 dpi.
        density = getResources().getDisplayMetrics().densityDpi / 160.0f;
        adManager = AdsHelper.init(this);
        LevelCache assetLoader = ((Game) getApplication()).assetLoader;
        // If the cache is ready right away, the board is built synchronously. Otherwise the
        // loading layout is shown and initRunnable waits in the cache.
        assetLoader.load(settings.getLanguage());
        if (assetLoader.isLoaded()) {
            initRunnable.run();
        } else {
            setLayout(R.layout.loading_screen);
            assetLoader.whenLoaded(initRunnable);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The views exist only after initRunnable, so texts are refreshed only in MODE_READY.
        // updateTexts then applies any language that now differs from the last one applied.
        if (state == MODE_READY) {
            updateTexts();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A window closed while loading takes its runnable back, so the loader keeps no dead
        // activity and never builds its board.
        if (state == MODE_LOADING) {
            ((Game) getApplication()).assetLoader.whenLoaded(null);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);

        // Saves only when a specific level was requested. The current puzzle's index and found
        // mask are preferred, with the mask clamped to at least 0 (-1 saves 0). Before the
        // controller has a puzzle, the requested level is saved with mask 0.
        if (wantLevel >= 0) {
            if ((gameController != null) && (gameController.getCurrentPuzzle() != null)) {
                LevelState level = gameController.getCurrentPuzzle();
                state.putInt("want_level", level.levelIndex);
                state.putInt("want_mask", Math.max(0, level.getFoundMask()));
            } else {
                state.putInt("want_level", wantLevel);
                state.putInt("want_mask", 0);
            }
        }
    }
}
