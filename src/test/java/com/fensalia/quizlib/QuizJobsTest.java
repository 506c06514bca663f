/*
 * Tests user-level jobs on the quiz screens: menu navigation, language choice, the level-set list,
 * playing a level, hints, the end-of-set feedback dialog and progress restore. Most tests seed
 * GameProgressStorage first and only then build GameActivity through game(), because the activity
 * reads its state when it is created. The expected words, letters and counts come from the bundled
 * English and German level files and image assets, e.g. set 1 opens on FOOTBALL with the letters
 * EODBLLRTSFHAOP. Asserts read both views and storage, so the shown values and the saved values
 * are checked to agree.
 */
package com.fensalia.quizlib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fensalia.quizlib.activities.ChooseLanguageActivity;
import com.fensalia.quizlib.activities.ChooseLevelSetActivity;
import com.fensalia.quizlib.activities.GameActivity;
import com.fensalia.quizlib.activities.MainActivity;
import com.fensalia.quizlib.language.LanguageSettings;
import com.jallazo.SportPics.MyPuzzleView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import static com.fensalia.quizlib.language.LanguageSettings.Language.DE;
import static com.fensalia.quizlib.language.LanguageSettings.Language.EN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QuizJobsTest extends QuizBase {

    /**
     * Builds a fresh MainActivity on every call, so the second call in the first test picks up the
     * language saved in between.
     */
    private Activity mainMenu() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /**
     * The dialog closes after each hint is used, so every hint goes through this helper again.
     */
    private static AlertDialog openHints(Activity game) {
        tap(game, R.id.hints_dialog);
        AlertDialog hints = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(hints.isShowing());
        return hints;
    }

    /**
     * With levels 0 to 8 complete, the game opens on level 9, the first incomplete one. Solving it
     * and tapping next ends the set, which shows the feedback dialog.
     */
    private GameActivity finishSet(int set, String lastWord) {
        completeLevels(set, 0, 8);
        GameActivity game = game(set);
        type(game, lastWord);
        tap(game, R.id.next_level_button);
        return game;
    }

    @Test
    @Config(qualifiers = "w400dp-h700dp")
    public void mainMenu_opensScreens_keepsBannerRatio_followsLanguage() {
        Activity main = mainMenu();
        tap(main, R.id.play_game_button);
        assertEquals(ChooseLevelSetActivity.class.getName(), target(started(main)));
        tap(main, R.id.choose_language_button);
        assertEquals(ChooseLanguageActivity.class.getName(), target(started(main)));
        DisplayMetrics display = app.getResources().getDisplayMetrics();
        ViewGroup.LayoutParams banner = main.findViewById(R.id.bannerMainMenu).getLayoutParams();
        assertEquals(display.widthPixels, banner.width);
        assertEquals(display.widthPixels * 50 / 320, banner.height);
        assertEquals("Play", text(main, R.id.play_game_button));

        // A saved language takes effect only in activities created afterwards.
        LanguageSettings.saveLanguage(app, DE);
        assertEquals("Spielen", text(mainMenu(), R.id.play_game_button));
    }

    @Test
    public void chooseLanguage_showsLanguagesWithFiles_savesChoice() throws Exception {
        Activity main = mainMenu();
        tap(main, R.id.choose_language_button);
        Activity languages = follow(main);
        // Only languages that have level files stay visible, each tagged with its code and shown
        // in the order en, de.
        ViewGroup buttons = (ViewGroup) languages.findViewById(R.id.languageLayout);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (buttons.getChildAt(i).getVisibility() == View.VISIBLE) {
                shown.append(buttons.getChildAt(i).getTag()).append(' ');
            }
        }
        assertEquals("en de ", shown.toString());

        // Choosing a language saves it and restarts MainActivity with CLEAR_TOP, so the menu is
        // rebuilt in the new language.
        buttons.findViewWithTag("de").performClick();
        assertEquals(DE, LanguageSettings.loadSavedLanguageOrDefault(app));
        Intent back = started(languages);
        assertEquals(MainActivity.class.getName(), target(back));
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void levelSets_oneButtonPerSet_tapOpensGame() throws Exception {
        Activity main = mainMenu();
        tap(main, R.id.play_game_button);
        Activity sets = follow(main);
        ViewGroup buttons = (ViewGroup) sets.findViewById(R.id.levelLayout);
        // The English files hold two sets, so there are two buttons, each labelled "Level n:
        // completed/10".
        assertEquals(2, buttons.getChildCount());
        assertEquals("Level 1: 0/10", ((TextView) buttons.getChildAt(0)).getText().toString());
        assertEquals("Level 2: 0/10", ((TextView) buttons.getChildAt(1)).getText().toString());

        buttons.getChildAt(0).performClick();
        Intent play = started(sets);
        assertEquals(GameActivity.class.getName(), target(play));
        // The first button sends set 1; the default of 0 would mean the extra was missing.
        assertEquals(1, play.getIntExtra(GameActivity.GAME_SET_NUMBER, 0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void playLevel_wrongWordDropsLastLetter_rightWordPays() throws Exception {
        GameActivity game = game(1);
        assertEquals("Level", text(game, R.id.level_number));
        assertEquals("Word 1", text(game, R.id.word_number));
        List<TextView> letters = children(game, R.id.letters_layout);
        assertEquals("EODBLLRTSFHAOP", joined(letters, View.VISIBLE));
        Field field = MyPuzzleView.class.getDeclaredField("bitmap");
        field.setAccessible(true);
        Bitmap[] pictures = (Bitmap[]) field.get(game.findViewById(R.id.puzzleView));
        for (int i = 0; i < 4; i++) {
            Bitmap asset = BitmapFactory.decodeStream(app.getAssets().open("images/pic_1_" + (i + 1) + ".jpg"));
            assertTrue(asset.sameAs(pictures[i]));
        }

        // FOOTBALL has eight cells, so one letter shows as "F" plus seven spaces. F was button 9,
        // which now turns invisible.
        type(game, "F");
        assertEquals("F       ", bar(game));
        assertEquals(View.INVISIBLE, letters.get(9).getVisibility());
        // A full wrong word stays on screen for 599 ms. At 600 ms its last letter is taken off and
        // the wrong_guess toast shows.
        type(game, "OOTBALS");
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idleFor(Duration.ofMillis(599));
        assertEquals("FOOTBALS", bar(game));
        looper.idleFor(Duration.ofMillis(1));
        assertEquals("FOOTBAL ", bar(game));
        assertEquals(app.getString(R.string.wrong_guess), ShadowToast.getTextOfLatestToast());

        // Solving from 0 coins shows the result panel and pays 10 coins, both on screen and in
        // storage.
        type(game, "L");
        assertEquals(View.VISIBLE, game.findViewById(R.id.finished_level_progress_info_layout).getVisibility());
        assertEquals("FOOTBALL", text(game, R.id.rightWord));
        assertEquals("10", text(game, R.id.money_amount_text_view));
        assertEquals(10, storage.loadMoney());
    }

    @Test
    public void nextLevel_wrapsToFirstIncomplete_lastLevelUnlocksNextSet() throws Exception {
        // Levels 1 to 8 are done, level 0 is not, and the current level is 9, so the game opens on
        // word 10. Solving it wraps back to the first incomplete level rather than past the end.
        completeLevels(1, 1, 8);
        storage.saveLevel(1, EN, 9);
        GameActivity game = game(1);
        assertEquals("Word 10", text(game, R.id.word_number));
        Field timer = GameActivity.class.getDeclaredField("timer");
        timer.setAccessible(true);
        // The old timer is kept so the test can check it later: Timer.schedule throws
        // IllegalStateException once the timer has been cancelled.
        Timer blink = (Timer) timer.get(game);
        type(game, "KARATE");
        tap(game, R.id.next_level_button);
        assertTrue(storage.loadLevelIsCompleted(1, EN, 9));
        assertEquals("Word 1", text(game, R.id.word_number));
        // the first level's blink timer is stopped, not left running beside the new one
        assertThrows(IllegalStateException.class, () -> blink.schedule(new TimerTask() {
            public void run() {
            }
        }, 0));

        // Solving level 0 completes the whole set: the feedback dialog shows, set 2 unlocks, and
        // set 1 is marked locked and completed.
        type(game, "FOOTBALL");
        tap(game, R.id.next_level_button);
        AlertDialog feedback = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(feedback.isShowing());
        assertTrue(feedback.findViewById(R.id.leave_feedback) != null);
        assertFalse(storage.isSetLocked(2, EN));
        assertTrue(storage.isSetLocked(1, EN));
        assertTrue(storage.isSetCompleted(1, EN));
    }

    @Test
    public void hints_removeLetters_openLetter_needCoins_skip() {
        // 70 coins pay for removing letters (30, leaving 40) and then opening one letter (40,
        // leaving 0).
        storage.saveMoney(70);
        GameActivity game = game(1);
        openHints(game).findViewById(R.id.remove_redundant_letters_layout).performClick();
        // Of the 14 buttons, FOOTBALL needs 8, leaving E, D, R, S, H and P spare. Four of these,
        // EDRS, are hidden, so H and P remain.
        assertEquals("EDRS", joined(children(game, R.id.letters_layout), View.INVISIBLE));
        assertEquals("40", text(game, R.id.money_amount_text_view));

        // Which letter opens is not fixed here, so the test checks that the one opened matches
        // FOOTBALL at its cell.
        openHints(game).findViewById(R.id.open_one_letter_layout).performClick();
        String opened = bar(game);
        String letter = opened.trim();
        assertEquals(1, letter.length());
        assertEquals("FOOTBALL".charAt(opened.indexOf(letter)), letter.charAt(0));
        assertEquals("0", text(game, R.id.money_amount_text_view));
        assertEquals(0, storage.loadMoney());

        // With 0 coins the hint shows not_enough_money and leaves the bar unchanged.
        openHints(game).findViewById(R.id.open_one_letter_layout).performClick();
        idle();
        assertEquals(app.getString(R.string.not_enough_money), ShadowToast.getTextOfLatestToast());
        assertEquals(opened, bar(game));

        // Skipping moves on to word 2 but does not mark level 0 as completed.
        openHints(game).findViewById(R.id.skip_this_level_layout).performClick();
        assertEquals("Word 2", text(game, R.id.word_number));
        assertFalse(storage.loadLevelIsCompleted(1, EN, 0));

        // the last O opened takes the pool's visible O, the first one being out for position 1
        storage.saveLevel(1, EN, 0);
        storage.saveLettersOpenedByHint(1, EN, 0, "FO TBALL".toCharArray());
        // 40 coins is exactly one open-letter hint.
        storage.saveMoney(40);
        game = game(1);
        openHints(game).findViewById(R.id.open_one_letter_layout).performClick();
        assertEquals("FOOTBALL", bar(game));
        assertEquals("HP", joined(children(game, R.id.letters_layout), View.VISIBLE));
    }

    @Test
    public void feedback_paysOnce_opensStore_otherButtonOpensLevelSets() {
        storage.saveMoney(5);
        GameActivity game = finishSet(1, "KARATE");
        AlertDialog feedback = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.feedback_text_layout).getVisibility());
        feedback.findViewById(R.id.leave_feedback).performClick();
        assertEquals(115, storage.loadMoney());
        assertEquals("115", text(game, R.id.money_amount_text_view));
        assertEquals(View.GONE, feedback.findViewById(R.id.leave_feedback).getVisibility());
        assertEquals(View.GONE, feedback.findViewById(R.id.feedback_text_layout).getVisibility());
        Intent store = started(game);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.jallazo.SportPics", store.getDataString());

        // The reward is paid once: the dialog for set 2 already hides the feedback parts, and its
        // other button opens the level-set list.
        game = finishSet(2, "CHESS");
        feedback = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(feedback.isShowing());
        assertEquals(View.GONE, feedback.findViewById(R.id.leave_feedback).getVisibility());
        assertEquals(View.GONE, feedback.findViewById(R.id.feedback_text_layout).getVisibility());
        feedback.findViewById(R.id.to_level_chooser_screen).performClick();
        assertEquals(ChooseLevelSetActivity.class.getName(), target(started(game)));
    }

    @Test
    public void progress_restoredWhenGameIsLaunchedAgain() {
        // 100 coins cover removing letters (30) and opening one letter (40), leaving the 30
        // checked after the relaunch; the skip costs nothing.
        storage.saveMoney(100);
        storage.saveLevelIsCompleted(1, EN, 1, true);
        GameActivity first = game(1);
        // Level 1 is already complete, so skipping level 0 lands on word 3.
        openHints(first).findViewById(R.id.skip_this_level_layout).performClick();
        assertEquals("Word 3", text(first, R.id.word_number));
        openHints(first).findViewById(R.id.remove_redundant_letters_layout).performClick();
        openHints(first).findViewById(R.id.open_one_letter_layout).performClick();
        String cells = bar(first);
        String hidden = joined(children(first, R.id.letters_layout), View.INVISIBLE);
        assertEquals(3, hidden.length());

        // A second GameActivity built only from storage must show the same word, coins, cells and
        // hidden buttons.
        GameActivity again = game(1);
        assertEquals("Word 3", text(again, R.id.word_number));
        assertEquals("30", text(again, R.id.money_amount_text_view));
        assertEquals(cells, bar(again));
        assertEquals(hidden, joined(children(again, R.id.letters_layout), View.INVISIBLE));
    }
}
