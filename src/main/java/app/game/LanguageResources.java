/*
 * Turns a language code into two lookups: a flag image resource to display, and the package name
 * of the matching crossword game. Both switches accept the same seven codes and treat PT and PT_BR
 * alike. Any other code gets the EN values.
 */
package app.game;

import com.solmevel.word_search_words_in_pics.R;

/**
 * Maps language codes to flag resources and to the package names of the games.
 */
public abstract class LanguageResources {

    public static int getFlagResourceId(String code){
        // Switching on a String throws NullPointerException for a null code, so callers must pass
        // a non-null code. An unknown code such as "FR" gets the US flag.
        switch(code){
            case "EN": return R.mipmap.flag_usa;
            case "IT": return R.mipmap.flag_ita;
            case "RU": return R.mipmap.flag_rus;
            case "PT": return R.mipmap.flag_por;
            case "PT_BR": return R.mipmap.flag_por;
            case "DE": return R.mipmap.flag_ger;
            case "BG": return R.mipmap.flag_bg;
            default:   return R.mipmap.flag_usa;
        }
    }

    public static String getPackageForLanguage(String code){
        switch(code){
            case "EN": return "com.solmevel.crossword_en_quick_crosswords";
            case "IT": return "com.solmevel.crossword_it";
            case "RU": return "com.solmevel.crossword";
            case "PT": return "com.solmevel.crossword_pt_palavras_cruzadas";
            case "PT_BR": return "com.solmevel.crossword_pt_palavras_cruzadas";
            case "DE": return "com.solmevel.crossword_de_kreuzwortratsel";
            case "BG": return "com.solmevel.crossword_bg_krustoslovici";
            default:   return "com.solmevel.crossword_en_quick_crosswords";
        }
    }
}
