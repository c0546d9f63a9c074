package wm.b2b.edi;

import com.wm.app.b2b.server.ACLManager;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.ServerAPI;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.util.Debug;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;

import wm.b2b.edi.util.ConfigProperties;

/**
 * Collection of static methods that do the following:
 * <p>
 * init : processes initialization of package <p>
 * getTemplate	: get the template name in which a schema is defined. <p>
 * getProperties :  get the webMethods properties <p>
 */
public final class templateMgr
{
	
	/**
	 * create a new instance of an object. 
	 * Utility method for embedded EDI functionality
	 */
	static final templateMgr _instance = new templateMgr();
	
	static templateMgr _newInstance()
	{
		return new templateMgr();
	}
	
	static templateMgr _cast(Object o)
	{
		return (templateMgr)o;
	}

	// property keys...

	/**
	 * Property used to disable the setting of default CID values
	 * when reply is written out. If disabled, sending an invalid
	 * CID value (from different schema) could cause runtime errors. 
	 */	
	public static final String DISABLE_CID_SUPPORT = "disableCIDSupport"; 

    /** 
     * Property set to disable EDI module CONTRL acknowledgments.
     */
    public static final String DISABLE_CONTRL_VERSION = "EDIDisableCONTRLVersion";
    // hold on to the resources, so repeated lookups are not required...
    public static ResourceBundle resources = ResourceBundle.getBundle("wm.b2b.edi.Resources"); 
    // progID to identify edi.com errors, so can set properly in errorbuffer when doing
    // non-EDIERROR instances...
    static final String progID = "templateMgr"; 
    
 	/**
    * getTemplate : holds the service API documentation
    * <p>Input/Output parameters:<ul>
    * <li>ffSchemaName : Name of a schema within the IS namespace (package.folder.schema)
    * <li>templateObject: template object corresponding to the schema 
    * </ul>
    */	    
   
    public static final void getTemplate(IData pipeline) throws ServiceException
    {
          IDataCursor cur = pipeline.getCursor();
          try {
                // This service is expected to leave the schema's template name in the pipeline
                // under ffSchemaName.
                Service.doInvoke("wm.b2b.edi.util","getEDIFFSchemaName",pipeline);
                String name = null;
                if(cur.first("ffSchemaName"))
                {
                      name = (String) cur.getValue(); 
                      // ffSchemaName is moved, not copied, into templateObject/templateName. If it
                      // was absent, templateName is null.
                      cur.delete();
                }
                IData toReturn = IDataFactory.create(new Object[][]{ {"templateName", name} });
                // An existing templateObject is replaced in place; otherwise the new entry is
                // appended at the end of the pipeline.
                if(cur.first(TEMPLATE_KEY))
                      cur.setValue(toReturn);
                else
                {
                      cur.last();
                      cur.insertAfter(TEMPLATE_KEY, toReturn);
                }
          }
          catch (ServiceException se)
          {
                // ServiceException is rethrown as-is so that callers see it unwrapped; any other
                // exception is wrapped.
                throw(se);
          }
          catch (Exception e)
          {
                throw new ServiceException(e);
          }
          finally 
          {
                cur.destroy();
          }   
    } 
    
    
   
    /**
      * getProperties : holds the service API documentation
      * <p>Input/Output parameters:<ul>
      * <li>type : <blank> - "EDI" properties, "tn" properties, "server" properties, "all" properties
      * </ul>
      */
      
    public static final void getProperties(IData pipeline)
        throws ServiceException
    
    {
      // A missing or blank type falls back to "EDI". Any value other than "tn", "server" or "all"
      // also behaves like "EDI", because pat and isEDI keep their EDI settings.
      String m = (String)ValuesEmulator.get(pipeline, "type");
      boolean isEDI = true;
      
      if((m == null) || (m.trim().length() == 0))
      {m = "EDI";}
      
      String pat = "EDI"; 
      
      if(m.equals("tn"))
      {
          isEDI = false;
          pat = "tn.";
      }
      else if(m.equals("server"))
      {
      	    
      	 isEDI = false;
      	 pat = "watt.";
      	
      }
       
      Properties pt = System.getProperties();
      String tst = null;
      Enumeration e = pt.propertyNames();
      
      while(e.hasMoreElements())
      {
         tst = (String)e.nextElement();
         // With "all", every system property is copied into the pipeline whatever its prefix.
         if(m.equals("all") || (tst.startsWith(pat)))
         { 
           ValuesEmulator.put(pipeline, tst, pt.getProperty(tst));
         }
         else
         {
           // grab any properties that start with 'wm.edi' or 
           // 'disableCIDSupport' - put in "EDI" properties...
           if(isEDI)
           {
               // Only the EDI view adds these two extra families on top of the "EDI" prefix match.
               if( (tst.startsWith("wm.edi")) || (tst.equals(DISABLE_CID_SUPPORT)) )
                   ValuesEmulator.put(pipeline, tst, pt.getProperty(tst));
           }
          
         } 
      }
    
      // "type" is an input only and is removed before the pipeline is returned.
      ValuesEmulator.remove(pipeline, "type");
      
    }
    
//********************************************************************* 
// init : holds the service API documentation
//********************************************************************* 

public static final void init(IData pipeline)
    throws ServiceException
{  
	    // These statics are reset on every init, even when no properties file exists and the
	    // method returns early.
	    ctlCount = 100;
	    svcNames = null;
	    com.wm.edi.base.EDILog.init();
        
        //( A ) Initialize ACL groups
        ACLManager.setBrowseAclGroup("wm.b2b.edi", "Internal");
        ACLManager.setReadAclGroup("wm.b2b.edi", "Internal");
        ACLManager.setWriteAclGroup("wm.b2b.edi","Internal"); 
        ACLManager.setAclGroup("wm.b2b.edi.portal", "TNMWSUsers");
    	String privateACL = "WmPrivate";
		ACLManager.setBrowseAclGroup("wm.b2b.edi.portal",privateACL);
		ACLManager.setReadAclGroup("wm.b2b.edi.portal",privateACL);
        ServerAPI.registerContentHandler("application/EDIstream",
            new ContentHandlerFactory_EDIstream());
        ServerAPI.registerContentHandler("application/EDI",
          new ContentHandlerFactory_EDI());        
        ServerAPI.registerContentHandler("application/X12",
          new ContentHandlerFactory_EDI());        
        ServerAPI.registerContentHandler("application/UNEDIFACT",
          new ContentHandlerFactory_EDI());
        
// Get runtime properties....
File cfgfn = new File(Server.getResources().getPackageConfigDir("WmEDI"), "properties.cnf");

        Properties configPropsFromFile = new Properties();
        if(!cfgfn.exists())
        	return;
    	try{
    		// Properties.load consumes its stream, so the file is opened twice: once to keep its
    		// own copy and once to merge it into the system properties.
    		java.io.FileInputStream fis = new java.io.FileInputStream(cfgfn);
    		java.io.FileInputStream fis_system = new java.io.FileInputStream(cfgfn);
    		try {
    			configPropsFromFile.load(fis);
    			System.getProperties().load(fis_system);
    		} finally {
    			fis.close();
    			fis_system.close();
    		}
    		// The version key is kept only in the file copy, so it does not show up among the
    		// system properties.
    		if(System.getProperty(ConfigProperties.EDI_VERSION.getKey())!=null) {
    			System.getProperties().remove(ConfigProperties.EDI_VERSION.getKey());
    		}		
        	
        	// This must follow the load into the system properties, because setProperties reads
        	// its values from there.
        	setProperties();
			// The file is rewritten only when its version key is missing or differs from the
			// current default.
			if (configPropsFromFile.getProperty(ConfigProperties.EDI_VERSION.getKey()) == null
					|| !configPropsFromFile.getProperty(ConfigProperties.EDI_VERSION.getKey())
							.equals(ConfigProperties.EDI_VERSION.getDefaultValue())) {
				checkAndCorrectConfigFile(configPropsFromFile);
			}
        }
        catch(IOException e){
        	ServerAPI.logError(e);
        }
}

/**
 * check for config properties and if not existing, copy their default value to properties file 
 * @param configPropsFromFile - config properties from file
 */
private static void checkAndCorrectConfigFile(Properties configPropsFromFile){
	// Keys already in the file keep their values; only missing keys get the defaults.
	Set<String> ediConfigFilePropertiesSet = new TreeSet<String>(configPropsFromFile.stringPropertyNames());
	for (ConfigProperties property : ConfigProperties.values()) {
		if (!ediConfigFilePropertiesSet.contains(property.getKey())) {
			configPropsFromFile.setProperty(property.getKey(), property.getDefaultValue());
		}
	}
	configPropsFromFile.setProperty(ConfigProperties.EDI_VERSION.getKey(), ConfigProperties.EDI_VERSION.getDefaultValue());
	File propFile =  new File(Server.getResources().getPackageConfigDir("WmEDI"), "properties.cnf");
	try {
		FileOutputStream fos = new FileOutputStream(propFile);
		try {
			// store rewrites the whole file, so comment lines in the old file are not kept.
			configPropsFromFile.store(fos, "webMethods EDI module properties");
		} finally {
			fos.close();
		}
	} catch (IOException e) {
		ServerAPI.logError(e);
	}
	
}
    

//**************************************************************************
// Improve handling of large documents                                    
//**************************************************************************

    private static int     LFThreshold = -1;  // mem impr threshold

    private static String cEncoding = "UTF-8";
    private static int   maxFATransactionErrors = 100;  // FA max num of accept/reject errors

//**************************************************************************
// Methods to use internally to get data from resources                  *
//**************************************************************************

static int ctlCount = 100;

    public static void setProperties()
    {
       setBigDocThreshold(System.getProperty("EDIBigDocThreshold"));
       setMaxFATransactionErrors(System.getProperty("EDIMaxFATransactionErrors"));
       setEncoding(System.getProperty("EDIencoding"));
    }

    public static void setBigDocThreshold(String value)
    {
       if(value != null &&
          value.trim().length() > 0)
       {
          try
          {
             LFThreshold = Integer.parseInt(value);
             // Any negative value is normalized to -1. An unparsable value leaves the previous
             // threshold unchanged, while null or blank resets it to -1.
             if(LFThreshold < 0)
                LFThreshold = -1;
          }
          catch (NumberFormatException nfe)
          {
          }
       }
       else
       {
          LFThreshold = -1;
       }
    }

    public static int getBigDocThreshold()
    {
      return(LFThreshold);
    }

    public static void setEncoding(String value)
    {
       String ts = value == null ? null : value.trim();
        
       if(ts != null && ts.length() > 0)
       {
         try
         {
            // Get bytes from string and create new using specified encoding
            byte[] bay = {(byte)1, (byte) 2,(byte) 3};
            // The decoded result is discarded; this only checks that the JVM supports the named
            // charset. If it does not, the error is logged and the previous encoding stays.
            new String(bay,ts);
            cEncoding = ts;
         }
         catch (java.io.UnsupportedEncodingException ue)
         {
           EDIlog(progID, "EDICOR.000010.000500", 1,ts);    
         }
       }
       else
       {
          cEncoding = "UTF-8"; // default
       }
    }

    public static String getEncoding()
    {
      return(cEncoding);
    }
    
	static final String THIS_PKG = "WmEDI";
    
    public static void setMaxFATransactionErrors(String value)
    {
       if(value != null &&
          value.trim().length() > 0)
       {
          try
          {
             int i = Integer.parseInt(value);
             // Zero, negative or unparsable values keep the previous limit, while null or blank
             // restores 100.
             if(i > 0)  // default is 100...
                maxFATransactionErrors = i;
          }
          catch (NumberFormatException nfe)
          {
          }
       }
       else
       {
          maxFATransactionErrors = 100;
       }
    }

    public static int getMaxFATransactionErrors()
    {
      return(maxFATransactionErrors);
    }

//******************************************************************************
//  Internal logging method for resource error messages  - NO parms...        *
//******************************************************************************

    public static void EDIlog(String progID, 
                                String key)
   {
     // Level 99 is capped to 8 by the four-argument EDIlog.
     EDIlog(progID,key, null, 99);
    
   }

   

//******************************************************************************
//  Internal logging method for resource error messages - NO parms...         *
//******************************************************************************


   public static void EDIlog(String progID,
                                String key,
                                int msgLevel)
   {
    EDIlog(progID,key, null, msgLevel);
    
   }


//******************************************************************************
//  Internal logging method for resource error messages - 1 parm...                      *
//******************************************************************************

   public static void EDIlog(String progID,
                                String key,
                                int msgLevel,
                                String parm)
   {
      String[] sa = new String[1];
      sa[0] = parm;
      // A null parm is passed through, so getLogMsg substitutes the text "null" for &1.
      EDIlog(progID,key, sa, msgLevel);
   }


//******************************************************************************
//  Internal logging method for resource error messages                         *
//******************************************************************************

   public static void EDIlog(String progID,
                                String key,
                                String[] parms,
                                int msgLevel)
   {
         // would treat as non-debug...
         int lvl = msgLevel > 10 ? 8 : msgLevel;
         // Levels above 10 are logged at level 8. For example, 99 becomes 8, while 10 is left as
         // it is.
         Debug.log(lvl, progID, getLogMsg(key, parms));
   }


//*******************************************************************
//  Access the locale sensitive string without any substitutions    *
//*******************************************************************

   public static String getLogMsg(String key)
   {
      return(getLogMsg(key, (String[]) null));
   }

//*******************************************************************
//  Access the locale sensitive string with one substitution        *
//*******************************************************************

  public static String getLogMsg(String key,
                                     String parm)
  {
     String[] sa = new String[1];
     sa[0] = parm;
     return(getLogMsg(key, sa));
  }

//*******************************************************************
//  Access the locale sensitive string                              * 
//*******************************************************************

   public static String getLogMsg(String key,
                                     String[] parms)
   {
     // Placeholders &1 to &9 are replaced by parms[0] to parms[8]. Too few parms gives an empty
     // string, and a '&' not followed by 1-9 is left as it is. For example, "Bad &1 in &2" with
     // {"x"} becomes "Bad x in  [key]".
     String st = null, errMsg = resources.getString(key);
     int pos = 0;
     char idx = '1';
     while((pos = errMsg.indexOf('&', pos)) >= 0)
     {
         if(errMsg.length() > pos + 1 &&
            (idx = errMsg.charAt(pos + 1)) >= '1' && idx <= '9')
         {
           if(parms != null &&
              parms.length >= (idx - '1' + 1))
           {
             st = parms[(idx - '1')];
           }
           else
           {
             st = "";
           }
           if(errMsg.length() > pos + 2)
           {
              errMsg = errMsg.substring(0, pos) + st + errMsg.substring(pos + 2);
           }
           else
           {
              errMsg = errMsg.substring(0, pos) + st;
           }
           // Skipping past the inserted text stops a '&' inside a parameter from being expanded
           // again. valueOf matches the "null" text that concatenation inserts for a null parm.
           pos += String.valueOf(st).length();
         }
         else
           pos++;
     }
      
     // The key is always appended so the message can be traced to its resource entry.
     return(errMsg + " [" + key + "]");
   }

	    static private boolean busy = false;
	    static private Integer synObj = new Integer(0);
		   public static final String TEMPLATE_KEY = "templateObject";
		    public static final String DEFAULT_SCOPE = "$DefaultScope";
		    // placeholder for common shared
		    public static final String DEFAULT_SHARED_SCOPE = "$DefaultSharedScope";
		    public static final String NO_PACKAGE = "$NoPackage";		// makes a difference, because can have same name
		    public static final String NO_STANDARD = "$NoStandard";	// same thing
		    public static final String NO_VERSION = "$NoVersion";		// in different standards/versions...

		    public static final String DOCUMENT_KEY = "documentDefinition";
		      public static final String RECORD_KEY = "recordDefinition";
		      public static final String COMPOSITE_KEY = "compositeDefinition";
		      public static final String FIELD_KEY = "fieldDefinition";

			 public static String[] svcNames = null;
}
