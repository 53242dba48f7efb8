/*
 * Parses an in-app transactions XML stream, doing all the work synchronously inside the
 * constructor. For each InAppShellPurchase element (the name is matched ignoring case), the
 * Shells, Date, Identifier and GCOResponseJSON attributes are copied into a new
 * InAppPurchaseForTrack. That record is then appended to both lists held by the shared
 * TapResortConfig tracking data. Element text is ignored.
 */
package com.telvaria.tapresort.party.android.server;

import android.content.Context;

import com.telvaria.tapresort.party.android.common.TapResortConfig;
import com.telvaria.tapresort.party.android.tracking.InAppPurchaseForTrack;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.SAXException;

/**
 * This class is responsible for parsing the In App Transactions XML received from Server
 */
public class InAppTransactionsXMLParser extends HandlerBase {
	Context context;
	SAXParser saxParser = null;
	/**
	 * Set before parsing starts, because startElement appends to config.trackingData.
	 */
	TapResortConfig config = null;
	
	/**
	 * AttributeList.getValue matches these names exactly, while the element name is compared
	 * ignoring case.
	 */
	private final String INAPP_SHELL_PURCHASE = "InAppShellPurchase";
	private final String SHELLS = "Shells";
	private final String DATE = "Date";
	private final String IDENTIFIER = "Identifier";
	private final String GCO_RESPONSE_JSON = "GCOResponseJSON";
	
	public InAppTransactionsXMLParser(InputStream inputStream, Context context_) {
		context = context_;
		config = TapResortConfig.getInstance(context);
		SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
		try {
			// Do not resolve external entities
			saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxParser = saxParserFactory.newSAXParser();
			// The parse runs to completion on the calling thread and calls back into this object's
			// handlers.
			saxParser.parse(inputStream, this);
		} catch (ParserConfigurationException e) {
			// Configuration, SAX and IO errors are only printed, so construction still returns,
			// and any records added before the error stay in the lists.
			e.printStackTrace();
		} catch (SAXException se) {
			se.printStackTrace();
		}
		catch (IOException ie) {
			ie.printStackTrace();
		}
	}

	@Override
	public void characters(char[] characters, int start, int length) throws SAXException {
		super.characters(characters, start, length);
	}

	@Override
	public void endElement(String name) throws SAXException {
		super.endElement(name);
	}

	@Override
	public void startElement(String name, AttributeList attrs) throws SAXException {
		if (name.equalsIgnoreCase(INAPP_SHELL_PURCHASE)) {
			InAppPurchaseForTrack purchaseForTrack = new InAppPurchaseForTrack();
			// Integer.parseInt throws NumberFormatException on a missing or non-numeric attribute;
			// that exception is not caught above, so it escapes the constructor.
			int shells = Integer.parseInt(attrs.getValue(SHELLS));
			purchaseForTrack.setShells(shells);
			long date = Long.parseLong(attrs.getValue(DATE));
			purchaseForTrack.setDate(date);
			String identifier = attrs.getValue(IDENTIFIER);
			// Identifier and GCOResponseJSON are optional and default to "", while Shells and Date
			// are required.
			if (identifier == null) {
				identifier ="";
			}
			purchaseForTrack.setIdentifier(identifier);
			String gcoResponseJSON = attrs.getValue(GCO_RESPONSE_JSON);
			if (gcoResponseJSON == null) {
				gcoResponseJSON = "";
			}
			purchaseForTrack.setGCOResponseJSON(gcoResponseJSON);
			
			// The same object goes into both lists, so a later change made through one list shows
			// up in the other.
			config.trackingData.getData().add(purchaseForTrack);
			config.trackingData.getInAppData().add(purchaseForTrack);
		}
	}
}
