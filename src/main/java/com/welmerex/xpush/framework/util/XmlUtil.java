package com.welmerex.xpush.framework.util;

/**
 * Escapes text for XML attributes and content.
 */
public class XmlUtil {

	public static String toXmlText(String text) {
		StringBuilder sb = new StringBuilder();
		appendXmlText(sb, text);
		return sb.toString();
	}

	public static void appendXmlText(StringBuilder sb, String text) {
		if (text == null) {
			return;
		}
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			default:
				sb.append(c);
			}
		}
	}
}
