package com.cs.core.web.wizard.data;

/**
 * Stand-in for the monitoring platform's data of one repeated wizard step.
 */
public class WizardRepetitiveStepData {
}
