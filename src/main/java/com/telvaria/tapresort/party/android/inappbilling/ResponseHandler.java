package com.telvaria.tapresort.party.android.inappbilling;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import com.telvaria.tapresort.party.android.R;
import com.telvaria.tapresort.party.android.User;
import com.telvaria.tapresort.party.android.common.TapResortConfig;

/**
 * Contains utility methods that the app uses to interact with the UI
 * based on the response of various billing messages. E.g. the reception of
 * purchase information.
 */
public class ResponseHandler {
    private static final String TAG = "ResponseHandler";

    /**
     * This is a {@link PurchaseObserver} that is used for
     * {@link BillingService} callbacks.
     */
    private static PurchaseObserver sPurchaseObserver;
    
    /**
     * This is static and assigned only by the constructor, so every static callback here does
     * nothing until some ResponseHandler has been created.
     */
    private static TapResortConfig tapResortConfig = null;
    
    private Context context = null;
    
    public ResponseHandler(Context context)
    {
    	this.context = context;
    	tapResortConfig = TapResortConfig.getInstance(context);
    }

    /**
     * Registers an observer that tracks the changes in the state of
     * in-app purchases.
     * @param purchaseObserver the observer to register
     */
    public static synchronized void register(PurchaseObserver purchaseObserver) {
        sPurchaseObserver = purchaseObserver;
    }

    /**
     * Unregisters an observer that tracks the changes in the state of
     * in-app purchases.
     * @param purchaseObserver the observer to unregister
     */
    public static synchronized void unregister(PurchaseObserver purchaseObserver) {
        // This clears the observer whichever observer is passed, so unregistering an old observer
        // also drops a newer one.
        sPurchaseObserver = null;
    }

    /**
     * Notifies the purchase observer that billing is supported.
     *
     * @param supported true if in-app billing is supported.
     */
    public static void checkBillingSupportedResponse(boolean supported) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.onBillingSupported(supported);
        }
    }

    /**
     * Notifies the UI that the purchase dialog is ready to be shown.
     *
     * @param pendingIntent a PendingIntent that contains a purchase request
     * @param intent an Intent containing the request id the purchase request
     */
    public static void buyPageIntentResponse(PendingIntent pendingIntent, Intent intent) {
        if (sPurchaseObserver == null) {
            Log.d(TAG, "UI is not running");

        } else {
            sPurchaseObserver.startBuyPageActivity(pendingIntent, intent);
        }
    }

    /**
     * Notifies the application of the result of a purchase request.
     *
     * @param purchaseState the new state of the purchase
     * @param productId the product id of the item whose purchase status
     *     has changed
     * @param orderId the order id
     * @param purchaseTime the time of the purchase
     * @param developerPayload the developer payload of the purchase
     * @param signedData the signed purchase data
     */
    public static void purchaseResponse(final Context context,
            final InAppBillingConstants.PurchaseState purchaseState, final String productId,
            final String orderId, final long purchaseTime, final String developerPayload, final String signedData)
    {
        
    	 if(tapResortConfig!=null)
         {
	    	 // as the puchase is done set teh configs flag isInAppTransactionInProcess to false 
	        tapResortConfig.setIsInAppTransactionInProcess(false);
	        
	        if(tapResortConfig.activity.boughtShells != null)
	        {
	        	if(purchaseState == InAppBillingConstants.PurchaseState.PURCHASED)
	        	{
	    			Log.d("GCO_Testing","In purchaseResponse");
	    			Log.d("GCO_Testing","tapResortConfig.activity.boughtShells.noOfShells = " + tapResortConfig.activity.boughtShells.noOfShells);
	        		
	        		// Shells are credited only for a PURCHASED state with a positive count taken
	        		// from the activity's pending purchase, not from productId.
	        		if(tapResortConfig.activity.boughtShells.noOfShells>0)
	        		{

		    			// The totals from before the credit are captured for the testing-mode
		    			// dialog.
		    			int boughtShellsBefore = tapResortConfig.currentUser.getShellsBought();

		    			int gameShellsBefore = User.getInstance().getGameShells();

		    			Log.d("GCO_Testing","Text View Value Before = " + tapResortConfig.activity.gameShells.getText());
		    			
		    			tapResortConfig.currentUser.addShellsBought(tapResortConfig.activity.boughtShells.noOfShells);		    			
		    			// The text view must be changed on the UI thread because this callback can
		    			// arrive from another thread.
		    			tapResortConfig.activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								tapResortConfig.activity.gameShells.setText(User.getInstance().getGameShells() + "");
							}
						});
		    			
		    			Log.d("GCO_Testing","Game Shells = " + (User.getInstance().getGameShells()));
		    			
		    			Log.d("GCO_Testing","isInAppTestingMode = " + tapResortConfig.activity.isInAppTestingMode);

		    			// This log can still show the old value, because the runnable posted above
		    			// may not have run yet.
		    			Log.d("GCO_Testing","Text View Value After = " + tapResortConfig.activity.gameShells.getText());
		    			
		    			if (tapResortConfig.activity.isInAppTestingMode) {

		    				tapResortConfig.activity.showPurchaseDialog(boughtShellsBefore,
		    						gameShellsBefore, tapResortConfig.activity.boughtShells.noOfShells);
		    				
		    				Log.d("GCO_Testing","In purchaseResponse --> DEV MODE");
		    				
		    			}
		    			else
		    			{
		    				 String msg = tapResortConfig.activity.boughtShells.noOfShells+" Shells: Transaction Completed Successfully.";
		    				 showDialogOnTransactionCompletion(msg);
		    				 
		    				 Log.d("GCO_Testing","In purchaseResponse --> GOOGLE INAPP ACTUAL PATH");
		    			}
		    			
		 			   // Tracking is recorded in both testing mode and normal mode, after the
		 			   // dialog has been shown.
		 			   tapResortConfig.trackingData.addInAppShellPurchase(signedData,tapResortConfig.activity.boughtShells.noOfShells,productId,purchaseTime);
		    		}
	        	}
	        	else if(purchaseState == InAppBillingConstants.PurchaseState.CANCELED)
	   			{
		        	// Play a dialog for Transaction Canceled
		        	String msg = "Transaction Of "+tapResortConfig.activity.boughtShells.noOfShells+" Shells"+" Cancelled.";
		        	showDialogOnTransactionCompletion(msg);
	   			}
	        
	        }
	        else
	        {
	        	Log.d("GCO_Testing"," In Else PArt");
		        Log.d("GCO_Testing","tapResortConfig.activity.boughtShells = " + tapResortConfig.activity.boughtShells);
		        Log.d("GCO_Testing","purchaseState" + purchaseState);
	        	
	        }

	        // The observer is notified on a new thread, locked on the class just like register and
	        // unregister, and it reads boughtShells there, which fails if boughtShells is null.
	        new Thread(new Runnable() {
	            public void run() {
	                synchronized (ResponseHandler.class) {
	                    if (sPurchaseObserver != null) {
	                        sPurchaseObserver.postPurchaseStateChange(purchaseState, productId,
	                        		tapResortConfig.activity.boughtShells.noOfShells, purchaseTime, developerPayload);
	                    }
	                }
	            }
	        }).start();
        }
    }

    private static DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        	// Ignore MENU and SEARCH keys
            return keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH;
        }
    };

    
    
    private static void showDialogOnTransactionCompletion(String msg)
    {
    	// This uses the config's context, not the one passed to purchaseResponse, so that context
    	// must be able to show a dialog.
    	AlertDialog.Builder build = new AlertDialog.Builder(tapResortConfig.context);

        build.setTitle("Transaction Response!");

        build.setIcon(R.drawable.icon);

        build.setMessage(msg);
        
        build.setCancelable(false);

        build.setNeutralButton(android.R.string.ok,null);

        build.create(); //Create the AlertDialog
        
        build.setOnKeyListener(keyListener);
        
        build.show();
    }


    /**
     * Notifies the purchase observer of the result of a restore transactions request.
     * @param context the context
     * @param request the RestoreTransaction request
     * @param responseCode the response for the request
     */
    public static void responseCodeReceived(final Context context,
            final BillingService.RestoreTransactions request, final InAppBillingConstants.ResponseCode responseCode) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.onRestoreTransactionsResponse(request, responseCode);
        }
    }

    /**
     * Notifies the purchase observer of the result of a purchase request.
     * @param context the context
     * @param request the purchase request
     * @param responseCode the response for the purchase request
     */
    public static void responseCodeReceived(final Context context,
            final BillingService.RequestPurchase request, final InAppBillingConstants.ResponseCode responseCode) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.onRequestPurchaseResponse(request, responseCode);
        }
    }
}
