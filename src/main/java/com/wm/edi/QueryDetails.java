package com.wm.edi;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.util.coder.IDataCodable;

/**
 * Holds the details about the query.
 *
 */
public class QueryDetails implements IDataCodable {

  String queryId;
  String query;
  String ffSchemaName;
  String contentPartName;

  /**
	 * Method that returns IData representation of this class
	 * @return IData containing queryId, query, ffSchemaName and contentPartName
	 */
  public IData getIData() {
    IData data = IDataFactory.create(new Object[][] { { "queryId", this.queryId },
                                                      { "query", this.query },
                                                      { "ffSchemaName", this.ffSchemaName },
                                                      { "contentPartName", this.contentPartName },
    });
    return data;
  }

  /**
	 * Method that sets this class to the given IData
	 * @param data An IData instance
	 */
  public void setIData(IData data) {
    IDataCursor cur = data.getCursor();
    this.queryId = IDataUtil.getString(cur, "queryId");
    this.query = IDataUtil.getString(cur, "query");
    this.ffSchemaName = IDataUtil.getString(cur, "ffSchemaName");
    this.contentPartName = IDataUtil.getString(cur, "contentPartName");

    cur.destroy();
  }

  // property accessors
  /**
	 * Method that retrieves the QueryId
	 * @return A string containing QueryId
	 */
  public String getQueryId() {
    return this.queryId;
  }

  /**
	 * Method that sets the QueryId
	 * @param queryId A string containing QueryId
	 */
  public void setQueryId(String queryId) {
    this.queryId = queryId;
  }

  /**
	 * Method that gets the Query
	 * @return A string containing Query
	 */
  public String getQuery() {
    return this.query;
  }

  /**
	 * Method that sets the Query
	 * @param query A string containing Query
	 */
  public void setQuery(String query) {
    this.query = query;
  }

  /**
	 * Method that retrieves the FFSchemaName
	 * @return A string containing FFSchemaName
	 */
  public String getFfSchemaName() {
    return this.ffSchemaName;
  }

  /**
	 * Method that sets the FFSchemaName
	 * @param ffSchemaName A string containing FFSchemaName
	 */
  public void setFfSchemaName(String ffSchemaName) {
    this.ffSchemaName = ffSchemaName;
  }

  /**
	 * Method that gets the ContentPartName
	 * @return A string containing ContentPartName
	 */
  public String getContentPartName() {
    return this.contentPartName;
  }

  /**
	 * Method that sets the ContentPartName
	 * @param contentPartName A string containing ContentPartName
	 */
  public void setContentPartName(String contentPartName) {
    this.contentPartName = contentPartName;
  }

}
