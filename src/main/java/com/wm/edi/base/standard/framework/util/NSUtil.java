package com.wm.edi.base.standard.framework.util;

import java.io.IOException;

import com.wm.ff.parse.NodeUtil;
import com.wm.ff.parse.OrderedNodeContainer;
import com.wm.ff.parse.StorageException;

/**
 * Names of the flat-file schemas and dictionaries of the EDI standards in the namespace.
 */
public class NSUtil
{
	/** the flat-file schema of the TRADACOMS envelope (STX, BAT, MHD, RSG, MTR, EOB, END), in WmEDIforTN */
	public static final String TRADACOMS_ENVELOPE = "EDIFFSchema.Tradacoms:Envelope";

	/**
	 * The record structure of the TRADACOMS envelope: STX, holding batches (BAT ... EOB), messages
	 * (MHD ... MTR) and END.
	 */
	public static OrderedNodeContainer getTRADACOMSenv() throws IOException
	{
		try {
			return NodeUtil.getDocument(TRADACOMS_ENVELOPE).getNodeUsageContainer();
		} catch (StorageException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * The flat-file dictionary of a standard and version: EDIFFSchema.&lt;standard&gt;.V&lt;version&gt;:Dictionary
	 */
	public static String buildFFDictionaryName(String standard, String version)
	{
		return "EDIFFSchema." + folderName(standard) + ".V" + version + ":Dictionary";
	}

	/**
	 * The flat-file schema of a transaction: EDIFFSchema.&lt;standard&gt;.V&lt;version&gt;:T&lt;name&gt;;
	 * for TRADACOMS, of a message of a file: EDIFFSchema.Tradacoms.V&lt;version&gt;.T&lt;name&gt;:M&lt;message&gt;
	 */
	public static String buildFFSchemaName(String standard, String version, String name, String message) throws IOException
	{
		if (standard == null || version == null || name == null)
			throw new IOException("standard, version and name are needed for a schema name");
		String folder = "EDIFFSchema." + folderName(standard) + ".V" + version;
		if (!standard.equalsIgnoreCase("TRADACOMS"))
			return folder + ":T" + name;
		if (message == null)
			throw new IOException("a TRADACOMS schema name needs the message");
		return folder + ".T" + name + ":M" + message;
	}

	private static String folderName(String standard)
	{
		return "TRADACOMS".equalsIgnoreCase(standard) ? "Tradacoms" : standard;
	}
}
