package com.cs.web.probe.admin;

import com.cs.core.probe.conf.ProbeConfig;
import com.cs.core.web.wizard.api.ValidatorStatusEnum;
import com.cs.core.web.wizard.data.WizardData;
import com.cs.core.web.wizard.data.WizardRepetitiveStepData;

import java.util.List;
import java.util.Objects;

/**
 * Stand-in for the monitoring platform's probe validator: a thread that the add probe wizard starts
 * to check the device, and whose status and message the wizard then shows.
 */
public abstract class ProbeValidator extends Thread {

	protected WizardData wizardData;
	protected String message = "";
	protected ValidatorStatusEnum status = ValidatorStatusEnum.Running;
	private final List<WizardRepetitiveStepData> repetitiveDataList;
	private final int type;
	private final String probeType;
	private final String[] uniqueFieldNames;

	public ProbeValidator(WizardData wizardData, List<WizardRepetitiveStepData> repetitiveDataList, int type, String probeType, String[] uniqueFieldNames) {
		this.wizardData = wizardData;
		this.repetitiveDataList = repetitiveDataList;
		this.type = type;
		this.probeType = probeType;
		this.uniqueFieldNames = uniqueFieldNames;
	}

	protected abstract void process() throws InterruptedException;

	protected abstract void process(WizardRepetitiveStepData data) throws InterruptedException;

	@Override
	public void run() {
		try {
			if(repetitiveDataList == null) {
				process();
			} else {
				for(WizardRepetitiveStepData data : repetitiveDataList) {
					process(data);
				}
			}
		} catch(InterruptedException e) {
			status = ValidatorStatusEnum.Failed;
		}
		if(status != ValidatorStatusEnum.Failed) {
			status = ValidatorStatusEnum.Passed;
		}
	}

	public String getFieldValue(String name) {
		return wizardData.getFieldValue(name);
	}

	/**
	 * True when a saved probe of this probe type has every unique field equal to the wizard's.
	 */
	public boolean hasProbeWithSameConfiguration() {
		for(ProbeConfig saved : ProbeConfig.getSavedProbes()) {
			if(!saved.getProbeType().equals(probeType)) {
				continue;
			}
			boolean same = true;
			for(String name : uniqueFieldNames) {
				same &= Objects.equals(saved.getFieldValue(name), getFieldValue(name));
			}
			if(same) {
				return true;
			}
		}
		return false;
	}

	public ValidatorStatusEnum getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
}
