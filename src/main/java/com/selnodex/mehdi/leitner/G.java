package com.selnodex.mehdi.leitner;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;

import com.mehdi.selnodex.leitner.Connectivity.R;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


import utils.AppConstants;

/**
 * The application: globals every screen reads (context, server addresses, device identity, input
 * patterns) and the text helpers the screens share.
 */
public class G extends Application {
    public static Context context;
    // API root and static-file root, without a trailing "/". Both come from the string resource
    // server_url, which the system property leitner.server.url overrides.
    public static String serverUrl;
    public static String filesBaseUrl;
    public static String packageName;
    // Device id sent for device binding.
    public static String macAddress;
    public static Pattern mobileNumberPattern = Pattern.compile("09\\d{9}");
    public static Pattern referrerCodePattern = Pattern.compile("\\d+");
    // The IBAN digits after "IR".
    public static Pattern shebaPattern = Pattern.compile("\\d{24}");
    // Most words a Leitner-set query reads (the RealmQuery limit applied before the level range).
    public static long wordQueryLimit = Integer.MAX_VALUE;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        String url = System.getProperty("leitner.server.url", getString(R.string.server_url));
        serverUrl = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        filesBaseUrl = serverUrl;
        packageName = getPackageName();
        macAddress = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if (macAddress == null) {
            // No system id: keep one of our own for this installation.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            macAddress = preferences.getString("RefDeviceId", UUID.randomUUID().toString());
            preferences.edit().putString("RefDeviceId", macAddress).commit();
        }
    }

    /**
     * Server texts may hold both languages as "English|Persian". This returns the part for lang
     * ("fa" or "en"); a text without "|" is the same in both.
     */
    public static String getTextInLanguage(String text, String lang) {
        if (text == null || !text.contains("|")) return text;
        String[] parts = text.split("\\|", 2);
        return (lang.equals("fa") ? parts[1] : parts[0]).trim();
    }

    /**
     * The part of a two-language text for the app language.
     */
    public static String formatText(String text) {
        return getTextInLanguage(text, AppConstants.language);
    }

    /**
     * A sentence as plain text on one line: markup removed, Persian and Arabic digits written as
     * 0-9 and, for Persian text, Arabic letter forms replaced by the Persian ones.
     */
    public static String formatText(String text, boolean persian) {
        if (text == null) return "";
        StringBuilder sb = new StringBuilder(Html.fromHtml(text).toString());
        for (int i = 0; i < sb.length(); i++) {
            char c = sb.charAt(i);
            if (c >= '\u06f0' && c <= '\u06f9') sb.setCharAt(i, (char) ('0' + c - '\u06f0'));
            if (c >= '\u0660' && c <= '\u0669') sb.setCharAt(i, (char) ('0' + c - '\u0660'));
            if (c == '\u00a0') sb.setCharAt(i, ' ');
        }
        String s = sb.toString();
        if (persian) s = s.replace('\u064a', '\u06cc').replace('\u0643', '\u06a9');
        return s.replaceAll("\\s+", " ").trim();
    }

    /**
     * A translation as plain text: escaped markup decoded, tags removed.
     */
    public static String normalizeText(String text) {
        if (text == null) return "";
        return Html.fromHtml(Html.fromHtml(text).toString()).toString().replaceAll("\\<[^>]*>", "").trim();
    }

    /**
     * An answer without markup and punctuation, words separated by single spaces. Apostrophes and
     * digits (the "00" between accepted answers) stay.
     */
    public static String cleanAnswer(String text) {
        return text.replaceAll("\\<[^>]*>", " ").replaceAll("[.,!?;:\"()\\[\\]{}@«»،؛؟…]", "")
                .replaceAll("\\s+", " ").trim();
    }

    /**
     * The expected answer of a raw HTML example: the sentence as shown, words separated by single
     * spaces.
     */
    public static String getAnswerText(String html) {
        return formatText(normalizeText(html), false);
    }

    /**
     * True for a text that is set: not null, not empty and not the text "null".
     */
    public static boolean hasValue(String text) {
        return text != null && !text.trim().equals("") && !text.equals("null");
    }

    /**
     * True when the text holds Persian (Arabic-script) letters.
     */
    public static boolean isPersian(String text) {
        return text != null && Pattern.compile("[\u0600-\u06ff\ufb50-\ufdff\ufe70-\ufeff]").matcher(text).find();
    }

    /**
     * The sentence as HTML with each word in a plain span, for example "hi, you" gives
     * "<span>hi</span>, <span>you</span>". Punctuation stays outside the spans so a recognised
     * word matches its span exactly.
     */
    public static String toPhraseHtml(String text) {
        StringBuilder html = new StringBuilder();
        Pattern token = Pattern.compile("^([^\\p{L}\\p{N}']*)(.*?)([^\\p{L}\\p{N}']*)$");
        for (String word : text.trim().split("\\s+")) {
            Matcher m = token.matcher(word);
            if (html.length() > 0) html.append(" ");
            if (m.matches() && !m.group(2).equals(""))
                html.append(m.group(1)).append("<span>").append(m.group(2)).append("</span>").append(m.group(3));
            else html.append(word);
        }
        return html.toString();
    }
}
