/**
 * Writes each message as one line to standard output: the level, the context and the message
 * formatted with its arguments.
 */
public class Logger {

	public static void info(LogContext context, String message, Object... args) {
		log("INFO", context, message, args);
	}

	public static void debug(String message, Object... args) {
		log("DEBUG", null, message, args);
	}

	public static void debug(LogContext context, String message, Object... args) {
		log("DEBUG", context, message, args);
	}

	public static void error(String message, Object... args) {
		log("ERROR", null, message, args);
	}

	public static void error(LogContext context, String message, Object... args) {
		log("ERROR", context, message, args);
	}

	public static void trace(Throwable t, String message, Object... args) {
		trace(t, null, message, args);
	}

	/**
	 * Logs the message at level TRACE, followed by the stack trace of t.
	 */
	public static void trace(Throwable t, LogContext context, String message, Object... args) {
		log("TRACE", context, message, args);
		// The stack trace also goes to standard output, right after the TRACE line.
		t.printStackTrace(System.out);
	}

	private static void log(String level, LogContext context, String message, Object[] args) {
		// With no arguments the message is printed as is, so a % in it is harmless; with arguments
		// it is a String.format pattern, and a stray % throws.
		String text = args.length == 0 ? message : String.format(message, args);
		System.out.println(level + " [" + (context == null ? "-" : context) + "] " + text);
	}
}
