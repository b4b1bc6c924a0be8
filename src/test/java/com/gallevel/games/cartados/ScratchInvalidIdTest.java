package com.gallevel.games.cartados;

import java.io.PrintStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScratchInvalidIdTest {
	@Test
	public void find() throws Exception {
		PrintStream out = System.out, err = System.err;
		PrintStream hook = new PrintStream(out) {
			@Override public void println(String x) { if (x != null && x.contains("Invalid ID")) new Throwable("INVALIDID").printStackTrace(out); super.println(x); }
			@Override public void write(byte[] b, int o, int l) { String x = new String(b, o, l); if (x.contains("Invalid ID")) new Throwable("INVALIDID").printStackTrace(out); super.write(b, o, l); }
		};
		System.setOut(hook); System.setErr(hook);
		new EscobaActivityTest().getClass();
		EscobaActivityTest t = new EscobaActivityTest();
		t.openShowsHandTableAndRivalBacks();
		System.setOut(out); System.setErr(err);
	}
}
