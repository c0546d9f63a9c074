/* Small stand-in for the trading-networks API, written for this module: how an attribute's value is
   taken from the values a query found (function -1: the first value; 99 (custom): what the service
   args[0] makes of them). */
package com.wm.app.tn.doc;

import java.io.Serializable;

import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSName;

public class BizDocAttributeTransform implements Serializable
{
	private static final long serialVersionUID = 1L;
	private static final int FN_NONE = -1;

	private BizDocAttribute attribute;
	private int function = FN_NONE;
	private String[] args;

	public BizDocAttributeTransform()
	{
	}

	public BizDocAttributeTransform(BizDocAttribute attribute, int function, String[] args, int preFunction, String[] preArgs)
	{
		this.attribute = attribute;
		this.function = function;
		this.args = args;
	}

	public BizDocAttribute getAttribute() { return attribute; }
	public void setAttribute(BizDocAttribute attribute) { this.attribute = attribute; }
	public int getFunction() { return function; }

	public String getFunctionName()
	{
		return function == FN_NONE ? "None" : "Custom";
	}

	/** no values (null) is an error: there is nothing to transform, and the attribute keeps its value */
	public Object apply(String[] values) throws Exception
	{
		if (values == null)
			throw new IllegalArgumentException("No values to transform for " + this);
		return values.length == 0 ? null : values[0];
	}

	/** function 99 (custom): invokes the service args[0] ("folder:name") on pipeline with the values as "values";
	    the result is the service's "newValue" */
	public Object applyCustom(String[] values, IData pipeline) throws Exception
	{
		ValuesEmulator.put(pipeline, "values", values);
		return ValuesEmulator.get(Service.doInvoke(NSName.create(args[0]), pipeline), "newValue");
	}

	public static void validateAndSetSender(BizDocEnvelope env, String id)
	{
		env.setSenderId(id);
	}

	public static void validateAndSetSender(BizDocEnvelope env, String id, String raw)
	{
		env.setSenderId(id);
	}

	public static void validateAndSetReceiver(BizDocEnvelope env, String id)
	{
		env.setReceiverId(id);
	}

	public static void validateAndSetReceiver(BizDocEnvelope env, String id, String raw)
	{
		env.setReceiverId(id);
	}

	public static void convertEmptyStringsToNull(String[] values)
	{
		for (int i = 0; values != null && i < values.length; i++)
			if (values[i] != null && values[i].length() == 0)
				values[i] = null;
	}

	public String toString()
	{
		return (attribute == null ? "" : attribute.getName()) + " " + getFunctionName();
	}
}
