/*
 * Runs one word-guessing level of a quiz set and moves the player through the set's ten-level
 * block. onCreate builds the views in initUI, then loadGame reads the set number from the intent
 * and the saved level and coins from GameProgressStorage, and restores letters bought with hints.
 * The puzzle bar reports a filled answer through a listener, which either shows the solved screen
 * or drops the last letter. Coins are held in the money field and saved after each change.
 * loadNextLevel saves the level and calls onCreate again, so all setup must stay repeatable.
 */
package com.fensalia.quizlib.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.am.pumper.Pumper;
import com.am.substrate.Substrate;
import com.fensalia.quizlib.R;
import com.fensalia.quizlib.data.GameHints;
import com.fensalia.quizlib.data.Level;
import com.fensalia.quizlib.data.LevelsDataParser;
import com.fensalia.quizlib.language.LanguageSettings;
import com.fensalia.quizlib.storage.GameProgressStorage;
import com.fensalia.quizlib.views.AbstractPuzzleView;
import com.fensalia.quizlib.views.LettersLayout;
import com.fensalia.quizlib.views.PuzzleBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GameActivity extends Activity {

    public static final String GAME_SET_NUMBER = "gameSetNumber";
    /**
     * Size of the block searched by getFirstIncompleteLevelNumberFromCurrentLevel; level numbers
     * run from 0 to 9 and wrap when they reach this value.
     */
    public static final int MAX_LEVELS_NUMBER_PER_BLOCK = 10;
    private static final int MONEY_FOR_LEAVING_FEEDBACK = 100;
    private static final String TAG = GameActivity.class.getName();
    private static final String MULTILINE_WORDS_DELIMITER = " ";
    /**
     * Coins added in showLevelProgressInfo each time the typed answer matches.
     */
    private int MONEY_FOR_CORRECT_ANSWER = 10;
    private int gameSetNumber;
    private int currentLevelNumber;
    private List<Level> levels;
    private TextView currentLevelNumberTextView;
    private TextView currentWordNumberTextView;
    private TextView rightWord;
    private AbstractPuzzleView puzzleView;
    private PuzzleBar puzzleBar;
    private LevelsDataParser dataParser = new LevelsDataParser(this);
    private Level currentLevel;
    private Button nextLevelButton;
    private LanguageSettings.Language language;
    private LettersLayout lettersLayout;
    private LinearLayout levelProgressInfoLayout;
    private String correctPuzzleWord;
    private LinearLayout puzzleBarAndLettersLayout;
    private int money;
    private TextView moneyAmountTextView;
    private TextView questionSymbol;
    private GameProgressStorage progressStorage = new GameProgressStorage(this);
    private AlertDialog feedbackDialog;
    private Button leaveFeedBackButton;
    private Button levelChooserButton;
    private LinearLayout feedbackTextLayout;
    /**
     * Created with the activity on the main thread, so runnables posted from the Timer thread run
     * on the UI thread, where views may be touched.
     */
    private Handler handler = new Handler();
    private RelativeLayout removeRedundantLettersLayout;
    private RelativeLayout openOneLetterLayout;
    private RelativeLayout skipThisLevelLayout;
    /**
     * One char per puzzle bar cell; a space means that cell was not opened by a hint. loadGame
     * fills it with spaces when nothing was saved.
     */
    private char[] lettersOpenedByHint;
    private char[] lettersHiddenByHint;
    private ImageView hintsDialogImageView;
    private AlertDialog hintsDialog;
    private Timer timer;
    private Animation hintImageAlphaAnimation;
    /**
     * Set once the first blink starts; after that, a new blink begins only when the previous
     * animation has ended.
     */
    private boolean animationIsInProgress;
    private ViewGroup amAdViewGroup;
    /*
		Connection handed to Pumper on start and stop; nothing to do in its callbacks.
    */
    private ServiceConnection amUsageServiceConnection = new ServiceConnection() {
        public void onServiceConnected(final ComponentName name, final IBinder service) {
        }

        public void onServiceDisconnected(final ComponentName name) {
        }
    };

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Built from the game layout before initUI runs, because initUI looks up its views with
        // findViewById.
        final Substrate amSubstrate = new Substrate(this, R.layout.game);

        amAdViewGroup = amSubstrate.getAdViewGroup();

        // initUI must run before loadGame, which writes into the views it finds. The blinking task
        // comes after both because its runnable uses hintsDialogImageView.
        initUI();
        loadGame();
        startHintsIconBlinkingTask();
        final Object amMBanner = Pumper.onCreate(this);
        Pumper.amMBannerStart(amMBanner, amAdViewGroup);
    }

    private void startHintsIconBlinkingTask() {
        hintImageAlphaAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha);
        final int delay = 10000;
        final int period = 5000;
        // A level change runs onCreate again and onResume restarts the task, so the running timer
        // is stopped first.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // The first blink comes 10 seconds after the start and then one every 5 seconds. The Timer
        // thread only posts to handler and never touches views itself.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        if (!animationIsInProgress || hintImageAlphaAnimation.hasEnded()) {
                            hintsDialogImageView.startAnimation(hintImageAlphaAnimation);
                            animationIsInProgress = true;
                        }
                    }
                });
            }
        }, delay, period);
    }

    protected void onPause() {
        Pumper.onPause(this);
        super.onPause();
        // Stops the timer thread so it no longer posts blink animations; onResume starts a new one.
        timer.cancel();
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Fixes the puzzle view size once the window has focus; showLevelProgressInfo clears this
        // again for the solved screen.
        puzzleView.setIsFixViewSize(true);
    }

    private void initUI() {
        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        final int bannerWidth = displayMetrics.widthPixels;//get screen width
        final int referenceBannerHeight = 50;
        final int referenceScreenWidth = 320;
        // The banner height keeps the 50:320 reference ratio to the screen width. The division is
        // on ints, so it truncates: a width of 720 gives 112.
        final int bannerHeight = (displayMetrics.widthPixels * referenceBannerHeight) / referenceScreenWidth;
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(bannerWidth, bannerHeight);
        final View banner = findViewById(R.id.bannerGame);
        banner.setLayoutParams(layoutParams);

        puzzleBar = (PuzzleBar) findViewById(R.id.puzzle_bar);
        puzzleView = (AbstractPuzzleView) findViewById(R.id.puzzleView);
        currentLevelNumberTextView = (TextView) findViewById(R.id.level_number);
        currentWordNumberTextView = (TextView) findViewById(R.id.word_number);
        moneyAmountTextView = (TextView) findViewById(R.id.money_amount_text_view);
        puzzleBarAndLettersLayout = (LinearLayout) findViewById(R.id.letters_and_puzzle_bar_layout);
        levelProgressInfoLayout = (LinearLayout) findViewById(R.id.finished_level_progress_info_layout);
        lettersLayout = (LettersLayout) findViewById(R.id.letters_layout);
        // The letters layout and the puzzle bar each hold a reference to the other, so a letter
        // can move between them in either direction.
        lettersLayout.setPuzzleBar(puzzleBar);
        rightWord = (TextView) findViewById(R.id.rightWord);
        puzzleBar.setLettersLayout(lettersLayout);
        puzzleBar.setOnAllCellsOccupiedListener(new PuzzleBar.OnAllCellsOccupiedListener() {
            @Override
            public void onAllCellsOccupied(String puzzleWord) {
                // The argument is replaced with the bar's current word. Spaces are then removed
                // from both words, so row breaks and merged rows never affect the check. For
                // example, a bar showing "AB CD" matches an answer "ABCD".
                puzzleWord = puzzleBar.getPuzzleWord();
                final StringBuilder puzzleWordBuilder = new StringBuilder();
                for (final char c : puzzleWord.toCharArray()) {
                    if (c != ' ') {
                        puzzleWordBuilder.append(c);
                    }
                }
                puzzleWord = puzzleWordBuilder.toString();
                final StringBuilder rightPuzzleWordBuilder = new StringBuilder();

                for (final char c : correctPuzzleWord.toCharArray()) {
                    if (c != ' ') {
                        rightPuzzleWordBuilder.append(c);
                    }
                }
                final String rightPuzzleWord = rightPuzzleWordBuilder.toString();
                if (puzzleWord.equals(rightPuzzleWord)) {
                    showLevelProgressInfo();
                } else {
                    dropLastLetterIfWrongWord();
                }
            }
        });
        nextLevelButton = (Button) findViewById(R.id.next_level_button);

        nextLevelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "Level completed:" + currentLevelNumber);
                // Only this button marks a level as completed. The skip hint calls loadNextLevel
                // without it, so a skipped level stays incomplete and the wrap-around search
                // offers it again.
                progressStorage.saveLevelIsCompleted(gameSetNumber, language, currentLevelNumber, true);
                loadNextLevel();
            }
        });
        final AlertDialog.Builder hintsDialogBuilder = new AlertDialog.Builder(this);
        hintsDialog = hintsDialogBuilder.create();
        final View hintsDialogRootLayout = getLayoutInflater().inflate(R.layout.hints_dialog, null);
        hintsDialog.setView(hintsDialogRootLayout);
        hintsDialog.setCanceledOnTouchOutside(true);
        final AlertDialog.Builder feedBackDialogBuilder = new AlertDialog.Builder(this);
        feedbackDialog = feedBackDialogBuilder.create();
        final View feedBackDialogRootLayout = getLayoutInflater().inflate(R.layout.feedback_dialog, null);
        feedbackDialog.setView(feedBackDialogRootLayout);
        feedbackTextLayout = (LinearLayout) feedBackDialogRootLayout.findViewById(R.id.feedback_text_layout);
        // The dialog can't be dismissed by touching outside it or by pressing Back, so the player
        // must leave feedback or go to the level chooser.
        feedbackDialog.setCanceledOnTouchOutside(false);
        feedbackDialog.setCancelable(false);
        leaveFeedBackButton = (Button) feedBackDialogRootLayout.findViewById(R.id.leave_feedback);
        leaveFeedBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The 100-coin reward is credited and saved before the store page opens.
                // setIsFeedbackLeaved hides the button and text on later screens; this dialog
                // hides them at once, so the reward is paid only once.
                money += MONEY_FOR_LEAVING_FEEDBACK;
                moneyAmountTextView.setText(String.valueOf(money));
                progressStorage.saveMoney(money);
                progressStorage.setIsFeedbackLeaved(true);
                leaveFeedBackButton.setVisibility(View.GONE);
                feedbackTextLayout.setVisibility(View.GONE);
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                GameActivity.this.startActivity(intent);
            }
        });
        // Runs again on each onCreate, so after feedback has been left the reward button stays
        // hidden on every later level.
        if (progressStorage.isFeedbackLeaved()) {
            if (leaveFeedBackButton != null) {
                leaveFeedBackButton.setVisibility(View.GONE);
            }
            if (feedbackTextLayout != null) {
                feedbackTextLayout.setVisibility(View.GONE);
            }
        }

        levelChooserButton = (Button) feedBackDialogRootLayout.findViewById(R.id.to_level_chooser_screen);
        levelChooserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(GameActivity.this, MainActivity.chooseLevelActivity);
                // FLAG_ACTIVITY_CLEAR_TOP lets the chooser reuse an existing instance below this
                // one in the task and finish the activities above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        removeRedundantLettersLayout = (RelativeLayout) hintsDialogRootLayout.findViewById(R.id.remove_redundant_letters_layout);
        removeRedundantLettersLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hintsDialogImageView.clearAnimation();
                // With too few coins the dialog just closes and nothing is charged or saved.
                if (money < GameHints.HIDE_FEW_LETTERS_HINT_PRICE) {
                    Toast.makeText(GameActivity.this, R.string.not_enough_money, Toast.LENGTH_SHORT).show();
                    hintsDialog.dismiss();
                } else {
                    // The length includes spaces, so an answer of four or fewer characters loses 2
                    // non-matching letters and a longer one loses 4.
                    if (correctPuzzleWord.length() < 5) {
                        lettersLayout.hideNumberOfLettersWhichNotCoincideWithWord(correctPuzzleWord, 2);
                    } else {
                        lettersLayout.hideNumberOfLettersWhichNotCoincideWithWord(correctPuzzleWord, 4);
                    }
                    // The letters removed from the layout are stored under this set, language and
                    // level, and loadGame hides them again on the next visit.
                    progressStorage.saveLettersHiddenByHint(gameSetNumber, language, currentLevelNumber, lettersLayout.getLettersHiddenByHint());
                    removeRedundantLettersLayout.setVisibility(View.GONE);
                    hintsDialog.dismiss();
                    // Coins are taken only after the hint has been applied and saved, and the new
                    // total is saved at once.
                    money -= GameHints.HIDE_FEW_LETTERS_HINT_PRICE;
                    moneyAmountTextView.setText(String.valueOf(money));
                    progressStorage.saveMoney(money);

                }
            }
        });
        openOneLetterLayout = (RelativeLayout) hintsDialogRootLayout.findViewById(R.id.open_one_letter_layout);
        openOneLetterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hintsDialogImageView.clearAnimation();
                if (money < GameHints.OPEN_ONE_LETTER_HINT_PRICE) {
                    Toast.makeText(GameActivity.this, R.string.not_enough_money, Toast.LENGTH_SHORT).show();
                    hintsDialog.dismiss();
                } else {
                    // Receives the per-cell array restored in loadGame. The layout's resulting
                    // opened letters are then saved so loadGame can put them back into their
                    // cells.
                    lettersLayout.openLetterFromGuessedWord(correctPuzzleWord, lettersOpenedByHint);
                    progressStorage.saveLettersOpenedByHint(gameSetNumber, language, currentLevelNumber, lettersLayout.getLettersOpenedByHint());
                    hintsDialog.dismiss();
                    money -= GameHints.OPEN_ONE_LETTER_HINT_PRICE;
                    moneyAmountTextView.setText(String.valueOf(money));
                    progressStorage.saveMoney(money);
                }
            }
        });
        skipThisLevelLayout = (RelativeLayout) hintsDialogRootLayout.findViewById(R.id.skip_this_level_layout);
        skipThisLevelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hintsDialog.dismiss();
                // Skipping is free and leaves the level incomplete.
                loadNextLevel();
            }
        });
        hintsDialogImageView = (ImageView) findViewById(R.id.hints_dialog);
        hintsDialogImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hintsDialog.show();
                hintsDialogImageView.clearAnimation();
            }
        });
        questionSymbol = (TextView) findViewById(R.id.questionSymbol);
        questionSymbol.setText(TextUtils.htmlEncode("?"));
    }

    /**
     * Waits 600 ms so the full wrong word stays visible, then shows a toast and clicks the last
     * cell (index getCellsNumber() - 1).
     */
    private void dropLastLetterIfWrongWord() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(GameActivity.this, R.string.wrong_guess, Toast.LENGTH_SHORT).show();
                puzzleBar.clickOnCell(puzzleBar.getCellsNumber() - 1);
            }
        }, 600);
    }

    private void showLevelProgressInfo() {

        // Switches from the letter grid to the solved screen and pays the reward. The hint icon is
        // hidden and made unclickable so no hint can be bought once the level is solved.
        levelProgressInfoLayout.setVisibility(View.VISIBLE);
        puzzleBarAndLettersLayout.setVisibility(View.GONE);
        money += MONEY_FOR_CORRECT_ANSWER;
        moneyAmountTextView.setText(String.valueOf(money));
        rightWord.setText(currentLevel.getCorrectPuzzleWord());
        questionSymbol.setVisibility(View.GONE);
        puzzleView.setClearImageSurface(true);
        puzzleView.setIsFixViewSize(false);
        puzzleView.clear();
        progressStorage.saveMoney(money);
        hintsDialogImageView.setVisibility(View.GONE);
        hintsDialogImageView.setClickable(false);
        hintsDialogImageView.clearAnimation();

    }

    private void loadGame() {

        // Each call reloads everything from storage. When reached through loadNextLevel, the level
        // just saved there is read back here.
        gameSetNumber = getIntent().getExtras().getInt(GAME_SET_NUMBER);
        language = LanguageSettings.loadSavedLanguageOrDefault(this);
        levels = dataParser.parse(gameSetNumber, language);
        currentLevelNumber = progressStorage.loadLevel(gameSetNumber, language);
        // The saved level may already be completed, so the search moves forward to the first
        // incomplete one, wrapping within the block.
        currentLevelNumber = getFirstIncompleteLevelNumberFromCurrentLevel(currentLevelNumber);
        currentLevelNumberTextView.setText(String.format(getString(R.string.level_number), gameSetNumber));
        // Word numbers shown to the player start at 1, while level indexes start at 0.
        currentWordNumberTextView.setText(String.format(getString(R.string.word_number), currentLevelNumber + 1));
        currentLevel = levels.get(currentLevelNumber);
        puzzleView.setLevel(currentLevel);
        correctPuzzleWord = currentLevel.getCorrectPuzzleWord();
        lettersLayout.setLetters(currentLevel.getLetters());
        puzzleView.initialize();
        money = progressStorage.loadMoney();
        moneyAmountTextView.setText(String.valueOf(money));
        // The bar must have its cells before the restored letters are placed into them below.
        setCellsNumberInPuzzleBarAccordingToWord(correctPuzzleWord);
        lettersOpenedByHint = progressStorage.loadLettersOpenedByHint(gameSetNumber, language, currentLevelNumber);
        if (lettersOpenedByHint.length == 0) {
            // With nothing saved, the array gets one space per cell so its length matches the bar
            // and the loop below writes blanks.
            lettersOpenedByHint = new char[puzzleBar.getCellsNumber()];
            for (int i = 0; i < lettersOpenedByHint.length; i++) {
                lettersOpenedByHint[i] = ' ';
            }
        }
        for (int i = 0; i < lettersOpenedByHint.length; i++) {
            puzzleBar.setLetterAtPosition(lettersOpenedByHint[i], i);
            // Each opened letter is placed in its cell and removed from the pool of letters on
            // offer, so the player can't place it twice.
            if (lettersOpenedByHint[i] != ' ') {
                lettersLayout.hideLetterIfExist(lettersOpenedByHint[i]);
            }
        }
        lettersHiddenByHint = progressStorage.loadLettersHiddenByHint(gameSetNumber, language, currentLevelNumber);
        for (int i = 0; i < lettersHiddenByHint.length; i++) {
            lettersLayout.hideLetterIfExist(lettersHiddenByHint[i]);
        }
        // The rules dialog appears only once across all levels, because the flag is saved straight
        // after it is shown.
        if (!progressStorage.isDialogWithGameRulesShown() && puzzleView.tipOn) {
            final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            final AlertDialog alertDialog = dialog.create();
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.setCancelable(true);
            final LinearLayout rulesLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.game_rules_dialog, null);
            alertDialog.setView(rulesLayout);
            alertDialog.show();
            progressStorage.setIsDialogWithGameRulesShown(true);
        }

    }

    /**
     * Checks each level for completion, starting at the given number and wrapping from 10 back to
     * 0, and returns -1 when every one is completed. For example, starting at 3 it checks 3
     * through 9; at 10 it resets to 0 and raises previousLevelNumber to 3; it checks 0, 1 and 2,
     * and stops when the counter reaches 3 again.
     */
    private int getFirstIncompleteLevelNumberFromCurrentLevel(int currentLevelNumber) {
        Log.i(TAG, "Current level:" + currentLevelNumber);
        int previousLevelNumber = currentLevelNumber - 1;
        // walks the block once, wrapping around to level 0
        while (previousLevelNumber != currentLevelNumber) {
            // Reaching 10 resets the counter to 0 and moves previousLevelNumber up one, which sets
            // where the walk ends.
            if (currentLevelNumber == MAX_LEVELS_NUMBER_PER_BLOCK) {
                currentLevelNumber = 0;
                previousLevelNumber++;
                Log.i(TAG, "Current level = 0");
            }
            if (!progressStorage.loadLevelIsCompleted(gameSetNumber, language, currentLevelNumber)) {
                Log.i(TAG, "Return level:" + currentLevelNumber);
                return currentLevelNumber;
            }
            Log.i(TAG, "Current level:" + currentLevelNumber);
            currentLevelNumber++;
        }
        return -1;
    }

    /**
     * Splits the answer into puzzle bar rows of at most MAXIMUM_LETTERS_IN_A_ROW characters. Each
     * row is added upper-cased.
     */
    private void setCellsNumberInPuzzleBarAccordingToWord(String puzzleWord) {
        // The bar is cleared first because onCreate runs again for each new level and would
        // otherwise add rows to the old ones.
        puzzleBar.clear();
        final String[] words = puzzleWord.split(" ");
        final ArrayList<String> rows = new ArrayList<String>();

        for (final String word : words) {
            rows.add(word);
        }
        for (int i = 0; i < rows.size(); i++) {
            final String text = rows.get(i);
            // A row longer than the limit is cut at length / 2, so 15 characters become 7 and 8.
            // The second half is inserted right after it, and because the loop reads rows.size()
            // afresh, that half is checked and cut again if still too long.
            if (text.length() > PuzzleBar.MAXIMUM_LETTERS_IN_A_ROW) {
                final String firstHalf = text.substring(0, text.length() / 2);
                final String secondHalf = text.substring(text.length() / 2, text.length());
                rows.set(i, firstHalf);
                rows.add(i + 1, secondHalf);
            }
        }
        int rowCount = rows.size();
        for (int i = 0; i < rowCount; i++) {
            // Each short row keeps taking in the rows after it while the combined letter count
            // stays below the limit, so several short words can share one row.
            while (rows.get(i).length() < PuzzleBar.MAXIMUM_LETTERS_IN_A_ROW) {
                if (i != rowCount - 1) {
                    final int rowLength = rows.get(i).length();
                    // The joining space is not counted here, so a merged row is at most
                    // MAXIMUM_LETTERS_IN_A_ROW characters including it. For example, 6 + 5 letters
                    // gives "XXXXXX XXXXX", 12 characters.
                    if (rows.get(i + 1).length() + rowLength < PuzzleBar.MAXIMUM_LETTERS_IN_A_ROW) {
                        rows.set(i, rows.get(i) + " " + rows.get(i + 1));
                        rows.remove(i + 1);
                        // Keeps the loop bound equal to the list size after a row is removed, so
                        // rows.get(i + 1) stays within range.
                        rowCount--;
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            }
        }
        for (final String text : rows) {
            // The cell count of each row is the length of its text, spaces included.
            puzzleBar.addRowWithNumberOfCells(text.toUpperCase());
        }
    }

    private void loadNextLevel() {
        levelProgressInfoLayout.setVisibility(View.GONE);
        puzzleBarAndLettersLayout.setVisibility(View.VISIBLE);
        // The search starts after the level just finished or skipped; at 10 it wraps to 0 inside
        // getFirstIncompleteLevelNumberFromCurrentLevel.
        currentLevelNumber++;
        final int firstIncompleteLevel = getFirstIncompleteLevelNumberFromCurrentLevel(currentLevelNumber);
        Log.i(TAG, "First incomplete level:" + firstIncompleteLevel);
        if (firstIncompleteLevel == -1) {
            // Every level in the block is completed. The next set is unlocked, this one is locked,
            // and the feedback dialog offers the reward or the level chooser.
            feedbackDialog.show();
            progressStorage.setIsSetLocked(gameSetNumber + 1, language, false);
            progressStorage.setIsSetLocked(gameSetNumber, language, true);
            if (gameSetNumber == 1) {
                progressStorage.setIsSetCompleted(1, language, true);
            }
        } else {
            // This saves the incremented number, not the value found above; loadGame runs the same
            // search again from it. Saving must come before onCreate, because loadGame reads the
            // level from storage.
            progressStorage.saveLevel(gameSetNumber, language, currentLevelNumber);
            // Rebuilds the whole screen for the next level: the layout, listeners, dialogs, level
            // data and the blink timer.
            onCreate(null);
        }
    }

    protected void onResume() {
        super.onResume();
        // The timer cancelled in onPause is started again.
        startHintsIconBlinkingTask();
        Pumper.onResume(this);
    }

    protected void onStop() {
        // Hands over the same connection passed to Pumper in onStart.
        Pumper.onStop(this, amUsageServiceConnection);

        super.onStop();
    }

    public void onBackPressed() {
        Pumper.onBackPressed(this);
        super.onBackPressed();
    }

    protected void onDestroy() {
        Pumper.onDestroy(this);
        super.onDestroy();
    }

    protected void onStart() {
        super.onStart();
        Pumper.onStart(this, amUsageServiceConnection);
    }
}
