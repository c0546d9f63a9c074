/* Small stand-in for the host server's API, written for this module: an Enumeration over an array. */
package com.wm.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public class ArrayEnumeration<T> implements Enumeration<T>
{
	private final T[] _items;
	private int _next;

	public ArrayEnumeration(T[] items)
	{
		_items = items;
	}

	public boolean hasMoreElements()
	{
		return _items != null && _next < _items.length;
	}

	public T nextElement()
	{
		if (!hasMoreElements())
			throw new NoSuchElementException();
		return _items[_next++];
	}
}
