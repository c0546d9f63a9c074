/* Small stand-in for the host server's API, written for this module: the server UI's list of solutions.
   A solution is registered by the name of its callback service, which gives the solution's name, url,
   target and text when the UI lists the solutions. */
package com.wm.app.b2b.server;

import java.util.ArrayList;
import java.util.List;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSName;

public class UIServices
{
	private static final List<String> callbacks = new ArrayList<String>();

	public static synchronized void addSolution(IData pipeline) throws ServiceException
	{
		String callback = ValuesEmulator.getString(pipeline, "callback");
		if (callback == null)
			throw new ServiceException("Input callback is missing");
		if (!callbacks.contains(callback))
			callbacks.add(callback);
	}

	public static synchronized void removeSolution(IData pipeline)
	{
		callbacks.remove(ValuesEmulator.getString(pipeline, "callback"));
	}

	/** -> solutions (IData[]: each callback's output) */
	public static synchronized void getSolutions(IData pipeline) throws Exception
	{
		List<IData> solutions = new ArrayList<IData>();
		for (String callback : callbacks)
			solutions.add(Service.doInvoke(NSName.create(callback), IDataFactory.create()));
		ValuesEmulator.put(pipeline, "solutions", solutions.toArray(new IData[0]));
	}
}
