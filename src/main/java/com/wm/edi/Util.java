/*
 * Two static helpers. One reports whether a byte range decodes without error in a named charset.
 * The other sets a business document type's id from a standard, version and transaction chosen by
 * the type's concrete class, via EDIConfig.getInternalId. The cursor opened on the type's IData is
 * destroyed on both the success path and the throwing path.
 */
package com.wm.edi;

import com.wm.app.b2b.server.ServiceException;
import com.wm.app.tn.doc.BizDocType;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

import wm.b2b.editn.EDIEnvelopeDocType;
import wm.b2b.editn.EDIGroupDocType;
import wm.b2b.editn.EDITa1Doctype;
import wm.b2b.editn.EDITransactionDocType;

public class Util {

    /**
     * Gives true only when the first length bytes decode with malformed input reported; any
     * Throwable, such as an unknown encoding name or a length past the array, yields false.
     */
    public static boolean canEncode(byte[] bytes, int length, final String encoding) {
        boolean retval = false;

        try {
            Charset charset = Charset.forName(encoding);
            CharsetDecoder charsetDecoder = charset.newDecoder();
            charsetDecoder.onMalformedInput(CodingErrorAction.REPORT);
            charsetDecoder.decode(ByteBuffer.wrap(bytes, 0, length));
            retval = true;
        } catch (Throwable t) {
            // ignore
        }

        return retval;
    }

    public static void updateBizDocId(BizDocType docType) throws ServiceException {
        IData data = docType.getIData();
        IDataCursor cur = data.getCursor();
        // This value is kept for envelope, group and transaction types, while the TA1 and
        // EDIBizDocEnvelope branches replace it.
        String std = IDataUtil.getString(cur, "standard");
        String ver;
        String trans;
        if (docType instanceof EDIEnvelopeDocType) {
            ver = EDIConfig.getVersion1();
            trans = EDIConfig.getEnvelopeStaticID();
        }
        else if (docType instanceof EDIGroupDocType) {
            ver = EDIConfig.getVersion1();
            trans = EDIConfig.getGroupStaticID();
        }
        else if (docType instanceof EDITa1Doctype) {
            std = "X12";
            ver = EDIConfig.getVersion1();
            trans = EDIConfig.getTA1StaticID();
        }
        else if (docType instanceof EDITransactionDocType) {
            ver = IDataUtil.getString(cur, "version");
            trans = IDataUtil.getString(cur, "transaction");
        }
        else if (docType instanceof EDIBizDocEnvelope) {
            std = IDataUtil.getString(cur, "EDIBDT.Standard");
            ver = IDataUtil.getString(cur, "EDIBDT.Version");
            trans = IDataUtil.getString(cur, "EDIBDT.DocType");
        }
        else {
            // The cursor is released before throwing, since the final destroy below is never
            // reached on this path.
            cur.destroy();
            throw new ServiceException("Unable to add document");
        }
        cur.destroy();
        docType.setId(EDIConfig.getInternalId(std, ver, trans));
    }
}
