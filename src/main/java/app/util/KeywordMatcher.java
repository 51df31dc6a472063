/*
 * Returns the first keyword from a comma-separated list that the text contains. It returns an
 * empty string when content checking is off, the text is empty or nothing matches.
 */
package app.util;

import android.text.TextUtils;

public final class KeywordMatcher {
    private static String[] keywords = new String[0];

    public static String findKeyword(String text) {
        String[] words;
        if (!AppPrefs.getInstance().isCheckContent()) {
            return "";
        }
        if (TextUtils.isEmpty(text) || (words = keywords) == null || words.length == 0) {
            return "";
        }
        for (String keyword : words) {
            if (text.contains(keyword)) {
                return keyword;
            }
        }
        return "";
    }

    public static void setKeywords(String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        // Entries are not trimmed, so a list a, b matches only text containing " b" with its
        // space. Empty input keeps the previous list.
        keywords = value.split(",");
    }
}
