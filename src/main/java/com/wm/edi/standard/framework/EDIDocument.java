/*
 * Parses an EDI data source record by record and builds a tree of DocumentInfoSets, one level per
 * nested envelope, each level holding a Template and a working DocumentInfo. buildDocument pulls
 * records from the record parser and asks the current Template how each record fits: as an
 * envelope start, an envelope end, allowed data, undefined data or an error. startEnvelope then
 * pushes a level, endEnvelope pops one, and unexpected records are matched against parent levels
 * so that envelopes left open get closed. _infoSet, _info, _thisTemplate and the pair
 * _lastPosition/_currentPosition are shared state that these methods always move together.
 * Listeners hear about envelope starts and ends and about every parsed record, and QueryListeners
 * also get a pre-parse callback for each build result.
 */
package com.wm.edi.standard.framework;

import com.wm.edi.base.Resources;
import com.wm.edi.standard.framework.util.BuildResult;
import com.wm.edi.standard.framework.util.InvalidVersionException;
import com.wm.ff.parse.DelimiterExtractorContainer;
import com.wm.ff.parse.NodeDefinition;
import com.wm.ff.parse.NodeUsage;
import com.wm.ff.parse.ParseError;
import com.wm.ff.parse.ParsedElement;
import com.wm.ff.parse.Parser;
import com.wm.ff.parse.StorageException;
import com.wm.ff.parse.interfaces;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class EDIDocument {
	/**
	 * Key of the root DocumentInfoSet and of the top-level DocumentInfo created for the first
	 * record.
	 */
	public static final String ROOT_TAG = "_root";
	protected Parser _status;
	protected EDIDataSource _src;
	protected Standard _standard;
	protected interfaces.RecordParser _parser;
	protected interfaces.RecordIdentifier _identifier;
	protected Template _thisTemplate;
	protected boolean _done;
	protected DocumentInfoSet _infoSet;
	protected DocumentInfo _info;
	/**
	 * Source position after the record being processed; buildStructure sets it before classifying
	 * the record.
	 */
	protected long _currentPosition;
	/**
	 * Source position where the current record began, which is the end of the previous record; it
	 * becomes the start position of envelopes opened by the current record.
	 */
	protected long _lastPosition;
	protected DocumentInfoSet _root;
	/**
	 * Set by endEnvelope and cleared by cleanupSettings after each build result, so it is true
	 * only between an envelope close and the next cleanup.
	 */
	protected boolean _endEnvelope;
	protected List<EDIDocumentListener> _listeners;
	protected ProcessControlFactory _pcFactory;
	private boolean _reprocessing;
	private boolean _updateControlNumber;
	private String _reprocessingLevel;
	
	/**
	 * The data source of status is cast to EDIDataSource, so it must be one; unlike the other
	 * constructors, no delimiters are extracted here.
	 */
	public EDIDocument(Parser status, interfaces.RecordParser parser, Standard standard, interfaces.RecordIdentifier id) throws IOException{
		_status = status;
		_src = (EDIDataSource)status.getFFDataSource();
		_parser = parser;
		_done = false;
		_identifier = id;
		_standard = standard;
		_lastPosition = _src.getCurrentPosition();
		_listeners = new LinkedList<>();
		_pcFactory = _standard.getProcessControlFactory();
	}

	/**
	 * Delimiters are read into _status before any record is parsed, because the record parser
	 * depends on them.
	 */
	public EDIDocument(Factory stdFactory, EDIDataSource dataSource) throws IOException{
		_status = new Parser(dataSource, null);
		_src = dataSource;
		Standard std = stdFactory.createStandard();
		_parser = std.getRecordParser();
		_identifier = std.getRecordIdentifier();
		_standard = std;
		_lastPosition = _src.getCurrentPosition();
		DelimiterExtractorContainer dec = std.getDelimiterExtractor();
		dec.getDelimiters(_src, _status);
		_listeners = new LinkedList<>();
		_pcFactory = _standard.getProcessControlFactory();
	}
	/**
	 * Fails with a RuntimeException when Manager recognises no registered standard in the data.
	 */
	public EDIDocument(EDIDataSource dataSource) throws IOException{
		this(getFactoryStd(dataSource),dataSource);
	}
	
	/**
	 * Must be called before buildDocument; the settings are applied to the first template and to
	 * every child template opened in startEnvelope.
	 */
	public void setReprocessingMode(String level,boolean updateControlNumber){
		_reprocessing = true;
		_reprocessingLevel = level;
		_updateControlNumber = updateControlNumber;
	}
	
	public static Factory getFactoryStd(EDIDataSource dataSource) throws IOException{
		try {
			return Manager.getManager().identifyStandard(dataSource);
		} catch (UnknownStandardException e) {
			throw new RuntimeException("Unknown Standard");
		}
	}
	
	/**
	 * With readAllDocs, parsing continues past the close of a top-level envelope by identifying
	 * the standard of the data that follows.
	 */
	public void buildDocument(boolean readAllDocs) throws InvalidVersionException, StorageException, IOException{
		ParsedElement record = null;
		_thisTemplate = null;
		// The mark is renewed after each record, so a reset in addUnexpectedRecord returns to the
		// start of the current record, which the loop then reads again.
		_src.mark(5000);
		_infoSet = new DocumentInfoSet(ROOT_TAG);
		_root = _infoSet;
		while (!_done && (record = _parser.getNextElement(_src,_status)) != null){
			String id = _identifier.getID(record);
			// The template is chosen from the first record read, and again after each standard
			// switch.
			if (_thisTemplate == null){
				_thisTemplate = _standard.getTemplate(record);
				if (_reprocessing){
					_thisTemplate.setReprocessing(_reprocessingLevel);
					_thisTemplate.setUpdateControlNumber(_updateControlNumber);
				}
				_infoSet.setTemplate(_thisTemplate);
				if (_info == null){
					_info = _thisTemplate.createDocumentInfo();
					_info.setStartPosition(_lastPosition);
					_info.setKey(ROOT_TAG);
					_infoSet.setWorkingDocumentInfo(_info);
				}
			}
			buildStructure(id,record);
			fireParseRecordEvent(id,record,_info);	
			_src.mark(5000);
			// _done is set only when endEnvelope pops back to the root, meaning one top-level
			// envelope has finished.
			if (readAllDocs && _done){
				Manager m = Manager.getManager();
				try {
					Factory f = m.identifyStandard(_src);
					// identifyStandard returns null when no characters remain, which ends the
					// loop.
					if (f == null){
						_done = true;
					} else {
						_standard = f.createStandard();
						_parser = _standard.getRecordParser();
						_identifier = _standard.getRecordIdentifier();
						_standard.getDelimiterExtractor().getDelimiters(_src, _status);
						_pcFactory = _standard.getProcessControlFactory();
						_done = false;
						_thisTemplate = null;
					}
				} catch (UnknownStandardException e){
					// Data that follows but matches no standard is consumed to the end and stored
					// as one closed document in the root's child set, with an activity log entry;
					// parsing then stops.
					DocumentInfo unkInfo = _thisTemplate.createDocumentInfo();	
					unkInfo.setStartPosition(_currentPosition);
					while(_src.read() >= 0);	// read the rest of the unknown data
					_currentPosition = _src.getCurrentPosition();
					unkInfo.setEndPosition(_currentPosition);
					unkInfo.addActivityLogEntries(0,Resources.getMessage(Resources.UNKNOWN_DATA),Resources.getMessage(Resources.UNKNOWN_DATA));
					unkInfo.setCreateBizDoc(true);
					unkInfo.setClosed();
					DocumentInfoSet childSet = _infoSet.getChildInfoSet();
					childSet.writeDocumentInfo(unkInfo);
					_done = true;
				}
			}
		}
		if (_infoSet != null){
			// The records ran out while envelopes were still nested; each level is closed up to
			// the root.
			if (_infoSet != _root){
				//have incomplete envelopes.
				closeErroredEnvelopes(_root);
			}
			if (_info != null){	//null when the source had no records
				_info.setEndPosition(_currentPosition);
				_info.setLastRecordStart(_lastPosition);
				_thisTemplate.close(_info);
				// At this point _infoSet is the root, so the top-level document is handed to the
				// root set's template as its child before being closed and written.
				Template rootTemplate = _infoSet.getTemplate();
				rootTemplate.addChildDocument(_info,_thisTemplate);
				_info.setClosed();
				_infoSet.writeDocumentInfo(_info);
			}
			_infoSet.closeAll();
		}
	}

	/**
	 * Classifies one record against the current template and acts on each build result in turn;
	 * processMatchInParent can re-enter it after closing levels.
	 */
	private void buildStructure(String id, ParsedElement record) throws IOException, StorageException {
		//got the next record...send it to the Template so it can determine what type of record it is
		_currentPosition = _src.getCurrentPosition();
		// One record can yield several results, and each one is handled in array order against the
		// state left by the previous one.
		BuildResult[] buildResult = _thisTemplate.getBuildResults(id,record);
		//have list of results from each possible part
		//now loop through the build results and determine how to respond
		for (int i=0; i< buildResult.length; i++){
			boolean bVirtual = false;
			if (buildResult.length > 1 && buildResult[i].getNodeUsage() == null){
				//make allowance for virtual definitions
				bVirtual = true;
			}
			if (buildResult[i].equals(BuildResult.START_ENVELOPE_RESULT)){
				//start of the envelope...create the new DocumentInfo and Template
				startEnvelope(id,record,buildResult[i],bVirtual);
			} else if (buildResult[i].equals(BuildResult.END_ENVELOPE_RESULT)){
				//end of the envelope...fill in the end date and end pos, write the DocumentInfo and close the Template
				endEnvelope(id,record,buildResult[i],bVirtual);
			} else if (buildResult[i].equals(BuildResult.UNDEFINED_DATA_RESULT)){
				//OK, record ID mismatch.
				//analyze the record some more to see if it's a start/end envelope, or just plain old data
				addUndefinedData(id,record);
			} else if (buildResult[i].equals(BuildResult.ERROR_RESULT)){
				//OK, record ID mismatch.  
				//analyze the record some more to see if it's a start/end envelope, or just plain old data
				addErrorRecord(id,record);
			} else if (buildResult[i].equals(BuildResult.ALLOWED_DATA_RESULT)){
				//still further processing to be done...have known/allowed data at this level...hand it off to the Template for processing
				_thisTemplate.setDocumentInfo(id,record,_info,_status,buildResult[i].getNodeUsage());
			}
			// Pre-parse events go only to QueryListeners, so the check is cached instead of
			// scanning the listeners for every result.
			if (hasRegisteredQueryListener()){
				firePreparseRecordEvent(id,_info.getDocType(),buildResult[i]);
			}
			cleanupSettings();
		}
		// After all results have been handled, this record's end becomes the start position for
		// the next record.
		_lastPosition = _currentPosition; 
	}
	
	/**
	 * Cache of whether any listener is a QueryListener; null means it must be recomputed, and
	 * adding or removing a listener resets it.
	 */
	private Boolean hasRegisteredQL = null;
	private boolean hasRegisteredQueryListener(){
		if (hasRegisteredQL != null){
			return hasRegisteredQL;
		}
		Iterator<EDIDocumentListener> it = _listeners.iterator();
		while(it.hasNext()){
			EDIDocumentListener listener = it.next();
			if (listener instanceof QueryListener){
				hasRegisteredQL = true;
				return hasRegisteredQL;
			}
		}
		hasRegisteredQL = false;
		return hasRegisteredQL; 
	}
	
	/**
	 * Resets per-result flags; subclasses may extend it.
	 */
	protected void cleanupSettings(){
		if (_endEnvelope){
			_endEnvelope = false;
		}
	}
	
	private void addUndefinedData(String id, ParsedElement record) throws StorageException, IOException {
		addUnexpectedRecord(id,record,true);
	}

	private void addErrorRecord(String id, ParsedElement record) throws StorageException, IOException {
		addUnexpectedRecord(id,record,false);
	}
	
	private void addUnexpectedRecord(String id, ParsedElement record, boolean isUndefinedAllowed) throws StorageException, IOException {
		//OK, record ID mismatch.  Check the current document, plus all parent InfoSets.
		ErrResult result = scanForMatchInParents(id,record);
		// NO_ERROR means that no ancestor level starts or ends an envelope with this record ID.
		if (result.getType() == ErrResult.ERR_NO_ERROR){
			//no matches at all found...simple error record
			if (Manager.getManager().startsStandard(record)){
				//close all errored envelopes
				closeErroredEnvelopes(_root);
				_src.reset();
				_currentPosition = _src.getCurrentPosition();
			} else {
				_thisTemplate.setDocumentInfo(id,record,_info,_status,null);	
			}
		} else {
			processMatchInParent(result,id,record);
		}
	}

	/**
	 * After closing up to the matching ancestor, the record is classified again by that ancestor's
	 * template, so it may start or end an envelope there.
	 */
	private void processMatchInParent(ErrResult result,String id, ParsedElement record) throws StorageException, IOException {
		//match was found in a parent
		DocumentInfoSet infoSet = result.getImpactedSet();
		// Closing stops once _infoSet equals the target, so the target level stays open; for
		// example, a match at the grandparent closes the current level and the parent.
		closeErroredEnvelopes(infoSet);  //close everything up as high as this level
		buildStructure(id,record); //process this record like a normal process on the future level
	}

	/**
	 * target must be _infoSet or one of its ancestors, since the loop pops levels until it reaches
	 * it. _currentPosition is set to _lastPosition while closing, so each forced envelope ends
	 * where the unexpected record begins, and it is restored afterwards. The flag is cleared
	 * between pops, which leaves only the last close marked.
	 */
	private void closeErroredEnvelopes(DocumentInfoSet target) throws StorageException, IOException {
		long tmp = _currentPosition;
		_currentPosition = _lastPosition;
		boolean started = false;
		while (_infoSet != target){
			if (started){
				cleanupSettings();
			} else {
				started = true;
			}
			endEnvelope(null,null,null,false);
		}
		_currentPosition = tmp;
	}

	/**
	 * The search starts at the parent, not the current level, and the nearest ancestor wins; at
	 * each level a start match is checked before an end match.
	 */
	private ErrResult scanForMatchInParents(String id,ParsedElement record){
		ErrResult retval = ErrResult.NO_ERROR_RESULT;
		//look for a parent whose template starts or ends an envelope with this record
		DocumentInfoSet workingInfoSet = _infoSet.getParentInfoSet();
		while (workingInfoSet != null && retval == ErrResult.NO_ERROR_RESULT){
			Template workingTemplate = workingInfoSet.getTemplate();
			if (workingTemplate.startsEnvelope(id)){
				retval = new ErrResult(ErrResult.ERR_START_ENVELOPE,workingInfoSet);
			} else if (workingTemplate.endsEnvelope(id)){
				retval = new ErrResult(ErrResult.ERR_CLOSE_ENVELOPE,workingInfoSet);
			}
			workingInfoSet = workingInfoSet.getParentInfoSet();
		}
		return retval;
	}
	
	static class ErrResult {
		public static final int ERR_NO_ERROR = 0;
		public static final int ERR_START_ENVELOPE = 1;
		public static final int ERR_CLOSE_ENVELOPE = 2;
		/**
		 * Shared instance; scanForMatchInParents tests for it by identity to know the search is
		 * still empty.
		 */
		public static final ErrResult NO_ERROR_RESULT = new ErrResult(ERR_NO_ERROR,null);
		public int _type;
		public DocumentInfoSet _impactedDocInfoSet;
		public ErrResult(int type, DocumentInfoSet impactedSet){
			_type = type;
			_impactedDocInfoSet = impactedSet;
		}
		
		public int getType(){
			return _type;
		}
		
		public DocumentInfoSet getImpactedSet(){
			return _impactedDocInfoSet;
		}
		
	}
	/**
	 * Pops one level: the parent becomes current, the child template processes the closing record
	 * (or a null one when closing is forced), listeners are told, and the closed info is added to
	 * the parent template and written to the child's set.
	 */
	private void endEnvelope(String id, ParsedElement record, BuildResult buildResult, boolean bVirtual) throws IOException, StorageException {
		DocumentInfo toCloseInfo = _info;
		Template toCloseTemplate = _thisTemplate;
		DocumentInfoSet oldInfoSet = _infoSet;
		_infoSet = _infoSet.getParentInfoSet();
		_info = _infoSet.getWorkingDocumentInfo();
		_thisTemplate = _infoSet.getTemplate();
		toCloseInfo.setLastRecordStart(_lastPosition);
		toCloseInfo.setEndPosition(_currentPosition);
		toCloseTemplate.setDocumentInfo(id,record,toCloseInfo,_status,buildResult == null?null:buildResult.getNodeUsage());
		//Still have the Template for the child available here.  Now that the child template has processed the data, send off the info to the parent
		//via the new infoSet.
		fireEndEnvelopeEvent(id,toCloseInfo,buildResult,bVirtual);
		toCloseTemplate.close(toCloseInfo);
		_thisTemplate.addChildDocument(toCloseInfo,toCloseTemplate);
		//write the DocumentInfo out to the infoSet
		toCloseInfo.setClosed();
		oldInfoSet.writeDocumentInfo(toCloseInfo);
		// Returning to the root means the top-level envelope is complete, which stops the
		// buildDocument loop.
		if (_infoSet == _root){
			_done = true;
		}
		_endEnvelope = true;
	}
	
	/**
	 * Pushes a child level for an opening record. The process control is fetched after the start
	 * info is filled in, because it may inspect that info, and it then configures validation,
	 * splitting and control-number handling before the record itself is processed. _info is
	 * replaced last, so the parent template and getInfoFromParent still see the parent's info.
	 */
	private void startEnvelope(String id, ParsedElement record, BuildResult buildResult, boolean bVirtual) throws IOException, StorageException {
		_infoSet = _infoSet.getChildinfoSet(id,true);
		Template parentTemplate = _thisTemplate;
		_thisTemplate = _thisTemplate.getChildTemplate();
		_infoSet.setDocType(_thisTemplate.getDocType());
		DocumentInfo info = _thisTemplate.createDocumentInfo();
		info.setStandard(_standard);
		// A rejection on the parent document carries over to the new child document.
		if (_info.isDocRejected()){
			info.setDocRejected(180);
		}
		_thisTemplate.setDocumentStartInfo(id,record,info,_status,buildResult == null?null:buildResult.getNodeUsage());
		ProcessControl control = _pcFactory.getControlFor(id,info);
		if (_reprocessing){
			_thisTemplate.setReprocessing(_reprocessingLevel);
			_thisTemplate.setUpdateControlNumber(_updateControlNumber);
		}
		_thisTemplate.setValidate(control.shouldValidate(info));
		_thisTemplate.setValidateControlNumber(control.shouldValidateControlNumber());
		_thisTemplate.setSplit(control.shouldSplit());
		_thisTemplate.setDuplicateControlNumberAction(control.getDuplicateAction());
		_thisTemplate.setOutOfSequenceControlNumberAction(control.getOutOfSequenceAction());
		_thisTemplate.getCustomSettings(control);
		info.setTNSender(control.identifySender(_info,info));
		info.setTNReceiver(control.identifyReceiver(_info,info));
		_thisTemplate.setDocumentInfo(id,record,info,_status,buildResult == null?null:buildResult.getNodeUsage());
		//We can still access the parent DocumentInfo and pull values off there.  Send the new info to the parent template
		parentTemplate.setChildDocumentInfo(_info,info);
		//send the changed Template to the infoSet
		_infoSet.setTemplate(_thisTemplate);
		info.setKey(id);
		// The envelope starts where its opening record began.
		info.setStartPosition(_lastPosition);
		_infoSet.setWorkingDocumentInfo(info);
		fireStartEnvelopeEvent(id,info.getDocType(),buildResult,bVirtual);
		_thisTemplate.getInfoFromParent(info,_info);
		_info = info;
		
	}

	public DocumentInfoSet getInfoSet() {
		return _infoSet;
	}

	/**
	 * A null listener is ignored; every change resets the QueryListener cache.
	 */
	public void addEDIDocumentListener(EDIDocumentListener listener){
		if (listener!= null){
			_listeners.add(listener);
			hasRegisteredQL = null;
		}
	}
	
	/**
	 * Returns true only when the listener was registered and has now been removed.
	 */
	public boolean removeEDIDocumentListener(EDIDocumentListener toRemove){
		boolean retval = false;
		if (toRemove != null){
			retval = _listeners.remove(toRemove);
			hasRegisteredQL = null;
		}
		return retval;
	}

	/**
	 * For virtual results, notification stops at the first QueryListener, so only listeners
	 * registered before it receive the event.
	 */
	protected void fireStartEnvelopeEvent(String key, String docType, BuildResult bldRes, boolean bVirtual){
		Iterator<EDIDocumentListener> it = _listeners.iterator();
		while(it.hasNext()){
			EDIDocumentListener listener = it.next();
			if (listener instanceof QueryListener && bVirtual){
				//virtual result reached a query listener...stop notifying
				return;
			}
			listener.startEnvelope(key,docType);
		}
	}

	protected void fireEndEnvelopeEvent(String key, DocumentInfo info,BuildResult bldRes, boolean bVirtual){
		Iterator<EDIDocumentListener> it = _listeners.iterator();
		while(it.hasNext()){
			EDIDocumentListener listener = it.next();
			if (listener instanceof QueryListener && bVirtual){
				//virtual result reached a query listener...stop notifying
				return;
			}
			listener.endEnvelope(key,info);
		}
	}
	/**
	 * Called once per record after buildStructure, for every listener regardless of type.
	 */
	protected void fireParseRecordEvent(String key, ParsedElement element,DocumentInfo info){
		Iterator<EDIDocumentListener> it = _listeners.iterator();
		while(it.hasNext()){
			EDIDocumentListener listener = it.next();
			listener.parseRecord(key,element,info);
		}
	}

	/**
	 * Only QueryListeners receive the node definition. When the result has no node usage, or the
	 * definition cannot be loaded, a running parse error is recorded on the current document
	 * instead.
	 */
	protected void firePreparseRecordEvent(String key, String docType,BuildResult bldRes){
		NodeUsage usage = bldRes.getNodeUsage();
		if (usage != null){
			NodeDefinition def = null;
			try {
				def = bldRes.getNodeUsage().getRelatedNode();
			} catch (StorageException e) {
				e.printStackTrace();
				_info.getParseErrorTracker().addRunningError(new ParseError(ParseError.NO_USAGE, e.getMessage()));
				return;
			}
			Iterator<EDIDocumentListener> it = _listeners.iterator();
			while(it.hasNext()){
				EDIDocumentListener listener = it.next();
				if (listener instanceof QueryListener){
					((QueryListener)listener).preParseRecord(key,docType,def,_status);
				}
			}
		} else {
			//no known usage record...unregistered data
			_info.getParseErrorTracker().addRunningError(new ParseError(ParseError.NO_USAGE));
		}
	}

	public EDIDataSource getDataSource() {
		return _src;
	}
}
