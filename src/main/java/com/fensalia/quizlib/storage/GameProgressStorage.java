/*
 * Saves and loads game progress in the default shared preferences, with one commit per write. Most
 * keys join a set number and a language prefix, and per-level keys also add the level number, so
 * each language and set keeps separate progress. Money and the two dialog flags use plain global
 * keys. Character arrays are stored as a size entry plus one int entry per element. Getters return
 * fixed defaults when nothing has been saved.
 */
package com.fensalia.quizlib.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fensalia.quizlib.language.LanguageSettings.Language;

public class GameProgressStorage {
	/**
	 * Key suffixes; the methods below prefix them with set, language and sometimes level or array
	 * index.
	 */
	private static final String LEVEL = "level";
	private static final String IS_LEVEL_COMPLETE = "isLevelComplete";
	private static final String MONEY = "money";
	private static final String LETTERS_OPENED_BY_HINT = "lettersOpenedByHint";
	private static final String LETTERS_HIDDEN_BY_HINT = "lettersHiddenByHint";
	private static final String ARRAY_SIZE = "arraySize";
	private static final String IS_GAME_RULES_DIALOG_SHOWN = "isDialogShown";
	private static final String IS_FEEDBACK_LEAVED = "isFeedBackLeaved";
	private static final String IS_SET_LOCKED = "isSetLocked";
	private static final String IS_SET_COMPLETED = "isSetCompleted";
	
	private final Context context;
	
	public GameProgressStorage(Context context) {
		this.context = context;
	}
    
    /**
     * Writes a key such as "3_de_isSetLocked" for set 3 in German.
     */
    public void setIsSetLocked(int gameSet, Language language, boolean isLocked) {
    	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(gameSet + "_" + language.getPrefix() + "_" + IS_SET_LOCKED, isLocked);
        editor.commit();
    }
    
    public boolean isSetLocked(int gameSet, Language language) {
    	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    	// Defaults to true, so a set counts as locked until something stores false for it.
    	return preferences.getBoolean(gameSet + "_" + language.getPrefix() + "_" + IS_SET_LOCKED, true);
    }
    
    public void setIsSetCompleted(int gameSet, Language language, boolean isCompleted) {
    	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(gameSet + "_" + language.getPrefix() + "_" + IS_SET_COMPLETED, isCompleted);
        editor.commit();
    }
    
    public boolean isSetCompleted(int gameSet, Language language) {
    	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    	// Defaults to false until a set is marked completed.
    	return preferences.getBoolean(gameSet + "_" + language.getPrefix() + "_"+ IS_SET_COMPLETED, false);
    }
    
	/**
	 * Stores one level number per set and language under a key such as "2_en_level".
	 */
	public void saveLevel(int gameSet, Language language, int levelNumber) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(gameSet + "_" + language.getPrefix() + "_" + LEVEL, levelNumber);
        editor.commit();
	}
	
	public int loadLevel(int gameSet, Language language) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context); 
		// Returns 0 when nothing has been saved for that set and language.
		return preferences.getInt(gameSet + "_" + language.getPrefix() + "_" + LEVEL, 0);
	}
	
	public boolean loadLevelIsCompleted(int gameSet, Language language, int levelNumber) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context); 
		// Per-level key, for example "2_en_7_isLevelComplete"; it defaults to false.
		return preferences.getBoolean(gameSet + "_" + language.getPrefix() + "_" + levelNumber + "_" + IS_LEVEL_COMPLETE, false);
	}
	
	public void saveLevelIsCompleted(int gameSet, Language language, int levelNumber, boolean isLevelComplete) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(gameSet + "_" + language.getPrefix() + "_" + levelNumber + "_" + IS_LEVEL_COMPLETE, isLevelComplete);
        editor.commit();
	}
	
	
	/**
	 * A single global flag, not tied to any set or language.
	 */
	public void setIsFeedbackLeaved(boolean isFeedbackLeaved) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(IS_FEEDBACK_LEAVED, isFeedbackLeaved);
        editor.commit();
	}
	
	public boolean isFeedbackLeaved() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getBoolean(IS_FEEDBACK_LEAVED, false);
	}
	
	/**
	 * A single global flag; isDialogWithGameRulesShown returns false until it is set.
	 */
	public void setIsDialogWithGameRulesShown(boolean isDialogShown) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(IS_GAME_RULES_DIALOG_SHOWN, isDialogShown);
        editor.commit();
	}
	
	public boolean isDialogWithGameRulesShown() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getBoolean(IS_GAME_RULES_DIALOG_SHOWN, false);
	}
	
	/**
	 * One global balance shared by all sets and languages, stored exactly as given with no range
	 * check.
	 */
	public void saveMoney(int money) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(MONEY, money);
        editor.commit();
	}
	
	/**
	 * Returns 0 when no balance has been saved yet.
	 */
	public int loadMoney() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getInt(MONEY, 0);
	}
	
	/**
	 * For set 2, RU, level 5 and letters {'a','b'}, this writes
	 * "2_ru_5_lettersOpenedByHint_arraySize" = 2, then "0_2_ru_5_lettersOpenedByHint" = 97 and
	 * "1_2_ru_5_lettersOpenedByHint" = 98.
	 */
	public void saveLettersOpenedByHint(int gameSet, Language language, int level, char[] lettersOpened) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(gameSet + "_" + language.getPrefix() + "_" + level + "_" + LETTERS_OPENED_BY_HINT + "_" + ARRAY_SIZE, lettersOpened.length);
		for (int i = 0; i < lettersOpened.length; i++) {
            // Each char is widened to its int code, because the elements are saved with putInt.
            editor.putInt(i + "_" + gameSet + "_" + language.getPrefix() + "_" + level + "_" + LETTERS_OPENED_BY_HINT, lettersOpened[i]);
		}
		editor.commit();
	}
	
	public char[] loadLettersOpenedByHint(int gameSet, Language language, int level) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// With no saved size the length is 0, so an unsaved level yields an empty array, not null.
		int size = preferences.getInt(gameSet + "_" + language.getPrefix() + "_" + level + "_" + LETTERS_OPENED_BY_HINT + "_" + ARRAY_SIZE, 0);
		char[] lettersOpenedByHint = new char[size];
		for (int i = 0; i < size; i++) {
			lettersOpenedByHint[i] = (char)preferences.getInt(i +"_"+ gameSet + "_" + language.getPrefix() + "_" + level + "_" + LETTERS_OPENED_BY_HINT, 0);
		}
		return lettersOpenedByHint;
	}
	
	/**
	 * Uses the same size-plus-elements layout as saveLettersOpenedByHint, under the
	 * LETTERS_HIDDEN_BY_HINT suffix.
	 */
	public void saveLettersHiddenByHint(int gameSet, Language language,int level, char[] lettersHidden) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		// Saving a shorter array leaves older element keys beyond the new size in place, but loads
		// read only up to the stored size.
		editor.putInt(gameSet + "_" + language.getPrefix() + "_" + level + "_" + LETTERS_HIDDEN_BY_HINT + "_" + ARRAY_SIZE, lettersHidden.length);
		for (int i = 0; i < lettersHidden.length; i++) {
            editor.putInt(i +"_"+ gameSet + "_" + language.getPrefix() + "_" + level + "_" + LETTERS_HIDDEN_BY_HINT, lettersHidden[i]);
		}
		editor.commit();
	}
	
	public char[] loadLettersHiddenByHint(int gameSet, Language language, int level) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// With no saved size this also returns an empty array.
		int size = preferences.getInt(gameSet + "_" + language.getPrefix() + "_" + level + "_" + LETTERS_HIDDEN_BY_HINT + "_" + ARRAY_SIZE, 0);
		char[] lettersHiddenByHint = new char[size];
		for (int i = 0; i < size; i++) {
			lettersHiddenByHint[i] = (char)preferences.getInt(i +"_"+ gameSet + "_" + language.getPrefix() + "_" + level + "_" + LETTERS_HIDDEN_BY_HINT, 0);
		}
		return lettersHiddenByHint;
	}
	
	
}
