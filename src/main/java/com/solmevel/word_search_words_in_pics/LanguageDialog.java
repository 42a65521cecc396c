/*
 * Shows an alert dialog with one radio button per language, preselected from the stored setting.
 * Each selection change saves the language in Settings at once, switches LocalizedStrings and
 * rewrites the dialog title and button text. It also calls load on the LevelCache for the first
 * two changes of a showing. show() must run before any change event, because it fills every field
 * the other methods read. The button runs the optional confirm callback and then dismisses the
 * dialog, and the optional dismiss callback runs on every dismissal.
 */
package com.solmevel.word_search_words_in_pics;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.game.LocalizedStrings;
import app.game.Settings;

/**
 * A dialog box for changing the language.
 */

public class LanguageDialog
    implements RadioGroup.OnCheckedChangeListener {
  private LevelCache listener;

  private @Nullable Dialog dialog = null;

  private @Nullable TextView titleView = null;
  private int buttonTextRes;
  private @Nullable Button confirmButton = null;

  private RadioGroup languageGroup;

  private Settings settings;
  private String language;
  /**
   * Counts selection changes since the last show() and limits how many of them reach the listener.
   */
  private int changeCount;


  /**
   * Needs titleView and confirmButton from show(); it runs after each language switch so that both
   * texts follow the new LocalizedStrings language.
   */
  private void updateTexts() {
    @NonNull LocalizedStrings localizedStrings;

    localizedStrings = LocalizedStrings.getInstance();

    titleView.setText(localizedStrings.getString(LocalizedStrings.defaultIndex));
    confirmButton.setText(localizedStrings.getString(buttonTextRes));
  }


  public void show(@NonNull Context c_p, boolean cancelable_p, int buttonTextRes_p,
                   @NonNull LevelCache listener_p, @Nullable Runnable confirmCallback_p,
                   @Nullable Runnable dismissedCallback_p) {
    @NonNull AlertDialog.Builder builder;
    @NonNull View dialogView;

    listener = listener_p;

    // Reset for each showing, so every dialog gets its own two forwarded changes.
    changeCount = 0;
    builder = new AlertDialog.Builder(c_p);
    dialogView = LayoutInflater.from(c_p).inflate(R.layout.dialog_language, null);
    titleView = dialogView.findViewById(R.id.language_title);
    buttonTextRes = buttonTextRes_p;
    confirmButton = dialogView.findViewById(R.id.language_button);
    languageGroup = dialogView.findViewById(R.id.language_group);
    settings = Settings.getInstance(c_p);

    // Any stored code not listed below, including EN, preselects English.
    language = settings.getLanguage();
    switch (language) {
      case "IT":
        languageGroup.check(R.id.language_italian);
        break;
      case "DE":
        languageGroup.check(R.id.language_german);
        break;
      case "PT":
        languageGroup.check(R.id.language_portuguese);
        break;
      case "PT_BR":
        languageGroup.check(R.id.language_brazilian);
        break;
      case "RU":
        languageGroup.check(R.id.language_russian);
        break;
      case "BG":
        languageGroup.check(R.id.language_bulgarian);
        break;
      default:
        languageGroup.check(R.id.language_english);
        break;
    }
    // Registered after the initial check() so that preselecting the stored language does not fire
    // onCheckedChanged and save or forward it again.
    languageGroup.setOnCheckedChangeListener(this);
    updateTexts();

    builder.setView(dialogView);
    dialog = builder.create();
    // Otherwise the dialog keeps its default cancel behaviour; when false, both back-press
    // cancelling and outside touches are blocked.
    if (!cancelable_p) {
      dialog.setCancelable(false);
      dialog.setCanceledOnTouchOutside(false);
    }
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        if (dismissedCallback_p != null) {
          dismissedCallback_p.run();
        }
      }
    });
    dialogView.findViewById(R.id.language_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v_p) {
        // The confirm callback runs before dismiss(), so the dismiss callback also runs, after it.
        if (confirmCallback_p != null) {
          confirmCallback_p.run();
        }
        dialog.dismiss();
      }
    });
    dialog.show();
  }


  @Override
  public void onCheckedChanged(RadioGroup group_p, int checkedId_p) {
    @Nullable RadioButton button;

    button = languageGroup.findViewById(checkedId_p);

    // If the reported button is not checked, language keeps its previous value, and that value is
    // saved again below.
    if (button.isChecked()) {
      switch (checkedId_p) {
        case R.id.language_italian:
          language = "IT";
          break;
        case R.id.language_german:
          language = "DE";
          break;
        case R.id.language_portuguese:
          language = "PT";
          break;
        case R.id.language_brazilian:
          language = "PT_BR";
          break;
        case R.id.language_russian:
          language = "RU";
          break;
        case R.id.language_bulgarian:
          language = "BG";
          break;
        default:
          language = "EN";
          break;
      }
    }

    // The language is applied immediately, not on confirm, so dismissing without confirming keeps
    // the new language.
    settings.setLanguage(language);
    LocalizedStrings.getInstance().setLanguage(language);
    updateTexts();

    // Only the first two language changes are forwarded to the listener.
    if (++changeCount < 3) {
      // changeCount starts at 0, so the first two changes raise it to 1 and 2 and pass; the third
      // makes it 3 and is saved but not loaded.
      listener.load(language);
    }
  }
}
