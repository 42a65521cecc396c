/*
 * Creates one shared instance on first use, and its constructor initializes AdsSdk with the first
 * context passed to getInstance. configure prepares the SDK on an activity and returns whether
 * showIfReady reported success; a null activity yields false.
 */
package app.game;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import ads.AdsSdk;

public class ConsentHelper {

    private static ConsentHelper instance;

    private ConsentHelper(Context context) {
        AdsSdk.init(context);
    }

    public static void reset() {}

    public static ConsentHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentHelper(context);
        }
        return instance;
    }

    public static void applyLayout(ConstraintLayout layout) {}

    public static boolean configure(AppCompatActivity activity) {
        if (activity == null) {
            return false;
        }
        AdsSdk.prepare(activity);
        return AdsSdk.showIfReady(activity);
    }

}
