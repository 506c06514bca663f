/*
 * Shows a grid of letter buttons, seven per row in up to three rows, that the player taps to fill
 * the cells of a linked PuzzleBar. A tapped button is hidden once its letter lands in the bar. The
 * bar hands letters back through setLetterInFreeSlot, which reuses the first hidden button and
 * relabels it, so a button's letter is not fixed after setLetters. Hint methods either hide
 * buttons whose letters are not in the answer or place a correct letter in the bar, and they
 * record what they did in the two hint arrays. Taps are ignored until setPuzzleBar links a bar,
 * and openLetterFromGuessedWord relies on that bar as well.
 */
package com.fensalia.quizlib.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fensalia.quizlib.R;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class LettersLayout extends LinearLayout {

    /**
     * Buttons per row; setLetters requires a multiple of this, and rows are built only for 7, 14
     * or 21 letters.
     */
    private static final int LETTERS_PER_ROW = 7;
    private char[] letters;
    private LinearLayout firstLettersRowLayout;
    private LinearLayout secondLettersRowLayout;
    private LinearLayout thirdLettersRowLayout;
    /**
     * Every letter button in row order, first row first; the hint and refill methods scan this
     * list rather than the row layouts.
     */
    private List<Button> lettersViews = new LinkedList<Button>();
    private PuzzleBar puzzleBar;
    /**
     * One slot per bar cell, holding the letter a hint revealed at that position; other slots keep
     * the char default.
     */
    private char[] lettersOpenedByHint;
    /**
     * Letters of the buttons hidden by the last hideNumberOfLettersWhichNotCoincideWithWord call,
     * in the order they were hidden.
     */
    private char[] lettersHiddenByHint;
    /**
     * Source used to pick which unrevealed position a hint opens.
     */
    private Random random = new SecureRandom();

    public LettersLayout(Context context) {
        super(context);
        init();
    }

    public LettersLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        this.setOrientation(LinearLayout.VERTICAL);
    }

    public void setLettersOpenedByHint(char[] lettersOpenedByHint) {
        this.lettersOpenedByHint = lettersOpenedByHint;
    }

    public void setLettersHiddenByHint(char[] lettersHiddenByHint) {
        this.lettersHiddenByHint = lettersHiddenByHint;
    }

    public char[] getLettersOpenedByHint() {
        return lettersOpenedByHint;
    }

    public char[] getLettersHiddenByHint() {
        return lettersHiddenByHint;
    }

    public void setLetters(char[] letters) {
        // Old rows and buttons are dropped before validation, so even a rejected array leaves the
        // layout empty.
        this.removeAllViews();//remove old layouts
        lettersViews.clear();
        if (letters == null) {
            throw new IllegalArgumentException("Letters array is null");
        }
        // An empty array passes this check and yields no rows; 28 or more letters also pass but
        // match no row branch below, so nothing is shown.
        if (letters.length % LETTERS_PER_ROW != 0) {
            throw new IllegalArgumentException("Letters size must be multiple of " + LETTERS_PER_ROW);
        }
        this.letters = letters;
        initViewWithLetters();
    }

    private void initViewWithLetters() {
        // For 14 letters this gives 2, building one row from indexes 0 to 6 and another from 7 to
        // 13.
        int numberOfRows = letters.length / LETTERS_PER_ROW;
        if (numberOfRows == 1) {
            populateFirstRowLayoutWithData();
        } else if (numberOfRows == 2) {
            populateFirstRowLayoutWithData();
            populateSecondRowLayoutWithData();
        } else if (numberOfRows == 3) {
            populateFirstRowLayoutWithData();
            populateSecondRowLayoutWithData();
            populateThirdRowLayoutWithData();
        }
    }

    private void populateFirstRowLayoutWithData() {
        firstLettersRowLayout = new LinearLayout(this.getContext());
        firstLettersRowLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        rowLayoutParams.leftMargin = 3;
        rowLayoutParams.rightMargin = 3;
        firstLettersRowLayout.setGravity(Gravity.CENTER);
        firstLettersRowLayout.setLayoutParams(rowLayoutParams);

        for (int i = 0; i < LETTERS_PER_ROW; i++) {
            Button letterView = new Button(this.getContext());
            // Zero width with weight 1 shares the row width equally among the seven buttons.
            LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            textViewLayoutParams.leftMargin = 5;
            textViewLayoutParams.rightMargin = 5;
            textViewLayoutParams.weight = 1.0f;
            letterView.setTextSize(20);
            letterView.setGravity(Gravity.CENTER);
            letterView.setTextColor(Color.WHITE);
            letterView.setLayoutParams(textViewLayoutParams);
            letterView.setBackgroundResource(R.drawable.button);
            letterView.setText(String.valueOf(letters[i]));
            // All buttons share one listener, which reads the letter back from the button text
            // rather than from the letters array.
            letterView.setOnClickListener(setLetterInPuzzleBar);
            firstLettersRowLayout.addView(letterView);
            lettersViews.add(letterView);
        }
        this.addView(firstLettersRowLayout);
    }

    private void populateSecondRowLayoutWithData() {
        secondLettersRowLayout = new LinearLayout(this.getContext());
        secondLettersRowLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Second and third rows get a top margin of 5 to separate them from the row above; the
        // first row has none.
        rowLayoutParams.topMargin = 5;
        rowLayoutParams.leftMargin = 3;
        rowLayoutParams.rightMargin = 3;
        secondLettersRowLayout.setGravity(Gravity.CENTER);
        secondLettersRowLayout.setLayoutParams(rowLayoutParams);

        for (int i = LETTERS_PER_ROW; i < 2 * LETTERS_PER_ROW; i++) {
            Button letterView = new Button(this.getContext());
            LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            letterView.setIncludeFontPadding(false);
            textViewLayoutParams.leftMargin = 5;
            textViewLayoutParams.rightMargin = 5;
            textViewLayoutParams.weight = 1.0f;
            letterView.setTextSize(20);
            letterView.setGravity(Gravity.CENTER);
            letterView.setLayoutParams(textViewLayoutParams);
            letterView.setTextColor(Color.WHITE);
            letterView.setBackgroundResource(R.drawable.button);
            letterView.setText(String.valueOf(letters[i]));
            letterView.setOnClickListener(setLetterInPuzzleBar);
            secondLettersRowLayout.addView(letterView);
            lettersViews.add(letterView);
        }
        this.addView(secondLettersRowLayout);
    }

    private void populateThirdRowLayoutWithData() {
        thirdLettersRowLayout = new LinearLayout(this.getContext());
        thirdLettersRowLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        rowLayoutParams.topMargin = 5;
        rowLayoutParams.leftMargin = 3;
        rowLayoutParams.rightMargin = 3;
        thirdLettersRowLayout.setGravity(Gravity.CENTER);
        thirdLettersRowLayout.setLayoutParams(rowLayoutParams);

        for (int i = 2 * LETTERS_PER_ROW; i < 3 * LETTERS_PER_ROW; i++) {
            Button letterView = new Button(this.getContext());
            LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            textViewLayoutParams.leftMargin = 5;
            textViewLayoutParams.rightMargin = 5;
            textViewLayoutParams.weight = 1.0f;
            letterView.setTextSize(20);
            letterView.setTextColor(Color.WHITE);
            letterView.setGravity(Gravity.CENTER);
            letterView.setLayoutParams(textViewLayoutParams);
            letterView.setBackgroundResource(R.drawable.button);
            letterView.setText(String.valueOf(letters[i]));
            letterView.setOnClickListener(setLetterInPuzzleBar);
            thirdLettersRowLayout.addView(letterView);
            lettersViews.add(letterView);
        }
        this.addView(thirdLettersRowLayout);
    }

    public void setPuzzleBar(PuzzleBar puzzleBar) {
        this.puzzleBar = puzzleBar;
        // The hint array is sized from the bar's current cell count, so the bar's rows should be
        // added first; a bar with no rows yet gives an empty array.
        this.lettersOpenedByHint = new char[puzzleBar.getCellsNumber()];
    }

    /**
     * Moves the tapped letter into the bar's first free cell; if the bar is full the insert fails
     * and the button stays visible. The button is hidden rather than removed, so
     * setLetterInFreeSlot can reuse it later.
     */
    OnClickListener setLetterInPuzzleBar = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (puzzleBar != null) {
                Button letterView = (Button) v;
                char letter = letterView.getText().toString().charAt(0);
                boolean isInserted = puzzleBar.insertLetterInFirstFreeSlot(letter);
                if (isInserted) {
                    letterView.setVisibility(View.INVISIBLE);
                }
            }
        }
    };

    /**
     * Gives a letter taken out of a bar cell back to the grid by relabeling and showing the first
     * hidden button in list order; if no button is hidden the letter is dropped.
     */
    public void setLetterInFreeSlot(char letter) {
        for (Button letterView : lettersViews) {
            if (letterView.getVisibility() == View.INVISIBLE) {
                letterView.setText(String.valueOf(letter));
                letterView.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    /**
     * Hint that hides the first numberOfLetters buttons, in list order, whose letter occurs
     * nowhere in the word, storing each hidden letter. Example: word CAT with 2 letters and
     * buttons C, X, A, Y, Z hides X and Y and stores {X, Y}. Buttons are checked whatever their
     * visibility, and if too few non-matching letters exist the remaining slots keep the char
     * default.
     */
    public void hideNumberOfLettersWhichNotCoincideWithWord(String word, int numberOfLetters) {
        lettersHiddenByHint = new char[numberOfLetters];
        // numberOfLetters must be below the word length; an equal or larger value throws
        // IllegalArgumentException.
        if (numberOfLetters >= word.length()) {
            throw new IllegalArgumentException(String.format(
                    "Number of letters to hide(%d) is bigger than" +
                            " number of letters in word(%d",
                    numberOfLetters, word.length()));
        }
        int counter = 0;
        char[] lettersInWord = word.toCharArray();
        for (Button letterView : lettersViews) {
            if (counter == numberOfLetters) {
                break;
            }
            boolean letterExistInWord = false;
            char letter = letterView.getText().toString().charAt(0);
            for (int i = 0; i < lettersInWord.length; i++) {
                char letterToCompare = lettersInWord[i];
                if (letterToCompare == letter) {
                    letterExistInWord = true;
                }
            }
            if (!letterExistInWord) {
                letterView.setVisibility(View.INVISIBLE);
                lettersHiddenByHint[counter] = letter;
                counter++;
            }
        }
    }

    /**
     * Hides only the first visible button showing this letter, so duplicates of it stay available;
     * nothing happens if none is visible.
     */
    public void hideLetterIfExist(char letter) {
        for (int i = 0; i < lettersViews.size(); i++) {
            Button letterView = lettersViews.get(i);
            if (letterView.getVisibility() == View.VISIBLE) {
                char letterInView = letterView.getText().toString().charAt(0);
                if (letter == letterInView) {
                    letterView.setVisibility(View.INVISIBLE);
                    break;
                }
            }
        }
    }

    /**
     * Hint that rebuilds the bar and reveals one more correct letter at a random position. Every
     * cell is first emptied, which returns placed letters to the grid, then positions already
     * revealed in lettersOpenedByHint are placed again, each using up one matching visible button.
     * One of the other positions is then chosen, placed, recorded in the hint array, and its
     * button hidden. Example: word CAT with only C revealed at 0 places C, shuffles positions 1
     * and 2, and if 2 comes first places T and records it.
     */
    public void openLetterFromGuessedWord(String word, char[] lettersOpenedByHint) {
        // The caller's array is kept by reference, so the letter recorded below also shows up in
        // the caller's array.
        this.lettersOpenedByHint = lettersOpenedByHint;
        char[] letters = word.toCharArray();
        for (int i = 0; i < puzzleBar.getPuzzleWord().length(); i++) {
            // Clicking a cell runs the bar's clear listener, which empties the cell and gives its
            // letter back to a hidden button here.
            puzzleBar.clickOnCell(i);// clear cells
        }
        List<Integer> unopenedLettersPositions = new ArrayList<Integer>();
        for (int i = 0; i < letters.length; i++) {
            if (i == lettersOpenedByHint.length) {
                continue;
            }
            if (lettersOpenedByHint[i] == letters[i]) {
                puzzleBar.setLetterAtPosition(lettersOpenedByHint[i], i);
                // Takes one visible button with the placed letter out of play so that the grid and
                // the bar do not both offer it.
                for (int j = 0; j < lettersViews.size(); j++) {
                    Button button = lettersViews.get(j);
                    char buttonLetter = button.getText().toString().charAt(0);
                    int visibility = button.getVisibility();
                    if (buttonLetter == lettersOpenedByHint[i] && visibility == View.VISIBLE) {
                        button.setVisibility(View.INVISIBLE);
                        break;
                    }
                }
            } else {
                unopenedLettersPositions.add(i);
            }
        }
        // Shuffling and taking the first element picks one unrevealed position at random.
        Collections.shuffle(unopenedLettersPositions, random);
        int unopenedLetterPosition = unopenedLettersPositions.get(0);
        puzzleBar.setLetterAtPosition(letters[unopenedLetterPosition], unopenedLetterPosition);
        for (int i = 0; i < lettersViews.size(); i++) {
            Button button = lettersViews.get(i);
            char buttonLetter = button.getText().toString().charAt(0);
            if (buttonLetter == letters[unopenedLetterPosition] && button.getVisibility() == View.VISIBLE) {
                button.setVisibility(View.INVISIBLE);
                break;
            }
        }
        lettersOpenedByHint[unopenedLetterPosition] = letters[unopenedLetterPosition];
        // setLetterAtPosition never notifies the listener, so completion is checked and reported
        // here.
        if (puzzleBar.isAllCellsOccupied()) {
            PuzzleBar.OnAllCellsOccupiedListener listener = puzzleBar.getOnAllCellsOccupiedListener();
            if (listener != null) {
                listener.onAllCellsOccupied(puzzleBar.getPuzzleWord());
            }
        }
    }
}
