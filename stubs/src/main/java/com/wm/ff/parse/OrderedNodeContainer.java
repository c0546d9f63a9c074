/* Small stand-in for the host's flat-file parser API, written for this module: the record usages
   of one level of a schema, in order. Its NodeUsageIterator matches records in order: a record may
   repeat the current usage (up to its maximum) or match a later one; mandatory usages jumped over
   are kept as skipped; a record matching nothing leaves the position unchanged. */
package com.wm.ff.parse;

import java.util.LinkedList;
import java.util.List;

public class OrderedNodeContainer implements interfaces.NodeUsageContainer
{
	private final List<NodeUsage> _usages;

	OrderedNodeContainer(List<NodeUsage> usages)
	{
		_usages = usages;
	}

	public int size()
	{
		return _usages.size();
	}

	public interfaces.NodeContainerIterator getContainerIterator()
	{
		return new interfaces.NodeContainerIterator() {
			private int _pos = -1;

			public boolean next()
			{
				return ++_pos < _usages.size();
			}

			public NodeUsage getNodeUsage()
			{
				return _pos >= 0 && _pos < _usages.size() ? _usages.get(_pos) : null;
			}

			public interfaces.NodeUsageContainer getChildContainer()
			{
				NodeUsage u = getNodeUsage();
				return u == null ? null : u.getChildren();
			}

			public interfaces.NodeContainerIterator getChildIterator()
			{
				interfaces.NodeUsageContainer kids = getChildContainer();
				return kids == null ? null : kids.getContainerIterator();
			}
		};
	}

	public interfaces.NodeUsageIterator getNodeUsageIterator()
	{
		return new interfaces.NodeUsageIterator() {
			private int _pos = -1, _count, _scan;
			private final LinkedList<NodeUsage> _skipped = new LinkedList<NodeUsage>();

			public boolean isAllowed(String name)
			{
				if (_pos >= 0 && _usages.get(_pos).getName().equals(name)
						&& (_usages.get(_pos).getMax() < 0 || _count < _usages.get(_pos).getMax()))
				{
					_count++;
					return true;
				}
				for (int i = _pos + 1; i < _usages.size(); i++)
					if (_usages.get(i).getName().equals(name))
					{
						for (int j = _pos + 1; j < i; j++)
							if (_usages.get(j).isManditory())
								_skipped.add(_usages.get(j));
						_pos = i;
						_count = 1;
						_scan = i + 1;
						return true;
					}
				return false;
			}

			public NodeUsage getNodeUsage()
			{
				return _pos >= 0 ? _usages.get(_pos) : null;
			}

			public interfaces.NodeUsageContainer getChildContainer()
			{
				return _pos >= 0 ? _usages.get(_pos).getChildren() : null;
			}

			public NodeUsage getSkippedNode()
			{
				return _skipped.poll();
			}

			public NodeUsage nextManditory()
			{
				for (int i = Math.max(_scan, _pos + 1); i < _usages.size(); i++)
					if (_usages.get(i).isManditory())
					{
						_scan = i + 1;
						return _usages.get(i);
					}
				_scan = _usages.size();
				return null;
			}
		};
	}
}
