package com.welmerex.gaea.client.util;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads and writes a String map as XML: {@code <map><string name="key">value</string>...</map>}.
 * Both close the stream they are given.
 */
public class XmlUtils {

	public static HashMap<String, String> readMapXml(InputStream in) throws XmlPullParserException, IOException {
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG && "string".equals(parser.getName())) {
					String name = parser.getAttributeValue(null, "name");
					String value = parser.nextText();
					if (name != null) {
						map.put(name, value);
					}
				}
				event = parser.next();
			}
		} finally {
			in.close();
		}
		return map;
	}

	public static void writeMapXml(Map<String, String> map, OutputStream out) throws IOException {
		try {
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(out, "UTF-8");
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, "map");
			if (map != null) {
				for (Map.Entry<String, String> e : map.entrySet()) {
					if (e.getKey() == null || e.getValue() == null)
						continue;
					serializer.startTag(null, "string");
					serializer.attribute(null, "name", e.getKey());
					serializer.text(e.getValue());
					serializer.endTag(null, "string");
				}
			}
			serializer.endTag(null, "map");
			serializer.endDocument();
			serializer.flush();
		} finally {
			out.close();
		}
	}
}
