import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The platform's global settings: conf/global.properties under app.home, read anew on each
 * getInstance().
 */
public class GlobalConfig {

	private final Properties properties;

	private GlobalConfig(Properties properties) {
		this.properties = properties;
	}

	/**
	 * Each call rereads the file, so an edit shows on the next call; a missing or unreadable file
	 * throws IOException rather than giving empty settings.
	 */
	public static GlobalConfig getInstance() throws IOException {
		return new GlobalConfig(load("global.properties"));
	}

	public String getProperty(String key) {
		return properties.getProperty(key);
	}

	/**
	 * Reads conf/fileName under the folder named by the system property app.home, or under the
	 * working directory when it is unset.
	 */
	static Properties load(String fileName) throws IOException {
		Properties properties = new Properties();
		try(InputStream in = new FileInputStream(new File(System.getProperty("app.home", "."), "conf/" + fileName))) {
			properties.load(in);
		}
		return properties;
	}
}
