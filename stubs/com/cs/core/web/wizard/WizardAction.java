package com.cs.core.web.wizard;

import com.cs.core.web.wizard.data.WizardActionResult;
import com.cs.core.web.wizard.data.WizardData;

import java.util.Locale;

/**
 * Stand-in for the monitoring platform's wizard action: the wizard calls process when the user
 * finishes a step.
 */
public abstract class WizardAction {

	protected WizardData wizardData;

	public WizardAction(WizardData wizardData) {
		this.wizardData = wizardData;
	}

	public abstract WizardActionResult process(Locale locale);
}
