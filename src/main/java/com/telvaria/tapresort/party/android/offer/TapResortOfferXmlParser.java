/*
 * Streams an offer XML document through a SAX parser and copies the text of the Amount, Name,
 * Cost, IconURL, Description and RedirectURL elements into the shared AppOfferManager.
 * startElement records the tag, and characters routes text to the matching field through collect.
 * endElement and startElement clear the filling flag, so only the first element with text for each
 * field is kept.
 */
package com.telvaria.tapresort.party.android.offer;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.SAXException;

public class TapResortOfferXmlParser extends HandlerBase{
	private SAXParser saxParser = null;
	private String tagName = null;
	private AppOfferManager appOfferManager = null;
	private boolean filling = false;
	
	/**
	 * Parsing runs inside the constructor, so creating the object is the whole call, and the
	 * fields are filled as a side effect.
	 */
	public TapResortOfferXmlParser(InputStream inputStream) {
		appOfferManager = AppOfferManager.getInstance();
		SAXParserFactory parserFactory = SAXParserFactory.newInstance();
		// If the factory rejects a feature, the exception is printed and parsing still goes ahead.
		try {
			// do not resolve external entities from the downloaded document
			parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Configuration, SAX and I/O failures are printed rather than thrown, so fields filled
		// before a failure stay in AppOfferManager.
		try {
			saxParser = parserFactory.newSAXParser();
			saxParser.parse(inputStream, this);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
        // Tag names match without regard to case. tagName still holds the last opened tag after
        // its end tag, so whitespace after a closing tag reaches the same branch. collect drops it
        // once the field has a value.
        if(tagName.equalsIgnoreCase("Amount")) {
        	String value = new String(ch, start, length);
        	// Text split across several callbacks is joined within one element,
        	// and values from earlier parses are never overwritten.
        	appOfferManager.amount = collect(appOfferManager.amount, value);
        	Log.d("OfferParser", " amount" + appOfferManager.amount);
        	Log.d("OfferParser", "length " + value.length()); 
        }
        else if(tagName.equalsIgnoreCase("Name")) {
        	String value = new String(ch, start, length);
        	appOfferManager.name = collect(appOfferManager.name, value);
        }
        else if(tagName.equalsIgnoreCase("Cost")) {
        	String value = new String(ch, start, length);
        	appOfferManager.cost = collect(appOfferManager.cost, value);
        	Log.d("OfferParser", " cost" + appOfferManager.cost + "cost");
        } 
        else if(tagName.equalsIgnoreCase("IconURL")) {
        	String value = new String(ch, start, length);
        	appOfferManager.iconUrl = collect(appOfferManager.iconUrl, value);
        	Log.d("OfferParser", " iconUrl" + appOfferManager.iconUrl);
        }
        else if(tagName.equalsIgnoreCase("Description")) {
        	String value = new String(ch, start, length);
        	appOfferManager.description = collect(appOfferManager.description, value);
        }
        else if(tagName.equalsIgnoreCase("RedirectURL")) {
        	String value = new String(ch, start, length);
        	appOfferManager.redirectUrl = collect(appOfferManager.redirectUrl, value);
        }	
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void endElement(String name) throws SAXException {
		// Closing any element stops further text from being appended to the field just filled.
		filling = false;
	}

	/**
	 * Example: Cost text arriving as "1." then "99" first gives "1." and sets filling, then gives
	 * "1.99". A later Cost element finds filling false and leaves "1.99" unchanged.
	 */
	private String collect(String current, String value) {
		if (current == null) {
			filling = true;
			return value;
		}
		return filling ? current + value : current;
	}

	@Override
	public void startDocument() throws SAXException {	
	}

	@Override
	public void startElement(String name, AttributeList attribs)
			throws SAXException {
		Log.d("tagName", "" + tagName);
		tagName = name;
		// Resetting filling here means a repeated tag cannot append to the value its earlier
		// element left.
		filling = false;
	}

}
