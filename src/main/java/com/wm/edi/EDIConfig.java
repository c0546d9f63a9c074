package com.wm.edi;

import com.wm.edi.standard.framework.Factory;
import com.wm.edi.standard.framework.Manager;

/**
 * Provides configuration and creation of Static IDs, etc. for various
 * core EDI constants.
 *
 */
public class EDIConfig {
    /**
	 * Method that retrieves the internal ID
	 * @param standard - The standard
	 * @param version - The version (of the standard)
	 * @param docType - The document type
	 * @return String containing Internal Id
	 */
  public static final String getInternalId(String standard, String version, String docType) {
    Manager m = Manager.getManager();
    Factory f = m.getStandard(standard);
    String std = standard;
    if(f != null)
      std = f.getStandardDocTypeName();

    String retval = null;

    if(std != null) {
      std = padToLen(std, 4);
      version = padToLen(version, 6);
      docType = padToLen(docType, 8);
      StringBuffer result = new StringBuffer(24);
      result.append("WM");
      result.append(std);
      result.append(version);
      result.append(docType);
      result.append("----");
      retval = result.toString();
    }
    else {
      retval = "000000000000000000111111";
    }
    return retval;
  }

  /**
   * util method to pad a string with '-' or cut it to a given length
   */
  public static String padToLen(String toPad, int targetLength) {
    String retval = toPad;
    if(toPad == null)
      toPad = "";
    int actualLength = toPad.length();
    if(actualLength < targetLength) {
      StringBuffer buffer = new StringBuffer(targetLength);
      buffer.append(toPad);

      for(int i = actualLength; i < targetLength; i++)
        buffer.append("-");
      retval = buffer.toString();
    }
    else if(actualLength > targetLength) {
      retval = toPad.substring(0, targetLength);
    }
    return retval;
  }

  /**
	 * Method returns a string of value 1
	 * @return A static String
	 */
  public static String getVersion1() {
    return "1";
  }

  /**
	 * Method that gets the envelope Static ID
	 * @return A static String
	 */
  public static String getEnvelopeStaticID() {
    return "ENVELOPE";
  }

  /**
	 * Method that gets the Group Static ID
	 * @return A static String
	 */
  public static String getGroupStaticID() {
    return "GROUP";
  }

  /**
	 * Method that gets the TA1 Static ID
	 * @return A static String
	 */
  public static String getTA1StaticID() {
    return "TA1";
  }

}
