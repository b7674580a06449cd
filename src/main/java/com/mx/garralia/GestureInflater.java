/*
 * Fills a list the caller passes in, only appending and never clearing it; a read failure prints
 * the trace and leaves the list untouched. The last word of each line is looked up as the name of
 * an id resource.
 */
package com.mx.garralia;

import android.content.Context;

import com.mx.garralia.appendix.R;
import com.mx.garralia.util.BackgroundHelper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the gestures from GestureManager.gestureFile, or from res/raw/gestures while that file is
 * missing. One gesture a line: its directions as digits (0 right, 1 left, 2 down, 3 up), a space
 * and the name of its command id, e.g. "20 gesture_close_tab".
 */
final class GestureInflater {
	private final Context context;

	GestureInflater(Context context) {
		this.context = context;
	}

	final void inflate(List<GestureInfo> gestures) {
		String text;
		try {
			InputStream in = GestureManager.gestureFile.isFile() ? new FileInputStream(GestureManager.gestureFile)
					: context.getResources().openRawResource(R.raw.gestures);
			text = BackgroundHelper.readStream(in);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		for (String line : text.split("\n")) {
			// Trimming removes carriage returns and surrounding blanks; a line without exactly two
			// words, or whose name gives no id (getIdentifier returns 0), is skipped.
			String[] parts = line.trim().split("\\s+");
			int command = context.getResources().getIdentifier(parts[parts.length - 1], "id", context.getPackageName());
			if (parts.length == 2 && command != 0) {
				List<Integer> directions = new ArrayList<Integer>();
				for (char c : parts[0].toCharArray()) {
					// Each char minus '0' gives its digit, so "20" becomes [2, 0]; no character is
					// checked.
					directions.add(c - '0');
				}
				gestures.add(new GestureInfo(directions, command));
			}
		}
	}
}
