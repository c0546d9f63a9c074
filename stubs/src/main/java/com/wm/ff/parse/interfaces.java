/* Small stand-in for the host's flat-file parser API, written for this module: the parser's
   callback and iteration interfaces. */
package com.wm.ff.parse;

import java.io.IOException;

import com.wm.ff.parse.io.FFDataSource;

public interface interfaces
{
	/** reads one record (segment) from the source, through its terminator; null at the end of the data */
	public interface RecordParser
	{
		ParsedElement getNextElement(FFDataSource src, Parser parser) throws IOException;
	}

	/** names the record: the id the schema's record usages are named by */
	public interface RecordIdentifier
	{
		String getID(ParsedElement record);
	}

	public interface NodeUsageContainer
	{
		int size();

		NodeContainerIterator getContainerIterator();
	}

	/** walks the usages of a container in order */
	public interface NodeContainerIterator
	{
		boolean next();

		NodeUsage getNodeUsage();

		NodeUsageContainer getChildContainer();

		NodeContainerIterator getChildIterator();
	}

	/** matches the records of a document against the usages of a container in order */
	public interface NodeUsageIterator
	{
		boolean isAllowed(String name);

		NodeUsage getNodeUsage();

		NodeUsageContainer getChildContainer();

		NodeUsage getSkippedNode();

		NodeUsage nextManditory();
	}
}
