/*
 * Backs the EDI web configuration pages with pipeline services that read and write two config
 * files, report which companion packages are enabled, and add or remove the EDI entry in the
 * server UI. format handles format.xml: on "change" it parses the submitted XML, checks it against
 * a schema, writes it, then resets and reloads the parsing config; otherwise it returns the file
 * text. property does the same for properties.cnf, applying accepted keys to system properties
 * before saving and then echoing current values. init and shutDown pass setParm as the callback
 * that supplies the entry's name, URL and text.
 */
package wm.b2b.edi.util;

import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.ServerAPI;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.edi.base.util.ConfigManager;
import com.wm.ff.parse.BuildRec;
import com.wm.ff.parse.Config;
import com.wm.lang.ns.NSName;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Collection;
import java.util.Properties;
import java.util.StringTokenizer;

import wm.b2b.edi.templateMgr;

/**
 * 
 * This class is used to support the web based configuration tool
 */
public final class GUI
{
    /**
     * Shared instance; every service here is static, so instances hold no state.
     */
    static final GUI _instance = new GUI();
    
    static GUI _newInstance() { return new GUI(); }

    static GUI _cast(Object o) { return (GUI)o; }
    
    private static final String TRIM_EDI_DOC_PROP_NAME = "PersistUnchangedInboundEDIDocument";

    /** getting/setting formatting configuration changes */
    public static final void format (IData pipeline)
        throws ServiceException
    {
        // Only the exact value "change" writes; any other action, including a missing one, falls
        // through to the read branch.
        String action = ValuesEmulator.getString(pipeline, "action");
        // Read buffer, filled up to 2048 chars per call in the read branch.
        char[] cbuf = new char[2048];
        NSName validateService = NSName.create("pub.schema:validate");
        IData data;
        IData newdata;
        IData err[];
        OutputStreamWriter isw;
        // Both branches use the same format.xml under the WmEDI package config directory.
        File configFile = new File(
                     Server.getResources().getPackageConfigDir("WmEDI"),
                     "format.xml");
        
        // writing an updated configuration file
        if ("change".equals(action)) {
            String settings = ValuesEmulator.getString(pipeline, "settings");
            // The trimmed text is what gets validated and written, so surrounding whitespace never
            // reaches the file.
            String s = settings.trim();
            try {
                // Both conversion services share this one pipeline, so the node from the first is
                // what the second turns into the "document" entry.
                data = IDataFactory.create(new Object[][] {{"xmldata", s}});
                Service.doInvoke(formatServices.STRING_TO_NODE_SVC, data);
                Service.doInvoke(formatServices.NODE_TO_IDATA_SVC, data);
                newdata = IDataFactory.create();
                ValuesEmulator.put(newdata, "object", ValuesEmulator.get(data,"document"));
                // Validation is against the formatType document type, and errors come back in
                // "errors" on newdata.
                ValuesEmulator.put(newdata, "conformsTo", "wm.b2b.edi.util.GUI:formatType");
                Service.doInvoke(validateService, newdata);
                err = (IData[])ValuesEmulator.get(newdata, "errors");
                // Only the first error is reported, as "errorMessage - pathName"; the file has not
                // been touched yet, so a rejected document leaves the old config in place.
                if (err != null && err.length > 0) {
                    String errorMessage = ValuesEmulator.getString(err[0],"errorMessage");
                    String pathName = ValuesEmulator.getString(err[0],"pathName");
                    String msg = GUIMessage(templateMgr.getLogMsg("EDICOR.000010.000906", errorMessage + " - " + pathName));
                    ValuesEmulator.put(pipeline, "message", msg);
                    ValuesEmulator.put(pipeline, "error", "true");
                    return;
                }
                // write the configuration to the file
                isw = new OutputStreamWriter(new FileOutputStream(configFile), "UTF8");
                // The writer is closed even if the write fails; the exception then reaches the
                // outer catch and the reload below is skipped.
                try {
                    isw.write(s, 0, s.length());
                } finally {
                    isw.close();
                }
                // force a reload of the configuration parameters
                BuildRec.resetConfig();
                // Reset and reload run only after a successful write, so the cached parse settings
                // come from the new file.
                formatServices.Config.load();
            }
            catch (Exception e) {
                // Any failure in parsing, validation calls, writing or reloading produces the same
                // message template with the exception text.
                String msg = GUIMessage(templateMgr.getLogMsg("EDICOR.000010.000906", e.getMessage()));
                ValuesEmulator.put(pipeline, "message", msg);
                ValuesEmulator.put(pipeline, "error", "true");
                return;
            }
            // saved successfully
            String msg = GUIMessage(templateMgr.getLogMsg("EDICOR.000010.000908"));
            // Success sets only "message"; the "error" key is not set on this path.
            ValuesEmulator.put(pipeline, "message", msg);
            return;
        }

        // returning the format configuration
        try {
            // The whole file is read in chunks and returned as one string.
            InputStreamReader isr = new InputStreamReader(new FileInputStream(configFile), "UTF8");
            StringBuffer sb = new StringBuffer();
            int i;
            try {
                while((i = isr.read(cbuf, 0, 2048)) != -1) sb.append(cbuf, 0, i);
            } finally {
                isr.close();
            }
            // An empty message and error "false" mark a successful read.
            ValuesEmulator.put(pipeline, "settings", sb.toString());
            ValuesEmulator.put(pipeline, "message", "");
            ValuesEmulator.put(pipeline, "error", "false");
            return;
        } catch (IOException e) {
            // Only IOException is caught here, which covers a missing or unreadable format.xml.
            String msg = GUIMessage(templateMgr.getLogMsg("EDICOR.000010.000910", e.getMessage()));
            ValuesEmulator.put(pipeline, "message", msg);
            ValuesEmulator.put(pipeline, "error", "true");
            return;
        }
    }

    /** It indicates whether the WmEDIforTN and WmEDIsamples
     *  packages are enabled.
     */
    public static final void getEnabled (IData pipeline)
        throws ServiceException
    {
    	// get the list of Enabled packages
        String[] pkgs = ServerAPI.getEnabledPackages();
        // Flags are the strings "true" or "false" and stay "false" unless the name matches
        // exactly.
        String tn = "false";
        String samples = "false";
        
        // determine if the WmEDIforTN and WmEDIsamples are enabled
        for (int i=0; i<pkgs.length;i++) {
            if ("WmEDIforTN".equals(pkgs[i])) tn = "true";
            if ("WmEDIsamples".equals(pkgs[i])) samples= "true";  
        }
        ValuesEmulator.put(pipeline, "WmEDIforTN", tn);
        ValuesEmulator.put(pipeline, "WmEDIsamples", samples);
    }

    /** initialize the EDI GUI interface */
    public static final void init (IData pipeline)
        throws ServiceException
    {
        // attempt to add the EDI solution to the server UI
        IData in = IDataFactory.create();
        // The callback is setParm; shutDown uses the same name so removal matches this
        // registration.
        ValuesEmulator.put(in,"callback", "wm.b2b.edi.util.GUI:setParm");
        try{
            // Failures are swallowed so init always completes.
            Service.doInvoke("wm.server.ui", "addSolution", in);
        } catch (Exception t) {
            // registration failures are ignored
        }
    }

    /** get/set EDI configuration properties */
    public static final void property(IData pipeline) throws ServiceException {
    
        String action = ValuesEmulator.getString(pipeline, "action");
        // This list decides both which submitted keys are applied and which values are echoed
        // back.
        Collection<String> allowedConfigParameters=ConfigManager.getAllowedConfigParameters();
        if("change".equals(action)){ 
            File propFile = new File(Server.getResources().getPackageConfigDir("WmEDI"),"properties.cnf");
            
            // These checks run before any setting is applied, so a missing or read-only file
            // leaves system properties unchanged and returns no "settings".
            if(!propFile.exists()){
                String msg=templateMgr.getLogMsg("EDICOR.000012.000001","../IntegrationServer/Packages/WmEDI/config/properties.cnf");
                ValuesEmulator.put(pipeline,"message","Error "+msg);
                return;
            }
            
            if(!propFile.canWrite()){
                String msg=templateMgr.getLogMsg("EDICOR.000012.000002","../IntegrationServer/Packages/WmEDI/config/properties.cnf");
                ValuesEmulator.put(pipeline,"message","Error "+msg);
                return;
            }
            
            String settings = ValuesEmulator.getString(pipeline, "settings");
            
            Properties p = new Properties();
            // Applies accepted lines to system properties and fills p, which becomes the new file
            // content.
            setSystemProperties(allowedConfigParameters, settings, p);
           
            // Reloading and the threshold update happen before the file is written, so in-memory
            // values change even if saving fails below.
            templateMgr.setProperties();
            Config.setBigDocThreshold(templateMgr.getBigDocThreshold());
           
            try {
                FileOutputStream s = new FileOutputStream(propFile);
                try {
                    // The stream truncates the file and store writes only what is in p, so keys
                    // not in the submitted settings are not kept in the file.
                    p.store(s, "webMethods EDI module properties"); //$NON-NLS-1$
                } finally {
                    s.close();
                }
            }
            catch(IOException e){
                String msg=GUIMessage(templateMgr.getLogMsg("EDICOR.000010.000904", e.getMessage()));
                ValuesEmulator.put(pipeline, "message",msg);
                return;
            }
           
            // Listeners are notified only after a successful save.
            ConfigManager.fireConfigListeners();
            // saved successfully
           
            String msg=GUIMessage(templateMgr.getLogMsg("EDICOR.000010.000902"));
            ValuesEmulator.put(pipeline, "message", msg);
        } else{
            ValuesEmulator.put(pipeline, "message", ""); //$NON-NLS-1$
        }   
        // Rebuilds the settings text from live system properties, one key=value per line, skipping
        // unset keys.
        StringBuffer sb = new StringBuffer();
        for (String prop : allowedConfigParameters) {
            String value = System.getProperty(prop);
            if (value != null) {
               sb.append(prop+"="+value+"\n"); 
            }     
        }
        
        for (ConfigProperties property : ConfigProperties.values()) {
        	String propertyValue = System.getProperty(property.getKey());
            if (propertyValue != null) {
               sb.append(property.getKey() + "=" + propertyValue + "\n"); 
            }     
        }
        
        ValuesEmulator.put(pipeline, "settings", sb.toString()); //$NON-NLS-1$
    
    }

	/**
	 * Parses "key=value" lines, sets or removes matching system properties and collects what
	 * should be saved into p.
	 */
	private static void setSystemProperties(Collection<String> allowedConfigParameters, String settings, Properties p) {
		// Splits on newline only; a trailing carriage return is removed by the trims below.
		StringTokenizer st = new StringTokenizer(settings, "\n");
		while (st.hasMoreTokens()) {
		    String token = st.nextToken();
		    // The first '=' splits the line, so "a=b=c" gives key "a" and value "b=c"; lines
		    // without '=' are skipped.
		    int eqPos = token.indexOf("=");
		    if(eqPos > -1){
		        String key = token.substring(0,eqPos).trim();
		        String value = token.substring(eqPos+1).trim();
		        // Unknown keys get null here and skip the switch, but may still match the allowed
		        // list below.
		        ConfigProperties properties = ConfigProperties.getProperty(key);
		        if (properties != null) {
		        switch (properties) {
				// The version is saved to the file but removed from system properties rather than
				// set.
				case EDI_VERSION:
					p.put(properties.getKey(), value);
					System.getProperties().remove(properties.getKey());
					break;
				case EDI_BIG_DOC_THRESHOLD :
				case EDI_ENCODING:
				case EDI_MAX_FA_TRANSACTION_ERRORS:
				case EDI_USE_NEW_RELATIONSHIP_LABEL:
				case EDI_ALLOW_CUSTOM_CONTROL_NUMBER_SEQUENCES:
				case EDI_CHECK_ENCODING_LENGTH:
				case EDI_ENCODINGS_TO_TRY:
				case DISABLE_CID_SUPPORT:
				case EDI_USE_CONVERT_TO_STRING_61_BEHAVIOR:
				case DISABLE_CONTRL_VERSION:
				case TRIM_EDI_DOC_PROP_NAME:
				case BATCH_MAX_COUNT:  
				case IGNORE_FA_STATUS_UPDATE_FOR_OUT_BOUND_BATCH:
					// These keys go both into system properties and into the saved file.
					if (value != null) {
                        System.setProperty(properties.getKey(), value);
                        p.put(properties.getKey(), value);
                    }
					else {
                        System.getProperties().remove(properties.getKey());
                    }
					break;
				}
		        }
		        // Runs for every line containing '=', so the stored EDI_VERSION always ends up as
		        // its default value.
		        p.put(ConfigProperties.EDI_VERSION.getKey(), ConfigProperties.EDI_VERSION.getDefaultValue());
		        
		        // Allowed parameters are handled separately, so a key in both sets is applied
		        // twice with the same value.
		        if(allowedConfigParameters.contains(key)){
		            if(value==null){
		                System.getProperties().remove(key); 
		            }
		            else {
		                p.put(key,value);
		                System.setProperty(key, value);
		            }
		        }
		    }
		}
	}

    /** register the EDI solution with the task panel */
    public static final void setParm (IData pipeline)
        throws ServiceException
    {
        // name of landing page and the text that follows the EDI image
        ValuesEmulator.put(pipeline, "name", "EDI");
        // Relative link to the package's landing page; target names the browser window.
        ValuesEmulator.put(pipeline, "url", "../WmEDI/");
        ValuesEmulator.put(pipeline, "target", "EDI");
        // The label text has its location suffix removed like other GUI messages.
        ValuesEmulator.put(pipeline, "text", GUIMessage(templateMgr.getLogMsg("EDICOR.000010.000900")));
    }

    /** attempt to remove the EDI solution from the server UI; failures are ignored
     */
    public static final void shutDown (IData pipeline)
        throws ServiceException
    {
        IData in = IDataFactory.create();
        ValuesEmulator.put(in,"callback", "wm.b2b.edi.util.GUI:setParm");
        try { 
            // Uses the same callback name that init registered.
            Service.doInvoke("wm.server.ui", "removeSolution", in);  
        } catch (Exception t) {
            // removal failures are ignored
        }
    }

    // remove the Java call location information from the messages used in the GUI
    public static String GUIMessage(String msg) {
        // Cuts everything from the last " [" on, so "Saved [x]" becomes "Saved"; a " [" at index 0
        // leaves the message whole.
        int x = msg.lastIndexOf(" [");
        if (x > 0) 
            return msg.substring(0, x);
        return msg;
    }
}
