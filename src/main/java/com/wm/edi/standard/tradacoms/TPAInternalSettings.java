/*
 * Reads the TRADACOMS settings of an EDITPA once, in the constructor, and serves them through
 * plain getters that implement InternalSettings. The partner pair's own EDITPA is looked up first;
 * when either id is UNKNOWN_ID or the pair has none, the EDITPA of the UNKNOWN_ID pair is used
 * instead, and useDefaultTPA reports that. Any setting missing from the TPA data keeps its field
 * default: the transmission split level, no control number validation, and normal processing of
 * duplicate and out-of-sequence numbers.
 */
package com.wm.edi.standard.tradacoms;

import com.wm.app.tn.tpa.TPA;
import com.wm.app.tn.tpa.TPAException;
import com.wm.app.tn.tpa.TPAStoreException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.edi.TNUtils;

/**
 * The settings of the TRADACOMS part of the EDITPA between two partners, or of the default
 * EDITPA (sender and receiver 000000000000000000000000) when the partners have none:
 * TRADACOMS/{splitOption, enforceApplicationReference, persistMultipleEnvelopeDoc, storageOption,
 * ControlNumberManagement/{validateInbound(Transmission|Batch|File)ControlNumbers,
 * duplicateControlNumberAction, outOfSequenceControlNumberAction}}.
 */
public class TPAInternalSettings implements InternalSettings {

    static final String UNKNOWN_ID = "000000000000000000000000";

    boolean _enforceApplicationReference;

    private boolean _useDefaultTPA;

    private boolean _validateTransmissionControlNumber;

    private boolean _validateBatchControlNumber;

    private boolean _validateFileControlNumber;

    private boolean _persistMultipleEnvelopes;

    private boolean _useAlternateStorage;

    private int _splitLevel = SPLIT_LEVEL_TRANSMISSION;

    private int _duplicateAction = ACTION_PROCESS_NORMALLY;

    private int _outOfSequenceAction = ACTION_PROCESS_NORMALLY;

    /**
     * The settings of no EDITPA: the defaults (no split, no control number validation).
     */
    TPAInternalSettings() {
    }

    public TPAInternalSettings( String pTNSenderID, String pTNReceiverID ) throws TPAStoreException, TPAException {
        TPA tpa = null;
        // When either partner is unidentified, no pair-specific agreement is looked for, so the
        // lookup goes straight to the default EDITPA.
        if ( !UNKNOWN_ID.equals( pTNSenderID ) && !UNKNOWN_ID.equals( pTNReceiverID ) ) {
            tpa = TNUtils.getTPA( pTNSenderID, pTNReceiverID, "EDITPA" );
        }
        // _useDefaultTPA is set even when the default EDITPA is missing too; tpa then stays null
        // and every field keeps its default.
        if ( tpa == null ) {
            _useDefaultTPA = true;
            tpa = TNUtils.getTPA( UNKNOWN_ID, UNKNOWN_ID, "EDITPA" );
        }
        IData data = tpa == null ? null : tpa.getTPAData();
        IData std = null;
        if ( data != null ) {
            IDataCursor cur = data.getCursor();
            std = IDataUtil.getIData( cur, "TRADACOMS" );
            cur.destroy();
        }
        // Without a TRADACOMS subtree the constructor returns early with every field at its
        // default; no cursor is open at this point.
        if ( std == null ) {
            return;
        }
        IDataCursor stdCur = std.getCursor();
        String split = IDataUtil.getString( stdCur, "splitOption" );
        // Matching ignores case, and any other value, null included, keeps the transmission level:
        // "batch" gives SPLIT_LEVEL_BATCH, while "Message" keeps the default.
        if ( "Batch".equalsIgnoreCase( split ) ) {
            _splitLevel = SPLIT_LEVEL_BATCH;
        }
        else if ( "File".equalsIgnoreCase( split ) ) {
            _splitLevel = SPLIT_LEVEL_FILE;
        }
        _enforceApplicationReference = isTrue( stdCur, "enforceApplicationReference" );
        _persistMultipleEnvelopes = isTrue( stdCur, "persistMultipleEnvelopeDoc" );
        // Only the storageOption "One Message", in any case, turns on alternate storage; any other
        // value, or none, leaves it off.
        _useAlternateStorage = "One Message".equalsIgnoreCase( IDataUtil.getString( stdCur, "storageOption" ) );
        IData cnm = IDataUtil.getIData( stdCur, "ControlNumberManagement" );
        // Without ControlNumberManagement, all three validations stay off and both actions stay
        // ACTION_PROCESS_NORMALLY.
        if ( cnm != null ) {
            IDataCursor cnmCur = cnm.getCursor();
            _validateTransmissionControlNumber = isTrue( cnmCur, "validateInboundTransmissionControlNumbers" );
            _validateBatchControlNumber = isTrue( cnmCur, "validateInboundBatchControlNumbers" );
            _validateFileControlNumber = isTrue( cnmCur, "validateInboundFileControlNumbers" );
            _duplicateAction = getAction( cnmCur, "duplicateControlNumberAction" );
            _outOfSequenceAction = getAction( cnmCur, "outOfSequenceControlNumberAction" );
            cnmCur.destroy();
        }
        stdCur.destroy();
    }

    private static boolean isTrue( IDataCursor pCursor, String pKey ) {
        // Only the text "true", in any case, counts; null, "yes" or "1" all read as false.
        return "true".equalsIgnoreCase( IDataUtil.getString( pCursor, pKey ) );
    }

    private static int getAction( IDataCursor pCursor, String pKey ) {
        // Case is ignored and an unknown or missing action falls back to normal processing:
        // "reject" gives ACTION_REJECT, while "Ignore" gives ACTION_PROCESS_NORMALLY.
        String action = IDataUtil.getString( pCursor, pKey );
        if ( "Error and Continue".equalsIgnoreCase( action ) ) {
            return ACTION_ERROR_AND_CONTINUE;
        }
        if ( "Reject".equalsIgnoreCase( action ) ) {
            return ACTION_REJECT;
        }
        return ACTION_PROCESS_NORMALLY;
    }

    /**
     * @return true when the partners have no EDITPA of their own and the default one is used
     */
    public boolean useDefaultTPA() {
        return _useDefaultTPA;
    }

    public boolean validateTransmissionControlNumber() {
        return _validateTransmissionControlNumber;
    }

    public boolean validateBatchControlNumber() {
        return _validateBatchControlNumber;
    }

    public boolean validateFileControlNumber() {
        return _validateFileControlNumber;
    }

    public boolean enforceApplicationReference() {
        return _enforceApplicationReference;
    }

    public int getSplitLevel() {
        return _splitLevel;
    }

    public boolean persistMultipleEnvelopes() {
        return _persistMultipleEnvelopes;
    }

    public int getOutOfSequenceControlNumberAction() {
        return _outOfSequenceAction;
    }

    public int getDuplicateControlNumberAction() {
        return _duplicateAction;
    }

    public boolean useAlternateStorage() {
        return _useAlternateStorage;
    }
}
