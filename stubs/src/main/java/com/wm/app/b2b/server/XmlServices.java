/* Small stand-in for the host server's API, written for this module: the host's pub.xml services,
   on the JDK's XML parser. A document is the root element's name with the element's value: an element
   with child elements is an IData of them, any other element is its text (format.xml and the document
   types it is checked against have no attributes and no repeated elements). */
package com.wm.app.b2b.server;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;

public class XmlServices
{
	/** xmldata (String) -> node (the parsed org.w3c.dom.Document) */
	public static void xmlStringToXMLNode(IData pipeline) throws ServiceException
	{
		String xml = ValuesEmulator.getString(pipeline, "xmldata");
		if (xml == null)
			throw new ServiceException("Input xmldata is missing");
		try {
			javax.xml.parsers.DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			builder.setErrorHandler(new DefaultHandler());
			ValuesEmulator.put(pipeline, "node", builder.parse(new InputSource(new StringReader(xml))));
		} catch (Exception e) {
			throw new ServiceException(e.getMessage());
		}
	}

	/** node (a Document or an Element) -> document (IData) */
	public static void xmlNodeToDocument(IData pipeline) throws ServiceException
	{
		Object node = ValuesEmulator.get(pipeline, "node");
		if (node instanceof Document)
			node = ((Document)node).getDocumentElement();
		if (!(node instanceof Element))
			throw new ServiceException("Input node is not an XML node");
		Element root = (Element)node;
		IData document = IDataFactory.create();
		ValuesEmulator.put(document, root.getTagName(), value(root));
		ValuesEmulator.put(pipeline, "document", document);
	}

	private static Object value(Element e)
	{
		IData d = null;
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
			{
				if (d == null)
					d = IDataFactory.create();
				ValuesEmulator.put(d, ((Element)n).getTagName(), value((Element)n));
			}
		return d != null ? d : e.getTextContent();
	}
}
