/* Small stand-in for the trading-networks API, written for this module: the processing rules of the TN
   data file in their order, then the default rule (matches anything, validates nothing). */
package com.wm.app.tn.route;

import java.util.Map;

import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.app.tn.util.TNData;

public class RoutingRuleStore
{
	public static RoutingRule getFirstMatch(BizDocEnvelope doc)
	{
		for (Map<String, String> m : TNData.get("rule").values())
		{
			RoutingRule r = new RoutingRule(m.get("sender"), m.get("receiver"), m.get("doctype"),
				new PreRoutingFlags(m.getOrDefault("validate", "no")));
			if (r.matches(doc))
				return r;
		}
		return new RoutingRule(null, null, null, new PreRoutingFlags());
	}
}
