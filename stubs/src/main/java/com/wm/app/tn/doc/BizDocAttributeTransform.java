/* Small stand-in for the trading-networks API, written for this module: how an attribute's value is
   taken from the values a query found (function -1: the first value; FN_ALIAS: the internal id of the
   partner whose external id of type args[0] it is; FN_CONCAT: the values joined; 99 (custom): what the
   service args[0] makes of them). */
package com.wm.app.tn.doc;

import java.io.Serializable;

import com.wm.app.b2b.server.Service;
import com.wm.app.tn.profile.LookupStore;
import com.wm.app.tn.profile.ProfileStore;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSName;

public class BizDocAttributeTransform implements Serializable
{
	private static final long serialVersionUID = 1L;
	public static final int FN_NONE = -1, FN_ALIAS = 0, FN_CONCAT = 1;
	private static final String[] NAMES = {"Alias to Internal ID", "Concatenate"};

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
		return function >= 0 && function < NAMES.length ? NAMES[function] : "None";
	}

	/** no values (null) is an error: there is nothing to transform, and the attribute keeps its value */
	public Object apply(String[] values) throws Exception
	{
		if (values == null)
			throw new IllegalArgumentException("No values to transform for " + this);
		if (values.length == 0)
			return null;
		switch (function)
		{
			case FN_ALIAS:
				return ProfileStore.getInternalID(values[0], LookupStore.getExternalIDType(args[0]));
			case FN_CONCAT:
				return String.join(args != null && args.length > 0 ? args[0] : "", values);
			default:
				return values[0];
		}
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
