/*
 * Decides from a stored session counter and timestamps whether various prompts and panels are due.
 * Each record method stamps the current counter value and time into Settings as a mark. The should
 * methods then measure counts and minutes since those marks against fixed thresholds.
 * incrementCounter is the only method that advances the counter, so checks see no progress unless
 * it is called.
 */
package app.game;

import android.content.Context;

public class PromptPolicy {
    private static PromptPolicy instance = null;
    private Settings store;

    // Policy thresholds
    private static int levelThreshold = 5;
    private static int timeThresholdMinutes = 5;
    private static int maxPrompts = 8;
    private static int sessionThreshold = 15;
    private static int gapThreshold = 15; //mins

    public PromptPolicy(Context ctx){
        store = Settings.getInstance(ctx);
    }

    public static PromptPolicy getInstance(Context ctx){
        if(instance == null) instance = new PromptPolicy(ctx);
        return instance;
    }

    public void recordSession(){
        store.setLastSessionMark(store.getSessionCount());
        store.setLastSessionTime(AppUtils.currentTimeSeconds());
    }

    public void recordFailure(){
        store.setLastFailureMark(store.getSessionCount());
        store.setLastFailureTime(AppUtils.currentTimeSeconds());
    }

    public void incrementCounter(){
        store.setSessionCount(store.getSessionCount() + 1);
    }

    public void recordPrompt(){
        store.setLastPromptMark(store.getSessionCount());
        store.setLastPromptTime(AppUtils.currentTimeSeconds());
    }

    // Only for EEA users without ad-free, after the first sessions
    public boolean shouldPrompt(){
        // Requires an EEA result and no ad-free flag, then turns true once the count exceeds 2.
        if(store.isAdFree() || store.getEeaStatus() != EeaRegionTask.RESULT_EEA) return false;
        return store.getSessionCount() > 2;
    }

    // Prompts once the session count or elapsed time crossed the thresholds
    public boolean shouldShowInterstitial(){
        // Passes only when the region is outside the EEA or ad-free is set, which is the opposite
        // gate to shouldPrompt.
        if(store.getEeaStatus() != EeaRegionTask.RESULT_NOT_EEA && !store.isAdFree()) return false;
        int lps = store.getLastSessionMark();
        int sc = store.getSessionCount();
        long lpt = store.getLastSessionTime();
        long now = AppUtils.currentTimeSeconds();
        if(lps < 0){ // no session recorded yet
            return sc > 12;
        }
        int floor = 2;
        // Needs at least 2 counts since both the failure mark and the prompt mark. For example,
        // count 10 with a prompt mark of 9 gives 1, so the result is false.
        if(sc - store.getLastFailureMark() < floor) return false;
        if(sc - store.getLastPromptMark() < floor) return false;
        long elapsedMinutes = (now - lpt)/60;
        int deltaS = sc - lps;
        // Measured from the session mark: more than 25 minutes or more than 25 counts is enough on
        // its own; otherwise both must exceed 5. For example, 10 minutes and 8 counts gives true.
        if(elapsedMinutes > timeThresholdMinutes * 5) return true;
        if(deltaS > levelThreshold * 5) return true;
        if(elapsedMinutes > timeThresholdMinutes && deltaS > levelThreshold) return true;
        return false;
    }

    // Outside the EEA or ad-free, after the first sessions
    public boolean shouldShowRatePrompt(){
        if(store.getEeaStatus() != EeaRegionTask.RESULT_NOT_EEA && !store.isAdFree()) return false;
        return store.getSessionCount() > 2;
    }

    public boolean shouldShowCatPanel(){
        int lps = store.getLastSessionMark();
        int sc = store.getSessionCount();
        long now = AppUtils.currentTimeSeconds();
        int lfs = store.getLastFailureMark();
        long lft = store.getLastFailureTime();
        // A failure mark of -1 means no failure has been recorded, and then the panel shows once
        // the count passes 9.
        if(lfs == -1) return sc > 9;
        int safeLevels = 3;
        if(sc - lps < safeLevels) return false;
        int timeThresholdLevel = 5;
        int levelMin = 10;
        // The thresholds grow with the count: under 20 uses 5 minutes and 10 counts, under 40 uses
        // 10 and 15, and above that 15 and 20. Each also has a fivefold bound that is enough on
        // its own.
        if(sc < 20){ timeThresholdLevel = 5; levelMin = 10; }
        else if(sc < 40){ timeThresholdLevel = 10; levelMin = 15; }
        else { timeThresholdLevel = 15; levelMin = 20; }
        int deltaS = sc - lfs;
        long elapsedMinutes = (now - lft)/60;
        if(elapsedMinutes > timeThresholdLevel * 5) return true;
        if(deltaS > levelMin * 5) return true;
        if(deltaS > levelMin && elapsedMinutes > timeThresholdLevel) return true;
        return false;
    }

    // Based on the sessions and time since the last prompt
    public boolean shouldShowPromoPanel(){
        int lps = store.getLastSessionMark();
        int sc = store.getSessionCount();
        long now = AppUtils.currentTimeSeconds();
        int lpp = store.getLastPromptMark();
        long lppT = store.getLastPromptTime();
        if(sc - lps < 3) return false;
        // With no prompt mark yet, the panel shows from count 8. After that it needs over 75
        // minutes, over 75 counts, or both over 15 since the prompt mark.
        if(lpp == -1) return sc >= maxPrompts;
        int deltaS = sc - lpp;
        long elapsedMinutes = (now - lppT)/60;
        if(elapsedMinutes > gapThreshold * 5) return true;
        if(deltaS > sessionThreshold * 5) return true;
        if(deltaS > sessionThreshold && elapsedMinutes > gapThreshold) return true;
        return false;
    }
}
