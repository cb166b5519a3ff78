/*
 * In-memory XML tree node holding an element name, attributes and ordered children; text is stored
 * as child nodes named ":text" that carry the text in a ":text" attribute.
 */
package xml.unoptimized

import xml.NameValuePairList

class XmlObject(val nodeName: String, val attrs: NameValuePairList) {
    val children = ArrayList<XmlObject>()
    val isTextNode = nodeName == ":text"
    val text: String
        get() = attrs.getAttributeValue(":text")
    val textChildren: List<String>
        get() = children.filter{ it.isTextNode }.map { it.text }

    fun makeString(s:String, builder: StringBuilder)
    {
        // Indentation grows by one tab per depth, attributes print as a bracketed list such as
        // [id='a'], and each child is followed by CRLF.
        builder.append("${s}<${nodeName} ${attrs.map { "${it.nameString!!}='${it.value}'" }}> ")
        for(child in children)
        {
            child.makeString(s="${s}\t", builder)
            builder.append("\r\n")
        }
        builder.append("\r\n</${nodeName}>")

    }
    override fun toString(): String {
        val  builder = StringBuilder()
        makeString("", builder)
        return builder.toString()
    }

    /**
     * Children are not compared, so nodes with the same name and attributes are equal whatever
     * their subtrees; hashCode follows the same rule.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is XmlObject) return false

        if (nodeName != other.nodeName) return false
        if (attrs != other.attrs) return false

        return true
    }

    override fun hashCode(): Int {
        var result = nodeName.hashCode()
        result = 31 * result + attrs.hashCode()
        return result
    }

}
