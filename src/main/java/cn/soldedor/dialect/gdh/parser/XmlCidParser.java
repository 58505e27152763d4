package cn.soldedor.dialect.gdh.parser;

import cn.soldedor.dialect.gdh.data.XmlParser;

/**
 * Reads the client id that getcid.php issues: <cid>...</cid>.
 */
public final class XmlCidParser {

	private String cid = null;

	public final boolean parseCid(String xml) {
		this.cid = XmlParser.extractTagText(xml, "cid");
		// false when no cid text was found. The previous cid is overwritten either way.
		return this.cid != null;
	}

	public final String getCid() {
		return this.cid;
	}
}
