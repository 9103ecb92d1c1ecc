package com.cs.core.web.wizard.data;

import com.cs.core.probe.conf.ProbeConfig;
import com.cs.web.probe.admin.ProbeValidator;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the monitoring platform's wizard data: the user's locale, the values typed into the
 * wizard's fields, the probe config being edited (null for a new probe) and the validator.
 */
public class WizardData {

	private final Locale locale;
	private final Map<String, String> fieldValues = new HashMap<>();
	private ProbeConfig probeConfig;
	private ProbeValidator validator;

	public WizardData(Locale locale) {
		this.locale = locale;
	}

	public Locale getLocale() {
		return locale;
	}

	public String getFieldValue(String name) {
		return fieldValues.get(name);
	}

	public void setFieldValue(String name, String value) {
		fieldValues.put(name, value);
	}

	public ProbeConfig getProbeConfig() {
		return probeConfig;
	}

	public void setProbeConfig(ProbeConfig probeConfig) {
		this.probeConfig = probeConfig;
	}

	public ProbeValidator getValidator() {
		return validator;
	}

	public void setValidator(ProbeValidator validator) {
		this.validator = validator;
	}
}
