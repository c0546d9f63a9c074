/*
 * Keeps a type code and short and long messages in a serializable holder, so addEntry can later
 * turn them into an ActivityLogEntry labelled "EDI for TN" and add it to a BizDocEnvelope's error
 * set.
 */
package com.wm.edi.standard.framework.util;

import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.app.tn.err.ActivityLogEntry;

import java.io.Serializable;

public class TNActivityLogEntry implements Serializable {
	int type;
	String shortMessage;
	String longMessage;
	
	public TNActivityLogEntry(int type, String shortMsg, String longMsg){
	this.type = type;
	this.shortMessage = shortMsg;
	this.longMessage = longMsg;
	}
	
	public void addEntry(BizDocEnvelope env){
	    ActivityLogEntry entry = new ActivityLogEntry( 
	                    type, 
	                    "EDI for TN" , 
	                    shortMessage,
	                    longMessage);
	    env.getErrorSet().addError(entry);
	}
	
	public String toString(){
	return type+" "+shortMessage+"; "+longMessage;
	}
}
