package com.wm.edi.standard.tradacoms;

import com.wm.edi.standard.framework.DocumentInfo;
import com.wm.edi.standard.framework.util.OrderedContainerTemplate;
import com.wm.ff.parse.OrderedNodeContainer;
import com.wm.ff.parse.ParsedElement;

/**
 * Base template for TRADACOMS record containers.
 */
public abstract class BaseTradacomsTemplate extends OrderedContainerTemplate {
   
    public BaseTradacomsTemplate(OrderedNodeContainer pContainer, boolean pLenientParsing) {
        super(pContainer, pLenientParsing);
        
    }

    public BaseTradacomsTemplate(OrderedNodeContainer pContainer, boolean pLenientParsing,
        boolean pIsRoot) {
        super(pContainer, pLenientParsing, pIsRoot);
       
    }
    
    /**
     * Performs no syntax validation.
     *
     * @param pRecord record to validate
     * @param pInfo information object to hold info when encountering errors
     */
    public void performSyntaxValidation(ParsedElement pRecord, DocumentInfo pInfo) {
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return super.toString();
    }

    /**
     * Returns a simple {@link DocumentInfo} with no type information.
     *
     * @return {@link DocumentInfo#DocumentInfo()}
     */
    public DocumentInfo createDocumentInfo() {
        return new DocumentInfo();
    }
}
