/* Small stand-in for the trading-networks API, written for this module: a held lock on one TPA. */
package com.wm.app.tn.tpa;

public class TPALock
{
	final TPA tpa;

	TPALock(TPA tpa)
	{
		this.tpa = tpa;
	}
}
