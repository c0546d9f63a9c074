/* Small stand-in for the trading-networks API, written for this module: a labelled link between two documents. */
package com.wm.app.tn.doc;

import java.io.Serializable;

public class BizDocRelationship implements Serializable
{
	private static final long serialVersionUID = 1L;
	private final String from, to, relationship;

	public BizDocRelationship(String from, String to, String relationship)
	{
		this.from = from;
		this.to = to;
		this.relationship = relationship;
	}

	public String getFrom() { return from; }
	public String getTo() { return to; }
	public String getRelationship() { return relationship; }
}
