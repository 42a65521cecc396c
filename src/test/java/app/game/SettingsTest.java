/*
 * Checks that stored settings read back unchanged through a fresh instance made by load, and how
 * the solved-row mask behaves. The defaults are read first, then every value is changed. The
 * solved-row mask keeps its bits until setUnlockedLevel moves to a new level and clears them.
 */
package app.game;

import static org.junit.Assert.*;

import com.solmevel.word_search_words_in_pics.GameTestSupport;

import org.junit.Test;

public class SettingsTest extends GameTestSupport {
    @Test
    public void valuesSurviveANewInstanceOverTheSamePreferences() {
        Settings first = settings();
        // In the test environment the default language comes out as "EN".
        assertEquals("EN", first.getLanguage());
        assertTrue(first.isSoundEnabled());
        assertEquals(EeaRegionTask.RESULT_UNKNOWN, first.getEeaStatus());
        assertTrue(first.isFirstLaunch());
        String user = first.getUserId();
        first.setLanguage("BG");
        first.setSoundEnabled(false);
        first.setEeaStatus(EeaRegionTask.RESULT_EEA);
        first.markFirstLaunchDone();
        first.markHintSeen();
        first.setRated(true);
        first.setMaxLevel(3);
        Settings again = Settings.load(app);
        assertNotSame(first, again);
        // load replaces the shared instance, so getInstance with a null context returns the new
        // one.
        assertSame(again, Settings.getInstance(null));
        assertEquals("BG", again.getLanguage());
        assertFalse(again.isSoundEnabled());
        assertEquals(EeaRegionTask.RESULT_EEA, again.getEeaStatus());
        assertFalse(again.isFirstLaunch());
        assertTrue(again.isHintSeen());
        assertTrue(again.isFeedbackGiven());
        assertEquals(3, again.getMaxLevel());
        // The user id generated earlier is read back, not replaced by a new one.
        assertEquals(user, again.getUserId());
        assertFalse(again.isAdFree());
    }

    @Test
    public void solvedRowsStayAndTheNextLevelClearsThem() {
        Settings s = settings();
        s.recordSolved(0);
        s.recordSolved(2);
        // Rows 0 and 2 give bits 0b101, and they read back through a fresh instance.
        assertEquals(0b101, Settings.load(app).getCurrentMask());
        s.setUnlockedLevel(4);
        // Moving to level 4 clears the mask in the same edit. The key then becomes "EN_4".
        assertEquals(0, s.getCurrentMask());
        assertEquals(4, s.getCurrentLevel());
        assertEquals(4, s.getUnlockedLevel());
        assertEquals("EN_4", s.currentLevelKey());
    }
}
