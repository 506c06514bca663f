/*
 * Reads puzzle levels from per-language text files at the root of the app assets. Each file is
 * named by a language prefix; a language with no such file falls back to English. Lines are split
 * on ":" into fields, and consecutive blocks of GameActivity.MAX_LEVELS_NUMBER_PER_BLOCK lines
 * form numbered sets. parse builds the Level objects for one set, getLevelSetCount counts full
 * blocks and getLanguages lists the languages that have files. The constructor publishes the
 * newest instance in a static field.
 */
package com.fensalia.quizlib.data;

import android.content.Context;
import android.util.Log;

import com.fensalia.quizlib.activities.GameActivity;
import com.fensalia.quizlib.language.LanguageSettings.Language;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

public class LevelsDataParser {
	/**
	 * Holds the most recently constructed parser; MainActivity creates one in onCreate.
	 */
	public static LevelsDataParser instance; 
	/**
	 * Field 0 must be non-empty, field 1 is the answer word and field 2 holds the letters.
	 */
	private static final String LEVEL_DATA_DELIMITER = ":"; 
	private final Context context;
	
	public LevelsDataParser(Context context) {
		this.context = context;
		instance = this;
	}
	
	/**
	 * puzzleSet is 1-based. The whole file is read even after the set's lines have passed, and
	 * lines outside the range are only counted.
	 */
	public List<Level> parse(int puzzleSet, Language language) {
		List<Level> levels = new LinkedList<Level>(); 
	    String[] files = null;
		try {
			// The asset root is scanned for a file whose name equals the language prefix exactly,
			// with no extension.
			files = context.getAssets().list("");
		} catch (IOException e) {
			e.printStackTrace();
		}
		boolean isSupportedLanguage = false;
	    for(String name : files) {
	    	if(name.equals(language.getPrefix()))
	    		isSupportedLanguage = true;
	    }
	    if (!isSupportedLanguage) {
	    	language = Language.EN;
	    }
	    String languageFileName = language.getPrefix();
		
		// If the block size were 10, set 3 covers line indices 20 to 29 and yields levels numbered
		// 21 to 30.
		int levelStartNumber = (puzzleSet - 1) * GameActivity.MAX_LEVELS_NUMBER_PER_BLOCK;
		int levelEndNumber = levelStartNumber + GameActivity.MAX_LEVELS_NUMBER_PER_BLOCK;
		 BufferedReader reader = null;
		  try {  
			  reader = new BufferedReader(
					  new InputStreamReader(
							  context.getAssets().open(languageFileName), "UTF-8"));
		      String levelData;
		      int levelNumber = 0;
		      while (( levelData = reader.readLine()) != null) {
		    	  if((levelNumber >= levelStartNumber) && (levelNumber < levelEndNumber)) {
		    		  String [] splittedLevelData = levelData.split(LEVEL_DATA_DELIMITER);
		    		  //skip lines whose first field is empty, without counting them
		              if(splittedLevelData[0].equals(""))
		            	  continue;
		              for (int i = 0; i < splittedLevelData.length; i++) {
		            	  Log.i("PuzzleBar", splittedLevelData[i]);
		              }
		              // A line in range needs at least three fields, or an
		              // ArrayIndexOutOfBoundsException ends the parse; fields after the third are
		              // ignored.
		              String correctWord = splittedLevelData[1];
		              char[] lettersArray = splittedLevelData[2].toCharArray();
		              // Adding 1 makes level numbers 1-based, matching the counted line position.
		              Level level = new Level(correctWord, lettersArray, levelNumber + 1);
		              levels.add(level);
		              
		    	  }
		    	  levelNumber++;
		      }
		  } catch (IOException e) {
			  // Open or read failures become an unchecked exception, so callers never get a
			  // partial list.
			  throw new RuntimeException("Invalid file name:" + languageFileName, e);
		  }
		   finally {
		      // Runs on success and on failure; a failed close is only printed and does not change
		      // the result.
		      try {
				if (reader != null)
					reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		   }
		  return levels;
	}
	
	/**
	 * Returns English first, then each other language with a file at the asset root.
	 */
	public List<Language> getLanguages() {
		List<Language> languages = new LinkedList<Language>();
		languages.add(Language.EN);
		try {
			String[] locales = context.getAssets().list("");
		    for(String locale : locales) {
		    	Language language = Language.getLanguageByPrefix(locale) ;
                // Asset names that match no prefix map to EN and are skipped with it, so EN
                // appears once even if no "en" file exists.
                if (language != Language.EN) {
                	languages.add(language);
                }
		    } 

		} catch (IOException e) {
			e.printStackTrace();
		}
		return languages;
	}

	/**
	 * Counts full blocks only, including lines that parse would skip: with a block size of 10, 25
	 * lines give 2 sets and the last 5 lines are never reachable as a set.
	 */
	public int getLevelSetCount(Language language) {
		int setCount = 0;
		try {
			String[] files = context.getAssets().list("");
			boolean isSupportedLanguage = false;
            for(String name : files) {
            	if(name.equals(language.getPrefix()))
            		isSupportedLanguage = true;
            }
            if (!isSupportedLanguage) {
            	language = Language.EN;
            }
            String languageFileName = language.getPrefix();
			BufferedReader reader  = new BufferedReader(
					new InputStreamReader(
							context.getAssets().open(languageFileName), "UTF-8"));
			String levelData;
			int levelNumber = 0;
			while(( levelData = reader.readLine()) != null) {
				levelNumber++;
				if(levelNumber == GameActivity.MAX_LEVELS_NUMBER_PER_BLOCK){
					levelNumber = 0;
					setCount++;
				}
			}
			reader.close();
		} catch (IOException e) {
			// On failure the count reached so far is returned, 0 if the file could not be opened.
			e.printStackTrace();
		} 
		return setCount;
	}
}
