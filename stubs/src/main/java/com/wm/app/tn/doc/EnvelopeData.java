/* Small stand-in for the trading-networks API, written for this module: an envelope query of a doc type. */
package com.wm.app.tn.doc;

import java.io.Serializable;

public class EnvelopeData implements Serializable
{
	private static final long serialVersionUID = 1L;
	private final String id, query;
	private final BizDocAttributeTransform transform;

	public EnvelopeData(String id, String query, BizDocAttributeTransform transform)
	{
		this.id = id;
		this.query = query;
		this.transform = transform;
	}

	public String getId() { return id; }
	public String getQuery() { return query; }
	public BizDocAttributeTransform getAttributeTransform() { return transform; }
}
