/* Small stand-in for the trading-networks API, written for this module: the doc type used when no server
   runs; it recognizes nothing and keeps a document's content as given. */
package com.wm.app.tn.doc;

import java.util.Vector;

import com.wm.app.tn.err.ActivityLogEntry;
import com.wm.data.IData;
import com.wm.data.IDataFactory;

public class TestDocType extends BizDocType
{
	private static final long serialVersionUID = 1L;

	public boolean isType(IData pipeline) { return false; }
	public boolean recognize(IData pipeline) { return false; }

	public BizDocEnvelope createEnvelope(IData pipeline)
	{
		return newEnvelope();
	}

	public IData createPipeline(BizDocEnvelope env)
	{
		return IDataFactory.create(new Object[][] {{"bizdoc", env}});
	}

	public BizDocType copy()
	{
		TestDocType t = new TestDocType();
		t.setIData(getIData());
		return t;
	}

	public byte[] getContentBytes(BizDocEnvelope env) { return env.getContentBytes(); }
	public void setContentBytes(BizDocEnvelope env, byte[] bytes) { env.setContentBytes(bytes); }
	public String getContentType(BizDocEnvelope env) { return "application/octet-stream"; }
	public void compare(BizDocType oldType, BizDocType newType, Vector<ActivityLogEntry> logs) { }
}
