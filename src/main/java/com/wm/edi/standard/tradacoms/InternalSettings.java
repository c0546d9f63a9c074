package com.wm.edi.standard.tradacoms;

import java.io.Serializable;

public interface InternalSettings extends Serializable  {

    /**
     * Split level: the transmission is not split.
     */
    public static final int SPLIT_LEVEL_TRANSMISSION = 0;

    /**
     * Split level: the transmission is split at the batch level.
     */
    public static final int SPLIT_LEVEL_BATCH = 1;

    /**
     * Split level: the transmission is split at the file level.
     */
    public static final int SPLIT_LEVEL_FILE = 2;

    /**
     * Control number action: issue an error but continue with processing.
     */
    public static final int ACTION_ERROR_AND_CONTINUE = 3;

    /**
     * Control number action: process the document normally.
     */
    public static final int ACTION_PROCESS_NORMALLY = 4;

    /**
     * Control number action: reject the document.
     */
    public static final int ACTION_REJECT = 5;


    // ------------------------------------------------------
    // Settings accessor methods, implemented by all settings
    // ------------------------------------------------------

    /**
     * Whether transmission control numbers are validated.
     */
    public abstract boolean validateTransmissionControlNumber();

    /**
     * Whether batch control numbers are validated.
     */
    public abstract boolean validateBatchControlNumber();

    /**
     * Whether file control numbers are validated.
     */
    public abstract boolean validateFileControlNumber();

    /**
     * Whether the application reference is enforced.
     */
    public abstract boolean enforceApplicationReference();

    /**
     * Identifies the level of splitting.
     * 
     * @return the current split level.
     */
    public abstract int getSplitLevel();

    /**
     * Whether multiple envelopes are persisted.
     */
    public abstract boolean persistMultipleEnvelopes();

    /**
     * The action to be taken when an out of sequence control number is encountered.
     * 
     * @return one of: ACTION_REJECT, ACTION_PROCESS_NORMALLY, ACTION_ERROR_AND_CONTINUE
     */
    public abstract int getOutOfSequenceControlNumberAction();

    /**
     * The action to be taken when a duplicate control number is encountered.
     * 
     * @return one of: ACTION_REJECT, ACTION_PROCESS_NORMALLY, ACTION_ERROR_AND_CONTINUE
     */
    public abstract int getDuplicateControlNumberAction();

    /**
     * Whether alternate storage is used.
     * 
     * @return current value for this property
     */
    public abstract boolean useAlternateStorage();

}
