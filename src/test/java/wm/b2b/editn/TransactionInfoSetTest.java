package wm.b2b.editn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.Test;

import com.wm.util.tspace.Reservation;

public class TransactionInfoSetTest
{
	private static final String[] TX = { "ST*850*0001~BEG*00~SE*3*0001~", "ST*850*0002~SE*2*0002~", "ST*810*0003~SE*2*0003~" };

	private static TransactionInfoSet build() throws Exception
	{
		TransactionInfoSet set = new TransactionInfoSet();
		for (String tx : TX)
		{
			TransactionInfo info = new TransactionInfo();
			info.start = set.getDataSize();
			info.type = tx.substring(3, 6);
			set.appendData(tx.getBytes("UTF-8"));
			info.length = set.getDataSize() - info.start;
			set.appendInfo(info);
		}
		set.closeOutputStream();
		return set;
	}

	/** reads the set twice, the second time skipping the first transaction, as the doc types do */
	private static void readBack(TransactionInfoSet set, boolean large) throws Exception
	{
		for (int pass = 0; pass < 2; pass++)
		{
			set.restartNextTransactionInfo();
			assertEquals(3, set.getInfoSize());
			for (int i = 0; i < set.getInfoSize(); i++)
			{
				TransactionInfo info = set.getNextTransactionInfo();
				if (pass == 1 && i == 0)
					continue;
				Object data = set.getNextTransactionData(info);
				byte[] bytes;
				if (large)
				{
					InputStream in = ((Reservation) data).getInputStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					for (int b; (b = in.read()) >= 0; )
						out.write(b);
					in.close();
					bytes = out.toByteArray();
				}
				else
					bytes = (byte[]) data;
				assertArrayEquals(TX[i].getBytes("UTF-8"), bytes);
			}
			set.closeInputStream();
		}
	}

	@Test
	public void transactionsReadBackByOffsetFromMemoryAndFromTspace() throws Exception
	{
		readBack(build(), false);
		String old = System.getProperty("tn.BigDocThreshold");
		System.setProperty("tn.BigDocThreshold", "40");
		try {
			readBack(build(), true);
		} finally {
			if (old == null)
				System.clearProperty("tn.BigDocThreshold");
			else
				System.setProperty("tn.BigDocThreshold", old);
		}
	}

	@Test
	public void formattedViewShowsOneSegmentPerLine() throws Exception
	{
		String isa = "ISA*00*          *00*          *ZZ*SENDER         *ZZ*RECEIVER       *000101*1200*U*00401*000000001*0*P*>~";
		BufferedReader r = new BufferedReader(new EDIDocReader(new ByteArrayInputStream((isa + "\r\nGS*PO~ST*850~").getBytes("UTF-8")), "UTF-8"));
		assertEquals(isa, r.readLine());
		assertEquals("GS*PO~", r.readLine());
		assertEquals("ST*850~", r.readLine());
		assertEquals(null, r.readLine());
		r = new BufferedReader(new EDIDocReader(new ByteArrayInputStream("UNA:+.? 'UNB+UNOA:1+A?'B'UNZ+1'".getBytes("UTF-8")), null));
		assertEquals("UNA:+.? '", r.readLine());
		assertEquals("UNB+UNOA:1+A?'B'", r.readLine());
		assertTrue(r.readLine().startsWith("UNZ"));
	}
}
