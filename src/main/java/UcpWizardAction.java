/*
 * Starts the UCP connection check when the add-probe wizard submits. It does not start the check
 * if a probe with the same details is found while the wizard holds no probe config.
 */
import com.cs.core.i18n.AppMessages;
import com.cs.core.web.wizard.WizardAction;
import com.cs.core.web.wizard.data.WizardActionResult;
import com.cs.core.web.wizard.data.WizardData;

import java.util.Locale;

/**
 * Wizard action for adding a UCP probe.
 * 
 *
 */
public class UcpWizardAction extends WizardAction{

	public UcpWizardAction(WizardData wizardData) {
		super(wizardData);
	}

	@Override
	public WizardActionResult process(Locale locale) {
		WizardActionResult wizardActionResult = new WizardActionResult();
		UcpConnectionVerifier validator = new UcpConnectionVerifier(super.wizardData, null, 1);
		
		if(validator.hasProbeWithSameConfiguration() && this.wizardData.getProbeConfig() == null){
			
			wizardActionResult.setMessage(AppMessages.get(locale, "UCPE_PROBE_WITH_SAME_DETAILS_IS_ALREADY_FOUND"));
			wizardActionResult.setStatus(false);
			return wizardActionResult;
		}
		//start validator
		super.wizardData.setValidator(validator);

		validator.start();
		// True only means the validator was registered and started; this result carries no
		// connection test outcome.
		wizardActionResult.setStatus(true);
		return wizardActionResult;
	}

}
