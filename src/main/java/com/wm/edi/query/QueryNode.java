package com.wm.edi.query;

import java.util.Collection;
import java.util.HashMap;

/**
 * Query Node for Document Attribute Search
 */
public class QueryNode  {

    /** Reference of the parent object */
    private QueryNode parent = null;
   
    /** Element of canonical path represented by this node. */
    private String pathElem = null;
    
    /**
     * Hash of children nodes. 
     * Map key is the path elements of the children paths.
     */
    private HashMap<String, QueryNode> children = null;
    
    /**
     * Value/Payload holding the value(s) for a specific document element.
     * Multiple values imply a repeating field.
     */
    private Collection<String> value = null;
    
    /**
     * Constructor
     * 
     * @param parent Parent node of this object.
     * @param pathElem The path element represented by this object.
     */
    public QueryNode(QueryNode parent, String pathElem) {
        this.parent = parent;
        this.pathElem = pathElem;
        this.children = new HashMap<String, QueryNode>();
        this.value = null;
    }

    public QueryNode getParent() {
        return parent;
    }

    /**
     * Equality satisfied if canonical path for the two nodes are equivalent.
     * 
     * @see Object#equals(Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !obj.getClass().equals(this.getClass())) {
            return false;
        }
        return this.getCanonicalPath().equals(((QueryNode) obj).getCanonicalPath());
    }

    /**
     * @see Object#hashCode()
     */
    @Override
    public int hashCode() {
        return getCanonicalPath().hashCode();
    }
    
    /**
     * Get String representation of the Node (of form CanonicalPath[value]).
     * 
     * @see Object#toString()
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(getCanonicalPath()).append("[")
          .append((value == null) ? "" : value)
          .append("]");
        
        return sb.toString();
    }
    
    public void setParent(QueryNode parent) {
        this.parent = parent;
    }

    public String getPathElem() {
        return pathElem;
    }

    public void setPathElem(String pathElem) {
        this.pathElem = pathElem;
    }

    public Collection<String> getValue() {
        return value;
    }

    public void setValue(Collection<String> value) {
        this.value = value;
    }

    public int getChildCount() {
        return children.size();
    }

    public Collection<QueryNode> getChildren() {
        return children.values();
    }
    
    public void setChildren(Collection<QueryNode> childElem) {
        for (QueryNode child : childElem) {
            addChild(child);
        }
    }
    
    public boolean hasChild(String pathElem) {
        if (children == null) {
            return false;
        }
        return children.containsKey(pathElem);
    }

    public QueryNode getChild(String pathElem) {
        if (children == null) {
            return null;
        }
        return children.get(pathElem);
    }

    public void addChild(QueryNode child) {
        if (children == null) {
            children = new HashMap<String, QueryNode>();
        }
        children.put(child.pathElem, child);
    }
    
    public void removeChild(QueryNode child) {
        if (children != null) {
            children.remove(child.getPathElem());
        }
    }
    
    public void removeChild(String childPathElem) {
        if (children != null) {
            children.remove(childPathElem);
        }
    }

    public void removeAllChildren() {
        if (children != null) {
            children.clear();
        }
    }
    
    public boolean isNodeRoot() {
        return pathElem.equals(QueryTree.s_Root);
    }
    
    public static boolean isNodeRoot(QueryNode node) {
        return node.getPathElem().equals(QueryTree.s_Root);
    }
    
    public boolean isNodeLeaf() {
        return children == null || children.isEmpty();
    }
    
    public String getCanonicalPath() {
        if (isNodeRoot()) {
            return ""; 
        }
        StringBuffer sb = new StringBuffer();
        sb.append(parent.getCanonicalPath())
          .append(QueryTree.s_FieldPathSepChar)
          .append(pathElem);

        return sb.toString();
    }
}
