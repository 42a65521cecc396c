/*
 * Application start-up that creates the LevelCache over the app's assets, loads Settings and
 * initialises the ad, consent, prompt and stats singletons. It then sets the text language and
 * starts loading assets for the saved language, which GameWindow later reads through assetLoader.
 */
package com.solmevel.word_search_words_in_pics;

import android.app.Application;

import app.game.AdsHelper;
import app.game.ConsentHelper;
import app.game.EeaRegionTask;
import app.game.LocalizedStrings;
import app.game.PromptPolicy;
import app.game.Settings;
import app.game.StatsReporter;

public class Game extends Application {
    public LevelCache assetLoader = null;

    @Override
    public void onCreate() {
        super.onCreate();

        assetLoader = new LevelCache(getAssets());

        Settings cfg = Settings.load(this);
        AdsHelper.init(this);
        ConsentHelper.getInstance(this);
        PromptPolicy.getInstance(this);
        StatsReporter.getInstance();

        // The background region task is started only while the stored status is still
        // RESULT_UNKNOWN.
        if (cfg.getEeaStatus() == EeaRegionTask.RESULT_UNKNOWN) {
            new EeaRegionTask().execute(new String[0]);
        }
        LocalizedStrings.getInstance().setLanguage(cfg.getLanguage());
        assetLoader.load(cfg.getLanguage());
    }
}
