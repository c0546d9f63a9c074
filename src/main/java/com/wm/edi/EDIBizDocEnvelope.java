package com.wm.edi;

import com.wm.app.tn.doc.BizDocAttribute;
import com.wm.app.tn.doc.BizDocContentPart;
import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.app.tn.doc.BizDocType;
import com.wm.app.tn.doc.BizDocTypeException;
import com.wm.app.tn.doc.EnvelopeData;
import com.wm.app.tn.err.ActivityLogEntry;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSName;
import com.wm.util.ArrayEnumeration;
import com.wm.util.EncodingNames;
import com.wm.util.tspace.Reservation;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.SequenceInputStream;
import java.util.Vector;

import wm.b2b.editn.EDIDocReader;
import wm.b2b.editn.EDIDocTypeCommon;

/**
 * The EDIBizDocEnvelope class represents the file/envelope type for a specific
 * X12 or EDIFACT Document.
 */
public class EDIBizDocEnvelope extends BizDocType implements QueriableDocType {

    /**
     * Content type
     */
    public static final String CONTENT_TYPE = "application/EDI";
    /**
     * Pipeline key name to access the EDI as an InputStream
     */
    public static final String EDIDATA_KEY = "edidata";
    /**
     * Pipeline key name to access the EDIDocTypeFactory.
     */

    public static final String FACTORY_KEY = "factory";
    /**
     * Pipeline key to access a datasource of type InputStream
     */
    public static final String DATASRC_KEY = "datasource";
    /**
     * Pipeline key to access String of the encoding used
     */
    public static final String ENCODING_KEY = "encodingUsed";
    /**
     * Envelope validation service
     */
    public static final NSName VALIDATION_SERVICE = NSName.create("wm.b2b.editn:validateEnvelope");
    /**
     * The EDIBizDocProxy for this envelope.
     */
    protected EDIBizDocProxy _proxy;
    /**
     * The EDI standard of this document type.
     */
    protected String _standard;
    /**
     * The version of the standard for this document type.
     */
    protected String _version;
    /**
     * The document type used to construct this envelope
     */
    protected String _type;
    /**
     * Whether this document type is for the outermost envelope containing other inner documents.
     */
    protected boolean _isRootEnvelope;
    /**
     * Queries that distinguish this document from others of the same document type
     */
    private IData _queries;
    /**
     * Query that can be used to determine the InstanceID, i.e. the sender assigned identifier for this specific document.
     */
    private QueryDetails _instanceIdQuery;
    /**
     * These are the transmission types for an X12 or EDIFACT document.
     */
    public static final String TRANSMISSION_HEADER = "Header";
    /**
     * Transmission trailer type
     */
    public static final String TRANSMISSION_TRAILER = "Trailer";
    /**
     * Public strings used by the coder.
     */
    public static final String STANDARD_KEY = "EDIBDT.Standard";
    /**
     * Key for the version of the standard
     */
    public static final String VERSION_KEY = "EDIBDT.Version";
    /**
     * Key for the document type
     */
    public static final String DOCUMENT_KEY = "EDIBDT.DocType";
    /**
     * Key for the attribute queries
     */
    public static final String QUERY_KEY = "EDIBDT.Queries";
    /**
     * Constant key used to access the Instance ID
     */
    public static final String IID_KEY = "EDIBDT.IID";
    /**
     * Constant key used to access the query that retrieves the Instance ID
     */
    public static final String IID_QUERY_KEY = "EDIBDT.IID.QUERY";
    /**
     * Key for the root envelope flag
     */
    private static final String ROOT_ENVELOPE_KEY = "EDIBDT.IsRootEnv";
    /**
     * Constant key used for queries
     */
    private static final String QUERY_KEY_KEY = "EDIBT.QueryKeys";


    /**
     * The default constructor sets up the proxy and an empty query set.
     */
    public EDIBizDocEnvelope() {
        // The standard, version, type and id stay unset until setIData fills them.
        _proxy = getProxy();
        _queries = IDataFactory.create();
    }

    /**
     * Creates an envelope for an EDI document type.
     *
     * @param standard The EDI Standard (X12 or EDIFACT)
     * @param version The version for the standard without the standard ("03080" is appropriate not "X12 03080")
     * @param docType The type of this document without "X12 " or "EDIFACT "
     */
    public EDIBizDocEnvelope(String standard, String version, String docType) {
        this(standard, version, docType, false);
    }

    /**
     * Creates an envelope for an EDI document type.
     *
     * @param standard The EDI Standard (X12 or EDIFACT)
     * @param version The version for the standard without the standard ("03080" is appropriate not "X12 03080")
     * @param docType The type of this document without "X12 " or "EDIFACT "
     * @param isRootEnvelope Whether this document type encompasses other inner documents
     */
    public EDIBizDocEnvelope(String standard, String version, String docType, boolean isRootEnvelope) {
        // set up the type instance variables
        _standard = standard;
        _version = version;
        _type = docType;
        // set up the EDIBizDocProxy instance.
        _proxy = getProxy();
        // set up internal queries;
        _queries = IDataFactory.create();
        _isRootEnvelope = isRootEnvelope;
        // the id comes from the proxy when one is available
        if (_proxy != null) {
            // The id is only assigned when the proxy class could be loaded. Without a proxy, the
            // envelope has no id after construction.
            String id = _proxy.getInternalId(version, docType);
            internalSetId(id);
        }
    }

    /**
     * Gets the document type.
     *
     * @return The document type that EDIBizDocType models.
     */
    public String getFileType() {
        return _type;
    }

    /**
     * Gets the standard for this document type.
     *
     * @return The Standard that this document belongs to (X12 or EDIFACT)
     */
    public String getStandard() {
        return _standard;
    }

    /**
     * Gets the version for this document type.
     *
     * @return The version for this document type (i.e. "03080" not "X12 03080")
     */
    public String getVersion() {
        return _version;
    }

    /**
     * Internal method to initialize the EDIBizDocProxy object. Reflection is
     * used so that there is no compile time association with the X12 or
     * EDIFACT code.
     */
    private EDIBizDocProxy getProxy() {
        // now construct the class with reflection.
        EDIBizDocProxy retval = null;
        // Any Throwable, including a missing class or a linkage error, leaves the result null
        // instead of propagating.
        try {
            Class proxyClass = Class.forName("com.wm.edi.EDIBizDocProxy_Impl");
            retval = (EDIBizDocProxy)proxyClass.newInstance();
            retval.setEnvelope(this);
            // This runs from the constructors, so the proxy gets whatever _standard holds at that
            // moment. From the default constructor that is null; setIData later passes the real
            // standard through setStandard.
            retval.setStandardName(this._standard);
        }
        catch (Throwable e) {
            // then assume that there isn't a proxy for this instance of the envelope
        }
        return retval;
    }

    /**
     * Get the content type for this envelope
     *
     * @param env Envelope instance
     * @return String representation of the content type
     */
    public String getContentType(BizDocEnvelope env) {
        return EDIDocTypeCommon.getContentType(env);
    }

    /**
     * Return the validation adapter for this type of autodetect bizdoc.
     *
     * @return NSName of document validation service
     */
    @Override
    public NSName getValidationService() {
        return VALIDATION_SERVICE;
    }

    /**
     * Set the the unique identifier for this document, if the current id is null
     *
     * @param id The unique document identifier to be used for this type of document.
     */
    public void setId(String id) {
        // Once an id is set, further setId calls are ignored. Only internalSetId replaces an
        // existing id.
        if (getId() == null) {
            super.setId(id);
        }
    }

    /**
     * Set the id unconditionally
     * @param newid
     */
    protected void internalSetId(String newid) {
        super.setId(newid);
    }

    /**
     * Create an envelope for the pipeline through the proxy
     *
     * @param pipeline Contents that will be used to make up the BizDocEnvelope instance
     * @return An instance of the BizDocEnvelope for this document type
     * @exception BizDocTypeException If this method encounters problems or if the current
     *            envelope type does not match the current document
     */
    public BizDocEnvelope createEnvelope(
            IData pipeline)
            throws BizDocTypeException {
        // Each call builds a fresh proxy instead of using _proxy. The new proxy is bound to this
        // envelope and to the current _standard.
        return getProxy().createEnvelope(pipeline);
    }

    /**
     * Method that gets the encoding used
     *
     * @param env Instance of BizDocEnvelope
     * @return A String representation of the encoding
     */
    public String getEncodingUsed(BizDocEnvelope env) {
        // look in the content parts to determine the encoding used. get the
        // first part and parse the charset out of its mime type
        BizDocContentPart[] parts = env.getContentParts();
        // The default encoding applies only when there are no content parts. Otherwise only the
        // first part's charset parameter is used, and the charsets of later parts are not
        // consulted.
        String encoding = EDIDocTypeCommon.getEncoding();
        if ((parts != null) && (parts.length > 0)) {
            encoding = EDIDocTypeCommon.getContentTypeParameter(parts[0].getMimeType(), "charset");
        }
        return encoding;
    }

    /**
     * Returns the edi content of all content parts.
     *
     * @param env the bizdoc to retrieve contents from
     * @return A stream containing the document contents
     * @throws IOException
     */
    public InputStream getAllContents(BizDocEnvelope env)
            throws IOException {
        // loop thru the content parts adding them in a sequence istream
        BizDocContentPart[] parts = env.getContentParts();
        if (parts != null) {
            InputStream[] srcData = new InputStream[parts.length];
            for (int i = 0; i < parts.length; i++) {
                BizDocContentPart part = parts[i];
                String stType = part.getStorageType();
                // A non-empty storage type other than "database" (compared case-insensitively)
                // means the content is held in a tspace Reservation. A null or empty type, or
                // "database", reads the part's bytes from memory instead.
                if ((stType != null && stType.length() != 0) && !stType.equalsIgnoreCase("database")) {
                    Reservation r = (Reservation)part.getStorageRef();
                    InputStream in;
                    // A part without a Reservation becomes an empty stream, so the sequence still
                    // holds one entry per part.
                    if (r == null) {
                        in = new ByteArrayInputStream(new byte[0]);
                    }
                    else {
                        try {
                            // open a stream to the resource based on type.
                            in = r.getInputStream();
                        }
                        catch (IOException e) {
                            // Every slot below i was filled on an earlier pass, so these streams
                            // are all non-null. They are closed before rethrowing so that a
                            // failure on part i leaves no earlier part's stream open.
                            for (int j = 0; j < i; j++) {
                                srcData[j].close();
                            }
                            throw e;
                        }
                    }
                    srcData[i] = in;
                }
                else {
                    byte[] data = (part != null ? part.getBytes() : null);
                    if (data == null) {
                        data = new byte[0];
                    }
                    srcData[i] = new ByteArrayInputStream(data);
                }
            }
            // The parts are concatenated in array order, so parts of 3 and 5 bytes read back as
            // one 8-byte stream. An empty parts array gives a stream that is at end at once. The
            // caller owns the result and must close it.
            return new SequenceInputStream(new ArrayEnumeration(srcData));
        }
        else {
            // This is null, not an empty stream, when the envelope has no content parts array.
            // createPipeline and getDeliveryContent pass that null on.
            return null;
        }
    }

    /**
     * Create pipleline from given BizDocEnvelope
     *
     * @param env Envelope that pipeline is created from
     * @return Pipeline generated from given Envelope
     * @exception BizDocTypeException If this method encounters problems or if the current
     *            envelope type does not match the current document
     */
    public IData createPipeline(BizDocEnvelope env) throws BizDocTypeException {
        // build the chaining input stream; the pipeline advertises the
        // encoding of the content parts.
        IData retval = null;
        env.getContentParts();
        String encoding = getEncodingUsed(env);
        try{
            InputStream is = getAllContents(env);
            // This stays null when getAllContents found no parts array. Otherwise the pipeline
            // carries the stream under "edidata" and the encoding under "encodingUsed".
            if (is != null) {
                // create a pipelines
                retval = IDataFactory.create(new Object[][]{{EDIBizDocEnvelope.EDIDATA_KEY, is}, {EDIBizDocEnvelope.ENCODING_KEY, encoding}});
            }
        }
        catch(IOException e)
        {
            // The IOException is wrapped, so callers of createPipeline only see
            // BizDocTypeException.
            throw new BizDocTypeException("EDIBizDocType", e);
        }
        return retval;
    }

    /**
     * Method that copies the BizDocTypevalues to a new instance of EDIBizDocEnvelope
     *
     * @return upcasted instance of EDIBizDocEnvelope
     */
    public BizDocType copy() {
        // The copy goes through the full constructor, so it gets its own proxy and takes its id
        // from that proxy, not from this instance. Attribute queries and the instance id query are
        // not carried over.
        return new EDIBizDocEnvelope(this._standard, this._version, this._type, this._isRootEnvelope);
    }

    /**
     * Method that recognizes the pipeline data
     *
     * @param pipeline Contents that will be used to make up the BizDocEnvelope instance
     * @return A boolean indicating result of recognizing the data
     */
    public boolean recognize(IData pipeline) {
        return _proxy.recognize(pipeline);
    }

    // isType
    // returns true if the document looks like it represents the "type" of
    // document this object contains.
    public boolean isType(IData pipeline) {
        return _proxy.isType(pipeline);
    }

    /**
     * Method that gets the content bytes from a BizDocEnvelope
     *
     * @param env BizDocEnvelope
     * @return always null
     */
    public byte[] getContentBytes(BizDocEnvelope env) {
        return null;
    }

    /**
     * Method that sets the contents of a BizDocEnvelope; does nothing
     *
     * @param env The BizDocEnvelope
     * @param contentBytes The bytes to set the content
     */
    public void setContentBytes(BizDocEnvelope env, byte[] contentBytes) {
    }

// override getIData and setIData to add these variables.

    /**
     * Method that gets IData representation of the EDIBizDocEnvelope
     *
     * @return IData of EDIBizDocEnvelope
     */
    public IData getIData() {
        // append the envelope related information to the values handled by
        // the lower level class.
        IData retval = super.getIData();
        IDataCursor cur = retval.getCursor();
        // Moving to the last entry appends the EDI keys after the superclass's values. Each
        // insertAfter advances the cursor, so the keys land in the order written.
        cur.last();
        cur.insertAfter(STANDARD_KEY, _standard);
        cur.insertAfter(VERSION_KEY, _version);
        cur.insertAfter(DOCUMENT_KEY, _type);
        // The flag is stored as text. setIData treats only "true", in any case, as true, so a
        // missing or unexpected value reads back as false.
        cur.insertAfter(ROOT_ENVELOPE_KEY, String.valueOf(_isRootEnvelope));
        // handle the queries
        cur.insertAfter(QUERY_KEY, _queries);
        // instance id query
        cur.insertAfter(IID_KEY, _instanceIdQuery);
        cur.destroy();

        return retval;
    }

    /**
     * Method that passes the standard on to the proxy
     *
     * @param stdName Standard name
     */
    private void setStandard(String stdName) {
        // set the standard in the proxy, if there is one
        if (this._proxy != null) {
            this._proxy.setStandardName(stdName);
        }
    }

    /**
     * Method that sets the BizDocType from IData
     *
     * @param data An instance of IData which contains all the values
     */
    public void setIData(IData data) {

        IDataCursor cur = data.getCursor();
        // A key absent from the data leaves the matching field null.
        this._standard = (String)IDataUtil.get(cur, STANDARD_KEY);
        this._version = (String)IDataUtil.get(cur, VERSION_KEY);
        this._type = (String)IDataUtil.get(cur, DOCUMENT_KEY);
        // set the standard in the proxy.
        setStandard(this._standard);

        String tmp = (String)IDataUtil.get(cur, ROOT_ENVELOPE_KEY);

        if ("true".equalsIgnoreCase(tmp)) {
            this._isRootEnvelope = true;
        }
        else {
            this._isRootEnvelope = false;
        }

        // check for queries
        try {
            // An exception here, such as a value of another type, is swallowed. _queries then
            // keeps whatever it held before, and _instanceIdQuery is not read.
            this._queries = IDataUtil.getIData(cur, QUERY_KEY);
            this._instanceIdQuery = (QueryDetails)IDataUtil.get(cur, IID_KEY);
        }
        catch (Exception e) {
            // unable to get the IData values from the idata
        }

        // After setIData, _queries is never null, even when the data had no query entry.
        if (this._queries == null) {
            _queries = IDataFactory.create();
        }

        cur.destroy();
        // now that we know the standard, let the superclass finish up.
        super.setIData(data);
    }

    /**
     * Method that computes the FTP file extention for this document type
     *
     * @param bizdoc Busienss document envelope
     * @return file extention string
     */
    public String getFtpFileExtension(BizDocEnvelope bizdoc) {
        return "edi";
    }

    /**
     * Method that returns the delivery content. i.e. The edi data itself
     *
     * @param bizdoc Busienss document envelope
     * @return The delivery contents
     * @throws java.io.IOException If does not find the document content
     */
    public Object getDeliveryContent(BizDocEnvelope bizdoc) throws IOException {
        return getAllContents(bizdoc);
    }

    /**
     * Method which calls the proxy to reprocess the outbound bizdocs in Reprocessable Status.
     *
     * @param bizDoc Business Document to be reprocessed
     * @param generateFA true - Generate acks if required, false - Don't generate acks
     * @param updateCN true - Update control numbers upon reprocessing, false - Keep control numbers as before
     * @return an array of IData objects, which contains BizDocIds and any Exceptions.
     * @throws Exception
     */
    public IData[] reprocess(BizDocEnvelope bizDoc, boolean generateFA, boolean updateCN) throws Exception {
        // Like createEnvelope, this uses a newly built proxy, not the one held in _proxy.
        return getProxy().reprocess(bizDoc, generateFA, updateCN);
    }

    /**
     * Method that gets a reader over the given content part, decoded with
     * the encoding found in the part's mime type.
     *
     * @param bizdoc Busienss document envelope
     * @param partName The name of the content part that contains the actual data.
     * @return Reader over the content of the part
     */
    public Reader getFormattedContentPart(BizDocEnvelope bizdoc, String partName) {
        // Find out the part that is needs to be mapped
        BizDocContentPart part = bizdoc.getContentPart(partName);
        // get the mime type of the part
        String mimeType = part.getMimeType();
        // extract the encoding from the mime type
        String encoding = BizDocContentPart.getFromMimeType(mimeType, "encoding");
        // get java encoding
        String javaEncoding = EncodingNames.getJavaName(encoding);
        // now get the content bytes from the part
        byte[] partInByte = part.getBytes();
        // finally pass the encoding and the input stream of the part to the
        // EDIDocReader
        return new EDIDocReader(new ByteArrayInputStream(partInByte), javaEncoding);
    }

    /**
     * Returns true if the part name is 'edidata' and the document is not a
     * large document, false otherwise.
     *
     * @param bizdoc Busienss document envelope
     * @param partName The name of the content part
     * @return whether the content part is formatted
     */
    public boolean isFormattedContentPart(BizDocEnvelope bizdoc, String partName) {
        // The part name match ignores case. Large documents are excluded, and
        // getFormattedContentPart reads the whole part through getBytes.
        if (EDIBizDocEnvelope.EDIDATA_KEY.equalsIgnoreCase(partName) && !bizdoc.isLargeDocument()) {
            return true;
        }
        return false;
    }

    /**
     * Method to set the XQPP Query that can be used to extract the values from the Bizdoc.
     *
     * @param attribute BizDocAttribute for the set query
     * @param query XQPP Query
     * @param contentPartName ContentPart Name in which the query works
     * @param ffSchemaName If required by the content, FF Schema that will be used by select declaration
     */
    @Override
    public void setAttributeQuery(BizDocAttribute attribute, String query, String contentPartName, String ffSchemaName) {
        // build the record for the new element.
        QueryDetails details = new QueryDetails();
        // The attribute must be non-null. Its id is the key, so each attribute has at most one
        // query.
        details.setQueryId(attribute.getId());
        details.setQuery(query);
        details.setContentPartName(contentPartName);
        details.setFfSchemaName(ffSchemaName);
        // if it overwrites, that is ok.
        ValuesEmulator.put(_queries, attribute.getId(), details);
    }

    /**
     * The query for a given Attribute.
     *
     * @param id the internal id of the BizDocAttribute for which we need the query
     * @return XQPP Query
     */
    @Override
    public String getAttributeQuery(String id) {
        String retval = null;
        // An unknown id yields null.
        if (_queries != null) {
            QueryDetails details = (QueryDetails)ValuesEmulator.get(_queries, id);
            if (details != null) {
                retval = details.getQuery();
            }
        }
        return retval;
    }

    /**
     * All mappings that are defined
     *
     * @return IData where key is the BizDocAttribute.Id and the value is its QueryDetails
     */
    @Override
    public IData getAttributeQueries() {
        IData retval = IDataFactory.create();
        if (_queries != null) {
            IDataCursor retCur = retval.getCursor();
            IDataCursor cur = _queries.getCursor();
            while (cur.hasMoreData()) {
                cur.next();
                QueryDetails detail = (QueryDetails)cur.getValue();
                retCur.insertAfter(cur.getKey(), detail.getQuery());
            }
            retCur.destroy();
            cur.destroy();
        }
        return this._queries;
    }

    /**
     * The stored query used to define the Correlation ID
     *
     * @return the magic query
     */
    @Override
    public String getInstanceIdQuery() {
        return this._instanceIdQuery == null ? null : _instanceIdQuery.getQuery();
    }

    /**
     * Method to get the instanceId query as stored in the IData.
     *
     * @return QueryDetails instance for given instance Id key.
     */
    public QueryDetails getInstanceIdQueryDetaisl() {
        return this._instanceIdQuery;
    }

    /**
     * Method to get the attribute as stored in the IData.
     *
     * @param id Attribute to be retrieved
     * @return QueryDetails instance for given attribute
     */
    public QueryDetails getAttributeQueryDetails(String id) {
        QueryDetails retval = null;
        if (_queries != null) {
            retval = (QueryDetails)ValuesEmulator.get(_queries, id);
        }
        return retval;
    }

    /**
     * Set this query to be used as the Magic Query that has the instance id.
     *
     * @param query the Magic query
     * @param contentPartName ContentPart Name in which the query works
     * @param ffSchemaName If required by the content, FF Schema that will be used by select declaration
     */
    @Override
    public void setInstanceIdQuery(String query, String contentPartName, String ffSchemaName) {
        // A null query removes the instance id query completely. Unlike attribute queries, no
        // query id is set on these details.
        if (query == null) {
            this._instanceIdQuery = null;
        }
        else {
            this._instanceIdQuery = new QueryDetails();
            _instanceIdQuery.setQuery(query);
            _instanceIdQuery.setContentPartName(contentPartName);
            _instanceIdQuery.setFfSchemaName(ffSchemaName);
        }
    }

    /**
     * Method that clears all the attribute queries
     */
    @Override
    public void clearAttributeQueries() {
        // A new set replaces the old one rather than emptying it, so a set handed out earlier
        // keeps its entries.
        this._queries = IDataFactory.create();
    }

    /**
     * Method that retrieves the EnvelopeData of the given attribute
     *
     * @param attr The key
     * @return always null
     */
    public EnvelopeData getEnvelopeData(String attr) {
        return null;
    }

    /**
     * Method that sets the Envelope query; does nothing
     *
     * @param attr The key
     * @param qry XQPP Query
     * @param xFn Extract function
     * @param args Extract function arguments
     */
    public void setEnvelopeQuery(String attr, String qry, int xFn, String[] args) {
    }

    /**
     * Method that sets an envelope query; does nothing
     *
     * @param attr The key
     * @param required Is the query required?
     * @param qry XQPP Query
     * @param xFn Extract function
     * @param args Extract function arguments
     * @param preFn Pre-processing function
     * @param preFnArgs Pre-processing function arguments
     */
    public void setEnvelopeQuery(String attr, boolean required, String qry, int xFn, String[] args, int preFn, String[] preFnArgs) {
    }

    /**
     * Compare two BizDocType values; does nothing
     *
     * @param oldType The old value
     * @param newType The new value
     * @param logs The log messages collection
     */
    public void compare(BizDocType oldType, BizDocType newType, Vector<ActivityLogEntry> logs) {
    }

    //#################### static methods ####################

    /**
     * Method to get a new instance of the EDIBizDocEnvelope
     *
     * @return a new EDIBizDocEnvelope
     */
    public static IData create() {
        // The new instance has no standard, version, type or id until setIData is called on it.
        return new EDIBizDocEnvelope();
    }
}
