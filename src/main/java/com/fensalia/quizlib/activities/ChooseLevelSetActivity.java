/*
 * Lists one button per level set of the saved language, opens the game for a set that is not
 * locked, and shows how many levels of each set are done. onCreate builds the buttons once, and
 * onResume rewrites their labels from GameProgressStorage every time the screen returns, so
 * progress made in the game appears on return. onResume relies on the buttons list that onCreate
 * filled.
 */
package com.fensalia.quizlib.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.am.pumper.Pumper;
import com.am.substrate.Substrate;
import com.fensalia.quizlib.R;
import com.fensalia.quizlib.data.LevelsDataParser;
import com.fensalia.quizlib.language.LanguageSettings;
import com.fensalia.quizlib.storage.GameProgressStorage;

import java.util.ArrayList;

public class ChooseLevelSetActivity extends Activity {
    // Pumper start
    private ViewGroup amAdViewGroup;
    private ServiceConnection amUsageServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };
    // PumperEnd

    private static final String TAG = ChooseLevelSetActivity.class.getName();
    private GameProgressStorage storage = new GameProgressStorage(this);
    private ArrayList<Button> buttons;
    public static final String SET_LOCKED = "isSetLocked";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Substrate amSubstrate = new Substrate(this, R.layout.choose_level_set_menu);
        amAdViewGroup = amSubstrate.getAdViewGroup();

        initUI();

        // Pumper create
        Object amMBanner = Pumper.onCreate(this);
        Pumper.amMBannerStart(amMBanner, amAdViewGroup);

    }


    private void initUI() {
        // The language is read once here; setCount from the levels data decides how many buttons
        // are built.
        final LanguageSettings.Language chosenLanguage = LanguageSettings.loadSavedLanguageOrDefault(this);
        LinearLayout layout = (LinearLayout) findViewById(R.id.levelLayout);
        int setCount = LevelsDataParser.instance.getLevelSetCount(chosenLanguage);
        View.OnClickListener levelSetClickListener = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChooseLevelSetActivity.this, MainActivity.gameActivityClass);
                // The tag is the 1-based set number, and it reaches the game as GAME_SET_NUMBER.
                intent.putExtra(GameActivity.GAME_SET_NUMBER, (Integer)v.getTag());
                startActivity(intent);
            }
        };

        buttons = new ArrayList<Button>();
        for (int i = 0; i < setCount; i++) {
            int setNumber = i + 1;
            final Button levelSetButton = new Button(this);
            designButton(levelSetButton);

            // A button is disabled only when its set is locked and is either not set 1 or already
            // completed. For example, a locked set 2 gets the off background and ignores taps,
            // while a locked set 1 stays enabled until it is completed.
            if (storage.isSetLocked(setNumber, LanguageSettings.loadSavedLanguageOrDefault(this))
                    && (!(setNumber==1) || storage.isSetCompleted(setNumber, chosenLanguage))) {
                // if is locked and not first level - mark as inactive
                levelSetButton.setBackgroundResource(R.drawable.menubutton_off);
                levelSetButton.setEnabled(false);
            } else {
                levelSetButton.setBackgroundResource(R.drawable.menubutton_on);
                levelSetButton.setEnabled(true);
            }
            levelSetButton.setTag(setNumber);
            levelSetButton.setOnClickListener(levelSetClickListener);
            buttons.add(levelSetButton);
            layout.addView(levelSetButton);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Button index i maps to set number i + 1; level indexes 0 to MAX_LEVELS_NUMBER_PER_BLOCK
        // - 1 are checked and each completed one is counted.
        for (int i = 0; i < buttons.size(); i++) {
            int completedLevels = 0;
            for (int j = 0; j < GameActivity.MAX_LEVELS_NUMBER_PER_BLOCK; j++) {
                if (storage.loadLevelIsCompleted(i + 1, LanguageSettings.loadSavedLanguageOrDefault(this), j)) {
                    Log.i(TAG, "Level:" + i);
                    completedLevels++;
                }
            }

            // For set 2 with 3 completed levels, the label is the level_number string followed by
            // " 2: 3/" and the per-block maximum.
            buttons.get(i).setText(getString(R.string.level_number) + " " + (i + 1) + ": " + completedLevels + "/"
                    + GameActivity.MAX_LEVELS_NUMBER_PER_BLOCK);
        }

        // Pumper start
        Pumper.onResume(this);
    }

    /**
     * Only text size and colour are set here; the background depends on the lock state and is
     * chosen in initUI.
     */
    private  void designButton(Button levelSetButton) {
        levelSetButton.setTextSize(30);
        levelSetButton.setTextColor(Color.WHITE);
    }

    /**
     * Pumper is called before super in onPause, onStop, onBackPressed and onDestroy, and after
     * super in onResume and onStart, the same order the language menu uses.
     */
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

    // PumperEnd
}
