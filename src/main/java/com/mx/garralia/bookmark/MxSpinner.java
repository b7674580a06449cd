/*
 * Builds the chooser from an inflated layout plus a ListView inside a focusable PopupWindow. Tap
 * and row-pick handling live in SpinnerClickListener and SpinnerItemClickListener, which both
 * receive this view. The popup's dismiss listener restores the collapsed look, so every way of
 * closing passes through onDismiss. The owner supplies the adapter and the item listener, and
 * calls setText itself after a pick.
 */
package com.mx.garralia.bookmark;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mx.garralia.appendix.R;

/**
 * A drop-down chooser: selectionText shows the choice, a tap opens the list in a popup below it
 * (expandedView stands in for it meanwhile); picking a row or leaving the popup closes it.
 */
public final class MxSpinner extends FrameLayout implements PopupWindow.OnDismissListener
{
	/**
	 * Kept for the item listener class to read; nothing in this class calls it.
	 */
	AdapterView.OnItemClickListener itemClickListener;
	TextView selectionText;
	View expandedView;
	PopupWindow popupWindow;
	final ListView listView;

	public MxSpinner(Context context)
	{
		super(context);
		View.inflate(context, R.layout.bookmark_spinner, this);
		selectionText = (TextView) findViewById(R.id.bookmark_spinner_text);
		expandedView = findViewById(R.id.bookmark_spinner_expanded);
		selectionText.setOnClickListener(new SpinnerClickListener(this));
		listView = new ListView(context);
		listView.setOnItemClickListener(new SpinnerItemClickListener(this));
		SpinnerPopupLayout popupLayout = new SpinnerPopupLayout(this, context);
		popupLayout.addView(listView);
		popupWindow = new PopupWindow(popupLayout, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popupWindow.setOnDismissListener(this);
	}

	public void setAdapter(ListAdapter adapter)
	{
		listView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener)
	{
		itemClickListener = listener;
	}

	public void setText(CharSequence text)
	{
		// Both views get the text so the expanded view matches the collapsed one.
		selectionText.setText(text);
		((TextView) expandedView).setText(text);
	}

	static void dismissPopup(MxSpinner spinner)
	{
		spinner.popupWindow.dismiss();
	}

	/** However the popup closes, the choice shows again. */
	public void onDismiss()
	{
		expandedView.setVisibility(View.GONE);
		selectionText.setVisibility(View.VISIBLE);
	}
}
