package wm.b2b.editn.db;

import java.math.BigDecimal;
import java.sql.SQLException;

import wm.b2b.editn.EDIDocTypeCommon;

/**
 * Signals a control number conflict, holding the actual and the expected
 * control number.
 */
public class DuplicateControlNumberException extends SQLException
{
//========================================================================================
// MEMBER VARIABLES
//========================================================================================

	String		    _actual;
	String		    _expected;


//========================================================================================
// CONSTRUCTORS
//========================================================================================

	public DuplicateControlNumberException
		(BigDecimal		actual,
		 BigDecimal		expected)
	{
		super( EDIDocTypeCommon.formatMessage("248", String.valueOf(expected), String.valueOf(actual)) );

		_actual = String.valueOf( actual );
		_expected = String.valueOf( expected );
	}



	public DuplicateControlNumberException
		(long		actual,
		 long		expected)
	{
		super( EDIDocTypeCommon.formatMessage("248", String.valueOf(expected), String.valueOf(actual)) );

		_actual = String.valueOf( actual );
		_expected = String.valueOf( expected );
	}



	/**
	 * Creates an exception.
	 *
	 * @param	reason		Reason for the exception.
	 */
	public DuplicateControlNumberException
		(String	reason)
	{
		super( reason );
	}



	/**
	 * Creates an exception at the JDBC level.
	 *
	 * @param	reason		Reason for the exception.
	 * @param	sqlState	Database SQL state.
     */
	public DuplicateControlNumberException
		(String reason,
         String sqlState)
	{
		super( reason, sqlState );
	}



//========================================================================================
// PUBLIC METHODS
//========================================================================================

    /**
	 * Get the actual control number.
	 *
	 * @return	The actual control number, or null if none was given.
	 */
    public String getActualControlNumber()
	{
		return( _actual );
	}



    /**
	 * Get the expected control number.
	 *
	 * @return	The expected control number, or null if none was given.
	 */
    public String getExpectedControlNumber()
	{
		return( _expected );
	}

}
