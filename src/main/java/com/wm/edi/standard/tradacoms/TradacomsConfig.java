package com.wm.edi.standard.tradacoms;

import com.wm.app.b2b.server.Server;
import com.wm.edi.TNUtils;
import com.wm.edi.base.EDILog;
import com.wm.edi.base.standard.tradacoms.LogTradacoms;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * The TRADACOMS configuration, loaded once from two property files:
 * <ul>
 * <li>the version file (system property <code>com.wm.edi.tradacoms.versionfile</code>, default
 * <code>WmEDI/config/TradacomsVersions.cnf</code>): <code>versions</code>, the supported
 * versions, and one line per file: <code>file name=header,detail,VAT,trailer,SEF</code>
 * (VAT and SEF may be empty or a blank);</li>
 * <li>the config file (system property <code>com.wm.edi.tradacoms.configfile</code>, default
 * <code>WmEDI/config/sample-properties.cnf</code>): <code>codeIdType</code> and
 * <code>nameIdType</code>, the TN external id types of the partners' Tradacoms codes and names,
 * and <code>lookupTool</code>, <code>Default</code> or <code>CodeOnly</code>.</li>
 * </ul>
 */
public class TradacomsConfig {

    public static final String VERSION_FILE_PROPERTY = "com.wm.edi.tradacoms.versionfile";

    public static final String CONFIG_FILE_PROPERTY = "com.wm.edi.tradacoms.configfile";

    public static final String DEFAULT_CODE_ID_TYPE = "Tradacoms Code";

    public static final String DEFAULT_NAME_ID_TYPE = "Tradacoms Name";

    private static TradacomsConfig _config;

    private String[] _versions = new String[] { "1" };

    private Map<String, FileMessageStructure> _structures = new HashMap<String, FileMessageStructure>();

    private String _codeIdType = DEFAULT_CODE_ID_TYPE;

    private String _nameIdType = DEFAULT_NAME_ID_TYPE;

    private boolean _codeOnly;

    /**
     * Builds the shared instance on first use. Synchronized so that concurrent first calls create
     * only one. The files are read once; the protected constructor reads them anew.
     */
    public static synchronized TradacomsConfig getTradacomsConfig() {
        if ( _config == null ) {
            _config = new TradacomsConfig();
        }
        return _config;
    }

    /**
     * Every key of the version file other than "versions" is taken as a file line.
     */
    protected TradacomsConfig() {
        Properties versions = load( VERSION_FILE_PROPERTY, "TradacomsVersions.cnf", Resources.USING_VERSION_FILE );
        Iterator it = versions.keySet().iterator();
        while ( it.hasNext() ) {
            String key = (String)it.next();
            String value = versions.getProperty( key );
            if ( "versions".equals( key ) ) {
                // Both commas and blanks separate versions, so "1, 2" gives {"1", "2"}. An empty
                // value gives an empty array in place of the default {"1"}.
                StringTokenizer toke = new StringTokenizer( value, ", " );
                _versions = new String[ toke.countTokens() ];
                for ( int i = 0; i < _versions.length; ++i ) {
                    _versions[ i ] = toke.nextToken();
                }
                continue;
            }
            try {
                FileMessageStructure structure = new FileMessageStructure( value );
                // Header, detail, trailer and VAT names all map to the same structure, so
                // reverseLookup finds the file from any of its message types. If a name appears in
                // two lines, the one iterated later wins, and Properties gives no fixed order.
                _structures.put( structure.getHeaderName(), structure );
                _structures.put( structure.getDetailName(), structure );
                _structures.put( structure.getTrailerName(), structure );
                if ( structure.hasVAT() ) {
                    _structures.put( structure.getVATName(), structure );
                }
            } catch ( RuntimeException e ) {
                // A malformed line is logged with its file and skipped; the remaining lines still
                // load.
                LogTradacoms.log( EDILog.ERROR, Resources.INVALID_CONFIG_LINE, key + "=" + value,
                    System.getProperty( VERSION_FILE_PROPERTY, "TradacomsVersions.cnf" ) );
            }
        }

        // A missing config file yields empty Properties, so the default id types and the Default
        // lookup tool stay.
        Properties config = load( CONFIG_FILE_PROPERTY, "sample-properties.cnf", Resources.USING_CONFIG_FILE );
        _codeIdType = getIdTypeName( config, "codeIdType", _codeIdType );
        _nameIdType = getIdTypeName( config, "nameIdType", _nameIdType );
        _codeOnly = "CodeOnly".equalsIgnoreCase( config.getProperty( "lookupTool" ) );
    }

    // reads the file named by the system property, else the one of that name in WmEDI's config directory
    private Properties load( String pProperty, String pDefaultName, int pUsingMessage ) {
        // Never throws. A missing, unreadable or malformed file is logged, and whatever was read,
        // possibly nothing, is returned.
        Properties retval = new Properties();
        String name = System.getProperty( pProperty );
        File file = name != null ? new File( name )
            : new File( Server.getResources().getPackageConfigDir( "WmEDI" ), pDefaultName );
        if ( !file.exists() ) {
            LogTradacoms.log( EDILog.ERROR, Resources.CONFIG_FILE_NOT_FOUND, file.getPath() );
            return retval;
        }
        LogTradacoms.log( EDILog.INFO, pUsingMessage, file.getPath() );
        try {
            InputStream in = new FileInputStream( file );
            try {
                retval.load( in );
            } finally {
                // Closes the stream even when loading fails.
                in.close();
            }
        } catch ( IOException e ) {
            LogTradacoms.log( EDILog.ERROR, Resources.ERROR_READING_CONFIG_FILE, file.getPath() );
        } catch ( IllegalArgumentException e ) {
            LogTradacoms.log( EDILog.ERROR, Resources.ERROR_PARSING_CONFIG_FILE, e.toString(), file.getPath() );
        }
        return retval;
    }

    private String getIdTypeName( Properties pConfig, String pKey, String pDefault ) {
        // The configured name is trimmed before the comparison. So "Tradacoms Code " counts as the
        // default and logs nothing.
        String retval = pConfig.getProperty( pKey, pDefault ).trim();
        if ( !retval.equals( pDefault ) ) {
            LogTradacoms.log( EDILog.INFO, Resources.RESETTING_EXTERNAL_ID, pDefault, retval );
        }
        return retval;
    }

    public String[] getSupportedVersions() {
        return _versions;
    }

    /**
     * @param pMessageType a message type (MHD TYPE01), may be null
     * @return the structure of the file holding that message as header, detail, VAT or trailer;
     *         null when the type is not configured
     */
    public FileMessageStructure reverseLookup( String pMessageType ) {
        return pMessageType == null ? null : _structures.get( pMessageType );
    }

    /**
     * @return the tool that finds TN partners by their Tradacoms code and name external ids
     */
    public PartnerIDLookupTool getPartnerIDLookupTool() {
        // The types are resolved on every call, so each new tool sees TN's current types. An
        // unresolved type is passed as -1.
        int codeType = getExternalIDType( _codeIdType );
        int nameType = getExternalIDType( _nameIdType );
        if ( _codeOnly ) {
            return new CodeOnlyPartnerIDLookupTool( codeType, nameType );
        }
        return new DefaultPartnerIDLookupTool( nameType, codeType );
    }

    // the TN external id type of that name, added when TN does not know it yet; -1 when unknown (or no TN)
    private int getExternalIDType( String pName ) {
        Integer retval = null;
        try {
            retval = TNUtils.getProfileExternalIDType( pName );
            // An unknown type is added only while the server runs. Otherwise the result stays -1.
            if ( retval == null && Server.isRunning() ) {
                TNUtils.addProfileExternalIDType( pName );
                retval = TNUtils.getProfileExternalIDType( pName );
                LogTradacoms.log( retval == null ? EDILog.ERROR : EDILog.INFO,
                    retval == null ? Resources.NO_EXTERNAL_ID : Resources.ADD_EXTERNAL_ID_TYPE, pName );
            }
        } catch ( Exception e ) {
            // Any failure from TN is logged and ends in -1 instead of propagating.
            LogTradacoms.log( EDILog.ERROR, Resources.INVALID_EXTERNAL_ID_DYNAMIC, pName );
        }
        return retval == null ? -1 : retval.intValue();
    }
}
