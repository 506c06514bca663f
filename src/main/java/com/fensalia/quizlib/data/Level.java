/*
 * Holds one puzzle's answer word, letter array and number; the constructor sets them once and the
 * getters return those same references.
 */
package com.fensalia.quizlib.data;

public class Level{
	private String correctPuzzleWord;
	private char [] letters;
	private int number;
	
	public Level(String correctPuzzleWord, char [] letters, int number) {
		this.correctPuzzleWord = correctPuzzleWord;
		this.letters = letters;
		this.number = number;
	}
	
	public String getCorrectPuzzleWord() {
		return correctPuzzleWord;
	}
	
	public char [] getLetters() {
		return letters;
	}

	public int getNumber() {
		return number;
	}
}
