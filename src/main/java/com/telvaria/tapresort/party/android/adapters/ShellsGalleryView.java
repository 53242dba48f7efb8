/*
 * Shows a modal shop dialog that lists shell packs from the IAP config three at a time and starts
 * an in-app purchase for the pack the user taps. showListOfAvailableShells fades out the
 * activity's coin and shell panels, inflates a fresh layout, wires its buttons and fills the three
 * item slots. Tapping a slot stores the pack on the activity, asks for confirmation and then
 * requests the purchase, or, in testing mode, reports it as purchased directly. hideShellDialog
 * undoes the visual changes, closes the dialog and lets the dismiss listener recycle the bitmaps
 * cached under this class's key. A shared doubleTapFlag keeps a second tap from starting the same
 * action while one is running.
 */
package com.telvaria.tapresort.party.android.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvaria.tapresort.party.android.R;
import com.telvaria.tapresort.party.android.common.TapResortConfig;
import com.telvaria.tapresort.party.android.common.utils.TapResortUtils;
import com.telvaria.tapresort.party.android.inappbilling.InAppBillingConstants;
import com.telvaria.tapresort.party.android.inappbilling.ResponseHandler;
import com.telvaria.tapresort.party.android.managers.IAPConfigManager;
import com.telvaria.tapresort.party.android.managers.ResourceManager;
import com.telvaria.tapresort.party.android.store.Shells;
import com.tapjoy.TapjoyConnect;

import java.util.ArrayList;

public class ShellsGalleryView 
{
	/**
	 * Root of the inflated shop layout; rebuilt on every show and set to null on hide.
	 */
	private View shellView = null;
	private BitmapDrawable bitmapDrawable = null;
	private ResourceManager resourceManager = null;
	private TextView shellCenterTitle = null, shellUpperTitle = null, shellLowerTitle = null;
	LinearLayout shellGallery = null;
	private RelativeLayout shellGalleryLayout = null;
	private Context context = null;
	private ImageView shellsOr = null;
	private Button earnShellButton = null;
	private Button getMoreShellsButton = null;
	private TapResortConfig tapResortConfig = null;
	public Dialog shellsDialog = null;
	private boolean doubleTapFlag = true;
	private boolean  keyDialogUpAfterDown = false;
	private Button closeButton = null;
	/**
	 * Index into the shell list of the pack shown in the first slot; paging moves it in steps of
	 * three.
	 */
	int firstItemIndex = 0;
	/**
	 * The three on-screen slots, filled in order from firstItemIndex.
	 */
	private LinearLayout[] visibleItems = new LinearLayout[3];
	private Button nextItemButton = null;
	private Button prevItemButton = null;
	private LinearLayout coinGallery = null;
	/**
	 * These five views point into whichever slot setItem filled last, so clearView only resets
	 * that slot.
	 */
	RelativeLayout background = null;
	TextView buyPrice = null;
	TextView shellText = null;
	ImageView shellImage = null;
	ImageView buyShellButton = null;
    private AlertDialog inAppAlert = null;
	private Activity activity ;
	private  LayoutInflater layoutInflater = null;
	
	
	/*
	 * This interface is used for recycling bitmaps
	 */
	private DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() 
	{
		
		public void onDismiss(DialogInterface dialog) 
		{

			resourceManager.recycleClassLevelBitmapDrawables("ShellsGalleryView");
		}
	}; 

	
	private View.OnClickListener clickListener = new View.OnClickListener() 
	{
		
		public void onClick(View v) 
		{
			if( getDoubleTapFlag())
			{	
				tapResortConfig.activity.boughtShells =(Shells) v.getTag();
				showInAppInformationDialog();
			}
		}
	};

	/**
	 * Only swallows search and menu; with the alert marked non-cancelable, Ok is the only way out.
	 */
	private DialogInterface.OnKeyListener inAppKeyListener = new DialogInterface.OnKeyListener() {
		
		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {
			boolean isConsumed = false;
			if(keyCode==KeyEvent.KEYCODE_SEARCH||keyCode==KeyEvent.KEYCODE_MENU)
			{
				isConsumed = true;
			}
			return isConsumed;
		}
	}; 
	
	private View.OnClickListener nextButtonClickListener = new  View.OnClickListener() 
	{
		
		public void onClick(View v) {
			firstItemIndex+=3;
			setShellGalleryItems();
		}
	};
	
	private View.OnClickListener prevButtonClickListener = new  View.OnClickListener() 
	{
		
		public void onClick(View v) {
			firstItemIndex-=3;
			setShellGalleryItems();
		}
	};
	
	/**
	 * Back closes the shop only when its release follows a press seen by this dialog; an up event
	 * alone leaves keyDialogUpAfterDown false and is ignored. Back is never marked consumed.
	 */
	private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
		
		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {
			boolean consumed = false;
			if(keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_MENU)
			{
				consumed =  true;
			}
			else if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
			{
				keyDialogUpAfterDown = true;
			}
			else if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && keyDialogUpAfterDown)
			{
				keyDialogUpAfterDown  = false;
				hideShellDialog();
			}
			return consumed;
		}
	};
	
	/**
	 * The context must be an Activity, because the cast and the inflater lookup depend on it.
	 */
	public ShellsGalleryView(Context context)
	{
		this.context = context;
		activity =(Activity)context;
		layoutInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		resourceManager = ResourceManager.getInstance(context);
		tapResortConfig = TapResortConfig.getInstance(this.context);
		shellsDialog = new Dialog(context,R.style.Transparent);
		shellsDialog.setOnKeyListener(onKeyListener);
		shellsDialog.setOnDismissListener(onDismissListener);
    }

	/**
	 * One 50 ms fade-out is shared by both panels; fill-after keeps them faded until
	 * enableCoinShellView fades them back in.
	 */
	private void disableCoinShellView()
	{
		Animation animation = null;
		animation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
		animation.setDuration(50);
		animation.setFillAfter(true);
		tapResortConfig.activity.coinsBackground.startAnimation(animation);
		tapResortConfig.activity.shellsBackground.startAnimation(animation);
	}
	/**
	 * The flag is cleared around the whole build, so a repeated call during it does nothing.
	 */
	public void showListOfAvailableShells()
	{
		if( getDoubleTapFlag())
		{
			setDoubleTapFlagToFalse();
			disableCoinShellView();
			galleryCommonView();
			setShellGallery();
			// The layout is built before it is set as content, so the dialog always shows the
			// freshly inflated view.
			shellsDialog.setContentView(shellView);
			shellsDialog.show();
			setDoubleTapFlagToTrue();
		}
	}
	
	/**
	 * Looks up every view in the new layout and caches its images under this class's key, so
	 * hideShellDialog and the dismiss listener can release them together.
	 */
	private void galleryCommonView()
	{
		TapResortUtils tapResortUtils = TapResortUtils.getInstance(context);
		shellView = (View)layoutInflater.inflate(R.layout.shells,(ViewGroup) activity.findViewById(R.layout.tapresortgame));
		shellGallery = (LinearLayout) shellView.findViewById(R.id.shellGallery);
		coinGallery = (LinearLayout) shellView.findViewById(R.id.CoinGallery);
		// The coin gallery shares this layout and stays hidden in the shell shop.
		coinGallery.setVisibility(View.GONE);
		shellGalleryLayout = (RelativeLayout)shellView.findViewById(R.id.shellGalleryContainer);
		shellsOr = (ImageView) shellView.findViewById(R.id.ShellsOr);
		earnShellButton = (Button) shellView.findViewById(R.id.EarnShellButton);
		getMoreShellsButton = (Button) shellView.findViewById(R.id.GetMoreShellButton);
		shellCenterTitle = (TextView)shellView.findViewById(R.id.TitleText);
		shellUpperTitle = (TextView) shellView.findViewById(R.id.shopShell);
		shellLowerTitle = (TextView)shellView.findViewById(R.id.shellTitle);
		visibleItems[0] =  (LinearLayout) shellView.findViewById(R.id.visibleItemOne);
		visibleItems[1] =  (LinearLayout) shellView.findViewById(R.id.visibleItemTwo);
		visibleItems[2] =  (LinearLayout) shellView.findViewById(R.id.visibleItemThree);
		nextItemButton = (Button) shellView.findViewById(R.id.next_btn);
		prevItemButton = (Button) shellView.findViewById(R.id.previous_btn);
		nextItemButton.setOnClickListener(nextButtonClickListener);
		prevItemButton.setOnClickListener(prevButtonClickListener);
		closeButton = (Button)shellView.findViewById(R.id.CloseButton);
		closeButton.setOnClickListener(closeButtonListener);
		bitmapDrawable = resourceManager.getBitmapDrawableCached("tr_7_modal_close_button", "ShellsGalleryView");
		closeButton.setBackgroundDrawable(bitmapDrawable);
		bitmapDrawable = resourceManager.getBitmapDrawableCached("new_shop_buy_iotd_v1", "ShellsGalleryView");
		shellGalleryLayout.setBackgroundDrawable(bitmapDrawable);
		bitmapDrawable = resourceManager.getBitmapDrawableCached("buy_shells_v1_or", "ShellsGalleryView");
		shellsOr.setBackgroundDrawable(bitmapDrawable);
		bitmapDrawable = resourceManager.getBitmapDrawableCached("new_earn_shells_f_free", "ShellsGalleryView");
		earnShellButton.setBackgroundDrawable(bitmapDrawable);
		earnShellButton.setOnClickListener(earnFreeShellListener);
		
		
		// Scales a 299 by 40 design size by the screen ratios; with both ratios at 1.5 the button
		// becomes 448 by 60, as the cast drops the fraction.
		int buttonWidth = (int) ((299)*tapResortConfig.widthFactorRatio);
		int buttonHeight = (int)((40)*tapResortConfig.heightFactorRatio);
		earnShellButton.setWidth(buttonWidth);
		earnShellButton.setHeight(buttonHeight);
		
		tapResortUtils.setFontStyle(shellLowerTitle,14,"helvetica_neue.ttf",Typeface.BOLD);

	}
	
	private void setShellGallery()
	{
		shellCenterTitle.setVisibility(View.GONE);
		shellUpperTitle.setVisibility(View.VISIBLE);
		shellLowerTitle.setVisibility(View.VISIBLE);
		shellsOr.setVisibility(View.VISIBLE);
		earnShellButton.setVisibility(View.VISIBLE);
		getMoreShellsButton.setVisibility(View.GONE);
		// The new params copy only width and height from the old ones, then add a 35 px top
		// margin.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( shellGalleryLayout.getLayoutParams().width ,shellGalleryLayout.getLayoutParams().height);
		lp.setMargins(0, 35, 0, 0);
		shellGalleryLayout.setLayoutParams(lp);
		setShellGalleryItems();
	}

	/**
	 * Shows up to three packs starting at firstItemIndex and sets the paging buttons. With seven
	 * packs the pages start at 0, 3 and 6; the last page fills one slot and hides the other two.
	 */
	private void setShellGalleryItems()
	{
	int count = 0;
		ArrayList<Shells> shellsList = IAPConfigManager.getIAPConfigManagerInstance(context).shellList;
		int totalItemsInShellsList = shellsList.size();
		// Empties the last-filled slot before the slots are refilled.
		clearView();
		// An index past the end steps back one page; no slot is filled in this call and count
		// stays 0.
		if(firstItemIndex >= totalItemsInShellsList)
		{
			firstItemIndex-=3;
		}
		else if(firstItemIndex >= 0)
		{
			// Items left from the index, capped at three; at index 6 of 7 this is 1.
			count = totalItemsInShellsList-firstItemIndex;
			
			if(count > 3)
				count = 3;
			
			for(int i =0;i<count;i++)
			{
				setItem(shellsList.get(firstItemIndex+i),visibleItems[i]);
				visibleItems[i].setVisibility(View.VISIBLE);
			}
			
			// Unused slots are made invisible rather than gone, which keeps the filled slots in
			// place.
			for(int i = count;i<3;i++)
			{
				visibleItems[i].setVisibility(View.INVISIBLE);
			}
		}
		else
		{
			// A negative index resets to the first page, but no slot is filled until the next
			// call.
			firstItemIndex = 0;
		}	
		
		// With three packs or fewer everything fits on one page, so both arrows are hidden.
		if(totalItemsInShellsList <= 3)
		{
			nextItemButton.setVisibility(View.GONE);
			prevItemButton.setVisibility(View.GONE);
		}
		else
		{
			// Next is disabled once the last shown item is the list's last; at index 6 with count
			// 1, 6+1 >= 7.
			if(firstItemIndex+count >= totalItemsInShellsList)
			{
				bitmapDrawable = resourceManager.getBitmapDrawableCached("cir_fwd_disable","ShellsGalleryView");
				nextItemButton.setBackgroundDrawable(bitmapDrawable);
				nextItemButton.setClickable(false);
			}
			else
			{
				Drawable myImage = context.getResources().getDrawable(R.drawable.tr_img_next_btn);
				nextItemButton.setBackgroundDrawable(myImage);
				nextItemButton.setClickable(true);
			}
			
			// Previous is disabled on the first page, that is, for indexes 0 to 2.
			if(firstItemIndex < 3)
			{
				bitmapDrawable = resourceManager.getBitmapDrawableCached("cir_bk_disable","ShellsGalleryView");
				prevItemButton.setBackgroundDrawable(bitmapDrawable);
				prevItemButton.setClickable(false);
			}
			else
			{
				Drawable myImage = context.getResources().getDrawable(R.drawable.tr_img_previous_btn);
				prevItemButton.setBackgroundDrawable(myImage);
				prevItemButton.setClickable(true);
			}
		}
	}
	
	private void clearView()
	{
		if(background!=null)
		background.setBackgroundDrawable(null);
		if(buyPrice != null)
		buyPrice.setText(null);
		if(shellImage != null)
		shellImage.setBackgroundDrawable(null);
		if(buyShellButton !=null)
		buyShellButton.setBackgroundDrawable(null);
		if(shellText != null)
		shellText.setText(null);
	}
	
	/**
	 * Tags the slot with its pack so clickListener can tell which pack was tapped, then sets the
	 * shared background and icon.
	 */
	private void setItem(Shells shellItem,View visibileItemView)
	{
		background = (RelativeLayout)visibileItemView.findViewById(R.id.RelativeLayout02);
		buyPrice = (TextView) visibileItemView.findViewById(R.id.ShellPrice);
		shellImage = (ImageView)visibileItemView.findViewById(R.id.ShellImage);
		shellText = (TextView) visibileItemView.findViewById(R.id.ShellText);
		buyShellButton = (ImageView)visibileItemView.findViewById(R.id.ShellBuyButton);
		visibileItemView.setOnClickListener(clickListener);
		visibileItemView.setTag(shellItem);

		bitmapDrawable = resourceManager.getBitmapDrawableCached("buy_shells_item_bg_v1", "ShellsGalleryView");
		background.setBackgroundDrawable(bitmapDrawable);
		bitmapDrawable = resourceManager.getBitmapDrawableCached("buy_shells_icon", "ShellsGalleryView");
		shellImage.setBackgroundDrawable(bitmapDrawable);

		// Shows the pack size as text, so a pack of 50 reads "50".
		buyPrice.setText(""+shellItem.noOfShells);
		shellText.setText("SHELLS");
	}
	
	/**
	 * In testing mode the billing service is skipped and ResponseHandler is told the product was
	 * purchased now, with no order data. Otherwise the purchase request goes through the
	 * activity's billing service.
	 */
	private void startInApp() {

		if (getDoubleTapFlag()) {
			setDoubleTapFlagToFalse();
			if (!tapResortConfig.activity.isInAppTestingMode) {
				/*
				 * To check if billing service is supported on devices
				 */
				if (!tapResortConfig.isBillingSupported) {
					/*
					 * If supported is false,then no transactions can happen. So
					 * showing error msg
					 */
					tapResortConfig.activity.createBillingDialog(1);
				} else {
					// Marked in progress before the request, so the state is set even if the
					// result comes back at once; a false return from requestPurchase clears it
					// again.
					tapResortConfig.setIsInAppTransactionInProcess(true);
					if (!tapResortConfig.activity.mBillingService
							.requestPurchase(tapResortConfig.activity.boughtShells.productId,
									tapResortConfig.activity.mPayloadContents)) {
						/*
						 * Purchase request failed, so reset the transaction state and show error msg
						 */
						tapResortConfig.setIsInAppTransactionInProcess(false);
						// Code 1 is shown when billing is unsupported, code 2 when the request
						// fails.
						tapResortConfig.activity.createBillingDialog(2);

					}
				}
			} else {
				ResponseHandler.purchaseResponse(context,
						InAppBillingConstants.PurchaseState.PURCHASED,
						tapResortConfig.activity.boughtShells.productId, null,
						System.currentTimeMillis(), null,
						"");
			}
			setDoubleTapFlagToTrue();
		}
	}
	
	private void showInAppInformationDialog() {
		
		// Built on the config's context, not this view's, and rebuilt for each tap.
		inAppAlert = new AlertDialog.Builder(tapResortConfig.context).create();
		inAppAlert.setTitle("Attention!");
		inAppAlert.setIcon(R.drawable.icon);
		inAppAlert.setMessage("Purchase transaction may take some time.\nYou will get confirmation after its completion.");
		inAppAlert.setCancelable(false);

		inAppAlert.setButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				// The alert closes before the purchase starts, so a billing error dialog is not
				// shown under it.
				inAppAlert.cancel();
				startInApp();
			}
		});
		inAppAlert.setOnKeyListener(inAppKeyListener);
		inAppAlert.show();
	}

	/**
	 * Counterpart of disableCoinShellView, with the same 50 ms timing and fill-after.
	 */
	public void enableCoinShellView()
	{
		Animation animation = null;
		animation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
		animation.setDuration(50);
		animation.setFillAfter(true);
		tapResortConfig.activity.coinsBackground.startAnimation(animation);
		tapResortConfig.activity.shellsBackground.startAnimation(animation);
	}
	/**
	 * Opens the Tapjoy offer wall, connecting first if no instance exists yet, then closes the
	 * shop.
	 */
	private View.OnClickListener earnFreeShellListener = new View.OnClickListener() 
	{
		public void onClick(View arg0) 
		{
			if( getDoubleTapFlag())
			{
				setDoubleTapFlagToFalse();
				/*
				 * Launching free shell earn option
				 */
				TapjoyConnect tapjoyConnect = TapjoyConnect.getTapjoyConnectInstance();
				if(tapjoyConnect == null)
				{
					TapjoyConnect.requestTapjoyConnect(context, "YOUR_TAPJOY_APP_ID","YOUR_TAPJOY_SECRET_KEY");
					tapjoyConnect = TapjoyConnect.getTapjoyConnectInstance();
				}
				tapjoyConnect.showOffers();
				hideShellDialog();
				setDoubleTapFlagToTrue();
			}
		}
	};
  
	/**
	 * Clicks are ignored while another action holds the flag; hideShellDialog then resets the
	 * config flags.
	 */
	private View.OnClickListener closeButtonListener = new View.OnClickListener() 
	{	
		public void onClick(View v) 
		{
			if( getDoubleTapFlag())
			{
				hideShellDialog();
				setDoubleTapFlagToTrue();
			}
		}
	};
	
	/**
	 * Must be called after a show, since it works on shellView. It also resets the config's tap
	 * flags so the screen that opened the shop can react to taps again.
	 */
	public void hideShellDialog() 
	{
		if(inAppAlert != null &&  inAppAlert.isShowing())
			inAppAlert.cancel();
		
		tapResortConfig.setDoubleTapFlagToTrue();
		tapResortConfig.setShellGalleryDoubleTapFlagTrue();
		enableCoinShellView();
		// Cancel triggers the dismiss listener, which recycles this class's cached bitmaps.
		shellsDialog.cancel();
		// Drawable callbacks are released and the root dropped so the old layout can be collected;
		// the next show inflates a new one.
		resourceManager.releaseCallBacksOfDrawables(shellView);
		shellView = null;
	}
	
	/**
	 * True when no guarded action is running; each guarded action sets it to false on entry and
	 * back to true on exit.
	 */
	private boolean getDoubleTapFlag()
	{
		return doubleTapFlag;
	}

	private void setDoubleTapFlagToTrue()
	{
		doubleTapFlag =true;
	}

	private void setDoubleTapFlagToFalse()
	{
		doubleTapFlag = false;
	}

	
	
}
