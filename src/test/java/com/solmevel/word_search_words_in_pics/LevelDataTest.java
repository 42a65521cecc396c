/*
 * Checks the level data that the app's asset loader reads for each language, and that GameWindow
 * builds level one from it. A device locale is expected to set the stored language at start. Each
 * language's first word, wheel letters and picture are compared in one loop, and a pick in the
 * settings language dialog must reload the levels. Loading runs in the background, so the tests
 * wait on isLoaded before reading.
 */
package com.solmevel.word_search_words_in_pics;

import static org.junit.Assert.*;

import android.app.Dialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class LevelDataTest extends GameTestSupport {
    private static final int CAT = 0xFFFF8F00;

    @Test
    @Config(qualifiers = "ru")
    public void theStartLoadsTheDeviceLanguage() {
        // The ru locale qualifier alone must pick RU as the stored language, with no choice made
        // in the app.
        assertEquals("RU", settings().getLanguage());
        waitFor(() -> app.assetLoader.isLoaded());
        assertEquals(3, app.assetLoader.getLevelCount());
        LevelCache.LevelInfo first = app.assetLoader.getLevel(0);
        // The first level pairs each word with an image file by index.
        assertArrayEquals(new String[]{"КОТ", "СОБАКА"}, first.words);
        assertArrayEquals(new String[]{"1.webp", "2.webp"}, first.images);
    }

    @Test
    public void everyLanguageOpensLevelOneWithItsLettersAndPicture() {
        // Each row is language code, first word, and the wheel's letters sorted; for RU, КОТ and
        // СОБАКА need two А between them, so the wheel holds ААБКОСТ.
        String[][] firstWords = {{"EN", "CAT", "ACDGOT"}, {"RU", "КОТ", "ААБКОСТ"}, {"IT", "GATTO", "ACEGNOTT"},
                {"PT", "GATO", "AACGOST"}, {"PT_BR", "GATO", "AGLOST"}, {"DE", "KATZE", "AEHKSTUZ"},
                {"BG", "КОТКА", "АЕККОТУЧ"}};
        for (String[] language : firstWords) {
            settings().setLanguage(language[0]);
            GameWindow w = openGame(null).get();
            assertEquals(language[1], controller(w).getCurrentPuzzle().getCurrentRow());
            String[] letters = GameTestSupport.<String[]>get(circle(w), "letters").clone();
            Arrays.sort(letters);
            assertEquals(language[2], String.join("", letters));
            // Level one shows the same picture value in every language.
            assertEquals(CAT, (int) shownImage(w));
        }
    }

    @Test
    public void changingTheLanguageLoadsItsLevels() {
        waitFor(() -> app.assetLoader.isLoaded());
        SettingsWindow screen = Robolectric.buildActivity(SettingsWindow.class).setup().get();
        // Opening the language dialog with a null view, as a layout click handler would be called.
        screen.OpenLanguage(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.language_bulgarian).performClick();
        dialog.findViewById(R.id.language_button).performClick();
        // The confirm button starts a reload, so the test waits again before reading the Bulgarian
        // level one.
        waitFor(() -> app.assetLoader.isLoaded());
        assertEquals("КУЧЕ", app.assetLoader.getLevel(0).words[1]);
    }
}
