/*
 * Pulls the text of a single named element out of an XML string with the DOM parser.
 * extractTagText parses the string and locates the element. extractNodeText then joins that
 * element's direct text children and turns the entity references, left unexpanded by the parser
 * settings, back into characters.
 */
package cn.soldedor.dialect.gdh.data;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class XmlParser {
    public static String extractTagText(String xml, String tagName) {
        String result = null;
        
        try {
            ByteArrayInputStream byteArrayStream = new ByteArrayInputStream(xml.getBytes("UTF-8"));
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            docBuilderFactory.setIgnoringComments(true);
            docBuilderFactory.setIgnoringElementContentWhitespace(true);
            // With expansion off, references remain as ENTITY_REFERENCE_NODE children, which
            // extractNodeText resolves itself.
            docBuilderFactory.setExpandEntityReferences(false);
            DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
            Document document = docBuilder.parse(byteArrayStream);
            Element root = document.getDocumentElement();
            NodeList tags = root.getElementsByTagName(tagName);
            // The search covers the root's descendants, and only an exact single match yields
            // text, while none or several matches return null.
            if (tags.getLength() == 1) {
                Node tagNode = tags.item(0);
                result = extractNodeText(tagNode);
            }
        } catch (Exception e) {
            // Any failure is logged with the whole XML and yields null, including a malformed
            // document or a NumberFormatException from extractNodeText.
            Log.e("parser target node value", xml, e);
        }
        
        return result;
    }
    
    public static String extractNodeText(Node node) {
        StringBuilder builder = new StringBuilder();
        Node child = node.getFirstChild();
        // Only direct children are read, so text inside nested elements is not included.
        while (child != null) {
            if (Node.TEXT_NODE == child.getNodeType()) {
                builder.append(child.getNodeValue());
            } else if (Node.ENTITY_REFERENCE_NODE == child.getNodeType()) {
                // Unexpanded reference: a character reference is named '#' and its decimal or 'x' and
                // hexadecimal code, the others are the five named ones of XML
                String entityRef = child.getNodeName();
                int named = Arrays.asList("amp", "lt", "gt", "quot", "apos").indexOf(entityRef);
                if (named >= 0) {
                    // The position in the names list selects the matching character, so "lt" at
                    // index 1 gives '<'.
                    builder.append("&<>\"'".charAt(named));
                } else if (entityRef != null && entityRef.length() > 0) {
                    String digits = entityRef.substring(1);
                    // For "#x41" digits is "x41", parsed as hex 41 = 65, giving 'A', while "#65"
                    // parses as decimal 65 to the same code point, and any other name makes
                    // parseInt throw.
                    int code = digits.startsWith("x") ? Integer.parseInt(digits.substring(1), 16)
                            : Integer.parseInt(digits);
                    builder.appendCodePoint(code);
                }
            }
            child = child.getNextSibling();
        }
        return builder.toString();
    }
}
