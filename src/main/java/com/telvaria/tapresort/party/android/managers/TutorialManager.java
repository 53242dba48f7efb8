/*
 * Singleton that holds the tutorial frames, keyed by step id. setJsonData builds five Steps linked
 * through their click zones, Step1 to Step5 and then "Exit". Each Step shows one shared background
 * image plus a foreground image placed relative to the device's pixel size. Only Step1 is copied
 * into the replay help. setJsonData reads the stored Context and writes through the static
 * instance, so the manager must first be created through getInstance.
 */
package com.telvaria.tapresort.party.android.managers;

import android.content.Context;

import com.telvaria.tapresort.party.android.tutorial.ClickZone;
import com.telvaria.tapresort.party.android.tutorial.Image;
import com.telvaria.tapresort.party.android.tutorial.Location;
import com.telvaria.tapresort.party.android.tutorial.NewUser;
import com.telvaria.tapresort.party.android.tutorial.Step;
import com.telvaria.tapresort.party.android.tutorial.TutorialHelp;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * This class builds the tutorial frames. 
 */
public class TutorialManager {
	
	/**
	 * The single shared instance, created lazily by getInstance.
	 */
	private static TutorialManager tutorialManager = null;
	Context context = null;
	/**
	 * Maps each step id ("Step1" to "Step5") to its Step, filled by setJsonData.
	 */
	private HashMap<String, Step> frames;
	private TutorialHelp tutorialHelp;
	/**
	 * Id of the first frame, set by setJsonData; both ids stay null until then.
	 */
	public String startFrameId;
	public String exitFrameId;
	private TutorialHelp replay;
	private NewUser newUser;
	
	
	
	public HashMap<String, Step> getFrames() {
		return frames;
	}
	public TutorialHelp getReplay() {
		return replay;
	}

	private TutorialManager(Context applicationContext) 
	{
		frames = new HashMap<String, Step>();
		tutorialHelp = new TutorialHelp();
		replay = new TutorialHelp();
		newUser = new NewUser();
		this.context = applicationContext;
	}
	
	/**
	 * Only the first call's context is kept; the argument of every later call is ignored.
	 */
	public static TutorialManager getInstance(Context applicationContext)
	{
		if (tutorialManager == null )
		{
			tutorialManager = new TutorialManager(applicationContext);
			
			
		}
		
		return tutorialManager;
	}
	
	/**
	 * This method builds the hardcoded tutorial frames; the JSONObject is not read.
	 */
	public void setJsonData(JSONObject aTutorialConfig)
	{
		
		int screenWidth;
		int screenHeight;
		
		Step[] stepObject = new Step[5];
		Image[] imageObject = new Image[5];
		ClickZone[] clickObject = new ClickZone[5];
		
		// Positions use the device's actual pixel size, while the background keeps a fixed
		// 1280x800 box whatever the screen.
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels; 
        // Example: on a 1280x800 screen middleX is 640 and middleY is 400.
        int middleX = screenWidth / 2;
        int middleY = screenHeight / 2;
        
        //First initialize all the objects for the five frames
        
        for (int i = 0; i < 5;i ++)
        {
        	stepObject[i] = new Step();
        	imageObject[i] = new Image();
        	clickObject[i] = new ClickZone();
        }
		
		
		//Get the start and end frame.
		//Right now these are hardcoded
		tutorialManager.startFrameId = "Step1";
		tutorialManager.exitFrameId = "Exit";
		
		
//Frame 1 Data
		
		stepObject[0].images = new ArrayList<Image>();
		stepObject[0].clickZones = new ArrayList<ClickZone>();
		
		//Background image shared by all frames
		Location backImgLocation = new Location();
		// This one Image instance goes into all five steps, so changing it changes every frame.
		Image backImg = new Image();
		
		backImgLocation.startX = 0;
		backImgLocation.startY = 0;
		backImgLocation.width = 1280;
		backImgLocation.height = 800;
		
		backImg.setLocation(backImgLocation);
		backImg.imageName = "background1.png";
		
		stepObject[0].images.add(backImg);
		
		//Foreground Image for firstFrame
		Location foreImgLocation = new Location();
				
		// On 1280x800 this gives (520, 280); with a width of 480 the image spans x 520 to 1000.
		foreImgLocation.startX = middleX - 120;
        foreImgLocation.startY = middleY -120;
        foreImgLocation.width = 480;
        foreImgLocation.height = 320;
        		
		// Negative starts are clamped to 0 so a small screen keeps the left and top edges visible;
		// the right and bottom edges are not clamped.
		foreImgLocation.startX = (foreImgLocation.startX < 0)?0:foreImgLocation.startX;
		foreImgLocation.startY = (foreImgLocation.startY < 0)?0:foreImgLocation.startY;
		
		imageObject[0].setLocation(foreImgLocation);
		imageObject[0].imageName = "step1.png";
		
		stepObject[0].images.add(imageObject[0]);
				
		//ClickListener for First Frame Completely Hardcoded
		Location clickLoc = new Location();
		
		// The click zone covers the whole screen, so a tap anywhere moves to newFrameId.
		clickLoc.startX = 0;
        clickLoc.startY = 0;
        clickLoc.width = screenWidth;
        clickLoc.height = screenHeight;
		        
		clickObject[0].setLocation(clickLoc);
		clickObject[0].newFrameId = "Step2";
		stepObject[0].clickZones.add(clickObject[0]);
				
		// The id must match the key used in frames and the newFrameId of the previous step, or the
		// chain breaks.
		stepObject[0].id = "Step1";
		
		//Add the First Frame to the main frames Object
		
		tutorialManager.frames.put("Step1", stepObject[0]);
		
//Frame 2 Data	
		
		stepObject[1].images = new ArrayList<Image>();
		stepObject[1].clickZones = new ArrayList<ClickZone>();
		
		//Add the Common Background Image
		stepObject[1].images.add(backImg);
		
		Location foreImgLocation2 = new Location();
				
		// Subtracting half the 480 width centres the image horizontally; on 1280x800 it starts at
		// (400, 220).
		foreImgLocation2.startX = middleX - 240;
        foreImgLocation2.startY = middleY - 180;
        foreImgLocation2.width = 480;
        foreImgLocation2.height = 320;
        		
		foreImgLocation2.startX = (foreImgLocation2.startX < 0)?0:foreImgLocation2.startX;
		foreImgLocation2.startY = (foreImgLocation2.startY < 0)?0:foreImgLocation2.startY;
		
		imageObject[1].setLocation(foreImgLocation2);
		imageObject[1].imageName = "step2.png";
		
		stepObject[1].images.add(imageObject[1]);
		
		//ClickListener for Second Frame Completely Hardcoded
		
		Location clickLoc2 = new Location();
		
		clickLoc2.startX = 0;
        clickLoc2.startY = 0;
        clickLoc2.width = screenWidth;
        clickLoc2.height = screenHeight;
		        
		clickObject[1].setLocation(clickLoc2);
		// Each step's click zone names the following step, which forms the linear chain.
		clickObject[1].newFrameId = "Step3";
		stepObject[1].clickZones.add(clickObject[1]);
				
		stepObject[1].id = "Step2";
				
		//Upload the Frame to the Main Frames Object
		tutorialManager.frames.put("Step2", stepObject[1]);
		
//Frame 3 Data		
				
		stepObject[2].images = new ArrayList<Image>();
		stepObject[2].clickZones = new ArrayList<ClickZone>();		
		
	//Add the Base Background Picture
		stepObject[2].images.add(backImg);
	
	//Foreground Image for frame 3, top right corner
		
		Location foreImgLocation3= new Location();
				
		// Places the image in the top-right corner with a 10 px margin; on a 1280-wide screen
		// startX is 1280 - 490 = 790.
		foreImgLocation3.startX = screenWidth - 480 - 10;
        foreImgLocation3.startY = 0 + 10;
        foreImgLocation3.width = 480;
        foreImgLocation3.height = 320;
        		
		foreImgLocation3.startX = (foreImgLocation3.startX < 0)?0:foreImgLocation3.startX;
		foreImgLocation3.startY = (foreImgLocation3.startY < 0)?0:foreImgLocation3.startY;
		
		imageObject[2].setLocation(foreImgLocation3);
		imageObject[2].imageName = "step3.png";
		
		stepObject[2].images.add(imageObject[2]);
		
	//Click Listener		
		
		Location clickLoc3 = new Location();
		
		clickLoc3.startX = 0;
        clickLoc3.startY = 0;
        clickLoc3.width = screenWidth;
        clickLoc3.height = screenHeight;
		        
		clickObject[2].setLocation(clickLoc3);
		clickObject[2].newFrameId = "Step4";
		stepObject[2].clickZones.add(clickObject[2]);
				
		stepObject[2].id = "Step3";
	
	//Add the Frame to the Tutorial Object	
		tutorialManager.frames.put("Step3", stepObject[2]);
		
		
//Frame 4 Data		
		
		stepObject[3].images = new ArrayList<Image>();
		stepObject[3].clickZones = new ArrayList<ClickZone>();
		
	//Add the Base Background Picture
		stepObject[3].images.add(backImg);
		
	//Foreground Image for frame 4	
		
		Location foreImgLocation4= new Location();
				
		// Places the image at the bottom left; on an 800-high screen startY is 800 - 340 = 460.
		// This position has no clamp, so a screen shorter than 340 px gives a negative startY.
		foreImgLocation4.startX = 10;
        foreImgLocation4.startY = screenHeight - 320 - 20;
        foreImgLocation4.width = 480;
        foreImgLocation4.height = 320;
		imageObject[3].setLocation(foreImgLocation4);
		imageObject[3].imageName = "step4.png";
		
		stepObject[3].images.add(imageObject[3]);
		
	//Click Listener		
		
		Location clickLoc4 = new Location();
		
		clickLoc4.startX = 0;
        clickLoc4.startY = 0;
        clickLoc4.width = screenWidth;
        clickLoc4.height = screenHeight;
		        
		clickObject[3].setLocation(clickLoc4);
		clickObject[3].newFrameId = "Step5";
		stepObject[3].clickZones.add(clickObject[3]);
				
		stepObject[3].id = "Step4";
	
	//Add the Frame to the Tutorial Object	
		tutorialManager.frames.put("Step4", stepObject[3]);

//Frame 5 Data		
		
		stepObject[4].images = new ArrayList<Image>();
		stepObject[4].clickZones = new ArrayList<ClickZone>();
		
	//Add the Base Background Picture
		stepObject[4].images.add(backImg);
		
	//Foreground Image for frame 5
		Location foreImgLocation5= new Location();
				
		// On 1280x800 this gives (400, 215). Unlike frames 1 to 3, negative values are not clamped
		// here.
		foreImgLocation5.startX = middleX - 240;
        foreImgLocation5.startY = middleY - 185;
        foreImgLocation5.width = 480;
        foreImgLocation5.height = 320; 
        		
		imageObject[4].setLocation(foreImgLocation5);
		imageObject[4].imageName = "step5.png";
		
		stepObject[4].images.add(imageObject[4]);
	
		
	//Click Listener		
		
		Location clickLoc5 = new Location();
		
		clickLoc5.startX = 0;
        clickLoc5.startY = 0;
        clickLoc5.width = screenWidth;
        clickLoc5.height = screenHeight;
		        
		clickObject[4].setLocation(clickLoc5);
		// "Exit" equals exitFrameId, and setJsonData puts no Step under that key, so callers must
		// treat it as the end of the tutorial.
		clickObject[4].newFrameId = "Exit";
		stepObject[4].clickZones.add(clickObject[4]);
				
		stepObject[4].id = "Step5";
		
		// put replaces any earlier entry, so calling setJsonData again rebuilds all five frames
		// with new objects.
		tutorialManager.frames.put("Step5", stepObject[4]);
			
	// Only the first frame is added to the Tutorial Replay.
		
		tutorialManager.replay.stepMap.put("Step1", stepObject[0]);
		
	}

}
