/*
 * Static helpers that map small integer codes, starting at 1, to names, charset strings and
 * boolean flags, plus a few string-building and logging shortcuts. Each lookup is a chain of
 * equality checks whose last accepted code is caught by a final inequality test. Codes outside the
 * accepted range, including 0 and negatives, either throw NullPointerException via throw null or,
 * in the name lookups, return the literal string "null". parseHttpMethod reverses httpMethodName
 * for codes 1 to 8.
 */
package app.compat;

import android.util.Log;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

import kotlinx.coroutines.android.AndroidDispatcherFactory;

public final class EnumNames {

    public static String concatThree(String name, String value, String item){
        return new StringBuilder(name).append(value).append(item).toString();
    }

    /**
     * Mutates the caller's builder, so both strings stay appended after return and a later call on
     * the same builder also returns this text.
     */
    public static String appendAndGet(StringBuilder sb, String name, String value) {
        sb.append(name);
        sb.append(value);
        return sb.toString();
    }


    /**
     * item is the log tag; only name followed by value forms the message.
     */
    public static void logConcat(String name, String value, String item) {
        Log.d(item, new StringBuilder(name).append(value).toString());
    }

    /**
     * The int is appended to the caller's builder before logging and stays there; for example, a
     * builder holding "n=" with val 5 logs n=5 under tag item.
     */
    public static void logAppendInt(StringBuilder builder, int val, String item) {
        builder.append(val);
        Log.d(item, builder.toString());
    }

    /**
     * Returns a new array on each call with codes 1 through 10, the full range only isBlockFlag
     * accepts.
     */
    public static int[] _values() {
        return new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
    }

    /**
     * True only for 2, 3 and 5, false for 1, 4, 6, 7 and 8; 9 and 10 from _values throw
     * NullPointerException.
     */
    public static boolean isStrictFlag(int val) {
        if (val == 1) return false;
        if (val == 2) return true;
        if (val == 3) return true;
        if (val == 4) return false;
        if (val == 5) return true;
        if (val == 6) return false;
        if (val == 7) return false;
        if (val != 8) throw null;
        return false;
    }

    /**
     * True for 2 and 4, false for 1, 3 and 5; anything else throws NullPointerException.
     */
    public static boolean isInlineFlag(int val) {
        if (val == 1) return false;
        if (val == 2) return true;
        if (val == 3) return false;
        if (val == 4) return true;
        if (val != 5) throw null;
        return false;
    }

    /**
     * Accepts all of 1 to 10: true for 1, 9 and 10, false for 2 through 8.
     */
    public static boolean isBlockFlag(int val) {
        if (val == 1) return true;
        if (val == 2) return false;
        if (val == 3) return false;
        if (val == 4) return false;
        if (val == 5) return false;
        if (val == 6) return false;
        if (val == 7) return false;
        if (val == 8) return false;
        if (val == 9) return true;
        if (val != 10) throw null;
        return true;
    }

    /**
     * Codes 1 to 5 give UTF-8 and the byte-order-specific UTF-16 and UTF-32 names; any other code
     * throws NullPointerException.
     */
    public static String charsetName(int val) {
        if (val == 1) return "UTF-8";
        if (val == 2) return "UTF-16BE";
        if (val == 3) return "UTF-16LE";
        if (val == 4) return "UTF-32BE";
        if (val != 5) throw null;
        return "UTF-32LE";
    }

    /**
     * Any Throwable raised while constructing AndroidDispatcherFactory is rethrown as
     * ServiceConfigurationError keeping its message and cause; on success the iterator yields
     * exactly one factory.
     */
    public static Iterator loadDispatcherFactories() {
        try {
            kotlinx.coroutines.internal.MainDispatcherFactory[] factories = {new AndroidDispatcherFactory()};
            return Arrays.asList(factories).iterator();
        } catch (Throwable e) {
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
    }
    /**
     * Ignores its arguments and always throws NullPointerException, as does rejectObject below, so
     * neither returns normally.
     */
    public static void rejectClassArgs(int first, int second, Class type) {
        throw null;
    }

    public static void rejectObject(Object obj) {
        throw null;
    }

    public static String httpMethodName(int n) {
        if (n == 1) return "GET";
        if (n == 2) return "POST";
        if (n == 3) return "PUT";
        if (n == 4) return "DELETE";
        if (n == 5) return "PATCH";
        if (n == 6) return "HEAD";
        if (n == 7) return "OPTIONS";
        if (n != 8) throw null;
        return "TRACE";
    }

    /**
     * Unlike the flag lookups, an unknown code does not throw: 0 or 4 returns the four-letter
     * string "null", not a null reference.
     */
    public static String changeTypeName(int val) {
        if (val == 1) return "NONE";
        if (val == 2) return "ADDING";
        if (val != 3) return "null";
        return "REMOVING";
    }

    /**
     * For example, 6 gives TOP and 9 gives the string "null".
     */
    public static String anchorName(int value) {
        if (value == 1) return "UNKNOWN";
        if (value == 2) return "HORIZONTAL_DIMENSION";
        if (value == 3) return "VERTICAL_DIMENSION";
        if (value == 4) return "LEFT";
        if (value == 5) return "RIGHT";
        if (value == 6) return "TOP";
        if (value == 7) return "BOTTOM";
        if (value != 8) return "null";
        return "BASELINE";
    }

    /**
     * Code 1 yields the uppercase name "NULL", which differs from the lowercase "null" returned
     * for codes outside 1 to 16.
     */
    public static String documentTypeName(int value) {
        if (value == 1) return "NULL";
        if (value == 2) return "ARCHIVE";
        if (value == 3) return "AUDIO";
        if (value == 4) return "AUDIO_PLAY";
        if (value == 5) return "BITTORRENT";
        if (value == 6) return "DOCUMENT";
        if (value == 7) return "HTML";
        if (value == 8) return "MOVIE";
        if (value == 9) return "MOVIE_PLAY";
        if (value == 10) return "PRESENTATION";
        if (value == 11) return "RTF";
        if (value == 12) return "SPREADSHEET";
        if (value == 13) return "TEXT";
        if (value == 14) return "IMAGE";
        if (value == 15) return "TIME_CATEGORY";
        if (value != 16) return "null";
        return "MUSIC_CATEGORY";
    }

    /**
     * Same table as httpMethodName, but an unknown code returns "null" instead of throwing.
     */
    public static String requestMethodName(int method) {
        if (method == 1) return "GET";
        if (method == 2) return "POST";
        if (method == 3) return "PUT";
        if (method == 4) return "DELETE";
        if (method == 5) return "PATCH";
        if (method == 6) return "HEAD";
        if (method == 7) return "OPTIONS";
        if (method != 8) return "null";
        return "TRACE";
    }

    public static String tokenTypeName(int val) {
        if (val == 1) return "Doctype";
        if (val == 2) return "StartTag";
        if (val == 3) return "EndTag";
        if (val == 4) return "Comment";
        if (val == 5) return "Character";
        if (val != 6) return "null";
        return "EOF";
    }

    /**
     * Matching is exact and case-sensitive: "get" throws IllegalArgumentException whose message
     * ends with that name, and null throws NullPointerException before any comparison. Round trip:
     * parseHttpMethod(httpMethodName(5)) is 5.
     */
    public static int parseHttpMethod(String name) {
        if (name != null) {
            if (name.equals("GET"))
                return 1;
            if (name.equals("POST"))
                return 2;
            if (name.equals("PUT"))
                return 3;
            if (name.equals("DELETE"))
                return 4;
            if (name.equals("PATCH"))
                return 5;
            if (name.equals("HEAD"))
                return 6;
            if (name.equals("OPTIONS"))
                return 7;
            if (name.equals("TRACE"))
                return 8;
            throw new IllegalArgumentException("No enum constant org.jsoup.Connection.Method.".concat(name));
        }
        throw new NullPointerException("Name is null");
    }
}
