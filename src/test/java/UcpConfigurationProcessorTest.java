/*
 * Each test starts an SnmpDeviceAgent on a free port and writes a perf.properties into a temporary
 * app.home that names that port and the shipped cb500 variables file. It then builds the
 * processor, calls run() and checks the collected resources, configurations, relations and events.
 * @After clears app.home and closes the agent, so neither the property nor the UDP socket carries
 * over into the next test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cs.core.probe.conf.ProbeConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A configuration collection, run as the host runs it, from the shipped settings and
 * variables file against the stand-in CB500 device.
 */
public class UcpConfigurationProcessorTest {

	/**
	 * Resource ids read type#chassisName, and components add ^index, as the blade ids in
	 * assertCollected show.
	 */
	private static final String CHASSIS = "chassis#CB500-0001";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private SnmpDeviceAgent agent;

	@After
	public void stopDevice() throws Exception {
		System.clearProperty("app.home");
		if(agent != null) {
			agent.close();
		}
	}

	/**
	 * Starts the device on dataFile and points app.home at a copy of conf/perf.properties that
	 * names its port, with the other settings given (a null value drops the setting).
	 */
	private UcpConfigurationProcessor processor(Path dataFile, String... settings) throws Exception {
		// Port 0 lets the agent take a free UDP port, read back through getPort() for the
		// PortNumber setting.
		agent = new SnmpDeviceAgent(dataFile.toString(), 0);
		Properties perf = new Properties();
		// The path is relative to the working directory, so the test has to run from the project
		// root.
		try(FileInputStream in = new FileInputStream("conf/perf.properties")) {
			perf.load(in);
		}
		perf.setProperty("PortNumber", String.valueOf(agent.getPort()));
		perf.setProperty("ucpProbe.model.cb500.variables.file.path", new File("conf/cb500-variables.xml").getAbsolutePath());
		// settings come as name, value pairs: ("SNMPVersion", "v1") sets a key, and
		// ("CommunityString", null) removes it. An odd count makes settings[i + 1] throw
		// ArrayIndexOutOfBoundsException.
		for(int i = 0; i < settings.length; i += 2) {
			if(settings[i + 1] == null) {
				perf.remove(settings[i]);
			} else {
				perf.setProperty(settings[i], settings[i + 1]);
			}
		}
		// newFolder throws when conf already exists, so processor() can be called only once per
		// test.
		File conf = folder.newFolder("conf");
		try(OutputStream out = new FileOutputStream(new File(conf, "perf.properties"))) {
			perf.store(out, null);
		}
		// app.home is set before the processor is built because its constructor already reads the
		// settings, as the missing-setting test shows.
		System.setProperty("app.home", folder.getRoot().getPath());
		return new UcpConfigurationProcessor(new ProbeContext(), new ProbeConfig(UcpConstants.PROBE_TYPE));
	}

	private static void assertCollected(UcpConfigurationProcessor processor, int events) {
		String blade1 = "bladeServer#CB500-0001^2";
		String blade2 = "bladeServer#CB500-0001^3";
		// Compared as sets, so neither the order nor duplicates in getResources() are checked.
		assertEquals(new HashSet<>(Arrays.asList(CHASSIS, blade1, blade2)), new HashSet<>(processor.getResources()));
		Map<String, String> chassis = processor.getConfigurations().get(CHASSIS);
		assertEquals("CB500-0001", chassis.get("chassisName"));
		assertEquals("cb500-lab", chassis.get("sysName"));
		assertEquals("Entity MIB", chassis.get("sysORDescr.2"));
		assertEquals("SN-CB500-B2", processor.getConfigurations().get(blade2).get("entPhysicalSerialNum"));
		assertEquals(new HashSet<>(Arrays.asList(blade1, blade2)), new HashSet<>(processor.getRelations().get(CHASSIS)));
		assertEquals(events, processor.getEvents().get(CHASSIS).size());
	}

	@Test
	public void runCollectsChassisComponentsRelationsAndEvents() throws Exception {
		UcpConfigurationProcessor processor = processor(Paths.get("stubs/cb500-device.txt"));
		processor.run();
		assertCollected(processor, 2);
		// The expected value ends with a space, so the event text is pinned exactly, trailing
		// space included.
		assertEquals("4 monitor ", processor.getEvents().get(CHASSIS).get("Fan module failure-1"));
	}

	@Test
	public void snmpV1WalksWithGetNext() throws Exception {
		UcpConfigurationProcessor processor = processor(Paths.get("stubs/cb500-device.txt"), "SNMPVersion", "v1");
		processor.run();
		assertCollected(processor, 2);
	}

	@Test
	public void eventWithAnEmptyValueIsLeftOut() throws Exception {
		Path dataFile = folder.newFile("device.txt").toPath();
		// The agent serves an empty OctetString for the rewritten OID, and only the event with
		// index 2 must remain.
		Files.write(dataFile, Files.readAllLines(Paths.get("stubs/cb500-device.txt")).stream()
				.map(line -> line.startsWith("1.3.6.1.2.1.16.9.1.1.6.1 ") ? "1.3.6.1.2.1.16.9.1.1.6.1 =" : line)
				.collect(Collectors.toList()));
		UcpConfigurationProcessor processor = processor(dataFile);
		processor.run();
		assertEquals(1, processor.getEvents().get(CHASSIS).size());
		assertTrue(processor.getEvents().get(CHASSIS).containsKey("Power supply redundancy lost-2"));
	}

	@Test
	public void bladeIndexOfTwoDigitsKeepsItsOwnData() throws Exception {
		Path dataFile = folder.newFile("device.txt").toPath();
		List<String> lines = new ArrayList<>(Files.readAllLines(Paths.get("stubs/cb500-device.txt")));
		// Row 12 ends with the same digit as blade 2's row, so the serial asserted for ^12 checks
		// that rows are told apart by their whole index.
		lines.add("1.3.6.1.2.1.47.1.3.3.1.1.1.12 = 12");
		lines.add("1.3.6.1.2.1.47.1.1.1.1.11.12 = SN-CB500-B12");
		Files.write(dataFile, lines);
		UcpConfigurationProcessor processor = processor(dataFile);
		processor.run();
		assertEquals("SN-CB500-B12", processor.getConfigurations().get("bladeServer#CB500-0001^12").get("entPhysicalSerialNum"));
	}

	/**
	 * processor() throws from the UcpConfigurationProcessor constructor before returning, because
	 * CommunityString was removed.
	 */
	@Test(expected = InstantiationException.class)
	public void missingSettingRefusesTheCollector() throws Exception {
		processor(Paths.get("stubs/cb500-device.txt"), "CommunityString", null);
	}
}
