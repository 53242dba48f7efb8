package com.telvaria.tapresort.party.android.tracking;

import com.telvaria.tapresort.party.android.common.utils.TapResortUtils;

import java.util.Date;

/*
 * 	<PushNotificationOfferStatus  Id="12" />
	Each time that the user happens to see a push notification, we need to mark down whether it was engaged at all, and if so what the state was prior to showing the push notification to him
 */
public class PushNotificationForTrack extends TrackingEvents {

	boolean acceptedOffer;
	int costInShells;
	Date date = null;
	boolean fromStore;
	boolean succeeded;
	int userLevel;
	
	private final String TAG_PUSH_NOTIFICATION_OFFER_STATUS_START="\t\t<PushNotificationOfferStatus Id=\"";
	private final String ATTRIBUTE_DATE="\" Date=\"";
	private final String ATTRIBUTE_USER_LEVEL="\" UserLevel=\"";
	private final String ATTRIBUTE_FROM_STORE="\" FromStore=\"";
	private final String ATTRIBUTE_ACCEPTED_OFFER="\" AcceptedOffer=\"";
	private final String ATTRIBUTE_COST_IN_SHELLS="\" CostInShells=\"";
	private final String ATTRIBUTE_SUCCEEDED="\" Succeeded=\"";
	private final String TAG_PUSH_NOTIFICATION_OFFER_STATUS_END="\"  />\n";

	/**
	 * Attribute order is Id, Date, UserLevel, FromStore, AcceptedOffer, CostInShells, Succeeded.
	 */
	@Override
	public StringBuilder toXML(int counter) {

		StringBuilder sb = new StringBuilder();
		
		sb.append(TAG_PUSH_NOTIFICATION_OFFER_STATUS_START);
		sb.append(counter);

		sb.append(ATTRIBUTE_DATE);
		sb.append(TapResortUtils.timeIntervalSinceNow(date) + .5f);
		
		sb.append(ATTRIBUTE_USER_LEVEL);
		sb.append(userLevel);

		sb.append(ATTRIBUTE_FROM_STORE);
		sb.append(fromStore);
		
		sb.append(ATTRIBUTE_ACCEPTED_OFFER);
		sb.append(acceptedOffer);

		sb.append(ATTRIBUTE_COST_IN_SHELLS);
		sb.append(costInShells);

		sb.append(ATTRIBUTE_SUCCEEDED);
		sb.append(succeeded);
		
		sb.append(TAG_PUSH_NOTIFICATION_OFFER_STATUS_END);
		
		return sb;
	}
}
