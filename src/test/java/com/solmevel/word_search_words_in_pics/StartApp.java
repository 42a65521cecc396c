/*
 * Launches StartWindow twice, as a first launch and as a later start, and for each run prints the
 * visible texts and saves a PNG of the screen. Before drawing, each run waits until every
 * background_view image has a drawable. The screen is drawn into a bitmap of the root view's size.
 * If a dialog is showing, its texts are printed and it is drawn centred on the same canvas and
 * then dismissed. Each screen is finished before the next run builds a new one.
 */
package com.solmevel.word_search_words_in_pics;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * The start: launches the app as Android does (the manifest's Game, then the launcher activity
 * StartWindow), prints the texts each screen shows and saves a PNG of it under target/.
 * The first launch shows the language dialog; the second one the menu.
 */
public class StartApp extends GameTestSupport {
    @Test
    public void start() throws Exception {
        // Each name tags the printed block and names the PNG file.
        for (String run : new String[]{"first-launch", "start"}) {
            Activity screen = Robolectric.buildActivity(StartWindow.class).setup().get();
            waitFor(() -> backgroundsShown(screen.getWindow().getDecorView()));
            System.out.println("== " + run + ": " + screen.getClass().getSimpleName());
            print(screen.getWindow().getDecorView());
            View root = screen.getWindow().getDecorView().getRootView();
            // ARGB_8888 keeps full colour and alpha for the PNG.
            Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(shot);
            root.draw(canvas);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("-- dialog");
                View box = dialog.getWindow().getDecorView();
                print(box);
                // The dialog is a window of its own: drawn over the screen, centred, as Android places it.
                canvas.translate((shot.getWidth() - box.getWidth()) / 2f, (shot.getHeight() - box.getHeight()) / 2f);
                box.draw(canvas);
                // Dismissed so that ShadowDialog state does not carry the dialog over as still
                // showing in the next run.
                dialog.dismiss();
            }
            // Quality 100 is ignored for PNG, which is lossless; try-with-resources closes the
            // file even if compress fails.
            try (FileOutputStream out = new FileOutputStream("target/" + run + ".png")) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("saved target/" + run + ".png");
            screen.finish();
        }
    }

    /**
     * Returns false as soon as any ImageView whose resource name starts with background_view has
     * no drawable, and true otherwise, including for trees with none.
     */
    private static boolean backgroundsShown(View view) {
        // Views with no id are skipped before getResourceEntryName, which throws for an id it
        // cannot resolve.
        if (view instanceof ImageView && view.getId() != View.NO_ID
                && view.getResources().getResourceEntryName(view.getId()).startsWith("background_view")) {
            return ((ImageView) view).getDrawable() != null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (!backgroundsShown(((ViewGroup) view).getChildAt(i))) return false;
            }
        }
        return true;
    }

    private static void print(View view) {
        // An invisible view hides its whole subtree, so its children are not printed either.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are skipped, and the rest print depth-first in layout order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
