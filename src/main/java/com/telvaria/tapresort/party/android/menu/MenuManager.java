/*
 * Builds a transparent dialog whose four-column grid shows a Menu through a MenuAdapter. It also
 * keeps a notifyToUser flag that starts true and that the adapter clears after any item click.
 */
package com.telvaria.tapresort.party.android.menu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import com.telvaria.tapresort.party.android.R;

public class MenuManager {
	
	private Dialog menuDialog;
	private Context context;
	private LayoutInflater layoutInflater;
	private Menu menu = null;
	private GridView gridview = null;
	private int noOfColumns = 4;
	private View view = null;
	private boolean notifyToUser = true;
	
	/**
	 * The context must be an Activity, or the cast throws ClassCastException. The layout is
	 * inflated with no parent, and the grid gets its adapter, gravity, stretch mode and column
	 * settings before the dialog takes the view as content.
	 */
	private void init(Menu menu, Context context) {
		this.context = context;
		Activity activity = (Activity)context;
		layoutInflater = (LayoutInflater)
			      activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = layoutInflater.inflate(R.layout.dialog, null);
		gridview = (GridView) view.findViewById(R.id.gridview);
		gridview.setAdapter(new MenuAdapter(this, activity, menu));
		gridview.setGravity(Gravity.CENTER);	
		gridview.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gridview.setNumColumns(noOfColumns);
		gridview.setColumnWidth(GridView.AUTO_FIT);	
		menuDialog = new Dialog(context, R.style.Transparent);
		menuDialog.setContentView(view);
		this.menu = menu;
	}
	
	public void setNotifyToUser(boolean notifyToUser) {
		this.notifyToUser = notifyToUser;
	}


}
