/*
 * Collects stateless helpers for an Android game: mapping the device locale to a supported
 * language code, making random letters, setting screen and volume flags on an activity, and
 * opening store, privacy and sharing pages through view intents. Each intent helper builds a URI
 * and checks that some activity resolves it. If none does, it returns without doing anything, so
 * callers get no error when nothing can handle the intent. The share helpers take their message
 * text from the LocalizedStrings singleton and append the store page address held in storeUrl.
 */
package app.game;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import java.util.Locale;
import java.util.Random;

public abstract class AppUtils {

    public static String packageName = "com.solmevel.word_search_words_in_pics";

    /**
     * Reduces the first configured locale to one of a fixed set of upper-case codes, and falls
     * back to EN for an empty locale list or any language not listed below.
     */
    public static String getLanguageCode(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        LocaleListCompat localeList = ConfigurationCompat.getLocales(configuration);

        if (localeList.isEmpty()) {
            return "EN";
        }

        Locale locale = localeList.get(0);

        // Locale.toString() gives forms such as pt_BR, so lower-casing and splitting on '-' or '_'
        // leaves the language in langData[0] and the country, if there is one, in langData[1].
        String lang = locale.toString().toLowerCase();

        final String languageEn = "EN";

        String[] langData = lang.split("-|_");

        if (langData.length == 0) return languageEn;

        if (langData[0].equals("en")) {
            return languageEn;
        }
        else if (langData[0].equals("ru")) {
            return "RU";
        }
        else if (langData[0].equals("it")) {
            return "IT";
        }
        else if (langData[0].equals("pt")) {
            // Portuguese is split by country: pt_PT becomes [pt, pt] and returns PT, while pt_BR,
            // or a bare pt with no country part, returns PT_BR.
            return (langData.length > 1 && langData[1].equals("pt")) ?
                    "PT" : "PT_BR";
        }
        else if (langData[0].equals("de")) {
            return "DE";
        }
        else if (langData[0].equals("bg")) {
            return "BG";
        }

        return languageEn;
    }

    public static String randomLetters() {
        Random rnd = new Random();

        StringBuilder sb = new StringBuilder();

        final int count = 10;

        for (int i = 0; i < count; i++) {
            // nextInt(26) yields 0..25, so each character lies in 'a'..'z', and the loop always
            // produces exactly ten of them.
            sb.append((char) ('a' + rnd.nextInt('z' - 'a' + 1)));
        }

        return sb.toString();
    }

    public static void setMusicVolumeControl(AppCompatActivity activity) {
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    public static void keepScreenOn(AppCompatActivity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * The packageName parameter shadows the static field, so any package can be opened. The
     * market: URI is tried first, then the web store page, and if neither resolves the method
     * returns silently.
     */
    public static void openStore(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();

        Uri marketUri = Uri.parse("market://details?id=" + packageName);

        Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);

        if (intent.resolveActivity(manager) == null) {
            Uri playStoreUri =
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageName);

            intent = new Intent(Intent.ACTION_VIEW, playStoreUri);

            if (intent.resolveActivity(manager) == null) return;
        }

        context.startActivity(intent);
    }

    /**
     * Uses the same two-step lookup as openStore, but always for the static AppUtils.packageName.
     */
    public static void rateApp(Context context) {
        PackageManager manager = context.getPackageManager();

        Uri marketUri = Uri.parse("market://details?id=" + AppUtils.packageName);

        Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);

        if (intent.resolveActivity(manager) == null) {
            Uri playStoreUri =
                    Uri.parse("http://play.google.com/store/apps/details?id=" + AppUtils.packageName);

            intent = new Intent(Intent.ACTION_VIEW, playStoreUri);

            if (intent.resolveActivity(manager) == null) return;
        }

        context.startActivity(intent);
    }

    public static void openPrivacyPolicy(Context context) {
        Uri policyUrl = Uri.parse("http://developer.example/app_policies/privacy_policy.html");

        PackageManager manager = context.getPackageManager();

        Intent intent = new Intent(Intent.ACTION_VIEW, policyUrl);

        if (intent.resolveActivity(manager) == null) return;

        context.startActivity(intent);
    }

    /**
     * Static fields initialize in textual order, so packageName above is already set when this
     * string is built. Reassigning packageName later does not change this value.
     */
    public static String storeUrl =
            "http://play.google.com/store/apps/details?id=" + AppUtils.packageName;

    public static Intent createShareIntent() {
        LocalizedStrings ls = LocalizedStrings.getInstance();

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The shared text is the localized message, one space, then the store URL.
        intent.putExtra(Intent.EXTRA_TEXT, String.format("%s %s",
                ls.getString(LocalizedStrings.SHARE_MESSAGE), storeUrl));

        return Intent.createChooser(intent, "Share using");
    }

    public static void shareOnFacebook(Context context) {
        PackageManager manager = context.getPackageManager();

        String url = String.format("http://www.facebook.com/sharer/sharer.php?u=%s", storeUrl);

        Uri shareUri = Uri.parse(url);

        Intent intent = new Intent(Intent.ACTION_VIEW, shareUri);

        if (intent.resolveActivity(manager) == null) return;

        context.startActivity(intent);
    }

    public static void shareOnTwitter(Context context) {
        PackageManager manager = context.getPackageManager();

        LocalizedStrings ls = LocalizedStrings.getInstance();

        String formatString = "http://www.twitter.com/intent/tweet?url=%s&text=%s";
        String formattedUrl = String.format(formatString,
                storeUrl,
                ls.getString(LocalizedStrings.SHARE_MESSAGE));

        Uri shareUri = Uri.parse(formattedUrl);

        Intent intent = new Intent(Intent.ACTION_VIEW, shareUri);

        if (intent.resolveActivity(manager) == null) return;

        context.startActivity(intent);
    }

    public static void shareOnVk(Context context) {
        PackageManager manager = context.getPackageManager();

        LocalizedStrings ls = LocalizedStrings.getInstance();
        String title = "Найди слова: Слова в Картинках";
        String description = ls.getString(LocalizedStrings.SHARE_MESSAGE);

        String url = String.format("http://vk.com/share.php?url=%s&title=%s&description=%s",
                storeUrl, title, description);

        Uri shareUri = Uri.parse(url);

        Intent intent = new Intent(Intent.ACTION_VIEW, shareUri);

        if (intent.resolveActivity(manager) == null) return;

        context.startActivity(intent);
    }

    public static void shuffle(int[] array, Random random) {
        // Shuffling algorithm

        // From the last element to the second
        // i - the index of the element and the number of elements,
        // in the set of which will choose a random
        for (int i = array.length - 1; i > 0; i--) {
            // j ranges over 0..i including i itself, so an element may stay in place. With three
            // elements, i=2 picks j from 0..2 and then i=1 picks from 0..1, which gives each of
            // the six orders an equal chance.
            int j = random.nextInt(i + 1);
            int t = array[j];
            array[j] = array[i];
            array[i] = t;
        }
    }

    public static long currentTimeSeconds() {
        // Integer division truncates, so 1999 ms gives 1 second.
        return System.currentTimeMillis() / 1000L;
    }
}
