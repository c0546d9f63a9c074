/* Small stand-in for the host server's API, written for this module: the base of the module's
   message bundles (a ListResourceBundle; subclasses give their contents). */
package com.wm.util;

import java.util.ListResourceBundle;

public abstract class B2BListResourceBundle extends ListResourceBundle
{
}
