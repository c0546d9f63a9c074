package wm.b2b.editn.db;

/**
 * No row was found for the item asked for.
 */
public class ItemNotFoundException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ItemNotFoundException()
	{
		super();
	}
}
