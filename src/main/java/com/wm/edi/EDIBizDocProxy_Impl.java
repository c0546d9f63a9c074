package com.wm.edi;

import com.wm.app.b2b.server.Service;
import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.app.tn.doc.BizDocType;
import com.wm.app.tn.doc.BizDocTypeException;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.edi.base.Resources;
import com.wm.edi.base.standard.framework.util.LargeOutputStream;
import com.wm.edi.standard.framework.DocumentInfo;
import com.wm.edi.standard.framework.DocumentInfoSet;
import com.wm.edi.standard.framework.EDIDataSource;
import com.wm.edi.standard.framework.EDIDocument;
import com.wm.edi.standard.framework.Factory;
import com.wm.edi.standard.framework.Manager;
import com.wm.edi.standard.framework.util.DocumentTracker;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import wm.b2b.editn.EDIDocTypeCommon;
import wm.b2b.editn.db.StatusDBops;

/**
 * The EDIBizDocProxy of the standards framework (com.wm.edi.standard.framework): the data is
 * parsed with EDIDocument, and a BizDocEnvelope is made of each DocumentInfo that asks for one,
 * going down into the documents of each document that is split.
 */
public class EDIBizDocProxy_Impl implements EDIBizDocProxy {

    private EDIBizDocEnvelope _envelope;

    private String _standardName;

    public EDIBizDocProxy_Impl() {
    }

    public void setEnvelope(EDIBizDocEnvelope env) {
        _envelope = env;
    }

    public void setStandardName(String str) {
        _standardName = str;
    }

    public String getInternalId(String version, String type) {
        return EDIConfig.getInternalId(_standardName, version, type);
    }

    /**
     * The pipeline's edidata is data of this proxy's standard. A stream is read, so its data is
     * put back into the pipeline.
     */
    public boolean isType(IData pipeline) {
        boolean retval = false;
        try {
            Object edidata = ValuesEmulator.get(pipeline, EDIBizDocEnvelope.EDIDATA_KEY);
            if (edidata != null && _standardName != null) {
                EDIDataSource src = EDIDataSource.getEDIDataSource(edidata, getEncoding(pipeline));
                if (edidata instanceof InputStream) {
                    ValuesEmulator.put(pipeline, EDIBizDocEnvelope.EDIDATA_KEY, src.getDataSource());
                }
                Factory factory = Manager.getManager().identifyStandard(src);
                retval = factory != null && _standardName.equals(factory.getStandardName());
            }
        }
        catch (Exception e) {
            // not data of a registered standard
        }
        return retval;
    }

    /**
     * Only the root (transmission) type recognizes raw data.
     */
    public boolean recognize(IData pipeline) {
        return _envelope != null && _envelope._isRootEnvelope && isType(pipeline);
    }

    /**
     * Parses the data; the first document made is returned, the others (the split documents) are
     * routed.
     */
    public BizDocEnvelope createEnvelope(IData pipeline) throws BizDocTypeException {
        Documents docs;
        try {
            docs = new Documents(ValuesEmulator.get(pipeline, EDIBizDocEnvelope.EDIDATA_KEY), getEncoding(pipeline), null, false, null);
        }
        catch (Exception e) {
            throw new BizDocTypeException("EDIBizDocType", e);
        }
        if (docs._created.isEmpty()) {
            throw new BizDocTypeException(Resources.getMessage(Resources.UNKNOWN_DATA));
        }
        BizDocEnvelope retval = docs._created.remove(0);
        docs.route();
        return retval;
    }

    /**
     * Parses the document's content again in reprocessing mode at the level of its type: the
     * documents that level makes are related to it and routed.
     *
     * @return the ids and types of the documents made, by level (DocumentTracker)
     */
    public IData[] reprocess(BizDocEnvelope bizDoc, boolean generateFA, boolean updateCN) throws Exception {
        IData pipe = _envelope.createPipeline(bizDoc);
        Documents docs = new Documents(ValuesEmulator.get(pipe, EDIBizDocEnvelope.EDIDATA_KEY), getEncoding(pipe), _envelope.getFileType(), updateCN, bizDoc);
        docs.route();
        return docs._tracker.getIData();
    }

    private static String getEncoding(IData pipeline) {
        String encoding = ValuesEmulator.getString(pipeline, EDIBizDocEnvelope.ENCODING_KEY);
        return encoding == null ? EDIDocTypeCommon.getEncoding() : encoding;
    }

    /**
     * The documents of one parse: the DocumentInfos of each level of the DocumentInfoSet tree, and
     * the BizDocEnvelopes made of them.
     */
    private class Documents {

        EDIDataSource _src;

        String _encoding;

        List<DocumentInfoSet> _sets = new ArrayList<DocumentInfoSet>();

        List<List<DocumentInfo>> _levels = new ArrayList<List<DocumentInfo>>();

        List<BizDocEnvelope> _created = new ArrayList<BizDocEnvelope>();

        DocumentTracker _tracker = new DocumentTracker(EDIDocument.ROOT_TAG);

        Documents(Object edidata, String encoding, String reprocessingLevel, boolean updateCN, BizDocEnvelope parent) throws Exception {
            _encoding = encoding;
            _src = EDIDataSource.getEDIDataSource(edidata, encoding);
            EDIDocument doc = new EDIDocument(_src);
            if (reprocessingLevel != null) {
                doc.setReprocessingMode(reprocessingLevel, updateCN);
            }
            doc.buildDocument(true);
            for (DocumentInfoSet set = doc.getInfoSet(); set != null; set = set.getChildInfoSet()) {
                List<DocumentInfo> infos = new ArrayList<DocumentInfo>();
                for (Iterator it = set.getIterator(); it.hasNext();) {
                    infos.add((DocumentInfo)it.next());
                }
                _sets.add(set);
                _levels.add(infos);
            }
            for (DocumentInfo root : _levels.get(0)) {
                add(0, root, parent);
            }
        }

        /**
         * Makes the document of the info, if it asks for one, related to the parent document; then,
         * for the root or a split document, those of the infos of the next level within it.
         */
        void add(int level, DocumentInfo info, BizDocEnvelope parent) throws IOException {
            BizDocEnvelope doc = parent;
            if (info.shouldCreateBizDoc()) {
                doc = newDocument(level, info);
                if (parent != null) {
                    String label = info.getRelatedDocName() != null ? info.getRelatedDocName() : info.getControlNumber();
                    parent.addRelationship(parent.getInternalId(), doc.getInternalId(), label);
                }
                _tracker.addItem(doc.getInternalId(), doc.getDocType().getId(), doc.getDocType().getName());
                _created.add(doc);
            }
            if ((level == 0 || info.shouldSplitDocument()) && level + 1 < _levels.size()) {
                _tracker.startLevel(_sets.get(level + 1).getDocType());
                for (DocumentInfo child : _levels.get(level + 1)) {
                    if (child.getStartPosition() >= info.getStartPosition() && child.getEndPosition() <= info.getEndPosition()) {
                        add(level + 1, child, doc);
                    }
                }
                _tracker.endLevel();
            }
        }

        /**
         * A document of the info's type (else of the unknown type), with its TN sender and receiver,
         * attributes, content and activity-log entries; a rejected one is kept for reprocessing. A
         * file stored as its messages (TPA storageOption "N Messages") has the content parts Header,
         * one per message and Trailer.
         */
        BizDocEnvelope newDocument(int level, DocumentInfo info) throws IOException {
            BizDocType type = TNUtils.getNotNullBizDocTypeByInternalID(getInternalId(info.getVersion(), info.getDocType()));
            BizDocEnvelope doc = type.newEnvelope();
            doc.setSenderId(info.getTNSenderID());
            doc.setReceiverId(info.getTNReceiverID());
            for (Iterator it = info.getAttributeKeys(); it.hasNext();) {
                String key = (String)it.next();
                if (info.getAttribute(key) != null) {
                    doc.setStringValue(key, info.getAttribute(key));
                }
            }
            String mimeType = EDIBizDocEnvelope.CONTENT_TYPE + "; charset=" + _encoding;
            if (info.isStoreChildrenAsContentPart() && !info.alternateStorageMethod1()) {
                doc.addContentPart(EDIBizDocEnvelope.TRANSMISSION_HEADER, mimeType, info.getPrependContents().getBytes(_encoding), 0);
                for (DocumentInfo child : _levels.get(level + 1)) {
                    if (child.getStartPosition() >= info.getStartPosition() && child.getEndPosition() <= info.getEndPosition()) {
                        // the whitespace before the file is skipped (getSubData), that between its messages kept
                        addContentPart(doc, child.getContentPartName(), mimeType, child.getStartPosition() == info.getStartPosition()
                            ? _src.getSubData(child, _encoding) : getData(child));
                    }
                }
                doc.addContentPart(EDIBizDocEnvelope.TRANSMISSION_TRAILER, mimeType, info.getAppendContents().getBytes(_encoding), doc.getContentParts().length);
            }
            else {
                addContentPart(doc, info.getContentPartName(), mimeType, _src.getSubData(info, _encoding));
            }
            info.getActivityLogEntries(doc);
            if (info.isDocRejected()) {
                try {
                    StatusDBops.getInstance().rejectDoc(doc, info.getDocRejectedReason());
                }
                catch (Exception e) {
                    EDIDocTypeCommon.addError(doc, EDIDocTypeCommon.formatMessage("260"), e.getMessage());
                }
            }
            return doc;
        }

        /**
         * The data of the info as it is, the whitespace before it included.
         */
        LargeOutputStream getData(DocumentInfo info) throws IOException {
            LargeOutputStream out = new LargeOutputStream();
            try (Reader in = _src.getSubDataSource(info.getStartPosition(), info.getEndPosition()); Writer writer = new OutputStreamWriter(out, _encoding)) {
                in.transferTo(writer);
            }
            return out;
        }

        /**
         * Adds the data as the document's next content part, in tspace when it is large.
         */
        void addContentPart(BizDocEnvelope doc, String name, String mimeType, LargeOutputStream out) throws IOException {
            if (out.getReservation() != null) {
                doc.addContentPart(name, mimeType, 0, -1, "tspace", out.getReservation());
            }
            else {
                doc.addContentPart(name, mimeType, out.getInputStream().readAllBytes(), doc.getContentParts().length);
            }
        }

        /**
         * Routes the documents made, each through TN's routeBizdoc.
         */
        void route() {
            for (BizDocEnvelope doc : _created) {
                try {
                    Service.doInvoke("wm.tn.route", "routeBizdoc", IDataFactory.create(new Object[][] {{"bizdoc", doc}}));
                }
                catch (Exception e) {
                    String msg = EDIDocTypeCommon.formatMessage("283", e.toString());
                    EDIDocTypeCommon.addError(doc, msg, msg);
                }
            }
        }
    }
}
