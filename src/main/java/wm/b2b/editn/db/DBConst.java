package wm.b2b.editn.db;

import java.math.BigDecimal;

/**
 * Constants of the EDI tables.
 */
public class DBConst
{
	public static final BigDecimal BIG_DECIMAL_ZERO = BigDecimal.ZERO;
	public static final BigDecimal BIG_DECIMAL_TWO = BigDecimal.valueOf(2);
	public static final BigDecimal BIG_DECIMAL_NEGATIVE_ONE = BigDecimal.valueOf(-1);
	public static final BigDecimal DEFAULT_CONTROL_NUMBER_CAP = new BigDecimal("99999999999999");
	public static final BigDecimal DEFAULT_CONTROL_NUMBER_MIN = BigDecimal.ONE;
	public static final BigDecimal DEFAULT_INITIAL_CONTROL_NUMBER = BigDecimal.ONE;
	public static final int DEFAULT_CONTROL_NUMBER_INCREMENT = 1;
	public static final int DEFAULT_CONTROL_NUMBER_WINDOW = 100;

	/** sort codes: the column, ascending; the negated code sorts descending */
	public static final OrderLookup LOOKUP_ORDER_BY = new OrderLookup(new String[] {
		"SenderID", "SenderQual", "ReceiverID", "ReceiverQual", "ProductionMode"});

	/**
	 * Maps the sort codes callers give (1 = first column...) to column names.
	 */
	public static class OrderLookup
	{
		String[]	_columns;

		public OrderLookup(String[] columns)
		{
			_columns = columns;
		}

		public String getColumnName(int code)
		{
			int i = Math.abs(code) - 1;
			if (i < 0 || i >= _columns.length)
				throw new IllegalArgumentException("Unknown sort code " + code);
			return code < 0 ? _columns[i] + " DESC" : _columns[i];
		}
	}
}
