/*
 * Builds the browser's address bar: a ProgressTextView that wraps an auto-complete URL editor
 * between a search-engine button and a clear button, plus a control button, a more button and two
 * context menus. The static helpers take the panel as an argument: text changes go to the
 * listener, and a submitted URL is reported, shown and recorded. Load progress enters through
 * setProgress, which picks a mode. setMode then drives the progress animation and sets the control
 * button's drawable level. Themed drawables are reloaded on each skin_broadcast.
 */
package com.mx.garralia.baseui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.garralia.AutoCompleteTextEditor;
import com.mx.garralia.SkinManager;
import com.mx.garralia.addons.AddonChecker;
import com.mx.garralia.appendix.R;
import com.mx.garralia.statistics.StatisticsManager;
import com.mx.braretro.ActionReceiver;
import com.mx.braretro.BroadcastCenter;
import com.mx.braretro.CommandHandler;
import com.mx.braretro.MxContextMenu;
import com.mx.braretro.MxMenuInflater;
import com.mx.braretro.MxMenuItem;
import com.mx.braretro.ThemeManager;

import java.lang.ref.WeakReference;

public class AddressPanel extends LinearLayout implements ActionReceiver {
    CommandHandler callback;
    ProgressTextView progressEditor;
    ImageView moreButton;
    ImageView searchEngineButton;
    private ImageView controlButton;
    ImageView clearButton;
    /**
     * Current mode, 0 to 3, changed only by setMode and also used as the control button's drawable
     * level; setProgress picks 1 mid-load, 2 at full and 3 at zero or below.
     */
    int mode = 0;
    MxContextMenu functionMenu;
    MxContextMenu contextMenu;
    private MxMenuInflater menuInflater;
    /**
     * Weak, so the panel does not keep the listener alive; getListener returns null once it is
     * collected, and every caller checks for that.
     */
    private WeakReference<AddressPanelListener> listenerRef;

    static void notifyTextChanged(AddressPanel panel, Editable editable) {
        AddressPanelListener listener = panel.getListener();
        if (listener != null) {
            listener.updateAddressPanelMode(editable);
        }
    }

    /**
     * Keeps the current icon when the skin has none for this item's id.
     */
    static void updateSearchEngineIcon(AddressPanel panel, MxMenuItem item) {
        Drawable icon = SkinManager.getInstance().getIcon(item.getId());
        if (icon != null) {
            panel.searchEngineButton.setImageDrawable(icon);
        }
    }

    static void setCursorActive(AddressPanel panel, boolean active) {
        panel.updateEditorCursor(active);
    }

    // Opens the typed address, or warns when nothing was entered.
    static void submitAddress(AddressPanel panel) {
        String url = panel.progressEditor.getTextView().getText().toString();
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(panel.getContext(), panel.getContext().getText(R.string.address_panel_error_empty),
                    Toast.LENGTH_SHORT).show();
        } else {
            // The listener gets the URL with false, and the keyboard is hidden, only if the
            // listener still exists; the URL is shown and recorded either way.
            AddressPanelListener listener = panel.getListener();
            if (listener != null) {
                listener.onUrlSubmitted(url, false);
                panel.hideInput();
            }
            panel.setUrl(url);
            StatisticsManager.getInstance().record(1, url);
        }
    }

    public AddressPanel(Context context, AddressPanelListener listener, CommandHandler callback) {
        super(context);
        this.callback = callback;
        menuInflater = new MxMenuInflater(context);
        // Must run before any findViewById, which looks up views from this layout.
        inflate(context, R.layout.address_panel_layout, this);
        listenerRef = new WeakReference<AddressPanelListener>(listener);

        progressEditor = (ProgressTextView) findViewById(R.id.address_editor_with_progress);
        AutoCompleteTextEditor textEditor = new AutoCompleteTextEditor(getContext());
        textEditor.setBackgroundDrawable(null);
        textEditor.setSingleLine();
        // URI input with auto-complete suits address typing; the drop-down spans the full width
        // and hangs from the progress view, not the bare editor.
        textEditor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI
                | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
        textEditor.setDropDownWidth(LayoutParams.FILL_PARENT);
        textEditor.setDropDownAnchor(R.id.address_editor_with_progress);


        textEditor.setOnItemClickListener(
                new EditorItemClickListener(this, textEditor));
        textEditor.setOnClickListener(new EditorClickListener(this));

        textEditor.setOnKeyListener(new EditorKeyListener(this));
        textEditor.addTextChangedListener(new EditorTextWatcher(this));

        // Comes after the editor's listeners because setTextView wraps the touch and focus
        // listeners the text view already has. It also removes every child, so the clear and
        // search-engine buttons are added only afterwards.
        progressEditor.setTextView(textEditor);
        
        // Needs the text view set above; the editor starts inactive, with no cursor and no
        // suggestions.
        updateEditorCursor(false);


        moreButton = (ImageView) findViewById(R.id.show_more_function_btn);
        moreButton.setOnClickListener(new MoreButtonClickListener(this));

        // Inflated without a parent and inserted at index 0 below, so the row reads search-engine
        // button, editor, clear button.
        searchEngineButton = (ImageView) inflate(context,
                R.layout.address_search_engine, null);
        searchEngineButton.setOnClickListener(new SearchEngineClickListener(this));

        controlButton = (ImageView) findViewById(R.id.control_btn);
        controlButton.setOnClickListener(new ControlButtonClickListener(this));

        clearButton = new ImageView(getContext());
        clearButton.setBackgroundResource(R.drawable.search_back_delete);
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(new ClearButtonClickListener(this));


        progressEditor.addView(clearButton);
        progressEditor.addView(searchEngineButton, 0);

        // applySkin uses controlButton and moreButton, so both are found before this.
        BroadcastCenter.getInstance().register("skin_broadcast", this);
        applySkin();

        SkinManager.getInstance().init(context);

        // Each menu object must exist before the next call fills in its items.
        functionMenu = new FunctionMenuCallback(this, this,
                (int) getContext().getResources().getDimension(
                        R.dimen.addr_function_context_menu_width));
        inflateMenu();

        contextMenu = new ContextMenuCallback(this, this,
                (int) getContext().getResources().getDimension(
                        R.dimen.addr_context_menu_width));
        registerContextMenu();
        
        Drawable d = SkinManager.getInstance().getDefaultIcon();
        if (d != null) {
            searchEngineButton.setImageDrawable(d);
        }
    }

    final AddressPanelListener getListener() {
        return listenerRef != null ? listenerRef.get() : null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        
		// On a layout change while visible, the offset is the gap between the panel's bottom and
		// the editor's bottom on screen, so suggestions open below the whole panel; a panel bottom
		// of 120 and an editor bottom of 100 give 20.
		if (changed && getVisibility() == VISIBLE) {
			TextView editor = progressEditor.getTextView();
			
			if (editor instanceof AutoCompleteTextEditor) {
				AutoCompleteTextEditor autoCompleteEditor = (AutoCompleteTextEditor) editor;
				Rect parentRect = new Rect();
				Rect editorRect = new Rect();
				getGlobalVisibleRect(parentRect);
				progressEditor.getGlobalVisibleRect(editorRect);
				autoCompleteEditor.setDropDownVerticalOffset(parentRect.bottom
						- editorRect.bottom);
			}
		}
    }
    
    /**
     * Active shows the cursor and sets threshold 0 so suggestions filter as text is typed;
     * inactive hides it and uses Integer.MAX_VALUE, which no text length reaches, so suggestions
     * stay closed.
     */
    private void updateEditorCursor(boolean active) {
 	    TextView editor = progressEditor.getTextView();
 	    editor.setCursorVisible(active);
 	    if (editor instanceof AutoCompleteTextView) {
 	    	((AutoCompleteTextView) editor).setThreshold(active ? 0 : Integer.MAX_VALUE);
    	}
    }

    public final void setUrl(CharSequence url) {
        clearButton.setVisibility(View.GONE);
        progressEditor.getTextView().setText(url);
        updateEditorCursor(false);
    }


    public final void setHintText(CharSequence hintText) {
        progressEditor.getTextView().setHint(hintText);
    }

    /**
     * With a max of 100: 0 sets mode 3, then draws 0; 50 first sets mode 1 (resetting progress and
     * starting the animation), then draws 50; a later 70 only draws 70; 100 sets mode 2 and
     * returns before drawing, leaving the 0 that setMode set.
     */
    public final void setProgress(int progress) {
		if (progress <= 0) {
			setMode(3);
		} else if (progress >= progressEditor.getMaxProgress()) {
			setMode(2);
			return;
		} else if (mode != 1) {
			setMode(1);
		}

		progressEditor.setProgress(progress);
	}

    /**
     * Always makes the panel visible. Modes 0, 2 and 3 clear progress and stop the animation, mode
     * 1 clears progress, hides the clear button and starts it, and other values only change the
     * level.
     */
    public final void setMode(int newMode) {
        setVisibility(VISIBLE);

        mode = newMode;
        if (newMode == 2
        		|| newMode == 0
        		|| newMode == 3) {
            progressEditor.setProgress(0);
            progressEditor.stopAnimation();
        } else if (newMode == 1) {
            progressEditor.setProgress(0);
            clearButton.setVisibility(View.GONE);
            progressEditor.startAnimation();
        }

        controlButton.getDrawable().setLevel(newMode);
    }

    public final int getMode() {
        return mode;
    }
    
    final void hideInput() {
        InputMethodManager inputMethodManager = (InputMethodManager)getContext(). 
        getSystemService(Context.INPUT_METHOD_SERVICE); 
        inputMethodManager.hideSoftInputFromWindow(progressEditor.getTextView().getWindowToken(), 0);
    }

    /**
     * Reads every drawable from ThemeManager at call time, so calling it again after a skin change
     * restyles the panel in place.
     */
    private void applySkin() {
    	setBackgroundDrawable(ThemeManager.getInstance().getDrawable(R.drawable.addr_panel_bg));
    	progressEditor.setBackgroundDrawable(ThemeManager.getInstance().getDrawable(R.drawable.addr_input_bg));
    	controlButton.setImageDrawable(ThemeManager.getInstance().getDrawable(R.drawable.addr_btn_change));
    	controlButton.setBackgroundDrawable(ThemeManager.getInstance().getDrawable(R.drawable.addr_btn_bg));
    	moreButton.setImageDrawable(ThemeManager.getInstance().getDrawable(R.drawable.addr_function_bg));
    	moreButton.setBackgroundDrawable(ThemeManager.getInstance().getDrawable(R.drawable.addr_btn_bg));
    }

	@Override
	public void onReceiveAction(Context context, Intent intent) {
		if (intent.getAction().equals("skin_broadcast")) {
			applySkin();
		}
	}

	final void registerContextMenu() {
		SkinManager.getInstance().fillMenu(getContext(), contextMenu);
	}

	/**
	 * Items from the XML menu come first, then add-on items for the c_menu_addr slot are appended.
	 */
	final void inflateMenu() {
		menuInflater.inflate(R.xml.browser_address_function_menu, functionMenu);
        AddonChecker.addMenuItems(functionMenu, "c_menu_addr");
	}
}
