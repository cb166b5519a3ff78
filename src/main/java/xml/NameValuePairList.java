/*
 * Holds an element's attributes as name/value pairs searched from the front. A duplicate name
 * keeps both pairs, and lookup returns the earlier one.
 */
package xml;

import java.util.ArrayList;

/**
 * The attributes of one XML element, in document order.
 */
public class NameValuePairList extends ArrayList<NameValuePairList.NameValuePair> {

    /** The value of the first attribute with that name, or null. */
    public String getAttributeValue(String name) {
        for (NameValuePair pair : this) {
            // The argument's equals is called, so a null name throws. A pair whose own name is
            // null just never matches.
            if (name.equals(pair.nameString)) {
                return pair.value;
            }
        }
        return null;
    }

    public static class NameValuePair {
        public final String nameString;
        public final String value;

        public NameValuePair(String name, String value) {
            this.nameString = name;
            this.value = value;
        }

        /**
         * Pairs compare by both fields, nulls included, so contains and remove work by content;
         * hashCode uses the same fields.
         */
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof NameValuePair)) return false;
            NameValuePair other = (NameValuePair) o;
            return java.util.Objects.equals(nameString, other.nameString) && java.util.Objects.equals(value, other.value);
        }

        @Override
        public int hashCode() {
            return java.util.Objects.hash(nameString, value);
        }
    }
}
