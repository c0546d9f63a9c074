/* Small stand-in for the host server's API, written for this module: IData to bytes and back (Java
   serialization of the IData and its values). */
package com.wm.util.coder;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

import com.wm.data.IData;

public class IDataBinCoder
{
	public void encode(OutputStream out, IData data) throws IOException
	{
		ObjectOutputStream oos = new ObjectOutputStream(out);
		oos.writeObject(data);
		oos.flush();
	}

	public IData decode(InputStream in) throws IOException
	{
		try {
			return (IData)new ObjectInputStream(in).readObject();
		} catch (ClassNotFoundException e) {
			throw new IOException(e.toString(), e);
		}
	}
}
