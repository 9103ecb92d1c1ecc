package com.cs.core.i18n;

import java.util.Locale;

/**
 * Stand-in for the monitoring platform's message lookup. There is no message bundle here, so the
 * key itself, formatted with the arguments, is the message.
 */
public class AppMessages {

	public static String get(Locale locale, String key, Object... args) {
		return args.length == 0 ? key : String.format(locale, key, args);
	}
}
