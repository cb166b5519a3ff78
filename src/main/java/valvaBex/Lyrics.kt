/*
 * Splits a lyric line into display syllables. Characters up to ' ' are trimmed from both ends, and
 * blank input yields an empty list. Otherwise the text is split on single spaces, hyphenated words
 * are split again, and each word's final piece carries a trailing space.
 */
package valvaBex

import java.util.ArrayList

object Lyrics {
    fun parse(lyric: String): ArrayList<String> {
        // skip leading, then trailing characters <= ' '
        var first = 0
        var last = lyric.length - 1
        var seeking = false
        // One pass: first advances over leading whitespace, then the flag switches to pulling last
        // back. "  ab \n" ends with first 2 and last 3, giving "ab".
        while (first <= last) {
            val checkFirst = if (seeking) last else first
            val whitespace = lyric[checkFirst] <= ' '
            if (seeking) {
                if (!whitespace) {
                    break
                }
                last--
            } else {
                if (whitespace) {
                    first++
                } else {
                    seeking = true
                }
            }
        }
        val trimmedInput = lyric.subSequence(first, last + 1).toString()
        if (trimmedInput.length == 0) {
            return ArrayList()
        }

        first = 0
        last = lyric.length - 1
        var seeking2 = false

        // Repeats the same scan on lyric, so trimmed matches trimmedInput.
        while (first <= last) {
            val checkFirst = if (seeking2) last else first
            val whitespace = lyric[checkFirst] <= ' '
            if (seeking2) {
                if (!whitespace) {
                    break
                }
                last--
            } else {
                if (whitespace) {
                    first++
                } else {
                    seeking2 = true
                }
            }
        }
        var trimmed = lyric.subSequence(first, last + 1).toString()
        // Hyphenated words become syllables with no trailing space but the last, and other words
        // get one. "la-la la" gives "la", "la ", "la ". Consecutive spaces produce empty words, which are
        // added as a single space.
        val split = trimmed.split(" ")
        // Only ' ' separates words, so tabs or newlines inside the text stay within a word.
        var words = split.toTypedArray();
        val arrayList = ArrayList<String>()
        val iterator = words.iterator()
        while (iterator.hasNext()) {
            val word = iterator.next()
            // A trailing hyphen leaves an empty last piece: "la-" gives "la" and " ".
            if(word.contains("-")) {
                val syllables = word.split("-")
                for (t in syllables.dropLast(1)) {
                    arrayList.add(t)
                }
                arrayList.add("${syllables.last()} ")
            } else {
                arrayList.add("$word ")
            }
        }
        return arrayList
    }
}
