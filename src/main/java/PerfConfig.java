import java.io.IOException;

/**
 * The probe's settings: conf/perf.properties under app.home.
 */
public class PerfConfig {

	/**
	 * Gives defaultValue when the file or the key is missing.
	 */
	public static String getPerfConfigVal(String key, String defaultValue) {
		// Rereads the file on every call; a read failure is logged, never thrown.
		try {
			return GlobalConfig.load("perf.properties").getProperty(key, defaultValue);
		} catch(IOException e) {
			Logger.error(LogContext.UCP, "PerfConfig : getPerfConfigVal - Unable to read perf.properties for [%s]", key);
			return defaultValue;
		}
	}
}
