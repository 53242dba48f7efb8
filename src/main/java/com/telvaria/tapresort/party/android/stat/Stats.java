/*
 * Builds and runs the resort statistics dialog: the constructor inflates the layout and looks up
 * the widgets once, show() refills them from the current resort through setDrawables and opens the
 * dialog, and hide() closes it, stops the goal animation timer and re-enables double tapping.
 * setDrawables sizes each category's progress bar from its score between the previous and next
 * goal, colours bars by imbalance state, and either starts a looping bounce of the goal panel or
 * switches to the goal-complete layout. Tapping the info image places a glow over it and opens a
 * second dialog holding a WebView with the help page, which its own key and back-button handlers
 * close again. The two dialogs share the UpAfterDownPress flag and the view field.
 */
package com.telvaria.tapresort.party.android.stat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvaria.tapresort.party.android.R;
import com.telvaria.tapresort.party.android.Resort;
import com.telvaria.tapresort.party.android.common.TapResortConfig;
import com.telvaria.tapresort.party.android.common.utils.TapResortUtils;
import com.telvaria.tapresort.party.android.managers.BuildingCategoryManager;
import com.telvaria.tapresort.party.android.managers.ResourceManager;
import com.telvaria.tapresort.party.android.server.TapResortServerConstants;

public class Stats {

	/**
	 * The context passed to the constructor; it is also cast to Activity, so callers must pass an
	 * Activity.
	 */
	private Context context = null;

	/**
	 * Created once in the constructor and reopened by each show() call.
	 */
	private Dialog statDialog;

	/**
	 * Second dialog that hosts the help WebView; its content view is replaced on each info-image
	 * click.
	 */
	Dialog helpWebViewDialog = null;

	TapResortConfig tapResortConfig = null;

	ResourceManager resourceManager = null;

	Resort currResort = null;

	/**
	 * background layout of each category row.
	 */
	private RelativeLayout[] categoryLayout = new RelativeLayout[4];

	/**
	 * Panel with the goal number and points; shown while a next goal exists, removed in the
	 * goal-complete state, and moved by the bounce translation.
	 */
	private RelativeLayout goalInfoLayout = null;

	/**
	 * a reference of a layout for each class that will be set and used for a
	 * progress bar for each class.
	 */
	private ImageView[] categoryProgress = new ImageView[4];

	/**
	 * Index-matched with categoryLayout; a checkbox drawable is set only for balanced categories
	 * or when no next goal exists.
	 */
	private ImageView[] categoryCheckBox = new ImageView[4];

	private TextView[] categoryPoints = new TextView[4];

	private ImageView goalLayout = null;

	private ImageView statLayout = null;

	private ImageView goalLine = null;

	private ImageView shortageImage = null;

	private ImageView goalComplete = null;

	private ImageView infoImage = null;

	private ImageView infoImageGlow = null;

	/**
	 * Set to true only in the goal-complete branch of setDrawables and not set back to false
	 * anywhere in this class; it chooses where the info image and its glow are anchored.
	 */
	private boolean alignInfoImageToGoalComplete;

	private TextView goalId = null;

	private TextView goalPoints = null;

	private TextView resortName = null;

	private Button closeButton = null;

	/**
	 * reference the animation timer
	 */
	private GoalAnimationCounter animationCounter = null;

	/**
	 * chooses the next animation when the timer finishes: true plays animDown,
	 * false plays animUP.
	 */
	private boolean animationTurn = true;

	/**
	 * Set when BACK goes down while either dialog has focus; both key listeners share it, and a
	 * BACK release acts only when it is set.
	 */
	private boolean UpAfterDownPress = false;

	/**
	 * Starts as the inflated stats layout; the info click replaces it with the web view layout,
	 * and hide() releases drawable callbacks on whichever is current before clearing it.
	 */
	private View view = null;

	WebView helpWebView = null;

	/**
	 * Built fresh in startGoalAnimation; GoalAnimationCounter.onFinish alternates animUP and
	 * animDown on the goal panel, paired with animLarge and animSmall on the highlighted bar.
	 */
	private TranslateAnimation animUP = null;

	private TranslateAnimation animDown = null;

	private ScaleAnimation animLarge = null;

	private ScaleAnimation animSmall = null;

	/**
	 * Index of the bar matching currentBuildingImbalance; when no category matches it keeps its
	 * previous value, initially 0, and that bar is animated.
	 */
	private int shortCatBonusIndex = 0;

	private TextView resortClass = null;


	Activity activity;

	LayoutInflater layoutInflater;

	/**
	 * Listeners for the close button and info image are attached in setDrawables, not here, so
	 * they respond only after show() has run.
	 */
	public Stats(Context context) {
		this.context = context;
		// The cast requires an Activity; the activity supplies the inflater and the root lookup
		// used for both inflations.
		activity = (Activity) context;
		layoutInflater = (LayoutInflater) activity
				.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
		view = layoutInflater.inflate(R.layout.stats,
				(ViewGroup) activity.findViewById(R.layout.tapresortgame));
		tapResortConfig = TapResortConfig.getInstance(context);
		currResort = tapResortConfig.currResort;
		resourceManager = ResourceManager.getInstance(context);

		// assign class gui interface elements.
		resortClass = (TextView) view.findViewById(R.id.ResortTitle);
		categoryLayout[0] = (RelativeLayout) view
				.findViewById(R.id.entertainmentLayout);
		categoryLayout[1] = (RelativeLayout) view
				.findViewById(R.id.restaurantLayout);
		categoryLayout[2] = (RelativeLayout) view
				.findViewById(R.id.LodgingLayout);
		categoryLayout[3] = (RelativeLayout) view
				.findViewById(R.id.LuxuryLayout);
		goalInfoLayout = (RelativeLayout) view.findViewById(R.id.GoalInfoLayout);
		goalLayout = (ImageView) view.findViewById(R.id.GoalLayout);
		statLayout = (ImageView) view.findViewById(R.id.statLayout);

		categoryProgress[0] = (ImageView) view
				.findViewById(R.id.progressEntertainment);
		categoryProgress[1] = (ImageView) view
				.findViewById(R.id.progressRestaurant);
		categoryProgress[2] = (ImageView) view.findViewById(R.id.progressLodging);
		categoryProgress[3] = (ImageView) view.findViewById(R.id.progressLuxury);

		categoryCheckBox[0] = (ImageView) view.findViewById(R.id.entertainCheckBox);
		categoryCheckBox[1] = (ImageView) view.findViewById(R.id.restaurantCheckBox);
		categoryCheckBox[2] = (ImageView) view.findViewById(R.id.lodgingCheckBox);
		categoryCheckBox[3] = (ImageView) view.findViewById(R.id.luxuryCheckBox);

		goalLine = (ImageView) view.findViewById(R.id.GoalLine);
		shortageImage = (ImageView) view.findViewById(R.id.ShortageMessge);
		goalComplete = (ImageView) view.findViewById(R.id.GoalCompleteImage);
		infoImage = (ImageView) view.findViewById(R.id.InfoImage);
		infoImageGlow = (ImageView) view.findViewById(R.id.InfoImageGlow);
		goalId = (TextView) view.findViewById(R.id.GoalNumber);
		goalPoints = (TextView) view.findViewById(R.id.PointNumber);
		resortName = (TextView) view.findViewById(R.id.ResortName);
		categoryPoints[0] = (TextView) view.findViewById(R.id.statEnterText);
		categoryPoints[1] = (TextView) view.findViewById(R.id.statRestText);
		categoryPoints[2] = (TextView) view.findViewById(R.id.statLodgingText);
		categoryPoints[3] = (TextView) view.findViewById(R.id.statLuxuryText);
		closeButton = (Button) view.findViewById(R.id.CloseButton);

		statDialog = new Dialog(context, R.style.Transparent);
		statDialog.setContentView(view);

		// This listener governs BACK, MENU and SEARCH while the stats dialog has focus.
		statDialog.setOnKeyListener(onKeyListener);

		helpWebViewDialog = new Dialog(context, R.style.Transparent);
		helpWebViewDialog.setOnKeyListener(backButtonWebViewDialogListener);
	}
	
	/**
	 * Closes through hide() so the animation timer is cancelled and double tapping re-enabled, not
	 * just the dialog dismissed.
	 */
	private View.OnClickListener closeButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			hide();
		}
	};

	/**
	 * MENU and SEARCH are consumed without action. BACK closes the dialog only on its release, and
	 * only after a matching press was seen, so a release whose press landed elsewhere is passed on
	 * unhandled.
	 */
	private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			boolean keyProcessed = false;

			if ((keyCode == KeyEvent.KEYCODE_MENU)
					|| (keyCode == KeyEvent.KEYCODE_SEARCH)) {
				return true;
			}

			// User pressed the back button
			if ((keyCode == KeyEvent.KEYCODE_BACK)
					&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
				keyProcessed = true;
				UpAfterDownPress = true;

			} else if ((keyCode == KeyEvent.KEYCODE_BACK)
					&& (event.getAction() == KeyEvent.ACTION_UP)
					&& (UpAfterDownPress)) {
				keyProcessed = true;
				hide();
				UpAfterDownPress = false;
			}
			return keyProcessed;
		}
	};

	/**
	 * Same BACK handling as the stats listener, but a completed press hides the glow and closes
	 * only the help dialog, leaving the stats dialog open.
	 */
	private DialogInterface.OnKeyListener backButtonWebViewDialogListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			boolean keyProcessed = false;

			if ((keyCode == KeyEvent.KEYCODE_MENU)
					|| (keyCode == KeyEvent.KEYCODE_SEARCH)) {
				return true;
			}

			// User pressed the back button
			if ((keyCode == KeyEvent.KEYCODE_BACK)
					&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
				keyProcessed = true;
				UpAfterDownPress = true;

			} else if ((keyCode == KeyEvent.KEYCODE_BACK)
					&& (event.getAction() == KeyEvent.ACTION_UP)
					&& (UpAfterDownPress)) {
				keyProcessed = true;
				infoImageGlow.setVisibility(View.GONE);
				cancelWebViewDialog();
				UpAfterDownPress = false;
			}
			return keyProcessed;
		}
	};

	/**
	 * Re-enables the info image, which the info click disables so the help dialog cannot be opened
	 * twice while it is showing.
	 */
	private void cancelWebViewDialog() {
		helpWebViewDialog.cancel();
		infoImage.setClickable(true);
	}

	/**
	 * Sizes the glow to 39 by 39 density units and places it 9 units left of the info image with a
	 * 7-unit bottom margin; because RelativeLayout margins are relative to the anchor view, the
	 * left margin is the glow's screen x minus the anchor's screen x.
	 */
	private View.OnClickListener infoWebViewListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			infoImage.setClickable(false);
			float density = context.getResources().getDisplayMetrics().density;
			if (alignInfoImageToGoalComplete) {
				int glowWidth = (int) (39 * density);
				int glowHeight = (int) (39 * density);
				int glowLeftMarginAdjustmentFromInfo = (int) (9 * density);
				int glowBottomMarginAdjustmentFromInfo = (int) (7 * density);

				// Example at density 2: the glow is 78 px square, the left adjustment 18 px and
				// the bottom margin 14 px; with the info image at screen x 500 and the
				// goal-complete image at 300, the glow starts at 482 and gets a left margin of
				// 182.
				int[] infoImageLocation = new int[2];
				int[] goalCompleteLocation = new int[2];
				infoImage.getLocationOnScreen(infoImageLocation);
				goalComplete.getLocationOnScreen(goalCompleteLocation);
				int glowLeftStartPosition = infoImageLocation[0]
						- glowLeftMarginAdjustmentFromInfo;
				int glowLeftMarginAdjustmentFromGoalComplete = glowLeftStartPosition
						- goalCompleteLocation[0];

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						glowWidth, glowHeight);
				params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.GoalCompleteImage);
				params.addRule(RelativeLayout.ALIGN_LEFT, R.id.GoalCompleteImage);
				params.setMargins(glowLeftMarginAdjustmentFromGoalComplete, 0, 0,
						glowBottomMarginAdjustmentFromInfo);
				infoImageGlow.setLayoutParams(params);
			} else {
				int glowWidth = (int) (39 * density);
				int glowHeight = (int) (39 * density);
				int glowLeftMarginAdjustmentFromInfo = (int) (9 * density);
				int glowBottomMarginAdjustmentFromInfo = (int) (7 * density);

				// Without the goal-complete layout, the glow is anchored left to the shortage
				// image and bottom to the stats container, using the same offset arithmetic.
				int[] infoImageLocation = new int[2];
				int[] shortageImageLocation = new int[2];
				infoImage.getLocationOnScreen(infoImageLocation);
				shortageImage.getLocationOnScreen(shortageImageLocation);
				int glowLeftStartPosition = infoImageLocation[0]
						- glowLeftMarginAdjustmentFromInfo;
				int glowLeftMarginAdjustmentFromGoalComplete = glowLeftStartPosition
						- shortageImageLocation[0];

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						glowWidth, glowHeight);
				params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.statContainer);
				params.addRule(RelativeLayout.ALIGN_LEFT, R.id.ShortageMessge);
				params.setMargins(glowLeftMarginAdjustmentFromGoalComplete, 0, 0,
						glowBottomMarginAdjustmentFromInfo);
				infoImageGlow.setLayoutParams(params);
			}

			infoImageGlow.setVisibility(View.VISIBLE);
			// Inflating into the view field means hide() will from now on release the web view
			// layout rather than the stats layout.
			view = layoutInflater.inflate(R.layout.tapresort_web_view,
					(ViewGroup) activity.findViewById(R.layout.tapresortgame));
			RelativeLayout title = (RelativeLayout) view
					.findViewById(R.id.TapResortTitle);
			BitmapDrawable backgroundImage = resourceManager
					.getBitmapDrawableCached("tr_tapjoy_bar", "Stats");
			title.setBackgroundDrawable(backgroundImage);

			resourceManager.getBitmapDrawableCached("tr_tapjoy_back_button", "Stats");
			view.findViewById(R.id.TapResortBackButton).setOnClickListener(tapResortBackButtonListener);

			helpWebView = (WebView) view.findViewById(R.id.tapResortWebView);
			// The client must be set before openGoalInfoUrl loads the page, so page events and
			// link clicks go through it.
			helpWebView.setWebViewClient(new MyWebViewClient());
			openGoalInfoUrl();

			helpWebViewDialog.setContentView(view);
			helpWebViewDialog.show();
		}
	};

	/**
	 * Attached to the web layout's back button; hides the glow and closes only the help dialog.
	 */
	View.OnClickListener tapResortBackButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			infoImageGlow.setVisibility(View.GONE);
			cancelWebViewDialog();
		}
	};

	/**
	 * Clears the new-goal indicator on the game screen and the resort's flag for it, then
	 * refreshes the widgets before showing, so the dialog reflects the resort state at the moment
	 * of each call.
	 */
	public void show() {
		tapResortConfig.activity.newGoalImage.setVisibility(View.GONE);
		tapResortConfig.currResort.showNewGoalTag = false;
		setDrawables();
		statDialog.show();
	}

	/**
	 * sets the drawable of all the UI elements of this dialog to the properly
	 * drawable
	 */
	private void setDrawables() {
		TapResortUtils tapUtils = TapResortUtils.getInstance(context);
		tapUtils.setFontStyle(resortClass, 20, "helvetica.ttf", Typeface.BOLD);
		tapUtils.setFontStyle(resortName, 17, "helvetica_neue.ttf", Typeface.ITALIC);

		// full progress bar width and height scaled to the screen
		double prevGoalPoints = 0;
		// Example: with a width ratio of 1.5 the full bar is 502 px wide, and each category's bar
		// is this width times its clamped fill fraction.
		int tempWidth = (int) (335f * tapResortConfig.widthFactorRatio);
		int tempHeight = (int) (16f * tapResortConfig.heightFactorRatio);
		double percent = 0;

		// Supplies the display order, status icons and tooltips; updateGoal, called next, sets the
		// goal texts and picks goal panel or goal-complete visibility before any drawable is
		// applied.
		BuildingCategoryManager bm = BuildingCategoryManager
				.getBuildingCategoryManagerInstance(context);

		// Update goals
		updateGoal();

		// stat bar background and close button
		BitmapDrawable closeButtonDrawable = resourceManager
				.getBitmapDrawableCached("tr_7_class_bar_bg", "Stats");
		statLayout.setBackgroundDrawable(closeButtonDrawable);

		closeButton.setEnabled(true);
		closeButton.setClickable(true);
		closeButtonDrawable = resourceManager.getBitmapDrawableCached(
				"tr_7_modal_close_button", "Stats");
		closeButton.setBackgroundDrawable(closeButtonDrawable);
		closeButton.setOnClickListener(closeButtonListener);
		
		// Capped at 4 because the widget arrays hold four entries; further categories in the
		// display order are not shown.
		int totalCategories = bm.islandStatusDisplayOrder.length;
		if (totalCategories > 4) {
			totalCategories = 4;
		}
		// select all of the class
		for (int i = 0; i < totalCategories; i++) {

			// Each displayed category is matched by name against the resort's imbalance entries; a
			// category with no matching entry keeps whatever its widgets already showed.
			final String buildingCatTypeString = bm.islandStatusDisplayOrder[i];

			final int categoryImbalanceInfoSize = currResort.categoryImbalanceInfo.size();
			for (int j = 0; j < categoryImbalanceInfoSize; j++) {

				if (buildingCatTypeString.equals(currResort.categoryImbalanceInfo
						.get(j).get("Category"))) {

					// get the category info
					String statusBarIcon = bm.categoryInformation.get(
							buildingCatTypeString).statusBarIcon;

					// set the category background
					closeButtonDrawable = resourceManager
							.getBitmapDrawableCached(statusBarIcon, "Stats");
					categoryLayout[i].setBackgroundDrawable(closeButtonDrawable);

					// set resort points in the boxes
					int score = (Integer) currResort.categoryImbalanceInfo.get(
							j).get("Score");
					// The entry's Score value is cast to Integer, so it must hold one; the text is
					// its decimal form.
					categoryPoints[i].setText(score + "");

					// compute proper percent
					if (currResort.getGoalIndex() < currResort.getIslandBean().goals.size()) {
						// get current goal and last goal.
						if (currResort.lastGoalIndex > 0) {
							// prevGoalPoints is declared before the loop, so a value set here, or
							// the 0.40 below, carries into later categories.
							prevGoalPoints = currResort.getIslandBean().goals
									.get(currResort.lastGoalIndex).pointsNeeded;
						}
						double currGoalPoints;
						if (currResort.getGoalIndex() > 0) {
							currGoalPoints = currResort.getIslandBean().goals.get(
									currResort.getGoalIndex()).pointsNeeded;
						} else {
							// no current goal yet: use artificial points
							currGoalPoints = .5;
							// With these values securePoints is 0.3875 and a full bar needs 0.5125
							// points, so a score of 0 gives an empty bar and any score of 1 or
							// more a full one.
							prevGoalPoints = 0.40;
						}

						// Maps the previous goal's points to 10% of the bar and the current goal's
						// to 90%. Example: previous 100, current 200 gives pointRange 100, 125
						// points per full bar, securePoints 87.5 and fillPoints 212.5; a score of
						// 150 yields (150 − 87.5) / 125 = 0.5, half the bar.
						double fillPercentage = 0.9;
						double startPercentage = 0.1;

						double pointRange = currGoalPoints - prevGoalPoints;
						double totalRange = fillPercentage - startPercentage;
						double securePoints = prevGoalPoints - (pointRange / totalRange)
								* startPercentage;
						double fillPoints = securePoints + (pointRange / totalRange);

						double widthPercentage = (score - securePoints)
								/ (fillPoints - securePoints);
						// Clamped to the range 0 to 1, so a score above fillPoints cannot draw
						// past the full width and one below securePoints hides the bar.
						if (widthPercentage > 1) {
							percent = 1;
						} else {
							percent = widthPercentage;
						}
						// if the current points is less than the prev. goal
						// points
						// then make the bar invisible.
						if (percent < 0) {
							percent = 0;
						}

						// width of this category's progress bar
						int graphWidth = (int) (tempWidth * percent);

						// set the background and size of each progress
						categoryProgress[i].getLayoutParams().width = graphWidth;
						categoryProgress[i].getLayoutParams().height = tempHeight;

						// The value goes through toString and Boolean.valueOf, so it must be
						// non-null and only text equal to true, ignoring case, counts as out of
						// balance.
						boolean isCatNumberOutOfBalance = Boolean
								.valueOf(currResort.categoryImbalanceInfo.get(j)
										.get("OutOfBalance").toString());
						// The category named by currentBuildingImbalance takes precedence over the
						// entry's own flag and records its index for the bounce animation.
						if ((null != currResort.currentBuildingImbalance)
								&& (currResort.currentBuildingImbalance
										.equals(buildingCatTypeString))) {
							// we are out of balance, highlight this in a lighter
							// color
							categoryProgress[i].setBackgroundColor(-2071460);
							// category index noted for animation
							shortCatBonusIndex = i;
						} else if (isCatNumberOutOfBalance) {
							// this category is in imbalance, (not necessarily
							// the favorite shortage)
							categoryProgress[i].setBackgroundColor(-10344);
						} else {
							// Only balanced categories get the checkbox image in this branch.
							categoryProgress[i].setBackgroundColor(-7745407);
							closeButtonDrawable = resourceManager
									.getBitmapDrawableCached("7_class_checkbox", "Stats");
							categoryCheckBox[i].setBackgroundDrawable(closeButtonDrawable);
						}
					} else {
						// we are on or over the last goal, just fill all
						// these to the max and make the background the same
						// color.
						categoryProgress[i].setBackgroundColor(-7745407);
						// With no next goal, each matching category gets a full-width bar and a
						// checkbox whatever its score.
						categoryProgress[i].getLayoutParams().width = tempWidth;
						categoryProgress[i].getLayoutParams().height = tempHeight;
						closeButtonDrawable = resourceManager.getBitmapDrawableCached(
								"7_class_checkbox", "Stats");
						categoryCheckBox[i]
								.setBackgroundDrawable(closeButtonDrawable);
					}
				}
			}
		}

		// get the progress bar and proper goal layout
		if (currResort.getGoalIndex() < currResort.getIslandBean().goals.size()) {
			// Same condition as updateGoal's first branch: a next goal exists, so the goal
			// background, line and shortage tooltip are drawn and the bounce starts.
			closeButtonDrawable = resourceManager.getBitmapDrawableCached(
					"7_class_goal_bg", "Stats");
			goalLayout.setBackgroundDrawable(closeButtonDrawable);

			// set the goal line drawable
			closeButtonDrawable = resourceManager.getBitmapDrawableCached(
					"7_class_goal_line", "Stats");
			goalLine.setBackgroundDrawable(closeButtonDrawable);

			// if we are in an imbalance, set the favorite shortage drawable
			if (currResort.currentBuildingImbalance != null) {
				String imbalanceCatString = currResort.currentBuildingImbalance;
				// The tooltip drawable name comes from the information entry of the imbalanced
				// category.
				String statusBar = bm.categoryInformation.get(imbalanceCatString).islandStatusToolTip;
				BitmapDrawable shortageMessage = resourceManager
						.getBitmapDrawableCached(statusBar, "Stats");

				shortageImage.setBackgroundDrawable(shortageMessage);
			} else {
				// Cleared when there is no imbalance so a tooltip from an earlier show does not
				// remain.
				shortageImage.setBackgroundDrawable(null);
			}

			// start goal animation, the current resort goal is less than max
			// goals
			startGoalAnimation();
		} else {
			// the current resort goal is reached, set a proper image
			closeButtonDrawable = resourceManager.getBitmapDrawableCached(
					"7_goal_complete", "Stats");
			goalComplete.setBackgroundDrawable(closeButtonDrawable);
			// Moves the info image, and later its glow, onto the goal-complete image.
			alignInfoImageToGoalComplete = true;
		}

		// set the help button
		BitmapDrawable helpButton = resourceManager.getBitmapDrawableCached(
				"tr_info", "Stats");
		infoImage.setBackgroundDrawable(helpButton);
		infoImage.setOnClickListener(infoWebViewListener);

		if (alignInfoImageToGoalComplete) {
			// Align the info image to goal complete image
			int bottomMargin = (int) (16 * tapResortConfig.heightFactorRatio);
			int rightMargin = (int) (2 * tapResortConfig.widthFactorRatio);
			int width = (int) (21 * tapResortConfig.widthFactorRatio);
			int height = (int) (21 * tapResortConfig.heightFactorRatio);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					width, height);
			params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.GoalCompleteImage);
			params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.GoalCompleteImage);
			params.setMargins(0, 0, rightMargin, bottomMargin);
			infoImage.setLayoutParams(params);
		}

		BitmapDrawable tapjoyImage = resourceManager.getBitmapDrawableCached(
				"tr_info_glow", "Stats");
		infoImageGlow.setBackgroundDrawable(tapjoyImage);
	}

	/**
	 * Shows the current index and the name of the goal at index minus one, then fills in the next
	 * goal's number and required points if one exists, or switches to goal-complete visibility
	 * when the index equals the goal count; an index above the count leaves visibility unchanged.
	 */
	private void updateGoal() {
		// show the current goal name, number and needed points
		int currIndex = currResort.getGoalIndex();
		resortName.setText(currIndex + ": " + currResort.getIslandBean().goals.get(currResort.getGoalIndex() - 1).name);

		if (currIndex < currResort.getIslandBean().goals.size()) {
			goalId.setText("" + currResort.getGoalIndex());
			goalPoints.setText(""
					+ currResort.getIslandBean().goals.get(currResort.getGoalIndex()).pointsNeeded);
			setGoalVisibility();
		} else if (currIndex == currResort.getIslandBean().goals.size()) {
			goalCompleteVisiblity();
		}
	}

	/**
	 * changes the goal visibility table rows when needed
	 */
	private void setGoalVisibility() {
		goalInfoLayout.setVisibility(View.VISIBLE);
		goalLine.setVisibility(View.VISIBLE);
		shortageImage.setVisibility(View.VISIBLE);
		// INVISIBLE rather than GONE keeps the goal-complete image's space in the layout.
		goalComplete.setVisibility(View.INVISIBLE);
	}

	/**
	 * changes the goal complete visibility table rows when needed
	 */
	private void goalCompleteVisiblity() {
		// Removes the goal panel from the layout and re-anchors the stats bar below the title
		// container, centred horizontally, with its current width and height.
		goalInfoLayout.setVisibility(View.GONE);
		goalLine.setVisibility(View.INVISIBLE);
		goalComplete.setVisibility(View.VISIBLE);
		android.widget.RelativeLayout.LayoutParams statParams = new android.widget.RelativeLayout.LayoutParams(
				statLayout.getLayoutParams().width,
				statLayout.getLayoutParams().height);
		statParams.addRule(RelativeLayout.BELOW, R.id.titleContainer);
		statParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		statLayout.setLayoutParams(statParams);
	}

	/**
	 * Creates the four animations and the first timer, then starts the up move and the bar scale
	 * together; each animation lasts 700 ms and the timer 710 ms, so the next pair begins just
	 * after the previous pair ends.
	 */
	private void startGoalAnimation() {
		// get goal Layout's x y position so you can use it from the same
		// position
		int fromX, fromY;
		int toX, toY;

		int location[] = new int[2];
		// The window location is only logged; the translation is relative to the panel's own
		// position.
		goalInfoLayout.getLocationInWindow(location);
		fromX = 0;
		toX = 0;
		// start slightly above the layout's position
		fromY = -4;
		// end below it, offset by the layout's width
		toY = goalInfoLayout.getWidth() + 2;

		Log.d("goal", "" + location[0]);
		Log.d("goal", "" + location[1]);

		animUP = new TranslateAnimation(fromX, toX, fromY, toY);
		animUP.setDuration(700);
		animDown = new TranslateAnimation(toX, fromX, toY, fromY);
		animDown.setDuration(700);

		// Scales pivot on the view's top-left corner: the first shrinks to 98% width and 80%
		// height, the second restores full size. Neither keeps its end state, so views return to
		// normal between runs.
		animLarge = new ScaleAnimation(1.0f, 0.98f, 1.0f, 0.8f);
		animLarge.setDuration(700);
		animSmall = new ScaleAnimation(0.98f, 1.0f, 0.8f, 1.0f);
		animSmall.setDuration(700);

		// Kept in the field so hide() can cancel it; onFinish replaces the field each cycle.
		animationCounter = new GoalAnimationCounter(700 + 10, 1000);
		animationCounter.start();

		goalInfoLayout.startAnimation(animUP);
		categoryProgress[shortCatBonusIndex].startAnimation(animLarge);
	}

	private void openGoalInfoUrl() {
		// JavaScript is enabled on each open before the help URL constant is loaded.
		helpWebView.getSettings().setJavaScriptEnabled(true);
		String url = TapResortServerConstants.islandInfoHelpUrl;
		helpWebView.loadUrl(url);
	}

	/**
	 * Cancels the dialog, releases drawable callbacks on the current view, cancels the latest
	 * timer so no further animation cycle starts, then restores double tapping; the null check
	 * covers the goal-complete state, where no animation was started.
	 */
	private void hide() {
		statDialog.cancel();
		resourceManager.releaseCallBacksOfDrawables(view);
		view = null;

		// Destroy the animation counter
		if (animationCounter != null) {
			animationCounter.cancel();
			animationCounter = null;
		}
		// enabling double tapping,
		tapResortConfig.setDoubleTapFlagToTrue();
	}

	/**
	 * this class is responsible for coordinating the animation movement of the
	 * goal dialog. each time it finishes it plays the next of the two
	 * animations, up and down, creating a bounce effect until the dialog is
	 * hidden and the timer is cancelled.
	 */
	private class GoalAnimationCounter extends CountDownTimer {

		/**
		 * Created with 710 ms and a 1000 ms interval; onTick is empty, so only onFinish drives the
		 * cycle.
		 */
		public GoalAnimationCounter(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}

		/**
		 * starts a new GoalAnimationCounter and plays the next animation,
		 * alternating between down and up.
		 */
		@Override
		public void onFinish() {

			// The replacement is stored before it starts, so animationCounter always holds the
			// running timer that hide() cancels; animationTurn starts true, so the first finish
			// after the initial up plays down.
			animationCounter = new GoalAnimationCounter(700 + 10, 1000);
			// set the animation
			if (animationTurn == true) {
				// change state
				animationTurn = false;

				// preform the animation
				animationCounter.start();
				goalInfoLayout.startAnimation(animDown);
				categoryProgress[shortCatBonusIndex].startAnimation(animSmall);
			} else {
				// change state
				animationTurn = true;

				// preform the animation
				animationCounter.start();
				goalInfoLayout.startAnimation(animUP);
				categoryProgress[shortCatBonusIndex].startAnimation(animLarge);
			}
		}

	}

	/**
	 * Makes the help WebView visible once loading ends, whether it succeeded or failed, and
	 * decides where tapped links go.
	 */
	private class MyWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			if (helpWebView != null) {
				helpWebView.setVisibility(View.VISIBLE);
			}
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			if (helpWebView != null) {
				helpWebView.setVisibility(View.VISIBLE);
			}
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith("mailto:")) {
				// "%20" is removed, then the address is taken from after "mailto:" up to and
				// including ".com", or else up to "?" or the end. The subject is the text after
				// "subject=" up to the character before a later "body=", or else to the end, and
				// the body is everything after "body="; a missing subject or body is null.
				String newurl = url.replaceAll("%20", "");
				Log.d("URL", newurl);
				int comindex = newurl.indexOf(".com");
				int queryindex = newurl.indexOf("?");
				String emailAddressSub = newurl.substring(7, comindex >= 0 ? comindex + 4
						: queryindex >= 0 ? queryindex : newurl.length());
				int subindex = newurl.indexOf("subject=");
				int bodyindex = newurl.indexOf("body=");
				String subjectSub = subindex < 0 ? null : newurl.substring(subindex + 8,
						bodyindex > subindex ? bodyindex - 1 : newurl.length());
				String emailBodySub = bodyindex < 0 ? null : newurl.substring(bodyindex + 5);
				// Address, subject and body go in the standard send extras, with subject or body
				// passed as null when absent.
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("plain/text");
				i.putExtra(android.content.Intent.EXTRA_EMAIL,
						new String[] { emailAddressSub });
				i.putExtra(android.content.Intent.EXTRA_SUBJECT, subjectSub);
				i.putExtra(android.content.Intent.EXTRA_TEXT, emailBodySub);
				context.startActivity(i);
			} else if (url.contains("youtube")) {
				// Links containing youtube go to another app through ACTION_VIEW; any other
				// non-mailto link loads in this WebView.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				context.startActivity(i);
			} else {
				view.loadUrl(url);
			}

			// Returning true tells the WebView the URL was handled here, so it does not load it
			// itself; that is why the last branch calls loadUrl explicitly.
			return true;

		}
	}
}
