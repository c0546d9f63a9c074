/*
 * Holds the base EDI messages as a list resource bundle whose keys are the major code 4, a dot and
 * a numeric index; getMessage looks a key up in the bundle loaded under NAME.
 */
package com.wm.edi.base;

import com.wm.util.B2BListResourceBundle;

import java.util.ResourceBundle;

public class Resources extends B2BListResourceBundle
{
    public static final String NAME="com.wm.edi.base.Resources";

    public static final ResourceBundle bundle=ResourceBundle.getBundle(NAME);

    public static Object[][] _contents=null;

    public static final int MAJOR_CODE_INT=4;
    public static final String MAJOR_CODE=MAJOR_CODE_INT+".";

    /**
     * Each constant below takes the next value of this counter in declaration order, so
     * UNKNOWN_DATA is 0 with key "4.0" and UNSUPPORTED_ENCODING is 3 with key "4.3"; reordering
     * them changes the keys.
     */
    public static int base=0;

    public static final int UNKNOWN_DATA=base++;
    public static final int STRUCTURAL_VALIDATION_ERROR=base++;
    public static final int UNABLE_TO_GET_TPA=base++;
    public static final int UNSUPPORTED_ENCODING=base++;

    public Object[][] getContents()
    {
        if (_contents==null)
        {
            buildContents();
        }
        return _contents;
    }
    public static String getKey(int i)
    {
        return MAJOR_CODE+String.valueOf(i);
    }
    public static String getMessage(int key)
    {
        return bundle.getString(getKey(key));
    }
    protected void buildContents()
    {
        _contents=new Object[][]
        {
            {getKey(UNKNOWN_DATA), "Unknown data: the data does not start a document of any registered EDI standard"},
            {getKey(STRUCTURAL_VALIDATION_ERROR), "Structural validation error"},
            {getKey(UNABLE_TO_GET_TPA), "Unable to get the default EDITPA trading partner agreement: {0}"},
            {getKey(UNSUPPORTED_ENCODING), "Unsupported encoding {0}, the platform default encoding is used"},
        };
    }
}
