/*
 * Gathers settings from the child templates added under a root and applies them when the root
 * closes. addingTemplate takes the document type and version from the first child, fills them into
 * later children that lack a type, and counts children. closeTemplate then marks the document
 * split. It requests a business document only when there are two or more children and
 * multi-document creation is on.
 */
package com.wm.edi.standard.framework;

import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.edi.TNUtils;
import com.wm.edi.base.EDILog;
import com.wm.edi.base.Resources;

import java.io.PrintWriter;
import java.io.StringWriter;

public class RootProcessControl {

	protected int _kidCount;
	protected String _internalDocType;
	protected boolean _createMultiDoc;
	protected String _version;

	public RootProcessControl() {
		try{
			IData tpa = TNUtils.getTPA("000000000000000000000000", "000000000000000000000000", "EDITPA").getTPAData();
			String tmp = (String)ValuesEmulator.get(tpa,"persistMultipleDocEnvelope");
			if("false".equalsIgnoreCase(tmp)){
				_createMultiDoc = false;
			}else{
				_createMultiDoc = true;
			}
		}catch(Exception e){
			StringWriter stk = new StringWriter();
			PrintWriter s = new PrintWriter(stk);
			e.printStackTrace(s);
			EDILog.log(Resources.UNABLE_TO_GET_TPA, 4, stk.toString());
		}
		
	}
	

	
	public boolean performLogicalValidation(String arg0){
		return false;
	}
	
	public void closeTemplate(DocumentInfo info, Template temp){
		if(_kidCount>1 && _createMultiDoc){
			info.setCreateBizDoc(true);
		}
		info.setDocumentType(_internalDocType);
		info.setVersion(_version);
		info.setSplitDocument(true);
	}
	
	public void addingTemplate(DocumentInfo info, Template kid, EDIDataSource src){
		if(_internalDocType==null){
			_internalDocType = info.getDocType();
			_version = info.getVersion();
		}else{
			if(info.getDocType()==null){
				info.setDocumentType(_internalDocType);
				info.setVersion(_version);
			}
		}
		_kidCount++;
	}

} // end of RootProcessControl
