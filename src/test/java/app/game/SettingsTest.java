package app.game;

import static org.junit.Assert.*;

import com.solmevel.word_search_words_in_pics.GameTestSupport;

import org.junit.Test;

public class SettingsTest extends GameTestSupport {
    @Test
    public void valuesSurviveANewInstanceOverTheSamePreferences() {
        Settings first = settings();
        assertEquals("EN", first.getLanguage());
        assertTrue(first.isSoundOn());
        assertEquals(EeaRegionTask.RESULT_UNKNOWN, first.getRegion());
        assertTrue(first.isInGame());
        String user = first.getUserId();
        first.setLanguage("BG");
        first.setSoundEnabled(false);
        first.setEeaStatus(EeaRegionTask.RESULT_EEA);
        first.markInGame();
        first.markHintSeen();
        first.setRated(true);
        first.setMaxLevel(3);
        Settings again = Settings.load(app);
        assertNotSame(first, again);
        assertSame(again, Settings.getInstance(null));
        assertEquals("BG", again.getLanguage());
        assertFalse(again.isSoundEnabled());
        assertEquals(EeaRegionTask.RESULT_EEA, again.getRegionResult());
        assertFalse(again.isInGame());
        assertTrue(again.isHintSeen());
        assertTrue(again.isFeedbackGiven());
        assertEquals(3, again.getMaxLevel());
        assertEquals(user, again.getUserId());
        assertFalse(again.isAdFree());
    }

    @Test
    public void solvedRowsStayAndTheNextLevelClearsThem() {
        Settings s = settings();
        s.recordSolved(0);
        s.recordSolved(2);
        assertEquals(0b101, Settings.load(app).getCurrentMask());
        s.setUnlockedLevel(4);
        assertEquals(0, s.getCurrentMask());
        assertEquals(4, s.getLevelNumber());
        assertEquals(4, s.getMaxUnlocked());
        assertEquals("EN_4", s.currentLevelKey());
    }
}
