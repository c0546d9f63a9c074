package wm.b2b.editn.db;

import java.sql.SQLException;

/**
 * The row to add exists already.
 */
public class ItemExistsException extends SQLException
{
	private static final long serialVersionUID = 1L;

	public ItemExistsException(String reason)
	{
		super(reason);
	}
}
