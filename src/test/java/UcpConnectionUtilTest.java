/*
 * One SnmpDeviceAgent on a free port serves every test in the class; it is started in @BeforeClass
 * and closed in @AfterClass. The tests call testConnection2 directly and check its boolean result,
 * the message it writes, and that it leaves no SNMP listener thread behind. They also check the
 * output of main when it is pointed at the device through system properties.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Locale;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The connection test, called directly and from the command line.
 */
public class UcpConnectionUtilTest {

	private static SnmpDeviceAgent agent;
	private static String port;

	@BeforeClass
	public static void startDevice() throws Exception {
		agent = new SnmpDeviceAgent("stubs/cb500-device.txt", 0);
		port = String.valueOf(agent.getPort());
	}

	@AfterClass
	public static void stopDevice() throws Exception {
		agent.close();
	}

	@Test
	public void deviceAnswersChassisOidOverV2cAndV1() {
		// The buffer starts non-empty, and the assertion after a passing call shows that it is
		// cleared, not appended to.
		StringBuilder message = new StringBuilder("old");
		assertTrue(UcpConnectionUtil.testConnection2("customer", "127.0.0.1", port, "cb500", "v2c", "public", message, Locale.ENGLISH));
		assertEquals("", message.toString());
		// The model passes as cb500 and as CB500, so its case is not expected to matter.
		assertTrue(UcpConnectionUtil.testConnection2("customer", "127.0.0.1", port, "CB500", "v1", "public", message, Locale.ENGLISH));
	}

	private static long listenerThreads() {
		// Counts live threads whose names start with DefaultUDPTransportMapping. The agent's own
		// listener is among them, so the test compares against a baseline rather than zero.
		return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().startsWith("DefaultUDPTransportMapping")).count();
	}

	@Test
	public void connectionTestClosesItsSession() throws Exception {
		long before = listenerThreads();
		assertTrue(UcpConnectionUtil.testConnection2("customer", "127.0.0.1", port, "CB500", "v2c", "public", new StringBuilder(), Locale.ENGLISH));
		assertFalse(UcpConnectionUtil.testConnection2("customer", "127.0.0.1", port, "CB9", "v2c", "public", new StringBuilder(), Locale.ENGLISH));
		// Listener threads may end after the session closes, so the loop polls up to 50 times at
		// 100 ms, about 5 seconds, before asserting the count is back to the baseline.
		for(int wait = 0; wait < 50 && listenerThreads() > before; wait++) {
			Thread.sleep(100);
		}
		assertEquals(before, listenerThreads());
	}

	@Test
	public void emptyFieldAndUnknownModelFailWithTheirMessages() {
		StringBuilder message = new StringBuilder();
		assertFalse(UcpConnectionUtil.testConnection2("", "127.0.0.1", port, "CB500", "v2c", "public", message, Locale.ENGLISH));
		// The message is the key wrapped in red, underlined HTML, since the message lookup here
		// returns the key itself. The second assertion shows that a later call replaces the text.
		assertEquals("<p style='color:red'><u>UCPE_UNABLE_TO_CONNECT_NETWORK_DEVICE</u></p>", message.toString());
		assertFalse(UcpConnectionUtil.testConnection2("customer", "127.0.0.1", port, "CB9", "v2c", "public", message, Locale.ENGLISH));
		assertEquals("<p style='color:red'><u>UCPE_CHASSIS_OID_NOT_FOUND_FOR_MODEL<COL>_CB9</u></p>", message.toString());
	}

	@Test
	public void mainPointedAtTheDevicePrintsEmptyOutput() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		System.setProperty("IPAddress", "127.0.0.1");
		System.setProperty("PortNumber", port);
		try {
			// main is expected to read the address and port from system properties. The finally
			// block restores System.out and clears those properties and app.home even when main
			// throws.
			UcpConnectionUtil.main(new String[0]);
		} finally {
			System.setOut(out);
			System.clearProperty("IPAddress");
			System.clearProperty("PortNumber");
			System.clearProperty("app.home");
		}
		// Only the end is checked: the output must finish with output= followed by nothing.
		assertTrue(printed.toString(), printed.toString().endsWith("output=" + System.lineSeparator()));
	}
}
