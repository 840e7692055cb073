/*
 * Compares two cover addresses case-insensitively after trimming them and cutting off the
 * fragment, the query and a leading http or https scheme.
 */
package com.galdarex.fishes.ui.exportshare;

/**
 * Tells whether a cover address names the given image: the scheme (http or https), a query and
 * a fragment are ignored; null or empty never matches.
 */
final class CoverUrlMatcher {

    private CoverUrlMatcher() {
    }

    static boolean matches(String url, String expected) {
        if (url == null || url.isEmpty() || expected == null) {
            return false;
        }
        return normalize(url).equalsIgnoreCase(normalize(expected));
    }

    private static String normalize(String url) {
        String result = url.trim();
        // The fragment is cut first, so in "a/b.jpg#x?y" the '?' goes with the fragment, leaving
        // "a/b.jpg".
        int cut = result.indexOf('#');
        if (cut >= 0) {
            result = result.substring(0, cut);
        }
        cut = result.indexOf('?');
        if (cut >= 0) {
            result = result.substring(0, cut);
        }
        return result.replaceFirst("^(?i)https?://", "");
    }
}
