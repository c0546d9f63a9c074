package com.wm.edi.standard.tradacoms;

import com.wm.edi.base.standard.framework.util.NSUtil;
import com.wm.edi.standard.framework.DocumentInfo;
import com.wm.edi.standard.framework.Template;
import com.wm.ff.parse.NodeUsage;
import com.wm.ff.parse.OrderedNodeContainer;
import com.wm.ff.parse.ParseStatus;
import com.wm.ff.parse.ParsedElement;

import java.io.IOException;

/**
 * Root template of a TRADACOMS document: over the TRADACOMS envelope, each STX starts a
 * {@link TradacomsTransmissionTemplate}.
 */
public class RootTemplate extends BaseTradacomsTemplate {

    public RootTemplate() throws IOException {
        super( NSUtil.getTRADACOMSenv(), true );
    }

    public Template createChildTemplate( String pId, OrderedNodeContainer pChildren, boolean pUndefDataAllowed ) {
        return new TradacomsTransmissionTemplate( pChildren, pUndefDataAllowed );
    }

    /**
     * Records outside a transmission carry nothing for the root.
     */
    public void setDocumentInfo( String pId, ParsedElement pRecord, DocumentInfo pInfo, ParseStatus pStatus,
        NodeUsage pUsage ) {
    }

    /**
     * The transmissions keep their own information.
     */
    public void addChildDocument( DocumentInfo pChildInfo, Template pChildTemplate ) {
    }
}
