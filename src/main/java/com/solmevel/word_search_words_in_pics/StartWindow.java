/*
 * Launch screen that switches between a menu layout and a game layout. onCreate reads the
 * first-launch flag from Settings. On first launch it shows the game layout, marks the flag done
 * and sends a stats event; otherwise it shows the menu. On first launch onAttachedToWindow opens a
 * LanguageDialog whose runnables start GameWindow with a fade and load the chosen language into
 * the shared LevelCache. onResume restores the menu once the game layout was shown and refreshes
 * the continue label and consent layout.
 */
package com.solmevel.word_search_words_in_pics;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.squareup.picasso.Picasso;

import app.game.AppUtils;
import app.game.ConsentHelper;
import app.game.LocalizedStrings;
import app.game.PromptPolicy;
import app.game.Settings;
import app.game.StatsReporter;

public class StartWindow extends AppCompatActivity {
    private ConstraintLayout menuLayout = null;
    private ConstraintLayout gameLayout = null;
    private Button continueButton = null;
    /**
     * True from onCreate on a first launch until onAttachedToWindow clears it; while it is true,
     * onResume keeps the game layout.
     */
    private boolean gameStarted;
    /**
     * Records that the game layout was shown, so onResume can switch back to the menu later.
     */
    private boolean wasInGame;
    private boolean firstLaunch;
    private StartWindow activity;

    public void OpenSettings(View v) {
        Intent newIntent = new Intent(this, SettingsWindow.class);
        startActivity(newIntent);
    }

    public void OpenLevelList(View v) {
        Intent newIntent = new Intent(this, LevelListWindow.class);
        startActivity(newIntent);
    }

    public void StartGame(View v) {
        Intent intent = new Intent(this, GameWindow.class);
        startActivity(intent);
    }

    private void loadBackgrounds() {
        // The URIs and the view ids pair up by index, and the loop runs over the view ids, so both
        // arrays need the same length.
        final String[] uris = new String[]{
                "file:///android_asset/scaled/138.webp",
                "file:///android_asset/scaled/151.webp",
                "file:///android_asset/scaled/1487.webp",
                "file:///android_asset/scaled/2341.webp"
        };
        final int[] imageViews = new int[]{
                R.id.background_view_1,
                R.id.background_view_2,
                R.id.background_view_3,
                R.id.background_view_4,
        };
        Picasso picasso = Picasso.get();
        for (int i = 0; i < imageViews.length; i += 1) {
            picasso.load(uris[i]).into((ImageView) findViewById(imageViews[i]));
        }
    }

    public void updateContinueText() {
        LocalizedStrings strings = LocalizedStrings.getInstance();
        if (this.continueButton != null) {
            continueButton.setText(strings.getString(LocalizedStrings.continueText));
        }
    }

    public void startGameWithFade() {
        Intent intent = new Intent(this, GameWindow.class);
        startActivity(intent);
        // Replaces the default activity transition with a fade in and fade out.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // This runs after the first onResume. Clearing the flag here lets the next onResume, after
        // returning from GameWindow, swap to the menu.
        gameStarted = false;
        if (firstLaunch) {
            LanguageDialog dialog = new LanguageDialog();
            // The first runnable starts the game with a fade, and the second loads the language
            // saved in Settings into the shared cache.
            dialog.show(this, false,
                    LocalizedStrings.firstLaunchDialogText, ((Game) getApplication()).assetLoader,
                    new Runnable() {
                        @Override
                        public void run() {
                            startGameWithFade();
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            ((Game) activity.getApplication()).assetLoader.load(Settings.getInstance(activity).getLanguage());
                        }
                    }
            );
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.keepScreenOn(this);
        AppUtils.setMusicVolumeControl(this);

        activity = this;

        setContentView(R.layout.start_window);
        menuLayout = findViewById(R.id.menu_layout);
        gameLayout = findViewById(R.id.layout_game);
        continueButton = findViewById(R.id.continue_button);

        loadBackgrounds();
        updateContinueText();
        // firstLaunch decides both the start layout here and the dialog in onAttachedToWindow.
        firstLaunch = Settings.getInstance(this).isFirstLaunch();

        if (firstLaunch) {

            gameStarted = true;
            wasInGame = true;

            menuLayout.setVisibility(View.GONE);
            gameLayout.setVisibility(View.VISIBLE);

            Settings settings = Settings.getInstance(this);
            // The flag is cleared right away, so the game layout and the dialog appear on only one
            // launch.
            settings.markFirstLaunchDone();
            // Sends the current level key prefixed with "IN:".
            StatsReporter.getInstance().sendStats(String.format("IN:%s", settings.currentLevelKey()));
        } else {

            gameStarted = false;
            wasInGame = false;

            menuLayout.setVisibility(View.VISIBLE);
            gameLayout.setVisibility(View.GONE);

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // True only after a first launch once onAttachedToWindow has run. Both flags are cleared
        // so this switch happens once.
        if (wasInGame && !gameStarted) {
            gameStarted = false;
            wasInGame = false;

            menuLayout.setVisibility(View.VISIBLE);
            gameLayout.setVisibility(View.GONE);
        }
        updateContinueText();
        // The consent layout is applied only on launches after the first, and only when
        // PromptPolicy asks for it.
        if (!firstLaunch) {
            if (PromptPolicy.getInstance(this).shouldPrompt()) {
                ConsentHelper.applyLayout(menuLayout);
            }
        }
    }
}
