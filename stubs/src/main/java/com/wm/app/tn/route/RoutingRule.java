/* Small stand-in for the trading-networks API, written for this module: a processing rule (matched by
   sender, receiver and doc type name; null matches any) and its pre-routing flags. */
package com.wm.app.tn.route;

import com.wm.app.tn.doc.BizDocEnvelope;

public class RoutingRule
{
	private final String sender, receiver, docTypeName;
	private final PreRoutingFlags flags;

	public RoutingRule(String sender, String receiver, String docTypeName, PreRoutingFlags flags)
	{
		this.sender = sender;
		this.receiver = receiver;
		this.docTypeName = docTypeName;
		this.flags = flags;
	}

	public PreRoutingFlags getPreRoutingFlags() { return flags; }

	boolean matches(BizDocEnvelope doc)
	{
		return (sender == null || sender.equals(doc.getSenderId())) && (receiver == null || receiver.equals(doc.getReceiverId()))
			&& (docTypeName == null || (doc.getDocType() != null && docTypeName.equals(doc.getDocType().getName())));
	}
}
