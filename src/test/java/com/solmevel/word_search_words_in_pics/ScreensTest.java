/*
 * Opens each screen other than the game with Robolectric and checks its texts, its dialogs and the
 * screens its buttons start. The first launch must show the game layout and a language dialog that
 * cannot be cancelled, and it sends the stat IN:EN_0. Later launches, the level list and the
 * settings screen are each built with their settings prepared beforehand. A started screen is
 * identified by the class name in the shadow's next started intent, and language changes are
 * checked both on visible labels and in LocalizedStrings.
 */
package com.solmevel.word_search_words_in_pics;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import app.game.LocalizedStrings;

public class ScreensTest extends GameTestSupport {
    private static String text(View root, int id) {
        // Reads the text of the TextView with that id below the given view.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Class<?> next(android.app.Activity screen) throws Exception {
        // Turns the next intent the screen started into its target class; throws if none was
        // started.
        return Class.forName(shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstLaunchAsksTheLanguageAndPlayOpensTheGameInIt() throws Exception {
        serveNetwork();
        StartWindow start = Robolectric.buildActivity(StartWindow.class).setup().get();
        assertEquals(View.VISIBLE, start.findViewById(R.id.layout_game).getVisibility());
        assertEquals(View.GONE, start.findViewById(R.id.menu_layout).getVisibility());
        assertEquals("IN:EN_0", nextStat());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        // Picking Italian relabels the dialog at once, before confirming.
        assertEquals("Play", text(dialog.getWindow().getDecorView(), R.id.language_button));
        dialog.findViewById(R.id.language_italian).performClick();
        assertEquals("Lingua", text(dialog.getWindow().getDecorView(), R.id.language_title));
        assertEquals("Gioca", text(dialog.getWindow().getDecorView(), R.id.language_button));
        dialog.findViewById(R.id.language_button).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(GameWindow.class, next(start));
        waitFor(() -> app.assetLoader.isLoaded());
        assertEquals("GATTO", app.assetLoader.getLevel(0).words[0]);
        // The next StartWindow must show the menu, since the first launch is over.
        assertFalse(Robolectric.buildActivity(StartWindow.class).setup().get().findViewById(R.id.menu_layout)
                .getVisibility() != View.VISIBLE);
    }

    @Test
    public void laterLaunchShowsTheMenuWhoseButtonsOpenTheScreens() throws Exception {
        // With the first launch marked done, StartWindow shows the menu and no dialog.
        settings().markFirstLaunchDone();
        StartWindow start = Robolectric.buildActivity(StartWindow.class).setup().get();
        assertEquals(View.VISIBLE, start.findViewById(R.id.menu_layout).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("Continue >", text(start.getWindow().getDecorView(), R.id.continue_button));
        // Waits for the menu's background image to load before pressing buttons.
        waitFor(() -> ((ImageView) start.findViewById(R.id.background_view_4)).getDrawable() != null);
        start.findViewById(R.id.continue_button).performClick();
        assertEquals(GameWindow.class, next(start));
        start.findViewById(R.id.levels_button).performClick();
        assertEquals(LevelListWindow.class, next(start));
        start.findViewById(R.id.settings_button).performClick();
        assertEquals(SettingsWindow.class, next(start));
    }

    @Test
    public void levelListOpensTheUnlockedLevelsOnly() throws Exception {
        // An unlocked level of 1 opens levels 0 and 1; the third cell stays blank and starts
        // nothing.
        settings().setUnlockedLevel(1);
        waitFor(() -> app.assetLoader.isLoaded());
        LevelListWindow list = Robolectric.buildActivity(LevelListWindow.class).setup().get();
        idle(100);
        assertEquals("All levels", text(list.getWindow().getDecorView(), R.id.txt_congrats));
        RecyclerView grid = list.findViewById(R.id.gridRecyclerView);
        assertEquals(3, grid.getChildCount());
        String[] labels = new String[3];
        for (int i = 0; i < 3; i++) labels[i] = text(grid.getChildAt(i), R.id.cell_with_border_informative_text);
        assertArrayEquals(new String[]{"1", "2", ""}, labels);
        grid.getChildAt(2).performClick();
        assertNull(shadowOf(list).getNextStartedActivity());
        grid.getChildAt(1).performClick();
        // A pick passes its index as start_level, here 1 for the second cell.
        assertEquals(1, shadowOf(list).getNextStartedActivity().getIntExtra("start_level", -1));
        // GoBack is called with a null view and must finish the screen.
        list.GoBack(null);
        assertTrue(list.isFinishing());
    }

    @Test
    public void settingsFlipSoundWriteAnEmailAndChangeTheLanguage() throws Exception {
        ComponentName mail = new ComponentName("mail.example", "mail.example.Compose");
        // Registers a mail activity for SENDTO with the mailto scheme so that the contact option's
        // intent can be resolved.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addCategory(Intent.CATEGORY_DEFAULT);
        mailto.addDataScheme("mailto");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, mailto);
        SettingsWindow screen = Robolectric.buildActivity(SettingsWindow.class).setup().get();
        View root = screen.getWindow().getDecorView();
        assertEquals("Settings Sound Contact Language", text(root, R.id.option_label_1) + " " + text(root, R.id.option_label_2)
                + " " + text(root, R.id.option_label_3) + " " + text(root, R.id.option_label_4));
        ((View) screen.findViewById(R.id.sound_icon).getParent()).performClick();
        assertFalse(settings().isSoundEnabled());
        assertEquals(R.drawable.settings_icon_3, shadowOf(((ImageView) screen.findViewById(R.id.sound_icon)).getDrawable()).getCreatedFromResId());
        screen.findViewById(R.id.option_label_3).performClick();
        Intent email = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        // The contact option starts SENDTO with the support address as the first recipient.
        assertEquals("support@mail.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        screen.findViewById(R.id.option_label_4).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Unlike the first launch, the dialog here can be cancelled and its button reads OK.
        assertTrue(shadowOf(dialog).isCancelable());
        assertEquals("OK", text(dialog.getWindow().getDecorView(), R.id.language_button));
        dialog.findViewById(R.id.language_german).performClick();
        dialog.findViewById(R.id.language_button).performClick();
        // After confirming German, a short idle lets the screen relabel itself and the shared
        // strings switch too.
        idle(10);
        assertEquals("Einstellungen", text(root, R.id.option_label_1));
        LocalizedStrings strings = LocalizedStrings.getInstance();
        assertEquals("Einstellungen Level abgeschlossen! Sprache", strings.getString(LocalizedStrings.S_SETTINGS) + " "
                + strings.getString(LocalizedStrings.S_LEVEL_COMPLETED) + " " + strings.getString(LocalizedStrings.S_LANGUAGE));
        screen.GoBack(null);
        assertTrue(screen.isFinishing());
    }
}
