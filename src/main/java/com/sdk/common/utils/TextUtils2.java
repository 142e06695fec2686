/*
 * Static helpers for cutting a byte array at a marker, splitting serial port paths into a base
 * name and a number, word-wrapping text and dumping a Bundle as key:value lines.
 */
package com.sdk.common.utils;

import android.os.Bundle;

import com.google.common.primitives.Bytes;

import app.util.codec.ByteUtils2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextUtils2 {
	/**
	 * Example: {1, 2, 0, 3} with find 0 gives {1, 2}.
	 */
	public static byte[] copyUntil(byte[] array, byte find) {
		if (array == null || !Bytes.contains(array, find))
			return new byte[]{};

		final int index = Bytes.indexOf(array, find);

		return Arrays.copyOf(array, index);
	}

	public static String getPortBaseName(String portPath) {
		// The whole path must be letters and slashes followed by optional digits. "/dev/ttyS1"
		// gives "/dev/ttyS", and anything else falls back to the default.
		Matcher matcher = Pattern.compile("([A-Za-z/]+)[0-9]*").matcher(portPath);
		if (matcher.matches()) {
			return matcher.group(1);
		}
		return "/dev/ttyUsb";
	}

	public static int getPortNumber(String portName) {
		// "/dev/ttyS3" gives 3, and a path without trailing digits gives 1. A digit run too large
		// for int makes the Integer constructor throw NumberFormatException.
		Matcher matcher = Pattern.compile("[A-Za-z/]+([0-9]+)").matcher(portName);
		if (matcher.matches()) {
			return new Integer(matcher.group(1));
		}
		return 1;
	}

	public static String[] splitText(String text, int maxLength) {
		if (text.length() <= maxLength)
			return new String[] { text };

		ArrayList<String> strings = new ArrayList<>();

		String nextPart;
		while (text.length() > maxLength) {
			nextPart = text.substring(0, maxLength);

			// The text breaks at the last space inside the window and that space is dropped; with
			// no space it is cut at maxLength. "hello world foo" with 8 gives "hello", "world",
			// "foo".
			int lastSpaceIndex = nextPart.lastIndexOf(" ");

			if (lastSpaceIndex >= 0) {
				nextPart = nextPart.substring(0, lastSpaceIndex);
				text = text.substring(nextPart.length() + 1);
			} else {
				text = text.substring(nextPart.length());
			}

			strings.add(nextPart);
		}
		strings.add(text);

		return strings.toArray(new String[0]);
	}

	public static String bundleToString(Bundle bundle) {
		return bundleToString(bundle, 1);
	}

	// sortingMode 1 sorts the keys ascending, 2 descending, any other value keeps the key set's order
	public static String bundleToString(Bundle bundle, int sortingMode) {
		if (bundle == null ||
				bundle.keySet().isEmpty())
			return "";

		StringBuilder stringBuilder = new StringBuilder();
		Object item;

		List<String> keys = new ArrayList<String>(bundle.keySet());
		if (sortingMode == 1)
			Collections.sort(keys, (obj1, obj2) -> obj1.compareTo(obj2));
		else if (sortingMode == 2)
			Collections.sort(keys, Collections.reverseOrder());

		for (String key : keys) {
			// Example: {b=2, a=1} with the default ascending order gives "a:1\nb:2", because the
			// trailing newline is removed below.
			stringBuilder.append(key).append(":");
			item = bundle.get(key);
			if (item instanceof byte[])
				stringBuilder.append(ByteUtils2.toHex((byte[])item));
			else
				stringBuilder.append(item);
			stringBuilder.append("\n");
		}
		if (stringBuilder.length() > 0)
			stringBuilder.deleteCharAt(stringBuilder.length() - 1);

		return stringBuilder.toString();
	}
}
