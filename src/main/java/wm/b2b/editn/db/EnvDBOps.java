/*
 * Stores and retrieves EDI envelope records: a sender/receiver id-and-qualifier pair maps to a
 * generated envelope id in EDIEnvelope, and each envelope id holds encoded inbound and outbound
 * data per production mode in EDIEnvelopeInfo. Writes first look up or create the envelope id,
 * then update or insert the info row inside a manual transaction. Deletes remove one info row and
 * then drop the whole envelope once no info rows remain, taking its cross-reference pairs with it.
 * Two search methods build a join over both tables: one appends criteria through DBUtil helpers,
 * and the other binds them as placeholders from a parameter map. Callers share one lazily created
 * instance, and connections come from Datastore and are released in finally blocks.
 */
package wm.b2b.editn.db;

import com.wm.app.b2b.server.ServiceException;
import com.wm.app.tn.db.Datastore;
import com.wm.app.tn.db.QueryResult;
import com.wm.app.tn.db.SQLWrappers;
import com.wm.app.tn.util.IDMaker;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.edi.base.EDILog;
import com.wm.util.coder.IDataBinCoder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import wm.b2b.editn.EDIDocTypeCommon;

public class EnvDBOps
{

    /**
     * Holds the shared instance; getInstance sets it on its first call and returns the same object
     * afterwards.
     */
    protected static EnvDBOps _instance;

    /**
     * Matches on all four parts of the pair; getEnvelopeId treats more than one returned row as an
     * error.
     */
    protected static final String GET_ENV_SQL =
            "SELECT\n" +
            "  EnvelopeID\n" +
            "FROM\n" +
            "  EDIEnvelope\n" +
            "WHERE\n" +
            "  SenderID = ? AND\n" +
            "  SenderQual = ? AND \n" +
            "  ReceiverID = ? AND \n" +
            "  ReceiverQual = ?";

    /**
     * Returns both encoded blobs for one envelope id and production mode; getEnvelopeInfo requires
     * exactly one row.
     */
    protected static final String GET_ENV_INFO_SQL =
            "SELECT\n" +
            "  InbndInfo,\n" +
            "  OutbndInfo\n" +
            "FROM\n" +
            "  EDIEnvelopeInfo\n" +
            "WHERE\n" +
            "  EnvelopeID = ?\n" +
            " AND  ProductionMode = ?\n";

    /**
     * setEnvelopeInfo reads the update count of this statement to decide whether to insert instead
     * or to fail.
     */
    protected static final String ENV_UPDATE_SQL =
            "UPDATE EDIEnvelopeInfo SET\n" +
            "  InbndInfo = ?,\n" +
            "  OutbndInfo = ?\n" +
            "WHERE\n" +
            "  EnvelopeID = ? AND\n" +
            "  ProductionMode = ?\n";

    /**
     * The last parameter is the envelope id generated by IDMaker in addNewEnvelopePair.
     */
    protected static final String INSERT_ENV_SQL =
            "INSERT INTO EDIEnvelope\n" +
            " (SenderID,\n" +
            "  SenderQual,\n" +
            "  ReceiverID,\n" +
            "  ReceiverQual,\n" +
            "  EnvelopeID)\n" +
            "VALUES (?,?,?,?,?)\n";

    protected static final String INSERT_ENV_INFO_SQL =
            "INSERT INTO EDIEnvelopeInfo\n" +
            " (EnvelopeID, \n" +
            "  ProductionMode,\n" +
            "  InbndInfo,\n" +
            "  OutbndInfo)\n" +
            "VALUES (?,?,?,?)\n";

    /**
     * Removes the pair row itself; deleteEnvelope runs it last, after the dependent info rows and
     * cross-reference pairs are gone.
     */
    protected static final String DELETE_ENV_SQL =
            "DELETE FROM\n" +
            "  EDIEnvelope\n" +
            "WHERE\n" +
            "  SenderID = ? AND\n" +
            "  SenderQual = ? AND \n" +
            "  ReceiverID = ? AND \n" +
            "  ReceiverQual = ?";

    /**
     * Clears every production mode for an envelope in one statement, used when the whole envelope
     * is deleted.
     */
    protected static final String DELETE_ALL_ENV_INFO_SQL =
            "DELETE FROM\n" +
            "  EDIEnvelopeInfo\n" +
            "WHERE\n" +
            "  EnvelopeID = ?\n";

    /**
     * Removes a single production mode's row; deleteEnvelopeInfo expects exactly one row to be
     * affected.
     */
    protected static final String DELETE_ONE_ENV_INFO_SQL =
            "DELETE FROM\n" +
            "  EDIEnvelopeInfo\n" +
            "WHERE\n" +
            "  EnvelopeID = ? AND\n" +
            "  ProductionMode = ?";

    /**
     * Yields one row per production mode stored for the pair; cleanUpEnvelope only checks whether
     * any row comes back.
     */
    protected static final String GET_ENV_INFO_FOR_IDPAIR_SQL =
            "SELECT\n" +
            "  ProductionMode\n" +
            "FROM\n" +
            "  EDIEnvelope,\n" +
            "  EDIEnvelopeInfo\n" +
            "WHERE\n" +
            "  EDIEnvelope.EnvelopeID = EDIEnvelopeInfo.EnvelopeID AND\n" +
            "  SenderID = ? AND\n" +
            "  SenderQual = ? AND \n" +
            "  ReceiverID = ? AND \n" +
            "  ReceiverQual = ?";

    /**
     * Protected so that instances are normally obtained through getInstance.
     */
    protected EnvDBOps()
    {
    }

    /**
     * Synchronized so that two threads making the first call cannot each create and store a
     * separate instance.
     */
    public synchronized static EnvDBOps getInstance()
    {
        if (_instance == null)
        {
            _instance = new EnvDBOps();
        }

        return _instance;
    }

    /**
     * Writes both info blobs for one pair and production mode. The envelope id is resolved first;
     * then an UPDATE is tried. Zero rows leads to an insert, but only when createIfNotFound is
     * set; more than one row is an error; exactly one row is committed unless doNotUpdate is set.
     * Example: a new pair with createIfNotFound=true and doNotUpdate=true creates the pair, gets
     * update count 0 and commits an insert, while the same call on an existing row rolls back and
     * throws ItemExistsException.
     */
    public void setEnvelopeInfo(IdPair envPair, int productionMode, IData inboundInfo, IData outboundInfo, boolean createIfNotFound, boolean doNotUpdate)
            throws SQLException, ItemNotFoundException, IOException, TooManyResultsException
    {
        Connection conn = null;
        PreparedStatement stmt = null;

        try
        {
            String envelopeId = null;
            try
            {
                // A missing pair is an error unless createIfNotFound is set. In that case
                // addNewEnvelopePair inserts the pair through its own connection, outside the
                // transaction opened below.
                envelopeId = getEnvelopeId(envPair);
            }
            catch (ItemNotFoundException e)
            {
                if (!createIfNotFound)
                {
                    throw new ItemNotFoundException();
                }

                envelopeId = addNewEnvelopePair(envPair);
            }

            conn = Datastore.getConnection();
            // Auto-commit is off so the update, and any insert that follows it, either commit or
            // roll back together.
            conn.setAutoCommit(false);

            DBUtil.makeNotNull(envPair.getSenderId());
            DBUtil.makeNotNull(envPair.getSenderQual());
            DBUtil.makeNotNull(envPair.getReceiverId());
            DBUtil.makeNotNull(envPair.getReceiverQual());

            stmt = conn.prepareStatement(ENV_UPDATE_SQL);
            SQLWrappers.setBytes(stmt, 1, inboundInfo);
            SQLWrappers.setBytes(stmt, 2, outboundInfo);
            SQLWrappers.setString(stmt, 3, envelopeId);
            stmt.setInt(4, productionMode);

            int updateCount = stmt.executeUpdate();
            // Zero rows means this envelope has no row yet for this production mode.
            if (updateCount == 0) /* not found, attempt add */
            {
                // Rolls back the update that changed nothing, which ends that unit of work before
                // the insert starts.
                conn.rollback();

                if (!createIfNotFound)
                {
                    throw new ItemNotFoundException();
                }

                SQLWrappers.close(stmt);
                stmt = conn.prepareStatement(INSERT_ENV_INFO_SQL);
                SQLWrappers.setString(stmt, 1, envelopeId);
                stmt.setInt(2, productionMode);
                SQLWrappers.setBytes(stmt, 3, inboundInfo);
                SQLWrappers.setBytes(stmt, 4, outboundInfo);
                stmt.executeUpdate();
                conn.commit();
            }
            else if (updateCount > 1) /* too many */
            {
                // Duplicate info rows for one id and mode are reported without keeping the
                // multi-row update.
                conn.rollback();
                throw new TooManyResultsException();
            }
            else /* successful operation (or error condition) */
            {
                // One row was updated, but doNotUpdate forbids overwriting an existing row, so the
                // change is rolled back and reported as message 4007.
                if (doNotUpdate)
                {
                    conn.rollback();
                    EDILog.logError(EDILog.FAC_EDITN, 4007, null);
                    throw new ItemExistsException(EDIDocTypeCommon.formatMessage("4007", null));
                }
                else
                {
                    conn.commit();
                }
            }
        }
        finally
        {
            SQLWrappers.close(stmt);

            if (conn != null)
            {
                // Restores auto-commit before the connection goes back to Datastore, so the next
                // borrower does not inherit manual-commit mode.
                conn.setAutoCommit(true);
            }

            Datastore.releaseConnection(conn);
        }
    }

    /**
     * Creates a new pair row and returns its generated envelope id. The pair is refused when
     * XRefDBOps.findParent locates it. Only the ItemNotFoundException that findParent throws lets
     * the insert go ahead.
     */
    public String addNewEnvelopePair(IdPair envPair)
            throws SQLException
    {
        Connection conn = null;
        String retval = null;

        try
        {
            // make sure id pair is not used as a legacy pair or in the cross reference

            XRefDBOps.getInstance().findParent(envPair);

            // Reaching this line means findParent returned normally, so the pair is already in use
            // and creation is refused with message 4010.
            EDILog.logError(EDILog.FAC_EDITN, 4010, null);

            throw new SQLException(EDIDocTypeCommon.formatMessage("4010", null));
        }
        catch (ItemNotFoundException e)
        {
            // id pair not in use, go on with the insert
        }

        PreparedStatement stmt = null;

        try
        {
            conn = Datastore.getConnection();

            // insure attempting to create unique env pair

            retval = IDMaker.get();

            // Sender and receiver ids are stored as given, while the qualifiers pass through
            // makeNotNull. This matches the way cleanUpEnvelope and deleteEnvelope later bind
            // them.
            stmt = conn.prepareStatement(INSERT_ENV_SQL);
            stmt.setString(1, envPair.getSenderId());
            stmt.setString(2, DBUtil.makeNotNull(envPair.getSenderQual()));
            stmt.setString(3, envPair.getReceiverId());
            stmt.setString(4, DBUtil.makeNotNull(envPair.getReceiverQual()));
            stmt.setString(5, retval);
            stmt.execute();
        }
        catch (SQLException e)
        {
            String msg = e.getMessage();

            // A unique-key violation is recognised only by text in the driver message: either the
            // index name or a standard duplicate-key phrase. It becomes message 4007; any other
            // SQLException is rethrown unchanged.
            if ((msg != null) && ((msg.indexOf("idx_EDIENVELOPE") >= 0) || (msg.indexOf("duplicate key value in a unique or primary key constraint") >= 0)))
            {
                // unique key violation

                EDILog.logError(EDILog.FAC_EDITN, 4007, null);

                throw new PrimaryKeyViolationException(EDIDocTypeCommon.formatMessage("4007", null));
            }

            throw e;
        }
        finally
        {
            SQLWrappers.close(stmt);

            Datastore.releaseConnection(conn);
        }

        return retval;
    }

    /**
     * Returns the envelope id for a pair whose four parts are normalised by makeNotNull. Exactly
     * one match is required: no row raises ItemNotFoundException and a second row raises
     * TooManyResultsException.
     */
    public String getEnvelopeId(IdPair envPair) throws SQLException, ItemNotFoundException, TooManyResultsException
    {
        String retval = null;
        String senderId = DBUtil.makeNotNull(envPair.getSenderId());
        String senderQual = DBUtil.makeNotNull(envPair.getSenderQual());
        String receiverId = DBUtil.makeNotNull(envPair.getReceiverId());
        String receiverQual = DBUtil.makeNotNull(envPair.getReceiverQual());
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet results = null;

        try
        {
            conn = Datastore.getConnection();
            stmt = conn.prepareStatement(GET_ENV_SQL);
            stmt.setString(1, senderId);
            stmt.setString(2, senderQual);
            stmt.setString(3, receiverId);
            stmt.setString(4, receiverQual);
            results = stmt.executeQuery();

            if (!results.next())
            {
                throw new ItemNotFoundException();
            }

            retval = results.getString(1);

            // Advancing past the first row detects duplicate pair rows that the query could
            // otherwise silently pick from.
            if (results.next())
            {
                throw new TooManyResultsException();
            }
        }
        finally
        {
            SQLWrappers.close(results);
            SQLWrappers.close(stmt);

            Datastore.releaseConnection(conn);
        }

        return retval;
    }

    /**
     * Resolves the id and then reads the info, using two separate connections; either lookup's
     * not-found or duplicate errors pass straight through.
     */
    public IData getEnvelopeInfo(IdPair envPair, int prodMode) throws SQLException, ItemNotFoundException, TooManyResultsException, IOException
    {
        String envId = getEnvelopeId(envPair);
        return getEnvelopeInfo(envId, prodMode);
    }

    /**
     * Returns an IData with keys INBOUND and OUTBOUND, each decoded from its stored bytes by
     * getIDataFromBytes. Exactly one row must match the id and production mode.
     */
    public IData getEnvelopeInfo(String envId, int prodMode) throws SQLException, ItemNotFoundException, TooManyResultsException, IOException
    {
        IData retval = null;

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet results = null;

        try
        {
            conn = Datastore.getConnection();
            stmt = conn.prepareStatement(GET_ENV_INFO_SQL);
            stmt.setString(1, envId);
            stmt.setInt(2, prodMode);
            results = stmt.executeQuery();

            if (!results.next())
            {
                throw new ItemNotFoundException();
            }

            byte[] inbound = results.getBytes(1);
            byte[] outbound = results.getBytes(2);

            // Both blobs are decoded before the duplicate check below, so a decoding IOException
            // is raised ahead of TooManyResultsException.
            IData inIdata = getIDataFromBytes(inbound);
            IData outIdata = getIDataFromBytes(outbound);

            retval = IDataFactory.create( new Object[][] { { "INBOUND", inIdata }, {"OUTBOUND", outIdata} } );

            if (results.next())
            {
                throw new TooManyResultsException();
            }
        }
        finally
        {
            SQLWrappers.close(results);
            SQLWrappers.close(stmt);

            Datastore.releaseConnection(conn);
        }

        return retval;
    }

    /**
     * Deletes one production mode's info row in its own transaction, then calls cleanUpEnvelope.
     * That call removes the pair, with its cross-reference pairs, once the pair has no info rows
     * left.
     */
    public void deleteEnvelopeInfo(IdPair envPair, int prodMode)
            throws SQLException, ItemNotFoundException, TooManyResultsException, RelatedRecordsFoundException, ServiceException
    {
        // delete the env info of the given production mode from EDIEnvelopeInfo

        String envelopeId = getEnvelopeId(envPair);
        Connection conn = null;
        PreparedStatement stmt = null;

        try
        {
            conn = Datastore.getConnection();
            conn.setAutoCommit(false);
            stmt = conn.prepareStatement(DELETE_ONE_ENV_INFO_SQL);
            stmt.setString(1, envelopeId);
            stmt.setInt(2, prodMode);

            int cnt = stmt.executeUpdate();

            // Zero rows means the mode was not stored, and more than one row means duplicates;
            // both cases roll back so nothing is deleted.
            if (cnt != 1)
            {
                if (cnt == 0)
                {
                    conn.rollback();
                    throw new ItemNotFoundException();
                }

                conn.rollback();
                throw new TooManyResultsException();
            }

            conn.commit();
            SQLWrappers.close(stmt);

            // Runs after the commit, so cleanUpEnvelope's own query on a fresh connection already
            // sees the deleted row.
            cleanUpEnvelope(envPair);
        }
        catch (SQLException e)
        {
            SQLWrappers.close(stmt);
            throw e;
        }
        finally
        {
            // Restored on every exit path before release, matching setEnvelopeInfo.
            if (conn != null)
                conn.setAutoCommit(true);

            Datastore.releaseConnection(conn);
        }

        // If the earlier call already removed the pair, this call finds no info rows.
        // deleteEnvelope's id lookup then raises ItemNotFoundException, which cleanUpEnvelope
        // ignores.
        cleanUpEnvelope(envPair);
    }

    /**
     * Deletes the envelope pair only when the join query finds no info rows for it. The deletion
     * is forced, so cross-reference pairs and control numbers are not checked first.
     */
    public void cleanUpEnvelope(IdPair envPair) throws SQLException, RelatedRecordsFoundException, ServiceException, TooManyResultsException, ItemNotFoundException
    {
        // check for existing envelope info

        boolean deleteEnv = false;
        Connection conn = null;
        ResultSet results = null;
        PreparedStatement stmt = null;

        try
        {
            conn = Datastore.getConnection();
            stmt = conn.prepareStatement(GET_ENV_INFO_FOR_IDPAIR_SQL);
            stmt.setString(1, envPair.getSenderId());
            stmt.setString(2, DBUtil.makeNotNull(envPair.getSenderQual()));
            stmt.setString(3, envPair.getReceiverId());
            stmt.setString(4, DBUtil.makeNotNull(envPair.getReceiverQual()));
            results = stmt.executeQuery();

            // Any returned row means at least one production mode still uses the envelope, so it
            // is kept.
            if (!results.next())
            {
                deleteEnv = true;
            }
        }
        finally
        {
            SQLWrappers.close(results);
            SQLWrappers.close(stmt);

            Datastore.releaseConnection(conn);
        }

        if (deleteEnv)
        {
            try
            {
                // An ItemNotFoundException here means the pair row is already gone, which is the
                // desired end state, so it is swallowed.
                deleteEnvelope(envPair, true);
            }
            catch (ItemNotFoundException e)
            {
                // ignore
            }
        }
    }

    /**
     * Removes a pair together with its cross-reference pairs and info rows. Unless forceDelete is
     * set, it first refuses when any info rows, control numbers or GS pairs exist, and returns all
     * three sets in RelatedRecordsFoundException.
     */
    public void deleteEnvelope(IdPair envPair, boolean forceDelete)
            throws SQLException, RelatedRecordsFoundException, ServiceException, TooManyResultsException, ItemNotFoundException
    {
        XRefDBOps xrefOps = XRefDBOps.getInstance();
        CntrlNumDBOps cntrlOps = CntrlNumDBOps.getInstance();
        IData query;
        IData[] envInfo;
        IData[] cntrlNums;
        IData[] gsPairs;

        // if not force delete, check for existing xref pairs and envelope info

        if (!forceDelete)
        {
            try
            {
                // A null production mode and sort order with page=false produce an unpaged result
                // under the "results" key, which is read next.
                query = queryEnvelopeInfo(envPair.getSenderId(),
                        DBUtil.makeNotNull(envPair.getSenderQual()),
                        envPair.getReceiverId(),
                        DBUtil.makeNotNull(envPair.getReceiverQual()),
                        null, null, true, false, 0);

                envInfo = (IData[])ValuesEmulator.get(query, "results");
                query = cntrlOps.queryControlNumberInfo(envPair.getSenderId(),
                        DBUtil.makeNotNull(envPair.getSenderQual()), envPair.getReceiverId(),
                        DBUtil.makeNotNull(envPair.getReceiverQual()), null, null, null, true, true,
                        null, null, true, false, 0);

                cntrlNums = (IData[])ValuesEmulator.get(query, "results");
                gsPairs = xrefOps.getGSPairs(envPair);

                // Any one non-empty set is enough to block the delete; null arrays count as empty.
                if (((gsPairs != null) && (gsPairs.length > 0)) || ((envInfo != null) && (envInfo.length > 0)) || ((cntrlNums != null) && (cntrlNums.length > 0)))
                {
                    // there is (in)completed data present, stop the delete
    
                    throw new RelatedRecordsFoundException(envInfo, gsPairs, cntrlNums);
                }
            }
            catch (IOException e)
            {
                throw new ServiceException(e);
            }
        }

        // The id is looked up before a connection is opened, so a missing pair fails with
        // ItemNotFoundException and nothing is deleted.
        String envelopeId = getEnvelopeId(envPair);
        Connection conn = null;
        boolean committed = false;
        PreparedStatement stmt = null;

        try
        {
            // delete xref pairs and envelope pair

            conn = Datastore.getConnection();
            conn.setAutoCommit(false);

            // Passing this connection makes the removal of GS pairs part of the same transaction
            // as the deletes below.
            xrefOps.deleteAllGSPair(envelopeId, conn);

            // delete related env info records

            stmt = conn.prepareStatement(DELETE_ALL_ENV_INFO_SQL);
            stmt.setString(1, envelopeId);
            stmt.execute();
            SQLWrappers.close(stmt);

            // delete the env pair itself

            stmt = conn.prepareStatement(DELETE_ENV_SQL);
            stmt.setString(1, envPair.getSenderId());
            stmt.setString(2, DBUtil.makeNotNull(envPair.getSenderQual()));
            stmt.setString(3, envPair.getReceiverId());
            stmt.setString(4, DBUtil.makeNotNull(envPair.getReceiverQual()));
            stmt.execute();

            conn.commit();
            committed = true;
        }
        finally
        {
            SQLWrappers.close(stmt);
            
            // The committed flag makes any failure after auto-commit was turned off roll back
            // every partial delete.
            if (!committed && conn != null)
            {
                conn.rollback();
            }

            if (conn != null)
                conn.setAutoCommit(true);
            Datastore.releaseConnection(conn);
        }
    }

    /**
     * Builds the search SQL from DYNAMIC_QUERY_BASE, adding each criterion through a DBUtil
     * helper. The started flag returned by each helper feeds into the next helper call. With page
     * set, QueryResult.RunQuery runs the SQL with pageSize; otherwise every row is read and
     * wrapped under "results". In both cases the rows are keyed by EXTERNAL_COL_NAMES.
     */
    public IData queryEnvelopeInfo(String senderID, String senderQual, String receiverID, String receiverQual,
            int[] productionMode, int[] sortOrder, boolean ascending, boolean page, int pageSize) 
                throws SQLException, IOException, ServiceException
    {
        IData retval = null;
        boolean started = true;
        StringBuffer buf = new StringBuffer();
        buf.append(DYNAMIC_QUERY_BASE);
        started = DBUtil.addStringWhereClause(buf, started, "SenderID", senderID);
        started = DBUtil.addStringWhereClause(buf, started, "SenderQual", senderQual);
        started = DBUtil.addStringWhereClause(buf, started, "ReceiverID", receiverID);
        started = DBUtil.addStringWhereClause(buf, started, "ReceiverQual", receiverQual);
        started = DBUtil.addIntWhereClause(buf, started, "ProductionMode", productionMode);

        // The ORDER BY is appended last, after all criteria, since it must follow the WHERE
        // clause.
        DBUtil.addOrderBy(buf, DBConst.LOOKUP_ORDER_BY, sortOrder);

        String sql = buf.toString();

        if (page)
        {
            retval = QueryResult.RunQuery(sql, EXTERNAL_COL_NAMES, pageSize, 0, 0, -1, null, false);
        }
        else
        {
            Connection conn = null;
            Statement stmt = null;

            try
            {
                conn = Datastore.getConnection();
                stmt = conn.createStatement();

                ResultSet results = stmt.executeQuery(sql);
                IData[] tmp = DBUtil.getIDataFromResultSet(results, EXTERNAL_COL_NAMES);
                retval = IDataFactory.create(new Object[][] { { "results", tmp } });

                results.close();
            }
            finally
            {
                SQLWrappers.close(stmt);

                Datastore.releaseConnection(conn);
            }
        }

        return retval;
    }

    /**
     * Parametrized version of the query envelope info method
     */
    public IData queryEnvelopeInfoProtected(String senderID, String senderQual, String receiverID, String receiverQual,
            int[] productionMode, int[] sortOrder, boolean ascending, boolean page, int pageSize) 
                throws SQLException, IOException, ServiceException
    {
        // Each non-blank string criterion becomes a "?" placeholder, and count holds the next
        // placeholder index, starting at 1. Example: senderID "A", receiverQual "ZZ" and modes
        // {0,1} bind SenderID to 1, ReceiverQual to 2 and ProductionMode to 3 and 4.
        IData retval = null;

        Connection dbConn = null;
        PreparedStatement preparedStatement = null;

        try
        {
            dbConn = Datastore.getConnection();

            boolean started = true;

            StringBuilder sqlPrepared = new StringBuilder(DYNAMIC_QUERY_BASE);

            int count = 1;

            // A HashMap's iteration order does not matter here, because each entry carries its own
            // placeholder index.
            Map<String, List> paramMap = new HashMap<String, List>(10);

            // Null, empty or whitespace-only values add no condition and use no index.
            if ((senderID != null) && !senderID.trim().equalsIgnoreCase("")) 
            {
                started = DBUtil.addStringWhereClauseProtected(sqlPrepared, started, "SenderID");

                count = updatePreparedQueryParamMap(count, paramMap, "SenderID", senderID);
            }

            if ((senderQual != null) && !senderQual.trim().equalsIgnoreCase("")) 
            {
                started = DBUtil.addStringWhereClauseProtected(sqlPrepared, started, "SenderQual");

                count = updatePreparedQueryParamMap(count, paramMap, "SenderQual", senderQual);
            }

            if ((receiverID != null) && !receiverID.trim().equalsIgnoreCase("")) 
            {
                started = DBUtil.addStringWhereClauseProtected(sqlPrepared, started, "ReceiverID");

                count = updatePreparedQueryParamMap(count, paramMap, "ReceiverID", receiverID);
            }

            if ((receiverQual != null) && !receiverQual.trim().equalsIgnoreCase("")) 
            {
                started = DBUtil.addStringWhereClauseProtected(sqlPrepared, started, "ReceiverQual");

                count = updatePreparedQueryParamMap(count, paramMap, "ReceiverQual", receiverQual);
            }

            // Appends the OR group for the production modes, if any, and moves count past their
            // placeholders.
            count = updatePreparedQueryParamMapIntOrCondition(count, paramMap, "ProductionMode", sqlPrepared, productionMode);

            DBUtil.addOrderByProtected(sqlPrepared, DBConst.LOOKUP_ORDER_BY, sortOrder);
   
            preparedStatement = dbConn.prepareStatement(sqlPrepared.toString());

            // Every placeholder must be bound before the statement runs, whether here or inside
            // RunQuery.
            addParametrizationForPreparedSQL(paramMap, preparedStatement);
    
            if (page)
            {
                retval = QueryResult.RunQuery(preparedStatement, EXTERNAL_COL_NAMES, pageSize, 0, 0, -1, null, false);
            }
            else
            {
                preparedStatement.execute();

                ResultSet results = preparedStatement.getResultSet();
                IData[] tmp = DBUtil.getIDataFromResultSet(results, EXTERNAL_COL_NAMES);
                retval = IDataFactory.create(new Object[][] { { "results", tmp } });

                results.close();
            }
        }
        finally
        {
            SQLWrappers.close(preparedStatement);

            Datastore.releaseConnection(dbConn);
        }

        return retval;
    }

    /**
     * Set the value of the corresponding parameters for the prepared query provided.
     * @throws SQLException 
     */
    private boolean addParametrizationForPreparedSQL(Map<String, List> paramMap, PreparedStatement preparedStatement) throws SQLException 
    {
        // Returns true on every path; a binding failure surfaces only as SQLException.
        boolean done = true;

        Map.Entry entry = null;
        Iterator iterator = paramMap.entrySet().iterator();

        while (iterator.hasNext())
        {
            entry = (Map.Entry) iterator.next();

            if (entry != null)
            {
                String key = (String) entry.getKey();
                List value = (List) entry.getValue();

                // The first element decides the entry type: a String means a single [value, index]
                // entry, while anything else is read as a list of [int value, index] pairs, as
                // updatePreparedQueryParamMapIntOrCondition stores them.
                if ((key != null) && (value != null))
                {
                    // each entry holds param value and index position

                    if (value.get(0) instanceof String)
                    {
                        // single string value followed by its index
    
                        String colVal = (String) value.get(0);
                        int index = (Integer) value.get(1);

                        preparedStatement.setString(index, colVal);
                    }
        
                    else
                    {
                        // list of multi elements

                        List row;
                        int intVal, index;

                        // Each production mode is bound to its own placeholder index. Example:
                        // [[1,3],[0,4]] sets index 3 to 1 and index 4 to 0.
                        for (int j = 0; j < value.size(); j++)
                        {
                            row = (List) value.get(j);
                            intVal = (Integer) row.get(0);
                            index = (Integer) row.get(1);

                            preparedStatement.setInt(index, intVal);
                        }
                    }
                }
            }
        }

        return done;
    }

    /**
     * Set the corresponding prepared statement query parameters values
     */
    private int updatePreparedQueryParamMap(int presentCount, Map<String, List> paramMap, String paramName, String paramValue) 
    {
        // Stores [value, index] under the column name and returns the next free index. Example:
        // count 1 with "A" stores ["A",1] and returns 2. The index advances only when the map is
        // non-null.
        List list = new ArrayList(2);

        list.add(paramValue);
        list.add(presentCount);

        if (paramMap != null)
        {
            paramMap.put(paramName, list);

            presentCount++;
        }

        return presentCount;
    }
    
    /**
     * Set up the prepared statement with initial and multi values for the ProductionMode attribute.
     */
    private int updatePreparedQueryParamMapIntOrCondition(int presentCount, Map<String, List> paramMap,
                                                String paramName, StringBuilder sqlPrepared, int[] values) 
    {
        // A null or empty array appends nothing and returns the count unchanged, which leaves
        // production mode unfiltered.
        if (values != null && values.length > 0) 
        {
            List prodModeList = new ArrayList(2);

            // The leading AND is valid because DYNAMIC_QUERY_BASE already ends its WHERE clause
            // with the join condition.
            sqlPrepared.append(" AND (");
            sqlPrepared.append("\n");

            for (int i = 0; i < values.length; i++) 
            {
                List indexList = new ArrayList(2);
                if (i > 0) 
                {
                    sqlPrepared.append(" OR ");
                    sqlPrepared.append("\n");
                }

                sqlPrepared.append("ProductionMode = ? ");
                sqlPrepared.append(" ");

                indexList.add(values[i]);
                // Example: count 3 with values {1,0} builds [[1,3],[0,4]], appends two OR-joined
                // placeholders and returns 5.
                indexList.add(presentCount);

                prodModeList.add(indexList);

                presentCount++;
            }

            sqlPrepared.append(")");

            // The entry is stored under the literal key "ProductionMode" rather than paramName.
            paramMap.put("ProductionMode", prodModeList);
        }

        return presentCount;
    }

    /**
     * Output key names, listed in the same order as the columns that DYNAMIC_QUERY_BASE selects.
     */
    protected static final String[] EXTERNAL_COL_NAMES = new String[] {
        "senderID",
        "senderQual",
        "receiverID",
        "receiverQual",
        "productionMode" };

    /**
     * Joins the pair and info tables, giving one row per pair and production mode; criteria are
     * appended after the join condition.
     */
    protected static final String DYNAMIC_QUERY_BASE =
            "SELECT\n" +
            "  SenderID,\n" +
            "  SenderQual,\n" +
            "  ReceiverID,\n" +
            "  ReceiverQual,\n" +
            "  ProductionMode\n" +
            "FROM\n" +
            "  EDIEnvelope,\n" +
            "  EDIEnvelopeInfo\n" +
            "WHERE\n" +
            "  EDIEnvelope.EnvelopeID = EDIEnvelopeInfo.EnvelopeID\n";

    /**
     * Decodes bytes written in IDataBinCoder's binary format into an IData. A null array makes the
     * ByteArrayInputStream constructor throw NullPointerException.
     */
    public static IData getIDataFromBytes(byte[] b) throws IOException
    {
        IDataBinCoder coder = new IDataBinCoder();
        ByteArrayInputStream in = new ByteArrayInputStream(b);

        return coder.decode(in);
    }
}
