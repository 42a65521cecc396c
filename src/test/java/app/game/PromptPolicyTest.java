/*
 * Tests PromptPolicy's decisions by writing Settings values directly and then asking the same
 * policy again. The answers change after each write, so the policy reads the settings each time it
 * decides. Session counts and marks are plain numbers, and times are in seconds. minutesAgo turns
 * a number of minutes into a past timestamp.
 */
package app.game;

import static org.junit.Assert.*;

import com.solmevel.word_search_words_in_pics.GameTestSupport;

import org.junit.Test;

public class PromptPolicyTest extends GameTestSupport {
    private static final long MINUTE = 60;

    private PromptPolicy policy(int region, int sessions) {
        // The region and session count are written before the policy is fetched, so its first
        // answers already see them.
        settings().setEeaStatus(region);
        settings().setSessionCount(sessions);
        return PromptPolicy.getInstance(app);
    }

    private long minutesAgo(int minutes) {
        // Timestamps are in seconds, so 6 minutes ago is now minus 360.
        return AppUtils.currentTimeSeconds() - minutes * MINUTE;
    }

    @Test
    public void consentAndRatePromptFollowTheRegionAfterTwoSessions() {
        PromptPolicy p = policy(EeaRegionTask.RESULT_EEA, 2);
        // The consent prompt needs more than two sessions and the EEA region. The rate prompt
        // needs more than two sessions and a known non-EEA region. An unknown region shows
        // neither.
        assertFalse(p.shouldPrompt());
        settings().setSessionCount(3);
        assertTrue(p.shouldPrompt());
        assertFalse(p.shouldShowRatePrompt());
        settings().setEeaStatus(EeaRegionTask.RESULT_NOT_EEA);
        assertFalse(p.shouldPrompt());
        assertTrue(p.shouldShowRatePrompt());
        settings().setEeaStatus(EeaRegionTask.RESULT_UNKNOWN);
        assertFalse(p.shouldPrompt() || p.shouldShowRatePrompt());
    }

    @Test
    public void interstitialWaitsForSessionsOrTimeSinceTheLastOne() {
        PromptPolicy p = policy(EeaRegionTask.RESULT_EEA, 20);
        // The EEA region blocks the interstitial, and 20 sessions outside the EEA allow it.
        assertFalse(p.shouldShowInterstitial());
        settings().setEeaStatus(EeaRegionTask.RESULT_NOT_EEA);
        assertTrue(p.shouldShowInterstitial());
        settings().setSessionCount(12);
        assertFalse(p.shouldShowInterstitial());
        // After recordSession, 18 sessions are not enough until the last session is 6 minutes old.
        // A failure mark or prompt mark of 17 then blocks it again.
        p.recordSession();
        settings().setSessionCount(18);
        assertFalse(p.shouldShowInterstitial());
        settings().setLastSessionTime(minutesAgo(6));
        assertTrue(p.shouldShowInterstitial());
        settings().setLastFailureMark(17);
        assertFalse(p.shouldShowInterstitial());
        settings().setLastFailureMark(-1);
        settings().setLastPromptMark(17);
        assertFalse(p.shouldShowInterstitial());
        settings().setLastPromptMark(-1);
        settings().setLastSessionTime(minutesAgo(26));
        settings().setSessionCount(14);
        // Sessions whose last entry is 26 minutes old allow it at 14 sessions. At 38 sessions it
        // is allowed even right after one.
        assertTrue(p.shouldShowInterstitial());
        settings().setLastSessionTime(minutesAgo(0));
        settings().setSessionCount(38);
        assertTrue(p.shouldShowInterstitial());
    }

    @Test
    public void catPanelThresholdsGrowWithTheSessionCount() {
        PromptPolicy p = policy(EeaRegionTask.RESULT_UNKNOWN, 9);
        // Nine sessions are one short of the first panel, and ten are enough.
        assertFalse(p.shouldShowCatPanel());
        settings().setSessionCount(10);
        assertTrue(p.shouldShowCatPanel());
        p.recordFailure();
        // recordFailure stores the current session count, here 10, as the failure mark.
        assertEquals(10, settings().getLastFailureMark());
        settings().setLastSessionMark(10);
        settings().setSessionCount(12);
        settings().setLastFailureTime(minutesAgo(60));
        // From here the failure must be older as sessions grow. At 12 sessions even 60 minutes is
        // too soon. At 15 sessions the gap must be over 25 minutes (24 fails, 26 passes), and at
        // 26 sessions over 10 minutes (9 fails, 11 passes).
        assertFalse(p.shouldShowCatPanel());
        settings().setSessionCount(15);
        settings().setLastFailureTime(minutesAgo(24));
        assertFalse(p.shouldShowCatPanel());
        settings().setLastFailureTime(minutesAgo(26));
        assertTrue(p.shouldShowCatPanel());
        settings().setSessionCount(26);
        settings().setLastFailureTime(minutesAgo(9));
        assertFalse(p.shouldShowCatPanel());
        settings().setLastFailureTime(minutesAgo(11));
        assertTrue(p.shouldShowCatPanel());
        settings().setSessionCount(45);
        settings().setLastFailureMark(25);
        settings().setLastFailureTime(minutesAgo(16));
        // At 45 sessions with a failure mark of 25, a 16-minute-old failure is not enough, but one
        // more session is.
        assertFalse(p.shouldShowCatPanel());
        settings().setSessionCount(46);
        assertTrue(p.shouldShowCatPanel());
    }

    @Test
    public void promoPanelWaitsForSessionsAndTimeSinceTheLastPromo() {
        PromptPolicy p = policy(EeaRegionTask.RESULT_UNKNOWN, 7);
        // The promo panel first appears at 8 sessions. After recordPrompt, even 30 sessions wait
        // until the last prompt is 16 minutes old.
        assertFalse(p.shouldShowPromoPanel());
        settings().setSessionCount(8);
        assertTrue(p.shouldShowPromoPanel());
        p.recordPrompt();
        settings().setSessionCount(30);
        assertFalse(p.shouldShowPromoPanel());
        settings().setLastPromptTime(minutesAgo(16));
        assertTrue(p.shouldShowPromoPanel());
        settings().setLastPromptTime(minutesAgo(76));
        settings().setSessionCount(11);
        assertTrue(p.shouldShowPromoPanel());
        settings().setLastSessionMark(9);
        // With the last prompt long past, 11 sessions allow the panel. A session mark of 9 then
        // blocks it.
        assertFalse(p.shouldShowPromoPanel());
    }
}
