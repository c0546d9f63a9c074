/* Small stand-in for the host's flat-file parser API, written for this module: a schema or record
   definition could not be loaded or used. */
package com.wm.ff.parse;

public class StorageException extends Exception
{
	private static final long serialVersionUID = 1L;

	public StorageException(String message)
	{
		super(message);
	}

	public StorageException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
