/*
 * One regex pass removes the characters. Null gives an empty string, as does a title made only of
 * dropped characters.
 */
package app.prefs;

/**
 * Makes a work's title usable as a file name: the characters a file system refuses
 * (\ / : * ? " < > |) and control characters such as line breaks are dropped.
 */
public class NameSanitizer {
    public static String sanitize(String name) {
        if (name == null) {
            return "";
        }
        return name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "");
    }
}
