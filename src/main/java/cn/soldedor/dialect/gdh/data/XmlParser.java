package cn.soldedor.dialect.gdh.data;

import android.util.Log;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class XmlParser {
    /**
     * Returns the text of the single element named tagName anywhere under the root, or null when
     * there are zero or several matches or parsing throws.
     */
    public static String extractTagText(String xml, String tagName) {
        String result = null;
        
        try {
            ByteArrayInputStream byteArrayStream = new ByteArrayInputStream(xml.getBytes("UTF-8"));
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            docBuilderFactory.setIgnoringComments(true);
            docBuilderFactory.setIgnoringElementContentWhitespace(true);
            // Entity references stay as nodes so extractNodeText can turn them into characters
            // itself.
            docBuilderFactory.setExpandEntityReferences(false);
            DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
            Document document = docBuilder.parse(byteArrayStream);
            Element root = document.getDocumentElement();
            NodeList tags = root.getElementsByTagName(tagName);
            // Exactly one match is required; duplicates yield null rather than picking one.
            if (tags.getLength() == 1) {
                Node tagNode = tags.item(0);
                result = extractNodeText(tagNode);
            }
        } catch (Exception e) {
            // The whole input document is logged as the message on any failure.
            Log.e("parser target node value", xml, e);
        }
        
        return result;
    }
    
    /**
     * Concatenates only the direct text and entity-reference children; nested elements are
     * skipped.
     */
    public static String extractNodeText(Node node) {
        StringBuilder builder = new StringBuilder();
        Node child = node.getFirstChild();
        while (child != null) {
            if (Node.TEXT_NODE == child.getNodeType()) {
                builder.append(child.getNodeValue());
            } else if (Node.ENTITY_REFERENCE_NODE == child.getNodeType()) {
                // Unexpanded character reference: the name after its first character is the char code
                String entityRef = child.getNodeName();
                if (entityRef != null && entityRef.length() > 0) {
                    // Throws NumberFormatException when the name after the first character is not
                    // decimal digits.
                    int code = Integer.parseInt(entityRef.substring(1));
                    // The cast keeps only the low 16 bits, so codes above 0xFFFF lose their high
                    // bits.
                    char c = (char) code;
                    builder.append(c);
                }
            }
            child = child.getNextSibling();
        }
        return builder.toString();
    }
}
