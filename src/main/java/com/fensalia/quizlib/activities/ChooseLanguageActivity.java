/*
 * Shows the language menu: each button in the language layout carries a language prefix in its
 * tag, buttons whose language the levels data does not list are hidden, and a tap saves that
 * language and returns to the main activity. onCreate builds the screen through Substrate, wires
 * the buttons in initUI, then starts a Pumper banner, and each lifecycle callback is also
 * forwarded to Pumper.
 */
package com.fensalia.quizlib.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.am.pumper.Pumper;
import com.am.substrate.Substrate;
import com.fensalia.quizlib.R;
import com.fensalia.quizlib.data.LevelsDataParser;
import com.fensalia.quizlib.language.LanguageSettings;

import java.util.List;

public class ChooseLanguageActivity extends Activity{
    // Pumper start
    private ViewGroup amAdViewGroup;
    /**
     * Both callbacks are empty; the field exists so onStart and onStop hand Pumper the same
     * connection instance.
     */
    private ServiceConnection amUsageServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    // PumperEnd

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Substrate amSubstrate = new Substrate(this, R.layout.choose_language_menu);
        amAdViewGroup = amSubstrate.getAdViewGroup();
        // initUI finds languageLayout with findViewById, so it has to run after Substrate has been
        // given the menu layout.
        initUI();
        // Pumper create
        Object amMBanner = Pumper.onCreate(this);
        Pumper.amMBannerStart(amMBanner, amAdViewGroup);
    }

    private void initUI() {
        List<LanguageSettings.Language> languageList = LevelsDataParser.instance.getLanguages();
        final View.OnClickListener languageButtonClickListener = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The tag holds the language prefix; getLanguageByPrefix turns it into the enum
                // value that is saved, and the level set menu later loads it.
                LanguageSettings.saveLanguage(ChooseLanguageActivity.this, LanguageSettings.Language.getLanguageByPrefix((String)v.getTag()));
                Intent intent = new Intent(ChooseLanguageActivity.this, MainActivity.mainActivityClass);
                // With CLEAR_TOP, if the main activity is already in the task, the activities
                // above it, this menu included, are closed instead of a new copy being stacked on
                // top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        };
        LinearLayout languageLayout = (LinearLayout) findViewById(R.id.languageLayout);
        // Every child is cast to Button and its tag to String, so the layout must hold only
        // buttons tagged with a prefix. A language missing from the parsed list is removed with
        // GONE, so it takes up no space.
        for (int i = 0; i < languageLayout.getChildCount(); i++) {
            Button languageButton = (Button) languageLayout.getChildAt(i);
            if (languageList.contains(LanguageSettings.Language.getLanguageByPrefix((String)languageButton.getTag()))){
                languageButton.setOnClickListener(languageButtonClickListener);
            } else {
                languageButton.setVisibility(View.GONE);
            }
        }
    }
    // Pumper start
    @Override
    protected void onResume() {
        super.onResume();
        Pumper.onResume(this);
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

    // PumperEnd
}
