/*
 * Shows the current app offer from AppOfferManager in a transparent dialog. The constructor
 * inflates the layout and looks up its views once. showAppOfferDialog fills them with the offer's
 * name, amount, cost, downloaded icon and cached artwork, then shows the dialog. Skip and close
 * cancel the dialog and release drawable callbacks on its view. The get-free-shells button does
 * the same, then opens the offer's redirect URL through an ACTION_VIEW intent.
 */
package com.telvaria.tapresort.party.android.offer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvaria.tapresort.party.android.R;
import com.telvaria.tapresort.party.android.common.TapResortConfig;
import com.telvaria.tapresort.party.android.common.utils.TapResortUtils;
import com.telvaria.tapresort.party.android.managers.ResourceManager;

public class GameOfferDialog {
	private Dialog gameOfferDialog;
	private Context context = null;
	private LayoutInflater layoutInflater = null;
	TapResortConfig tapResortConfig = null;
	private ResourceManager resourceManager;
	private AppOfferManager appOfferManager =null;
	private View view = null;
	private Activity activity = null;
	private ImageView appIcon = null;
	private TextView appName = null;
	private TextView shellsValue = null;
	private TextView priceValue = null;
	private TextView offerHeading =null;
	private TextView appNameHeading = null;
	private TextView shellsEarnedHeading = null;
	private TextView priceHeading = null;
	private RelativeLayout appBackground = null;
	private ImageView  getFreeShellsButton = null;
	private ImageView skipButton = null;
	private ImageView currencyImage = null;
	private Button closeButton = null;
	private BitmapDrawable bitmapDrawable = null;	
	
	/**
	 * The context must be an Activity, because it is cast for inflation. The offer holder,
	 * resource manager and config are singletons fetched here, so the dialog shows whatever the
	 * parser last stored.
	 */
	public GameOfferDialog(Context context) {
		this.context = context;
		activity = (Activity)context;
		layoutInflater =(LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = layoutInflater.inflate(R.layout.app_offer_view, (ViewGroup)activity.findViewById(R.layout.tapresortgame));
		appBackground = (RelativeLayout)view.findViewById(R.id.appLayout);
		offerHeading = (TextView)view.findViewById(R.id.TitleText);
		appNameHeading = (TextView)view.findViewById(R.id.AppNameHeading);
		shellsEarnedHeading = (TextView)view.findViewById(R.id.ShellsEarnedHeading);
		priceHeading = (TextView)view.findViewById(R.id.PriceHeading);
		appIcon = (ImageView)view.findViewById(R.id.appIcon);
		currencyImage = (ImageView)view.findViewById(R.id.CurrencyImage);
		getFreeShellsButton = (ImageView)view.findViewById(R.id.GetFreeShellsButton);
		skipButton = (ImageView)view.findViewById(R.id.SkipButton);
		appName = (TextView)view.findViewById(R.id.AppName);
		shellsValue = (TextView)view.findViewById(R.id.ShellsValue);
		priceValue = (TextView)view.findViewById(R.id.PriceValue);
		closeButton = (Button)view.findViewById(R.id.CloseButton);
		appOfferManager = AppOfferManager.getInstance();
        resourceManager = ResourceManager.getInstance(context);
		tapResortConfig = TapResortConfig.getInstance(context);
		gameOfferDialog = new Dialog(context, R.style.Transparent);
		gameOfferDialog.setContentView(view);	
	}
	
	public void showAppOfferDialog() {
		
		   // Nothing is shown until an icon URL has been parsed, because the icon image and its
		   // size come from that URL.
		   if(appOfferManager.iconUrl != null) {
			   prepareFreeAppToShow();
			   gameOfferDialog.show();
		   }
	}

	private void setFontsStyles() {
		// The offer heading is set at 26, the column headings at 13 and the values at 12, all from
		// the same font asset in normal style.
		TapResortUtils tapResortUtils = TapResortUtils.getInstance(context);
		tapResortUtils.setFontStyle(offerHeading, 26, "maft.ttf", Typeface.NORMAL);
		tapResortUtils.setFontStyle(appNameHeading, 13, "maft.ttf", Typeface.NORMAL);
		tapResortUtils.setFontStyle(shellsEarnedHeading, 13, "maft.ttf", Typeface.NORMAL);
		tapResortUtils.setFontStyle(priceHeading, 13, "maft.ttf", Typeface.NORMAL);
		tapResortUtils.setFontStyle(appName, 12, "maft.ttf", Typeface.NORMAL);
		tapResortUtils.setFontStyle(shellsValue, 12, "maft.ttf", Typeface.NORMAL);
		tapResortUtils.setFontStyle(priceValue, 12, "maft.ttf", Typeface.NORMAL);
	}
	
	private void prepareFreeAppToShow() {
		setFontsStyles();
		if(appOfferManager.iconUrl != null) {	
			String imageIconUrl = appOfferManager.iconUrl;
			// The last path segment becomes the image name. For "a/b/icon.png", lastIndexOf gives
			// 3 and the name is "icon.png". A URL with no slash keeps its whole text, because
			// lastIndexOf returns -1 and substring starts at 0.
			int lastIndex = imageIconUrl.lastIndexOf('/');
			String imageName = imageIconUrl.substring(lastIndex + 1);
			// The same image name is passed both to the download request and to the cached lookup
			// in the "OfferWall" group.
			resourceManager.downloadImage(imageName, imageIconUrl);
			bitmapDrawable = resourceManager.getBitmapDrawableCached(imageName,"OfferWall");
			appIcon.setBackgroundDrawable(bitmapDrawable);
			// The icon's minimum size is its intrinsic size scaled by the config ratios and
			// truncated by the int cast. For example, a 57-pixel-wide icon with a ratio of 1.5
			// gives 85.
			int widthFactor = (int)(bitmapDrawable.getIntrinsicWidth() * tapResortConfig.widthFactorRatio);
			int heightFactor = (int)(bitmapDrawable.getIntrinsicHeight() * tapResortConfig.heightFactorRatio);
			appIcon.setMinimumWidth(widthFactor);
			appIcon.setMinimumHeight(heightFactor);
			appName.setText(appOfferManager.name);
			shellsValue.setText(appOfferManager.amount);
			priceValue.setText(appOfferManager.cost);
			// bitmapDrawable is reused for each piece of artwork, so after this method it refers
			// to the close button image.
			bitmapDrawable = resourceManager.getBitmapDrawableCached("tr_buy_area_bg","OfferWall");
			appBackground.setBackgroundDrawable(bitmapDrawable);
			bitmapDrawable = resourceManager.getBitmapDrawableCached("buy_shells_icon","OfferWall");
			currencyImage.setBackgroundDrawable(bitmapDrawable);
			bitmapDrawable = resourceManager.getBitmapDrawableCached("tr_7_get_free_shells","OfferWall");
			getFreeShellsButton.setBackgroundDrawable(bitmapDrawable);
			// Listeners are attached on each preparation and replace any earlier ones on the same
			// views.
			getFreeShellsButton.setOnClickListener(getFreeAppListener);
			bitmapDrawable = resourceManager.getBitmapDrawableCached("tr_7_skip_button","OfferWall");
			skipButton.setBackgroundDrawable(bitmapDrawable);
			skipButton.setOnClickListener(skipButtonClickListener);
			bitmapDrawable = resourceManager.getBitmapDrawableCached("tr_7_modal_close_button","OfferWall");
			closeButton.setBackgroundDrawable(bitmapDrawable);
			closeButton.setOnClickListener(closeButtonClickListener);
		}
	}
	
	/**
	 * Skip and close behave the same way: both only hide the dialog.
	 */
	private OnClickListener skipButtonClickListener = new OnClickListener() {		
		@Override
		public void onClick(View view) {
			hideOfferDialog();			
		}
	};
	
	private OnClickListener closeButtonClickListener = new OnClickListener() {		
		@Override
		public void onClick(View view) {
			hideOfferDialog();			
		}
	};
	
	/**
	 * The dialog is cancelled before releaseCallBacksOfDrawables runs on the inflated view, and
	 * the view field is cleared afterward.
	 */
	private void hideOfferDialog() {
		gameOfferDialog.cancel();
		resourceManager.releaseCallBacksOfDrawables(view);
		view  =null;
	}
	
	private OnClickListener getFreeAppListener = new OnClickListener() {
		
		@Override
		public void onClick(View view) {
			showFreeAppWebView();
		}
	};
	
	/**
	 * The dialog is hidden first, then an ACTION_VIEW intent for the stored redirect URL is
	 * started from the dialog's context.
	 */
	private void showFreeAppWebView() {
		hideOfferDialog();
		Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(appOfferManager.redirectUrl));
        context.startActivity(intent);
	}
}
