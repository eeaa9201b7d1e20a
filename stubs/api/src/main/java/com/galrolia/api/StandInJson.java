/*
 * Parses by recursive descent with one shared cursor i; every number becomes a Double, and an
 * escape JSON does not define, such as \q, gives the bare character, where the JSON standard
 * rejects it.
 */
package com.galrolia.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the pure-Java stand-in for the native device-control library (see GalroliaJNI): reads
 * the JSON of its device file into maps, lists, strings, numbers (Double), booleans and null.
 */
final class StandInJson {

	private final String s;
	private int i;

	private StandInJson(String s) {
		this.s = s;
	}

	static Object parse(String text) {
		StandInJson p = new StandInJson(text);
		Object v = p.value();
		p.skip();
		if (p.i < p.s.length())
			throw p.error("end of text");
		return v;
	}

	private Object value() {
		skip();
		if (i >= s.length())
			throw error("a value");
		char c = s.charAt(i);
		if (c == '{') {
			Map<String, Object> m = new LinkedHashMap<>();
			i++;
			if (next('}'))
				return m;
			do {
				skip();
				String key = string();
				expect(':');
				m.put(key, value());
			} while (next(','));
			expect('}');
			return m;
		}
		if (c == '[') {
			List<Object> l = new ArrayList<>();
			i++;
			if (next(']'))
				return l;
			do
				l.add(value());
			while (next(','));
			expect(']');
			return l;
		}
		if (c == '"')
			return string();
		for (String word : new String[] { "true", "false", "null" })
			if (s.startsWith(word, i)) {
				i += word.length();
				return word.equals("null") ? null : Boolean.valueOf(word);
			}
		int start = i;
		while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0)
			i++;
		try {
			return Double.valueOf(s.substring(start, i));
		} catch (NumberFormatException e) {
			i = start;
			throw error("a value");
		}
	}

	private String string() {
		expect('"');
		StringBuilder b = new StringBuilder();
		while (i < s.length() && s.charAt(i) != '"') {
			char c = s.charAt(i++);
			if (c == '\\' && i < s.length()) {
				c = s.charAt(i++);
				switch (c) {
				case 'n' -> b.append('\n');
				case 't' -> b.append('\t');
				case 'r' -> b.append('\r');
				case 'b' -> b.append('\b');
				case 'f' -> b.append('\f');
				case 'u' -> {
					b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
					i += 4;
				}
				default -> b.append(c);
				}
			} else
				b.append(c);
		}
		expect('"');
		return b.toString();
	}

	private void skip() {
		while (i < s.length() && Character.isWhitespace(s.charAt(i)))
			i++;
	}

	private boolean next(char c) {
		skip();
		if (i < s.length() && s.charAt(i) == c) {
			i++;
			return true;
		}
		return false;
	}

	private void expect(char c) {
		if (!next(c))
			throw error("'" + c + "'");
	}

	private IllegalArgumentException error(String expected) {
		return new IllegalArgumentException("Expected " + expected + " at character " + i);
	}
}
