package com.wm.edi.standard.tradacoms;

import com.wm.ff.parse.ParsedElement;

/**
 * Breaks out the components of an MHD segment: the message count, the file
 * type and the version number.
 */
public class MHDTypeVersion {

    private String _version;

    private String _fileType;

    private String _count;

    public final static String UNKNOWN_TYPE = "UNKNOWN";

    /**
     * @param pRecord the MHD record
     */
    public static MHDTypeVersion createMHDTypeVersion( ParsedElement pRecord ) {
        return new MHDTypeVersion( pRecord );
    }

    /**
     * Index 1 holds the count and index 2 a composite of type and version. If the record has fewer
     * than 3 children, or the composite fewer than 2, the defaults stay: UNKNOWN type and version,
     * and an empty count.
     */
    public MHDTypeVersion( ParsedElement pElement ) {
        //expect the count at postion 1 the group of version and type at position 2
        _version = UNKNOWN_TYPE;
        _fileType = UNKNOWN_TYPE;
        _count = "";
        if ( pElement.getChildCount() >= 3 ) {
            //the count
            _count = pElement.getFieldString( 1, false );
            ParsedElement tmp = pElement.get( 2, false );
            if ( tmp != null && tmp.getChildCount() >= 2 ) {
                //file type at postion zero
                _fileType = tmp.getFieldString( 0, false );
                //version at position 1
                _version = tmp.getFieldString( 1, false );
            }
        }
    }

    public String getVersion() {
        return _version;
    }

    public String getType() {
        return _fileType;
    }

    public String getCount() {
        return _count;
    }
}
