/*
 * Shows the main menu after switching the app's resources to the saved or device-default language.
 * onCreate applies that locale first, then builds the screen through Substrate, sizes the banner,
 * wires the two buttons and registers a LevelsDataParser for other screens to reach. Pumper
 * receives the object from its own onCreate and every later lifecycle event. The buttons open the
 * level-set chooser or the language chooser.
 */
package com.fensalia.quizlib.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.am.pumper.Pumper;
import com.am.substrate.Substrate;
import com.fensalia.quizlib.R;
import com.fensalia.quizlib.data.LevelsDataParser;
import com.fensalia.quizlib.language.LanguageSettings;

import java.util.Locale;

public class MainActivity extends Activity {
    /**
     * These targets are protected static fields, not literals, so other classes can assign
     * different screens; the click handlers read them at tap time, so a change applies on the next
     * tap.
     */
    protected static Class<? extends Activity> mainActivityClass = MainActivity.class; 
    protected static Class<? extends Activity> chooseLanguageActivity = ChooseLanguageActivity.class; 
    protected static Class<? extends Activity> gameActivityClass = GameActivity.class; 
    protected static Class<? extends Activity> chooseLevelActivity = ChooseLevelSetActivity.class; 

    private Button playGameButton;
    private Button chooseLanguageButton;
    
    private ViewGroup amAdViewGroup;
    
    /**
     * Both callbacks are empty; the one instance goes to Pumper.onStart and Pumper.onStop, so both
     * calls receive the same connection object.
     */
    private ServiceConnection amUsageServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
        }
        @Override
        public void onServiceDisconnected(ComponentName componentName) { 
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and before any layout is built, so resources resolved
        // afterwards use the chosen locale rather than the device one.
        loadSavedLanguageOrDefault();

        super.onCreate(savedInstanceState);

        Substrate amSubstrate = new Substrate(this, R.layout.main_menu);
        // Kept in a field because the view group is handed to Pumper once the rest of the setup is
        // done.
        amAdViewGroup = amSubstrate.getAdViewGroup();
        
        initUI();
        
        // The result is not stored: the constructor puts itself into LevelsDataParser.instance,
        // which is how other screens reach the parser, with this activity as its context.
        new LevelsDataParser(this);
        
        // The object Pumper.onCreate returns is only passed straight into amMBannerStart, together
        // with the view group from Substrate.
        Object amMBanner = Pumper.onCreate(this);
        Pumper.amMBannerStart(amMBanner, amAdViewGroup);    
    }

    
    
    
    
    /**
     * Pumper is called after super here and in onStart, but before super in onPause, onStop,
     * onBackPressed and onDestroy.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Pumper.onResume(this);
    };
    

    
    /**
     * Sets the banner to the full screen width and wires each menu button to start one new
     * activity on top of this one.
     */
    private void initUI() {
        DisplayMetrics displayMetrics =getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        // Keeps the banner at a 50:320 height-to-width ratio. The division is integer, so 720 px
        // wide gives 36000 / 320 = 112, not 113.
        int height = displayMetrics.widthPixels * 50 / 320;
        LinearLayout.LayoutParams layoutParams = 
            new LinearLayout.LayoutParams(width, height);
        View banner = findViewById(R.id.bannerMainMenu);
        banner.setLayoutParams(layoutParams);
        
        
        playGameButton = (Button) findViewById(R.id.play_game_button);
        playGameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, chooseLevelActivity);
                MainActivity.this.startActivity(i);

            }
        });

        chooseLanguageButton = (Button) findViewById(R.id.choose_language_button);
        chooseLanguageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, chooseLanguageActivity);
                MainActivity.this.startActivity(i);

            }
        });
    }


    private void loadSavedLanguageOrDefault() {
        LanguageSettings.Language language = LanguageSettings.loadSavedLanguageOrDefault(this);
        // The prefix is an ISO language code, for example "ja" for JP. setDefault changes the
        // default locale for the whole process.
        Locale locale = new Locale(language.getPrefix());
        Locale.setDefault(locale);
        // The new Configuration carries only the locale; updateConfiguration applies it to the
        // base context's resources and keeps the current display metrics.
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }
    
    
    @Override
    protected void onPause() {
        Pumper.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        Pumper.onStop(this, amUsageServiceConnection);
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        Pumper.onBackPressed(this);
        super.onBackPressed();
    }
    
    
    @Override
    protected void onDestroy() {
        Pumper.onDestroy(this);
        super.onDestroy();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        Pumper.onStart(this, amUsageServiceConnection);
    }
}
