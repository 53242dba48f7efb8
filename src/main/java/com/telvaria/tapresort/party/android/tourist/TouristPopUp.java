/*
 * Shows one shared popup with a tourist's name, happiness percentage and emotion image, placed
 * beside the tourist, plus a lei button that raises happiness. getInstance creates the instance on
 * demand and showPopUp binds it to a tourist and shows it. hidePopUp dismisses it, frees its
 * cached bitmaps and drops the instance, so the next getInstance builds a new window around the
 * same inflated layout.
 */
package com.telvaria.tapresort.party.android.tourist;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telvaria.tapresort.party.android.R;
import com.telvaria.tapresort.party.android.beans.HappinessLevels;
import com.telvaria.tapresort.party.android.common.TapResortConfig;
import com.telvaria.tapresort.party.android.common.utils.TapResortUtils;
import com.telvaria.tapresort.party.android.managers.GameplayManager;
import com.telvaria.tapresort.party.android.managers.PatronManager;
import com.telvaria.tapresort.party.android.managers.ResourceManager;
import com.telvaria.tapresort.party.android.sound.SoundManager;

import java.util.ArrayList;

public class TouristPopUp {

	/**
	 * Static, so the layout is inflated once and reused by every instance created after a hide.
	 */
	private static View contentView = null;
	private Context context = null;
	public PopupWindow popupWindow = null;
	private LayoutInflater layoutInflater = null;
	public boolean showingInfoPopup = false;
	private static TouristPopUp info = null;
	Tourist tourist = null;
	private TextView name = null;
	ImageView emotion = null;
	TextView lei_Value = null;
	private Button lei_Button = null;
	PatronManager patManager = null;
	GameplayManager gamePlay = null;

	/**
	 * Tourist reads and writes go through the instance lock; the click handler returns early if no
	 * tourist is bound.
	 */
	private synchronized Tourist getTourist() {
		return tourist;
	}

	private synchronized void setTourist(Tourist tour) {
		tourist = tour;
	}

	/**
	 * The context must be an Activity, since it is cast to one here and in showPopUp.
	 */
	private TouristPopUp(Context cont) {
		context = cont;
		if (contentView == null) {
			layoutInflater = (LayoutInflater) ((Activity) context)
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			contentView = layoutInflater.inflate(R.layout.tourist_popup, null,
					true);
		}

		popupWindow = new PopupWindow(context, null,
				R.style.Transparent);
		popupWindow.setContentView(contentView);
		popupWindow.setAnimationStyle(R.style.Animation_Popup);
		popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);

		lei_Button = (Button) contentView.findViewById(R.id.lei_button);
		name = (TextView) contentView.findViewById(R.id.name);
		emotion = (ImageView) contentView.findViewById(R.id.emotion);
		lei_Value = (TextView) contentView.findViewById(R.id.lei_value);
		
		gamePlay = GameplayManager.getGameplayManager(context);
		patManager = PatronManager.getPatronManager(context);

		addListener();
	}

	public static TouristPopUp getInstance(Context cont) {
		if (info == null) {
			info = new TouristPopUp(cont);
		}

		return info;
	}

	private void addListener() {
		lei_Button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(getTourist() == null) {
					return;
				}
				if (getTourist().isVisible()) {
					SoundManager.getInstance(context).playAnimationSound(
							TapResortUtils.getSoundRID(context, "lei.mp3"));
				}
				// Raises happiness by the lei increase, capped at 100. With an increase of 15, 90
				// becomes 100 and 70 becomes 85; a value of 100 or more is left as is.
				if(getTourist().getHappiness() < 100) {
					if(getTourist().getHappiness() > 100 - gamePlay.getHappinessIncreaseOnLei())
						getTourist().setHappiness(getTourist().getHappiness() + 100 -  getTourist().getHappiness());
					else
						getTourist().setHappiness(getTourist().getHappiness() + gamePlay.getHappinessIncreaseOnLei());
				}
				ArrayList<HappinessLevels> hLevels = patManager.happinessLevels;
				// Walks the levels from last to first and uses the image of the first one whose
				// threshold is met; if none is met, the image stays unchanged.
				for (int i = hLevels.size() - 1; i >= 0; i--) {
					if (getTourist().getHappiness() >= hLevels.get(i).threshold) {
						emotion.setBackgroundDrawable(ResourceManager.getInstance(context)
			    				.getBitmapDrawableCached(hLevels.get(i).image, "TouristPopUp"));
						break;
					}
				}
				lei_Value.setText(getTourist().getHappiness() + "%");
				// The animation is skipped for hidden tourists and for state 4.
				if (getTourist().isVisible() && getTourist().state != 4)
					getTourist().interactionDownAnimation();
			}
		});
	}

	private void setEmotion() {
	}

	public void showPopUp(Tourist tour) {
		setTourist(tour);
		showingInfoPopup = true;
		setEmotion();
		name.setText(getTourist().getName());
		lei_Value.setText(getTourist().getHappiness() + "%");
		ArrayList<HappinessLevels> hLevels = patManager.happinessLevels;
		int i = hLevels.size() - 1;
		for (; i >= 0; i--) {
			if (getTourist().getHappiness() >= hLevels.get(i).threshold) {
				emotion.setBackgroundDrawable(ResourceManager.getInstance(context)
	    				.getBitmapDrawableCached(hLevels.get(i).image, "TouristPopUp"));
				break;
			}
		}
		Activity activ = (Activity) context;
		Display display = activ.getWindowManager().getDefaultDisplay();
		// The popup goes left of the tourist when it would not fit to the right. With a display
		// 800 wide and a popup 200 wide, a tourist at x 650 exceeds 600, so the popup goes to x
		// 450; at x 300 it goes to 300 plus the tourist's width.
		if (display.getWidth() - contentView.getWidth() < getTourist()
				.getAbsoluteX()) {
			popupWindow.showAtLocation(TapResortConfig.getInstance(context).gameView,
					0, (int) (getTourist().getAbsoluteX() - contentView.getWidth()),
					(int) getTourist().getAbsoluteY());
		} else {
			popupWindow.showAtLocation(TapResortConfig.getInstance(context).gameView,
					0, (int) (getTourist().getAbsoluteX() + getTourist().getWidth()),
					(int) getTourist().getAbsoluteY());
		}

	}

	public void hidePopUp() {
		showingInfoPopup = false;
		popupWindow.dismiss();
		// Frees the bitmaps cached under the TouristPopUp tag, which is the tag the emotion images
		// were loaded with.
		ResourceManager.getInstance(context).
			recycleClassLevelBitmapDrawables("TouristPopUp");
		setTourist(null);
		// Clearing the singleton makes the next getInstance build a new PopupWindow.
		info = null;
	}
}
