/*
 * Small DOM helpers: parse logs the problem and gives null on any failure, and the getAttribute
 * overloads give the default only when the attribute is absent.
 */
import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XmlUtils {

	/**
	 * Returns null when the file can't be read or parsed.
	 */
	public static Document parse(File file) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		} catch(Exception e) {
			Logger.trace(e, "XmlUtils : parse - Failed to parse [%s]", file);
			return null;
		}
	}

	public static String getAttribute(Element element, String name, String defaultValue) {
		return element.hasAttribute(name) ? element.getAttribute(name) : defaultValue;
	}

	public static boolean getAttribute(Element element, String name, boolean defaultValue) {
		// A present attribute whose text is anything other than true, ignoring case, gives false
		// and not the default.
		return element.hasAttribute(name) ? Boolean.parseBoolean(element.getAttribute(name)) : defaultValue;
	}
}
