/*
 * Drives a word-guessing round by tying together the level views, the LevelState puzzle, saved
 * progress in Settings, the sound helper and the prompt policy. init must run first; then
 * loadNextPuzzle picks a puzzle and wires the views to this controller. Answers flow from
 * checkAnswer into onWin or onWrongAnswer, which lock input, while advanceLevel or resetState
 * unlock it. hintState records a pending step that useHint settles: 1 is undone by zooming the
 * image out, and 2 is finished by advancing past the revealed row, either directly or by a delayed
 * runnable after hintDelayMs.
 */
package app.game;

import android.os.Handler;

import com.solmevel.word_search_words_in_pics.Game;
import com.solmevel.word_search_words_in_pics.GameWindow;
import com.solmevel.word_search_words_in_pics.LevelState;
import com.solmevel.word_search_words_in_pics.R;
import com.solmevel.word_search_words_in_pics.views.AnswerView;
import com.solmevel.word_search_words_in_pics.views.CenteringImageSwitcher;
import com.solmevel.word_search_words_in_pics.views.CircleView;
import com.solmevel.word_search_words_in_pics.views.InputTextView;
import com.solmevel.word_search_words_in_pics.views.LevelSelector;

import java.util.Random;

public class GameController {
    private Game game;
    private LevelSelector levelSelector;
    public CenteringImageSwitcher imageSwitcher;
    private InputTextView inputView;
    private AnswerView answerView;
    private CircleView circleView;
    private Settings progress;
    private AdsHelper adManager;

    private Random random;
    private int hintDelayMs;

    private GameWindow gameWindow;

    public GameWindow getGameWindow() {
        return gameWindow;
    }

    private LevelState puzzle;

    public LevelState getCurrentPuzzle() {
        return puzzle;
    }

    private int hintState = 0;
    public int getHintState() {
        return hintState;
    }

    public boolean isPuzzleSolved() {
        return puzzle.isComplete();
    }

    /**
     * Incremented on each scheduleHintReset, so a delayed runnable from an older request can tell
     * that it is stale.
     */
    private int hintRequestId = 0;
    private boolean locked = false;
    private int roundCount = 0;

    /**
     * A no-argument Handler binds to the looper of the thread that constructs the controller, so
     * posted hint resets run on that thread.
     */
    private Handler handler = new Handler();

    public void init (
            Game game,
            GameWindow gameWindow,
            LevelSelector levelSelector,
            CenteringImageSwitcher imageSwitcher,
            InputTextView inputView,
            AnswerView answerView,
            CircleView circleView
    ) {
        this.game = game;
        this.gameWindow = gameWindow;
        this.levelSelector = levelSelector;
        this.imageSwitcher = imageSwitcher;
        this.inputView = inputView;
        this.answerView = answerView;
        this.circleView = circleView;

        this.progress = Settings.getInstance(game);
        this.adManager = AdsHelper.getInstance(game);
        this.random = new Random();

        hintDelayMs =
                game.getResources().getInteger(
                        R.integer.answer_hint_delay_ms);

        this.roundCount = 0;

        resetState();
    }

    /**
     * Starts another EEA lookup on every call while the saved status is unknown, then works out
     * which level and mask to load.
     */
    public void loadNextPuzzle() {
        if (progress.getEeaStatus() == EeaRegionTask.RESULT_UNKNOWN) {
            new EeaRegionTask().execute();
        }

        roundCount++;

        int levelId = progress.getCurrentLevel();
        // Stats are sent for every level index divisible by five, including 0: 0, 5, 10 and so on.
        if (levelId % 5 == 0) {
            StatsReporter.
                    getInstance().
                    sendStats(String.format("LEV:%d", levelId));
        }

        boolean direct;
        int mask;
        int group = gameWindow.getWantLevel();

        // A negative wanted level means no explicit choice, so saved progress supplies the level
        // and mask, and the puzzle is not direct.
        if (group < 0) {
            group = progress.getCurrentLevel();
            mask = progress.getCurrentMask();
            direct = false;
        }
        else {
            mask = gameWindow.getWantMask();
            direct = true;
        }

        boolean endOfGame = false;
        int levelCount = game.assetLoader.getLevelCount();
        // Past the last level, the stored maximum is raised to the level count, and endOfGame is
        // true only on the call that raises it. A random level is then replayed from mask 0: with
        // 30 levels, group 30 becomes a value in 0..29.
        if (group >= levelCount) {
            levelCount = game.assetLoader.getLevelCount();

            if (levelCount > progress.getMaxLevel()) {
                progress.setMaxLevel(levelCount);
                endOfGame = true;
            }

            group = random.nextInt(levelCount);
            mask = 0;
            direct = true;
        }

        puzzle = new LevelState(game, group, mask, direct);

        // A finished puzzle, or one whose cursor is negative, is skipped by advancing the window's
        // level and calling this method again.
        if (puzzle.isComplete()) {
            gameWindow.resetWantMask();
            gameWindow.advanceLevel();
            loadNextPuzzle();

            return;
        }
        else if (puzzle.getCursor() < 0) {
            gameWindow.resetWantMask();
            gameWindow.advanceLevel();
            loadNextPuzzle();

            return;
        }

        gameWindow.updateArrowsAlpha();

        circleView.setListener(this);
        circleView.setPuzzle(puzzle);
        circleView.computeLetterIndices();

        inputView.setController(this);
        answerView.setListener(this);
        imageSwitcher.setListener(this);

        levelSelector.setProgress(puzzle.getRemainingRatio());
        // levelIndex is zero-based, while the selector shows a one-based number.
        levelSelector.setLevelNumber(puzzle.levelIndex + 1);

        // Clears any hint state or lock left from the previous puzzle before the views are sized
        // for the current row.
        resetState();
        refreshUi();

        // On the call that reached the end, the help dialog replaces all prompts. Otherwise the
        // policy counter advances, and a rating prompt takes priority over an interstitial.
        if (endOfGame) {
            new HelpDialog().show(gameWindow);
        }
        else {
            PromptPolicy policy = PromptPolicy.getInstance(gameWindow);
            policy.incrementCounter();

            if (policy.shouldShowRatePrompt()) {
                progress.setRatePromptShown(true);
                new RatingPrompt().show(gameWindow);
            }
            else if (policy.shouldShowInterstitial()) {
                // No interstitial appears in the first round after init, and recordSession counts
                // only when configure returns true.
                if (roundCount > 1) {
                    boolean consent = ConsentHelper.configure(gameWindow);
                    if (consent) {
                        policy.recordSession();
                    }
                }
            }
        }
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Always clears the typed letters. Only user-driven updates go on, either advancing a solved
     * puzzle and showing one of three panels, or stepping to the next row.
     */
    public void updateLevelUi(boolean fromUser) {
        inputView.clear();

        if (!fromUser) return;

        if (puzzle.isComplete()) {
            gameWindow.advanceLevel();

            PromptPolicy policy = PromptPolicy.getInstance(gameWindow);
            if (!progress.isFeedbackGiven() &&
                    policy.shouldShowCatPanel()) {

                policy.recordFailure();
                gameWindow.showCatPanel();
            }
            else if (policy.shouldShowPromoPanel()) {
                policy.recordPrompt();
                gameWindow.showPromoPanel();
            }
            else {
                gameWindow.showLevelPanel();
            }
        }
        else {
            moveRow(1);
        }

        levelSelector.setProgress(puzzle.getRemainingRatio());

        if (puzzle.hasOneRemaining()) {
            gameWindow.updateArrowsAlpha();
        }
    }

    private void refreshUi() {
        circleView.setMaxSelection(puzzle.getCurrentRow().length());
        imageSwitcher.setImage(puzzle.getCurrentImage());
        inputView.setLength(puzzle.getCurrentRow().length());
    }

    public void checkAnswer() {
        final String input = inputView.getText();
        final int rowLength = puzzle.getCurrentRow().length();

        // An incomplete entry is only cleared: for a three-letter row, a two-letter input never
        // reaches matching.
        if (input.length() < rowLength) {
            updateLevelUi(false);
            return;
        }

        if (puzzle.matchesCurrent(input)) {
            puzzle.markFound(progress);

            onWin();
        }
        else {
            onWrongAnswer();
        }
    }

    public void onAnswerText(String text, int length) {
        if (progress.isSoundEnabled()) {
            // Passes the length minus one, so a length of 3 reports 2.
            adManager.onLetterAdded(length - 1);
        }

        inputView.addLetter(text);
    }

    public void onLetterTap(int position) {
        if (progress.isSoundEnabled()) {
            adManager.onLetterRemoved(position);
        }

        inputView.removeLetter();
    }

    public void onWin() {
        setLocked(true);

        if (progress.isSoundEnabled()) {
            adManager.onSuccess();
        }

        inputView.showCorrect();
        circleView.startFlyAnimation(gameWindow);
    }

    public void moveRow(final int direction) {
        imageSwitcher.setSlideDirection(direction);

        // Only -1 moves back; 1 or any other value moves forward.
        if (direction == -1) {
            puzzle.movePrevious();
        } else {
            puzzle.moveNext();
        }

        refreshUi();
    }

    public void onPause() {
        setLocked(true);

        if (progress.isSoundEnabled()) {
            adManager.onPause();
        }

        circleView.startShuffle();
    }

    /**
     * Cancels circle animations even when nothing is pending. Returns false only for state 0; any
     * non-zero state, listed in the cases or not, is reset to 0 and returns true.
     */
    public boolean useHint() {
        circleView.cancelAnimations();

        switch (hintState) {
            case 0:
                return false;
            case 1:
                imageSwitcher.zoomOut();

                break;
            case 2:
                advanceLevel();

                break;
        }

        hintState = 0;

        return true;
    }

    /**
     * Unlocks input and records the current row as found. It then runs the user path of
     * updateLevelUi, which may step to the next row or end the level, before hiding the answer
     * panel.
     */
    public void advanceLevel() {
        setLocked(false);
        puzzle.markFound(Settings.getInstance(game));
        updateLevelUi(true);
        gameWindow.hideAnswer();
    }

    private void resetState() {
        hintState = 0;
        locked = false;
    }

    public void requestMoveRow(int direction) {
        // With only one row left there is no other row to move to, so the request is ignored.
        if (!puzzle.hasOneRemaining()) {
            moveRow(direction);
        }
    }

    public void onBackPressed() {
        // A pending hint or answer is only undone; the press goes no further.
        if (useHint()) return;

        if (isLocked()) return;

        imageSwitcher.zoomIn();
    }

    public void onWrongAnswer() {
        setLocked(true);

        if (progress.isSoundEnabled()) {
            adManager.onWrongAnswer();
        }

        inputView.showWrong();
    }

    public boolean hasOneRemaining() {
        return puzzle.hasOneRemaining();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setHintState(int newState) {
        // Settles any pending hint first, so switching state never leaves a zoom or a revealed
        // answer unresolved.
        useHint();
        hintState = newState;
    }
    public void scheduleHintReset() {
        setLocked(true);

        if (progress.isSoundEnabled()) {
            adManager.onSuccess();
        }

        answerView.setText(puzzle.getCurrentRow());
        hintRequestId++;
        gameWindow.showAnswerPanel();

        // The id is captured now. If another request bumps hintRequestId, or hintState leaves 2
        // before hintDelayMs passes, the runnable does nothing. For example, two quick calls
        // capture 1 and 2; when the first fires it sees 2 and returns.
        final int requestId = hintRequestId;

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (hintState != 2 ||
                        requestId != hintRequestId) {
                    return;
                }

                useHint();
            }
        }, hintDelayMs);
    }
}
