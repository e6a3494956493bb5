/*
 * DOM helpers for reading a server's XML reply: parse turns text into a Document or null, and
 * getText reads the text of a NodeList's first node.
 */
package com.sydedor.AdPublisher;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XmlUtils {
	// 解析XML文本，不是XML时返回null
	public static Document parse(String xml) {
		try {
			// Uses the factory's default settings; any parse or setup exception becomes a logged
			// error and a null result, so callers must check for null.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			AdLogger.error("DTN.AdPublisher", "XML parse error: " + e);
			return null;
		}
	}

	// 第一个节点的文本，列表为空时返回null
	public static String getText(NodeList list) {
		if (list.getLength() == 0) {
			return null;
		}
		// getTextContent joins all descendant text, so text in nested elements is included.
		return list.item(0).getTextContent();
	}
}
