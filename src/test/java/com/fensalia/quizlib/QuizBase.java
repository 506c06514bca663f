/*
 * Shared Robolectric setup and UI helpers for the quiz tests. Before each test it resets ad state
 * and creates a fresh GameProgressStorage and LevelsDataParser on the test application, so
 * subclasses can seed progress in storage before building an activity that reads it. The helpers
 * drive screens by view id: started and follow fetch the next started activity after idling the
 * main looper, and type spells a word by clicking visible letter buttons.
 */
package com.fensalia.quizlib;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.am.ammob.AdTestSupport;
import com.fensalia.quizlib.activities.GameActivity;
import com.fensalia.quizlib.data.LevelsDataParser;
import com.fensalia.quizlib.storage.GameProgressStorage;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static com.fensalia.quizlib.language.LanguageSettings.Language.EN;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public abstract class QuizBase {
    protected Application app;
    protected GameProgressStorage storage;
    protected LevelsDataParser parser;

    @Before
    public void setUpQuiz() throws Exception {
        AdTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        storage = new GameProgressStorage(app);
        parser = new LevelsDataParser(app);
    }

    /**
     * Runs only tasks that are due now; delayed tasks such as the wrong-word reset need
     * ShadowLooper.idleFor.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent started(Activity from) {
        idle();
        return shadowOf(from).getNextStartedActivity();
    }

    /**
     * Builds the named activity through setup with the very intent that was started, so its extras
     * reach it. If nothing was started, next is null and the call throws NullPointerException.
     */
    @SuppressWarnings("unchecked")
    static Activity follow(Activity from) throws Exception {
        Intent next = started(from);
        Class<Activity> type = (Class<Activity>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /**
     * The set number goes in under GAME_SET_NUMBER; sets are numbered from 1 in these tests.
     */
    GameActivity game(int set) {
        Intent intent = new Intent(app, GameActivity.class).putExtra(GameActivity.GAME_SET_NUMBER, set);
        return Robolectric.buildActivity(GameActivity.class, intent).setup().get();
    }

    /**
     * Both ends are inclusive and the levels are 0-based, so (1, 0, 8) marks nine levels of set 1,
     * for English only.
     */
    void completeLevels(int set, int from, int to) {
        for (int i = from; i <= to; i++) {
            storage.saveLevelIsCompleted(set, EN, i, true);
        }
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    // row layouts hold the buttons (LettersLayout) or cells (PuzzleBar)
    static List<TextView> children(Activity a, int id) {
        List<TextView> views = new ArrayList<TextView>();
        ViewGroup rows = (ViewGroup) a.findViewById(id);
        for (int r = 0; r < rows.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                views.add((TextView) row.getChildAt(i));
            }
        }
        return views;
    }

    /**
     * Matches one visibility exactly, so asking for INVISIBLE leaves GONE views out.
     */
    static String joined(List<TextView> views, int visibility) {
        StringBuilder s = new StringBuilder();
        for (TextView v : views) {
            if (v.getVisibility() == visibility) {
                s.append(v.getText());
            }
        }
        return s.toString();
    }

    /**
     * Invisible cells are skipped, so a two-word answer with a hidden spacer reads as "WATERPOLO".
     * Empty cells appear as spaces, as in "F       ".
     */
    static String bar(Activity a) {
        return joined(children(a, R.id.puzzle_bar), View.VISIBLE);
    }

    /**
     * Button lists are fetched again for each character, and only visible buttons match. A used
     * button turns invisible, so a repeated letter takes the next matching button; if there is
     * none, the test fails.
     */
    static void type(Activity a, String word) {
        next:
        for (char c : word.toCharArray()) {
            for (TextView b : children(a, R.id.letters_layout)) {
                if (b.getVisibility() == View.VISIBLE && b.getText().charAt(0) == c) {
                    b.performClick();
                    continue next;
                }
            }
            fail("no letter " + c);
        }
    }
}
