package ads;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Stand-in for the ad SDK that ConsentHelper calls (not rebuilt here): prepare makes one ad
 * ready, showIfReady uses it up and tells whether one was shown. No ad is fetched or drawn.
 */
public final class AdsSdk {
    private static boolean ready = false;

    private AdsSdk() {}

    public static void init(Context context) {}

    public static void prepare(AppCompatActivity activity) {
        ready = true;
    }

    public static boolean showIfReady(AppCompatActivity activity) {
        boolean shown = ready;
        ready = false;
        return shown;
    }
}
