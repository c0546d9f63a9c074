package com.wm.edi.standard.tradacoms;

/**
 * Internal representation of the configuration entry controlling the structures 
 * of a file.
 */
final public class FileMessageStructure {

    static final int HEADER_INDEX = 0;

    static final int DETAIL_INDEX = 1;

    static final int VAT_INDEX = 2;

    static final int TRAILER_INDEX = 3;

    static final int SEF_FILE_INDEX = 4;

    static final int PARTS_COUNT = 5;

    private String[] _names;

    /**
     * Create a FileMessageStructure representation of the configuration entry. The expected format
     * of this string is file header,file detail,vat (optional),file trailer,sef file (optional)
     * 
     * @param pInfo configuration file entry
     */
    public FileMessageStructure( final String pInfo ) throws IllegalArgumentException {
        // The -1 limit keeps trailing empty tokens, so "H,D,,T," splits into 5 parts, not 4, and
        // passes the count check below.
        String[] toke = pInfo.split( ",", -1 );
        //expected names order is as follows:
        //file header, file detail, vat, file trailer, sef file
        _names = new String[ PARTS_COUNT ];
        int i = 0;
        while ( i < toke.length && i < PARTS_COUNT ) {
            _names[ i ] = toke[ i ];
            if ( _names[ i ] != null ) {
                _names[ i ] = _names[ i ].trim();
                if ( _names[ i ].length() == 0 ) {
                    _names[ i ] = null;
                }
            }
            // A blank or whitespace-only name becomes null. Null is allowed only for VAT and sef
            // file; a blank header, detail or trailer throws with no message.
            if ( _names[ i ] == null &&
                ( i != VAT_INDEX  ) &&
                ( i != SEF_FILE_INDEX ) ) {
                throw new IllegalArgumentException();
            }
            ++i;
        }
        // Checked after the loop, so with too few parts the missing required name may throw first.
        // More than 5 parts are rejected here.
        if ( toke.length != PARTS_COUNT ) {
            throw new IllegalArgumentException( "Configuration file requires " + PARTS_COUNT +
                " elements received: '" + pInfo + "'" );
        }
    }

    /**
     * File name
     * 
     * @return the header name
     */
    public String getFileName() {
        return getHeaderName();
    }

    /**
     * Header name
     * 
     * @return the header name
     */
    public String getHeaderName() {
        return _names[ HEADER_INDEX ];
    }

    /**
     * File detail name
     * 
     * @return the detail name
     */
    public String getDetailName() {
        return _names[ DETAIL_INDEX ];
    }

    /**
     * Has VAT
     * 
     * @return true when a vat record type is part of this file definition.
     */
    public boolean hasVAT() {
        return getVATName() != null;
    }

    /**
     * VAT name
     * 
     * @return the VAT record type name (may be null)
     */
    public String getVATName() {
        return _names[ VAT_INDEX ];
    }

    /**
     * Trailer name
     * 
     * @return the trailer record type name
     */
    public String getTrailerName() {
        return _names[ TRAILER_INDEX ];
    }

    /**
     * Sef file name
     * 
     * @return the sef file record type name
     */
    public String getSefFileName() {
        return _names[ SEF_FILE_INDEX ];
    }

    /**
     * See {@link Object#equals(Object)}. Compares the names of the record types. 
     */
    public boolean equals( Object pObj ) {
        boolean retval = false;
        if ( pObj instanceof FileMessageStructure ) {
            FileMessageStructure tmp = (FileMessageStructure)pObj;
            // Header, detail and trailer can be compared directly because the constructor never
            // leaves them null. VAT and sef file may be null and are compared null-safely.
            if ( tmp.getHeaderName().equals( getHeaderName() ) &&
                tmp.getTrailerName().equals( getTrailerName() ) &&
                tmp.getDetailName().equals( getDetailName() ) &&
                tmp.hasVAT() == hasVAT() &&
                ( ( tmp.getVATName() == null && getVATName() == null ) ||
                ( tmp.getVATName() != null && getVATName() != null && tmp.getVATName().equals(
                    getVATName() ) ) ) &&
                ( ( tmp.getSefFileName() == null && getSefFileName() == null ) ||
                ( tmp.getSefFileName() != null && getSefFileName() != null && tmp
                    .getSefFileName().equals( getSefFileName() ) ) ) ) {
                retval = true;
            }
        }
        return retval;
    }

    /**
     * See {@link Object#hashCode()}. Calculates the hash of the concatenated 
     * record names, using "NULL" for names that are not set.
     */
    public int hashCode() {
        // Names H, D, none, T, none hash as "HDNULLTNULL". Equal objects give equal strings, so
        // this stays consistent with equals.
        StringBuffer buffer = new StringBuffer();
        for ( int i = 0; i < _names.length; ++i ) {
            if ( _names[ i ] != null ) {
                buffer.append( _names[ i ] );
            }
            else {
                buffer.append( "NULL" );
            }
        }
        return buffer.toString().hashCode();
    }

}
