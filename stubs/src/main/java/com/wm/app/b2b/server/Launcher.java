/* Small stand-in for the host server, written for this module: the start. Starts the server on a
   packages directory (runs the startup services), invokes the services named on the command line in
   order, prints each output pipeline, then stops the server (runs the shutdown services).
   Usage: [--packages DIR] { [--post CONTENT-TYPE] folder:service [@BODY-FILE] [key=value | key=@FILE]... }
   key=@FILE passes the file's content as a String; --post hands the body file to the content
   handler registered for the content type, as the server does for an HTTP post. */
package com.wm.app.b2b.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSName;

public class Launcher
{
	public static void main(String[] args) throws Exception
	{
		int i = 0;
		File dir = new File("packages");
		if (args.length > 1 && args[0].equals("--packages"))
		{
			dir = new File(args[1]);
			i = 2;
		}
		Server.start(dir);
		try {
			while (i < args.length)
			{
				String type = null, body = null;
				if (args[i].equals("--post"))
				{
					type = args[i + 1];
					i += 2;
				}
				String svc = args[i++];
				IData pipeline = IDataFactory.create();
				for (; i < args.length && (args[i].startsWith("@") || args[i].indexOf('=') > 0); i++)
				{
					int eq = args[i].indexOf('=');
					String value = args[i].substring(eq + 1);
					if (args[i].startsWith("@"))
						body = args[i].substring(1);
					else
						ValuesEmulator.put(pipeline, args[i].substring(0, eq), value.startsWith("@")
							? new String(Files.readAllBytes(Paths.get(value.substring(1))), StandardCharsets.UTF_8) : value);
				}
				System.out.println(svc + (type == null ? "" : " (posted as " + type + ")"));
				try {
					if (type != null)
						pipeline = post(type, body, pipeline);
					print(Service.doInvoke(NSName.create(svc), pipeline), "  ");
				} catch (Exception e) {
					System.out.println("  error: " + e);
				}
			}
		} finally {
			Server.stop();
		}
	}

	/** the input values the content handler of the type makes of the body, with the other inputs added */
	private static IData post(String type, String body, IData inputs) throws Exception
	{
		ContentHandlerFactory factory = ServerAPI.getContentHandler(type);
		if (factory == null || body == null)
			throw new IllegalArgumentException("no content handler for " + type + " or no @body file");
		InputStream in = new FileInputStream(body);
		IData pipeline = factory.create().getInputValues(in, new InvokeState());
		IDataUtil.merge(inputs, pipeline);
		return pipeline;
	}

	private static void print(IData data, String indent)
	{
		IDataCursor cur = data.getCursor();
		for (boolean more = cur.first(); more; more = cur.next())
			print(cur.getKey(), cur.getValue(), indent);
	}

	private static void print(String key, Object value, String indent)
	{
		if (value instanceof IData)
		{
			System.out.println(indent + key + ":");
			print((IData)value, indent + "  ");
		}
		else if (value != null && value.getClass().isArray() && !(value instanceof byte[]))
			for (int i = 0; i < Array.getLength(value); i++)
				print(key + "[" + i + "]", Array.get(value, i), indent);
		else
			System.out.println(indent + key + " = " + value);
	}
}
