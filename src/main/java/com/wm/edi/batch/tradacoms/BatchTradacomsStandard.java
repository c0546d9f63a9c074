package com.wm.edi.batch.tradacoms;

import com.wm.edi.base.standard.framework.util.NSUtil;
import com.wm.edi.batch.BatchTemplate;
import com.wm.edi.standard.framework.ProcessControlFactory;
import com.wm.edi.standard.framework.Template;
import com.wm.edi.standard.framework.util.EmptyProcessControlFactory;
import com.wm.edi.standard.tradacoms.RootTemplate;
import com.wm.edi.standard.tradacoms.TradacomsStandard;
import com.wm.ff.parse.OrderedNodeContainer;
import com.wm.ff.parse.ParsedElement;
import com.wm.ff.parse.interfaces;

import java.io.IOException;
import java.io.UncheckedIOException;

/** This is Tradacoms standard processing with additional support for batches and messages.
 */
public class BatchTradacomsStandard
    extends TradacomsStandard
{
    /**
     * Created on the first request and reused afterwards.
     */
    ProcessControlFactory _factory;
    /**
     * @return com.wm.edi.standard.framework.ProcessControlFactory If an information object framework is needed
     * then subclasses of this may wish to return something appropriate to their current process and framework
     * mask instance.
     */
    public ProcessControlFactory getProcessControlFactory() {
        if ( _factory == null ) {
            _factory = new EmptyProcessControlFactory();
        }
        return _factory;
    }
    /** Gets the Document Template used for verification tasks of a parsed document.
     * @return com.wm.edi.standard.framework.Template 
	 * @param record the parsed record.
     */
    public Template getTemplate(ParsedElement record) {
        // The record must hold at least one element. The segment tag is read from its first field.
        ParsedElement element = record.get(0);
        String segment = element.getFieldString(0,false);

        Template retval = null;
        try {
            if ( "STX".equals(segment)) {
                retval = new RootTemplate();
            } else {
                OrderedNodeContainer onc = NSUtil.getTRADACOMSenv(); 
                interfaces.NodeUsageIterator it = onc.getNodeUsageIterator();
                // BAT and MHD are checked against the children allowed under STX in the TRADACOMS
                // environment. If STX is not allowed there, or the tag is anything else, the
                // result is null.
                if ( it.isAllowed("STX") ) {
                  interfaces.NodeUsageContainer STXContainer = it.getChildContainer();
                  // Whether undefined data is permitted comes from the STX node usage.
                  boolean allowed = it.getNodeUsage().isUndefinedDataAllowed();
                  if ( "BAT".equals(segment) ) {
                          retval = new BatchTemplate((OrderedNodeContainer)STXContainer, allowed);
                  } else if ( "MHD".equals(segment)) {
                          // Only the MHD template also receives the record itself.
                          retval = new BatchTemplate((OrderedNodeContainer)STXContainer, allowed, record);
                  }
                }
            }
        } catch ( IOException e ) {
            // Wrapped because this method declares no checked exceptions.
            throw new UncheckedIOException( e );
        }
        return retval;
    }
}
