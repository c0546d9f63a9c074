/* Small stand-in for the host's flat-file parser API, written for this module: the existence-check
   argument of Parser.extractElements (the stand-in checks nothing beyond the record definition). */
package com.wm.ff.parse;

public class ExistanceCheck
{
}
