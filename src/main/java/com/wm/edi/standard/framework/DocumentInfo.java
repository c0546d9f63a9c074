package com.wm.edi.standard.framework;

import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.data.IData;
import com.wm.edi.base.Resources;
import com.wm.edi.standard.framework.util.TNActivityLogEntry;
import com.wm.ff.parse.ErrorTracker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Contains data about a document
 * 
 */
public class DocumentInfo implements Serializable
{
    private static final long serialVersionUID = 829457545998710494L;
    
    private String _key;
    
    private long _startPosition; // Starting position of document
      
    private long _firstRecordEnd; // Ending position of the first record of this document 
    
    private long _lastRecordStart; 
    
    private long _endPosition; // Ending position of document
    
    private long _childCount; // number of child documents
            
    private boolean _hasChildStructuralError;
    
    private transient Standard _standard;
    
    private transient String _firstRecord;
    
    private String _subStandard;
    
    private String _version;
    
    private String _productionMode;
    
    private String _date;
    
    private String _time;
    
    private String _documentType;
    
    private String _tnSenderID;
    
    private String _tnReceiverID;
                
    // Remember the originator/dest qualifier and IDs (from _UNB or ISA segments) for bizdoc fields
    private String _senderQualifier;
    
    private String _senderID;
    
    private String _receiverQualifier;
    
    private String _receiverID;            
                
    private String _controlNumber;

    private String _ackRequested;
            
    private List _structuralErrors;
    
    private boolean _closed;
    
    private Map _attributes;
    
    private List _activityLogEntries;
    
    private List _prependParts;
    
    private List _appendParts;

    private  ProcessControl _settings;
    
    /**
     * for master or child docs, name of corresponding master doc from which
     * this was generated
     */
    private String _relatedDocName;
    
    private int _docRejectedReason;
    
    
    private boolean _docRejected;
    
    private long _reportedChildCount;
     
    //Remember information about the bizDoc we need to create
    protected boolean _splitDocument;
    
    protected boolean _createBizDoc;
    
    protected boolean _storeChildrenAsContentPart;
    
    protected String _contentPartName;

    protected String _prependContents;
    
    protected String _appendContents;

	private String _secondControlNumber;
	
    private	String _secondReceiverRef;

    private long _childCountForValidation;

    private boolean _useAlternateStorageMethod1;

    private String _pipelineInfoName;

    private IData _pipelineInfo;

    // transient: excluded from serialization
    private transient ErrorTracker _parseErrorTracker = null;
	
    public DocumentInfo() 
    {
        _structuralErrors = new ArrayList();
        _attributes = new HashMap();
        _activityLogEntries = new LinkedList();

        _parseErrorTracker = new ErrorTracker();
    }
    
    /**
     * For recording parse errors 
     * 
     * @return the parse error tracker
     */
    public ErrorTracker getParseErrorTracker () {
    	return( _parseErrorTracker );
    }
    
    /**
     * Set the position of the first character in the document
     * 
     * @param pos The position in the stream of the document
     */
    public void setStartPosition(long pos)
    {
        _startPosition = pos;
    }
    
    /**
     * Return the start position in the stream of the document
     * 
     * @return the start position of the document
     */
    public long getStartPosition()
    {
        return _startPosition;
    }
    
    /**
     * Set the starting offset of the last record
     * 
     * @param pos
     */
    public void setLastRecordStart(long pos)
    {
        _lastRecordStart = pos;
    }
    
    /**
     * Return the starting offset of the last record.  This is usually 
     * where the SE or GE or IEA segment starts
     * 
     * @return the starting offset of the last record
     */
    public long getLastRecordStart()
    {
        return _lastRecordStart;
    }
    
    /**
     * Set the ending position in the stream of the document
     * 
     * @param pos The ending position of the document
     */
    public void setEndPosition(long pos)
    {
        _endPosition = pos;
    }
    
    /**
     * Return the ending position in the stream of the document
     * 
     * @return the ending position of the document
     */
    public long getEndPosition()
    {
        return _endPosition;
    }
    
    
    /**
     * Returns the number of child docs in this document
     * 
     * @return number of child docs in this document
     */
    public long getChildCount()
    {
        return _childCount;
    }
    
    /**
     * increment the number of child docs in this document
     */
    public void incrementChildCount()
    {
        _childCount++;
    }
    
    /**
     * Set a name for the document.
     * 
     * @param key The document's name
     */
    public void setKey(String key)
    {
        _key = key;
    }
    
    /**
     * Return a string that identifies the document info object
     * 
     * @return the name of the DocumentInfo object
     */
    public String getKey()
    {
        return _key;
    }
    
    /**
     * Compares start, end, child count and last record start
     * 
     * @param obj Object to compare to
     * 
     * @return true if equal, otherwise false
     */
    public boolean equals(Object obj)
    {
        boolean retval = false;
        
        if (obj instanceof DocumentInfo)
        {
           DocumentInfo info = (DocumentInfo)obj;
           
             if (info._endPosition == this._endPosition &&
               info._startPosition  == this._startPosition &&
               info._lastRecordStart == this._lastRecordStart &&
               info._childCount  == this._childCount)
            {
                retval = true;
            }
        }
        
        return retval;
    }
    
    /**
     * Returns the attributes as a formatted string
     * 
     * @return the attributes as a string
     */
    protected String getAttributeString()
    {
        StringBuffer buf = new StringBuffer("{");
                
        boolean started = false;
        Iterator it = _attributes.keySet().iterator();
        
        while (it.hasNext())
        {
            if (started)
            {
                buf.append(", ");
            }
            else
            {
                started=true;
            }
            
            String key = (String)it.next();
            String value = (String)_attributes.get(key);
                        
            buf.append( key + " = " + value);
        }
        
        buf.append("}");
        
       return buf.toString();
    }
    
    /**
     * Returns the structural errors as a fromatted string
     * 
     * @return the structural errors as a string
     */
    public String listErrors()
    {
        StringBuffer buf = new StringBuffer("Errors = {");
        
        Iterator i = _structuralErrors.iterator();
        
        boolean hasError = false;
                
        while(i.hasNext())
        {
            if (hasError)
            {
                buf.append(", ");
            }
            
            buf.append(i.next());
            hasError = true;
        }
                
        buf.append("}");
        
        return buf.toString();
    }
    
    /**
     * Returns true if any child doc has a struct error
     * 
     * @return true if any child doc has a struct error
     */
    public boolean hasChildStructuralError()
    {
        return _hasChildStructuralError;
    }
    
    /**
     * Tells the object that a child document contains a struct error
     */
    public void setHasChildStructuralError()
    {
        _hasChildStructuralError=true;
    }
    
    /**
     * Returns a list of structural error messages
     * 
     * @return a list of structural error messages
     */
    public List getStructuralErrors()
    {
        return _structuralErrors;
    }
    
    /**
     * Adds a structural error string to the document
     * 
     * @param errorMessage The message to add
     */
    public void addStructuralError(String errorMessage)
    {
    	addActivityLogEntries(0, Resources.getMessage(Resources.STRUCTURAL_VALIDATION_ERROR), errorMessage);
        _structuralErrors.add(errorMessage);        
    }
    
    /**
     * Adds a list of structural errors
     * 
     * @param errors A list of structural errors
     */
    public void addStructuralErrors(List errors)
    {
        Iterator i = errors.iterator();
        
        while(i.hasNext())
        {
            addStructuralError((String)i.next());
        }
    }
    
    /**
     * Returns the number of structural errors in the document
     * 
     * @return the counts
     */
    public int getErrorCount()
    {
        return _structuralErrors.size();
    }
    
    /**
     * Sets the document closed
     */
    public void setClosed()
    {
        if (_closed)
        {
            // Error doc end already called
            throw new RuntimeException("closing doc info: " + _key + " twice ");
        }
        
        _closed=true;
    }
    
    /**
     * Returns true if setClosed has been called
     * 
     * @return true if setClosed has been called
     */
    public boolean isClosed()
    {
        return _closed;
    }
    
    /**
     * Sets the number of child docs that parser thinks this doc has
     * 
     * @param messageCount the number of child docs
     */
    public void setReportedChildCount(long messageCount)
    {
        _reportedChildCount = messageCount;
    }
    
    /**
     * Returns the number of child documents of this doc as reported by the
     * parser
     * 
     * @return the number of child documents of this doc as reported by the
     * parser
     */
    public long getReportedChildCount()
    {
        return _reportedChildCount;
    }
    
    /**
     * Add an arbitrary attribute to the document
     * 
     * @param key the key to use
     * @param value the value to use
     */
    public void addAttribute(String key, String value)
    {
        _attributes.put(key, value);
    }
    
    /**
     * Return an attribute
     * 
     * @param key the attribute to return
     * 
     * @return the attribute value
     */
    public String getAttribute(String key)
    {
        return (String)_attributes.get(key);
    }
    
    /**
     * Return an iterator over the attribute keys
     * 
     * @return an iterator over the attribute keys
     */
    public Iterator getAttributeKeys()
    {
        return _attributes.keySet().iterator();
    }
    
    public void setVersion(String version) 
    {
        _version = version;
    }
    
    public void setSenderQualifier(String senderQualifier) 
    {
        _senderQualifier = senderQualifier;
    }
    
    /**
     * get the sender (originator) qualifier for the Sender from the interchange 
     * @return the sender qualifier
     */
    public String getSenderQualifier()
    {
    	return( _senderQualifier );
    }

    public void setSenderID(String senderID) 
    {
        _senderID = senderID;
    }
    
    public String getSenderID()
    {
    	return( _senderID );
    }

    public void setReceiverQualifier(String receiverQualifier) 
    {
        _receiverQualifier = receiverQualifier;
    }
    
    public String getReceiverQualifier()
    {
    	return( _receiverQualifier );
    }

    public void setReceiverID(String receiverID) 
    {
        _receiverID = receiverID;
    }
    
    public String getReceiverID()
    {
    	return( _receiverID );
    }

    public void setDocDate(String date) 
    {
        _date = date;
    }
    
    public void setDocTime(String time) 
    {
        _time = time;
    }
    
    public void setControlNumber (String controlNumber)
    {
    	_controlNumber = controlNumber;
    }

    public void setDocumentType (String documentType)
    {
    	_documentType = documentType;
    }
    

    /**
     * Get the configuration settings of the DocumentInfo object
     * ProcessControl Object
     */
    public ProcessControl getSettings() 
    {
        return _settings;
    }
    
    /**
     * Set the configuration settings of the DocumentInfo object
     * ProcessControl Object
     */
    public void setConfigSettings(ProcessControl settings) 
    {
        _settings = settings;
    }
    
    public void setTNSender(String senderID) 
    {
        _tnSenderID = senderID;
    }
    
    public void setTNReceiver(String receiverID) 
    {
        _tnReceiverID = receiverID;
    }
    
    public String getTNSenderID()
    {
    	return _tnSenderID;
    		
    }
    
    public String getTNReceiverID()
    {
    	return _tnReceiverID;
    }    
    
    /**
     * Add a small description and detailed message to go in the ActivityLog.  
     * 
     * @param messageLevel  The ActivityLog level
     * @param shortDescription  a short description of the entry
     * @param messageDetail The details of the entry.     
     */
    public void addActivityLogEntries (int messageLevel, String shortDescription, String messageDetail ) {
    	_activityLogEntries.add( new TNActivityLogEntry(messageLevel, shortDescription, messageDetail));
    }
    
    public String getVersion() 
    {
        return _version;
    }
   
    public String getDocType() 
    {
        return _documentType;
    }
    
    public String getControlNumber() 
    {
        return _controlNumber;
    }
    
    /**
     * return the name of the standard that was being parsed.
     */
    public String getStandardName()
    {
    	return( _standard.getStandardName());
    }
    
    /**
     * Set the Standard classification of the document that this DocInfo object is 
     * related to.
     * 
     * @param standard
     */
    public void setStandard(Standard standard)
    {
        _standard = standard;
    }
    
    public String toString()
    {
        return toString("");
    }
    
    public String toString(String indent)
    {
        String retval =     _key + "\n" + 
        indent + " DocType = " + _documentType + " hashCode= " + this.hashCode() + "\n" +
        indent + " start = " + _startPosition + " end = " + _endPosition + "\n" +
        indent + " SQUAL=" + _senderQualifier + " SID=" + _senderID + " TNID=" + _tnSenderID + "\n" +
        indent + " RQual=" + _receiverQualifier + " RID= " + _receiverID + " TNID=" + _tnReceiverID + "\n" +
        indent + " Standard= " + _standard + "\n" +
        indent + " sub standard= " + _subStandard + "\n" +
        indent + " version= " + _version + "\n" + 
        indent + " production mode = " + _productionMode + "\n" +
        indent + " date = " + _date + "\n" +
        indent + " time = " + _time + "\n" +
        indent + " doctype = " + _documentType + "\n" + 
        indent + " controlNumber: " + _controlNumber + "\n" +
        indent + " kids=" + _childCount + " reported kids = " + _reportedChildCount + " count for Validation=" + _childCountForValidation + "\n" + 
        indent + " errors = " + listErrors() + " hasChildError = " + _hasChildStructuralError + "\n" +
        indent + " attributes = " + getAttributeString() + "\n" +
        indent + " split = " + _splitDocument + " createBD = " + _createBizDoc + "\n" +
        indent + " storeAsCP = " + _storeChildrenAsContentPart + "\n" +
        indent + " prepend = `" + _prependContents + "`" + "\n" +        
        indent + " append = `" + _appendContents + "`";
        
        int size = _activityLogEntries.size();
        if( size > 0 ) {        	
        	retval += "\n"+indent+" ActivityLogEntries: ";
        	for( int i=0; i<size; i++ ) {	
        		retval += "\n   " + indent + _activityLogEntries.get(i);
        	}
        }
        return retval; 
    }

    public boolean shouldCreateBizDoc()
    {
        return _createBizDoc;
    }
    
    public void setCreateBizDoc(boolean bizDoc)
    {
        _createBizDoc=bizDoc;
    }
    
    public boolean shouldSplitDocument()
    {
        return _splitDocument && !_docRejected;
    }

    public void setSplitDocument(boolean document)
    {
        _splitDocument=document;
    }
    
   
    public boolean isStoreChildrenAsContentPart()
    {
        return _storeChildrenAsContentPart;
    }
    
    public void setStoreChildrenAsContentPart(boolean asContentPart)
    {
        _storeChildrenAsContentPart = asContentPart;
    }
    
    /**
     * Prepended raw text of header
     * 
     * @param prependContents
     */    
    public void setPrependContents(String prependContents)
    {
    	if (_prependContents == null)
    	{
    		// nothing to prepend to, just copy
    		_prependContents = prependContents;
    	}
    	else
    	{
	        _prependContents = prependContents + _prependContents;
    	}
    }
    
    /**
     * Prepended raw text of header
     * 
     * 
     */
    public String getPrependContents()
    {
        return _prependContents;
    }
    
    /**
     * Appended raw text of header
     * 
     * @param appendContents
     */
    public void setAppendContents(String appendContents)
    {
        _appendContents = _appendContents == null ? appendContents : _appendContents + appendContents;
    }
    
    /**
     * Appended raw text of header
     */
    public String getAppendContents()
    {
        return _appendContents;
    }

    public void setFirstRecordEnd(long end) 
    {
        _firstRecordEnd=end;
    }
    
    public long getFirstRecordEnd() {return _firstRecordEnd;}
    
    public void setChildCountForValidation(long count) {_childCountForValidation=count;}
    
    public long getChildCountForValidation() {return _childCountForValidation;} 
    
    public void incrementChildCountForValidation()
    {
    	_childCountForValidation++;
    }
    
    public void addChildCountForValidation(long count)
    {
    	_childCountForValidation+=count;
    }

    public void setFirstRecord(String rawData)
    {
    	_firstRecord=rawData;
    }
    
    public String getFirstRecord() {return _firstRecord;}

	public void setContentPartName(String partName) 
	{
		_contentPartName=partName;
	}
	
	public boolean isContentPartNameSet()
	{
		return _contentPartName!=null;
	}
	
	public String getContentPartName() 
	{
		if(_contentPartName==null) return "EDIdata";
		
		return _contentPartName;		
	}

	/**
	 * Add any activity log information to the BizDocEnvelope
	 * @param env  the BizDocEnvelope this activitylog is assopciated with.
	 */
	public void getActivityLogEntries(BizDocEnvelope env) 
	{
		int size = _activityLogEntries.size();
		if( size > 0 ) {        	
        	for( int i=0; i<size; i++ ) {	
        		TNActivityLogEntry entry = (TNActivityLogEntry)_activityLogEntries.get(i);				
				entry.addEntry(env);
        	}
        }
	}
	
	public void setSecondControlNumber(String controlNumber) 
	{
		_secondControlNumber=controlNumber;
	}

	public String getSecondControlNumber() 
	{
		return _secondControlNumber;
	}
	
	public void setSecondReceiverRef(String receiverRef)
	{
		_secondReceiverRef=receiverRef;
	}

	public String getSecondReceiverRef() 
	{
		return _secondReceiverRef;
	}

	public Standard getStandard()
	{
		return _standard;
	}

	public String getDocDate() 
	{
		return _date;
	}
	
	public String getDocTime()
	{
		return _time;
	}
	
	public boolean alternateStorageMethod1()
	{
		return _useAlternateStorageMethod1;
	}
	
	public void useAlternateStorageMethod1()
	{
		_useAlternateStorageMethod1=true;
	}

	public void setChildCount(long count) 
	{
		_childCount=count;		
	}
	
	/**
	 * Add a Part to be prepended to the document
	 * 
	 * @param p
	 */
	public void addPrependPart(Part p)
	{
	    if(_prependParts==null) _prependParts=new LinkedList();
	    _prependParts.add(p);
	}
	
	/**
	 * Add a Part to be appended to the document
	 * 
	 * @param p
	 */
    public void addAppendPart(Part p)
    {
        if(_appendParts==null) _appendParts=new LinkedList();
        _appendParts.add(p);
    }
    
	public List getPrependParts() 
	{
	    return _prependParts;
	}
	
    public List getAppendParts()
    {
        return _appendParts;
    }

	public String getRelatedDocName() 
	{
		return _relatedDocName;
	}
	
	public void setRelatedDocName(String name)
	{
		_relatedDocName=name;
	}

	public void setDocRejected(int reason) 
	{
		_docRejectedReason=reason;
		_docRejected=true;
	}

	public boolean isDocRejected() 
	{
		return _docRejected;
	}

	public int getDocRejectedReason() 
	{
		return _docRejectedReason;
	}
	
	public void setPipelineInfo(String name, IData info)
	{
	    _pipelineInfo = info;
	    _pipelineInfoName = name;
	}
	
	public IData getPipelineInfo()
	{
	    return _pipelineInfo;
	}
	
	public String getPipelineInfoName()
	{
	    return _pipelineInfoName;
	}
}
