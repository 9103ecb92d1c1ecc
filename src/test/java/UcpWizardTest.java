/*
 * Runs the add-probe flow against a class-wide SnmpDeviceAgent. When UcpWizardAction.process
 * accepts the form, it leaves a started verifier in WizardData, which the tests join before
 * reading its status. @After empties the static saved-probe list and clears app.home, because both
 * outlive a single test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cs.core.probe.conf.ProbeConfig;
import com.cs.core.web.wizard.api.ValidatorStatusEnum;
import com.cs.core.web.wizard.data.WizardActionResult;
import com.cs.core.web.wizard.data.WizardData;
import com.cs.web.probe.admin.ProbeValidator;

import java.util.Locale;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The add probe wizard's action and the verifier it starts, as the host runs them.
 */
public class UcpWizardTest {

	private static SnmpDeviceAgent agent;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void startDevice() throws Exception {
		agent = new SnmpDeviceAgent("stubs/cb500-device.txt", 0);
	}

	@AfterClass
	public static void stopDevice() throws Exception {
		agent.close();
	}

	@After
	public void forgetProbes() {
		ProbeConfig.getSavedProbes().clear();
		System.clearProperty("app.home");
	}

	private WizardData wizard(String chassisModel) {
		WizardData wizardData = new WizardData(Locale.ENGLISH);
		wizardData.setFieldValue("SiteName", "Lab");
		wizardData.setFieldValue("IPAddress", "127.0.0.1");
		wizardData.setFieldValue("PortNumber", String.valueOf(agent.getPort()));
		wizardData.setFieldValue("SNMPVersion", "v2c");
		wizardData.setFieldValue("CommunityString", "public");
		wizardData.setFieldValue("ChassisModel", chassisModel);
		return wizardData;
	}

	private ProbeValidator verify(WizardData wizardData) throws InterruptedException {
		// With a null step list, the validator calls process() once. start then join runs the
		// check to the end on its own thread, so the status is final when read.
		ProbeValidator validator = new UcpConnectionVerifier(wizardData, null, 1);
		validator.start();
		validator.join();
		return validator;
	}

	@Test
	public void newProbeStartsVerifierThatPasses() throws Exception {
		WizardData wizardData = wizard("CB500");
		assertTrue(new UcpWizardAction(wizardData).process(Locale.ENGLISH).getStatus());
		ProbeValidator validator = wizardData.getValidator();
		// join on a thread that never started returns at once and leaves the status Running, so
		// Passed shows the action started the verifier.
		validator.join();
		assertEquals(ValidatorStatusEnum.Passed, validator.getStatus());
	}

	@Test
	public void savedProbeWithSameSiteAndAddressRefusesNewProbeButNotEdit() {
		// The saved probe has only SiteName and IPAddress. Its refusing the new probe shows that
		// no other field the wizard fills is compared.
		ProbeConfig saved = new ProbeConfig("UCP");
		saved.setFieldValue("SiteName", "Lab");
		saved.setFieldValue("IPAddress", "127.0.0.1");
		saved.save();
		WizardData wizardData = wizard("CB500");
		WizardActionResult result = new UcpWizardAction(wizardData).process(Locale.ENGLISH);
		assertFalse(result.getStatus());
		assertEquals("UCPE_PROBE_WITH_SAME_DETAILS_IS_ALREADY_FOUND", result.getMessage());
		// After a refusal, no verifier is set.
		assertNull(wizardData.getValidator());

		// With the saved probe as the one being edited, the same values pass, so a probe is not
		// refused for matching itself.
		wizardData.setProbeConfig(saved);
		assertTrue(new UcpWizardAction(wizardData).process(Locale.ENGLISH).getStatus());
	}

	@Test
	public void modelTheDeviceLacksFails() throws Exception {
		ProbeValidator validator = verify(wizard("CB2000"));
		assertEquals(ValidatorStatusEnum.Failed, validator.getStatus());
		assertTrue(validator.getMessage(), validator.getMessage().contains("UCPE_CHASSIS_MODEL_CB2000_NOT_FOUND_<COL>"));
	}

	@Test
	public void unreadableGlobalConfigFails() throws Exception {
		// The temporary folder has no conf/global.properties, so GlobalConfig cannot load. The
		// verifier is expected to end Failed with the generic connection message.
		System.setProperty("app.home", folder.getRoot().getPath());
		ProbeValidator validator = verify(wizard("CB500"));
		assertEquals(ValidatorStatusEnum.Failed, validator.getStatus());
		assertEquals("<p style='color:red'><u>UCPE_UNABLE_TO_CONNECT_NETWORK_DEVICE</u></p>", validator.getMessage());
	}
}
