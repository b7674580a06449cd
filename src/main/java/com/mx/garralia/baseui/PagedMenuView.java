/*
 * Shows menu items in a bottom popup as swipeable pages of up to eight items, four per row, with a
 * row of tabs above them, one per page. initMenu builds a GridView for each page, backed by a
 * MenuPageAdapter over that page's slice and a MenuGridItemClickListener that maps clicks back to
 * the full list, and puts the grids into a SlidableScreen. Tab ids equal page indexes, so a tab
 * click scrolls to its page, and onPositionChanged repaints the old and new tabs when the screen
 * moves. Pages are built lazily on the first showAt, and a skin broadcast re-applies the themed
 * background.
 */
package com.mx.garralia.baseui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mx.garralia.appendix.R;
import com.mx.garralia.preferences.AppPreferences;
import com.mx.garralia.statistics.StatisticsReporter;
import com.mx.garralia.util.BackgroundHelper;
import com.mx.garralia.widget.OnPositionChangedListener;
import com.mx.garralia.widget.SlidableScreen;
import com.mx.braretro.ActionReceiver;
import com.mx.braretro.BroadcastCenter;
import com.mx.braretro.MenuPopup;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxMenuItem;
import com.mx.braretro.MxMenuItemImpl;
import com.mx.braretro.OnMxMenuItemClickListener;
import com.mx.braretro.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public final class PagedMenuView extends MenuPopup implements OnPositionChangedListener,
		ActionReceiver
{
	
	/**
	 * Holds the pages; MenuPageIndicatorClickListener scrolls it, showAt resets it before each
	 * show, and every initMenu replaces it.
	 */
	SlidableScreen			screen;
	
	private int				pageCount;
	
	/**
	 * Ids for each tab's label and marker, which onPositionChanged looks up inside that tab.
	 */
	private final int		textViewId				= 0x0F;
	
	private final int		imageViewId				= 0x10;
	
	/**
	 * Told after each dismissMenu; when it is null, nobody is told.
	 */
	MenuDismissListener		dismissListener			= null;
	
	private LinearLayout	indicatorLayout;
	
	private LinearLayout	contentLayout			= null;
	
	private View			rootView;
	
	/**
	 * One adapter per built page; while it is empty, showAt knows the pages have not been built
	 * yet.
	 */
	private List<MenuPageAdapter>				pages							= new ArrayList<MenuPageAdapter>();
	
	public PagedMenuView(ViewGroup anchor, OnMxMenuItemClickListener itemClickListener,
			MenuDismissListener menuDismissListener)
	{
		// context, items and itemClickListener, used here and by the helper listeners, are
		// inherited fields.
		super(anchor, itemClickListener, -1);
		dismissListener = menuDismissListener;
		rootView = View.inflate(context, R.layout.menu_main_view, null);
		contentLayout = (LinearLayout) rootView.findViewById(R.id.menu_main_content);
		indicatorLayout = (LinearLayout) rootView.findViewById(R.id.linearLayout_position);
		applyBackground();
		// Registered under the same action name that onReceiveAction checks, so a skin change
		// repaints the background.
		BroadcastCenter.getInstance().registerReceiver("skin_broadcast",  this);
	}
	@Override
	public void initMenu()
	{
		// A build after the first (items were added) replaces the pages and tabs of the last one.
		contentLayout.removeAllViews();
		indicatorLayout.removeAllViews();
		screen = new SlidableScreen(context);
		// each page shows at most 8 items
		pageCount = (int) Math.ceil(items.size()
				/ (float) 8);
		// With 17 items, 17/8f is 2.125, which rounds up to 3 pages; with no items, no pages are
		// built and showAt shows nothing.
		for (int i = 0; i < pageCount; i++)
		{
			GridView gridview = new GridView(context);
			gridview.setSelector(ThemeManager.getInstance().getDrawable(
					R.drawable.m_menu_item_bg));
			gridview.setColumnWidth((int) context.getResources().getDimension(
					R.dimen.menu_main_view_col_width));
			gridview.setGravity(Gravity.CENTER);
			gridview.setHorizontalSpacing((int) context.getResources().getDimension(
					R.dimen.menu_main_view_horizontal_Spacing));
			gridview.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			gridview.setNumColumns(4);
			// The listener gets the page index so it can turn a grid position back into a
			// full-list index.
			gridview.setOnItemClickListener(new MenuGridItemClickListener(
					this, i));
			MenuPageAdapter adapter = new MenuPageAdapter(this, i);
			gridview.setAdapter(adapter);
			pages.add(adapter);
			screen.addScreen(gridview);
			if (indicatorLayout != null)
			{
				LinearLayout linearLayout = new LinearLayout(
						context);
				linearLayout.setOrientation(LinearLayout.VERTICAL);
				linearLayout.setPadding(
						0,
						context.getResources().getDimensionPixelSize(R.dimen.main_menu_paddingtop),
						0, 0);
				linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT, 1.0f));
				ImageView imageView = new ImageView(context);
				imageView.setId(imageViewId);
				TextView txtView = new TextView(context);
				txtView.setGravity(Gravity.CENTER_HORIZONTAL);
				txtView.setTextColor(context.getResources().getColor(R.color.black));
				txtView.setId(textViewId);
				// The tab id is the page index, and MenuPageIndicatorClickListener passes it to
				// scrollToScreen, so the two must match.
				linearLayout.setId(i);
				// Only the first three pages get a label; any later tab shows empty text.
				switch (i)
				{
				case 0:
					txtView.setText(R.string.menu_commonly_used);
					break;
				case 1:
					txtView.setText(R.string.menu_tool);
					break;
				case 2:
					txtView.setText(R.string.menu_other);
					break;
				}
				txtView.setTextSize(17);
				linearLayout
						.setOnClickListener(new MenuPageIndicatorClickListener(
								this));
				imageView.setImageResource(R.drawable.screen_position_indicator);
				// The first page is shown first, so its tab starts highlighted with white text and
				// marker level 1, the same state that onPositionChanged sets.
				if (i == 0)
				{
					imageView.setImageLevel(1);
					txtView.setTextColor(context.getResources().getColor(R.color.white));
				}
				else
				{
					imageView.setImageLevel(0);
				}
				linearLayout.addView(txtView);
				linearLayout.addView(imageView);
				indicatorLayout.addView(linearLayout);
			}
		}
		screen.setOnPositionChangedListener(this);
		contentLayout.addView(screen);
		setContentView(rootView);
	}
	
	@Override
	public void showMenu()
	{
		if (!isMenuShowing())
		{
			// Assumes context is an Activity holding bottom_content and, below, an MxActivity.
			int yOffset = ((Activity) context).findViewById(R.id.bottom_content)
					.getHeight();
			// fall back to the address panel height when the bottom bar is not laid out yet
			if (yOffset == 0)
				yOffset = (int) ((int) context.getResources().getDimension(R.dimen.address_panel_height) - 1.0f
						* BackgroundHelper.getPanelOffset(context));
			// In display modes 1 and 2 or in full screen, the popup sits at the very bottom.
			if (AppPreferences.getInstance().displayMode != 1 && AppPreferences.getInstance().displayMode != 2
					&& !((MxActivity) context).isFullScreenMode())
			{
				showAt(Gravity.BOTTOM, 0, yOffset);
			}
			else
			{
				showAt(Gravity.BOTTOM, 0, 0);
			}
		}
	}
	
	@Override
	public void dismissMenu()
	{
		// The superclass closes the popup first, and the dismiss listener is told afterwards.
		super.dismissMenu();
		if (dismissListener != null)
			dismissListener.onMenuDismiss();
	}
	
	@Override
	public void showAt(int gravity, int x, int y)
	{
		// Builds the pages on the first show; if items is empty, pages stays empty and the menu is
		// never shown.
		if (pages.isEmpty())
			initMenu();
		if (!pages.isEmpty() && !isMenuShowing())
		{
			screen.reset();
			// A single page needs no tabs, so the tab row is hidden.
			if (pageCount <= 1)
				indicatorLayout.setVisibility(View.INVISIBLE);
			showPopup(gravity, x, y);
		}
	}
	
	@Override
	public View getItemView(int index)
	{
		// Returns no view, since the items are drawn by MenuPageAdapter, which uses each item as
		// its own view.
		return null;
	}
	
	@Override
	public MxMenuItem createMenuItem()
	{
		// MenuPageAdapter casts every item to MxMenuItemImpl, so it relies on items being created
		// here.
		return new MxMenuItemImpl(context, R.layout.menu_grid_item, R.id.menu_main_view_item_text,
				R.id.menu_main_view_item_icon);
	}

	
	private void applyBackground()
	{
		// Fetches the drawable from ThemeManager on every call, so the current skin is picked up.
		rootView.setBackgroundDrawable(ThemeManager.getInstance().getDrawable(
				R.drawable.m_menu_bg));
	}
	@Override
	public void onReceiveAction(Context ctx, Intent intent)
	{
		// Any other action is ignored.
		if(intent.getAction().equals("skin_broadcast"))
		{
			applyBackground();
		}
	}
	
	
	@Override
	public void onPositionChanged(int oldPos, int newPos)
	{
		// Only a move of exactly one page forward is recorded: 0 to 1 records, while 1 to 0 or 0
		// to 2 does not.
		if (newPos==oldPos+1)
		{
			
			StatisticsReporter.getInstance().recordEvent(4,32794);
		}
		// Tabs are indexed like pages, so child oldPos of the tab row is the tab for page oldPos.
		LinearLayout oldLinearLayout = (LinearLayout) indicatorLayout
				.getChildAt(oldPos);
		LinearLayout newLinearLayout = (LinearLayout) indicatorLayout
				.getChildAt(newPos);
		TextView oldTextView = (TextView) oldLinearLayout.findViewById(textViewId);
		TextView newTextView = (TextView) newLinearLayout.findViewById(textViewId);
		ImageView oldImageView = (ImageView) oldLinearLayout.findViewById(imageViewId);
		ImageView newImageView = (ImageView) newLinearLayout.findViewById(imageViewId);
		if (oldLinearLayout != null)
		{
			oldTextView.setTextColor(context.getResources().getColor(R.color.black));
			oldImageView.setImageLevel(0);
		}
		if (newLinearLayout != null)
		{
			newTextView.setTextColor(context.getResources().getColor(R.color.white));
			newImageView.setImageLevel(1);
		}
	}
}
