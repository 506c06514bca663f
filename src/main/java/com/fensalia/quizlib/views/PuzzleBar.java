/*
 * Shows the answer cells that the player fills from a LettersLayout, with one cell per character
 * of each word passed to addRowWithNumberOfCells. Each cell holds a single character, and a space
 * marks it empty; space characters in a word become hidden, disabled separator cells that count as
 * filled. Letters arrive through insertLetterInFirstFreeSlot or setLetterAtPosition and leave when
 * a cell is clicked, which hands them back to the linked LettersLayout. When
 * insertLetterInFirstFreeSlot fills the last free cell, the listener receives the cell contents as
 * a string.
 */
package com.fensalia.quizlib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensalia.quizlib.R;

import java.util.LinkedList;
import java.util.List;

public class PuzzleBar extends LinearLayout {

    private static final String TAG = PuzzleBar.class.getName();
    /**
     * All cells across all rows in the order they were added, so a position is a global index
     * across rows.
     */
    private List<TextView> lettersViews = new LinkedList<TextView>();
    private OnAllCellsOccupiedListener onAllCellsOccupiedListener;
    /**
     * Sum of the lengths of every word added since the last clear, separators included.
     */
    private int numberOfCells;
    public static final int MAXIMUM_LETTERS_IN_A_ROW = 12;
    /**
     * Static, so all instances share the width read by the latest init.
     */
    private static int screenWidth;
    private LettersLayout lettersLayout;
    /**
     * Reused by getPuzzleWord to build its result.
     */
    private StringBuffer stringBuffer = new StringBuffer();

    public PuzzleBar(Context context) {
        super(context);
        init(context);
    }

    public PuzzleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OnAllCellsOccupiedListener getOnAllCellsOccupiedListener() {
        return onAllCellsOccupiedListener;
    }

    /**
     * Fills the first enabled cell showing a space and returns true, or returns false when no such
     * cell is left. It is the only place where a completed bar notifies the listener.
     */
    public boolean insertLetterInFirstFreeSlot(char letter) {
        for (TextView textView : lettersViews) {
            if (textView.getText().toString().equals(" ") & textView.isEnabled()) {
                textView.setText(String.valueOf(letter));
                if (isAllCellsOccupied()) {
                    if (onAllCellsOccupiedListener != null) {
                        onAllCellsOccupiedListener.onAllCellsOccupied(
                                getPuzzleWord());
                    }
                }
                return true;
            }
        }
        return false;
    }

    private void init(Context context) {
        this.setOrientation(LinearLayout.VERTICAL);
        this.setGravity(Gravity.CENTER);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
    }

    public void addRowWithNumberOfCells(String wordForBar) {
        // Counts accumulate across calls, so each row's cells follow those already present.
        numberOfCells += wordForBar.length();
        LinearLayout cellsRowLayout = new LinearLayout(this.getContext());
        cellsRowLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        rowLayoutParams.leftMargin = 3;
        rowLayoutParams.rightMargin = 3;
        rowLayoutParams.topMargin = 5;
        cellsRowLayout.setGravity(Gravity.CENTER);
        cellsRowLayout.setLayoutParams(rowLayoutParams);
        // The cell side divides the screen width minus 40 pixels into twelve. Example: a width of
        // 1080 gives 1040 / 12 = 86 pixels, and text size 86 / 3 = 28 by integer division.
        int letterViewWidth = (screenWidth - (2 * 20)) / MAXIMUM_LETTERS_IN_A_ROW;
        // One square params object is shared by all cells of the row.
        FrameLayout.LayoutParams textViewLayoutParams = new FrameLayout.LayoutParams(letterViewWidth, letterViewWidth);
        textViewLayoutParams.leftMargin = 5;
        textViewLayoutParams.rightMargin = 5;
        for (int i = 0; i < wordForBar.length(); i++) {
            TextView letterView = new TextView(this.getContext());
            letterView.setTextSize(letterViewWidth / 3);
            letterView.setGravity(Gravity.CENTER);
            letterView.setLayoutParams(textViewLayoutParams);
            letterView.setBackgroundResource(R.drawable.button_small);
            // A space in the word becomes a hidden, disabled separator; it still takes a cell and
            // keeps its space text.
            if (wordForBar.substring(i, i + 1).equals(" ")) {
                letterView.setVisibility(View.INVISIBLE);
                letterView.setEnabled(false);
            }
            // A single space is the empty marker that every other method tests for.
            letterView.setText(" ");
            letterView.setOnClickListener(clearCell);
            cellsRowLayout.addView(letterView);
            lettersViews.add(letterView);
        }
        this.addView(cellsRowLayout);
    }

    /**
     * Clicking a filled cell empties it and returns its letter to the grid; an empty or separator
     * cell ignores the click.
     */
    private OnClickListener clearCell = new OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView textView = (TextView) v;
            char letter = textView.getText().toString().charAt(0);
            if (letter != ' ') {
                textView.setText(" ");
                if (lettersLayout != null) {
                    Log.i(TAG, "Letter to remove from cell:" + letter);
                    lettersLayout.setLetterInFreeSlot(letter);
                }
            }
        }
    };

    /**
     * The listener and the linked LettersLayout are kept, so rows can be added again for the next
     * word.
     */
    public void clear() {
        this.removeAllViews();
        lettersViews.clear();
        numberOfCells = 0;
    }

    public void setOnAllCellsOccupiedListener(OnAllCellsOccupiedListener onAllCellsOccupiedListener) {
        this.onAllCellsOccupiedListener = onAllCellsOccupiedListener;
    }

    public void setLettersLayout(LettersLayout lettersLayout) {
        this.lettersLayout = lettersLayout;
    }

    /**
     * Builds one char per cell, with a space for each empty or separator cell, so the length
     * always equals the cell count.
     */
    public String getPuzzleWord() {
        stringBuffer.delete(0, stringBuffer.length());
        for (TextView textView : lettersViews) {
            char letter = textView.getText().toString().charAt(0);
            stringBuffer.append(letter);
        }
        return stringBuffer.toString();
    }

    /**
     * Overwrites the cell whether or not it was empty, returning a displaced letter to the letters
     * layout, and does not notify the listener.
     */
    public void setLetterAtPosition(char letter, int position) {
        if (position > numberOfCells)
            throw new IllegalArgumentException(String.format("Position %d is out of bound [0..%d]",
                    position, numberOfCells));
        Log.i(TAG, "Letters views size:" + lettersViews.size());
        TextView letterView = lettersViews.get(position);
        char letterInView = letterView.getText().toString().charAt(0);
        if (letterInView != ' ') {
            if (lettersLayout != null) {
                lettersLayout.setLetterInFreeSlot(letterInView);
            }
            letterView.setText(String.valueOf(letter));
        } else {
            letterView.setText(String.valueOf(letter));
        }
    }

    /**
     * Goes through the click listener, so the cell is emptied and its letter returned to the grid;
     * indexes past the last cell are ignored.
     */
    public void clickOnCell(int cellNumber) {
        if (cellNumber < lettersViews.size()) {
            TextView textView = lettersViews.get(cellNumber);
            textView.performClick();
        }
    }

    public int getCellsNumber() {
        return lettersViews.size();
    }

    /**
     * A cell counts when it is disabled or holds a non-space letter. Example: GO ON gives five
     * cells, and the separator always counts, so four placed letters bring the counter to 5 and
     * the result to true.
     */
    public boolean isAllCellsOccupied() {
        boolean result = false;
        int counter = 0;
        for (int i = 0; i < lettersViews.size(); i++) {
            TextView textView = lettersViews.get(i);
            boolean disabled = !textView.isEnabled();
            boolean space = textView.getText().toString().charAt(0) == ' ';
            if (disabled || !space)
                counter++;
        }
        Log.i(TAG, "Counter:" + counter);
        Log.i(TAG, "Views count:" + lettersViews.size());
        if (counter == lettersViews.size()) {
            result = true;
        }

        return result;
    }

    public interface OnAllCellsOccupiedListener {
        void onAllCellsOccupied(String wordFromCells);
    }
}
