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

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import wm.b2b.editn.EDIDocTypeCommon;

/** This performs CRUD on the EDIEnvelope and EDIGroup tables,
 *  which determine which Sender/Receiver and Group Sender/Receiver
 *  are associated together.
 *
 */
public class XRefDBOps
{
   /** The SQL to determine the envelope sender and receiver for a given group */
   protected static final String GET_PARENT_SQL =
      "SELECT\n" +
      "  SenderID,\n" +
      "  SenderQual,\n" +
      "  ReceiverID,\n" +
      "  ReceiverQual\n" +
      "FROM\n" +
      "  EDIEnvelope,\n" +
      "  EDIGroup\n" +
      "WHERE\n" +
      "  EDIEnvelope.EnvelopeID = EDIGroup.EnvelopeID AND \n" +
      "  GroupSenderID = ? AND \n" +
      "  GroupSenderQual = ? AND \n" +
      "  GroupReceiverID = ? AND \n" +
      "  GroupReceiverQual = ?\n";

   /** the SQL to get the group sender and receiver pairs for a given envelope */
   protected static final String GET_GS_PAIRS_SQL =
      "SELECT\n" +
      "  GroupSenderID,\n" +
      "  GroupSenderQual,\n" +
      "  GroupReceiverID,\n" +
      "  GroupReceiverQual\n" +
      "FROM\n" +
      "  EDIEnvelope,\n" +
      "  EDIGroup\n" +
      "WHERE\n" +
      "  EDIEnvelope.EnvelopeID = EDIGroup.EnvelopeID AND \n" +
      "  SenderID = ? AND \n" +
      "  SenderQual = ? AND \n" +
      "  ReceiverID = ? AND \n" +
      "  ReceiverQual = ?\n";


   /** the SQL to add a group sender and receiver pair */
   protected static final String ADD_GS_PAIR =
      "INSERT INTO EDIGroup\n" +
      " (GroupSenderID,\n" +
      "  GroupSenderQual,\n" +
      "  GroupReceiverID,\n" +
      "  GroupReceiverQual,\n" +
      "  GroupID,\n" +
      "  EnvelopeID)\n" +
      "VALUES (?,?,?,?,?,?)\n";

   /** the SQL to Delete all group sender and receiver pair for an envelope */
   protected static final String DELETE_ALL_GS_SQL =
      "DELETE FROM EDIGroup\n" +
      "WHERE\n" +
      "  EnvelopeID = ?\n";

   /** the SQL to Delete one group sender and receiver pair */
   protected static final String DELETE_ONE_GS_SQL =
      "DELETE FROM EDIGroup\n" +
      "WHERE\n" +
      "  GroupSenderID = ? AND \n" +
      "  GroupSenderQual = ? AND \n" +
      "  GroupReceiverID = ? AND \n" +
      "  GroupReceiverQual = ?\n";

   /**
    * The order must match the four selected columns. getGSPairs reuses these keys for group
    * columns, so a group sender ID comes back under "senderID".
    */
   public static final String[] DISPLAY_NAMES =
   {
      "senderID",
      "senderQual",
      "receiverID",
      "receiverQual",
   };

   protected static XRefDBOps _instance;

   /**
    * With no public constructor, this cannot
    * be instantiated from outside the class.
    */
   protected XRefDBOps()
   {
   }

   /**
    * The method is synchronized so that concurrent first calls create only one instance.
    */
   public static synchronized XRefDBOps getInstance()
   {
      if (_instance == null)
      {
         _instance = new XRefDBOps();
      }
      return _instance;
   }

   /**
    * Find the distinct envelope sender/receiver pairs whose groups use the
    * given ID as group sender or group receiver.
    *
    * @param enterpriseId   the enterprise ID (group sender or receiver)
    * @param enterpriseQual the enterprise qualifier (group sender or receiver);
    *                       if null or blank, only the ID is matched
    * @param orderBy        specifies the columns to use for ordering
    * @param startPage      true to run the query through the paged query result,
    *                       false to return all rows under "results"
    * @param rowsPerPage    the number of rows per page, used when paging
    * @return the set of envelope senders and receivers for the given ID
    * @throws SQLException encountered during the query
    * @throws ServiceException encountered during the query
    * @throws IOException encountered during the query
    */
   public IData queryParent(String enterpriseId,
                            String enterpriseQual,
                            int[] orderBy,
                            boolean startPage,
                            int rowsPerPage)
      throws SQLException, IOException, ServiceException
   {
      IData retval = null;
      Connection conn = null;

      // DISTINCT collapses envelopes that match through several groups, or through both the sender
      // and receiver side.
      String sql = "SELECT DISTINCT\n" +
                   "  SenderID,\n" +
                   "  SenderQual,\n" +
                   "  ReceiverID,\n" +
                   "  ReceiverQual\n" +
                   "FROM\n" +
                   "  EDIEnvelope,\n" +
                   "  EDIGroup\n" +
                   "WHERE\n" +
                   "  EDIEnvelope.EnvelopeID = EDIGroup.EnvelopeID AND \n";
      // With a null or blank qualifier, the ID alone is matched on either side of the group, and
      // only two placeholders are used.
      if (enterpriseQual == null || enterpriseQual.trim().length() == 0)
      {
         sql += "  (GroupSenderID = ? OR\n" +
                "  GroupReceiverID = ?)\n";
      }
      else
      {
         sql += "  ((GroupSenderID = ? AND \n" +
                "  GroupSenderQual = ?) OR \n" +
                "  (GroupReceiverID = ? AND \n" +
                "  GroupReceiverQual = ? ))\n";

      }

      StringBuffer buf = new StringBuffer(sql);
      // The ORDER BY clause can only be appended once the WHERE clause is complete.
      DBUtil.addOrderBy(buf, DBConst.LOOKUP_ORDER_BY, orderBy);
      sql = buf.toString();

      PreparedStatement stmt = null;
      ResultSet results = null;
      try
      {
         conn = Datastore.getConnection();

         stmt = conn.prepareStatement(sql);

         stmt.setString(1, enterpriseId);
         stmt.setString(2, enterpriseId);

         // This test must stay the exact inverse of the one that chose the WHERE clause, or the
         // bound parameters will not match the placeholders.
         if (enterpriseQual != null && enterpriseQual.trim().length() > 0)
         {
            // The qualified query has four placeholders in a different order, so all four are
            // bound again here. Placeholder 2 becomes the qualifier, replacing the ID bound above.
            // Without this rebinding, the qualified query would compare GroupSenderQual with the
            // ID and leave 3 and 4 unbound.
            stmt.setString(1, enterpriseId);
            stmt.setString(2, DBUtil.makeNotNull(enterpriseQual));

            stmt.setString(3, enterpriseId);
            stmt.setString(4, DBUtil.makeNotNull(enterpriseQual));
         }

         // On this path results stays null, and only the statement and connection are released in
         // finally.
         if (startPage)
         {
            retval = QueryResult.RunQuery(stmt,
                                          DISPLAY_NAMES,
                                          rowsPerPage,
                                          0,
                                          0,
                                          -1,
                                          null,
                                          false);
         }
         else
         {
            results = stmt.executeQuery();

            IData[] toReturn =
               DBUtil.getIDataFromResultSet(results, DISPLAY_NAMES);

            // All matching rows are wrapped under the single key "results".
            retval =
               IDataFactory.create(new Object[][] {{"results", toReturn}});
         }
      }
      finally
      {
         // Resources are released in reverse order of acquisition, even when the query throws.
         SQLWrappers.close(results);
         SQLWrappers.close(stmt);

         Datastore.releaseConnection(conn);
      }

      return retval;
   }

   /**
    * Given an IdPair representing a group sender/receiver pair, find the IdPair
    * representing the envelope sender/receiver pair.
    * @param gsIdPair the group sender/receiver ID pair
    * @return the enveloper sender/receiver ID pair
    * @throws SQLException error connecting during the query to the database
    * @throws ItemNotFoundException If the item could not be found
    * @throws TooManyResultsException If more than one item was found unexpectedly
    */
   public IdPair findParent(IdPair gsIdPair)
      throws SQLException, ItemNotFoundException, TooManyResultsException
   {
      IdPair retval = null;
      Connection conn = null;

      PreparedStatement stmt = null;
      ResultSet results = null;
      try
      {
         conn = Datastore.getConnection();

         // GET_PARENT_SQL has no DISTINCT, so a group pair joined to two envelopes yields two
         // rows.
         stmt = conn.prepareStatement(GET_PARENT_SQL);

         // Qualifiers pass through makeNotNull while IDs are bound as given. The same treatment
         // must be used wherever this table is written.
         stmt.setString(1, gsIdPair.getSenderId());
         stmt.setString(2, DBUtil.makeNotNull(gsIdPair.getSenderQual()));
         stmt.setString(3, gsIdPair.getReceiverId());
         stmt.setString(4, DBUtil.makeNotNull(gsIdPair.getReceiverQual()));

         results = stmt.executeQuery();

         retval = getIdPairFromResults(results);

         // A missing group pair is reported as ItemNotFoundException instead of a null return.
         if (retval == null)
         {
            throw new ItemNotFoundException();
         }
         else if (results.next())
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
    * This reads at most one row and returns null when the result set is exhausted.
    */
   protected IdPair getIdPairFromResults(ResultSet results)
      throws SQLException
   {
      IdPair retval = null;
      if (results.next())
      {
         String senderId = results.getString(1);
         String senderQual = results.getString(2);
         String receiverId = results.getString(3);
         String receiverQual = results.getString(4);

         // A stored literal "NULL" qualifier is handed back as a Java null, so callers never see
         // that string.
         if ("NULL".equals(senderQual))
         {
            senderQual = null;
         }
         if ("NULL".equals(receiverQual))
         {
            receiverQual = null;
         }
         retval = new IdPair(senderId,
                             senderQual,
                             receiverId,
                             receiverQual);
      }
      return retval;
   }

   /**
    * Get the group sender/receiver pairs for a given envelope pair
    * @param envIdPair the envelope sender/receiver pair
    * @return the list of associated group sender receivers
    * @throws SQLException error accessing the database
    */
   public IData[] getGSPairs(IdPair envIdPair)
      throws SQLException
   {
      IData[] retval = null;
      Connection conn = null;

      PreparedStatement stmt = null;
      ResultSet results = null;
      try
      {
         conn = Datastore.getConnection();

         stmt = conn.prepareStatement(GET_GS_PAIRS_SQL);

         stmt.setString(1, envIdPair.getSenderId());
         stmt.setString(2, DBUtil.makeNotNull(envIdPair.getSenderQual()));
         stmt.setString(3, envIdPair.getReceiverId());
         stmt.setString(4, DBUtil.makeNotNull(envIdPair.getReceiverQual()));

         results = stmt.executeQuery();

         // An envelope with no groups yields whatever getIDataFromResultSet builds for an empty
         // result set.
         retval = DBUtil.getIDataFromResultSet(results, DISPLAY_NAMES);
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
    * Associate a group sender/receiver pair with an envelope sender/receiver pair.
    * The envelope pair must exist in the database.
    * @param envIdPair the sender/receiver pair from the envelope
    * @param gsIdPair the sender/receiver pair from the group
    * @throws SQLException error communicating with the database, or an envelope
    *                      already exists with the group sender/receiver pair
    * @throws ItemNotFoundException the envelope sender/receiver pair was not found
    * @throws TooManyResultsException for an unexpectedly high number of results.
    */
   public void addGSPair(IdPair envIdPair, IdPair gsIdPair)
      throws SQLException, ItemNotFoundException, TooManyResultsException
   {
      EnvDBOps envOps = EnvDBOps.getInstance();

      // This fails before anything is written if the envelope pair is unknown.
      String envelopeId = envOps.getEnvelopeId(envIdPair);

      // The group ID is generated before the checks, so a rejected call still consumes one.
      String groupId = IDMaker.get();

      // see if an envelope exists with this sender/receiver pair
      try
      {
         (EnvDBOps.getInstance()).getEnvelopeId(gsIdPair);
         // Reaching this line means the group pair is already an envelope pair, which is refused
         // with error 4009. Only ItemNotFoundException is caught below, so a
         // TooManyResultsException from the lookup still propagates.
         EDILog.logError(EDILog.FAC_EDITN, 4009, null);
         throw new SQLException(EDIDocTypeCommon.formatMessage("4009", null));
      }
      catch(ItemNotFoundException e)
      {
         // Ignore this error, it's expected
      }

      Connection conn = null;
      PreparedStatement stmt = null;
      try
      {
         conn = Datastore.getConnection();

         conn.setAutoCommit(false);

         stmt = conn.prepareStatement(ADD_GS_PAIR);

         stmt.setString(1, gsIdPair.getSenderId());
         stmt.setString(2, DBUtil.makeNotNull(gsIdPair.getSenderQual()));
         stmt.setString(3, gsIdPair.getReceiverId());
         stmt.setString(4, DBUtil.makeNotNull(gsIdPair.getReceiverQual()));
         stmt.setString(5, groupId);
         stmt.setString(6, envelopeId);

         stmt.execute();
         conn.commit();
      }
      catch(SQLException e)
      {
         // The insert is rolled back before the exception is translated or rethrown.
         if (conn != null)
            conn.rollback();
         String msg = e.getMessage();
         if (msg != null)
         {
            // A duplicate is recognised only from the message text, either the constraint name or
            // the phrase, compared case-insensitively. Any other SQL error is rethrown unchanged.
            if (msg.toUpperCase().indexOf("PK_EDIGROUP") >= 0 ||
                msg.toUpperCase().indexOf("duplicate key value in a unique or primary key constraint".toUpperCase()) >= 0)
            {
               EDILog.logError(EDILog.FAC_EDITN, 4008, null);
               throw new PrimaryKeyViolationException(EDIDocTypeCommon.formatMessage("4008",
                                                                                     null));
            }
         }
         throw e;
      }
      finally
      {
         SQLWrappers.close(stmt);
         // The connection is handed back for reuse, so auto-commit is restored whether the insert
         // succeeded or failed.
         if (conn != null)
            conn.setAutoCommit(true);
         Datastore.releaseConnection(conn);
      }
   }

   /** This will delete all group sender/receiver pairs
    *  associated with an enevelope sender/receiver pair.
    *
    * @param envelopeId the id of the envelope that is
    *                   associated with the group sender/receiver
    * @param conn jdbc connection to use
    * @return the number of rows deleted, -1 for unknown
    * @throws SQLException error communicating with the database
    *
    */
   protected int deleteAllGSPair(String envelopeId, Connection conn)
      throws SQLException
   {
      // The -1 is never returned, since a failure in executeUpdate throws instead. The caller owns
      // the connection and its transaction, so it is neither closed nor committed here.
      int count = -1;
      PreparedStatement stmt = null;
      try
      {
         stmt = conn.prepareStatement(DELETE_ALL_GS_SQL);

         stmt.setString(1, envelopeId);

         count = stmt.executeUpdate();
      }
      finally
      {
         SQLWrappers.close(stmt);
      }
      return count;
   }

   /**
    * This deletes a single group sender /receiver pair.
    * @param gsIdPair the unique group sender/receiver pair to delete.
    * @param forceDelete true to skip the control number lookup, false to
    *                    run it before deleting.
    * @throws SQLException                  error communicating with the db
    * @throws RelatedRecordsFoundException  If related control number records are found.
    * @throws ServiceException the control number lookup failed
    * @throws IOException the control number lookup failed
    * @throws TooManyResultsException for an unexpectedly high number of results.
    * @throws ItemNotFoundException              if the specified group sender/receiver pair cannot be found
    */
   public void deleteGSPair(IdPair gsIdPair, boolean forceDelete)
      throws SQLException, RelatedRecordsFoundException,
             ServiceException, IOException,
             TooManyResultsException, ItemNotFoundException
   {
      CntrlNumDBOps cntrlOps = CntrlNumDBOps.getInstance();

      // ignore dependencies if it is a forced delete
      if (forceDelete == false)
      {
         /*
          * See if these values are used as a sender/receiver for group
          * number generation.
          */
         IData query = cntrlOps.queryControlNumberInfo(gsIdPair.getSenderId(),
                                         DBUtil.makeNotNull(gsIdPair.getSenderQual()),
                                         gsIdPair.getReceiverId(),
                                         DBUtil.makeNotNull(gsIdPair.getReceiverQual()),
                                         null,
                                         null,
                                         null,
                                         true,
                                         false,
                                         null,
                                         null,
                                         true,
                                         false,
                                         0);
         // Any matching control number record blocks a non-forced delete, and all matches are
         // passed back in the exception.
         IData[] cntrlNum = (IData[])ValuesEmulator.get(query, "results");
         if (cntrlNum != null && cntrlNum.length > 0)
         {
            // this exception returns all the dependencies
            throw new RelatedRecordsFoundException(null,
                                                   null,
                                                   cntrlNum);
         }
      }

      Connection conn = null;
      // This stays false unless commit succeeds, so the finally block rolls back a delete that
      // removed zero rows or more than one.
      boolean commit = false;
      PreparedStatement stmt = null;
      try
      {
         conn = Datastore.getConnection();

         conn.setAutoCommit(false);

         // delete the one group sender/receiver pair
         stmt = conn.prepareStatement(DELETE_ONE_GS_SQL);

         stmt.setString(1, gsIdPair.getSenderId());
         stmt.setString(2, DBUtil.makeNotNull(gsIdPair.getSenderQual()));
         stmt.setString(3, gsIdPair.getReceiverId());
         stmt.setString(4, DBUtil.makeNotNull(gsIdPair.getReceiverQual()));

         int updateCount = stmt.executeUpdate();

         // Zero rows deleted means the group pair did not exist.
         if (updateCount == 0)
         {
            throw new ItemNotFoundException();
         }
         else if (updateCount > 1)
         {
            // Throwing here lets the rollback in finally restore every row this delete removed.
            throw new TooManyResultsException();
         }

         conn.commit();
         commit = true;
      }
      finally
      {
         SQLWrappers.close(stmt);
         if (commit == false && conn != null)
         {
            conn.rollback();
         }
         // Auto-commit is restored on every path before the connection is released.
         if (conn != null)
            conn.setAutoCommit(true);
         Datastore.releaseConnection(conn);
      }
   }
}
