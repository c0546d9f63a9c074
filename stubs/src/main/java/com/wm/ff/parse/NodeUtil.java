/* Small stand-in for the host's flat-file parser API, written for this module: loads namespace nodes
   (found by Resources.getNSNodeFile). A node.xml whose root element is <schema> is a flat-file schema
   (see the README for its form); any other node is returned as its XML document. Loaded nodes are kept. */
package com.wm.ff.parse;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.wm.app.b2b.server.Server;

public class NodeUtil
{
	private static final Map<String, Object> _cache = new HashMap<String, Object>();

	/** the node, or null when no package has it */
	public static Object getNode(String nsName) throws StorageException
	{
		File f = Server.getResources().getNSNodeFile(nsName);
		if (f != null && !f.isFile())
			f = null;
		if (f == null)
			return null;
		synchronized (_cache)
		{
			Object node = _cache.get(f.getPath());
			if (node == null)
				_cache.put(f.getPath(), node = load(nsName, f));
			return node;
		}
	}

	public static DocumentDefinition getDocument(String nsName) throws StorageException
	{
		Object node = getNode(nsName);
		if (!(node instanceof DocumentDefinition))
			throw new StorageException(node == null ? "Flat-file schema " + nsName + " not found"
					: nsName + " is not a flat-file schema");
		return (DocumentDefinition) node;
	}

	private static Object load(String nsName, File f) throws StorageException
	{
		Document doc;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f);
		} catch (Exception e) {
			throw new StorageException("Cannot read " + nsName + " (" + f + "): " + e, e);
		}
		Element root = doc.getDocumentElement();
		if (!root.getTagName().equals("schema"))
			return doc;
		DocumentDefinition d = new DocumentDefinition(nsName);
		d._root = container(root, d);
		for (Element def : children(root, "recordDef"))
			d._records.put(def.getAttribute("name"), definition(def));
		return d;
	}

	private static OrderedNodeContainer container(Element parent, DocumentDefinition d)
	{
		List<NodeUsage> usages = new ArrayList<NodeUsage>();
		for (Element e : children(parent, "record"))
		{
			String name = e.getAttribute("name");
			NodeUsage u = new NodeUsage(name, attr(e, "alt", name), bool(e, "mandatory"), number(e, "max", 1),
					bool(e, "undefinedData"), 0, -1, d);
			u._children = children(e, "record").isEmpty() ? null : container(e, d);
			usages.add(u);
		}
		return new OrderedNodeContainer(usages);
	}

	private static NodeDefinition definition(Element parent)
	{
		List<NodeUsage> usages = new ArrayList<NodeUsage>();
		for (Element e : children(parent, null))
		{
			String name = e.getAttribute("name");
			NodeUsage u = new NodeUsage(name, attr(e, "alt", name), bool(e, "mandatory"), 1, false,
					number(e, "minLength", 0), number(e, "maxLength", -1), null);
			if (e.getTagName().equals("composite"))
				u._components = definition(e);
			usages.add(u);
		}
		return new NodeDefinition(parent.getAttribute("name"), usages.toArray(new NodeUsage[0]));
	}

	private static List<Element> children(Element parent, String tag)
	{
		List<Element> out = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (tag == null || tag.equals(((Element) n).getTagName())))
				out.add((Element) n);
		return out;
	}

	private static String attr(Element e, String name, String dflt)
	{
		return e.hasAttribute(name) ? e.getAttribute(name) : dflt;
	}

	private static boolean bool(Element e, String name)
	{
		return "true".equals(e.getAttribute(name));
	}

	private static int number(Element e, String name, int dflt)
	{
		String v = e.getAttribute(name);
		return v.length() == 0 ? dflt : "unbounded".equals(v) ? -1 : Integer.parseInt(v);
	}
}
