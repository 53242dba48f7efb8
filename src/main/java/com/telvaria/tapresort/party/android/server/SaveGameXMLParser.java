/*
 * Parses the server's save-game reply, again entirely inside the constructor. All character data
 * is gathered into one builder and copied into the static SaveGameManager.saveReponse after every
 * chunk. When a SavedGameResult element has a non-empty shellsStatus, the player's shell balance
 * is brought into line with the server's by changing shellsBought by the difference. The shell
 * counter on screen is then refreshed on the UI thread.
 */
package com.telvaria.tapresort.party.android.server;

import android.content.Context;
import android.util.Log;

import com.telvaria.tapresort.party.android.User;
import com.telvaria.tapresort.party.android.common.TapResortConfig;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.SAXException;

public class SaveGameXMLParser extends HandlerBase {
    Context context;
    SAXParser saxParser = null;
    /**
     * The builder spans the whole document, so the text of every element is joined with no
     * separator.
     */
    StringBuilder builder = null;
    public SaveGameXMLParser(InputStream inputStream, Context context_) {
        context = context_;
        builder = new StringBuilder();
        SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
        try {
            // Do not resolve external entities
            saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            saxParser = saxParserFactory.newSAXParser();
            saxParser.parse(inputStream, this);
        } catch (ParserConfigurationException e) {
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
        // The parser may deliver one text node in several calls, and each call overwrites
        // saveReponse with everything gathered so far, so after the parse it holds the full text.
        builder.append(characters, start, length);
        SaveGameManager.saveReponse = builder.toString();
        Log.d("saveGame", SaveGameManager.saveReponse);
    }

    @Override
    public void endElement(String name) throws SAXException {
        super.endElement(name);
    }

    @Override
    public void startElement(String name, AttributeList attrs) throws SAXException {
        if (name.equalsIgnoreCase("SavedGameResult")) {
            String shellsStatus = attrs.getValue("shellsStatus");
            // A missing or empty shellsStatus skips the reconciliation and leaves the balance
            // untouched.
            if(shellsStatus != null && !"".equals(shellsStatus)){
                User user = User.getInstance();
                // A non-numeric value throws NumberFormatException, which the constructor does not
                // catch.
                int newShellValue = Integer.parseInt(shellsStatus);
                // Balance in hand = bought + earned - spent; e.g. bought 10, earned 5, spent 3
                // gives 12, so a server value of 20 adds 8 to shellsBought, while 9 takes 3 away.
                int curentShellValue = (user.getShellsBought()+user.getShellsEarned())-user.getShellsSpent();
                if(newShellValue > curentShellValue){
                    // Add the difference to shellsBought
                    user.addShellsBought(newShellValue - curentShellValue);
                    Log.d("saveGame" ,"Shells Recieve in Save Game <serverShells > shellsInHand>: "+( newShellValue - curentShellValue));
                }else if(newShellValue < curentShellValue ){
                    // Subtract the delta from shellsBought
                    user.subShellsBought(curentShellValue - newShellValue);
                    Log.d("saveGame" , "Shells Recieve in Save Game <serverShells < shellsInHand>: " + (curentShellValue - newShellValue));
                }
                // Views may only be touched on the UI thread, so the update is posted there; it is
                // skipped when no activity is set, and nothing is done when the two values are
                // equal.
                if(TapResortConfig.getInstance(context).activity != null) {
                    TapResortConfig.getInstance(context).activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The count is read when the Runnable runs, not when it is posted.
                            TapResortConfig.getInstance(context).activity.gameShells.setText("" + User.getInstance().getGameShells());
                        }
                    });
                }
            }
        }
    }
}
