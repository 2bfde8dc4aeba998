package utils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Settings read from the default SharedPreferences. BaseActivity.onResume loads them; the screens
 * read and change them between loads. The pref key of each field is named beside it.
 */
public class AppConstants {
    public static String language = "en"; // RefApplicationLanguage
    public static String pronunciationLanguage = "US"; // RefPronunciationLanguage: "US" or "EN"
    // Passed as RecognizerIntent.EXTRA_LANGUAGE, so it is a language tag.
    public static String speechLanguage = "en-US";
    public static boolean autoPronounce = true; // RefAutomaticPronunciation
    public static boolean pronunciationTestsEnabled = true; // RefEnablePronunciationTests
    public static float pronunciationSpeed = 0.7f; // RefPronunciationSpeed
    public static boolean showPersianMeaning = true; // RefShowPersianMeaning
    public static boolean showEnglishMeaning = true; // RefShowEnglishMeaning
    public static boolean showImage = true; // RefShowImage
    public static boolean showExamples = true; // RefShowExample
    public static int fontSizeIndex = 10; // RefApplicationFontSize
    public static boolean fontHasChanged; // RefApplicationFontHasChanged
    public static boolean refGoToLeitner; // RefGoToLeitner
    public static int mixAndMatchPillsCount = 8; // RefMixAndMatchPillsCount
    // Review modes of the choices test used as a Leitner review: no, easy, hard.
    public static List<String> leitnerChoices = Arrays.asList("no", "easy", "hard");
    public static int leitnerChoiceIndex; // RefUseChoicesAsLeitnerChoice
    public static String leitnerChoice = leitnerChoices.get(0);
    public static String wordLastUpdateDate = "2024-02-29 15:53:27"; // RefWordLastUpdateDate
    public static String newContentUpdateDate = "2024-02-29 15:53:27"; // RefNewlyPublishedBookCategoriesUpdateDate
    // Category id -> state ("t-f", "d-f", "np-t-f" or a percentage); RefLearnEnglishCategoryIdIsLearnedMap
    public static HashMap lessonStates = new HashMap();
    public static String reviewedBooks = ""; // RefReviewedBooks
    public static long lastBackUpDataDate; // RefLastBackUpDataDate
    public static String shebaNumber = ""; // RefUserShebaNumber
    public static String shebaOwnerName = ""; // RefShebaOwnerName
    public static boolean crashedFlag; // RefAppCrashed
    public static String crashReport = ""; // RefCrashReport
}
