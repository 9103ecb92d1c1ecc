/*
 * Checks how SnmpDataCollector indexes a variables file. Variables are grouped by Resource type,
 * filtered by variable type and collection type, and looked up by OID. A file that does not exist
 * yields an empty result.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SnmpDataCollectorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void variablesFileIsReadByTypeResourceAndCollectionType() throws Exception {
		File file = folder.newFile("variables.xml");
		Files.write(file.toPath(), ("<Variables>"
				+ "<Resource type='chassis'>"
				+ "<Variable type='Configuration' name='name' OID='1.1.0'/>"
				+ "<Variable type='Configuration' name='slots' OID='1.2' collectionType='walk'/>"
				+ "<Variable type='Event' name='event' OID='1.3' collectionType='walk'/></Resource>"
				+ "<Resource type='bladeServer' isDynamic='true'>"
				+ "<Variable type='Configuration' name='serial' OID='2.1.*' collectionType='scalar'/></Resource>"
				+ "</Variables>").getBytes("UTF-8"));
		SnmpDataCollector collector = new SnmpDataCollector();
		collector.setProbeFilePath(file.getPath());

		// chassis' name has no collectionType yet is its only scalar entry, so a Variable without
		// collectionType is expected to count as scalar, like bladeServer's explicitly scalar
		// serial.
		Map<String, List<VariableInfo>> scalar = collector.getVariablesByType("Configuration", "scalar");
		assertEquals(2, scalar.size());
		assertEquals("name", scalar.get("chassis").get(0).getName());
		assertEquals(1, scalar.get("chassis").size());
		assertEquals("2.1.*", scalar.get("bladeServer").get(0).getOID());

		Map<String, List<VariableInfo>> walk = collector.getVariablesByType("Configuration", "walk");
		assertEquals("slots", walk.get("chassis").get(0).getName());
		// A resource type with no match still gets a key with an empty list. The next line expects
		// both chassis Configuration variables (one with no collectionType, one walk) for "", so
		// an empty collection type matches any.
		assertTrue(walk.get("bladeServer").isEmpty());
		assertEquals(2, collector.getVariablesByType("Configuration", "").get("chassis").size());
		assertEquals("event", collector.getVariablesByType("Event", "walk").get("chassis").get(0).getName());
		// A variable type that no Variable carries gives an empty map, not resource keys with
		// empty lists.
		assertTrue(collector.getVariablesByType("Index", "walk").isEmpty());

		assertEquals("slots", collector.getVariableByOid("1.2").getName());
		assertNull(collector.getVariableByOid("9.9"));
	}

	@Test
	public void missingVariablesFileLoadsNothing() {
		SnmpDataCollector collector = new SnmpDataCollector();
		collector.setProbeFilePath(new File(folder.getRoot(), "absent.xml").getPath());
		assertTrue(collector.getVariablesByType("Configuration", "scalar").isEmpty());
	}
}
