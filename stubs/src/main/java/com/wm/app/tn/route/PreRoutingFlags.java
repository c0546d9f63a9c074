/* Small stand-in for the trading-networks API, written for this module: what TN does with a document
   before routing it (verify, validate, persist: "yes"/"no"; unique option; persist option; dup check). */
package com.wm.app.tn.route;

import java.io.Serializable;

public class PreRoutingFlags implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String verify = "no", validate = "no", persist = "yes", uniqueOption = "none", persistOption = "all", dupCheckSvc;

	public PreRoutingFlags()
	{
	}

	public PreRoutingFlags(String validate)
	{
		this.validate = validate;
	}

	public String getVerify() { return verify; }
	public String getValidate() { return validate; }
	public String getPersist() { return persist; }
	public String getUniqueOption() { return uniqueOption; }
	public String getPersistOption() { return persistOption; }
	public String getDupCheckSvc() { return dupCheckSvc; }

	public String toString()
	{
		return "verify=" + verify + " validate=" + validate + " persist=" + persist + " unique=" + uniqueOption
			+ " persistOption=" + persistOption + " dupCheckService=" + dupCheckSvc;
	}
}
