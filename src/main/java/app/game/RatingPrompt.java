/*
 * Shows a rating dialog built from the rating_prompt layout, with its texts taken from
 * LocalizedStrings in the current language. Rate stores the rated flag in Settings, hands off to
 * AppUtils.rateApp and closes the dialog. Skip only closes it. The dialog is kept in a field so
 * the click handlers can dismiss it, and each call to show replaces it.
 */
package app.game;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solmevel.word_search_words_in_pics.R;

/**
 * Asks the player to rate the game: Rate opens the store page and is remembered, Skip closes.
 */
public class RatingPrompt {
    private Dialog dialog;

    public void show(final Context context) {
        LocalizedStrings data = LocalizedStrings.getInstance();
        View layout = LayoutInflater.from(context).inflate(R.layout.rating_prompt, null);

        ((TextView) layout.findViewById(R.id.rate_text)).setText(data.getString(LocalizedStrings.S_UNSUPPORTED));
        Button rate = layout.findViewById(R.id.rate_button);
        Button skip = layout.findViewById(R.id.skip_button);
        rate.setText(data.getString(LocalizedStrings.S_RATE));
        skip.setText(data.getString(LocalizedStrings.S_SKIP));

        // The dialog is created before the listeners are attached, so they always dismiss the
        // dialog this call made.
        dialog = new AlertDialog.Builder(context).setView(layout).create();

        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag goes under the same key that isFeedbackGiven reads. It is written
                // before rateApp runs, so it is saved whatever rateApp does.
                Settings.getInstance(context).setRated(true);
                AppUtils.rateApp(context);
                dialog.dismiss();
            }
        });
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
