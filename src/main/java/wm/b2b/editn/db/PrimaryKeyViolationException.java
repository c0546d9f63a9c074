package wm.b2b.editn.db;

import java.sql.SQLException;

/**
 * An insert broke the primary or unique key of its table.
 */
public class PrimaryKeyViolationException extends SQLException
{
	private static final long serialVersionUID = 1L;

	public PrimaryKeyViolationException(String reason)
	{
		super(reason);
	}
}
