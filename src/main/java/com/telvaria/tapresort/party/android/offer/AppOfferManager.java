/*
 * Lazily created shared holder for one app offer. The XML parser writes its public string fields
 * and GameOfferDialog reads them.
 */
package com.telvaria.tapresort.party.android.offer;

public class AppOfferManager {
	
   private static AppOfferManager appOfferManager = null;
   public String amount;
   public String name;
   public String cost;
   public String iconUrl;
   public String description;
   public String redirectUrl;
   
   public static AppOfferManager getInstance() {
	   if(appOfferManager == null) {
		   appOfferManager = new AppOfferManager();
	   }
	   return appOfferManager;
   }

}
