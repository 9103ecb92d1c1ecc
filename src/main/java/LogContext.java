/**
 * The part of the probe a log line comes from.
 */
public enum LogContext {

	/**
	 * Printed between brackets in every log line; a null context prints as -.
	 */
	UCP, UCP_PROBE;
}
