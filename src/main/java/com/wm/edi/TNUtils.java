package com.wm.edi;

import com.wm.app.b2b.server.Server;
import com.wm.app.tn.db.BizDocAttributeStore;
import com.wm.app.tn.db.BizDocTypeStore;
import com.wm.app.tn.db.DatastoreException;
import com.wm.app.tn.doc.BizDocAttribute;
import com.wm.app.tn.doc.BizDocType;
import com.wm.app.tn.doc.TestDocType;
import com.wm.app.tn.profile.LookupStore;
import com.wm.app.tn.profile.LookupStoreException;
import com.wm.app.tn.profile.ProfileStore;
import com.wm.app.tn.profile.ProfileStoreException;
import com.wm.app.tn.profile.ProfileSummary;
import com.wm.app.tn.tpa.TPA;
import com.wm.app.tn.tpa.TPAException;
import com.wm.app.tn.tpa.TPAStore;
import com.wm.app.tn.tpa.TPAStoreException;
import com.wm.app.tn.util.Config;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import wm.b2b.editn.EDIDocTypeCommon;

/**
 * Helper class providing an API for retrieving and storing needed IS
 * attributes.
 */
public class TNUtils {

  /**
	 * Method that returns a boolean as to whether or not - TN is running
	 * @return A boolean indicating if TN is running
	 */
  protected static boolean isRunning() {
    // Startup counts as running, so the stores are used during startup, before Server.isRunning
    // reports true.
    return EDIDocTypeCommon.duringStartup || Server.isRunning();
  }

  /**
   * @param internalID - The internal ID
   * @return BizDocType that is in the bizdoc store for the internalID or new TestDocType
   *            when using within a pre-running state.
   */
  public static BizDocType getBizDocTypeByInternalID(String internalID) {
    // Outside a running server, every id yields a new TestDocType, so this never returns null
    // there.
    if (isRunning())
      return BizDocTypeStore.get(internalID);
    else
      return new TestDocType();
  }

  /**
	 * Method that retrieves the External ID of the given Profiles Store
	 * @param externalIDType External IDType
	 * @return LookupStore as an Integer
	 * @throws LookupStoreException 
	 */
  public static Integer getProfileExternalIDType(String externalIDType) throws LookupStoreException {
    // This returns null when the server is not running, so callers must handle a null type.
    if (isRunning())
      return LookupStore.getExternalIDType(externalIDType);
    else
      return null;
  }

  /**
	 * Method that adds a ProfileStore
	 * @param externalIdType - The External ID Type
	 * @throws LookupStoreException 
	 */
  public static void addProfileExternalIDType(String externalIdType) throws LookupStoreException {
    // When the server is not running, nothing is stored and no exception is raised.
    if (isRunning())
      LookupStore.addIDType(externalIdType);
  }

  /**
	 * Retrieves the Internal ID
	 * @param qualifier EDI Qualifier
	 * @param type ExternalIDType
	 * @return  InternalID
	 * @throws ProfileStoreException
	 */
  public static String getInternalID(String qualifier, int type) throws ProfileStoreException {
    // Unlike the other lookups here, this one has no running check and always goes to the
    // ProfileStore.
    return ProfileStore.getInternalID(qualifier, type);
  }

  /**
   * @param senderID
   * @param receiverID
   * @param agreementID
   * @return TPA for a specified sender,receiver and agreementID
   * @throws TPAStoreException 
   * @throws TPAException 
   */
  public static TPA getTPA(String senderID, String receiverID, String agreementID) throws TPAStoreException, TPAException {
    TPA tpa = null;
    // Outside a running server, a TPA is built locally with fixed values instead of being read
    // from the TPAStore.
    if (isRunning()) {
      // retrieves from the current TPAStore
      tpa = TPAStore.current().getTPA(senderID, receiverID, agreementID);
    }
    else {
      // build a test TPA
      tpa = new TPA();
      tpa.setTPAID("TEST_TPA");
      tpa.setSenderID(senderID);
      tpa.setReceiverID(receiverID);
      tpa.setAgreementID(agreementID);
      // The clock is read twice, so created and lastModified can differ by a millisecond. Both are
      // stored as decimal strings.
      tpa.setCreated(Long.toString(System.currentTimeMillis()));
      tpa.setLastModified(Long.toString(System.currentTimeMillis()));
      tpa.setControlNumber("0");
      tpa.setStatus("agreed");
      tpa.setExportService(null);
      tpa.setInitService("wm.b2b.editn.TPA:initService");
      tpa.setDataSchema("wm.b2b.editn.TPA:EDITPA");
      tpa.setDataStatus("immutable");
      tpa.setTPAData(buildTestTPAData());
      tpa.setVersion("7.0");
      tpa.setDescription(null);
    }
    return tpa;
  }

  // builds the TPA data used when the server is not running.
  private static IData buildTestTPAData() {
    // The resulting layout is TRADACOMS holding the standard settings, which in turn hold
    // ControlNumberManagement with the validation and action settings.
    IData tpaData = IDataFactory.create();
    IDataCursor tpaCsr = tpaData.getCursor();

    IData stdData = IDataFactory.create();
    IDataCursor stdCsr = stdData.getCursor();
    stdCsr.insertAfter("persistMultipleEnvelopeDoc", "true");
    stdCsr.insertAfter("splitOption", "Transmission");
    stdCsr.insertAfter("enforceApplicationReference", "true");
    stdCsr.insertAfter("storageOption", "N Messages");

    IData cnMgmtData = IDataFactory.create();
    IDataCursor cnmCsr = cnMgmtData.getCursor();
    cnmCsr.insertAfter("validateInboundTransmissionControlNumbers", "true");
    cnmCsr.insertAfter("validateInboundBatchControlNumbers", "true");
    cnmCsr.insertAfter("validateInboundFileControlNumbers", "true");
    cnmCsr.insertAfter("duplicateControlNumberAction", "Process Normally");
    cnmCsr.insertAfter("outOfSequenceControlNumberAction", "Process Normally");

    tpaCsr.insertAfter("TRADACOMS", stdData);
    stdCsr.insertAfter("ControlNumberManagement", cnMgmtData);

    tpaCsr.destroy();
    stdCsr.destroy();
    cnmCsr.destroy();

    return tpaData;
  }

  /**
	 * Method that retrieves the partner name
	 * @param senderid sender id
	 * @return A string containing the partner name
	 * @throws ProfileStoreException 
	 */
  public static String getPartnerName(String senderid) throws ProfileStoreException {
    String retval = null;
    ProfileSummary summary = ProfileStore.getProfileSummary(senderid);
    // A sender without a profile summary yields a null name.
    if (summary != null) {
      retval = summary.getCorporationName();
    }
    return retval;
  }

  /**
   *
   * @param internalID
   * @return The bix doc type for the internal id, or the default type if not in the store.
   */
  public static BizDocType getNotNullBizDocTypeByInternalID(String internalID) {
    BizDocType retval = getBizDocTypeByInternalID(internalID);
    // A lookup that returns null falls back to the type stored under this fixed internal id. When
    // the server is not running, the first lookup already returns a TestDocType and this step is
    // skipped.
    if (retval == null)
      retval = getBizDocTypeByInternalID("000000000000000000111111");
    return retval;
  }

  /**
	 * Method that gets the large document threshold from the configuration
	 * @return The large document threshold
	 */
  public static long getLargeDocThreshold() {
    return Config.getLargeDocThreshold();
  }

  /**
	 * Method that gets a BizDocAttribute from BizDocAttributeStore
	 * @param id Bizdoc attribute ID
	 * @return A BizDocAttribute if found, null if not found.
	 */
  public static BizDocAttribute getBizDocAttribute(String id) {
    return BizDocAttributeStore.get(id, true);
  }
  
  /**
   * Adds a BizDocAttribute to the BizDocAttributeStore
   */
  public static void addBizDocAttribute(BizDocAttribute toStore) throws DatastoreException {
      BizDocAttributeStore.insert(toStore);
  }

}
