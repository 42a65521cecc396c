/*
 * Settings screen with localized option labels, a sound toggle icon, a mail link and a language
 * picker. Labels are set again only when the language stored in Settings differs from the one last
 * shown. After a language is picked in LanguageDialog, the callback refreshes the labels and asks
 * the shared LevelCache to load that language's data.
 */
package com.solmevel.word_search_words_in_pics;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.game.AppUtils;
import app.game.LocalizedStrings;
import app.game.Settings;

public class SettingsWindow extends AppCompatActivity {
    private TextView optionLabel1;
    private TextView optionLabel2;
    private TextView optionLabel3;
    private TextView optionLabel4;
    private SettingsWindow activity;
    private ImageView soundIcon;
    /**
     * Null until the first updateLabels call, so that first call always sets the label texts.
     */
    private String cachedLanguage = null;

    public void GoBack(View v) {
        finish();
    }

    private void updateLabels() {
        Settings settings = Settings.getInstance(this);
        if (cachedLanguage == null || !cachedLanguage.equals(settings.getLanguage())) {
            cachedLanguage = settings.getLanguage();
            LocalizedStrings strings = LocalizedStrings.getInstance();
            optionLabel1.setText(strings.getString(LocalizedStrings.optionLabel1Text));
            optionLabel2.setText(strings.getString(LocalizedStrings.optionLabel2Text));
            optionLabel3.setText(strings.getString(LocalizedStrings.optionLabel3Text));
            optionLabel4.setText(strings.getString(LocalizedStrings.optionLabel4Text));
        }

    }

    private void updateSoundIcon() {
        Settings settings = Settings.getInstance(this);
        if (settings.isSoundEnabled()) {
            soundIcon.setImageResource(R.drawable.settings_icon_2);
        } else {
            soundIcon.setImageResource(R.drawable.settings_icon_3);
        }
    }

    public void FlipSound(View v) {
        Settings settings = Settings.getInstance(this);
        // Flips the stored flag first, then updates the icon from the stored value.
        settings.setSoundEnabled(!settings.isSoundEnabled());
        updateSoundIcon();
    }

    public void WriteEmail(View view) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // With ACTION_SENDTO, a "mailto:" URI targets email apps only. The resolveActivity check
        // skips startActivity when no app can handle it, which would otherwise throw
        // ActivityNotFoundException.
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, "Words in Images");
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    public void OpenLanguage(View view) {
        LanguageDialog dialog = new LanguageDialog();
        // The last runnable refreshes the labels, then loads the chosen language; load does
        // nothing if that language is already the cache's current key.
        dialog.show(this, true,
                LocalizedStrings.languageDialogText, ((Game) getApplication()).assetLoader,
                null,
                new Runnable() {
                    @Override
                    public void run() {
                        updateLabels();
                        ((Game) activity.getApplication()).assetLoader.load(Settings.getInstance(activity).getLanguage());
                    }
                }
        );
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.keepScreenOn(this);
        AppUtils.setMusicVolumeControl(this);

        // The anonymous runnables reach the activity through this field, because inside them
        // "this" is the Runnable.
        activity = this;
        setContentView(R.layout.settings_window);
        optionLabel1 = findViewById(R.id.option_label_1);
        optionLabel2 = findViewById(R.id.option_label_2);
        optionLabel3 = findViewById(R.id.option_label_3);
        optionLabel4 = findViewById(R.id.option_label_4);
        soundIcon = findViewById(R.id.sound_icon);
        updateLabels();
        updateSoundIcon();
    }

}
