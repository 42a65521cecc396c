/*
 * Plays the game's short sound effects from one SoundPool, built once per process from the
 * application context. init and getInstance both return that single instance, so the context
 * passed after the first call is ignored. Each public method plays one of six preloaded samples
 * once at full volume; onLetterAdded also raises the playback rate with the letter's index.
 */
package app.game;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.solmevel.word_search_words_in_pics.R;

/**
 * The game's sound effects; callers play them only while sound is on.
 */
public class AdsHelper {
    private static AdsHelper instance = null;

    SoundPool soundPool;
    private int letterAdded, letterRemoved, success, wrongAnswer, shuffle, levelEnd;

    private AdsHelper(Context context) {
        // SoundPool can play at most four of these sounds at the same time; each load returns the
        // id that play needs later.
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        letterAdded = soundPool.load(context, R.raw.letter_added, 1);
        letterRemoved = soundPool.load(context, R.raw.letter_removed, 1);
        success = soundPool.load(context, R.raw.success, 1);
        wrongAnswer = soundPool.load(context, R.raw.wrong_answer, 1);
        shuffle = soundPool.load(context, R.raw.shuffle, 1);
        levelEnd = soundPool.load(context, R.raw.level_end, 1);
    }

    public static AdsHelper init(Context context) {
        if (instance == null) {
            // The application context is kept rather than the caller's, so the shared instance
            // does not hold on to an Activity.
            instance = new AdsHelper(context.getApplicationContext());
        }
        return instance;
    }

    public static AdsHelper getInstance(Context context) {
        return init(context);
    }

    private void play(int sound, float rate) {
        // Arguments are left and right volume, priority 1 and loop 0 (play once); SoundPool
        // accepts rates from 0.5 to 2.0.
        soundPool.play(sound, 1f, 1f, 1, 0, rate);
    }

    // Each further letter of the word sounds a step higher.
    public void onLetterAdded(int index) {
        // Index 0 gives rate 1.0, index 4 gives 1.4, and from index 10 on the rate stays at 2.0.
        play(letterAdded, Math.min(2f, 1f + 0.1f * index));
    }

    public void onLetterRemoved(int position) {
        // The position does not change the sound.
        play(letterRemoved, 1f);
    }

    public void onSuccess() {
        play(success, 1f);
    }

    public void onPause() {
        play(shuffle, 1f);
    }

    public void onWrongAnswer() {
        play(wrongAnswer, 1f);
    }

    public void showInterstitial() {
        // Plays the level-end sound.
        play(levelEnd, 1f);
    }
}
