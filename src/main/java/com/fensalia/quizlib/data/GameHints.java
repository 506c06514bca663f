/*
 * Holds two fixed hint prices, 40 and 30, for other code.
 */
package com.fensalia.quizlib.data;

public class GameHints {
	public static final int OPEN_ONE_LETTER_HINT_PRICE = 40;
	public static final int HIDE_FEW_LETTERS_HINT_PRICE = 30;
}
