/*
 * Reads a saved-game XML stream through a SAX1 handler and loads it into the game's singletons:
 * server settings in TapResortServerConstants, user currency and shells, resorts, trash state and
 * placed buildings. All parsing runs inside the constructor, so building the object consumes the
 * stream and fills the managers. Parser-configuration, SAX and I/O exceptions only set a splash
 * error flag and are not thrown. startElement dispatches on the tag name and endElement finishes
 * work when tags close, and they share state between callbacks: the current Resort created by an
 * Island tag, a flag that makes the next ConfigQueue hold user-level and patron config instead of
 * building chunks, and a running chunk count that drives the progress bar. The code needs
 * GetSavedGameResult before the TrashManager and Building tags, because they subtract its sleep
 * time, and an Island tag before the tags that write into its resort.
 */
package com.telvaria.tapresort.party.android.server;

import android.content.Context;
import android.util.Log;

import com.telvaria.tapresort.party.android.Resort;
import com.telvaria.tapresort.party.android.TapResortSplash;
import com.telvaria.tapresort.party.android.User;
import com.telvaria.tapresort.party.android.beans.BuildingBean;
import com.telvaria.tapresort.party.android.building.Building;
import com.telvaria.tapresort.party.android.common.utils.TapResortUtils;
import com.telvaria.tapresort.party.android.managers.BuildingManager;
import com.telvaria.tapresort.party.android.managers.IslandManager;
import com.telvaria.tapresort.party.android.managers.PatronManager;
import com.telvaria.tapresort.party.android.managers.ShopManager;
import com.telvaria.tapresort.party.android.managers.TrashManager;
import com.telvaria.tapresort.party.android.managers.UserLevelsManager;
import com.telvaria.tapresort.party.android.server.parser.TapResortJsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.SAXException;

public class TapResortXmlParser2 extends HandlerBase  
{
    /**
     * Set and used only inside the constructor.
     */
    private SAXParser saxParser =null;
    private Context context = null;
    /**
     * configTree and adHocConfigs hold GetSavedGameResult attributes while they are decoded and
     * turned into a download list, and are reset to null afterwards so nothing carries into a
     * later element.
     */
    private String configTree = null;
    private String adHocConfigs = null;
    private BuildingManager buildingManager = null;
    /**
     * Number of ConfigQueue elements read as building chunks so far. It is pre-incremented, so the
     * first chunk is 1, and it paces the progress bar.
     */
    private int count = 0;
    /**
     * Resort made by the most recent Island start tag. TrashManager and Building tags and the
     * Island end tag all write to it, so an Island tag must come before them.
     */
    Resort resort = null;
    /**
     * Set by ConfigQueueBatch and cleared by the first ConfigQueue after it. That ConfigQueue is
     * read as user-level and patron config, and every later one as a building chunk until another
     * batch tag sets the flag again.
     */
    private boolean configQueueFlag =false;
    
    /**
     * Parses the whole stream synchronously with this object as the handler, so every callback has
     * run by the time the constructor returns. The three caught exception types each go through
     * the error helper and are then printed.
     */
    public TapResortXmlParser2(InputStream in,Context context){
        this.context = context;
        // Fetched once here and reused by the callbacks to parse, merge and relink buildings.
        buildingManager = BuildingManager.getInstance(context);
        SAXParserFactory factory = SAXParserFactory.newInstance();
                try {
                    saxParser = factory.newSAXParser();
                    saxParser.parse(in, this);
                }catch (ParserConfigurationException pce) {
                         exceptionRaisedWhileCommunication();
                        pce.printStackTrace();
                } catch (SAXException saxException) {    
                    exceptionRaisedWhileCommunication();
                    saxException.printStackTrace();
                } catch (IOException ioException) {
                    exceptionRaisedWhileCommunication();
                    ioException.printStackTrace();
        }
    }

    /**
     * Records a failed load. Only when loading from local storage does it zero the
     * "file_persisted_sucessfully" and "Cursor" preference values. Both paths raise the splash
     * parsing-error flag.
     */
    private void exceptionRaisedWhileCommunication()
    {
        if( !SaveGameManager.fromServer ) // if Game is loading from storage
        {
            TapResortUtils utils = TapResortUtils.getInstance(context);
            utils.setIntegerValuesToPreference("file_persisted_sucessfully", 0);
            utils.setIntegerValuesToPreference("Cursor", 0);
        }
        TapResortSplash.setParsingErrorOccured( true );
    }
    
    /** 
     * The following are callbacks used by SAX XML parsing for 
     * retrieving various elements of the xml being parsed.
     * */
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        
    }

    @Override
    public void endDocument() throws SAXException {
        
    }

    @Override
    public void endElement(String name) throws SAXException {
        // When a ConfigQueueBatch closes during a server load, each of the five managers marks the
        // images it needs and the progress bar moves by 6. Local loads skip this.
        if("ConfigQueueBatch".equals(name) && SaveGameManager.fromServer== true)
        {
            TrashManager trashM = new TrashManager();
            trashM.markImagesAsNeededOrWanted();
            ShopManager shopManager = ShopManager.getInstance(context);
            shopManager.markImagesAsNeededOrWanted();          
            BuildingManager buildingManager=BuildingManager.getInstance(context);
            buildingManager.markImagesAsNeededOrWanted();
            UserLevelsManager userLevelMngr=UserLevelsManager.getUserLevelManager(context);
            userLevelMngr.markImagesAsNeededOrWanted();
            IslandManager islandManager=IslandManager.getIslandManager(context);
            islandManager.markImagesAsNeededOrWanted();
            TapResortSplash.incrementProgressBarCount(6);
        }           
        
        /***
         * Custom function from server data format, to make all levels
         * linked so that when upgraded you can see upgrades in inflight
         * buildings
         */
        ArrayList<BuildingBean> buildings = buildingManager.allBuildings();
        int size = buildings.size();
        for (int i = 0; i < size; i++) 
        {
            buildings.get(i).sortAndLinkLevels();
        }
        
        // We have received all the island and its buildings, make these calculations
        if( name.equalsIgnoreCase("Island") )
        {
            // Relies on the island's Building and TrashManager tags being nested inside Island, so
            // they have been read before this calculation runs.
            resort.calculateAndAddInitialTrash();
        }
    }

    @Override
    public void startDocument() throws SAXException {
        
    }

    @Override
    public void startElement(String name, AttributeList attributes) throws SAXException {
        // SAX1 callback that gets only the tag name and an AttributeList. It branches
        // case-insensitively on the name, and unhandled names fall through to a log line.
        User user = User.getInstance();
        // Per-call defaults that only the Building branch changes: isPlaced starts true, and
        // isBoxed and orientation start false.
        float gridX=0, gridY=0;
        String temp = "";
        boolean isPlaced = true;
        boolean isBoxed = false;
        boolean orientation = false;
        // A new JSON parser is made for every start tag. Only the GetSavedGameResult branch uses
        // it, and it hands the parser to each config download.
        TapResortJsonParser jsonParser = new TapResortJsonParser(context);
        if (name.equalsIgnoreCase("ConfigQueueBatch")) 
        {
            configQueueFlag=true;
        }
        else if(name.equalsIgnoreCase("ConfigQueue"))
        {
            SaveGameManager saveGameManager=SaveGameManager.getInstance(context);
            try {
                if(configQueueFlag)
                {
                    // The flag is cleared before decoding, so if the JSON fails below, the
                    // following ConfigQueue elements are still read as building chunks.
                    configQueueFlag=false;
                    Log.d("Elements","UserLevels and Patron");
                    String initialConfig=attributes.getValue("value");                    
                    // A null, "[]" or empty value skips the whole block, leaving the cursors and
                    // managers unchanged.
                    if ( initialConfig != null && !"[]".equals(initialConfig) && !"".equals(initialConfig)) 
                    {
                        initialConfig = URLDecoder.decode(initialConfig,"US-ASCII"); 
                        JSONObject json = new JSONObject(initialConfig);
                        // The cursor in effect before this batch is saved as the previous cursor
                        // before the new one is read. Building chunks later test that saved value:
                        // 0 leads to a full parse, anything else to a merge.
                        saveGameManager.setPrevCursor( saveGameManager.getCursor() );
                        if (!json.isNull("ConfigQueue")) 
                        {
                            // The cursor is updated only when the JSON has a non-null ConfigQueue
                            // object. Otherwise it stays equal to the previous cursor just saved.
                            int cursor = json.getJSONObject("ConfigQueue").getInt(
                                    "Cursor");
                            saveGameManager.setCursor( cursor );
                        }
                        UserLevelsManager userLevelsManager=UserLevelsManager.getUserLevelManager(context);
                        // An existing user-level list is merged into, and an empty one is built
                        // from the JSON.
                        if( userLevelsManager.userLevels.size()!=0 )
                            userLevelsManager.mergeWithJSON( json );
                        else
                            userLevelsManager.initWithJSON( json );
                        PatronManager patronManager=PatronManager.getPatronManager(context);
                        // An empty patron list is always initialised. A non-empty one is
                        // reinitialised when the run number is 1 and merged on later runs.
                        if( patronManager.patrons.size()!=0 )
                        {
                        if( saveGameManager.getRunNumber() == 1 )
                            patronManager.initWithJSON( json );
                        else
                        patronManager.mergeWithJSON( json );
                        }else
                            patronManager.initWithJSON( json );
                    }
                }else
                {
                    // Any ConfigQueue not taken by the flag is a building chunk.
                    Log.d("Elements","BuildingChunk :"+(++count));
                    String downloadData = attributes.getValue("value");
                    // A chunk with no value attribute is not decoded and is skipped by the check
                    // below.
                    if (downloadData != null)
                        downloadData = URLDecoder.decode( downloadData, "US-ASCII" ); // The attribute value is URL-encoded
                    if (downloadData != null && !"[]".equals(downloadData) && !"".equals(downloadData)) 
                    {
                        // On a server load, a previous cursor of 0 parses the chunk from scratch
                        // and any other value merges it into the existing buildings. Local loads
                        // always do a full parse.
                        if( SaveGameManager.fromServer == true )
                        {
                            if( saveGameManager.getPrevCursor() == 0 )
                                buildingManager.parseBuildingsFromJSON( downloadData );
                            else
                                buildingManager.mergeBuildings( downloadData );
                        }
                        else
                        buildingManager.parseBuildingsFromJSON( downloadData );
                    }   
                    
                    /* Update the progress bar for every 20 building chunks */
                    if( count%20 == 0 )
                    {
                        if( SaveGameManager.fromServer )
                            TapResortSplash.incrementProgressBarCount( 5 );
                        else
                            TapResortSplash.incrementProgressBarCount(2);
                    }
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        else if (name.equalsIgnoreCase("GetSavedGameResult"))
        {
            Log.d("status", "\nxml parsing starts");
            // Copies server settings into static fields. PremiumCurrency, ForceVersion and
            // TimeSlept are parsed with no null check, so the tag must carry them as numbers. A
            // missing boolean attribute parses as false.
            configTree = attributes.getValue("ConfigTree");
            adHocConfigs = attributes.getValue("AdHocConfigs");
            TapResortServerConstants.newSuppressIAP = Boolean.parseBoolean(attributes.getValue("NewSuppressIAP"));
            TapResortServerConstants.newStrictIAPChecking = Boolean.parseBoolean(attributes.getValue("NewStrictIAPChecking"));
            TapResortServerConstants.premiumCurrency = Integer.parseInt(attributes.getValue("PremiumCurrency"));
            TapResortServerConstants.forceVersion = Float.parseFloat(attributes.getValue("ForceVersion"));
            TapResortServerConstants.howToUrl= attributes.getValue("HowToUrl");
            TapResortServerConstants.islandInfoHelpUrl= attributes.getValue("IslandInfoHelpUrl");
            TapResortServerConstants.reportUrl= attributes.getValue("ReportUrl");
            TapResortServerConstants.getShellsUrl= attributes.getValue("GetShellsUrl");
            TapResortServerConstants.appURL= attributes.getValue("AppURL");
            TapResortServerConstants.timeSlept = Long.parseLong(attributes.getValue("TimeSlept"));
            TapResortServerConstants.promotedOfferURL= attributes.getValue("PromotedOfferURL");
            TapResortServerConstants.message= attributes.getValue("Message");
            // The title is replaced only when non-empty, so an earlier title stays. Message is
            // overwritten every time and can become null.
            if (!TapResortUtils.isStringEmptyOrNull(attributes.getValue("MessageTitle")))
                TapResortServerConstants.messageTitle= attributes.getValue("MessageTitle");                        
            // A missing or empty attribute falls back to 60 for the save interval and 5 for the
            // retry interval.
            if( attributes.getValue( "SaveInterval" ) != null && !"".equals( attributes.getValue( "SaveInterval" ) ) )
                TapResortServerConstants.saveInterval = Integer.parseInt( attributes.getValue( "SaveInterval" ) );
            else
                TapResortServerConstants.saveInterval = 60;
            if( attributes.getValue("DisconnectedRetryInterval") != null && !"".equals( attributes.getValue("DisconnectedRetryInterval") ))
                TapResortServerConstants.disconnectedRetryInterval= Integer.parseInt( attributes.getValue("DisconnectedRetryInterval") );
            else
                TapResortServerConstants.disconnectedRetryInterval = 5;
            // Pushed after the defaults are applied, so SaveGameManager always receives a number.
            SaveGameManager.getInstance( context ).setSaveInterval( TapResortServerConstants.saveInterval);
            SaveGameManager.getInstance( context ).setDisconnectRetryRate(TapResortServerConstants.disconnectedRetryInterval);
            
            TapResortServerConstants.timeSlept =  1000*TapResortServerConstants.timeSlept; // convert it from seconds to real time in millisecs
            Log.d( "status", "Sleep Time: " + TapResortServerConstants.timeSlept );
            try 
            {
                // Both the config tree and ad hoc config data are URL-encoded
                if( configTree != null )
                    configTree = URLDecoder.decode( configTree,"US-ASCII" ); 
                if( adHocConfigs != null )
                    adHocConfigs = URLDecoder.decode( adHocConfigs, "US-ASCII" );
            }catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String[] configFiles = null;
            // A missing or empty tree gives an empty array, so the download-list builder gets an
            // array in every case.
            if( configTree != null && !"".equals( configTree ) )
            {
                configFiles = jsonParser.parseConfigTree( configTree );
            }else
            {
                // To Prevent NullPointerException 
                configFiles = new String[0];
            }
            // The JSON parser combines the possibly null ad hoc configs with the tree's files into
            // a list of files to fetch. Each file is passed, in list order, to SaveGameManager
            // with the same parser.
            List<String> fileListToBeDownloaded= jsonParser.parseAdhocConfigAndPrepareDownloadList( adHocConfigs, configFiles );
            if( fileListToBeDownloaded != null && fileListToBeDownloaded.size() > 0 )
            {
                int downloadListSize = fileListToBeDownloaded.size();
                SaveGameManager saveGameManager= SaveGameManager.getInstance( context );
                for( int i = 0; i < downloadListSize; i++ )
                {
                    final String fileName = fileListToBeDownloaded.get( i );
                    saveGameManager.getConfigFileAndParse( fileName, jsonParser );
                }               
            }           
            // Cleared so that decoded values do not stay on the handler after this tag.
            configTree = null;
            adHocConfigs = null;
        }else if (name.equalsIgnoreCase("Game")) 
        {            
            // The run number moves only from 1 to 2, and later runs are left alone. So in a first
            // run, only ConfigQueue tags read before this tag see run number 1 in the patron
            // branch.
            SaveGameManager saveGameManager=SaveGameManager.getInstance(context);
            int runNumber=saveGameManager.getRunNumber();
            if(runNumber==1){
                saveGameManager.setRunNumber(++runNumber);
            }
        }
        else if (name.equalsIgnoreCase("User")) 
        {                          
            // Cash may be fractional. For example, "150.7" parses to 150.7 and the cast gives 150.
            // Resetting first replaces the stored amount instead of adding to it.
            temp = attributes.getValue("Cash");
            // An empty or missing attribute keeps the current value.
            if ( temp != null && !"".equals(temp) ) 
            {
                user.resetUserCash();
                user.addUserCash((int) Double.parseDouble(temp));
            }
            temp = attributes.getValue("IslandPoints");
            if ( temp != null && !"".equals(temp) ) 
            {
                user.setGameLevelXp(Integer.parseInt(temp));
            }
            temp = attributes.getValue("ShellsSpent");
            if ( temp != null && !"".equals(temp) ) 
            {
                // Each shell counter is reset and then added to, so the saved total replaces the
                // current one.
                user.resetShellsSpent();
                user.addSpentShells(Integer.parseInt(temp));
            }
            temp = attributes.getValue("ShellsEarned");
            if ( temp != null && !"".equals(temp) ) 
            {
                user.resetShellsEarned();
                user.addEarnedShells(Integer.parseInt(temp));
            }
            temp = attributes.getValue("ShellsBought");
            if ( temp != null && !"".equals(temp) ) 
            {
                user.resetShellsBought();
                user.addShellsBought( Integer.parseInt( temp ) );
                Log.d("saveGame", "Bought Shells Recieve in Game State : " + Integer.parseInt(temp));
            }
            // Called even when no shell attribute was present, after any counters above have been
            // updated.
            user.setGameShells();
        }
        else if (name.equalsIgnoreCase("Island")) 
        {
            // Each Island tag makes a new Resort, adds it to the user's resorts and makes it
            // current for the tags that follow. An earlier resort stays in the list but gets no
            // more tags.
            resort = new Resort(context);
            user.addResortsIOwned(resort);
            // IslandLevel is required. The island bean is looked up by the type ID before images
            // are marked on it.
            resort.islandLevel = Integer.parseInt(attributes.getValue("IslandLevel"));
            resort.islandTypeID =  attributes.getValue("IslandTypeID");
            resort.setIslandBean(IslandManager.getIslandManager(context).getIsland(resort.islandTypeID));
            // Both values are optional. When one is missing or empty, the Resort keeps the value
            // it was built with.
            if( attributes.getValue("AverageHappiness") != null && !"".equals(attributes.getValue("AverageHappiness") ) )
                resort.previousGameHappiness = Integer.parseInt(attributes.getValue("AverageHappiness"));
            if( attributes.getValue("ScoreWatermark") != null && !"".equals(attributes.getValue("ScoreWatermark") ) )
                resort.scoreHighwaterMark = Integer.parseInt(attributes.getValue("ScoreWatermark"));
            resort.getIslandBean().markImagesAsNeeded();
        }
        else if (name.equalsIgnoreCase("TrashManager")) 
        {
            // LastTrashAdded and TrashCount are required. The sleep time, which GetSavedGameResult
            // has already scaled to milliseconds, is subtracted from the interval before the
            // helper turns it into a date.
            final long trashAdded = Long.parseLong(attributes.getValue("LastTrashAdded"));
            resort.trashManager.lastTrashAdded =  TapResortUtils.dateWithTimeIntervalSinceNow( ( trashAdded - TapResortServerConstants.timeSlept ) ).getTime();       //Substracting the time slept
            resort.trashManager.trashCount = Integer.parseInt(attributes.getValue("TrashCount"));
        } else if (name.equalsIgnoreCase("Building"))
        {
            String buildingTypeId = attributes.getValue("BuildingTypeId");            
            // Dock and Airport use dedicated resort calls and read no other attributes. A Building
            // tag without a type ID is ignored.
            if( "Dock".equals( buildingTypeId ) )
            resort.addDock();
            else if( "Airport".equals( buildingTypeId ) )
                resort.addAirport();
            else if(buildingTypeId != null)
            {
                int buildingLevel = Integer.parseInt(attributes.getValue("BuildingLevel"));
                // An Orientation of 0 makes the building flipped, and any other number leaves it
                // unflipped.
                if(Integer.parseInt(attributes.getValue("Orientation")) == 0)
                    orientation = true;
                // GridX, when present, is used as the grid position, and GridY is then expected
                // too. Otherwise the pixel location is divided by 20: LocationX 200 and LocationY
                // 60 give grid 10 and 3.
                if(attributes.getValue("GridX") != null)
                {
                   gridX = Float.parseFloat(attributes.getValue("GridX"));     
                   gridY = Float.parseFloat(attributes.getValue("GridY")); 
                }
                else
                {
                    Log.d("debug", "found location not Grid");
                    gridX = Float.parseFloat(attributes.getValue("LocationX"));     
                    gridY = Float.parseFloat(attributes.getValue("LocationY"));
                    gridX = gridX/20f;
                    gridY = gridY/20f;
                }
                double cash = Double.parseDouble(attributes.getValue("Cash"));
                long constructionFinished = Long.parseLong(attributes.getValue("ConstructionFinished")) * 1000; // converting the seconds(Time Interval) to milliseconds
                // An IsPlaced above zero sets isPlaced to false, which later goes to setFirstTime.
                // An IsPlaced of 0 leaves it true.
                if( Integer.parseInt( attributes.getValue( "IsPlaced" ) ) > 0 )
                    isPlaced = false;
                if( Integer.parseInt( attributes.getValue( "IsBoxed" ) ) > 0 )
                    isBoxed = true;    
                int lastCollected = -28800*1; // Default used when LastCollected is missing
                if( attributes.getValue("LastCollected") != null )
                    lastCollected = Integer.parseInt(attributes.getValue("LastCollected")) ;       // interval 
                // A null bean means the type ID is not known to the building catalogue, and the
                // else branch handles that.
                BuildingBean buildingBean = BuildingManager.getInstance(context).getBuildingWithIdentifier(buildingTypeId);
                if (buildingBean != null) 
                {
                    // Set before the level check, so a bean whose level is missing is still marked
                    // purchased.
                    buildingBean.hasPurchased = true;
                    if( !buildingBean.hasUpgradeNumber(buildingLevel) )
                    {
                        Log.d("status", "Unable to add building: no level for that building");
                    }                    
                    else
                    {
                        // Mark the building images as needed
                        buildingBean.markImagesAsNeeded();
                        // Both time values are shifted by subtracting the sleep time from the
                        // interval before the helper makes a date. A boxed building is then set to
                        // state 3.
                        Building currentBuildingInstance = new Building(buildingBean, gridX, gridY, resort, context); 
                        currentBuildingInstance.setUpgradeLevel(buildingLevel);
                        currentBuildingInstance.setFlipped(orientation);
                        currentBuildingInstance.setCashOnHand( cash );
                        currentBuildingInstance.setFirstTime( isPlaced );
                        currentBuildingInstance.setLastCollectionTime( TapResortUtils.dateWithTimeIntervalSinceNow( ( lastCollected - TapResortServerConstants.timeSlept ) ) );
                        currentBuildingInstance.setUpgradeFinishedDate( TapResortUtils.dateWithTimeIntervalSinceNow(  ( constructionFinished - TapResortServerConstants.timeSlept ) ) );
                        if( isBoxed )
                            currentBuildingInstance.setBuildingState( (short) 3 );
                        // The building joins the resort only when isFirstTime() reports false,
                        // which follows from setFirstTime(false) when IsPlaced was above zero.
                        if (!currentBuildingInstance.isFirstTime()) {
                            resort.addChild(currentBuildingInstance);
                        }
                    }
                }
                else
                {
                    // An unknown type ID is recorded on the current resort and the manager's
                    // counter is updated. No Building is created.
                    Log.d("buildings", "UN-RECOGNIZED Builing Found");
                    resort.unrecognizedBuildingOfResort.add( buildingTypeId );
                    buildingManager.updateUnrecognizedBuildingsCount();
                }
            }
                    
        }        
        else if(name.equalsIgnoreCase("CharacterManager"))
        {
        }        
        else if(name.equalsIgnoreCase("UnlockedPatronType"))
        {
            
        }else{
            // Tags not named above are only logged. CharacterManager and UnlockedPatronType have
            // empty branches, so they skip this log.
            Log.d("parsing", "unknown tag in xml parsing - TAG is: " + name);
        }
    }
}
