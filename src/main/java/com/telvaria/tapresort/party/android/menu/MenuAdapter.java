/*
 * Adapts a Menu to a grid of Buttons, one per item, each showing the item's normal icon. A click
 * is mapped back to its item, passed to the item's listener and reported to the MenuManager.
 */
package com.telvaria.tapresort.party.android.menu;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

public class MenuAdapter extends BaseAdapter {

	private Context context;
	private Menu menu = null;
	private View.OnClickListener clickListener;
	private MenuManager menuManager;
	
	public MenuAdapter(MenuManager menuManager, Context context, Menu menu) {
		clickListener = new View.OnClickListener() {
			public void onClick(View v) {
				// Only Button views are handled. For the button built at position 2 the tag is
				// 10002, and subtracting 10000 gives 2 again.
				if(v instanceof Button) {
					Button button = (Button)v;
					// tags are offset by 10000 in getView
					int position = ((Integer)button.getTag()) - 10000;
					MenuItem menuItem = MenuAdapter.this.menu.getMenuItem(position);
					menuItem.getPressedIcon();
					// The item's listener is optional. The manager's notifyToUser flag is cleared
					// whether or not a listener ran.
					if(menuItem.getMenuItemClickListener() != null)
						menuItem.getMenuItemClickListener().onClick(menuItem);
					MenuAdapter.this.menuManager.setNotifyToUser(false);
				}
			}
		};
		this.context = context;
		this.menu = menu;
		this.menuManager = menuManager;
	}
	
	@Override
	public int getCount() {
		// A null list counts as an empty menu.
		return (menu.getMenuItemsList() != null) ? menu.getMenuItemsList().size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MenuItem menuItem = menu.getMenuItem(position);
		// A fresh Button is built on each call, and convertView is not reused.
		Button button = new Button(context);
		button.setTag(new Integer(position + 10000));
		button.setBackgroundDrawable(new BitmapDrawable(context.getResources(), menuItem.getIconNormal()));
		button.setOnClickListener(clickListener);
		return button;
	}
   
}
