/*
 * Defines the numbered message catalogue for TRADACOMS processing and the static helpers that look
 * a message up and fill in its parameters. Each message constant is a small int, and getKey turns
 * it into a bundle key by prefixing the major code, so 5 becomes "2.5". The static bundle is
 * fetched by this class's own name, and the helpers read their patterns from it. Those patterns
 * come from the key/pattern table that getContents builds lazily through buildContents.
 */
package com.wm.edi.standard.tradacoms;

import com.wm.util.B2BListResourceBundle;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class Resources extends B2BListResourceBundle
{
    public static final String NAME="com.wm.edi.standard.tradacoms.Resources";

    /**
     * Initialised once when the class loads, before the counter and the message constants below,
     * using a base name equal to this class's own qualified name.
     */
    public static final ResourceBundle bundle=ResourceBundle.getBundle(NAME);

    public static Object[][] _contents=null;

    /**
     * The major code is both the facility number and the prefix of every bundle key, so the two
     * stay in step.
     */
    public static final int MAJOR_CODE_INT=2;
    public static final String MAJOR_CODE=MAJOR_CODE_INT+".";

    /**
     * Running counter that hands out message numbers in declaration order, starting at 0 and
     * ending at 52 after the last constant.
     */
    public static int base=0;

    /**
     * Numbers follow declaration order: TEST_MESSAGE is 0 (key "2.0") and INVALID_EXTERNAL_ID is 2
     * (key "2.2"). Inserting or reordering a constant renumbers every later key, so stored or
     * logged keys would then point at different messages.
     */
    public static final int TEST_MESSAGE=base++;
    public static final int TEST_MESSAGE_1=base++;
	public static final int INVALID_EXTERNAL_ID=base++;
	public static final int NO_EXTERNAL_ID=base++;
    public static final int CONFIG_FILE_NOT_FOUND=base++;
    public static final int ERROR_READING_CONFIG_FILE=base++;
    public static final int ERROR_LOOKING_UP_X_IDS=base++;
    public static final int ERROR_PARSING_CONFIG_FILE=base++;
    public static final int INVALID_CONFIG_LINE=base++;
    public static final int ADD_EXTERNAL_ID_TYPE=base++;
    public static final int CANT_ADD_EXTERNAL_ID=base++;
    public static final int INVALID_EXTERNAL_ID_DYNAMIC=base++;
    public static int RESETTING_EXTERNAL_ID=base++;
    public static final int USING_CONFIG_FILE=base++;
    public static final int USING_VERSION_FILE=base++;
    
    /**
     * Message numbers continue from 15 here; SHORT and LONG pairs are adjacent, so each LONG value
     * is its SHORT value plus one.
     */
    public static final int INVALID_MESSAGE_COUNT_SHORT=base++;
    public static final int INVALID_MESSAGE_COUNT_LONG=base++;
    public static final int INVALID_SEGMENT_COUNT_SHORT=base++;
    public static final int INVALID_SEGMENT_COUNT_LONG=base++;
    
    public static final int USE_DEFAULT_TPA=base++;
    public static final int USE_SPECIFIC_TPA=base++;
    
    public static final int UNKNOWN_RECEIVER_ID_SHORT=base++;
    public static final int UNKNOWN_RECEIVER_ID_LONG=base++;
    public static final int UNKNOWN_SENDER_ID_SHORT=base++;
    public static final int UNKNOWN_SENDER_ID_LONG=base++;
    
    public static final int CANT_FIND_TPA=base++;
    
    public static final int UNABLE_TO_ADD_ATTRIBUTE=base++;
    
    /**
     * This group takes numbers 27 to 42.
     */
    public static final int INVALID_RSG_1_SHORT=base++;
    public static final int INVALID_RSG_1_LONG=base++;
    public static final int INVALID_RSG_2_SHORT=base++;
    public static final int INVALID_RSG_2_LONG=base++;
    public static final int INVALID_RSG_3_SHORT=base++;
    public static final int INVALID_RSG_3_LONG=base++;
    public static final int RSG_NOT_ALLOWED=base++;
    public static final int TOO_MANY_RSG=base++;
    public static final int BAD_APPLICATION_REF_SHORT=base++;
    public static final int BAD_APPLICATION_REF_LONG=base++;
    public static final int APP_REF_DOESNT_MATCH_SHORT=base++;
    public static final int APP_REF_DOESNT_MATCH_LONG=base++;
    public static final int NO_RSGRSG=base++;
    public static final int NO_RSGRSG_LONG=base++;
    public static final int INVALID_MESSAGE_REFERENCE_SHORT=base++;
    public static final int INVALID_MESSAGE_REFERENCE_LONG=base++;
    
    /**
     * This group takes numbers 43 to 49.
     */
    public static final int CANT_FIND_SCHEMA=base++;
    public static final int ERROR_VALIDATING_SHORT=base++;
    public static final int ERROR_VALIDATING_LONG=base++;
    public static final int VALIDATION_ERROR=base++;
    public static final int VALIDATION_ERROR_LONG=base++;
    public static final int VALIDATION_ERROR_2=base++;
    public static final int VALIDATION_ERROR_2_LONG=base++;

    /**
     * These are the last two numbers, 50 and 51, so CANT_UPDATE_CONTROL_NUMBER_LONG has the key
     * "2.51".
     */
    public static final int CANT_UPDATE_CONTROL_NUMBER=base++;
    public static final int CANT_UPDATE_CONTROL_NUMBER_LONG=base++;
            
    /**
     * Returns the same value as MAJOR_CODE_INT, so the facility reported matches the prefix on
     * every key.
     */
    public int getFacility()
    {
        return MAJOR_CODE_INT;
    }
    
    public String getProdComponent()
    {
        return "EDI";
    }

    /**
     * Builds the table on the first call only and returns the same shared static array afterwards.
     */
    public Object[][] getContents()
    {
        if (_contents==null)
        {
            buildContents();
        }
        return _contents;
    }

    /**
     * Joins the major code, a dot and the decimal number, e.g. 12 gives "2.12". Negative or
     * unknown numbers still produce a key, and the lookup then fails.
     */
    public static String getKey(int i)
    {
        return MAJOR_CODE+String.valueOf(i);
    }

    /**
     * Returns the raw pattern with no formatting, so placeholders such as {0} and quote characters
     * appear literally. ResourceBundle.getString throws MissingResourceException when the key has
     * no entry.
     */
    public static String getMessage(int key)
    {
        return bundle.getString(getKey(key));
    }

    /**
     * Wraps the single argument in a one-element array; a null argument is formatted by
     * MessageFormat as the text "null".
     */
    public static String getMessage(int key, Object p1)
    {
        return getMessage(key, new Object[]{p1});
    }

    public static String getMessage(int key, Object p1, Object p2)
    {
        return getMessage(key, new Object[]{p1, p2});
    }

    /**
     * Looks up the pattern, then lets MessageFormat replace {n} with params[n]. For
     * RESETTING_EXTERNAL_ID with ("A","B"), the result is "Using external id type `B` instead of
     * default external id `A`." An index past the end of params is left as literal text, so
     * TEST_MESSAGE_1 with only "x" gives "Test1= x param2 = {1}". MessageFormat treats single
     * quotes as quoting, so a pattern such as NO_RSGRSG_LONG loses the quotes around ANAA when
     * formatted this way.
     */
    public static String getMessage(int key, Object[] params)
    {
        String pattern=bundle.getString(getKey(key));
        return MessageFormat.format(pattern, params);
    }

    /**
     * Each row pairs a key from getKey with its English pattern; row order does not matter, but
     * every key must appear only once. A constant with no row here has no pattern, so looking it
     * up fails.
     */
    protected void buildContents()
    {
        _contents=new Object[][]
        {
        	{getKey(TEST_MESSAGE), "Test0"},
        	{getKey(TEST_MESSAGE_1), "Test1= {0} param2 = {1}"},
            {getKey(INVALID_EXTERNAL_ID),  "Invalid external id: {0}"},
            {getKey(NO_EXTERNAL_ID), "Unable to find default external id : {0}, cannot identify TRADACOMS docuemnt senders or receivers"},
            {getKey(CONFIG_FILE_NOT_FOUND), "Unable to find config file: {0}."},
            {getKey(ERROR_READING_CONFIG_FILE), "Error reading configuration file: {0}, check error log for details."},
            {getKey(ERROR_LOOKING_UP_X_IDS), "Unable to determine Trading Networks External IDs.  Check error log for details."},
            {getKey(ERROR_PARSING_CONFIG_FILE), "Error: `{0}` occured while trying to parse file: {1}."},
            {getKey(INVALID_CONFIG_LINE), "Invalid Configuration file {1}.  The line `{0}` contanined an invalid format."},
            {getKey(ADD_EXTERNAL_ID_TYPE), "Added Exteral id type `{0}`."},
            {getKey(CANT_ADD_EXTERNAL_ID), "Unable to add external id type `{0}`."},
            {getKey(INVALID_EXTERNAL_ID_DYNAMIC), "Unable to lookup external id `{0}`."},
            {getKey(RESETTING_EXTERNAL_ID), "Using external id type `{1}` instead of default external id `{0}`."},
            {getKey(USING_CONFIG_FILE), "Loading TRADACOMS configuration information from file: `{0}`."},
            {getKey(USING_VERSION_FILE), "Loading TRADACOMS version configuration information from file: `{0}`."},
            
            {getKey(INVALID_MESSAGE_COUNT_SHORT), "Invalid message count"},
            {getKey(INVALID_MESSAGE_COUNT_LONG), "Document reported containing {0} messages, actually recived {1} message"},
            {getKey(INVALID_SEGMENT_COUNT_SHORT), "Invalid segment count"},
            {getKey(INVALID_SEGMENT_COUNT_LONG), "Document reported {0} segments, actually recived {1} segment"},
            
            {getKey(USE_DEFAULT_TPA), "Used Default EDITPA"},
            {getKey(USE_SPECIFIC_TPA), "Used specific EDITPA, sender= {0}, receiver= {1}"},
            
            {getKey(UNKNOWN_RECEIVER_ID_SHORT), "Unknown receiver id"},
            {getKey(UNKNOWN_RECEIVER_ID_LONG), 
                "Unknown receiver id, Tradacoms Code = `{0}`, Tradacoms Name = `{1}`"},
            {getKey(UNKNOWN_SENDER_ID_SHORT), "Unknown sender id"},
            {getKey(UNKNOWN_SENDER_ID_LONG), 
                "Unknown sender id, Tradacoms Code = `{0}`, Tradacoms Name = `{1}`"},
            
            {getKey(CANT_FIND_TPA), "Error occured attempting to find TPA."},
            
            {getKey(UNABLE_TO_ADD_ATTRIBUTE), "Unable to add attribute {0}. {1}"},
            
            {getKey(INVALID_RSG_1_SHORT), "Reconciliation validation error.  SNRF fields do not match."},
            {getKey(INVALID_RSG_1_LONG), "SNRF field in STX segment ({0}) does not match RSGA in RSGRSG ({1})."},
            {getKey(INVALID_RSG_2_SHORT), "Reconciliation validation error.  UNTO fields do not match."},
            {getKey(INVALID_RSG_2_LONG), "UNTO field in STX segment ({0}) does not match RSGB in RSGRSG ({1})."},
            {getKey(INVALID_RSG_3_SHORT), "Unexpected RSGRSG message present in document"},
            {getKey(INVALID_RSG_3_LONG), "Unexpected RSGRSG message present in document.  Contained {0} value of {1}."},
            {getKey(RSG_NOT_ALLOWED), "Contains RSGRGS message that is not allowed."},
            {getKey(TOO_MANY_RSG), "Transmission contains more than one RSGRSG message."},
            {getKey(BAD_APPLICATION_REF_SHORT), "Invalid application reference"},
            {getKey(BAD_APPLICATION_REF_LONG), "TPA requires that File type match application reference in STX, but the STX contains no application reference"},
            {getKey(APP_REF_DOESNT_MATCH_SHORT), "File type does not match application reference."},
            {getKey(APP_REF_DOESNT_MATCH_LONG), "Expected file type ({1}) to match application reference ({0})."},
            {getKey(NO_RSGRSG), "Transmission contained no RSGRSG message."},
            {getKey(NO_RSGRSG_LONG), "Syntax rules identifier of value 'ANAA' indicates that an RSGRSG message should be present."},
            {getKey(INVALID_MESSAGE_REFERENCE_SHORT), "MHD segment contains invalid message reference."},
            {getKey(INVALID_MESSAGE_REFERENCE_LONG), "Expected {0} for next MHD message reference, got {1}"},
            
            {getKey(CANT_FIND_SCHEMA), "Attempted to validate file structure using flat file schema: {0}.  Could not find flat file schema."},
            {getKey(ERROR_VALIDATING_SHORT), "An error occured during validation."},
            {getKey(ERROR_VALIDATING_LONG), "An error occured during validation.\r\n{0}"},
            {getKey(VALIDATION_ERROR), "Errors reported during validation of content part {0}."},
            {getKey(VALIDATION_ERROR_LONG), "Errors reported during validation of content part {0}.\n{1}"},
            {getKey(VALIDATION_ERROR_2), "Errors reported during validation."},
            {getKey(VALIDATION_ERROR_2_LONG), "Errors reported during validation.\n{0}"},
        
            {getKey(CANT_UPDATE_CONTROL_NUMBER), "Unable to update control number."},
            {getKey(CANT_UPDATE_CONTROL_NUMBER_LONG), "Unable to update control number.\n{0}"},
        };
    }

}
