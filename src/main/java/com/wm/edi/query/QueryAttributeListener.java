package com.wm.edi.query;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.edi.standard.framework.DocumentInfo;
import com.wm.edi.standard.framework.EDIDataSource;
import com.wm.edi.standard.framework.EDIDocument;
import com.wm.edi.standard.framework.Manager;
import com.wm.edi.standard.framework.QueryListener;
import com.wm.edi.standard.tradacoms.TradacomsFactory;
import com.wm.ff.parse.ErrorTracker;
import com.wm.ff.parse.ExistanceCheck;
import com.wm.ff.parse.NodeDefinition;
import com.wm.ff.parse.ParseError;
import com.wm.ff.parse.ParsedElement;
import com.wm.ff.parse.Parser;
import com.wm.ff.parse.StorageException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/** Document Listener implementation to read field values in preparsed document. */
public class QueryAttributeListener implements QueryListener {

	/** Field Path Separatorv Character specified in field paths to be queried. */
	public static final String s_FieldPathSetChar = "/";
	
	/** Query field path specifier (serves as root of the field value query tree) */
	private QueryTree qryTree = null;
	/** Collection of parse errors (in string format) detected during query evaluation */
	private Collection<String> errors = null;
	/** Segment sequence map for a listener instance */
	private Map<String, Integer> segSeqMap = null;
	/** Stack to track Segment Groups */
	private Stack<String> segStack = null;
	
	/** Default Constructor. */
	public QueryAttributeListener() {
		qryTree = new QueryTree();		
		errors = new ArrayList<String>();
		segStack = new Stack<String>();
		segSeqMap = new HashMap<String, Integer>();
	}
	
	/** 
	 * Constructor accepting a Collection of Field Paths to be queried against.
	 * Format of the fields is /segment/element/componet (x12 standard) or
	 * /segment/element (tradacoms standard).
	 * 
	 * @param	fldPathLst Field path collection.
	 */
	public QueryAttributeListener(Collection<String> fldPathLst) {
		// this() must run first so the tree exists before the paths are added; an invalid path
		// makes this constructor throw IllegalArgumentException.
		this();
		addQueryField(fldPathLst);
	}
	
	/** 
	 * Add a Field Path to be queried against.
     * Format of the fields is /segment/element/componet (x12 standard) or
     * /segment/element (tradacoms standard).
     * 
	 * @param	fldPath	Field path to be added to the query collection.
	 * @throws 	IllegalArgumentException If specified field path is invalid.
	 */
	public void addQueryField(String fldPath) throws IllegalArgumentException {
		qryTree.addQueryField(fldPath);
	}

	/**
     * Add a Collection of Field Paths to be queried against.
     * Format of the fields is /segment/element/componet (x12 standard) or
     * /segment/element (tradacoms standard).
     * 
     * @param   fldPathLst Collection of field paths to be queried
     *          against.
     */
	public void addQueryField(Collection<String> fldPathLst) {
		for (String fldPath : fldPathLst) {
			addQueryField(fldPath);
		}
	}
	
	
    /**
     * Whether specified field path is in query list.
     * Format of the fields is /segment/element/componet (x12 standard) or
     * /segment/element (tradacoms standard).
     * 
     * @param   fldPath  Field Path of interest.
     * @return  Returns whether requested field is present in the query
     *          list (true/false).
     */
    public boolean isFieldInQuery(String fldPath) {
        return qryTree.isFieldInQuery(fldPath);
    }

    /**
     * Clear all queried fields from the Query list.
     */
    public void clearQuery() {
        qryTree.clearQueries();
    }
	
	/**
     * Get Value associated with Field Path (repeating field paths are
     * returned as multiple entries in the collection).
     * Format of the fields is /segment/element/componet (x12 standard) or
     * /segment/element (tradacoms standard).
     * 
     * @param  fldPath Field path whose value is sought.
     * @return Returns collection of values corresponding to the requested
     *         field path. If requested field path is a repeating field then
     *         the collection would contain multiple entries. Callers should
     *         be prepared to handle a null return.
     */
    public Collection<String> getValue(String fldPath) {
        return qryTree.getValue(fldPath);
    }
    
    
    /**
     * Get Map object containing values for all of the field paths
     * specified into the query list. Repeating fields are accessed
     * (as with <code>getValue(String)</code> as with standard
     * Java Collections where the map elem corresponding to the query
     * path is the Collection.
     * Format of the fields is /segment/element/componet (x12 standard) or
     * /segment/element (tradacoms standard).
     * 
     * @return Returns fieldpath map and their corresponding values.
     * @see    #getValue
     */
    public Map<String, Collection<String>> getValues() {
        Map<String, Collection<String>> results 
            = new HashMap<String, Collection<String>>();
        
        QueryNode root = qryTree.getRootNode(); 
        // Traversal starts at the root with an empty prefix, so result keys carry a leading
        // separator but not the root's pseudo name, e.g. /STX/STX05. getValue accepts such keys
        // too, because empty tokens between separators are skipped.
        fetchAttribFromNode(root, "", results);
        return results;
    }
    
    /**
     * Recursively traverse through the tree on the basis of its nodes and
     * fetch values of the leaf elements.
     * 
     * @param   treeNode Currently active node in the tree-traversal.
     * @param   nodePath The field-path to the current node. 
     * @param   results  The results store being updated/accessed during the
     *                   traversal.
     */
    private void fetchAttribFromNode(QueryNode treeNode,
                                     String nodePath,
                                     Map<String, Collection<String>> results) {
        
        if (treeNode.isNodeLeaf()) {
            Collection<String> vals = treeNode.getValue();
            // Values already stored under the same path are merged in rather than replaced.
            if (results.containsKey(nodePath)) {
                vals.addAll(results.get(nodePath));
            }           
            results.put(nodePath, vals);
            return;
        }
        
        Collection<QueryNode> chldElems = treeNode.getChildren();
        for (QueryNode chldNode : chldElems) {
            // Example: below the prefix /STX, child MHD[1] gives /STX/MHD[1].
            String chldPath = nodePath + s_FieldPathSetChar + 
                              chldNode.getPathElem();
            fetchAttribFromNode(chldNode, chldPath, results);
        }
    }
    
    
	/** NodeDefinition for the current preParseRecord call */
	private NodeDefinition nodeDef = null;
	/** Parser associated with the query-listener */
	private Parser parser = null;
	
	@Override
	public void preParseRecord(String key, String docType, 
	                           NodeDefinition nodeDef, Parser parser) {
		// Kept only for the next parseRecord, which needs them when no pipeline data is supplied;
		// parseRecord clears them once values are fetched.
		this.nodeDef = nodeDef;
		this.parser = parser;
	}

	@Override
    public void parseRecord(String key, ParsedElement element,
	                        DocumentInfo info) {

	    // 1-based occurrence count per segment key, taken before any query match so unqueried
	    // segments still count; e.g. the second MHD gets 2 and can match MHD[2]. Counts are never
	    // reset for this instance.
	    Integer seqNum = segSeqMap.get(key);
	    if (seqNum == null) {
	        seqNum = 1;
	    } else {
	        seqNum += 1;
	    }
	    segSeqMap.put(key, seqNum);
	    
	    String docType = info.getDocType();
	    Collection<QueryNode> nodeLst 
	        = findQueryNodes(key, docType, seqNum);
	    
	    // No queried field involves this segment, so nothing is extracted.
	    if (nodeLst == null || nodeLst.size() == 0) { 
	        return;
	    }
	    
	    ErrorTracker errTracker = null;
	    // Pipeline data comes with its own error tracker. Otherwise the record is extracted here
	    // with a fresh tracker, using the parser and definition stored by preParseRecord, so that
	    // call must come first.
	    IData data = info.getPipelineInfo();
		// Reuse Pipeline data if present
		if (data != null) {
			errTracker = info.getParseErrorTracker();
		} else {
			errTracker = new ErrorTracker();
			try {
				data = parser.extractElements(element, errTracker, nodeDef,
				                              new ExistanceCheck());
			} catch (StorageException e) {
				e.printStackTrace();
				errors.add(e.getMessage());
				return;
			}
		}
		    
	    // Parse errors accumulate as strings across all records; nothing here clears them.
	    ParseError[] pErrArr = errTracker.getRunningErrors();
		if (pErrArr != null && pErrArr.length > 0) {
		    for (ParseError pErr : pErrArr) {
		        errors.add(pErr.toString());
		        
		    }
		}
		
		// Several nodes can match one record (plain key, key[docType], key[seqNum]); each is
		// filled from the same data.
		for (QueryNode qNode : nodeLst) {
		    fetchQueryResult(data, qNode);
		}
		
		parser = null;
		nodeDef = null;
		return;
	}
	
	/**
	 * Recursively traverse through the tree on the basis of its nodes and
	 * fetch values of the leaf elements.
     * 
	 * @param  data Pipeline Object holding the interchange record(s) values
	 *              stuctured on the basis of document schema.
	 * @param  qNode QueryNode representing the query field to search.
	 */
	private void fetchQueryResult(IData data, QueryNode qNode) {
        // The cursor is destroyed on both exits. Only the first entry with a given key is read,
        // since first(String) positions the cursor at the first match.
        IDataCursor dCur = data.getCursor();
        if (qNode.isNodeLeaf()) {
            if (!dCur.first(qNode.getPathElem())) {
                dCur.destroy();
                return;
            }
            Collection<String> valLst = qNode.getValue();
            if (valLst == null) {
                valLst = new ArrayList<String>(); 
            }
            // Values are appended, so a leaf matched by several records collects one entry per
            // record. The cast requires the stored value to be a String.
            valLst.add((String) dCur.getValue());
            qNode.setValue(valLst);
        } else {
            Collection<QueryNode> chldElems = qNode.getChildren();
            for (QueryNode chldNode : chldElems) {
                
                if (!dCur.first(chldNode.getPathElem())) {
                    continue;
                }
                Object curObj = dCur.getValue();
                // A nested record is descended into; otherwise the same data is searched again for
                // the child's own key.
                if (curObj != null && curObj instanceof IData) {
                    fetchQueryResult((IData)curObj, chldNode);
                } else {
                    fetchQueryResult(data, chldNode);
                }
            }
        }
        dCur.destroy();
	}
	
	/**
	 * Finds all the query fields on the basis of preParsed record.
	 * @param key Key of the parsing record - data segment.
	 * @param docType Document Type (Message Type for TRADACOMS 
	 *        standard, Transaction Set Id (ST01) for X12 standard.
	 * @param seqNum Count of the similar key (segments) parsed till now.
	 * Searches the nodes matching the following key formats -
	 *  1. &lt;key&gt;[&lt;docType&gt;]
	 *  2. &lt;key&gt;[&lt;seqNum&gt;]
	 *  3. &lt;key&gt;
	 * Search starts at the point in tree where segsment-groups (current) match
	 * (if any). Otherwise search starts at root node.
	 */
	private Collection<QueryNode> findQueryNodes(String key, String docType,
	                                             int seqNum) {
	    Collection<QueryNode> nodeLst = new ArrayList<QueryNode>();
	    QueryNode treeNode = qryTree.getRootNode();
	    
	    // Walk down the tree along the open envelopes, outermost first. At each level the plain
	    // key is preferred, then key[docType], then key[n] with n the envelope key's occurrence
	    // count; %d formats a missing count as the text null. A miss at any level means no
	    // matches.
	    int stackSize = segStack.size();
	    for (int lv = 0; lv < stackSize; ++lv) {
	        String pElem = segStack.elementAt(lv);
	        treeNode = (treeNode.hasChild(pElem)) ? treeNode.getChild(pElem) : 
	            (treeNode.hasChild(String.format("%s[%s]", pElem, docType))) ? 
	                treeNode.getChild(String.format("%s[%s]", pElem, docType)) : 
	                    treeNode.getChild(String.format("%s[%d]", pElem, segSeqMap.get(pElem)));
	                      
            if (treeNode == null) {
                return nodeLst;
            }
	    }
	    
	    // Matches the key with any bracket suffixes, e.g. MHD, MHD[1] or MHD[ORDHDR]. If the walk
	    // already ended on this segment, no step is taken; otherwise one level down is tried in
	    // the same order as above.
	    String keyReg = key + "(?:\\[[^\\]]+\\])*";
	    if (!treeNode.getPathElem().matches(keyReg)) {
	        treeNode = (treeNode.hasChild(key)) ? treeNode.getChild(key) : 
	            (treeNode.hasChild(String.format("%s[%s]", key, docType))) ? 
	                treeNode.getChild(String.format("%s[%s]", key, docType)) : 
	                    treeNode.getChild(String.format("%s[%d]", key, seqNum));
	                      
            if (treeNode == null) {
                return nodeLst;
            }
	    }
	    
	    // Matches are collected from the parent so that every variant of the key is returned, not
	    // only the one found above. Example: the first MHD of document type ORDHDR fills both
	    // MHD[1] and MHD[ORDHDR].
	    QueryNode parent = treeNode.getParent();
	    String chldKey = key;
	    if (parent.hasChild(chldKey)) {
	        nodeLst.add(parent.getChild(chldKey));
	    }

        chldKey = String.format("%s[%s]", key, docType);
        if (parent.hasChild(chldKey)) {
            nodeLst.add(parent.getChild(chldKey));
        }

        chldKey = String.format("%s[%d]", key, seqNum);
        if (parent.hasChild(chldKey)) {
            nodeLst.add(parent.getChild(chldKey));
        }
        
	    return nodeLst;
	}
	
	
	@Override
	public void startEnvelope(String key, String docType) {
	    // Envelope keys are stacked so findQueryNodes can start below the enclosing groups. Every
	    // endEnvelope must pair with an earlier startEnvelope, since pop on an empty stack throws
	    // EmptyStackException.
	    segStack.push(key);
	}

	@Override
	public void endEnvelope(String key, DocumentInfo info) {
	    segStack.pop();
	}

	/**
	 * Returns the live collection that later records keep adding to.
	 */
	public Collection<String> getErrors() {
        return errors;
    }

    /**
     * Every later error is added to the given collection, so it must be non-null and modifiable.
     */
    public void setErrors(Collection<String> errors) {
        this.errors = errors;
    }
    
    
    /**
     * Unit Test Driver
     * 
     * @param args Command line arguments
     * @throws Exception
     */
    public static void main(String[] args) throws Exception {
        
        // Properties are set only when absent, so values given on the command line take
        // precedence.
        if (!System.getProperties().containsKey("com.wm.edi.tradacoms.versionfile")) {
            System.getProperties().put("com.wm.edi.tradacoms.versionfile", 
                "C:\\webM\\Rel652\\IntegrationServer\\packages\\WmEDI\\config\\TradacomsVersions.cnf");
        }
        
        if (!System.getProperties().containsKey("com.wm.edi.tradacoms.configfile")) {
            System.getProperties().put("com.wm.edi.tradacoms.configfile", 
                "C:\\webM\\Rel652\\IntegrationServer\\packages\\WmEDI\\config\\sample-properties.cnf");
        }
        
        String ediData = "STX=ANAA:1+1234567890123:Sending Company PLC+9876543210987:Receiving Company+" +
                "000528:154952+4+      +ORDHDR+'MHD=1+ORDHDR:9'TYP=0430+ORDHDR'SDT=9876543210987+" +
                "Receiving Company Ltd.'CDT=1234567890123+Sending Company Plc.'FIL=4+1+000530'MTR=6'" +
                "MHD=2+ORDERS:9'CLO=1111222233334:APLACE+Customer Info'ORD=000199::000530'D" +
                "IN=+++DELIVERY 06/10/00:Please Telephone our Goods In:on (01632) " + 
                "960000 to arrange delivery.:TO-FOLLOWS Allowed.'OLD=1+1234567890123+5555555555555+:" +
                "20-25246+1+140+111111+++Product 1:50'OLD=2+1234567890321+6666666666666+" +
                ":23-25427+1+120+122222+++Product 2:50'OLD=3+1111111111111+7777777777777+" +
                ":12-39161+1+202+22223+++Product 3:50'OLD=4+2222222222222+8888888888888+" +
                ":12-12345+1+120+33332+++Product 4:220'OTR=4'MTR=10'MHD=3+ORDTLR:9'OFT=1'" +
                "MTR=3'MHD=4+RSGRSG:2'RSG=4+1234567890123'MTR=3'END=4'";
        
        
        EDIDataSource dSrc 
            = EDIDataSource.getEDIDataSource(ediData.getBytes("UTF-8"), "UTF-8");
        

        // The TRADACOMS standard is registered before the document is built from the data.
        Manager.getManager().registerStandard(TradacomsFactory.getTradacomsFactory());
        EDIDocument eDoc = new EDIDocument(dSrc);

        QueryAttributeListener docListener 
            = new QueryAttributeListener();
        
        docListener.addQueryField("STX/STX01/STDS02");
        docListener.addQueryField("STX/STX07");
        docListener.addQueryField("STX/STX05");
        docListener.addQueryField("STX/STX03/UNTO01");
        docListener.addQueryField("STX/STX06");
        docListener.addQueryField("STX/XYZ/ABC/DEF");
        docListener.addQueryField("STX/MHD[1]/MHD01");
        docListener.addQueryField("STX/MHD[ORDHDR]/MHD02/TYPE01");
        docListener.addQueryField("STX/MHD[1]/MHD02/TYPE01");
        docListener.addQueryField("STX/MHD[1]/MHD02/TYPE02");

        eDoc.addEDIDocumentListener(docListener);
        eDoc.buildDocument(true);
        // A leaf whose value is still null prints as [null] in this output.
        System.out.println(docListener.qryTree.toString());
    }
}
