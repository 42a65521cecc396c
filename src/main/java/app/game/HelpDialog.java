/*
 * Builds and shows a help dialog: it inflates the help layout, fills the title, text and button
 * from LocalizedStrings, and dismisses the dialog when OK is tapped. Each show call replaces the
 * view and dialog fields, so an instance refers only to its latest dialog.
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

public class HelpDialog {
    private Dialog dialog;

    private Button helpOk;
    private TextView helpTitle;
    private TextView helpText;

    private void setupText() {
        LocalizedStrings data = LocalizedStrings.getInstance();

        helpTitle.setText(data.getString(LocalizedStrings.HELP_TITLE));
        helpText.setText(data.getString(LocalizedStrings.HELP_TEXT));
        helpOk.setText(data.getString(LocalizedStrings.BUTTON_OK));
    }

    public void show(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        final LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with a null root applies no parent LayoutParams; the AlertDialog hosts the
        // view instead.
        final View layout = inflater.inflate(R.layout.help_dialog, null);

        helpTitle = layout.findViewById(R.id.help_title);
        helpText = layout.findViewById(R.id.help_text);
        helpOk = layout.findViewById(R.id.button_ok);

        // Has to follow the findViewById calls, because setupText writes into those fields.
        setupText();

        builder.setView(layout);

        dialog = builder.create();

        helpOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the dialog field at click time, after create() has assigned it.
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
