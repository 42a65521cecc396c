/*
 * Holds one fixed table of UI texts per supported language and serves them through a shared
 * instance. Callers pick a language with setLanguage, which swaps the active table. They then read
 * texts with getString, passing one of the index constants or one of the screen-level aliases that
 * point at them. English is active until setLanguage gets a known code. Every table must keep the
 * same order, because an index has to mean the same text in each language.
 */
package app.game;

// Class for holding the localized UI strings of each language.
public class LocalizedStrings {
    public static int defaultIndex = 0;
    // Index constants for the string arrays
    public static int S_SETTINGS = 2;
    /**
     * Indexes run from 0 to 21, and 3 has no S_ name. Each value must equal the position of the
     * same text in every language table below.
     */
    public static int S_LEVEL_COMPLETED = 1;
    public static int S_LANGUAGE = 0;
    public static int S_CONTINUE = 4;

    public static int S_RATE = 5;
    public static int S_CONTACT = 6;

    public static int S_PLAY = 7;
    public static int S_OK = 8;

    public static int S_CONGRATULATIONS = 9;
    public static int S_GAMES_FINISHED = 10;
    public static int S_UNSUPPORTED = 11;
    public static int S_SKIP = 12;

    public static int S_EXPLANATION = 13;
    public static int S_OUR_TERMS_UPDATED = 14;
    public static int S_ACCEPT = 15;
    public static int S_ACCEPT_TERMS_TITLE = 16;
    public static int S_ALL_LEVELS = 17;
    public static int S_ALL_LEVELS_TITLE = 18;
    public static int S_TRY_CAPTION = 19;
    public static int S_TRY_HEADER = 20;
    public static int S_ALL_LEVELS_TITLE2 = 21;

    // The names the screens read, each one of the indexes above
    public static int HELP_TITLE = S_CONGRATULATIONS;
    /**
     * The aliases copy the index values once, when the class initializes. Since nothing here is
     * final, reassigning an S_ constant later leaves its alias on the old index.
     */
    public static int HELP_TEXT = S_GAMES_FINISHED;
    public static int BUTTON_OK = S_OK;
    /**
     * SHARE_MESSAGE resolves to 18, which in the English table is the "This app is amazing!!!"
     * line.
     */
    public static int SHARE_MESSAGE = S_ALL_LEVELS_TITLE;
    public static int continueText = S_CONTINUE;
    public static int firstLaunchDialogText = S_PLAY;
    public static int levelListTitle = S_ALL_LEVELS_TITLE2;
    public static int optionLabel1Text = S_SETTINGS;
    /**
     * Index 3 has no S_ constant. In every table it holds the sound label, for example "Sound" in
     * English.
     */
    public static int optionLabel2Text = 3;
    public static int optionLabel3Text = S_CONTACT;
    public static int optionLabel4Text = S_LANGUAGE;
    public static int languageDialogText = S_OK;
    public static int TITLE = S_LEVEL_COMPLETED;
    public static int PLAY = S_PLAY;
    public static int INFO = S_UNSUPPORTED;
    public static int MENU = S_RATE;
    public static int BACK = S_SKIP;
    public static int TIP = S_TRY_HEADER;
    /**
     * COUNT resolves to 19, the game title entry, which is "Quick Crosswords" in English.
     */
    public static int COUNT = S_TRY_CAPTION;
    
    /**
     * Each language table holds 22 entries in the order of the index constants. A table with fewer
     * entries would make getString throw for the indexes it lacks.
     */
    private static String bulgarianStrings[] = {
        "Език",
        "Нивото е завършено!",
        "Настройки",
        "Звук",
        "Продължи >",
        "Оценка",
        "Контакт",
        "Играй",
        "OK",
        "Поздравления!",
        "Току-що завършихте всички нива! Можете да продължите да играете случайни нива. Нови нива скоро ще бъдат на разположение!",
        "Подкрепете ни и оценете играта!",
        "Пропускане",
        "За да ви предоставим игрите си, използваме мобилни идентификатори и подобни данни. Моля, потвърдете, че сте прочели и приемете нашите Общи условия.",
        "Актуализирали сме Общите си условия",
        "Приеми",
        "Общи условия",
        "всички нива",
        "Това приложение е невероятно! Трябва наистина да го опитате!",
        "Бързи Кръстословици",
        "Опитайте нашата друга игра!",
        "Всички нива",
    };

    private static String russianStrings[] = {
        "Язык",
        "Уровень пройден!",
        "Настройки",
        "Звуки",
        "Продолжить >",
        "Оценить",
        "Контакты",
        "Играть",
        "OK",
        "Поздравляем!",
        "Вы только что прошли все уровни в игре! Вы можете продолжить играть на разных уровнях. Новые уровни будут доступны в ближайшее время!",
        "Поддержите нас и поставьте оценку игре!",
        "Пропустить",
        "Чтобы обеспечить работу наших игр, мы используем мобильные идентификаторы и схожие данные. Пожалуйста, подтвердите, что вы ознакомились и принимаете наше пользовательское соглашение.",
        "Мы обновили наше пользовательское соглашение",
        "Принять",
        "Пользовательское соглашение",
        "все уровни",
        "Великолепное приложение!!! Тебе действительно стоит попробовать сыграть!",
        "Быстрые Кроссворды",
        "Попробуйте нашу игру!",
        "Все уровни",
    };

    private static String germanStrings[] = {
        "Sprache",
        "Level abgeschlossen!",
        "Einstellungen",
        "Sound",
        "Weiter >",
        "Bewerten",
        "Kontakt",
        "Spielen",
        "OK",
        "Glückwunsch!",
        "Du hast gerade alle Levels durchgespielt! Du kannst weiter zufällige Levels spielen. Neue Levels sind auf dem Weg!",
        "Unterstütze uns und bewerte das Spiel!",
        "Überspringen",
        "Um unsere Spiele anbieten zu können, verwenden wir mobile Kennungen und ähnliche Daten. Bitte bestätige, dass du unsere Geschäftsbedingungen und Datenschutzrichtlinie gelesen hast und akzeptierst, um weiterzuspielen.",
        "Wir haben unsere Bedingungen aktualisiert",
        "Akzeptieren",
        "Geschäftsbedingungen",
        "alle Levels",
        "Diese App ist der Wahnsinn!!! Du solltest es ausprobieren!",
        "Kreuzworträtsel",
        "Teste unser anderes Spiel!",
        "Alle Levels",
    };

    private static String englishStrings[] = {
        "Language",
        "Level completed!",
        "Settings",
        "Sound",
        "Continue >",
        "Rate",
        "Contact",
        "Play",
        "OK",
        "Congratulations!",
        "You just completed all levels! You can continue playing random levels. New levels are coming soon!",
        "Support us and rate the game!",
        "Skip",
        "To provide our games to you we use mobile identifiers and similar data. Please confirm that you have read and accepted our Terms of Service.",
        "We have updated our terms",
        "Accept",
        "Terms of Service",
        "all levels",
        "This app is amazing!!! You should really try it!",
        "Quick Crosswords",
        "Try our other game!",
        "All levels",
    };

    private static String italianStrings[] = {
        "Lingua",
        "Livello completato!",
        "Impostazioni",
        "Suono",
        "Continua >",
        "Valuta",
        "Contatta",
        "Gioca",
        "OK",
        "Congratulazioni!",
        "Hai appena completato tutti i livelli! Puoi continuare a giocare livelli random. In arrivo nuovi livelli!",
        "Supportaci e valuta il gioco!",
        "Salta",
        "Per fornire i nostri giochi all'utente vengono utilizzati identificatori mobili e dati simili. Si prega di confermare di aver letto e accettato i nostri Termini del Servizio.",
        "Abbiamo aggiornato le nostre condizioni",
        "Accettare",
        "Termini del Servizio",
        "tutti i livelli",
        "Questa app è fantastica!!! Dovresti davvero provarla!",
        "Cruciverba",
        "Prova il nostro altro gioco!",
        "Tutti i livelli",
    };

    /**
     * Used for both the PT and the PT_BR code in setLanguage.
     */
    private static String portugueseStrings[] = {
        "Idioma",
        "Nível concluído!",
        "Definições",
        "Som",
        "Continuar >",
        "Avaliar",
        "Contato",
        "Jogar",
        "OK",
        "Parabéns!",
        "Acabou de concluir todos os níveis! Pode continuar a jogar em níveis aleatórios. Haverá novos níveis em breve!",
        "Apoie-nos e avalie o jogo!",
        "Pular",
        "Para oferecer os nossos jogos a si usamos identificadores de telemóveis e dados similares. Confirme que leu e aceitou os nossos Termos de Serviço.",
        "Atualizámos os nossos termos",
        "Aceitar",
        "Termos de Serviço",
        "todos os níveis",
        "Esta aplicação é fantástica!!! Recomendo mesmo que a experimentes!",
        "Palavras Cruzadas",
        "Nosso outro jogo!",
        "Todos os níveis",
    };

    /**
     * Created lazily by getInstance. The implicit constructor is public, so new can still make
     * separate instances, each starting in English.
     */
    private static LocalizedStrings instance = null;

    /**
     * Starts as the English table so getString works before any setLanguage call. It always refers
     * to one of the static tables, so every instance reads the same arrays.
     */
    String activeStrings[] = englishStrings;

    /**
     * Returns the same object once it has been created, so a language chosen through it applies to
     * every caller that uses getInstance.
     */
    public static LocalizedStrings getInstance(){
        if (instance == null){
            instance = new LocalizedStrings();
        }
        return instance;
    }

    /**
     * Uses the same codes as LanguageResources. An unknown code leaves the previous table in
     * place, and a null code throws NullPointerException from the string switch.
     */
    public void setLanguage(String language){
        switch(language){
            case "EN": activeStrings = englishStrings; break;
            case "IT": activeStrings = italianStrings; break;
            case "RU": activeStrings = russianStrings; break;
            case "PT": activeStrings = portugueseStrings; break;
            case "PT_BR": activeStrings = portugueseStrings; break;
            case "DE": activeStrings = germanStrings; break;
            case "BG": activeStrings = bulgarianStrings; break;
            default:   break;
        }
    }

    /**
     * Reads straight from the active table, so an index outside 0 to 21 throws
     * ArrayIndexOutOfBoundsException. The same index gives the matching text in whichever language
     * was last set.
     */
    public  String getString(int ind){
        return activeStrings[ind];
    }
}
