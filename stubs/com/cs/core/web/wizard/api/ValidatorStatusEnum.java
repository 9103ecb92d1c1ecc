package com.cs.core.web.wizard.api;

/**
 * Stand-in for the monitoring platform's states of a wizard validator.
 */
public enum ValidatorStatusEnum {

	Running, Passed, Failed;
}
