/*
 * Parses an XML stream into an XmlObject tree. build drives an Android pull parser and forwards
 * start tags, end tags and non-blank text to cursor. The cursor keeps stack as the path from a
 * synthetic ":root" node down to the open element. Each new element is added to the children of
 * the top of the stack and then pushed, and each end tag pops it. Because stack persists, build is
 * meant to run once per builder. It returns the root, whose children are the document's top-level
 * nodes.
 */
package xml.unoptimized

import android.util.Xml

import java.io.InputStream

import org.xmlpull.v1.XmlPullParser

import xml.NameValuePairList
import xml.XmlCursor

class XmlObjectBuilder(val inputStream: InputStream) {
    /**
     * Index 0 is the synthetic root and must never be popped.
     */
    val stack = ArrayList<XmlObject>().apply{add(XmlObject(":root", NameValuePairList()))}
    val cursor = object: XmlCursor
    {
        override fun newElement(name: String?,
                                attributes: NameValuePairList?, closeImmediately: Boolean) {
            val elemAttrs = XmlObject(name!!, attrs = attributes ?: NameValuePairList())
            stack.lastOrNull()!!.children.add(elemAttrs)
            stack.add(elemAttrs)
            if(closeImmediately)
            {
                stack.removeLast()
            }

        }

        override fun textElement(text: String?) {
            val node = XmlObject(":text", attrs = NameValuePairList().also{it.add(NameValuePairList.NameValuePair(":text", text!!))})
            stack.lastOrNull()!!.children.add(node)
        }

        // Popping the root means there were more end tags than start tags, and the exception
        // reports that imbalance.
        override fun closeElement(name: String?) {
            stack.removeLast()
            if(stack.size == 0)
                throw IndexOutOfBoundsException("stack is empty")

        }

    }
    fun build(): XmlObject
    {
        val parser = Xml.newPullParser() //Create Pull Parser
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
        parser.setInput(inputStream, null)
        val data = mutableListOf<String>()
        var eventType = parser.next()
        while (eventType != XmlPullParser.END_DOCUMENT) {
            when (eventType) {
                XmlPullParser.START_TAG -> {
                    val aName = parser.name
                    val attrs = NameValuePairList()
                    for (i in 0 until parser.attributeCount)
                    {
                        val attrName = parser.getAttributeName(i)
                        val attrValue = parser.getAttributeValue(i)
                        attrs.add(NameValuePairList.NameValuePair(attrName, attrValue))
                    }
                    cursor.newElement(aName, attrs,  false)
                }
                XmlPullParser.END_TAG -> {
                    cursor.closeElement(parser.name)
                }
                XmlPullParser.TEXT -> {
                    // Whitespace-only text between tags is dropped, and kept text is trimmed, so "
                    // hi " becomes "hi".
                    if (parser.text.trim().isNotEmpty()){
                        cursor.textElement(parser.text.trim())
                    }
                }
            }
            eventType = parser.next()
        }
        // More than the root left on the stack means some element was never closed.
        if (this.stack.size > 1) {
            throw Exception("parser failed to close correctly")
        }
        if(this.stack.size <0)
            throw Exception("parse failed to find")
        return this.stack[0]
    }
}
