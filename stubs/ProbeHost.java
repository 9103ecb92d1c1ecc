import com.cs.core.probe.conf.ProbeConfig;
import com.cs.core.web.wizard.api.ValidatorStatusEnum;
import com.cs.core.web.wizard.data.WizardActionResult;
import com.cs.core.web.wizard.data.WizardData;
import com.cs.web.probe.admin.ProbeValidator;

import java.util.Collections;
import java.util.Locale;

/**
 * Plays the monitoring platform's part, and no more: the add probe wizard, with the fields taken
 * from conf/perf.properties, then one run of the probe scheduler, whose results it prints.
 */
public class ProbeHost {

	private static final String[] FIELDS = {"SiteName", "IPAddress", "PortNumber", UcpConstants.SNMP_VERSION_KEY, "CommunityString", UcpConstants.CHASSIS_MODEL_KEY};

	public static void main(String[] args) throws Exception {
		Locale locale = Locale.ENGLISH;
		WizardData wizardData = new WizardData(locale);
		ProbeConfig probeConfig = new ProbeConfig(UcpConstants.PROBE_TYPE);
		for(String field : FIELDS) {
			String value = PerfConfig.getPerfConfigVal(field, "");
			wizardData.setFieldValue(field, value);
			probeConfig.setFieldValue(field, value);
		}
		WizardActionResult result = new UcpWizardAction(wizardData).process(locale);
		System.out.println("wizard action: status=" + result.getStatus() + " message=" + result.getMessage());
		if(!result.getStatus()) {
			return;
		}
		ProbeValidator validator = wizardData.getValidator();
		validator.join();
		System.out.println("verifier: status=" + validator.getStatus() + " message=" + validator.getMessage());
		if(validator.getStatus() != ValidatorStatusEnum.Passed) {
			return;
		}
		probeConfig.save();

		UcpConfigurationProcessor processor = new UcpConfigurationProcessor(new ProbeContext(), probeConfig);
		processor.run();
		for(String resource : processor.getResources()) {
			System.out.println("resource " + resource);
			System.out.println("  configurations " + processor.getConfigurations().getOrDefault(resource, Collections.emptyMap()));
			System.out.println("  relations " + processor.getRelations().getOrDefault(resource, Collections.emptyList()));
			System.out.println("  events " + processor.getEvents().getOrDefault(resource, Collections.emptyMap()));
		}
	}
}
