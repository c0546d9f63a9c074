package wm.b2b.editn.db;

import java.sql.SQLException;

/**
 * More than one row was found where one was expected.
 */
public class TooManyResultsException extends SQLException
{
	/**
	 * Fixed so the serialized form does not depend on the class's shape.
	 */
	private static final long serialVersionUID = 1L;

	public TooManyResultsException()
	{
		super();
	}
}
