package com.wm.edi.query;

import java.util.Collection;
import java.util.StringTokenizer;

/** Query Tree for document attribute search */
public class QueryTree {
    
    /** Field Path Separator Character specified in field paths to be queried. */
    public static final String s_FieldPathSepChar = "/";
    /** Pseudo name for the root node of the tree */
    static final String s_Root = "__ROOT__";
        
    /** Root node of the tree */
    private QueryNode root = null;
    
    /** Default Constructor. */
    public QueryTree() {
        // The root has no parent, and its pseudo name is never part of a queried path; only
        // toString prints it.
        root = new QueryNode(null, s_Root);
    }
    
    /**
     * Constructor with a single query field.
     * Format of the fields is /segment/element/componet (x12 standard) or
     * /segment/element (tradacoms standard).
     * 
     * @param  fldPath Field path to be initialized as the only
     *                 query in the tree. 
     */
    public QueryTree(String fldPath) {
        this();
        addQueryField(fldPath);
    }
    
    /** 
     * Constructor with initial query values.
     * 
     * @param  fldPathLst Collection of Field Paths.
     * @see    #addQueryField(Collection)
     */
    public QueryTree(Collection<String> fldPathLst) {
        this();
        addQueryField(fldPathLst);
    }
    
    
    public QueryNode getRootNode() {
        return root;
    }

    /** 
     * Add a Field Path to be queried against.
     * Format of the fields is /segment/element/componet (x12 standard) or
     * /segment/element (tradacoms standard).
     * 
     * @param  fldPath Field path to be added to the query collection.
     * @throws IllegalArgumentException If field path (or seg/el/com within)
     *         is invalid.
     */
    public void addQueryField(String fldPath) throws IllegalArgumentException {
        // Each element is a word optionally followed by one bracketed word, e.g. MHD, MHD[1] or
        // MHD[ORDHDR]; MHD[] or MHD[1][2] is rejected.
        String pathElemReg = "\\w+(?:\\[\\w+\\])?";
        
        QueryNode treeNode = root;
        
        // Empty tokens are skipped, so /STX//STX05 and STX/STX05 name the same field, and an empty
        // path adds nothing. Elements are checked one at a time, so after an invalid element the
        // nodes already added for earlier ones remain.
        StringTokenizer st = new StringTokenizer(fldPath, s_FieldPathSepChar);
        while(st.hasMoreTokens()) {
            String pElem = st.nextToken();
            if (!pElem.matches(pathElemReg)) {
                throw new IllegalArgumentException
                ("Illegal Path Element (" + pElem + ") in Field Path (" +
                    fldPath + ") Specified...");
            }
            // Shared prefixes reuse existing nodes, and a repeated path adds nothing. A path that
            // is a prefix of another stays an interior node, so only the longer path ends in a
            // leaf that receives values.
            QueryNode currNode = treeNode.getChild(pElem);
            if (currNode == null) {
                currNode = new QueryNode(treeNode, pElem);
                treeNode.addChild(currNode);
            }
            treeNode = currNode;
        }
    }
    
    /**
     * Add a Collection of Field Paths to be queried against.
     * Format of the fields is /segment/element/componet (x12 standard) or
     * /segment/element (tradacoms standard).
     * 
     * @param   fldPathLst Collection of field paths to be added to the query
     *          collection.
     * @see     #addQueryField(String)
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
     * @param  fldPath  Field Path of interest.
     * @return Returns whether requested field is present in the query
     *         list (true/false).
     */
    public boolean isFieldInQuery(String fldPath) {
    	
        // Prefixes count as present: STX is in the query once STX/STX05 is, and an empty path
        // always is.
        QueryNode treeNode = root;
        StringTokenizer st = new StringTokenizer(fldPath, s_FieldPathSepChar);
        while(st.hasMoreTokens()) {        	
            String pElem = st.nextToken();
            treeNode = treeNode.getChild(pElem);
            if (treeNode == null) {
                return false;
            }
        }
        
        return true;        
    }

    
    /**
     * Remove field from the Query list.
     * Format of the fields is /segment/element/componet (x12 standard).
     * 
     * @param  fldPath  Field Path of the field that has to be unqueried.
     */
    public void removeQueryField(String fldPath) {
        
        QueryNode treeNode = root;
        // Tracks the child taken at the last node with more than one child, so the whole chain
        // belonging only to this path is removed. Example: with STX/STX05 and STX/STX06 queried,
        // removing STX/STX05 cuts only STX05; removing STX cuts both.
        QueryNode prunableNode = root;
        StringTokenizer st = new StringTokenizer(fldPath, s_FieldPathSepChar);
        while(st.hasMoreTokens()) {
            String pElem = st.nextToken();            
            QueryNode cNode = treeNode.getChild(pElem);
            // An unknown path leaves the tree unchanged.
            if (cNode == null) {
                return;
            }
            if (treeNode.getChildCount() > 1) {
            	// Reached node having > 1 children: prune below it. 
                prunableNode  = cNode;
            }
            treeNode = cNode;
        }
        // No branching along the path means the tree holds only this chain, so the root's children
        // are cleared. An empty path also ends here and clears every query.
        if (prunableNode.isNodeRoot()) {
        	prunableNode.removeAllChildren();
        } else {
            prunableNode.getParent().removeChild(prunableNode);
        }
    }
    
    /**
     * Remove a Collection of Field Paths from the Query list.
     * Format of the fields is /segment/element/componet (x12 standard) or
     * /segment/element (tradacoms standard).
     * 
     * @param   fldPaths Collection of field paths to be unqueried.
     * @see     #removeQueryField(String)
     */
    public void removeQueryField(Collection<String> fldPaths) {
        for (String fldPath : fldPaths) {
            removeQueryField(fldPath);
        }
    }
    
    /** Clear all queried fields from the Query list. */
    public void clearQueries() {
        root.removeAllChildren();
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
     *         the collection would contain multiple entries.
     */
    public Collection<String> getValue(String fldPath) {
        
        QueryNode treeNode = root;
        StringTokenizer st = new StringTokenizer(fldPath, s_FieldPathSepChar);
        while(st.hasMoreTokens()) {
            String pElem = st.nextToken();
            treeNode = treeNode.getChild(pElem);
            if (treeNode == null) {
                // null when any element of the path is not in the tree.
                return null;
            }
        }
        return treeNode.getValue();
    }
    
    /**
     * Returns reference to a tree node matching specified field path.
     * Format of the fields is /segment/element/componet (x12 standard) or
     * /segment/element (tradacoms standard).
     * 
     * @param  fldPath Field path whose node save needs to be fetched.
     * @return Reference to the matching tree node. Returns null if no match
     *         found.
     */
    public QueryNode findNode(String fldPath) {
        
        QueryNode treeNode = root;
        StringTokenizer st = new StringTokenizer(fldPath, s_FieldPathSepChar);
        while(st.hasMoreTokens()) {
            String pElem = st.nextToken();
            treeNode = treeNode.getChild(pElem);
            if (treeNode == null) {
                // An empty path returns the root.
                return null;
            }
        }
        return treeNode;
    }       
    
    
    /**
     * Get String Representation of this instance 
     * @see Object#toString()
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
                
        generateToString("", sb, root);
        return sb.toString();
    }
    
    /**
     * Get String Representation of the sub-tree after the specified path
     * (root).
     * 
     * @param   pathStr  Currently build path string.
     * @param   sb       StringBuffer to write nodes value paths
     * @param   qNode    Root of the current sub-tree.
     */
    private void generateToString(String pathStr, StringBuffer sb, 
                                  QueryNode qNode) {

        // Each leaf prints as one line, with the root's pseudo name included and its value
        // collection in brackets, e.g. /__ROOT__/STX/STX05[[A, B]].
        String nodeStr = s_FieldPathSepChar + qNode.getPathElem();        
        if (qNode.isNodeLeaf()) {
            sb.append(pathStr);
            sb.append(nodeStr);
            sb.append("[");
            sb.append(qNode.getValue());
            sb.append("]\n");
            return;
        }

        pathStr += nodeStr;
        Collection<QueryNode> chldElem = qNode.getChildren();
        for (QueryNode chld : chldElem) {
            generateToString(pathStr, sb, chld);
        }
    }
}
