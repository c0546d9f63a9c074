/*
 * Supplies a single table of message texts for the wm.b2b.editn code, looked up through the
 * standard java.util.ResourceBundle mechanism. Each row pairs a short numeric string key with a
 * message pattern, and ResourceBundle.getBundle creates this class, calls getContents and answers
 * getString or getObject lookups by key. Keys are not contiguous and rows are not sorted, so a
 * lookup depends only on the exact key text, never on a row's position. Many patterns carry
 * brace-index markers such as {0} or {1} in the form java.text.MessageFormat fills, and many end
 * with a bracketed code string that is part of the message text itself.
 */
package wm.b2b.editn;

import java.util.ListResourceBundle;

/**
 * Default-locale message table for the package, found under the base name wm.b2b.editn.Resources,
 * so locale variants would follow the standard naming form Resources_ plus a locale suffix. The
 * static contents array holds each row as {key, pattern}, with every key a distinct string such as
 * "2", "4017" or "8002". A key that is absent here, and from any parent bundle, makes
 * ResourceBundle.getObject throw MissingResourceException rather than return null. Placeholder
 * counts differ per row: "1" takes {0} and {1}, "2" takes none, and "143" takes {0} through {4},
 * so a caller must supply arguments to match the key it picks.
 */
public class Resources extends ListResourceBundle {

// ----------------------------------------------------------------------------
// Constants
// ----------------------------------------------------------------------------

       static final Object contents[][] = {
               { "1", "Exception : {0} , Usage :{1}" },
               { "2", "Input 'bizdoc' for service wm.b2b.editn:getStandard cannot be null [EDIFTN.000010.000002]" },
               { "3", "Input 'bizdoc' for service wm.b2b.editn:getVersion cannot be null [EDIFTN.000010.000003]" },
               { "4", "Input 'bizdoc' for service wm.b2b.editn:getTransaction cannot be null [EDIFTN.000010.000004]" },
               { "6", "Unable to install doc type: 'standard' not supplied [EDIFTN.000010.000006]" },
               { "7", "Unable to install doc type: 'version' not supplied [EDIFTN.000010.000007]" },
               { "8", "Unable to install doc type: 'transaction' not supplied [EDIFTN.000010.000008]" },
               { "9", "Failed to install doc type - {0} [EDIFTN.000010.000009]" },
               { "10", "DocTypes file [{0}] does not exist [EDIFTN.000010.000010]" },
               { "12", "DocTypes file [{0}] does not contain transaction: {1} [EDIFTN.000010.000012]" },
               { "14", "No standard specified [EDIFTN.000010.000014]" },
               { "16", "Failed to create reservation [EDIFTN.000010.000016]" },
               { "18", "{0} [EDIFTN.000010.000018]"},
               { "20", "No content or content part 'EDIdata' found for a specific EDI document [EDIFTN.000010.000020]" },
               { "21", "Input 'edidata' for wm.b2b.editn.EDIEnvelopeDocType.streamToBytesOrReservation() is invalid [EDIFTN.000010.000021]" },
               { "22", "Check EDI Batch Document Types [EDIFTN.000010.000022]" },
               { "23", "EDI Batch Document Types already installed [EDIFTN.000010.000023]" },
               { "24", "EDI Batch Document Types installed [EDIFTN.000010.000024]" },
               { "25", "Failed to create EDI Batch Doc Types: {0} [EDIFTN.000010.000025]" },
               { "26", "Failed to add EDI Document Attribute:{0} - {1} [EDIFTN.000010.000026]" },
               { "27", "EDI Document Attribute:{0} installed [EDIFTN.000010.000027]" },
               { "28", "Register EDI Batch service [EDIFTN.000010.000028]" },
               { "29", "Failed to register EDI Batch service {0} [EDIFTN.000010.000029]" },
               { "30", "EDIforTN register Content Handler [EDIFTN.000010.000030]" },
               { "32", "Unrecognized input data type [EDIFTN.000010.000032]" },
               { "34", "Failed to load VANReportsDirectory.cnf - {0} [EDIFTN.000010.000034]"},
               { "40", "Fail to get task data from bizDoc [EDIFTN.000010.000040]" },
               { "42", "Source data standard is different than batch service specified [EDIFTN.000010.000042]" },
               { "43", "Failed to update EDI doc type: {0} - {1} [EDIFTN.000010.000043]" },
               { "44", "Failed to register EDI FA Status Attribute in TN: {0} - {1} [EDIFTN.000010.000044]"},
               { "45", "Failed to de register EDI FA Status Attribute in TN: {0} - {1} [EDIFTN.000010.000045]" },
               { "46", "Failed to register EDI ID Types in TN: {0} - {1} [EDIFTN.000010.000046]" },

               { "102", "Error in EDITransactionDocType: {0}. [EDIFTN.000010.000102]" },
               { "103", "PRT DB is not configured" },
               { "104", "Query [{0}] produced no BizDoc Instance Id [EDIFTN.000010.000104]" },
               { "105", "CID Support is not enabled" },
               { "106", "Unable to determine conversation id [EDIFTN.000010.000106]" },
               { "107", "PRT Package is available" },
               { "108", "Unable to locate EDI template for parsing [EDIFTN.000010.000108]"},
               { "109", "ProcessAudit DB Status is {0}" },
               { "112", "Unable to determine conversation id [EDIFTN.000010.000112]" },
               { "114", "Unsupported character encoding [{0}] is used [EDIFTN.000010.000114]" },
               { "116", "Failed to update EDI Tracking status: Original Doc ID: {0}, related Doc ID: {1}, new status {2} [EDIFTN.000010.000116]" },
               { "118", "Failed to relate to original document {0} [EDIFTN.000010.000118]"},
               { "120", "Failed to query FA Reconciliation entries [EDIFTN.000010.000120]" },
               { "121", "FA Reconciliation disabled, only add this FA entry [EDIFTN.000010.000121]"},
               { "122", "Unable to update EDI Tracking entries  [EDIFTN.000010.000122]" },
               { "126", "Unable to get FA Reconciliation from EDI TPA, disabled used [EDIFTN.000010.000126]" },

               { "141", "Invalid control number {0} specified in trailer record {1}:{2} [EDIFTN.000010.000141]" },
               { "142", "Control number specified in trailer record {0}:{1} doesnot equal count of records of type {2} [EDIFTN.000010.000142]" },
               { "143", "Control number specified in trailer record {0}:{1} doesnot equal count of records of type {2}. Expected a control number of {3}, but received {4} [EDIFTN.000010.000143]" },
               { "602", "Parameter 'DocumentName' not found "},
               { "604", "Document Name {0} not found "},
               { "606", "Document Name {0} is not EDITransactionDocType "},

               { "202", "Failed creating EDI envelope doc type.  Cannot handle null object [EDIFTN.000010.000202]" },
               { "204", "Failed creating EDI envelope doc type.  Cannot handle object of type: {0} [EDIFTN.000010.000204]" },
         { "206", "Failed creating EDI envelope doc type.  Service wm.b2b.editn.getAllDetails returned null or empty details [EDIFTN.000010.000206]" },
         { "208", "An error occured during document processing.  The service wm.b2b.editn:getICDetail failed [EDIFTN.000010.000208]" },
         { "210", "An error occured during document processing.  The service wm.b2b.edi:envelopeProcess failed [EDIFTN.000010.000210]" },
         { "212", "Unable to determine conversation id [EDIFTN.000010.000212]" },
         { "214", "Unsupported character encoding {0} is used [EDIFTN.000010.000214]" },
         { "216", "{0} [EDIFTN.000010.000216]" },
         { "217", "Unable to get default EDI TPA {0} [EDIFTN.000010.000217]" },
         { "218", "Unable to get TPA {0} [EDIFTN.000010.000218]" },
         { "220", "Unable to get TPA for senderID={0}, receiverID={1}, Default TPA used [EDIFTN.000010.000220]"  },
         { "222", "Unable to check inbound {0} Control Number [EDIFTN.000010.000222]" },
         { "223", "Inbound Control Number - {0}, expect all decimal digits [EDIFTN.000010.000223]" },
         { "224", "Invalid inbound {0} Control Number in TPA [EDIFTN.000010.000224]" },
         { "225", "Inbound {0} Control Number in TPA is {1}, expect all decimal digits. 0 will be used [EDIFTN.000010.000225]" },
         { "226", "Inbound {0} Control Number out of sequence [EDIFTN.000010.000226]" },
         { "227", "Expect inbound {0} Control Number {1}, but get {2} [EDIFTN.000010.000227]" },
         { "228", "Failed to check Inbound Control Number [EDIFTN.000010.000228]" },
         { "229", "Inbound Control Number for {0} error ({1}) [EDIFTN.000010.000229]"},
         { "230", "Inbound Control Number is not defined in TPA [EDIFTN.000010.000230]" },
         { "231", "Unable to lock TPA {0} [EDIFTN.000010.000231]"},
         { "232", "EDI qualifier: {0}, ID: {1} [EDIFTN.000010.000232]" },
         { "233", "Invalid Sender ID [EDIFTN.000010.000233]" },
         { "234", "Invalid Receiver ID [EDIFTN.000010.000234]" },

         { "240", "TPA Exception [EDIFTN.000010.000240]" },
         { "241", "{0} [EDIFTN.000010.000241]" },
         { "242", "TPA Store Exception [EDIFTN.000010.000242]" },
         { "243", "PRT Not Enabled. [EDIFTN.000010.000243]" },
         { "244", "PRT Not Enabled.  Conversation ID will not be extracted. [EDIFTN.000010.000244]"  },
         { "245", "Received a document with a duplicate control number. [EDIFTN.000010.000245]"},
         { "246", "Received a document with an out of sequence control number. [EDIFTN.000010.000246]"},
         { "247", "Rejected a document that failed control number validation. [EDIFTN.000010.000247]"},
         { "248", "Expected a control number of {0}, but received {1}.  This is a duplicate control number. [EDIFTN.000010.000248]"},
         { "249", "Control number {0} exceeds cap of {1}. [EDIFTN.000010.000249]" } ,
         { "250", "Control number {0} is less than minimum of {1}. [EDIFTN.000010.000250]" } ,
         { "251", "Control number cannot be less than zero. [EDIFTN.000010.000251]"  } ,
         { "252", "Expected a control number of {0}, but received {1}.  This is a out of sequence control number. [EDIFTN.000010.000252]"},
         { "254", "Cannot reprocess an envelope document that contains multiple interchanges. [EDIFTN.000010.000254]"},
         { "255", "Cannot reprocess a group document that contains multiple groups. [EDIFTN.000010.000255]"},
         { "257", "Cannot reprocess document {0}, no such document . [EDIFTN.000010.000257]" },
         { "258", "Cannot reprocess document {0}.\n{1}. [EDIFTN.000010.000258]"},
         { "260", "Failed to create EDI Status entry. [EDIFTN.000010.000260]"},
         { "261", "Failed to remove EDI Status entry.\n{0} [EDIFTN.000010.000261]"},

         //AutoGenerate FA
         {"262", "Cannot reprocess an Auto Generate FA rejected group document with generateFA and/or updateControlNumber option set to be true. [EDIFTN.000010.000262]" },
         {"263", "Cannot reprocess a Duplicate Control Number or Out of Sequence Control Number group document with generateFA option set to be true. [EDIFTN.000010.000263]" },
         {"264", "Cannot reprocess an Auto FA rejected envelope document with generateFA and/or updateControlNumber option set to be true. [EDIFTN.000010.000264]" },
         {"270", "Cannot Auto generate FA. [EDIFTN.000010.000270]"},
         {"271", "Unknown Sender and/or Receiver ID. [EDIFTN.000010.000271]" },
         { "272", "Unable to get content data. [EDIFTN.000010.000272]\n{0}"},
         {"273", "The service wm.b2b.edi.util:generateFA failed. All Documents will be set status to Rejected.\n{0} [EDIFTN.000010.000273]" },
         {"274", "Auto Generate FA indicates that this document has status {0}. [EDIFTN.000010.000274]"},
         {"276", "The service wm.b2b.edi.util:generateFA failed to return valid FA status.\nAll Documents will be set to Rejected. [EDIFTN.000010.000276]"},
         { "278", "No FA need be generated. [EDIFTN.000010.000278]"} ,
         { "279", "Cannot Auto generate TA1. [EDIFTN.000010.000279]" },
         { "280", "Unable to set FA content. [EDIFTN.000010.000280]" },
         { "281", "The service wm.b2b.edi:generateX12TA1 failed.\n{0} [EDIFTN.000010.000281]" },
         { "282", "Unable to route generated FA document. [EDIFTN.000010.000282]" },
         { "283", "The service wm.tn.route:routeBizdoc failed.\n{0} [EDIFTN.000010.000283]" },
         { "284", "Unable to track generated FA. [EDIFTN.000010.000284]" },
         { "285", "Unable to set TA1 content. [EDIFTN.000010.000285]" },
         { "286", "Unable to route generated TA1 document. [EDIFTN.000010.000286]" },
         { "287", "TA1 document generated. [EDIFTN.000010.000287]" },
         { "290", "Rejected a document that failed FA validation/compliance check. [EDIFTN.000010.000290]" },
         { "291", "Received a document that failed FA validation/compliance check. [EDIFTN.000010.000291]" },
         { "292", "Error occured attempting to update control number. [EDIFTN.000010.000292]" },
         { "293",  "The following error occured while attempting to update the control number:\n{0}\n[EDIFTN.000010.000293]" },
         { "294", "Forced reprocessing of document. [EDIFTN.000010.000294]" },
         { "295", "Reset control number. [EDIFTN.000010.000295]" },
         { "296", "Status returned by wm.b2b.edi.util:generateFA. [EDIFTN.000010.000296]"},
         { "297", "Envelope Validation Error. [EDIFTN.000010.000297]"},
         { "298", "Expected a control number of {0}, but received {1}.  Setting next expected control number to {2} [EDIFTN.000010.000298]"},
         { "299", "No control number specified in message. [EDIFTN.000010.000299]" },
         { "300", "Received invalid control number: `{0}`.  This is not a number and cannot be parsed.  [EDIFTN.000010.000300]" },

         {"301", "Corrupted data. [EDIFTN.000010.000301]"},
         {"302", "Unable to set relationship, empty envelope control number. [EDIFTN.000010.000302]"},
         {"303", "Unable to set relationship, empty group control number. [EDIFTN.000010.000303]"},

         { "312", "Unable to determine conversation id [EDIFTN.000010.000312]" },
         { "314", "Unsupported character encoding {0} is used [EDIFTN.000010.000314]" },

         { "702", "Input data is not EDI data {0} [EDIFTN.000010.000702]"},
         { "704", "Fail to get internal ID for qualifier:{0} ID:{1}. Error:{2} [EDIFTN.000010.000704]"},
         { "706", "Unrecognized segment skipped:{0}  [EDIFTN.000010.000706]"},
         { "708", "Unrecognized segment skipped:{0}  [EDIFTN.000010.000708]"},
         { "710", "{0}  [EDIFTN.000010.000710]"},
         { "711", "{0}  [EDIFTN.000010.000711]"},
         { "712", "tSpace reservation:{0}  [EDIFTN.000010.000712]"},
         { "714", "Delimiters for standard ({0}) is: [{1}]  [EDIFTN.000010.000714]"},
         { "716", "{0}  [EDIFTN.000010.000716]"},
         { "718", "[{0}]  [EDIFTN.000010.000718]"},
         { "720", "Invoking validation service error: {0}  [EDIFTN.000010.000720]"},
         { "725", "get TN internal ID ({0}) from qualifier:{1} ID:{2}  [EDIFTN.000010.000725]"},

         { "750", "{0}  [EDIFTN.000010.000750]"},
         { "752", "Exception from EDI Batch module [EDIFTN.000010.000752]" },
         { "753", "Fail to extract group header information [EDIFTN.000010.000753]"},
         { "754", "Fail to extract interchange header information [EDIFTN.000010.000754]"},
         { "755", "Fail to obtain docType [EDIFTN.000010.000755]"},
         { "756", "DocType - [{0}] doesn't exists [EDIFTN.000010.000756]"},
         { "760", "ID and ID qualifier error  [EDIFTN.000010.000760]"},
         { "762", "Sender and receiver ID and/or ID qualifier error [EDIFTN.000010.000762]"},
         { "764", "Obtain TPA error [EDIFTN.000010.000764]"},
         { "766", "Sender: {0}\nReceiver: {1}\nError: {2} [EDIFTN.000010.000766]"},
         { "768", "TPA Store Exception [EDIFTN.000010.000768]"},
         { "770", "Error:  {0} [EDIFTN.000010.000770]"},
         { "772", "Failed to get control number [EDIFTN.000010.000772]"},
         { "774", "Sender: {0}\nReceiver: {1}\nError: EDITPA does not exist for these two trading partners [EDIFTN.000010.000774]" },
         { "776", "Delimiter setup error  [EDIFTN.000010.000776]"},
         { "778", "Segment, field or sub-field delimiter has not been setup [EDIFTN.000010.000778]"},
         { "780", "{0}  [EDIFTN.000010.000780]"},
         { "782", "Error creating batch  [EDIFTN.000010.000782]"},
         { "784", "Delivery job doesn't exists [EDIFTN.000010.000784]"},
         { "786", "Please check console and error log [EDIFTN.000010.000786]"},
         { "130", "Query EDI Tracking [EDIFTN.000010.000130]"},
         { "132", "result: total matches: {0},\n matches with status NONE: {1}\n matches with status DISABLE: {2}\n matches others: {3}"},

         { "134", "EDI Tracking entry updated - Document Id: {0}, status: {1} [EDIFTN.000010.000134]" },

         { "816", "Unable to create EDI Tracking entry  [EDIFTN.000010.000816]"},
         { "818", "Failed to create EDI Tracking entry  [EDIFTN.000010.000818]"},
         { "820", "Inserted to EDI Tracking entries  [EDIFTN.000010.000820]"},
         { "821", "Already in EDI Tracking [EDIFTN.000010.000821]"},

         { "840", "unknown {0}  [EDIFTN.000010.000840]"},
         { "841", "Unable to set FA Status  [EDIFTN.000010.000841]"},
         { "842", "Cannot get document - Document Id: {0}  [EDIFTN.000010.000842]"},
         { "843", "Try to set FA Status to [{0}], but it has already been set before  [EDIFTN.000010.000843]"},

         { "502", "Cannot find ID type for external id 'DUNS' [EDIFTN.000010.000502]"},
         { "402", "Cannot find ID type for external id 'DUNS' [EDIFTN.000010.000402]"},
         { "404", "parameters and documents cannot be null [EDIFTN.000010.000404]"},
         { "406", "Unable to find id for event [{0}] [EDIFTN.000010.000406]"},
         { "408", "Error getting Last Document [{0}] [EDIFTN.000010.000408]"},

         { "901", "Error getting EDI_tracking data [EDIFTN.000020.000901]" },
         { "4001", "Could not add Control Number.  Record already exists."},
         { "4002", "Control Number added"},
         { "4003" , "Control Number updated"},

         { "4004", "Envelope Information Added"},
         { "4005", "Envelope Information Saved"},
         { "4006", "Envelope Information deleted"},

         { "4007", "Could not add envelope.  Record already exists, for that Sender ID, Sender Qualifier, Receiver ID, Receiver Qualifier, production mode combination. ."},
         { "4008", "Could not add GS Pair.  Record already exists, for that Sender ID, Sender Qualifier, Receiver ID, Receiver Qualifier combination."},
         { "4009", "Could not add GS Pair.  Envelope Pair already exists, for that Sender ID, Sender Qualifier, Receiver ID, Receiver Qualifier combination." },
         { "4010", "Could not add envelope.  GS Pair already exists, for that Sender ID, Sender Qualifier, Receiver ID, Receiver Qualifier, production mode combination. ."},
         { "4011", "Result Set has expired from cache, please re-run your search"},

         { "4012" , "Control number minimum cannot be greater than the control number cap." },
         { "4013", "Expected control number cannot be greater than the control number cap."},
         { "4014", "Expected control number cannot be less than the control number minimum."},
         { "4015", "Control number window must be smaller than (control number cap - control number minimum) divided by 2."},
         { "4016", "Control number cannot be {0} with minimum {1} and increment value of {2}."} ,
         { "4017", "Value `{0}` is not a valid long value." },
         { "4018", "Value `{0}` is not a valid integer value." } ,
         { "4019", "Control number cap must be greater than Control number increment." },
         { "4021", "Control Number deleted"},

         { "4020", "Fail to lock - no row exists for TN document ID: {0}." },
         { "4022", "Fail to lock - it is already locked (TN document id: {0})." },
         { "4023", "Minimum control number must be greater than or equal to zero."},

         { "4024","Document processed using {0} for Sender:{1} , Receiver:{2}"},
         { "4025","Envelope Header is validated using the schema {0}"},

         { "5001", "Unable to set Late FA Status  [EDIFTN.000050.00001]"},

         {"6001", "Unable to retreive system attributes"},
         {"6002", "Unknown datatype encountered transforming attribute for EDIDocType"},
         {"6003", "EDI DocType encountered an unknown datatype while applying the {1} transformation to the \"{2}\" attribute."},
         {"6004", "EDI DocType encountered an error transforming an attribute."},
         {"6005", "EDI DocType encountered an error while applying the {1} transformation to the \"{2}\" attribute: {3} : {4}"},
         {"6006", "Setting System attributes"},
         {"6007", "Setting Custom attributes"},

         {"7001", "Envelope Header is  {0}" },
         {"7002", "Envelope trailer is  {0}"},
         {"7003", "Retreiving TPA for senderIDQualifier = {0},senderExternalID = {1},tnSenderId = {2},recieverIDQualifier = {3},recieverExternalID = {4},tnReceiverId = {5}"},
         {"7004", "Retreiving TPA for tnSenderId = {0}, and tnReceiverId = {1}"},
         {"7005", "Validating Control number header control number  = {0}, and trailer control number = {1}"},


         {"7006", "Validating Sender Id qualifier with value = {0}"},
         {"7007", "Validating Receiver Id qualifier with value = {0}"},
         {"7008", "Validating Receiver Id with qualifier id = {0}, with receiver id = {1} and tn id = {2}"},
         {"7009", "Validating the date = {0}"},
         {"7010", "Validating the time = {0}"},
         {"7011", "Validating control number for format where control number = {0}"},
         {"7012", "Validating Test Indicator with value = {0}"},
         {"7013", "Validating Group count where trailer count = {0}, and actual number of groups = {1}"},


	 {"8001","Internal Server Error occured. Please check server/error logs for more details"},
	 {"8002","Internal Server Error occured: {0}"}


       };

// ----------------------------------------------------------------------------
// Contructors
// ----------------------------------------------------------------------------

   public Resources (){
      // Public no-argument constructor that only delegates to ListResourceBundle.
      // ResourceBundle.getBundle builds class-based bundles by reflection through a public
      // no-argument constructor, so removing it or narrowing its access would stop the bundle from
      // loading, and getBundle would then throw MissingResourceException for this base name. The
      // constructor sets up no state of its own. All message data stays in the static contents
      // array, which every instance shares, so creating several instances never duplicates or
      // changes the table.
      super ();
   }

// ----------------------------------------------------------------------------
// Manage content
// ----------------------------------------------------------------------------

   public Object[][] getContents () {
      // Hands ListResourceBundle the key/value rows it turns into its lookup table, returning the
      // shared static array itself rather than a copy. Every row must hold exactly two elements, a
      // String key first and the message value second. For example, a lookup of key "227" finds
      // the row {"227", "Expect inbound {0} Control Number {1}, but get {2} ..."}, and
      // MessageFormat with arguments "ISA", "5" and "7" yields "Expect inbound ISA Control Number
      // 5, but get 7" followed by the bracketed code. New messages are added as further rows under
      // keys not already in use.
      return contents;
   }

}
