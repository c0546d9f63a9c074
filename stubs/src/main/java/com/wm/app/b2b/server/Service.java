/* Small stand-in for the host server's API, written for this module: invokes a service by name.
   A service is a public static void method taking the pipeline; it runs on the IData passed in,
   so its outputs are found in that object, which is also returned. */
package com.wm.app.b2b.server;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSName;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Service
{
	public static IData doInvoke(String folder, String name, IData pipeline) throws Exception
	{
		Method m = Server.findService(folder, name);
		if (pipeline == null)
			pipeline = IDataFactory.create();
		boolean outer = InvokeState.getCurrentState() == null;
		if (outer)
			InvokeState.setCurrentState(new InvokeState());
		try {
			m.invoke(null, pipeline);
		} catch (InvocationTargetException e) {
			Throwable t = e.getCause();
			if (t instanceof Exception)
				throw (Exception)t;
			throw (Error)t;
		} finally {
			if (outer)
				InvokeState.setCurrentState(null);
		}
		return pipeline;
	}

	public static IData doInvoke(NSName name, IData pipeline) throws Exception
	{
		return doInvoke(name.getInterfaceName(), name.getNodeName(), pipeline);
	}

	public static IData throwError(String message) throws ServiceException
	{
		throw new ServiceException(message);
	}
}
