/*
 * Dialog that drives find-in-page on a WebView. findNext compares the typed text with lastText to
 * decide between a new search and a step forward. The previous and close buttons use their own
 * listeners, and dismiss always clears the highlights.
 */
package com.mx.garralia.baseui;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.mx.garralia.appendix.R;

/**
 * Find in page: "find" searches the typed text in the web view (a new text from the start, the same
 * text the next match), "previous" goes back one match, "close" clears the matches.
 */
public class FindDialog extends Dialog
{
	
	/**
	 * Visible to the package so the button listeners can step through matches.
	 */
	WebView				webView;
	
	private EditText	findText;
	
	/**
	 * Text of the last search started, or null before any; the first non-empty text therefore
	 * always starts a new search.
	 */
	private String		lastText	= null;
	
	public FindDialog(Context context, WebView webview)
	{
		super(context);
		webView = webview;
		// requestWindowFeature must be called before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.find_dialog);
		findText = (EditText) findViewById(R.id.find_text);
		findViewById(R.id.find_next).setOnClickListener(new FindNextClickListener(this));
		findViewById(R.id.find_previous).setOnClickListener(new FindPreviousClickListener(this));
		findViewById(R.id.find_close).setOnClickListener(new DismissClickListener(this));
	}
	
	final void findNext()
	{
		String text = findText.getText().toString();
		// Empty text neither searches nor hides the keyboard.
		if (text.length() == 0)
			return;
		// Typing "cat" and tapping twice finds all matches on the first tap and moves to the next
		// match on the second.
		if (text.equals(lastText))
			webView.findNext(true);
		else
		{
			lastText = text;
			// findAllAsync searches in the background and highlights every match.
			webView.findAllAsync(text);
		}
		onFindDone();
	}
	
	/**
	 * After a search the keyboard goes away so the match can be seen.
	 */
	final void onFindDone()
	{
		InputMethodManager manager = (InputMethodManager) getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(findText.getWindowToken(), 0);
	}
	
	@Override
	public void dismiss()
	{
		// Matches are cleared before the dialog closes, so no highlight stays on the page.
		webView.clearMatches();
		super.dismiss();
	}
}
