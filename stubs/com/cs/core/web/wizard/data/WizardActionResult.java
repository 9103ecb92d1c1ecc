package com.cs.core.web.wizard.data;

/**
 * Stand-in for the monitoring platform's result of a wizard action.
 */
public class WizardActionResult {

	private String message;
	private boolean status;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean getStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}
}
