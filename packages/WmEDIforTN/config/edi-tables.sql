-- The EDI tables of WmEDIforTN in the TN database (run by the TN Datastore on first use).
-- Envelope management: sender/receiver pairs, their settings per production mode, their group pairs.
CREATE TABLE EDIEnvelope (EnvelopeID CHAR(24) NOT NULL PRIMARY KEY, SenderID VARCHAR(256) NOT NULL,
  SenderQual VARCHAR(64) NOT NULL, ReceiverID VARCHAR(256) NOT NULL, ReceiverQual VARCHAR(64) NOT NULL);
CREATE UNIQUE INDEX "idx_EDIENVELOPE" ON EDIEnvelope (SenderID, SenderQual, ReceiverID, ReceiverQual);
CREATE TABLE EDIEnvelopeInfo (EnvelopeID CHAR(24) NOT NULL REFERENCES EDIEnvelope (EnvelopeID), ProductionMode INT NOT NULL,
  InbndInfo BLOB, OutbndInfo BLOB, PRIMARY KEY (EnvelopeID, ProductionMode));
CREATE TABLE EDIGroup (GroupSenderID VARCHAR(256) NOT NULL, GroupSenderQual VARCHAR(64) NOT NULL,
  GroupReceiverID VARCHAR(256) NOT NULL, GroupReceiverQual VARCHAR(64) NOT NULL, GroupID CHAR(24) NOT NULL,
  EnvelopeID CHAR(24) NOT NULL REFERENCES EDIEnvelope (EnvelopeID));
-- the group pair's key: an index, so that a violation names PK_EDIGROUP as XRefDBOps looks for it
CREATE UNIQUE INDEX PK_EDIGROUP ON EDIGroup (GroupSenderID, GroupSenderQual, GroupReceiverID, GroupReceiverQual);
-- Inbound control numbers: the next expected number of each sequence.
CREATE TABLE EDIControlNumber (SenderID VARCHAR(256) NOT NULL, SenderQual VARCHAR(64) NOT NULL,
  ReceiverID VARCHAR(256) NOT NULL, ReceiverQual VARCHAR(64) NOT NULL, Standard VARCHAR(32) NOT NULL,
  ProductionMode INT NOT NULL, Version VARCHAR(32) NOT NULL, DocType VARCHAR(64) NOT NULL,
  ControlNumber DECIMAL(20,0) NOT NULL, Cap DECIMAL(20,0) NOT NULL, MinNumber DECIMAL(20,0) NOT NULL,
  IncrementBy INT NOT NULL, WindowSize INT NOT NULL);
CREATE UNIQUE INDEX PK_EDICONTROLNUMBER ON EDIControlNumber (SenderID, SenderQual, ReceiverID, ReceiverQual, Standard,
  ProductionMode, Version, DocType);
-- FA reconciliation tracking.
CREATE TABLE EDITracking (DocID CHAR(24) NOT NULL PRIMARY KEY, SenderID VARCHAR(256), ReceiverID VARCHAR(256),
  EnvelopeID VARCHAR(64), GroupID VARCHAR(64), TransSetID VARCHAR(64), GroupType VARCHAR(32), GroupVersion VARCHAR(32),
  FAStatus INT NOT NULL, DocTimestamp TIMESTAMP NOT NULL);
-- Rejected documents kept for reprocessing (EDI status entries).
CREATE TABLE EDIRejectedDoc (DocID CHAR(24) NOT NULL PRIMARY KEY, Status INT NOT NULL, Locked CHAR(1) NOT NULL);
