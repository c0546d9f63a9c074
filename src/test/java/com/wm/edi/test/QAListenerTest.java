/*
 * Parses a fixed TRADACOMS interchange and checks which path queries a QueryAttributeListener can
 * answer. setUp fills in fallback system properties from a base directory. The test adds the
 * TRADACOMS version and config file properties, registers the TRADACOMS factory, and adds queries
 * to the listener. It attaches the listener before buildDocument and then reads the collected
 * values. A second pass wraps messages in a batch and checks a query that matches several
 * segments.
 */
package com.wm.edi.test;

import com.wm.edi.query.QueryAttributeListener;
import com.wm.edi.standard.framework.EDIDataSource;
import com.wm.edi.standard.framework.Manager;
import com.wm.edi.standard.tradacoms.TradacomsFactory;

import junit.framework.TestCase;

public class QAListenerTest extends TestCase {

	/**
	 * Set in setUp and used to build every default file path below.
	 */
	String baseDir = null;
	
	/*
	 * @see TestCase#setUp()
	 */
	@Override
	protected void setUp() throws Exception {
		super.setUp();
		// Falls back to a fixed local checkout path when no basedir property is supplied.
		baseDir = System.getProperty("basedir", "C:/dev/ip/EDI/main");
		// Only fills NS_ROOT when it is absent, so a value given on the command line wins.
		if(!System.getProperties().containsKey("NS_ROOT")){
			System.getProperties().put("NS_ROOT", baseDir + "/packages/WmEDIforTN/ns");
		}
	}

	/*
	 * @see TestCase#tearDown()
	 */
	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}
	
	public void testFetchTradacommAttribs() throws Exception {
		// Same pattern as NS_ROOT: existing settings are left alone and the defaults point into
		// the WmEDI config folder.
		if(!System.getProperties().containsKey("com.wm.edi.tradacoms.versionfile")){
			System.getProperties().put("com.wm.edi.tradacoms.versionfile", baseDir+"/packages/WmEDI/config/TradacomsVersions.cnf");
		}
		if(!System.getProperties().containsKey("com.wm.edi.tradacoms.configfile")){
			System.getProperties().put("com.wm.edi.tradacoms.configfile", baseDir+"/packages/WmEDI/config/sample-properties.cnf");
		}
		System.out.println("versionfile:"+System.getProperty("com.wm.edi.tradacoms.versionfile"));
		System.out.println("configfile:"+System.getProperty("com.wm.edi.tradacoms.configfile"));
		String ediData;
		ediData = "STX=ANAA:1+1234567890123:Sending Company PLC+9876543210987:Receiving Company+000528:154952+4+      +"+
		          "ORDHDR+" +
		          "'MHD=1+ORDHDR:9'TYP=0430+ORDHDR'SDT=9876543210987+Receiving Company Ltd."+
		          "'CDT=1234567890123+Sending Company Plc.'FIL=4+1+000530'MTR=6'" +
		          "MHD=2+ORDERS:9'CLO=1111222233334:APLACE+Customer Info'ORD=000199::000530'DIN=+++DELIVERY 06/10/00:Please Telephone our Goods In:"+
		          "on (01632) 960000 to arrange delivery.:TO-FOLLOWS Allowed.'" +
		          "OLD=1+1234567890123+5555555555555+:20-25246+1+140+111111+++Product 1:50'OLD=2+1234567890321+6666666666666+:23-25427+1+120+122222+++Product 2:50" +
		          "'OLD=3+1111111111111+7777777777777+:12-39161+1+202+22223+++Product 3:50'OLD=4+2222222222222+8888888888888+:12-12345+1+120+33332+++Product 4:220" +
		          "'OTR=4'MTR=10'MHD=3+ORDTLR:9" +
		          "'OFT=1'MTR=3'MHD=4+RSGRSG:2" +
		          "'RSG=4+1234567890123'MTR=3'END=4'";

		// The string is encoded and the data source is declared with the same charset, UTF-8.
		EDIDataSource dSrc = EDIDataSource.getEDIDataSource(ediData.getBytes("UTF-8"),"UTF-8");

		Manager.getManager().registerStandard(TradacomsFactory.getTradacomsFactory());
		com.wm.edi.standard.framework.EDIDocument eDoc = new com.wm.edi.standard.framework.EDIDocument(dSrc);
		// Set the QueryAttributeListener
		QueryAttributeListener docListener = new QueryAttributeListener();
		docListener.addQueryField("STX/STX01/STDS02");
		docListener.addQueryField("STX/STX07");
		docListener.addQueryField("STX/STX03/UNTO01");
		docListener.addQueryField("STX/STX06");
		docListener.addQueryField("STX/XYZ/ABC/DEF");
		// Bracket forms select the first MHD, once by its number 1 and once by its type ORDHDR
		// from 'MHD=1+ORDHDR:9'.
		docListener.addQueryField("STX/MHD[1]/MHD01");
		docListener.addQueryField("STX/MHD[ORDHDR]/MHD02/TYPE01");
		docListener.addQueryField("STX/MHD[1]/MHD02/TYPE01");
		
		
		eDoc.addEDIDocumentListener(docListener);
		eDoc.buildDocument(true);
		// Result keys carry a leading slash that the added queries lack.
		assertNotNull(docListener.getValues().get("/STX/STX01/STDS02"));
		assertNotNull(docListener.getValues().get("/STX/STX07"));
		assertNotNull(docListener.getValues().get("/STX/STX03/UNTO01"));
		assertNotNull(docListener.getValues().get("/STX/STX06"));
		assertNull(docListener.getValues().get("/STX/XYZ/ABC/DEF"));
		assertNotNull(docListener.getValues().get("/STX/MHD[1]/MHD01"));
		assertNotNull(docListener.getValues().get("/STX/MHD[ORDHDR]/MHD02/TYPE01"));
		assertNotNull(docListener.getValues().get("/STX/MHD[1]/MHD02/TYPE01"));

		// a segment inside a group (the files in a batch), queried by the group's sequence
		ediData = ediData.replace("'MHD=1+", "'BAT=1'MHD=1+").replace("'MTR=3'MHD=4+", "'MTR=3'EOB=3'MHD=4+");
		eDoc = new com.wm.edi.standard.framework.EDIDocument(EDIDataSource.getEDIDataSource(ediData.getBytes("UTF-8"),"UTF-8"));
		// A fresh listener keeps values from the first pass out of this result.
		docListener = new QueryAttributeListener();
		docListener.addQueryField("STX/BAT[1]/MHD/MHD01");
		eDoc.addEDIDocumentListener(docListener);
		eDoc.buildDocument(true);
		// A match inside the batch gathers MHD01 from each of the three messages in order, giving
		// "[1, 2, 3]". MHD=4 is not included.
		assertEquals("[1, 2, 3]", String.valueOf(docListener.getValues().get("/STX/BAT[1]/MHD/MHD01")));

	}
}
