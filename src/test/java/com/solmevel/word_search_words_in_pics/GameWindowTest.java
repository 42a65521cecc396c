/*
 * Drives GameWindow on level one, whose two words are CAT then DOG, and checks what the board
 * shows and how it reacts. Most tests open a fresh game with openGame and act on views found by
 * id: swipes on the letter wheel, button clicks and raw touches on the picture. They advance the
 * main looper with idle or waitFor before reading state. State is read back through private view
 * fields via get, through the controller's puzzle, lock and hint state, and through stored
 * settings such as the solved-word mask and the unlocked level. Several checks depend on timing,
 * because effects lock input until their animation has ended.
 */
package com.solmevel.word_search_words_in_pics;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.solmevel.word_search_words_in_pics.views.InputTextView;

import org.junit.Test;

public class GameWindowTest extends GameTestSupport {
    /**
     * Values that shownImage is expected to report for level one's first and second picture.
     */
    private static final int CAT = 0xFFFF8F00, DOG = 0xFF6D4C41;

    @Test
    public void boardShowsPictureWheelSlotsAndLevel() {
        GameWindow w = openGame(null).get();
        assertEquals(CAT, (int) shownImage(w));
        // Cloned before sorting so the wheel's own array keeps its order; the six letters are
        // exactly those of CAT and DOG together.
        String[] letters = GameTestSupport.<String[]>get(circle(w), "letters").clone();
        java.util.Arrays.sort(letters);
        assertArrayEquals(new String[]{"A", "C", "D", "G", "O", "T"}, letters);
        // Three answer slots, because the first word, CAT, has three letters.
        assertEquals(3, (int) get(w.findViewById(R.id.inputView), "length"));
        assertEquals("1", ((android.widget.TextView) w.findViewById(R.id.levelWindow)).getText().toString());
        // Progress counts the level's solved words, so it is 0 here and 0.5 once one of the two is
        // solved.
        assertEquals(0.0, (double) get(w.findViewById(R.id.levelWindow), "progress"), 0);
    }

    @Test
    public void rightWordIsSolvedAndNextPictureSlidesIn() {
        GameWindow w = openGame(null).get();
        InputTextView input = w.findViewById(R.id.inputView);
        swipe(circle(w), "CAT");
        assertEquals("CAT", input.getText());
        // The mask goes from 0 to 1 as soon as the word is accepted, before the slide-in, so it
        // needs no idling.
        assertEquals(1, settings().getCurrentMask());
        // The next picture arrives by animation, so the test polls until DOG's value is on show.
        waitFor(() -> Integer.valueOf(DOG).equals(shownImage(w)));
        assertEquals("DOG", controller(w).getCurrentPuzzle().getCurrentRow());
        assertEquals("", input.getText());
        // One of the level's two words is solved, so progress is 1 / 2 = 0.5.
        assertEquals(0.5, (double) get(w.findViewById(R.id.levelWindow), "progress"), 0);
    }

    @Test
    public void wrongWordShowsWrongAndClearsAndShortWordClears() {
        GameWindow w = openGame(null).get();
        InputTextView input = w.findViewById(R.id.inputView);
        // TAC uses CAT's letters in the wrong order, so it is judged wrong rather than ignored.
        swipe(circle(w), "TAC");
        assertTrue(controller(w).isLocked());
        // The wrong-answer effect holds the lock; after 500 ms it has ended, the lock is released
        // and the slots are empty.
        idle(500);
        assertFalse(controller(w).isLocked());
        assertEquals("", input.getText());
        // Two letters for a three-slot word are cleared with no verdict, so the mask stays 0 and
        // CAT stays current.
        swipe(circle(w), "CA");
        assertEquals("", input.getText());
        assertEquals(0, settings().getCurrentMask());
        assertEquals("CAT", controller(w).getCurrentPuzzle().getCurrentRow());
    }

    @Test
    public void prevNextButtonsAndFlingMoveBetweenPictures() {
        GameWindow w = openGame(null).get();
        w.findViewById(R.id.nextLevel).performClick();
        assertEquals("DOG", controller(w).getCurrentPuzzle().getCurrentRow());
        w.findViewById(R.id.prevLevel).performClick();
        assertEquals("CAT", controller(w).getCurrentPuzzle().getCurrentRow());
        // The fling goes to the picture view itself, not through the buttons.
        View picture = ((android.widget.ImageSwitcher) w.findViewById(R.id.imageSwitcher)).getCurrentView();
        long t = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i < 3; i++) {
            // MotionEvent.obtain(downTime, eventTime, action, x, y, metaState) with actions 0, 2,
            // 1 (down, move, up) and x falling 200, 100, 0 over 20 ms makes a fast leftward swipe,
            // which must act like the next button.
            android.view.MotionEvent ev = android.view.MotionEvent.obtain(t, t + 10 * i,
                    i == 0 ? 0 : i == 1 ? 2 : 1, 200 - 100 * i, 50, 0);
            picture.dispatchTouchEvent(ev);
        }
        assertEquals("DOG", controller(w).getCurrentPuzzle().getCurrentRow());
    }

    /** Taps the picture on show and lets its zoom run; returns that picture. */
    private static View tapPicture(GameWindow w) {
        View picture = ((android.widget.ImageSwitcher) w.findViewById(R.id.imageSwitcher)).getCurrentView();
        // Down and then up at the same point make a tap, and the 400 ms idle lets the zoom finish.
        touch(picture, 0, 20, 20);
        touch(picture, 1, 20, 20);
        idle(400);
        return picture;
    }

    @Test
    public void tapOnPictureZoomsAndNextActionZoomsBack() {
        GameWindow w = openGame(null).get();
        tapPicture(w);
        // Hint state 1 marks the zoomed picture, and 0 (checked below) the normal view.
        assertEquals(1, controller(w).getHintState());
        assertEquals(View.VISIBLE, w.findViewById(R.id.game_zoom).getVisibility());
        // While zoomed, the first next click only zooms back and releases the lock, so the puzzle
        // stays on CAT and a second click is needed to move on.
        w.findViewById(R.id.nextLevel).performClick();
        idle(500);
        assertEquals(View.INVISIBLE, w.findViewById(R.id.game_zoom).getVisibility());
        assertEquals("CAT", controller(w).getCurrentPuzzle().getCurrentRow());
        assertFalse(controller(w).isLocked());
        w.findViewById(R.id.nextLevel).performClick();
        waitFor(() -> Integer.valueOf(DOG).equals(shownImage(w)));
        View picture = tapPicture(w);
        // The tapped picture is hidden at alpha 0 while game_zoom shows it enlarged; leaving zoom
        // brings alpha back to 1.
        assertEquals(0f, picture.getAlpha(), 0);
        // Called on the controller directly, so the back key also leaves zoom.
        controller(w).onBackPressed();
        idle(500);
        assertEquals(0, controller(w).getHintState());
        assertEquals(View.INVISIBLE, w.findViewById(R.id.game_zoom).getVisibility());
        assertEquals(1f, picture.getAlpha(), 0);
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "hdpi")
    public void boardSizesFollowAFractionalDensity() {
        GameWindow w = openGame(null).get();
        // The hdpi qualifier gives density 1.5, and both the picture switcher and the answer view
        // keep it as a float rather than a rounded value.
        for (int id : new int[]{R.id.imageSwitcher, R.id.answerView}) assertEquals(1.5f, (float) get(w.findViewById(id), "density"), 0);
        // The wheel's ring stroke scales with that density, giving 3 px at 1.5.
        assertEquals(3f, GameTestSupport.<android.graphics.Paint>get(circle(w), "ringPaint").getStrokeWidth(), 0);
    }

    @Test
    public void answerButtonShowsAnswerThenSolvesIt() {
        GameWindow w = openGame(null).get();
        // skipTipScreen reveals the answer: CAT shows in answerView with input locked, and after 2
        // s the word counts as solved and DOG follows.
        w.findViewById(R.id.skipTipScreen).performClick();
        assertEquals(View.VISIBLE, w.findViewById(R.id.answerView).getVisibility());
        assertEquals("CAT", get(w.findViewById(R.id.answerView), "text"));
        assertTrue(controller(w).isLocked());
        idle(2000);
        assertEquals(View.GONE, w.findViewById(R.id.answerView).getVisibility());
        assertEquals("DOG", controller(w).getCurrentPuzzle().getCurrentRow());
        assertEquals(1, settings().getCurrentMask());
    }

    @Test
    public void shuffleMovesLettersAndUnlocksAtTheEnd() {
        GameWindow w = openGame(null).get();
        String[] before = get(circle(w), "letters");
        // removeAdFacebook starts the shuffle; order is read while it still runs and maps each old
        // slot i to the new slot order[i].
        w.findViewById(R.id.removeAdFacebook).performClick();
        assertTrue(controller(w).isLocked());
        int[] order = get(circle(w), "order");
        idle(600);
        String[] after = get(circle(w), "letters");
        for (int i = 0; i < before.length; i++) assertEquals(before[i], after[order[i]]);
        // The lock is released only after the 600 ms shuffle has ended.
        assertFalse(controller(w).isLocked());
    }

    @Test
    public void lastWordOpensLevelPanelWhosePlayLoadsTheNextLevel() {
        GameWindow w = solveFirstLevel();
        // Solving DOG, the level's last word, opens the level panel and raises the unlocked level
        // to 1; play then loads level two, whose first word is SUN.
        assertEquals(View.VISIBLE, w.findViewById(R.id.levelsMenu).getVisibility());
        assertEquals("Level completed!", ((android.widget.TextView) w.findViewById(R.id.titleText)).getText().toString());
        assertEquals(1, settings().getUnlockedLevel());
        w.findViewById(R.id.playButton).performClick();
        idle(500);
        assertEquals(View.VISIBLE, w.findViewById(R.id.mainPanel).getVisibility());
        assertEquals("SUN", controller(w).getCurrentPuzzle().getCurrentRow());
    }

    @Test
    public void firstRunShowsWheelTutorialAndItsPictureFliesToTheHint() {
        GameWindow w = openGame(null).get();
        // Wheel state 2 on the very first game means the tutorial; a later opening finds state 1,
        // so the tutorial runs once.
        assertEquals(2, (int) get(circle(w), "state"));
        swipe(circle(w), "CAT");
        idle(1500);
        // 1.5 s after the first correct word, fly_image is on show carrying the picture towards
        // the hint.
        assertEquals(View.VISIBLE, w.findViewById(R.id.fly_image).getVisibility());
        GameWindow again = openGame(null).get();
        assertEquals(1, (int) get(circle(again), "state"));
    }

    @Test
    public void muteButtonTogglesSoundAndItsIcon() {
        GameWindow w = openGame(null).get();
        // articleMoney is the mute button: each click flips the stored sound flag and swaps its
        // background between unmute_button and mute_button.
        View mute = w.findViewById(R.id.articleMoney);
        mute.performClick();
        assertFalse(settings().isSoundEnabled());
        assertEquals(R.drawable.unmute_button, shadowOf(mute.getBackground()).getCreatedFromResId());
        mute.performClick();
        assertTrue(settings().isSoundEnabled());
        assertEquals(R.drawable.mute_button, shadowOf(mute.getBackground()).getCreatedFromResId());
    }

    @Test
    public void shareButtonOpensChooserWithShareMessage() {
        GameWindow w = openGame(null).get();
        // articleFriend starts a chooser that wraps a send intent carrying the share text.
        w.findViewById(R.id.articleFriend).performClick();
        Intent chooser = shadowOf(w).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("This app is amazing!!!"));
    }

    @Test
    public void levelPickedInTheListSurvivesRecreation() {
        org.robolectric.android.controller.ActivityController<GameWindow> game =
                openGame(new Intent().putExtra("start_level", 1));
        swipe(circle(game.get()), "SUN");
        idle(500);
        // After SUN is solved the activity is rebuilt, and the game must come back on level index
        // 1 at its second word, MOON.
        game.recreate();
        waitFor(() -> game.get().findViewById(R.id.circleView) != null && controller(game.get()) != null);
        assertEquals(1, controller(game.get()).getCurrentPuzzle().levelIndex);
        assertEquals("MOON", controller(game.get()).getCurrentPuzzle().getCurrentRow());
        assertEquals(0, settings().getCurrentMask());
    }

    @Test
    public void socialButtonsOpenTheirSharePagesAndSendStats() throws Exception {
        // In RU the social row holds four buttons, and opening the game first sends the stat
        // LEV:0.
        serveNetwork();
        installBrowser();
        settings().setLanguage("RU");
        GameWindow w = openGame(null).get();
        android.view.ViewGroup social = w.findViewById(R.id.socialMediaButtons);
        assertEquals(4, social.getChildCount());
        assertEquals("LEV:0", nextStat());
        String[] pages = {"www.facebook.com", "www.twitter.com", "vk.com"};
        String[] stats = {"FACEBOOK_SHARE", "TWITTER_SHARE", "VK_SHARE", "JUST_SHARE"};
        for (int i = 0; i < 4; i++) {
            social.getChildAt(i).performClick();
            Intent opened = shadowOf(w).getNextStartedActivity();
            // The first three buttons open web pages checked by host, and the fourth opens a
            // chooser; each click sends its own stat in button order.
            if (i < 3) assertEquals(pages[i], opened.getData().getHost());
            else assertEquals(Intent.ACTION_CHOOSER, opened.getAction());
            assertEquals(stats[i], nextStat());
        }
    }
}
