package com.wm.edi;

import com.wm.app.tn.doc.BizDocAttribute;
import com.wm.app.tn.doc.EnvelopeData;
import com.wm.data.IData;

/**
* This interface is implemented by doc types. It is used to set and retrieve queries
* that are used to query the content of a specific document type.
*/
public interface QueriableDocType {

    /**
     * This stores a given attribute and query for a document type instance.
     * This should overwrite and update the query if there is already a query
     * from the same attribute (based on id), for this instance.
     *
     * @param attribute The message attribute that is associated with the query.
     * @param query The query for the given attribute.
     * @param contentPartName The contentpart name that this query belongs to.
     * @param ffSchemaName If it applies to a flat file document type, the FlatFileSchema name that would be needed for this selecet declaration.
     */
    public void setAttributeQuery(BizDocAttribute attribute, String query, String contentPartName, String ffSchemaName);

    /**
     * Allow the mappings to be deleted
     */
    public void clearAttributeQueries();

    /**
     * The query stored for the given attribute.
     *
     * @param id the internal id of the attribute
     * @return the query, or null if there is none
     */
    public String getAttributeQuery(String id);

    /**
     * All queries that are defined.
     *
     * @return the stored queries keyed by attribute id
     */
    public IData getAttributeQueries();

    /**
     * Set this query to be used as the Magic Query that has the instance id.
     *
     * @param query The Magic query used to index, correlate and respond.
     * @param contentPartName The contentpart name that this query belongs to.
     * @param ffSchemaName If it applies to a flat file document type, the FlatFileSchema name that would be needed for this selecet declaration.
     */
    public void setInstanceIdQuery(String query, String contentPartName, String ffSchemaName);

    /**
     * The stored query used to define the Correlation ID
     *
     * @return the magic query
     */
    public String getInstanceIdQuery();

    public void setEnvelopeQuery(String attr, String qry, int xFn, String[] args);

    public void setEnvelopeQuery(String attr, boolean required, String qry, int xFn, String[] args, int preFn, String[] preFnArgs);

    public EnvelopeData getEnvelopeData(String attr);
}
