public class StringUtils {

	public static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}

	/**
	 * null gives ""; otherwise the value is trimmed and each run of whitespace becomes one space.
	 */
	public static String normalize(String value) {
		if(value == null) {
			return "";
		}
		// For example, "  a \t b " becomes "a b".
		return value.trim().replaceAll("\\s+", " ");
	}
}
