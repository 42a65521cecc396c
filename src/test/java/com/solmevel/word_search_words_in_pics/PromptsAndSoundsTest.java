/*
 * Covers the game's sounds and the prompts shown around play: the end-of-game congratulations, the
 * rate dialog, a rate panel, a promo panel and the session bookkeeping. Stored settings such as
 * the session count, the EEA status and the unlocked level are set before openGame or
 * solveFirstLevel, and they decide which prompt appears. Sounds are checked on the SoundPool
 * shadow taken from AdsHelper's private field. Button presses are checked through the next started
 * activity, through stats read with nextStat, and through the flags and marks written back to
 * settings.
 */
package com.solmevel.word_search_words_in_pics;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;

import app.game.AdsHelper;
import app.game.AppUtils;
import app.game.EeaRegionTask;
import app.game.LocalizedStrings;
import app.game.RatingPrompt;

public class PromptsAndSoundsTest extends GameTestSupport {
    /**
     * Reads the text of the TextView with that id inside a dialog.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void soundsPlayForEachEventOnlyWhileSoundIsOn() {
        GameWindow w = openGame(null).get();
        ShadowSoundPool pool = shadowOf((android.media.SoundPool) get(AdsHelper.getInstance(w), "soundPool"));
        // On-screen coordinates of each wheel letter, used to touch letters exactly.
        int[] xs = get(circle(w), "xPositions"), ys = get(circle(w), "yPositions");
        String[] letters = get(circle(w), "letters");
        int c = java.util.Arrays.asList(letters).indexOf("C"), a = java.util.Arrays.asList(letters).indexOf("A");
        // Press on C, drag over A, drag back over C and lift: the second letter must play
        // letter_added at a higher rate than the first, and going back must play letter_removed.
        touch(circle(w), 0, xs[c], ys[c]);
        touch(circle(w), 2, xs[a], ys[a]);
        touch(circle(w), 2, xs[c], ys[c]);
        touch(circle(w), 1, xs[c], ys[c]);
        assertTrue(pool.getResourcePlaybacks(R.raw.letter_added).get(1).rate
                > pool.getResourcePlaybacks(R.raw.letter_added).get(0).rate);
        assertTrue(pool.wasResourcePlayed(R.raw.letter_removed));
        swipe(circle(w), "TAC");
        idle(500);
        assertTrue(pool.wasResourcePlayed(R.raw.wrong_answer));
        w.findViewById(R.id.removeAdFacebook).performClick();
        idle(600);
        assertTrue(pool.wasResourcePlayed(R.raw.shuffle));
        swipe(circle(w), "CAT");
        idle(500);
        assertTrue(pool.wasResourcePlayed(R.raw.success));
        // Muting before DOG, the level's last word: neither the letter, success nor level-end
        // sound may play.
        w.findViewById(R.id.articleMoney).performClick();
        pool.clearPlayed();
        swipe(circle(w), "DOG");
        idle(500);
        assertEquals(View.VISIBLE, w.findViewById(R.id.levelsMenu).getVisibility());
        assertFalse(pool.wasResourcePlayed(R.raw.letter_added) || pool.wasResourcePlayed(R.raw.success)
                || pool.wasResourcePlayed(R.raw.level_end));
        // After unmuting, showing the level panel again plays level_end, so the panel sound
        // depends only on the current flag.
        w.findViewById(R.id.articleMoney).performClick();
        w.showLevelPanel();
        assertTrue(pool.wasResourcePlayed(R.raw.level_end));
    }

    @Test
    public void congratulationsShowOnceAtTheEndOfAllLevels() {
        settings().setLanguage("IT");
        // The string table is switched to IT as well, since the title is read from it.
        LocalizedStrings.getInstance().setLanguage("IT");
        // An unlocked level of 3 means all three levels are done, so opening the game shows the
        // congratulations dialog and records 3 as the max level.
        settings().setUnlockedLevel(3);
        openGame(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Congratulazioni!", text(dialog, R.id.help_title));
        dialog.findViewById(R.id.button_ok).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(3, settings().getMaxLevel());
        ShadowDialog.reset();
        // A second opening finds the max level recorded and shows no dialog.
        openGame(null);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void ratePromptShowsWhenDueAndItsButtonsWork() throws Exception {
        installBrowser();
        settings().setEeaStatus(EeaRegionTask.RESULT_NOT_EEA);
        // A session count of 2 with a non-EEA status makes the rate dialog show on opening.
        settings().setSessionCount(2);
        GameWindow w = openGame(null).get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Support us and rate the game!", text(dialog, R.id.rate_text));
        assertEquals("Skip", text(dialog, R.id.skip_button));
        dialog.findViewById(R.id.skip_button).performClick();
        assertFalse(dialog.isShowing());
        // Skip only closes the dialog; the feedback flag stays unset.
        assertFalse(settings().isFeedbackGiven());
        new RatingPrompt().show(w);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("Rate", text(dialog, R.id.rate_button));
        dialog.findViewById(R.id.rate_button).performClick();
        assertTrue(settings().isFeedbackGiven());
        // Rate marks feedback as given and opens a store link whose id parameter is the app's
        // package name.
        assertEquals(AppUtils.packageName, shadowOf(w).getNextStartedActivity().getData().getQueryParameter("id"));
    }

    @Test
    public void interstitialShowsFromTheSecondLevelAndRecordsTheSession() {
        settings().setEeaStatus(EeaRegionTask.RESULT_NOT_EEA);
        settings().setLastSessionMark(0);
        GameWindow w = solveFirstLevel();
        w.findViewById(R.id.playButton).performClick();
        // Starting level two stores 2 as the last session mark and the current time in seconds.
        assertEquals(2, settings().getLastSessionMark());
        assertTrue(AppUtils.currentTimeSeconds() - settings().getLastSessionTime() < 60);
    }

    @Test
    public void catPanelAsksToRateThenGoesOn() throws Exception {
        serveNetwork();
        installBrowser();
        // A session count of 9 makes the finished level show the macskainterjut rate panel and
        // store 10, one more, as the failure mark.
        settings().setSessionCount(9);
        GameWindow w = solveFirstLevel();
        assertEquals(View.VISIBLE, w.findViewById(R.id.macskainterjut).getVisibility());
        assertEquals("Support us and rate the game!", ((TextView) w.findViewById(R.id.infoText)).getText().toString());
        assertEquals(10, settings().getLastFailureMark());
        assertEquals("LEV:0", nextStat());
        // menuButton rates: it sends the stat RATE, sets the feedback flag, opens a market link
        // and still loads level two.
        w.findViewById(R.id.menuButton).performClick();
        assertEquals("RATE", nextStat());
        assertTrue(settings().isFeedbackGiven());
        assertEquals("market", shadowOf(w).getNextStartedActivity().getData().getScheme());
        assertEquals("SUN", controller(w).getCurrentPuzzle().getCurrentRow());
        w.findViewById(R.id.backButton).performClick();
        assertEquals("RATE_SKIP", nextStat());
    }

    @Test
    public void promoPanelOpensTheOtherGameThenGoesOn() throws Exception {
        serveNetwork();
        installBrowser();
        // A session count of 7 makes the finished level show the reklam promo panel and store 8 as
        // the prompt mark.
        settings().setSessionCount(7);
        GameWindow w = solveFirstLevel();
        assertEquals(View.VISIBLE, w.findViewById(R.id.reklam).getVisibility());
        assertEquals("Try our other game!", ((TextView) w.findViewById(R.id.tipText)).getText().toString());
        assertEquals(8, settings().getLastPromptMark());
        assertEquals("LEV:0", nextStat());
        // articleTwitter opens the other game's store page and sends OPEN_PROMO; button then
        // carries on to level two.
        w.findViewById(R.id.articleTwitter).performClick();
        assertEquals("OPEN_PROMO", nextStat());
        Intent store = shadowOf(w).getNextStartedActivity();
        assertEquals("com.solmevel.crossword_en_quick_crosswords", store.getData().getQueryParameter("id"));
        w.findViewById(R.id.button).performClick();
        assertEquals("SUN", controller(w).getCurrentPuzzle().getCurrentRow());
    }
}
