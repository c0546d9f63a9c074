package wm.b2b.editn.db;

import java.math.BigDecimal;
import java.sql.SQLException;

/**
 * A control number that cannot be one (not a number, below the minimum, past the cap).
 */
public class InvalidControlNumberException extends SQLException
{
	private static final long serialVersionUID = 1L;

	public InvalidControlNumberException(String reason, BigDecimal controlNumber)
	{
		super(reason);
	}
}
