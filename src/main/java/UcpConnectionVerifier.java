/*
 * Runs the UCP connection test for the add-probe wizard. process reads the customer name from
 * global configuration, along with the entered address, model, port, version and community fields.
 * It passes them to UcpConnectionUtil.testConnection2. On failure it stores that method's HTML
 * message and a failed status in the inherited fields; on success it leaves status and message
 * unchanged.
 */
import com.cs.core.i18n.AppMessages;
import com.cs.core.probe.conf.ProbeConfig;
import com.cs.core.web.wizard.api.ValidatorStatusEnum;
import com.cs.core.web.wizard.data.WizardData;
import com.cs.core.web.wizard.data.WizardRepetitiveStepData;
import com.cs.web.probe.admin.ProbeValidator;

import java.util.List;
import java.util.Locale;

import org.apache.click.Context;

/**
 * class used by Add Probe Wizard to test device configuration.
 * 
 *
 */
public class UcpConnectionVerifier extends ProbeValidator implements WizardValidator{

	public UcpConnectionVerifier(WizardData wizardData, List<WizardRepetitiveStepData> repetitiveDataList, int type) {
		// Passes the probe type and the site name and IP address field keys to the base validator.
		super(wizardData, repetitiveDataList, type, "UCP", new String[]{SnmpVersion.SITENAME.getValue(), SnmpVersion.IPADDRESS.getValue()}); 
	}

	@Override
	protected void process(WizardRepetitiveStepData data) throws InterruptedException {
	}

	@Override
	protected void process() throws InterruptedException {
		
		Logger.info(LogContext.UCP, "Enetered UcpConnectionVerifier process()");
		Locale locale = this.wizardData.getLocale();
		String errorMessage = "<p style='color:red'><u>" + AppMessages.get(locale, "UCPE_UNABLE_TO_CONNECT_NETWORK_DEVICE") +"</u></p>";
		String customerName = "";

		try {

			// Any failure reading the customer name fails validation with the generic connect
			// error before any SNMP traffic.
			customerName = GlobalConfig.getInstance().getProperty("CustomerName");
		} catch(Exception e) {
			Logger.trace(e, LogContext.UCP, "UcpConnectionVerifier: process - Exception while reading the siteName from GlobalConfig instance.");
			super.message = errorMessage;
			super.status = ValidatorStatusEnum.Failed;
			return;

		}
		String ipAddress = getFieldValue(SnmpVersion.IPADDRESS.getValue()).trim();
		String chassisModel = getFieldValue(UcpConstants.CHASSIS_MODEL_KEY).trim();
		String portNumber = getFieldValue("PortNumber");
		String snmpVersion = getFieldValue(UcpConstants.SNMP_VERSION_KEY).trim();
		String communityString = getFieldValue("CommunityString").trim();
		
		StringBuilder snmpTestMessage = new StringBuilder();

		boolean result = UcpConnectionUtil.testConnection2(customerName, ipAddress, portNumber, chassisModel, snmpVersion, communityString, snmpTestMessage, locale );
		
		if(!result) {

			// Falls back to a generic unknown-error text if the test left no message.
			if(snmpTestMessage.length() == 0) {
				
				snmpTestMessage.append(AppMessages.get(locale, "UCPR_UNKONWN_ERROR"));
			}
			super.message = snmpTestMessage.toString();
			super.status = ValidatorStatusEnum.Failed;
			return;
		}

		Logger.info(LogContext.UCP, "UcpConnectionVerifier: process - Exit from  UcpConnectionVerifier process()");
	}

	@Override
	public boolean test(ProbeConfig config, StringBuilder message, Context context) {
		Logger.debug("UcpConnectionVerifier::test() => Entered.");
		return true;
	}
}
