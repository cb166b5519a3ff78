/*
 * Maps the help topic numbers 1..16 to constant names and back. name and stringValueOf walk the
 * same chain of checks and differ only in what a number outside 1..16 gives. valueOf runs the
 * reverse chain, so any name returned for 1..16 parses back to the same number. The three chains
 * must keep identical pairs: changing a name in one without the others breaks that round trip.
 */
package jaldaTia;

import java.util.Objects;

/**
 * Converts HelpMeUseType values, stored as plain ints 1..16, to and from their constant names. 0
 * is not used.
 */
public final class HelpMeUseTypeNames {

    /**
     * Only 1..16 are accepted. Any other value throws NullPointerException through "throw null".
     */
    public static String name(int i) {
        // The checks run in ascending order and each one returns, so exactly one branch applies.
        // For example, 5 fails the first four tests and returns EDIT_NOTE.
        if (i == 1) {
            return "NONE";
        }
        if (i == 2) {
            return "MEASURE_METAS";
        }
        if (i == 3) {
            return "OCTAVA";
        }
        if (i == 4) {
            return "DYNAMIC";
        }
        if (i == 5) {
            return "EDIT_NOTE";
        }
        if (i == 6) {
            return "EDIT_REST";
        }
        if (i == 7) {
            return "EDIT_TRIPLET";
        }
        if (i == 8) {
            return "CREATE_CLEFF_NOTE";
        }
        if (i == 9) {
            return "CREATE_SPECIAL_NOTE";
        }
        if (i == 10) {
            return "CREATE_TRIPLET";
        }
        if (i == 11) {
            return "EDIT_LYRIC";
        }
        if (i == 12) {
            return "CHOOSE_SOUNDFONT";
        }
        if (i == 13) {
            // Unlike the other names this one is mixed case, and valueOf matches it
            // case-sensitively.
            return "Settings";
        }
        if (i == 14) {
            return "EDIT_INSTRUMENT";
        }
        if (i == 15) {
            return "REPEAT";
        }
        // Reaching this test means i is not 1..15. Then 16 falls through to COMPLAINTS, and every
        // other value, including 0 and negatives, throws.
        if (i != 16) {
            throw null;
        }
        return "COMPLAINTS";
    }

    /**
     * Same mapping as name, but an out-of-range value returns the text "null" instead of throwing.
     */
    public static String stringValueOf(int i) {
        if (i == 1) {
            return "NONE";
        }
        if (i == 2) {
            return "MEASURE_METAS";
        }
        if (i == 3) {
            return "OCTAVA";
        }
        if (i == 4) {
            return "DYNAMIC";
        }
        if (i == 5) {
            return "EDIT_NOTE";
        }
        if (i == 6) {
            return "EDIT_REST";
        }
        if (i == 7) {
            return "EDIT_TRIPLET";
        }
        if (i == 8) {
            return "CREATE_CLEFF_NOTE";
        }
        if (i == 9) {
            return "CREATE_SPECIAL_NOTE";
        }
        if (i == 10) {
            return "CREATE_TRIPLET";
        }
        if (i == 11) {
            return "EDIT_LYRIC";
        }
        if (i == 12) {
            return "CHOOSE_SOUNDFONT";
        }
        if (i == 13) {
            return "Settings";
        }
        if (i == 14) {
            return "EDIT_INSTRUMENT";
        }
        if (i == 15) {
            return "REPEAT";
        }
        // This is the four-letter text "null", not a null reference. A caller testing the result
        // against null therefore sees a value, and valueOf given this text throws
        // IllegalArgumentException.
        if (i != 16) {
            return "null";
        }
        return "COMPLAINTS";
    }

    /**
     * Inverse of name. The match is exact and case-sensitive. Null throws NullPointerException
     * with "Name is null", and an unknown name throws IllegalArgumentException.
     */
    public static int valueOf(String str) {
        // Testing for null first gives the exception a fixed message. Otherwise it would come,
        // without a message, from the first equals call on str.
        Objects.requireNonNull(str, "Name is null");
        if (str.equals("NONE")) {
            return 1;
        }
        if (str.equals("MEASURE_METAS")) {
            return 2;
        }
        if (str.equals("OCTAVA")) {
            return 3;
        }
        if (str.equals("DYNAMIC")) {
            return 4;
        }
        if (str.equals("EDIT_NOTE")) {
            return 5;
        }
        if (str.equals("EDIT_REST")) {
            return 6;
        }
        if (str.equals("EDIT_TRIPLET")) {
            return 7;
        }
        if (str.equals("CREATE_CLEFF_NOTE")) {
            return 8;
        }
        if (str.equals("CREATE_SPECIAL_NOTE")) {
            return 9;
        }
        if (str.equals("CREATE_TRIPLET")) {
            return 10;
        }
        if (str.equals("EDIT_LYRIC")) {
            return 11;
        }
        if (str.equals("CHOOSE_SOUNDFONT")) {
            return 12;
        }
        if (str.equals("Settings")) {
            return 13;
        }
        if (str.equals("EDIT_INSTRUMENT")) {
            return 14;
        }
        if (str.equals("REPEAT")) {
            return 15;
        }
        if (str.equals("COMPLAINTS")) {
            return 16;
        }
        // The message follows the form Enum.valueOf uses for HelpMeUseType, so an unknown name
        // fails with the same wording as the enum's own lookup.
        throw new IllegalArgumentException("No enum constant jaldaTia.HelpMeUseType.".concat(str));
    }
}
