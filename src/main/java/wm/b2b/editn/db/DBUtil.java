package wm.b2b.editn.db;

import com.wm.app.b2b.server.InvokeState;
import com.wm.app.tn.db.Query;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DateFormat;
import java.util.Locale;
import java.util.Vector;

/**
 * Helper methods for dynamically building SQL statement strings (WHERE and ORDER BY
 * clauses) and for converting JDBC result sets into IData arrays.
 */
public class DBUtil
{
//========================================================================================
// PUBLIC METHODS
//========================================================================================

    /**
     * Takes a JDBC ResultSet and builds an IData object array using the column names
     * returned by the JDBC ResultSetMetaData method. The column name is used as the
     * key and the string value of the object returned by the "getObject()" call on
     * the ResultSet is used as the value. If the column type is a TIMESTAMP, then
     * a formatted string for the date/time is generated using the current locale.
     *
     * @param   results         The ResultSet to convert.
     *
     * @return  The ResultSet converted to an array of IData objects, or null if there
     *          are no rows.
     *
     * @exception   SQLException    Thrown if there is a database error.
     */
    public static IData[] getIDataFromResultSet
        (ResultSet  results)

        throws SQLException
    {
        ResultSetMetaData   metaData    = results.getMetaData();
        int                 colCount    = metaData.getColumnCount();
        String[]            cols        = new String[ colCount ];

        for (int i = 0; i < colCount; i++)
        {
            // JDBC column indexes start at 1, so column i of the array reads metadata index i + 1.
            cols[i] = metaData.getColumnName( i + 1 );
        }

        // Keys are the names reported by the driver, so their case follows the database.
        return( getIDataFromResultSet( results, cols ) );
    }

    /**
     * Takes a JDBC ResultSet and builds an IData object array using the column names
     * passed by the caller. This MUST be the same number of items as are in the output
     * from the ResultSet otherwise, a RuntimeException will be thrown. The first entry in the
     * column name array will be the IData key for the first element in the ResultSet row
     * and so on. The string value of the object returned by the "getObject()" call on
     * the ResultSet is used as the IData value. If the column type is a TIMESTAMP, then
     * a formatted string for the date/time is generated using the current locale.
     *
     * @param   results         The ResultSet to convert.
     * @param   cols            The column names to map to the ResultSet objects.
     *
     * @return  The ResultSet converted to an array of IData objects, or null if there
     *          are no rows.
     *
     * @exception   SQLException    Thrown if there is a database error.
     */
    public static IData[] getIDataFromResultSet
        (ResultSet  results,
         String[]   cols)

        throws SQLException
    {
        // The rows are gathered in a Vector first, because the row count is not known until the
        // ResultSet is exhausted.
        IData[]                 retval  = null;
        Vector                  tmp     = new Vector();
        // MEDIUM date and time style in the caller's locale. The text therefore depends on the
        // invoking user's locale and cannot be relied on for parsing.
        DateFormat              format  = DateFormat.getDateTimeInstance( DateFormat.MEDIUM, DateFormat.MEDIUM, getLocale() );
        ResultSetMetaData       metaData= results.getMetaData();
        int                     colCount= metaData.getColumnCount();

        // This check runs before any row is read, so a mismatch leaves the ResultSet cursor where
        // it was.
        if ( colCount != cols.length )
        {
            throw new RuntimeException( "Invalid number of column headers" );
        }

        // This loop consumes the ResultSet. Afterwards the cursor is past the last row, so a
        // second call on the same ResultSet returns null.
        while ( results.next() == true )
        {
            IData           data    = IDataFactory.create();
            IDataCursor     cur     = data.getCursor();

            for (int i = 0; i < colCount; i++)
            {
                int         sqlIndex= i + 1;
                Object      tmpObj  = results.getObject( sqlIndex );
                String      val     = null;

                // A SQL NULL column is still inserted under its key, with a null value, so every
                // row has one key per column.
                if ( tmpObj != null )
                {
                    // Only TIMESTAMP columns are formatted. DATE and TIME columns fall through to
                    // toString().
                    if ( metaData.getColumnType( sqlIndex ) == Types.TIMESTAMP )
                    {
                        // The value is read a second time as a Timestamp so that the DateFormat
                        // receives a java.util.Date subtype.
                        Timestamp   ts  = results.getTimestamp( sqlIndex );

                        val = format.format( ts );
                    }
                    else
                    {
                        val = tmpObj.toString();
                    }
                }

                cur.insertAfter( cols[i], val );
            }

            // The cursor is released once the row is complete. Only the IData itself is kept.
            cur.destroy();
            tmp.addElement( data );
        }

        int     size = tmp.size();

        // An empty result gives null, not an empty array, so callers must check for null.
        if (size > 0)
        {
            retval = new IData [ size ];
            // copyInto requires retval to hold at least size elements, which the line above
            // ensures.
            tmp.copyInto( retval );
        }

        return( retval );
    }

    /**
	 * Get the locale for the current user.
	 *
	 * @return	The current locale setting. If this class is executed outside of
	 *			an invoke state, then the default Java locale setting is returned.
	 */
	public static Locale getLocale()
	{
		Locale			retval  = Locale.getDefault();
		// getCurrentState() is null when the code runs outside a service invocation. In that case
		// the JVM default locale is kept.
		InvokeState		iState  = InvokeState.getCurrentState();

		if ( iState != null )
		{
			retval = InvokeState.getCurrentLocale();
		}

		return( retval );
	}

    /**
     * Adds the "WHERE" keyword to the SQL query string.
     *
     * @param   buf         The string buffer to add the WHERE to.
     * @param   started     True, if the SQL statement has previously had a WHERE
     *                      statement added to it.
     *
     * @return  True, if the SQL statement has previously had a WHERE sattement added
     *          to it.
     */
    protected static boolean addWhereAnd
        (StringBuffer   buf,
         boolean        started)
    {
        // The first condition opens the WHERE clause, and every later one is joined with AND. The
        // method always returns true, so callers must feed the result back in as the next call's
        // started.
        if ( started == false )
        {
            buf.append( "WHERE\n" );
            started = true;
        }
        else
        {
            buf.append(" AND\n" );
        }

        return( started );
    }


	/**
     * Appends the ORDER BY statement to the SQL query string.
     *
     * @param   buf         The string builder to add the order by to.
     * @param   lookup      The table lookup for the order by col.
	 * @param	orderBy		The order columns to add.
     */
    public static void addOrderByProtected
        (StringBuilder              	buf,
         DBConst.OrderLookup	lookup,
		 int[]						orderBy)
    {
		// A null or empty orderBy appends nothing. No newline follows the last column, so anything
		// appended next must start with its own separator.
		if ( orderBy != null && orderBy.length > 0 )
		{
			buf.append( "ORDER BY\n" );

			boolean		started = false;

			for (int i = 0; i < orderBy.length; i++)
			{
				if ( started == true )
				{
					buf.append( ", " );
				}
				else
				{
					started	= true;
				}

				// Each entry is translated by lookup.getColumnName before it is added. Entries
				// appear in array order, separated by ", ".
				buf.append( lookup.getColumnName(orderBy[i]) );
			}
		}
    }

    /**
     * Appends a condition clause with "?" parameter markers to the query for all
     * specified values.
     *
     * @param   buf         Where clause information is added to this string buffer.
     * @param   currentCount    The current count of parameters added to the statement.
     * @param   started     Indicates whether the WHERE or AND clause was previously added
     *                      to the query string.
     * @param   col     The column name to add.
     * @param   value   The value for the where clause.
     *
     * @return  True, if the WHERE or AND statement was added to the query, false otherwise.
     */
    public static final boolean addIntWhereClauseProtected
        (StringBuilder  buf,
         int            currentCount,
         boolean        started,
         String         col,
         int[]          value)
    {
        // A null or empty array appends nothing and returns started unchanged.
        boolean     retval  = started;

        if ( value != null && value.length > 0 )
        {
            retval = addWhereAndProtected( buf, started );
            buf.append("  ");

            // Parentheses are added only when there are several values. They keep the OR chain
            // from binding to a neighbouring AND. Example: started true, col "A", value {1, 2}
            // appends " AND\n  (A = ? OR A = ?)".
            if ( value.length > 1 )
            {
                buf.append( "(" );
            }

            for (int i = 0; i < value.length; i++)
            {
                if (i > 0)
                {
                    buf.append( " OR " );
                }

                // Only "?" markers are written, one per array element. The caller must bind
                // exactly value.length parameters, in array order.
                buf.append( col + " = " );
                buf.append( "?" );
                // currentCount is a parameter copy. Incrementing it here does not change the
                // caller's count.
                currentCount++;
            }

            if ( value.length > 1 )
            {
                buf.append( ")" );
            }
        }

        return( retval );
    }

    /**
     * Adds the "WHERE" keyword to the SQL query string.
     *
     * @param   buf         The string builder to add the WHERE to.
     * @param   started     True, if the SQL statement has previously had a WHERE
     *                      statement added to it.
     *
     * @return  True, if the SQL statement has previously had a WHERE sattement added
     *          to it.
     */
    protected static boolean addWhereAndProtected
        (StringBuilder  buf,
         boolean        started)
    {
        // The StringBuilder counterpart of addWhereAnd. It always returns true.
        if ( started == false )
        {
            buf.append( "WHERE\n" );
            started = true;
        }
        else
        {
            buf.append(" AND\n" );
        }

        return( started );
    }

    /**
     * Appends a "col = ?" condition clause to the query.
     *
     * @param   buf         Where clause information is added to this string buffer.
     * @param   started     Indicates whether the WHERE or AND clause was previously added
     *                      to the query string.
     * @param   col     The column name to add.
     *
     * @return  True, if the WHERE or AND statement was added to the query, false otherwise.
     */
    public static final boolean addStringWhereClauseProtected
        (StringBuilder  buf,
         boolean        started,
         String         col)
    {
        boolean     retval  = started;

        // A null col appends nothing. Otherwise one marker is added, and the caller binds one
        // parameter.
        if ( col != null )
        {
            retval = addWhereAndProtected( buf, started );
            // The two leading blanks only indent the condition under the WHERE line. They have no
            // meaning in the SQL.
            buf.append("  ");
            buf.append( col + " = ?" );
            buf.append("  ");
        }

        return( retval );
    }



    /**
     * Adds the "WHERE" keyword to the SQL query string.
     *
     * @param   buf         The string buffer to add the WHERE to.
     * @param   started     True, if the SQL statement has previously had a WHERE
     *                      statement added to it.
     *
     * @return  True, if the SQL statement has previously had a WHERE sattement added
     *          to it.
     */
    protected static boolean addWhereOr
        (StringBuffer   buf,
         boolean        started)
    {
        // The same as addWhereAnd, except later conditions are joined with OR. SQL gives AND
        // higher precedence than OR. "a AND b OR c" therefore groups as "(a AND b) OR c".
        if ( started == false )
        {
            buf.append( "WHERE\n" );
            started = true;
        }
        else
        {
            buf.append(" OR\n" );
        }

        return( started );
    }

	/**
	 * Generates a string comparison statement for SQL.
	 *
	 * @param	col			The column to compare.
	 * @param	val			The value this column will be compared to.
	 *
	 * @return	The string comparison as a well formed SQL string comparison.
	 */
	public static String generateStringComp
		(String		col,
		 String		val)
	{
		StringBuffer	comp = new StringBuffer();

		// val must not be null. The trim also means leading and trailing blanks never take part in
		// the comparison.
		val = val.trim();
		comp.append( col ).append( ' ' );

		// A value that starts with a single quote is always compared with "=", even when it
		// contains "%" or "_". Example: " AB% " is trimmed to "AB%" and gives "NAME LIKE " plus
		// the literal from Query.generateStringLit.
		if ((val.startsWith("'") == false)
			&&
			(val.indexOf("%") >= 0 || val.indexOf("_") >= 0)
			)
		{
			comp.append( "LIKE " );
			comp.append( Query.generateStringLit(val, false) );
		}
		else
		{
			comp.append( "= " );
			comp.append( Query.generateStringLit(val, false) );
		}

		return( comp.toString() );
	}

    /**
	 * Generates a string comparison statement for SQL.
	 *
	 * @param	col			The column to compare.
	 * @param	val			The value this column will be compared to.
     * @param   opCode      Operation to perform.
	 *
	 * @return	The string comparison as a well formed SQL string comparison.
	 */
	public static String generateStringComp
		(String		col,
		 String		val,
         String     opCode)
	{
		StringBuffer	comp = new StringBuffer();

		val = val.trim();
		comp.append( col ).append( ' ' );

		// LIKE is used only when the trimmed value has no leading single quote, contains "%" or
		// "_", and opCode is "=" or "<>". With "BeginsWith" or any other opCode, wildcards in the
		// value are kept, and the else branch adds its own "%".
		if ((val.startsWith("'") == false)
			&&
			(val.indexOf("%") >= 0 || val.indexOf("_") >= 0)
			&&
			(opCode.equalsIgnoreCase("=") || opCode.equalsIgnoreCase("<>"))
			)
		{
			comp.append( opCode.equalsIgnoreCase("<>") ? "NOT LIKE " : "LIKE " );
			comp.append( Query.generateStringLit(val, false) );
		}
		else
		{
            // opCode must not be null, because equalsIgnoreCase is called on it here or in the
            // test above. Example: col "NAME", val "AB", opCode "BeginsWith" gives "NAME LIKE "
            // plus the literal built from "AB%".
            if ( opCode.equalsIgnoreCase("=") )
            {
    			comp.append( "= " );
            }
            else if ( opCode.equalsIgnoreCase("<>") )
            {
    			// "<>" is written to the SQL as "!=".
    			comp.append( "!= " );
            }
            else if ( opCode.equalsIgnoreCase("BeginsWith") )
            {
    			comp.append( "LIKE " );
                val += "%";
			}
            else
            {
    			comp.append( "LIKE " );
                val = "%" + val + "%";
			}

			comp.append( Query.generateStringLit(val, false) );
		}

		return( comp.toString() );
	}

	/**
     * Appends a condition clause to the query for all specified fields in this descriptor.
     *
     * @param   buf         Where clause information is added to this string buffer.
	 * @param	started		Indicates whether the WHERE or AND clause was previously added
	 *						to the query string.
     * @param   col     The column name to add.
     * @param   value   The value for the where clause.
     *
     * @return  True, if the WHERE or AND statement was added to the query, false otherwise.
     */
    public static final boolean addStringWhereClause
		(StringBuffer	buf,
		 boolean		started,
        String         col,
        String[]         value)
    {
        boolean     retval  = started;

        // Each value is compared on its own with generateStringComp, and the values are ORed, so
        // any one match is enough. No element may be null.
        if ( value != null && value.length > 0 )
        {
			retval = addWhereAnd( buf, started );
			buf.append("  ");

			if ( value.length > 1 )
			{
				buf.append( "(" );
			}

            for (int i = 0; i < value.length; i++)
            {
                if (i > 0)
                {
                    buf.append( " OR " );
                }

                buf.append( generateStringComp(col, value[i]) );
            }

			if ( value.length > 1 )
			{
				buf.append( ")" );
			}
        }

        return( retval );
    }

    /**
	 * Appends a condition clause to the query for all specified fields in this descriptor.
	 *
	 * @param   buf         Where clause information is added to this string buffer.
	 * @param	started		Indicates whether the WHERE or AND clause was previously added
	 *						to the query string.
	 * @param   col         The column name to add.
	 * @param   value       The value for the where clause.
     * @param   opCode      Operation to perform.
	 *
	 * @return  True, if the WHERE or AND statement was added to the query, false otherwise.
	 */
    public static final boolean addStringWhereClause
		(StringBuffer	buf,
		 boolean		started,
                String         col,
                String[]         value,
                String         opCode)
    {
        boolean     retval  = started;

        if ( value != null && value.length > 0 )
        {
			retval = addWhereAnd( buf, started );
			buf.append("  ");

			if ( value.length > 1 )
			{
				buf.append( "(" );
			}

            for (int i = 0; i < value.length; i++)
            {
                if (i > 0)
                {
                    buf.append( " OR " );
                }

                buf.append( generateStringComp(col, value[i], opCode) );
            }

			if ( value.length > 1 )
			{
				buf.append( ")" );
			}
        }

        return( retval );
    }

	/**
	 * Appends a condition clause to the query for all specified fields in this descriptor.
	 *
	 * @param   buf         Where clause information is added to this string buffer.
	 * @param	started		Indicates whether the WHERE or AND clause was previously added
	 *						to the query string.
	 * @param   col         The column name to add.
	 * @param   value       The value for the where clause.
	 *
	 * @return  True, if the WHERE or AND statement was added to the query, false otherwise.
	 */
    public static final boolean addStringWhereClause
		(StringBuffer	buf,
		 boolean		started,
        String[]        col,
        String         value)
    {
        boolean     retval  = started;

        // The single value is tried against every column, and the columns are ORed. col must not
        // be null.
        if ( value != null )
        {
			retval = addWhereAnd( buf, started );
			buf.append("  ");

			// The parentheses follow the number of columns, not the number of values.
			if ( col.length > 1 )
			{
				buf.append( "(" );
			}

            for (int i = 0; i < col.length; i++)
            {
                if (i > 0)
                {
                    buf.append( " OR " );
                }

                buf.append( generateStringComp(col[i], value) );
            }

			if ( col.length > 1 )
			{
				buf.append( ")" );
			}
        }

        return( retval );
    }

	/**
	 * Appends a condition clause to the query for all specified fields in this descriptor.
	 *
	 * @param   buf         Where clause information is added to this string buffer.
	 * @param	started		Indicates whether the WHERE or AND clause was previously added
	 *						to the query string.
	 * @param   col         The column name to add.
	 * @param   value       The value for the where clause.
     * @param   opCode      Operation to perform.
	 *
	 * @return  True, if the WHERE or AND statement was added to the query, false otherwise.
	 */
    public static final boolean addStringWhereClause
		(StringBuffer	buf,
		 boolean		started,
                String[]         col,
                String         value,
                String         opCode)
    {
        boolean     retval  = started;

        if ( value != null )
        {
			retval = addWhereAnd( buf, started );
			buf.append("  ");

			if ( col.length > 1 )
			{
				buf.append( "(" );
			}

            for (int i = 0; i < col.length; i++)
            {
                if (i > 0)
                {
                    buf.append( " OR " );
                }

                buf.append( generateStringComp(col[i], value, opCode) );
            }

			if ( col.length > 1 )
			{
				buf.append( ")" );
			}
        }

        return( retval );
    }

	/**
	 * Appends a condition clause to the query for all specified fields in this descriptor.
	 *
	 * @param   buf         Where clause information is added to this string buffer.
	 * @param	started		Indicates whether the WHERE or AND clause was previously added
	 *						to the query string.
	 * @param   col         The column name to add.
	 * @param   value       The value for the where clause.
	 *
	 * @return  True, if the WHERE or AND statement was added to the query, false otherwise.
	 */
    public static final boolean addStringWhereClause
		(StringBuffer	buf,
		 boolean		started,
        String         col,
        String         value)
    {
        boolean     retval  = started;

        // A null value skips the condition entirely. An empty value still produces a comparison
        // against an empty literal.
        if ( value != null )
        {
			retval = addWhereAnd( buf, started );
			buf.append("  ");
            buf.append( generateStringComp(col, value) );
        }

        return( retval );
    }

	/**
	 * Appends a condition clause to the query for all specified fields in this descriptor.
	 *
	 * @param   buf         Where clause information is added to this string buffer.
	 * @param	started		Indicates whether the WHERE or AND clause was previously added
	 *						to the query string.
	 * @param   col         The column name to add.
	 * @param   value       The value for the where clause.
     * @param   opCode      Operation to perform.
	 *
	 * @return  True, if the WHERE or AND statement was added to the query, false otherwise.
	 */
    public static final boolean addStringWhereClause
		(StringBuffer	buf,
		 boolean		started,
        String         col,
        String         value,
        String         opCode)
    {
        boolean     retval  = started;

        if ( value != null )
        {
			retval = addWhereAnd( buf, started );
			buf.append("  ");
            buf.append( generateStringComp(col, value, opCode) );
        }

        return( retval );
    }

	/**
	 * Appends a condition clause to the query for all specified fields in this descriptor.
	 *
	 * @param   buf         Where clause information is added to this string buffer.
	 * @param	started		Indicates whether the WHERE or AND clause was previously added
	 *						to the query string.
	 * @param   col         The column name to add.
	 * @param   value       The AMOUNT for the where clause.
	 *
	 * @return  True, if the WHERE or AND statement was added to the query, false otherwise.
	 */
    public static final boolean addIntWhereClause
		(StringBuffer	buf,
		 boolean		started,
         String         col,
         int[]          value)
    {
        boolean     retval  = started;

        // The comparison text for each value comes from Query.generateComp, not from "?" markers.
        // The values become part of the SQL string.
        if ( value != null && value.length > 0 )
        {
			retval = addWhereAnd( buf, started );
			buf.append("  ");

			if ( value.length > 1 )
			{
				buf.append( "(" );
			}

            for (int i = 0; i < value.length; i++)
            {
                if (i > 0)
                {
                    buf.append( " OR " );
                }

                buf.append( col + " " );
                buf.append( Query.generateComp("=", String.valueOf(value[i]), 1) );
            }

			if ( value.length > 1 )
			{
				buf.append( ")" );
			}
        }

        return( retval );
    }

	/**
	 * Appends a condition clause to the query for all specified fields in this descriptor.
	 *
	 * @param   buf         Where clause information is added to this string buffer.
	 * @param	started		Indicates whether the WHERE or AND clause was previously added
	 *						to the query string.
	 * @param   col         The column name to add.
	 * @param   value       The AMOUNT for the where clause.
     * @param   opCode      Operation to perform.
	 *
	 * @return  True, if the WHERE or AND statement was added to the query, false otherwise.
	 */
    public static final boolean addIntWhereClause
		(StringBuffer	buf,
		 boolean		started,
         String         col,
         int[]          value,
         String         opCode)
    {
        boolean     retval  = started;

        if ( value != null && value.length > 0 )
        {
			retval = addWhereAnd( buf, started );
			buf.append("  ");

			if ( value.length > 1 )
			{
				buf.append( "(" );
			}

            for (int i = 0; i < value.length; i++)
            {
                if (i > 0)
                {
                    buf.append( " OR " );
                }

                buf.append( col + " " );
                // opCode goes unchanged to Query.generateComp and applies to every value. The
                // values are still ORed.
                buf.append( Query.generateComp(opCode, String.valueOf(value[i]), 1) );
            }

			if ( value.length > 1 )
			{
				buf.append( ")" );
			}
        }

        return( retval );
    }

	/**
	 * Appends a condition clause to the query for all specified fields in this descriptor.
	 *
	 * @param   buf         Where clause information is added to this string buffer.
	 * @param	started		Indicates whether the WHERE or AND clause was previously added
	 *						to the query string.
	 * @param   col         The column name to add.
	 * @param   value       The AMOUNT for the where clause.
	 *
	 * @return  True, if the WHERE or AND statement was added to the query, false otherwise.
	 */
    public static final boolean addIntWhereClause
		(StringBuffer	buf,
		 boolean		started,
         String         col,
         int            value)
    {
        boolean     retval  = started;

		// There is no skip case here. A condition is always appended, and the result is always
		// true.
		retval = addWhereAnd( buf, started );
		buf.append("  " + col + " ");
        buf.append( Query.generateComp("=", String.valueOf(value), 1) );

        return( retval );
    }

 /**
     * Appends a condition clause to the query for all specified fields in this descriptor.
     *
     * @param   buf         Where clause information is added to this string buffer.
	 * @param	started		Indicates whether the WHERE or AND clause was previously added
	 *						to the query string.
     * @param   col     The column name to add.
     * @param   value   The value for the where clause.
     * @param   isAnd   If True, a where ends with a AND clause, other its' a OR clause
     * @return  True, if the WHERE or AND statement was added to the query, false otherwise.
     */
    public static final boolean addStringWhereClause
		(StringBuffer	buf,
		 boolean		started,
        String         col,
        String[]       value,
        boolean        isAnd)
    {
        boolean     retval  = started;

        if ( value != null && value.length > 0 )
        {
			// isAnd chooses only how this group joins the preceding conditions. Inside the group
			// the values are always ORed.
			if (isAnd)
			{
				retval = addWhereAnd( buf, started );
			}
			else
			{
				retval = addWhereOr(buf,started);
			}
				
			buf.append( "  " );
			
			if ( value.length > 1 )
			{
				buf.append( "(" );
			}

            for (int i = 0; i < value.length; i++)
            {
                if (i > 0)
                {
                    buf.append( " OR " );
                }

                buf.append( generateStringComp(col, value[i]) );
            }

			if ( value.length > 1 )
			{
				buf.append( ")" );
			}
        }

        return( retval );
    }

	/**
	 * Appends a condition clause to the query for all specified fields in this descriptor.
	 *
	 * @param   buf         Where clause information is added to this string buffer.
	 * @param	started		Indicates whether the WHERE or AND clause was previously added
	 *						to the query string.
	 * @param   col         The column name to add.
	 * @param   value       The value for the where clause.
     * @param   opCode      Operation to perform.
     * @param   isAnd   If True, a where ends with a AND clause, other its' a OR clause
     * @return  True, if the WHERE or AND statement was added to the query, false otherwise.
	 */
    public static final boolean addStringWhereClause
		(StringBuffer	buf,
		 boolean		started,
                String         col,
                String[]       value,
                String         opCode,
                boolean        isAnd)
    {
        boolean     retval  = started;

        if ( value != null && value.length > 0 )
        {
			if (isAnd)
			{
				retval = addWhereAnd( buf, started );
			}
			else
			{
				retval = addWhereOr(buf,started);
			}
			buf.append( "  " );
			
			if ( value.length > 1 )
			{
				buf.append( "(" );
			}

            // For "<>" the values are joined with AND, so the group excludes every listed value.
            // Joined with OR, "x NOT LIKE 'a' OR x NOT LIKE 'b'" would match any row that differs
            // from at least one of them. The match is case-sensitive, but "<>" has no case, so it
            // agrees with the equalsIgnoreCase tests in generateStringComp.
            if ( "<>".equals(opCode))
            {
                for (int i = 0; i < value.length; i++)
                {
                    if (i > 0)
                    {
                        buf.append( " AND " );
                    }

                    buf.append( generateStringComp(col, value[i], opCode) );
                }
            }
            else
            {
                for (int i = 0; i < value.length; i++)
                {
                    if (i > 0)
                    {
                        buf.append( " OR " );
                    }

                    buf.append( generateStringComp(col, value[i], opCode) );
                }
            }

			if ( value.length > 1 )
			{
				buf.append( ")" );
			}
        }

        return( retval );
    }

	/**
	 * Appends a condition clause to the query for all specified fields in this descriptor.
	 *
	 * @param   buf         Where clause information is added to this string buffer.
	 * @param	started		Indicates whether the WHERE or AND clause was previously added
	 *						to the query string.
	 * @param   col         The column name to add.
	 * @param   value       The value for the where clause.
     * @param   isAnd   If True, a where ends with a AND clause, other its' a OR clause
	 *
	 * @return  True, if the WHERE or AND statement was added to the query, false otherwise.
	 */
    public static final boolean addStringWhereClause
		(StringBuffer	buf,
		 boolean		started,
        String[]        col,
        String         value,
        boolean        isAnd)
    {
        boolean     retval  = started;

        if ( value != null )
        {
			if (isAnd)
			{
				retval = addWhereAnd( buf, started );
			}
			else
			{
				retval = addWhereOr(buf,started);
			}
			
			buf.append("  ");

			if ( col.length > 1 )
			{
				buf.append( "(" );
			}

            // Each column is compared with the same value. Any one column matching satisfies the
            // group.
            for (int i = 0; i < col.length; i++)
            {
                if (i > 0)
                {
                    buf.append( " OR " );
                }

                buf.append( generateStringComp(col[i], value) );
            }

			if ( col.length > 1 )
			{
				buf.append( ")" );
			}
        }

        return( retval );
    }

	/**
	 * Appends a condition clause to the query for all specified fields in this descriptor.
	 *
	 * @param   buf         Where clause information is added to this string buffer.
	 * @param	started		Indicates whether the WHERE or AND clause was previously added
	 *						to the query string.
	 * @param   col         The column name to add.
	 * @param   value       The value for the where clause.
     * @param   opCode      Operation to perform.
     * @param   isAnd   If True, a where ends with a AND clause, other its' a OR clause
	 *
	 * @return  True, if the WHERE or AND statement was added to the query, false otherwise.
	 */
    public static final boolean addStringWhereClause
		(StringBuffer	buf,
		 boolean		started,
                String[]         col,
                String         value,
                String         opCode,
                boolean        isAnd)
    {
        boolean     retval  = started;

        if ( value != null )
        {
			if (isAnd)
			{
				retval = addWhereAnd( buf, started );
			}
			else
			{
				retval = addWhereOr(buf,started);
			}
			
			buf.append("  ");

			if ( col.length > 1 )
			{
				buf.append( "(" );
			}

            for (int i = 0; i < col.length; i++)
            {
                if (i > 0)
                {
                    buf.append( " OR " );
                }

                // The same value and opCode are applied to each column, and the columns are joined
                // with OR.
                buf.append( generateStringComp(col[i], value, opCode) );
            }

			if ( col.length > 1 )
			{
				buf.append( ")" );
			}
        }

        return( retval );
    }

	/**
	 * Appends a condition clause to the query for all specified fields in this descriptor.
	 *
	 * @param   buf         Where clause information is added to this string buffer.
	 * @param	started		Indicates whether the WHERE or AND clause was previously added
	 *						to the query string.
	 * @param   col         The column name to add.
	 * @param   value       The value for the where clause.
     * @param   isAnd   If True, a where ends with a AND clause, other its' a OR clause
	 *
	 * @return  True, if the WHERE or AND statement was added to the query, false otherwise.
	 */
    public static final boolean addStringWhereClause
		(StringBuffer	buf,
		 boolean		started,
        String         col,
        String         value,
        boolean        isAnd)
    {
        boolean     retval  = started;

        if ( value != null )
        {
			if (isAnd)
			{
				retval = addWhereAnd( buf, started );
			}
			else
			{
				retval = addWhereOr(buf,started);
			}
			buf.append("  ");

            // Wildcards in the value switch the comparison to LIKE, as decided in
            // generateStringComp.
            buf.append( generateStringComp(col, value) );
        }

        return( retval );
    }

	/**
	 * Appends a condition clause to the query for all specified fields in this descriptor.
	 *
	 * @param   buf         Where clause information is added to this string buffer.
	 * @param	started		Indicates whether the WHERE or AND clause was previously added
	 *						to the query string.
	 * @param   col         The column name to add.
	 * @param   value       The value for the where clause.
     * @param   opCode      Operation to perform.
     * @param   isAnd   If True, a where ends with a AND clause, other its' a OR clause
	 *
	 * @return  True, if the WHERE or AND statement was added to the query, false otherwise.
	 */
    public static final boolean addStringWhereClause
		(StringBuffer	buf,
		 boolean		started,
        String         col,
        String         value,
        String         opCode,
        boolean        isAnd)
    {
        boolean     retval  = started;

        if ( value != null )
        {
			if (isAnd)
			{
				retval = addWhereAnd( buf, started );
			}
			else
			{
				retval = addWhereOr(buf,started);
			}
			buf.append("  ");

            // The opCode rules of the three-argument generateStringComp apply, so opCode must not
            // be null.
            buf.append( generateStringComp(col, value, opCode) );
        }

        return( retval );
    }

	/**
	 * Appends a condition clause to the query for all specified fields in this descriptor.
	 *
	 * @param   buf         Where clause information is added to this string buffer.
	 * @param	started		Indicates whether the WHERE or AND clause was previously added
	 *						to the query string.
	 * @param   col         The column name to add.
	 * @param   value       The AMOUNT for the where clause.
     * @param   isAnd   If True, a where ends with a AND clause, other its' a OR clause
	 *
	 * @return  True, if the WHERE or AND statement was added to the query, false otherwise.
	 */
    public static final boolean addIntWhereClause
		(StringBuffer	buf,
		 boolean		started,
         String         col,
         int[]          value,
         boolean        isAnd)
    {
        boolean     retval  = started;

        if ( value != null && value.length > 0 )
        {
			if (isAnd)
			{
				retval = addWhereAnd( buf, started );
			}
			else
			{
				retval = addWhereOr(buf,started);
			}
			buf.append("  ");

			if ( value.length > 1 )
			{
				buf.append( "(" );
			}

            for (int i = 0; i < value.length; i++)
            {
                if (i > 0)
                {
                    buf.append( " OR " );
                }

                // Each value is ORed inside the group, whichever way isAnd joins the group to the
                // conditions before it.
                buf.append( col + " " );
                buf.append( Query.generateComp("=", String.valueOf(value[i]), 1) );
            }

			if ( value.length > 1 )
			{
				buf.append( ")" );
			}
        }

        return( retval );
    }

	/**
	 * Appends a condition clause to the query for all specified fields in this descriptor.
	 *
	 * @param   buf         Where clause information is added to this string buffer.
	 * @param	started		Indicates whether the WHERE or AND clause was previously added
	 *						to the query string.
	 * @param   col         The column name to add.
	 * @param   value       The AMOUNT for the where clause.
     * @param   opCode      Operation to perform.
     * @param   isAnd   If True, a where ends with a AND clause, other its' a OR clause
	 *
	 * @return  True, if the WHERE or AND statement was added to the query, false otherwise.
	 */
    public static final boolean addIntWhereClause
		(StringBuffer	buf,
		 boolean		started,
         String         col,
         int[]          value,
         String         opCode,
         boolean        isAnd)
    {
        boolean     retval  = started;

        if ( value != null && value.length > 0 )
        {
			if (isAnd)
			{
				retval = addWhereAnd( buf, started );
			}
			else
			{
				retval = addWhereOr(buf,started);
			}
			
			buf.append("  ");

			if ( value.length > 1 )
			{
				buf.append( "(" );
			}

            for (int i = 0; i < value.length; i++)
            {
                if (i > 0)
                {
                    buf.append( " OR " );
                }

                buf.append( col + " " );
                // opCode is passed unchanged to Query.generateComp for every value in the group.
                buf.append( Query.generateComp(opCode, String.valueOf(value[i]), 1) );
            }

			if ( value.length > 1 )
			{
				buf.append( ")" );
			}
        }

        return( retval );
    }

	/**
	 * Appends a condition clause to the query for all specified fields in this descriptor.
	 *
	 * @param   buf         Where clause information is added to this string buffer.
	 * @param	started		Indicates whether the WHERE or AND clause was previously added
	 *						to the query string.
	 * @param   col         The column name to add.
	 * @param   value       The AMOUNT for the where clause.
     * @param   isAnd   If True, a where ends with a AND clause, other its' a OR clause
	 *
	 * @return  True, if the WHERE or AND statement was added to the query, false otherwise.
	 */
    public static final boolean addIntWhereClause
		(StringBuffer	buf,
		 boolean		started,
         String         col,
         int            value,
         boolean        isAnd)
    {
        boolean     retval  = started;

        // Unlike the array versions, this always appends a condition, so started is always true
        // afterwards.
        if ( isAnd )
        {
            retval = addWhereAnd( buf, started );
        }
        else
        {
            retval = addWhereOr( buf, started );
        }

		// The column and value follow the keyword from addWhereAnd or addWhereOr, which ends in a
		// newline.
		buf.append("  " + col + " ");
        buf.append( Query.generateComp("=", String.valueOf(value), 1) );

        return( retval );
    }

    /**
     * Checks the input to insure that the string is not null or empty. If it is, a
     * literal "NULL" is returned.
     *
     * @param   s       The string to check.
     *
     * @return  The string if it is not null or empty, otherwise the string "NULL".
     */
    public static String makeNotNull
        (String     s)
    {
        String      retval = s;

        // Only null and "" become the literal NULL. A string of blanks is returned unchanged.
        if ( (s == null) || (s.length() == 0) )
        {
            // This is the bare SQL keyword, not a quoted string, so it is meant for inlined SQL
            // text.
            retval = "NULL";
        }

        return( retval );
    }

    /**
     * Appends the ORDER BY statement to the SQL query string.
     *
     * @param   buf         The string buffer to add the order by to.
     * @param   lookup      The table lookup for the order by col.
	 * @param	orderBy		The order columns to add.
     */
    public static void addOrderBy
        (StringBuffer               buf,
         DBConst.OrderLookup        lookup,
		 int[]						orderBy)
    {
		// A null or empty orderBy appends nothing. The StringBuffer counterpart of
		// addOrderByProtected.
		if ( orderBy != null && orderBy.length > 0 )
		{
			buf.append( "ORDER BY\n" );

			boolean		started = false;

			for (int i = 0; i < orderBy.length; i++)
			{
				if ( started == true )
				{
					buf.append( ", " );
				}
				else
				{
					started	= true;
				}

				buf.append( lookup.getColumnName(orderBy[i]) );
			}
		}
    }

    /**
     *  Cleans up an input string containing a value for an ID field by
     *  trimming it. A null input is returned unchanged.
     *
     * @param   val     The value to be checked
     *
     * @return  A trimmed copy of the string, or null.
     */
    public static String cleanID
        (String     val)
    {
        String      retval  = val;

        // A null value is passed through. A value of only blanks becomes "".
        if ( val != null )
        {
            retval = val.trim();
        }

        return( retval );
    }

}
