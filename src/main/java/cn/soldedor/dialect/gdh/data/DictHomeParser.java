/*
 * Parses an XML string into the version, title, content and url fields. It walks the root's direct
 * element children, takes the text of version, and reads icon, title, content and url inside each
 * para element. Only version has a getter, and a field keeps its earlier value when a later call
 * does not set it.
 */
package cn.soldedor.dialect.gdh.data;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 解析词典主页面配置信息的XML，例如:
 * <dict><version>...</version><para>...</para></dict>
 * 
 */
public final class DictHomeParser {

	private String version = null;
	private String content = null;
	private String url = null;
	private String title = null;
	

	public final String getVersion() {
		return version;
	}

	/**
	 * Any exception is caught and logged together with the input string; the caller gets no signal
	 * and has to check the fields instead.
	 */
	public final void parseXml(String xmlString) {
		try {
			InputStream is = new ByteArrayInputStream(
					xmlString.getBytes("UTF-8"));
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setIgnoringComments(true);
			dbf.setIgnoringElementContentWhitespace(true);
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(is);
			Element rootElement = doc.getDocumentElement();
			NodeList childNodes = rootElement.getChildNodes();

			for (int i = 0; i < childNodes.getLength(); i++) {

				final Node childNode = childNodes.item(i);
				String nodeName = childNodes.item(i).getNodeName();

				if (Node.ELEMENT_NODE != childNode.getNodeType()) {
					continue;
				}
				if (nodeName.equals("version")) {
					// An empty version element gives an empty version, and the paras are still read.
					version = XmlParser.extractNodeText(childNodes.item(i));
				}
				else if (nodeName.equals("para")) {
					NodeList paraNodes = childNodes.item(i).getChildNodes();
					// flag starts false for each para and becomes true only at an icon whose text
					// is 2. A title is therefore kept only when it follows such an icon in the
					// same para; a title placed before the icon is dropped.
					boolean flag = false;
					for (int j = 0; j < paraNodes.getLength(); j++) {
						final Node node = paraNodes.item(j);
						if (Node.ELEMENT_NODE != node.getNodeType()) {
							continue;
						}
						nodeName = paraNodes.item(j).getNodeName();
						String value = XmlParser.extractNodeText(paraNodes
								.item(j));
						if (nodeName.equals("icon")) {
							if ("2".equals(value)) {
								flag = true;
							}
						} else if (nodeName.equals("title")) {
							if (flag) {
								title = value;
							}
						} else if (nodeName.equals("content")) {
							// Every para that has content or url overwrites the earlier value, so
							// the last such para wins.
							content = value;
						} else if (nodeName.equals("url")) {
							url = value;
						}
					}
				} 
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("parser dicthome", xmlString);
		}
	}

	
}
