package wm.b2b.edi.util;

import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSName;

import java.io.File;
import java.nio.file.Files;

/**
 * The formatting services' configuration: format.xml of the WmEDI package.
 */
public final class formatServices
{
    /** parses an XML string: xmldata -> node */
    public static final NSName STRING_TO_NODE_SVC = NSName.create("pub.xml:xmlStringToXMLNode");

    /** converts an XML node to a document: node -> document */
    public static final NSName NODE_TO_IDATA_SVC = NSName.create("pub.xml:xmlNodeToDocument");

    /** the format configuration */
    public static final class Config
    {
        /** (re)reads format.xml from the WmEDI config directory; a file that cannot be read or parsed is an error
            (no service of this module reads the values, so none is kept) */
        public static void load() throws Exception
        {
            File configFile = new File(Server.getResources().getPackageConfigDir("WmEDI"), "format.xml");
            IData data = IDataFactory.create(new Object[][] {{"xmldata", new String(Files.readAllBytes(configFile.toPath()), "UTF8")}});
            Service.doInvoke(STRING_TO_NODE_SVC, data);
        }
    }
}
