/* Small stand-in for the host server's API, written for this module: parses a WmPath such as
   "/ST/ST02" or "BEG/BEG03" or "/N1[1]/N102" into its steps. */
package com.wm.lang.ns;

import java.util.ArrayList;
import java.util.List;

public class WmPathInfo
{
	public static WmPathItem[] parsePath(String path)
	{
		List<WmPathItem> items = new ArrayList<WmPathItem>();
		for (String step : path.split("/"))
		{
			if (step.length() == 0)
				continue;
			int b = step.indexOf('[');
			if (b > 0 && step.endsWith("]"))
				items.add(new WmPathItem(step.substring(0, b), Integer.parseInt(step.substring(b + 1, step.length() - 1).trim())));
			else
				items.add(new WmPathItem(step, -1));
		}
		return items.toArray(new WmPathItem[0]);
	}
}
