/*
 * Defines the supported languages and stores the user's choice in the default shared preferences.
 * Each Language maps to a language code, and lookup by code falls back to English for anything
 * unknown. Loading prefers the saved code, otherwise the device locale's language, and maps either
 * through that lookup.
 */
package com.fensalia.quizlib.language;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Locale;

public class LanguageSettings {
    public enum Language {
        RU("ru"),
        EN("en"),

        DE("de"),
        ES("es"),
        PT("pt"),
        IT("it"), 
        FR("fr"),
        /**
         * JP uses "ja", the ISO code that Locale.getLanguage reports for Japanese.
         */
        JP("ja");
        
        
        
        
    	
    	private String prefix;
    	
    	private Language(String prefix) {
			this.prefix = prefix;
		}
        public String getPrefix() {
			return prefix;
		}
        /**
         * Linear search over values(); an unknown code, or null, returns EN.
         */
        public static Language getLanguageByPrefix(String prefix) {
            for (Language language: values()) {
                if (language.getPrefix().equals(prefix)) {
                     return language;
                }
            }
            //Default language
            return EN;
        }
    }
    
    
	/**
	 * Preference key under which the chosen language's prefix is stored.
	 */
	private static final String LANGUAGE = "language";

	public static void saveLanguage(Context context, Language language) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
        editor.putString(LANGUAGE, language.getPrefix());
        // commit writes synchronously, so a load right after sees the new value.
        editor.commit();
	}
	
	public static Language loadSavedLanguageOrDefault(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context); 
		Locale currentLocale = Locale.getDefault();
		// The fallback comes from the device locale, mapped so unsupported codes become "en": a
		// device set to "ko" gives "en", one set to "de" gives "de". The stored string is mapped
		// again, so an unknown stored value also yields EN.
		String savedLanguage = preferences.getString(LANGUAGE, Language.getLanguageByPrefix(currentLocale.getLanguage()).getPrefix());
		return Language.getLanguageByPrefix(savedLanguage);
	}
	
	
}
