package xml;

/**
 * Receives an XML document as a stream of elements, texts and closings.
 */
public interface XmlCursor {
    void newElement(String name, NameValuePairList attributes, boolean closeImmediately);

    void textElement(String text);

    void closeElement(String name);
}
