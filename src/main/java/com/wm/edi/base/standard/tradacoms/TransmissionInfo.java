/*
 * A mutable holder that TransmissionUtils fills from a parsed STX segment; any value it does not
 * find stays null.
 */
package com.wm.edi.base.standard.tradacoms;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The values of a TRADACOMS STX segment: syntax version, sender and receiver (code and name),
 * transmission date and time, the sender's transmission reference and the document attributes.
 */
public class TransmissionInfo {

    private String _version;

    /**
     * The first component of STX02; the second component is kept in _senderID, and the receiver
     * fields split STX03 the same way.
     */
    private String _senderQualifier;

    private String _senderID;

    private String _receiverQualifier;

    private String _receiverID;

    /**
     * Taken from component 01 of STX04, with component 02 going to _docTime.
     */
    private String _docDate;

    private String _docTime;

    /**
     * Taken from STX05.
     */
    private String _controlNumber;

    /**
     * Insertion-ordered and never null; only values present in the segment are put in, so a
     * missing element has no entry.
     */
    private Map<String, String> _attributes = new LinkedHashMap<String, String>();

    public String getVersion() {
        return _version;
    }

    public void setVersion( String pVersion ) {
        _version = pVersion;
    }

    public String getSenderQualifier() {
        return _senderQualifier;
    }

    public void setSenderQualifier( String pSenderQualifier ) {
        _senderQualifier = pSenderQualifier;
    }

    public String getSenderID() {
        return _senderID;
    }

    public void setSenderID( String pSenderID ) {
        _senderID = pSenderID;
    }

    public String getReceiverQualifier() {
        return _receiverQualifier;
    }

    public void setReceiverQualifier( String pReceiverQualifier ) {
        _receiverQualifier = pReceiverQualifier;
    }

    public String getReceiverID() {
        return _receiverID;
    }

    public void setReceiverID( String pReceiverID ) {
        _receiverID = pReceiverID;
    }

    public String getDocDate() {
        return _docDate;
    }

    public void setDocDate( String pDocDate ) {
        _docDate = pDocDate;
    }

    public String getDocTime() {
        return _docTime;
    }

    public void setDocTime( String pDocTime ) {
        _docTime = pDocTime;
    }

    public String getControlNumber() {
        return _controlNumber;
    }

    public void setControlNumber( String pControlNumber ) {
        _controlNumber = pControlNumber;
    }

    /**
     * @return the document attributes taken from the STX segment, by attribute name
     */
    public Map<String, String> getAttributes() {
        // Returns the live map rather than a copy, so TransmissionUtils adds attributes through
        // this getter and callers' changes are kept.
        return _attributes;
    }
}
