/*
 * Checks the rules under the game: how level files are parsed per language, how language and level
 * sets are chosen, and how letters move between letter buttons and puzzle-bar cells. The tests use
 * QuizBase's parser and storage directly and build activities only where view state is being
 * checked.
 */
package com.fensalia.quizlib;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fensalia.quizlib.activities.ChooseLevelSetActivity;
import com.fensalia.quizlib.activities.GameActivity;
import com.fensalia.quizlib.data.Level;
import com.fensalia.quizlib.language.LanguageSettings;
import com.fensalia.quizlib.views.PuzzleBar;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static com.fensalia.quizlib.language.LanguageSettings.Language.DE;
import static com.fensalia.quizlib.language.LanguageSettings.Language.EN;
import static com.fensalia.quizlib.language.LanguageSettings.Language.FR;
import static com.fensalia.quizlib.language.LanguageSettings.Language.JP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class QuizRulesTest extends QuizBase {

    @Test
    public void levelFiles_readInCompleteSetsOfTen_withGlobalNumbers() {
        // Level numbers are global: set 2 starts at 11 and ends at 20. A set past the end gives an
        // empty list, not an exception.
        assertEquals(2, parser.getLevelSetCount(EN));
        assertEquals(1, parser.getLevelSetCount(DE));
        List<Level> second = parser.parse(2, EN);
        assertEquals(10, second.size());
        assertEquals(11, second.get(0).getNumber());
        assertEquals("BASEBALL", second.get(0).getCorrectPuzzleWord());
        assertEquals(20, second.get(9).getNumber());
        assertEquals("CHESS", second.get(9).getCorrectPuzzleWord());
        assertEquals("SJRCEBWQLSGHUV", new String(second.get(9).getLetters()));
        assertTrue(parser.parse(3, EN).isEmpty());
    }

    @Test
    public void languages_onlyWithFiles_missingFileFallsBackToEnglish() {
        // FR has no file, so it is not listed, and parsing it gives the English words and the
        // English set count.
        assertEquals(Arrays.asList(EN, DE), parser.getLanguages());
        assertEquals("FUSSBALL", parser.parse(1, DE).get(0).getCorrectPuzzleWord());
        assertEquals("FOOTBALL", parser.parse(1, FR).get(0).getCorrectPuzzleWord());
        assertEquals(2, parser.getLevelSetCount(FR));
        // With no language saved, the default follows the JVM locale, so Japanese gives JP even
        // though there is no JP file.
        Locale.setDefault(Locale.JAPANESE);
        assertEquals(JP, LanguageSettings.loadSavedLanguageOrDefault(app));
    }

    @Test
    public void twoWordAnswer_oneRowWithDisabledSpaceCell() {
        // Set 2, level 8 is a two-word answer. Its bar is a single row of 10 cells in which cell 5
        // is a disabled, invisible spacer, and typing the nine letters fills the other cells.
        storage.saveLevel(2, EN, 8);
        GameActivity game = game(2);
        assertEquals("Word 9", text(game, R.id.word_number));
        assertEquals(1, ((ViewGroup) game.findViewById(R.id.puzzle_bar)).getChildCount());
        List<TextView> cells = children(game, R.id.puzzle_bar);
        assertEquals(10, cells.size());
        for (int i = 0; i < cells.size(); i++) {
            assertEquals(i != 5, cells.get(i).isEnabled());
            assertEquals(i == 5 ? View.INVISIBLE : View.VISIBLE, cells.get(i).getVisibility());
        }
        type(game, "WATERPOLO");
        assertEquals("WATERPOLO", bar(game));
        assertEquals(View.VISIBLE, game.findViewById(R.id.finished_level_progress_info_layout).getVisibility());
    }

    @Test
    public void letterFillsFirstFreeCell_cellReturnsLetterToFirstHiddenButton() {
        GameActivity game = game(1);
        List<TextView> letters = children(game, R.id.letters_layout);
        type(game, "FO");
        // Each letter goes into the first free cell; the buttons it came from, O (1) and F (9),
        // turn invisible.
        assertEquals("FO      ", bar(game));
        assertEquals("OF", joined(letters, View.INVISIBLE));

        List<TextView> cells = children(game, R.id.puzzle_bar);
        // The returned F goes to button 1, the first hidden button, even though F came from button
        // 9. Clicking the empty cell 5 then changes nothing.
        cells.get(0).performClick();
        assertEquals(" O      ", bar(game));
        assertEquals("F", letters.get(1).getText().toString());
        assertEquals("F", joined(letters, View.INVISIBLE));
        cells.get(5).performClick();
        assertEquals("F", joined(letters, View.INVISIBLE));

        // T fills the first free cell, cell 0, not the next cell at the end.
        type(game, "T");
        assertEquals("TO      ", bar(game));

        ((PuzzleBar) game.findViewById(R.id.puzzle_bar)).setLetterAtPosition('E', 0);
        assertEquals("EO      ", bar(game));
        assertEquals("T", letters.get(7).getText().toString());
        assertEquals(View.VISIBLE, letters.get(7).getVisibility());
    }

    @Test
    public void levelSets_unlockInOrder() {
        // Only set 1 is open at first. Once storage marks set 1 completed and locked and set 2
        // unlocked, the buttons follow and set 1 shows 10/10.
        ViewGroup sets = levelSetButtons();
        assertTrue(sets.getChildAt(0).isEnabled());
        assertFalse(sets.getChildAt(1).isEnabled());

        completeLevels(1, 0, 9);
        storage.setIsSetLocked(2, EN, false);
        storage.setIsSetLocked(1, EN, true);
        storage.setIsSetCompleted(1, EN, true);
        sets = levelSetButtons();
        assertFalse(sets.getChildAt(0).isEnabled());
        assertTrue(sets.getChildAt(1).isEnabled());
        assertEquals("Level 1: 10/10", ((TextView) sets.getChildAt(0)).getText().toString());
    }

    /**
     * A fresh activity is built on each call so that it reads the current storage.
     */
    private ViewGroup levelSetButtons() {
        Activity sets = Robolectric.buildActivity(ChooseLevelSetActivity.class).setup().get();
        return (ViewGroup) sets.findViewById(R.id.levelLayout);
    }
}
