/* Small stand-in for the host server's API, written for this module: the state of the service
   invocation running on the current thread (set by Service.doInvoke), with the caller's locale. */
package com.wm.app.b2b.server;

import java.util.Locale;

public class InvokeState
{
	private static final ThreadLocal<InvokeState> current = new ThreadLocal<InvokeState>();

	private final Locale locale = Locale.getDefault();

	public static InvokeState getCurrentState()
	{
		return current.get();
	}

	static void setCurrentState(InvokeState state)
	{
		current.set(state);
	}

	/** the locale of the current invocation, else the default locale */
	public static Locale getCurrentLocale()
	{
		InvokeState state = current.get();
		return state == null ? Locale.getDefault() : state.locale;
	}
}
