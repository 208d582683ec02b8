package com.hg.android.CoreTypes;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A mutable dictionary read from and written to Apple XML property lists.
 * Plist values map to: dict -> NSDictionary, array -> ArrayList, string -> String,
 * integer -> Long, real -> Double, true/false -> Boolean (date and data are kept as their text).
 */
public class NSDictionary extends NSObject {

	private final Map<String, Object> map = new LinkedHashMap<String, Object>();

	public NSDictionary() {
	}

	/** Reads a plist from the application's assets; null if it is missing or unreadable. */
	public static NSDictionary dictionaryWithAsset(Context ctx, String path) {
		try {
			InputStream in = ctx.getAssets().open(path);
			try {
				return read(in);
			} finally {
				in.close();
			}
		} catch (IOException | XmlPullParserException | RuntimeException e) {
			return null;
		}
	}

	/** Reads a plist from the application's private files; null if it is missing or unreadable. */
	public static NSDictionary dictionaryWithContentsOfFile(Context ctx, String file) {
		try {
			InputStream in = ctx.openFileInput(file);
			try {
				return read(in);
			} finally {
				in.close();
			}
		} catch (IOException | XmlPullParserException | RuntimeException e) {
			return null;
		}
	}

	/** Writes this dictionary as an XML plist into the application's private files. */
	public void writeToFile(Context ctx, String file) {
		try {
			OutputStream out = ctx.openFileOutput(file, Context.MODE_PRIVATE);
			try {
				XmlSerializer s = Xml.newSerializer();
				s.setOutput(out, "UTF-8");
				s.startDocument("UTF-8", null);
				s.docdecl(" plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\"");
				s.startTag(null, "plist");
				s.attribute(null, "version", "1.0");
				writeValue(s, this);
				s.endTag(null, "plist");
				s.endDocument();
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new RuntimeException("cannot write " + file, e);
		}
	}

	public void setObject(String key, Object value) {
		map.put(key, value);
	}

	/** The value for key, or null if there is none. */
	public Object objectForKey(String key) {
		return map.get(key);
	}

	/** The value for key if it is of the given type, otherwise null. */
	public <T> T objectForKey(Class<T> cls, String key) {
		Object value = map.get(key);
		return cls.isInstance(value) ? cls.cast(value) : null;
	}

	public boolean hasKey(String key) {
		return map.containsKey(key);
	}

	public Set<String> getKeys() {
		return map.keySet();
	}

	/** A string, or a number or boolean as text; null if missing or a dict/array. */
	public String getStringValue(String key) {
		Object value = map.get(key);
		return value instanceof String || value instanceof Number || value instanceof Boolean ? value.toString() : null;
	}

	/** Numbers are truncated, numeric strings parsed; 0 if missing. */
	public int getIntValue(String key) {
		Object value = map.get(key);
		if (value instanceof Number) return ((Number) value).intValue();
		if (value instanceof String) return (int) Double.parseDouble(((String) value).trim());
		return 0;
	}

	/** 0 if missing. */
	public float getFloatValue(String key) {
		Object value = map.get(key);
		if (value instanceof Number) return ((Number) value).floatValue();
		if (value instanceof String) return Float.parseFloat(((String) value).trim());
		return 0;
	}

	/** Booleans as stored, numbers are true when not 0; false if missing. */
	public boolean getBooleanValue(String key) {
		Object value = map.get(key);
		if (value instanceof Boolean) return (Boolean) value;
		if (value instanceof Number) return ((Number) value).doubleValue() != 0;
		return false;
	}

	private static NSDictionary read(InputStream in) throws IOException, XmlPullParserException {
		XmlPullParser p = Xml.newPullParser();
		p.setInput(in, null);
		int type = p.next();
		while (type != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) type = p.next();
		if (type != XmlPullParser.START_TAG) return null;
		if ("plist".equals(p.getName())) {
			if (p.nextTag() != XmlPullParser.START_TAG) return null;
		}
		Object root = readValue(p);
		return root instanceof NSDictionary ? (NSDictionary) root : null;
	}

	/** Reads the element the parser stands on (a START_TAG) and leaves it on its END_TAG. */
	private static Object readValue(XmlPullParser p) throws IOException, XmlPullParserException {
		String tag = p.getName();
		if ("dict".equals(tag)) {
			NSDictionary dict = new NSDictionary();
			while (p.nextTag() == XmlPullParser.START_TAG) {
				if (!"key".equals(p.getName())) throw new XmlPullParserException("expected <key>, got <" + p.getName() + ">");
				String key = p.nextText();
				if (p.nextTag() != XmlPullParser.START_TAG) throw new XmlPullParserException("no value for key " + key);
				dict.map.put(key, readValue(p));
			}
			return dict;
		}
		if ("array".equals(tag)) {
			List<Object> list = new ArrayList<Object>();
			while (p.nextTag() == XmlPullParser.START_TAG) list.add(readValue(p));
			return list;
		}
		String text = p.nextText();
		if ("integer".equals(tag)) return Long.valueOf(text.trim());
		if ("real".equals(tag)) return Double.valueOf(text.trim());
		if ("true".equals(tag)) return Boolean.TRUE;
		if ("false".equals(tag)) return Boolean.FALSE;
		return text;
	}

	private static void writeValue(XmlSerializer s, Object value) throws IOException {
		if (value instanceof NSDictionary) {
			s.startTag(null, "dict");
			for (Map.Entry<String, Object> e : ((NSDictionary) value).map.entrySet()) {
				s.startTag(null, "key").text(e.getKey()).endTag(null, "key");
				writeValue(s, e.getValue());
			}
			s.endTag(null, "dict");
		} else if (value instanceof List) {
			s.startTag(null, "array");
			for (Object o : (List<?>) value) writeValue(s, o);
			s.endTag(null, "array");
		} else if (value instanceof Boolean) {
			String tag = (Boolean) value ? "true" : "false";
			s.startTag(null, tag).endTag(null, tag);
		} else if (value instanceof Float || value instanceof Double) {
			s.startTag(null, "real").text(value.toString()).endTag(null, "real");
		} else if (value instanceof Number) {
			s.startTag(null, "integer").text(value.toString()).endTag(null, "integer");
		} else {
			s.startTag(null, "string").text(String.valueOf(value)).endTag(null, "string");
		}
	}
}
