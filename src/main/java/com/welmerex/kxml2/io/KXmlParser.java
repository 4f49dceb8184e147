package com.welmerex.kxml2.io;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

/**
 * The kXML 2 pull parser, which also tells where in the source each event lies: after next(),
 * {@link #start} is the character offset where the event begins (the '<' of a tag, the first
 * character of a text) and {@link #end} the offset just after it. The offsets count characters
 * of the text given to setInput, line breaks as they stand there.
 */
public class KXmlParser extends org.kxml2.io.KXmlParser {

	/** Offset of the first character of the current event. */
	public int start = 0;

	/** Offset just after the last character of the current event. */
	public int end = 0;

	private String src_ = "";

	/** Offset of the first character of each line (index 0 is line 1). */
	private int[] lineStarts_ = new int[] { 0 };

	@Override
	public void setInput(Reader reader) throws XmlPullParserException {
		if (reader == null) {
			super.setInput(null);
			return;
		}
		StringBuilder sb = new StringBuilder();
		char[] buf = new char[4096];
		try {
			int n;
			while ((n = reader.read(buf)) > 0) {
				sb.append(buf, 0, n);
			}
		} catch (IOException e) {
			throw new XmlPullParserException(e.toString());
		}
		src_ = sb.toString();
		ArrayList<Integer> starts = new ArrayList<Integer>();
		starts.add(0);
		int len = src_.length();
		for (int i = 0; i < len; i++) {
			char c = src_.charAt(i);
			if (c == '\r') {
				if (i + 1 < len && src_.charAt(i + 1) == '\n') {
					i++;
				}
				starts.add(i + 1);
			} else if (c == '\n') {
				starts.add(i + 1);
			}
		}
		lineStarts_ = new int[starts.size()];
		for (int i = 0; i < lineStarts_.length; i++) {
			lineStarts_[i] = starts.get(i);
		}
		start = 0;
		end = 0;
		super.setInput(new StringReader(src_));
	}

	@Override
	public int next() throws XmlPullParserException, IOException {
		int prevEnd = end;
		int type = super.next();
		end = currentOffset();
		switch (type) {
		case START_TAG:
		case END_TAG:
			int lt = src_.lastIndexOf('<', end - 1);
			start = lt < 0 ? prevEnd : lt;
			break;
		case END_DOCUMENT:
			end = src_.length();
			start = end;
			break;
		default:
			start = skipMarkup(prevEnd, end);
			break;
		}
		return type;
	}

	/** The offset kXML has read up to, from its line and column. */
	private int currentOffset() {
		int line = getLineNumber();
		int col = getColumnNumber();
		if (line < 1) {
			return 0;
		}
		if (line > lineStarts_.length) {
			return src_.length();
		}
		// kXML counts the columns of the first line from 0 and those of the others from 1.
		int off = lineStarts_[line - 1] + (line == 1 ? col : col - 1);
		if (off < 0) {
			off = 0;
		}
		return Math.min(off, src_.length());
	}

	/** Skips the comments and processing instructions that next() passed over before a text. */
	private int skipMarkup(int from, int limit) {
		int pos = from;
		while (pos < limit) {
			int close;
			if (src_.startsWith("<!--", pos)) {
				close = src_.indexOf("-->", pos + 4);
				if (close < 0) {
					break;
				}
				pos = close + 3;
			} else if (src_.startsWith("<?", pos)) {
				close = src_.indexOf("?>", pos + 2);
				if (close < 0) {
					break;
				}
				pos = close + 2;
			} else {
				break;
			}
		}
		return Math.min(pos, limit);
	}
}
