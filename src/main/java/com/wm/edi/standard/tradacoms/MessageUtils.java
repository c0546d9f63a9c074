package com.wm.edi.standard.tradacoms;

/**
 * This class consists exclusively of static methods that return strings to be used as parts names. 
 *
 */
public class MessageUtils
{
	private static final String CONTENT_PART_NAME_HEADER = "Message Header";
	private static final String CONTENT_PART_NAME_DETAIL = "Detail ";
	private static final String CONTENT_PART_NAME_VAT = "VAT";
	private static final String CONTENT_PART_NAME_TRAILER = "Message Trailer";
	private static final String CONTENT_PART_NAME_ERROR = "Error ";

	/**
	 * Get the content part name for the header content part.
	 */
	public static String getHeaderContentPartName()
	{
		return CONTENT_PART_NAME_HEADER;
	}
	
	/**
	 * Get the content part name for a detail content part.
	 * @param index Index of the content part.  This should be a unique value among all detail content parts in the document.
	 */
	public static String getDetailContentPartName(long index)
	{
		return CONTENT_PART_NAME_DETAIL + String.valueOf(index);
	}
	
	/**
	 * Get the content part name for a error content part.
	 * @param index Index of the content part.  This should be a unique value among all error content parts in the document.
	 */
	public static String getErrorContentPartName(long index)
	{
		return CONTENT_PART_NAME_ERROR + String.valueOf(index);
	}

	/**
	 * Get the content part name for the trailer content part.
	 */
	public static String getTrailerContentPartName()
	{
		return CONTENT_PART_NAME_TRAILER;
	}
	
	/**
	 * Get the content part name for a VAT content part.
	 */
	public static String getVatContentPartName()
	{
		return CONTENT_PART_NAME_VAT;
	}
	
}
