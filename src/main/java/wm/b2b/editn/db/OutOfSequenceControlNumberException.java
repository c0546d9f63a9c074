package wm.b2b.editn.db;

import java.math.BigDecimal;
import java.sql.SQLException;

import wm.b2b.editn.EDIDocTypeCommon;

/**
 * A control number other than the next expected one, and not a recent duplicate.
 */
public class OutOfSequenceControlNumberException extends SQLException
{
	private static final long serialVersionUID = 1L;

	public OutOfSequenceControlNumberException(BigDecimal actual, BigDecimal expected)
	{
		super( EDIDocTypeCommon.formatMessage("252", String.valueOf(expected), String.valueOf(actual)) );
	}

	/** the number was taken anyway: next is now the next expected one */
	public OutOfSequenceControlNumberException(BigDecimal actual, BigDecimal expected, BigDecimal next)
	{
		super( EDIDocTypeCommon.formatMessage("298", String.valueOf(expected), String.valueOf(actual), String.valueOf(next)) );
	}
}
