/* Small stand-in for the host server's API, written for this module: the host's pub.schema:validate.
   A document type is the namespace node's file node.xml (see Resources.getNSNodeFile) in this plain form:
     <documentType>
       <field name="NAME" type="string|record|object" required="true|false">
         ...the fields of a record...
       </field>
     </documentType>
   type defaults to string and required to true; fields the type does not name are allowed. */
package com.wm.app.b2b.server;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;

public class SchemaServices
{
	/** object (IData), conformsTo (document type name) -> isValid ("true"/"false"), errors (IData[]: pathName, errorCode, errorMessage) */
	public static void validate(IData pipeline) throws ServiceException
	{
		String conformsTo = ValuesEmulator.getString(pipeline, "conformsTo");
		File file = conformsTo == null ? null : Server.getResources().getNSNodeFile(conformsTo);
		if (file == null)
			throw new ServiceException("Document type " + conformsTo + " not found");
		Element type;
		try {
			type = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
		} catch (Exception e) {
			throw new ServiceException("Document type " + conformsTo + " cannot be read: " + e.getMessage());
		}
		List<IData> errors = new ArrayList<IData>();
		Object object = ValuesEmulator.get(pipeline, "object");
		check(type, object instanceof IData ? (IData)object : IDataFactory.create(), "", errors);
		ValuesEmulator.put(pipeline, "isValid", String.valueOf(errors.isEmpty()));
		ValuesEmulator.put(pipeline, "errors", errors.toArray(new IData[0]));
	}

	private static void check(Element record, IData data, String path, List<IData> errors)
	{
		for (Node n = record.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (!(n instanceof Element) || !"field".equals(((Element)n).getTagName()))
				continue;
			Element field = (Element)n;
			String name = field.getAttribute("name");
			String type = field.getAttribute("type").length() == 0 ? "string" : field.getAttribute("type");
			String fieldPath = path + "/" + name;
			Object value = ValuesEmulator.get(data, name);
			if (value == null)
			{
				if (!"false".equals(field.getAttribute("required")))
					error(errors, fieldPath, "MISSING", "Missing required field " + name);
			}
			else if (type.equals("record") && value instanceof IData)
				check(field, (IData)value, fieldPath, errors);
			else if (!(type.equals("string") && value instanceof String || type.equals("object")))
				error(errors, fieldPath, "WRONG_TYPE", "Field " + name + " is not of type " + type);
		}
	}

	private static void error(List<IData> errors, String pathName, String code, String message)
	{
		errors.add(IDataFactory.create(new Object[][] {{"pathName", pathName}, {"errorCode", code}, {"errorMessage", message}}));
	}
}
