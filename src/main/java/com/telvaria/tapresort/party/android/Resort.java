/*
 * Represents one island of the game: it owns the island definition, its buildings, tourists,
 * trash, dock and boat, and is the root node that draws them and routes touches. setIslandBean has
 * to come first, because every coordinate conversion and spot table depends on it; loadResort then
 * reloads bitmaps and builds the view, while unLoadResort saves the view, sends tourists away and
 * frees bitmaps. While the island is shown, BoatTimer ticks drive trash, building closures, boat
 * arrivals and saving, and computeCategoryLevels turns building bonuses into goal progress,
 * imbalances and tourist happiness. Off-screen or paused time is replayed by the
 * pretendTimeHasPassed methods and the inactive-cash check, which fake building visits. The shared
 * counter noOfNewTourists collects pending arrivals from all these paths until addInitialTourists
 * or requestPeople turns them into tourists.
 */
package com.telvaria.tapresort.party.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;

import com.telvaria.tapresort.party.android.action.IActionListener;
import com.telvaria.tapresort.party.android.action.TranslateAction;
import com.telvaria.tapresort.party.android.beans.BuildingBean;
import com.telvaria.tapresort.party.android.beans.IslandBean;
import com.telvaria.tapresort.party.android.building.Building;
import com.telvaria.tapresort.party.android.building.BuildingCategory;
import com.telvaria.tapresort.party.android.common.TapResortConfig;
import com.telvaria.tapresort.party.android.common.utils.TapResortUtils;
import com.telvaria.tapresort.party.android.comparators.BuildingZOrderComparator;
import com.telvaria.tapresort.party.android.comparators.ZOrderComparator;
import com.telvaria.tapresort.party.android.graphics.GameView;
import com.telvaria.tapresort.party.android.graphics.Group;
import com.telvaria.tapresort.party.android.graphics.IGame;
import com.telvaria.tapresort.party.android.graphics.INode;
import com.telvaria.tapresort.party.android.graphics.Object2D;
import com.telvaria.tapresort.party.android.graphics.Polygon;
import com.telvaria.tapresort.party.android.graphics.ScaledObject2D;
import com.telvaria.tapresort.party.android.managers.BuildingCategoryManager;
import com.telvaria.tapresort.party.android.managers.BuildingManager;
import com.telvaria.tapresort.party.android.managers.PatronManager;
import com.telvaria.tapresort.party.android.managers.ResourceManager;
import com.telvaria.tapresort.party.android.managers.TrashManager;
import com.telvaria.tapresort.party.android.server.SaveGameManager;
import com.telvaria.tapresort.party.android.sound.SoundManager;
import com.telvaria.tapresort.party.android.store.NewGoal;
import com.telvaria.tapresort.party.android.store.listener.StoreItemListener;
import com.telvaria.tapresort.party.android.touch.ITouchListener;
import com.telvaria.tapresort.party.android.touch.TouchBean;
import com.telvaria.tapresort.party.android.tourist.Tourist;
import com.telvaria.tapresort.party.android.tourist.TouristListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

public class Resort implements IGame, INode, ITouchListener {
	private Context context = null;
	public String islandTypeID = null;
	private IslandBean islandBean = null;
	/**
	 * One flag per islandBean.loungeSpots entry at the same index, where true means the spot is
	 * free; getAvailableLoungePoint clears a flag, and setAvailableLoungePointAsFree or
	 * unLoadResort sets it again.
	 */
	public boolean[] availableLoungingPoints;
	/**
	 * One flag per islandBean.trashSpots entry at the same index, where true means no trash lies
	 * there; getTrashPoint clears a flag and freeTrashPoint sets it again when the trash is tapped
	 * away.
	 */
	public boolean[] trashPointsStatus;
	public TrashManager trashManager = null;
	public int islandLevel;

	/**
	 * Zero means not yet assigned; getResortRecycleTag then asks User for this island's position
	 * and keeps it, so the bitmap cache tag stays the same across loads.
	 */
	private int resortIntegerId = 0;
	private GameView.GameViewTouchListener myTouchLisener = null;

	private TapResortConfig config = null;
	private BuildingZOrderComparator buildingComparator = null;
	private ZOrderComparator zOrderComparator = null;
	public Object2D resort = null;
	public BoatTimer boatTimer;
	public Group parent = null;
	/**
	 * Every building owned by the island, including the dock or airport; cash, goals, tourist
	 * capacity and saving are all computed from this list.
	 */
	private ArrayList<Building> purchasedBuildingOfResort = null;
	public ArrayList<String> unrecognizedBuildingOfResort = null; // hold unknown BuildingTypeIds while parsing Building
	public ScaledObject2D ship = null;
	
	
	public Building dock = null;
	public Building airport = null;
	

	/**
	 * Last seen trash state from trashManager.isTrashed and isCleaned; only a change of this flag
	 * triggers computeCategoryLevels, so levels are not rebuilt for every trash item.
	 */
	private boolean isTrashed = false;

	public float currentScore;

	public float scoreHighwaterMark = 0;
	public boolean scoreHighwaterMarkIsSet;
	public int previousGameHappiness = 75; //average happiness when user save game last time
	private boolean isFirstView = true;
	/**
	 * Call counter for requestBoat, used to spread the remainder of the per-3-minutes target over
	 * three calls.
	 */
	private int runNum = 0;
	private boolean cheerForAll = false;
	private String cheerIcon = null;

	private boolean addPatron = false;//flag to add patrons
	/**
	 * Pending arrivals, written by the boat timer, loading, pause handling and trash taps, and set
	 * back to 0 once addInitialTourists or requestPeople has placed them.
	 */
	private int noOfNewTourists = 0;

	/**
	 * True from createShipAnimation until setBoatVisibility, or until requestPeople finds nobody
	 * to deliver; while true, the boat timer does not start another arrival.
	 */
	public boolean shipWaiting = false;
	public long shipWaitingTime = 0;
	//check boat waiting logic
	public synchronized boolean isShipWaiting() {
		return shipWaiting;
	}
	public synchronized void setShipWaiting(boolean shipWaiting) {
		this.shipWaiting = shipWaiting;
	}

	public synchronized long getShipWaitingTime() {
		return shipWaitingTime;
	}
	
	public synchronized void setShipWaitingTime(long shipWaitingTime) {
		this.shipWaitingTime = shipWaitingTime;
	}

	private ArrayList<Object2D> trashObjectOnIsland = null;
	private TranslateAction shipAnimation = null; 
	private Polygon polygon = null; 
	private int goalIndex = 1;
	public int lastGoalIndex = 0;
	public Random resortPointRandom = null;
	ArrayList<Tourist> tourists = null;
	private long cheerStartTime = 0;
	private int cheerDuration = 0;

	/**
	 * Per category, the summed category bonuses of all finished buildings; rebuilt by
	 * computeCategoryLevels and read by updateGoal.
	 */
	public HashMap<String, Float> categoryLevels = null;
	/**
	 * One map per ordinary category, with the keys Category, Score (an int) and OutOfBalance; the
	 * trash and closed categories are not listed here.
	 */
	public ArrayList<HashMap<String, Object>> categoryImbalanceInfo = null;
	/**
	 * Names of all categories currently out of balance, including trash or closed; copied into
	 * every tourist as a true or false map.
	 */
	public ArrayList<String> allImbalances = null;
	public String currentImbalance = "";
	public String lastImbalance = "";
	public String currentBuildingImbalance = "";


	/**
	 * Replaced by the real display size in setResolution, always with the longer side as the
	 * width.
	 */
	public int deviceScreenWidth = 560;//default value
	public int deviceScreenHeight = 480;//default value

	public int resortWidth = 1440;//default new Resort Type
	public int resortHeight = 810;//default new Resort Type
	/**
	 * Offset that centres the island image in the resortWidth by resortHeight space; setIslandBean
	 * subtracts 30 and 12 afterwards, and the boundary conversions add them back.
	 */
	private float modelManagerXFactor = 0;
	private float modelManagerYFactor = 0;
	public boolean showNewGoalTag = false;

	public boolean firstTimeGoalCalculation = true;
	public boolean activityFirstGoalUpdate = true; //only set for new goal marking



	/**
	 * Pause bookkeeping: intervals measured from now, saved by calculateTimeOnPause and turned
	 * back into dates by calculateTimeOnResume.
	 */
	private long trashAddedForPause = 0;
	private long inActiveSinceForPause = 0;
	private long lastInActiveCashUpdationForPause = 0;
	/**
	 * True from buildGameView until unLoadResort; inactive islands earn cash through
	 * checkAndUpdateInActiveResortBuildingCashAfter3Minutes instead of through live tourists.
	 */
	boolean isActiveResort = false;

	/**
	 * View scale and origin remembered by unLoadResort and applied again by buildGameView when the
	 * island is shown.
	 */
	private float lastViewScale=1.0f;

	private float lastViewOrigionX = 0f;
	private float lastViewOrigionY = 0f;
	/**
	 * Set to now at construction and on unload; together with inActiveSince it measures how long
	 * the island was off-screen.
	 */
	private Date lastInActiveCashUpdation = null;
	private Date inActiveSince = null;
	private boolean isTouchEnabled = true;
	/**
	 * Objects hit-tested by onTouch, kept in z order; objects added through addNonTouchableChild
	 * never enter it.
	 */
	public ArrayList<IGame> touchableGameObjList = new ArrayList<IGame>();
	
	protected PointF relativePosition = new PointF();
	/**
	 * Top-level drawing list, holding the island image from setIslandBean and the parent group
	 * added in buildGameView; drawn, updated and scaled in list order.
	 */
	protected ArrayList<IGame> gameObjList = null;
	private float scale = 1.0f;
	private final float horizontalScale = 1.0f;

	/**
	 * Background fill colour components, switched by showRedWater and read by onDraw.
	 */
	private int canvasColorR = 69;
	private int canvasColorG = 149;
	private int canvasColorB = 201;


	/**
	 * Seeds the shared random source from the clock and creates empty collections; island geometry
	 * stays unset until setIslandBean, and config stays null until buildGameView or addTrash
	 * fetches it.
	 */
	public Resort(Context context){
		this.context = context;
		resortPointRandom = new Random();
		resortPointRandom.setSeed(System.currentTimeMillis());
		buildingComparator = new BuildingZOrderComparator();
		zOrderComparator = new ZOrderComparator();

		scoreHighwaterMarkIsSet = false;
		trashManager = new TrashManager(); //check if we can get rid off this
		parent = new Group();
		tourists = new ArrayList<Tourist>();
		purchasedBuildingOfResort = new ArrayList<Building>();
		unrecognizedBuildingOfResort = new ArrayList<String>(); 
		trashObjectOnIsland = new ArrayList<Object2D>();
		categoryLevels = new HashMap<String, Float>();
		categoryImbalanceInfo = new ArrayList<HashMap<String,Object>>();
		allImbalances = new ArrayList<String>();
		isFirstView = true;

		lastInActiveCashUpdation = TapResortUtils.dateWithTimeIntervalSinceNow(0);
		inActiveSince = TapResortUtils.dateWithTimeIntervalSinceNow(0);
		
		gameObjList = new ArrayList<IGame>();
		gameObjList.clear();
		relativePosition.x = 0.0f;
		relativePosition.y = 0.0f;
		touchableGameObjList.clear();
	}

	public int getCheerDuration() {
		return cheerDuration;
	}

	// duration is given in seconds and stored in milliseconds
	public void setCheerDuration(int cheerDuration) {
		this.cheerDuration = cheerDuration * 1000;
	}

	public boolean isCheerForAll() {
		return cheerForAll;
	}

	public long getCheerStartTime() {
		return cheerStartTime;
	}

	public void setCheerStartTime(long cheertime) {
		cheerStartTime = cheertime;
	}

	public void setCheerForAll(boolean cheerForAll) {
		this.cheerForAll = cheerForAll;
	}

	public String getCheerIcon() {
		return cheerIcon;
	}

	public void setCheerIcon(String cheerIcon) {
		this.cheerIcon = cheerIcon;
	}


	/**
	 * Grid cells are 10 units wide; the centring offset is added, then the scale and the pan
	 * offset are applied. Example: gridX 5, factor 100, scale 0.5 and pan x 20 give (50 + 100) *
	 * 0.5 + 20 = 95.
	 */
	public float getGridXToDisplayX(float gridX)
	{
		return ((gridX * 10 + modelManagerXFactor) * getScale()) + getRelativePosition().x;
	}

	public float getGridYToDisplayY(float gridY)
	{
		return ((gridY * 10 + modelManagerYFactor) * getScale()) + getRelativePosition().y;
	}

	/**
	 * Inverse of getGridXToDisplayX: with the same values, 95 gives (95 - 20) / 0.5 = 150, minus
	 * 100 is 50, and over 10 is grid 5. The result is not rounded.
	 */
	public float getDisplayXToGridX(float x)
	{
		return ((((x - getRelativePosition().x) / getScale()) - modelManagerXFactor) / 10f);
	}

	public float getDisplayYToGridY(float y)
	{
		return ((((y - getRelativePosition().y) / getScale()) - modelManagerYFactor) / 10f);
	}

	/**
	 * Maps island-definition coordinates (border, lounge and trash spots) to display space without
	 * the pan offset: halve, add the centring offset plus the 30 removed in setIslandBean, then
	 * scale. Example: x 200, factor 90 and scale 1 give 100 + 90 + 30 = 220.
	 */
	public float absoluteXValueToBoundryXValue(float x) {
		x /= 2;
		return ((x + modelManagerXFactor + 30) * getScale());
	}

	public float absoluteYValueToBoundryYValue(float y) {
		y /= 2;
		return ((y + modelManagerYFactor + 12) * getScale());
	}

	/**
	 * Inverse of absoluteXValueToBoundryXValue: 220 with factor 90 and scale 1 gives (220 - 90 -
	 * 30) * 2 = 200. Callers round the values, so a round trip can be off by a unit or two, which
	 * is why spot lookups fall back to isApproxThisPoint.
	 */
	public float boundryXValueToAbsoluteXValue(float x) {
		return ((((x / getScale()) - modelManagerXFactor - 30) * 2));
	}

	public float boundryYValueToAbsoluteYValue(float y) {
		return (((y / getScale()) - modelManagerYFactor - 12) * 2);
	}
	
	/**
	 * Same as getGridXToDisplayX but without the relative position added, giving coordinates
	 * inside the scaled content rather than on screen.
	 */
	public float getGridXToDisplayXForPatrons(float gridX)
	{
		return (gridX * 10 + modelManagerXFactor) * getScale() ;
	}

	public float getGridYToDisplayYForPatrons(float gridY)
	{
		return (gridY * 10 + modelManagerYFactor) * getScale() ;
	}
	
	/**
	 * Example: distance 100 at scale 0.5 gives 100 / 0.5 / 2 / 10 = 10.
	 */
	public float patronTravelTimeForDistance(float distance){ 
		//base speed is 2 screen units/sec
		//it is then affected by scale factor
		//finally, we divide it by 10 because of some kind of grid-square thing
		return distance/getScale()/2.0f/10.0f;
	}

	/**
	 * addPatron is raised by the boat animation's end callback and read through these synchronized
	 * accessors.
	 */
	public synchronized boolean isAddPatron() {
		return addPatron;
	}

	public synchronized void setAddPatron(boolean addPatron) {
		this.addPatron = addPatron;
	}

	public synchronized int getNoOfNewTourists() {
		return noOfNewTourists;
	}
	public synchronized void setNoOfNewTourists(int noOfNewTourists){
		this.noOfNewTourists = noOfNewTourists;
	} 

	@Override
	public String toString() {
		return "Resort [addPatron=" + addPatron + "]";
	}

	/**
	 * Reads the default display size and swaps the two values when needed, so deviceScreenWidth
	 * always holds the longer side whatever the orientation. The context must be an Activity.
	 */
	private void setResolution()
	{
		Activity activity = ((Activity)context);
		Display display = activity.getWindowManager().getDefaultDisplay();
		deviceScreenWidth = display.getWidth();
		deviceScreenHeight = display.getHeight();
		if (deviceScreenWidth<deviceScreenHeight)
		{
			int tempValForSwap = deviceScreenWidth;
			deviceScreenWidth = deviceScreenHeight;
			deviceScreenHeight = tempValForSwap;
		}
	}

	/**
	 * Must run before any geometry call: it copies the island size, marks every lounge and trash
	 * spot free, and centres the island image. Example: width 1440 with an image 1200 wide gives
	 * 720 - 600 = 120 as the image x; the stored factor then becomes 90 once 30 is subtracted.
	 */
	public void setIslandBean(IslandBean islandBean) {
		this.islandBean = islandBean;
		islandTypeID = this.islandBean.islandTypeID;
		resortWidth = islandBean.size[0];
		resortHeight = islandBean.size[1];
		
		int size = this.islandBean.loungeSpots.size();
		availableLoungingPoints = new boolean[size];
		for(int i = 0; i < size; i++) {
			availableLoungingPoints[i] = true;
		}
		
		size = this.islandBean.trashSpots.size();
		trashPointsStatus = new boolean[size];
		for(int i = 0; i < size; i++) {
			trashPointsStatus[i] = true;
		}

		Bitmap resortImage = ResourceManager.getInstance(context).getBitmapCached(this.islandBean.imageName , getResortRecycleTag(), true);

		// The halves use integer division, so odd sizes lose half a unit before the value becomes
		// a float.
		modelManagerXFactor = (resortWidth / 2) - (resortImage.getWidth() / 2);
		modelManagerYFactor = (resortHeight / 2) - (resortImage.getHeight() / 2); 
		resort = new Object2D(context, modelManagerXFactor, modelManagerYFactor, 0.0f, resortImage);
		resort.setPaint();

		addGameObject(resort);

		modelManagerXFactor -= 30f;
		modelManagerYFactor -= 12f; 
	}

	/**
	 * Fetches the island's position from User the first time it is needed, so the tag used for
	 * bitmap caching stays stable across load and unload.
	 */
	public String getResortRecycleTag() {
		if(resortIntegerId == 0) {
			resortIntegerId = User.getInstance().getResortPosition(this);
			Log.d("debug","Resort ID NOT assigned before and get it now: " + resortIntegerId);
		}
		return "Resort" + resortIntegerId;
	}
	
	public String getThisResortTouristsRecycleTag() {
		return getResortRecycleTag() + "Tourist";
	}

	public void setResortIntegerId(int resortIntegerId) {
		Log.d("debug","Resort ID is assigned as: " + resortIntegerId);
		this.resortIntegerId = resortIntegerId;
	}

	/**
	 * Rebuilds the island outline in screen coordinates on every call, from the border coordinates
	 * plus the current pan, so it follows panning and zoom; containsPoint depends on this.
	 */
	public Polygon getPolygon()
	{
		int numberOfPoints = islandBean.borderCoordinates.size();
		int mX = (int) getRelativePosition().x;
		int mY = (int) getRelativePosition().y;

		int[] xCoordinateArray = new int[numberOfPoints];
		int[] yCoordinateArray = new int[numberOfPoints];



		for(int i = 0; i < numberOfPoints; i++) 
		{
			xCoordinateArray[i] = (int)absoluteXValueToBoundryXValue(islandBean.borderCoordinates.get(i).x) + mX;
			yCoordinateArray[i] = (int)absoluteYValueToBoundryYValue(islandBean.borderCoordinates.get(i).y) + mY;
		}

		polygon = new Polygon(numberOfPoints, xCoordinateArray, yCoordinateArray);

		return polygon;
	}

	public ArrayList<Point> getPolygonPoints(){
		int size = islandBean.borderCoordinates.size();
		ArrayList<Point> points = new ArrayList<Point>(size);
		int mX = (int)getRelativePosition().x;
		int mY = (int)getRelativePosition().y;

		for (int i=0; i<size;i++){
			int x = (int)(absoluteXValueToBoundryXValue(islandBean.borderCoordinates.get(i).x))+ mX;
			int y = (int)(absoluteYValueToBoundryYValue(islandBean.borderCoordinates.get(i).y)) + mY;
			points.add(new Point(x,y));
		}
		return points;
	}

	/**
	 * Takes the screen centre, shifts it by 60 and 30 scaled units, removes the pan, divides by
	 * scale and then converts to grid cells, truncating. Example: width 800, scale 1, pan 0 and
	 * factor 90 give 400 - 60 = 340, and (340 - 90) / 10 = grid x 25.
	 */
	public Point getDisplayPointForNewBuilding()
	{
		float tempScale = getScale();
		float screenMidX = deviceScreenWidth/2 - (60 * tempScale);
		float screenMidY = deviceScreenHeight/2 - (30 * tempScale);

		screenMidX -= getRelativePosition().x;
		screenMidY -= getRelativePosition().y;

		screenMidX /= tempScale;
		screenMidY /= tempScale;

		int gridX = (int)getDisplayXToGridX(screenMidX);

		int gridY = (int)getDisplayYToGridY(screenMidY);

		Point p = new Point(gridX, gridY);
		return p;
	}

	/**
	 * Returns a random spot on the island in coordinates without the pan offset, nudged inward
	 * depending on which quarter of the island it falls in; tourists use it as a walking target.
	 */
	public Point getRandomWalkingDestination(int currentX, int currentY) {
		if(resortPointRandom == null)
		{
			resortPointRandom = new Random();
			resortPointRandom.setSeed(System.currentTimeMillis());
		}

		int mX = (int) getRelativePosition().x;
		int mY = (int) getRelativePosition().y;

		// nextInt needs resortWidth and resortHeight above zero; the picked value lies in [0,
		// width).
		float x = absoluteXValueToBoundryXValue(resortPointRandom.nextInt(resortWidth)) + mX;
		float y = absoluteYValueToBoundryYValue(resortPointRandom.nextInt(resortHeight)) + mY;

		// A point outside the outline is replaced by a random border vertex, which is never offset
		// by the pan, and nudged inward left or right and up or down depending on which half of
		// the island it lies in.
		if(!containsPoint((int)x, (int)y))
		{
			int location = resortPointRandom.nextInt(islandBean.borderCoordinates.size());
			x = absoluteXValueToBoundryXValue(islandBean.borderCoordinates.get(location).x);
			y = absoluteYValueToBoundryYValue(islandBean.borderCoordinates.get(location).y);
			if(isLeftSideOfResort(x)) {
				x = x + getScale() * 20;
			}
			else {
				x = x - (40 * getScale());
			}
			if(isUpperHalfOfResort(y)) {
				y = y + (13 * getScale());
			}
			else {
				y = y - (20 * getScale());
			}
			
		}
		else
		{
			// Points inside the outline lose the pan offset, so both branches yield coordinates
			// without it.
			x -= mX;
			y -= mY;
		}

		Point randomWalkingDestination = null;
		// Only an exact match with the current position causes another draw; the recursion ends at
		// the first point that differs.
		if(x == currentX && y == currentY)
		{
			randomWalkingDestination = getRandomWalkingDestination(currentX, currentY);

		}
		else {
			
			// A second inward nudge, applied on every path, keeps the destination away from the
			// outline.
			if(isLeftSideOfResort(x)) {
				x = x + getScale() * 15;
			}
			else {
				x = x - (30 * getScale());
			}
			
			if(isUpperHalfOfResort(y)) {
				y = y + getScale() * 15;
			}
			else {
				y = y - (25 * getScale());
			}
			
			randomWalkingDestination = new Point((int)x, (int)y);
			
		}

		return randomWalkingDestination;
	}
	
	/**
	 * Compares against the island's middle: the image's left edge, (factor + 30) * scale, plus
	 * half of the island object's width.
	 */
	public boolean isLeftSideOfResort(float x) {
		return x < (((modelManagerXFactor + 30) * getScale()) + ((float)resort.getWidth() / 2.0f));
	}
	
	public boolean isUpperHalfOfResort(float y) {
		return y < (((modelManagerYFactor + 12) * getScale()) + ((float)resort.getHeight() / 2.0f));
	}

	/**
	 * Works in two passes: departing tourists (state 4) are gathered first and removed afterwards,
	 * because removeGameObj also deletes from tourists and would upset the index loop.
	 */
	public void deportPatrons()
	{
		ArrayList<Tourist> touristToDeport = new ArrayList<Tourist>();
		for(int i = 0; i < tourists.size(); i++)
		{
			if(tourists.get(i).getState() == 4){//DepartState)
				touristToDeport.add(tourists.get(i));
			}
		}
		
		
		if(touristToDeport.size() > 0)
		{
			for(int i = 0; i < touristToDeport.size(); i++) {
				Tourist temp = touristToDeport.get(i);
				temp.setVisible(false);
				removeGameObj(temp);
			}
			Log.d("debug","After Departure of Tourist(s) Current Patron Count: " + tourists.size());
		}
		touristToDeport.clear();
	}
	
	/**
	 * Counts tourists in state 4 or 11. When all of them are leaving, which includes the case of
	 * no tourists at all, and a visitable finished building exists, it orders a boat with at least
	 * one arrival so the island is not left empty.
	 */
	public void checkForMoreTouristsNeeded() 
	{
		int leavingTouristsCount = 0;
		for(int i = 0; i < tourists.size(); i++) {
			if(tourists.get(i).getState() == 4 /*DepartState*/|| tourists.get(i).getState() == 11) {
				leavingTouristsCount++;
			}
		}
		
		if(hasCollectableBuildings() && leavingTouristsCount == tourists.size()) {
			noOfNewTourists = requestBoat();
			if(noOfNewTourists == 0) {
				noOfNewTourists = 1;
			}
			Log.d("debug","Adding " + noOfNewTourists + " to avoid TouristCount become Zero...");
		}
	}

	/**
	 * Places the dock 4 cells left of and 1 below the dock footprint. It is added as a
	 * non-touchable child, so purchasedBuildingOfResort is filled by hand here before levels are
	 * recomputed. Without a dock definition the activity is asked to quit.
	 */
	public boolean addDock() {
		boolean dockAdded = false;
		BuildingBean buildingBean = BuildingManager.getInstance(context).getBuildingWithIdentifier("Dock");
		if(buildingBean != null) {
			dock = new Building(buildingBean, islandBean.dockFootprintLocation.x - 4, islandBean.dockFootprintLocation.y + 1, this, context);
			addNonTouchableChild(dock);
			
			purchasedBuildingOfResort.add(dock);
			computeCategoryLevels();
			dockAdded = true; 
		}
		else {
			Log.d("status","Dock bean not found......... Dock not added...");
			if(config != null) {
				if(config.activity != null) {
					config.activity.quitGameForcefully();
				}
			}
		}
		return dockAdded;
	}
	
	/**
	 * Places the airport exactly on the dock footprint; unlike addDock it does not recompute
	 * category levels. It falls back to addDock when there is no airport definition, so the return
	 * value reports whichever was added.
	 */
	public boolean addAirport() {
		boolean airPortAdded = false;
		BuildingBean buildingBean = BuildingManager.getInstance(context).getBuildingWithIdentifier("Airport");
		if(buildingBean != null) {
			airport = new Building(buildingBean, islandBean.dockFootprintLocation.x, islandBean.dockFootprintLocation.y, this, context);
			addNonTouchableChild(airport);
			
			purchasedBuildingOfResort.add(airport);
			airPortAdded = true; 
		}
		else {
			Log.d("status","Airport bean not found......... Airport not added...");
			airPortAdded = addDock();
		}
		return airPortAdded;
	}

	public boolean containsPoint(Point point)
	{
		return containsPoint(point.x, point.y);
	}

	
	/**
	 * Builds a new outline through getPolygon on each call, so points are expected in screen
	 * coordinates with the pan applied.
	 */
	public boolean containsPoint(int x, int y)
	{
		return getPolygon().containsPoint(x, y);
	}

	/**
	 * Adds the object to the parent group and the touch list, records buildings and tourists in
	 * their own lists, then re-sorts both lists by z order. Adding a tourist needs config with an
	 * activity, because the scoreboard is refreshed on the UI thread and the tooltip is shown
	 * again for the first tourist.
	 */
	public void addChild(IGame obj)
	{
		if(parent == null) {
			parent = new Group();
		}
		parent.addGameObject(obj);
		
		addTouchableGameObj(obj);
		
		if(obj instanceof Building)
		{	
			purchasedBuildingOfResort.add((Building)obj);
		}
		else if(obj instanceof Tourist)
		{
			tourists.add((Tourist) obj);
			config.activity.runOnUiThread(new Runnable() {	
				@Override
				public void run() {
					config.activity.updateScoreBoard(false, false);

					if(tourists.size() == 1)
						config.activity.showToolTipAgain();
				}
			});
		}
		arrangeResortObjects();
	}
	
	/**
	 * Adds to the parent group only: the object is drawn but never hit-tested, and it does not
	 * enter the building or tourist lists.
	 */
	public void addNonTouchableChild(IGame obj)
	{
		if(parent == null) {
			parent = new Group();
		}
		parent.addGameObject(obj);
	}

	public int getIndexOfBuilding(Building building) {
		return parent.getGameObjectList().indexOf(building);
	}
	
	/**
	 * Picks random lounge spots until a free one comes up, allowing up to 100 redraws; the spot is
	 * reserved and returned in display coordinates without the pan. It returns null when the retry
	 * count reaches the limit. An island with no lounge spots makes nextInt throw.
	 */
	public Point getAvailableLoungePoint() {
		int size = availableLoungingPoints.length;
		int pointIndex = resortPointRandom.nextInt(size);
		
		int retry = 0;
		int retryLimit = 100;
		
		while(!(availableLoungingPoints[pointIndex]))
		{
			if(retry++ < retryLimit) {
				pointIndex = resortPointRandom.nextInt(size);
			}
			else {
				break;
			}
		}
		
		Point point = null;
		

		if(retry < retryLimit) {
			availableLoungingPoints[pointIndex] = false;
			point = new Point(islandBean.loungeSpots.get(pointIndex));
			
			// The stored spot is raised by 30 before conversion; setAvailableLoungePointAsFree
			// adds the 30 back when it looks the spot up.
			point.x = (int)((absoluteXValueToBoundryXValue(point.x) + 0.5f));
			point.y = (int)((absoluteYValueToBoundryYValue(point.y - 30) + 0.5f));
		}
		return point;
		
	}

	public ArrayList<Point> getLoungePointsForDisplay()
	{
		int size = islandBean.loungeSpots.size();
		ArrayList<Point> points = new ArrayList<Point>(size);
		int mX = (int)getRelativePosition().x;
		int mY = (int)getRelativePosition().y;

		for (int i=0; i<size;i++){
			Point p = new Point();
			p.x = (int)(absoluteXValueToBoundryXValue(islandBean.loungeSpots.get(i).x))+ mX;
			p.y = (int)(absoluteYValueToBoundryYValue(islandBean.loungeSpots.get(i).y)) + mY;
			points.add(p);
		}
		return points;
	}

	
	/**
	 * Converts the given screen point back in place, so the caller's Point is changed. An exact
	 * match with a spot frees it; otherwise the first occupied spot within 2 units on both axes is
	 * freed, which covers rounding in the forward conversion. Nothing changes if no spot matches
	 * or the island has no lounge spots.
	 */
	public void setAvailableLoungePointAsFree(Point point) {
		boolean pointFreed = false;
		

		if(availableLoungingPoints != null) {
			if(islandBean != null) {
				if(islandBean.loungeSpots != null) {
					if(!islandBean.loungeSpots.isEmpty()) {
						
						int size = availableLoungingPoints.length;
						
						point.x = (int)((boundryXValueToAbsoluteXValue(point.x) + 0.5f));
						point.y = (int)((boundryYValueToAbsoluteYValue(point.y) + 0.5f)) + 30;
						
						for(int i = 0; i < size; i++) {
							Point temp = islandBean.loungeSpots.get(i);
							if(temp.equals(point.x, point.y)) {
								availableLoungingPoints[i] = true;
								pointFreed = true;
								break;
							}
						}
						
						if(!pointFreed) {
							for(int i = 0; i < size; i++) {
								Point temp = islandBean.loungeSpots.get(i);
								if(isApproxThisPoint(temp.x, point.x) && isApproxThisPoint(temp.y, point.y)
										&& !availableLoungingPoints[i]) {
									availableLoungingPoints[i] = true;
									break;
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Inclusive window of plus or minus 2: a reference of 10 accepts 8 through 12.
	 */
	private boolean isApproxThisPoint(int origional, int orbitrary) {
		int lowerLimit = origional - 2;
		int upperLimit = origional + 2;
		
		if(orbitrary >= lowerLimit && orbitrary <= upperLimit)
			return true;
		
		return false;
	}


	/**
	 * Mirror of addChild: removes the object from the group, the touch list and its typed list.
	 * Removing a tourist refreshes the tourist and happiness display on the UI thread, so config
	 * must be set.
	 */
	public void removeGameObj(IGame obj)
	{
		if(parent != null) {
			parent.removeGameObject(obj);
		}
		
		removeTouchableGameObj(obj);
		
		if(obj instanceof Building)
		{
			purchasedBuildingOfResort.remove(obj);
		}
		else if(obj instanceof Tourist)
		{
			tourists.remove(obj);
			config.activity.runOnUiThread(new Runnable() {	
				@Override
				public void run() {
					config.activity.updateTouristsAndHappinessUI();
				}
			});
		}
	}
	
	public void removeNonTouchableChild(IGame obj)
	{
		if(parent != null) {
			parent.removeGameObject(obj);
		}
	}

	public boolean isFirstView() {
		return isFirstView;
	}



	/**
	 * Sets up the island for display. The first call attaches store listeners, ensures a dock,
	 * creates the ship and the touch listener, and computes the starting view. Every call then
	 * adds the pending tourists and restores the saved pan and scale.
	 */
	private void buildGameView(){
		if(config == null)
			config = TapResortConfig.getInstance(context);

		setResolution();

		// On the first view every building except transit ones gets a StoreItemListener, and the
		// context is switched to the one held by config.
		if(isFirstView){
			context = config.context;
			for(int i = 0; i < purchasedBuildingOfResort.size(); i++) {
				Building obj= purchasedBuildingOfResort.get(i);
				obj.setContext(context);
				if(obj.getBuildingBean().isTransit() == false) {
					obj.setTouchListener(new StoreItemListener(context));
				}
				else {
					Log.d("debug","Dock found.... so don't attach EventListener");
				}
			}
			
			isFirstView = false;
			
			// addDock runs when the parent group lacks dock, or when it holds it while neither
			// dock nor airport is set.
			if(parent.getGameObjectList().contains(dock)) {
				if(dock == null && airport == null) {
					addDock();
				}
			}
			else {
				addDock();
			}
			
			shipLoading();
			myTouchLisener = config.gameView.new GameViewTouchListener();

			// The first view starts at the game view's minimum scale, with an origin taken from
			// the pan offset less the centring offset, halved and then scaled.
			lastViewScale = config.gameView.MIN_SCALE;
			lastViewOrigionX = (getRelativePosition().x - modelManagerXFactor)/2f;
			lastViewOrigionY = (getRelativePosition().y - modelManagerYFactor)/2f;
			lastViewOrigionX *= lastViewScale;
			lastViewOrigionY *= lastViewScale;


			config.centeralScale = .6f;
			config.centerOfResortX = lastViewOrigionX;
			config.centerOfResortY = lastViewOrigionY;
		}
		else{
			// Later loads reset the pan to 0,0 first; the origin saved by unLoadResort is applied
			// further down.
			setRelativePosition(new PointF(0,0));
		}
		

		// The parent group is put into the drawing list only once, however often the island is
		// loaded.
		if(!getGameObjList().contains(parent)){
			addGameObject(parent);
		}

		// Order matters here: tourists are placed before the saved pan and scale are restored,
		// then onUpdate refreshes the objects, setScale rescales them from the current scale, and
		// arrangeBuildings sorts them.
		addInitialTourists(previousGameHappiness);
		setRelativePosition(new PointF(lastViewOrigionX, lastViewOrigionY));
		config.gameView.setGameViewTouchListener(myTouchLisener);
		onUpdate(0);
		setScale(lastViewScale);
		arrangeBuildings();
		isActiveResort = true;		//set current resort Active

	}
	
	public ArrayList<Building> getPurchasedBuildingOfResort() {
		return purchasedBuildingOfResort;
	}
	public IslandBean getIslandBean() {
		return islandBean;
	}

	public int getGoalIndex() {
		return goalIndex;
	}
	/**
	 * Sorts by the building comparator first and then by the general z comparator;
	 * Collections.sort is stable, so ties keep the building order.
	 */
	public void arrangeBuildings(){
		synchronized (parent.getGameObjectList()) {
			Collections.sort(parent.getGameObjectList(), buildingComparator);
			arrangeResortObjects();
		}
	}

	/**
	 * Each list is sorted while holding its own monitor, the same lock that arrangeBuildings and
	 * addTouchableGameObj take.
	 */
	private void arrangeResortObjects() {
		synchronized (parent.getGameObjectList()) {
			Collections.sort(parent.getGameObjectList(), zOrderComparator);
		}
		synchronized (getTouchableGameObjList()) {
			Collections.sort(getTouchableGameObjList(), zOrderComparator);
		}
	}

	/**
	 * Applies the current pan and scale again so that every object picks them up; setScale with an
	 * unchanged value still calls each object's setScale.
	 */
	public void commitOriginChange(){
		setRelativePosition(getRelativePosition());
		setScale(getScale());
		onUpdate(0);
	}
	
	/**
	 * Cancels the boat timer, destroys every top-level object and drops the references; geometry
	 * methods need setIslandBean again after this.
	 */
	@Override
	public void onDestroy() {
		if(touchableGameObjList != null) {
			touchableGameObjList.clear();
		}
		
		availableLoungingPoints = null;
		trashPointsStatus = null;
		
		if(boatTimer != null)
			boatTimer.cancel();
		
		synchronized (gameObjList) {
			for(IGame obj : gameObjList) {
				obj.onDestroy();
			}
			gameObjList.clear();
		}
		
		boatTimer = null;
		shipAnimation = null;
		dock = null;
		airport = null;
		resort = null;
		trashManager = null;
		islandBean = null;
		resortPointRandom = null;
	}
	
	
	/**
	 * Brings an island back on screen. Except on the first view it first credits off-screen cash,
	 * moves upgrade deadlines forward and may queue arrivals; then bitmaps are loaded, the view is
	 * built, and passTime restarts the timer and adds overdue trash.
	 */
	public void loadResort() {
		if(isFirstView) {
			
		}
		else {
			//update all building for fake arrivals
			checkAndUpdateInActiveResortBuildingCashAfter3Minutes();

			
			// The interval is negated and cut to whole minutes: an interval of -420000 ms, 7
			// minutes in the past, gives 7.
			long numberOfMinutesPassed = (TapResortUtils.timeIntervalSinceNow(inActiveSince) / 1000 / 60) * -1;
			
			for(int i = 0; i < purchasedBuildingOfResort.size(); i++) {
				Building building = purchasedBuildingOfResort.get(i);
				
				if(building.getBuildingState() == 2) {
					long constructionFinished = TapResortUtils.timeIntervalSinceNow(building.getUpgradeFinishedDate());
					building.getAnimationSprite().stopAction();
                    // Moves the upgrade finish date earlier by the off-screen minutes, so upgrades
                    // keep progressing while the island is hidden. Example: a finish 10 minutes
                    // ahead after 7 minutes away ends up 3 minutes ahead.
                    building.setUpgradeFinishedDate(TapResortUtils.dateWithTimeIntervalSinceNow(constructionFinished - ((numberOfMinutesPassed * 60) * 1000)));
				}
			}
			
			// More than 3 minutes off-screen orders a boatload of arrivals; when more than 3 are
			// pending, 0 to 2 of them are dropped at random.
			if(TapResortUtils.timeIntervalSinceDate(TapResortUtils.dateWithTimeIntervalSinceNow(0), inActiveSince) > 3 * 60 * 1000) {
				noOfNewTourists += requestBoat();
				if(noOfNewTourists > 3) {
					noOfNewTourists -= resortPointRandom.nextInt(3); //To gradually moves visitors to the island
				}
			}
		}
		
		resortBitmapsLoad();
		buildGameView();
		passTime(null);
		Log.d("debug",getResortRecycleTag() + " Loading completes");
	}
	
	/**
	 * Hides the island: it saves the view and average happiness, marks it inactive, stamps the
	 * inactive dates, sends the tourists away, stops the boat and recycles bitmaps. loadResort
	 * undoes this.
	 */
	public void unLoadResort() {
		
		lastViewOrigionX = getRelativePosition().x;
		lastViewOrigionY = getRelativePosition().y;
		lastViewScale = getScale();
		previousGameHappiness = averageHappiness();
		
		isActiveResort = false;
		lastInActiveCashUpdation = TapResortUtils.dateWithTimeIntervalSinceNow(0);
		inActiveSince = TapResortUtils.dateWithTimeIntervalSinceNow(0);
		
		setRelativePosition(new PointF(0,0));
		onUpdate(0);
		
		// Current tourists are sent away but their count stays in noOfNewTourists, so
		// addInitialTourists recreates as many on the next load; all lounge spots are freed to
		// match.
		if(tourists.size() > 0)
		{
			noOfNewTourists = tourists.size();
			
			for(int i = 0; i < tourists.size(); i++) {
				tourists.get(i).setState(4);
			}
			deportPatrons();
			tourists.clear();
			
			int size = availableLoungingPoints.length;
			for(int i = 0; i < size; i++) {
				availableLoungingPoints[i] = true;
			}
		}
		
		if(boatTimer != null) {
			boatTimer.cancel();
		}
		boatTimer = null;
		
		if(ship != null) {
			ship.setVisible(false);
		}
		
		Log.d("debug",getResortRecycleTag() + " UN-Loading completes");
		resortBitmaptsUnLoad();
	}

	/**
	 * Recycles the bitmaps cached under this island's tag and under its tourist tag;
	 * resortBitmapsLoad must run before the island is drawn again.
	 */
	private void resortBitmaptsUnLoad() {
		Log.d("recycling", getResortRecycleTag() + " bitmaps Recycling starts.....");
		ResourceManager.getInstance(context).recycleClassLevelBitmaps(getResortRecycleTag());
		
		if(purchasedBuildingOfResort.size() > 0) {
			purchasedBuildingOfResort.get(0).unLoad();
		}
		ResourceManager.getInstance(context).recycleClassLevelBitmaps(getThisResortTouristsRecycleTag());
		
		Log.d("recycling", getResortRecycleTag() + " bitmaps Recycling completes.....");
	}
	
	/**
	 * Fetches the island and boat images again into the cache under this island's tag and asks
	 * each building to load; loadResort calls this before buildGameView.
	 */
	private void resortBitmapsLoad() {
		Log.d("recycling", getResortRecycleTag() + " bitmaps Loading starts.....");
		ResourceManager resourceManager = ResourceManager.getInstance(context);
		resort.setBitmap(resourceManager.getBitmapCached(islandBean.imageName , getResortRecycleTag(), true));
		
		if(ship != null) {
			
			ship.setBitmap(resourceManager.getBitmapCached("boat_1",getResortRecycleTag()));
		}
		
		for(int i = 0; i < purchasedBuildingOfResort.size(); i++) {
			purchasedBuildingOfResort.get(i).load();
		}
		
		Log.d("recycling", getResortRecycleTag() + " bitmaps Loading completes.....");
	}

	/**
	 * Stops the boat timer; passTime or pretendTimeHasPassedForPause creates a new one.
	 */
	public void onPause() {
		Log.d("debug",tourists.size() + " Tourist when Resort Pause called and newTourist = " + noOfNewTourists);
		if(boatTimer != null) {
			boatTimer.cancel();
		}
		boatTimer = null;
	}
	
	/**
	 * Saves the trash clock and, for hidden islands, the inactive dates as intervals from now,
	 * because the Date values lose meaning across a pause. Buildings save their own timing.
	 */
	public void calculateTimeOnPause()
	{
		trashAddedForPause = TapResortUtils.timeIntervalSinceNow(trashManager.lastTrashAdded);
		
		if(!isActiveResort) {
			inActiveSinceForPause = TapResortUtils.timeIntervalSinceNow(inActiveSince); 
			lastInActiveCashUpdationForPause = TapResortUtils.timeIntervalSinceNow(lastInActiveCashUpdation);
		}
		else {
			inActiveSinceForPause = 0;
			lastInActiveCashUpdationForPause = 0; 
		}
		
		for(int j = 0; j < purchasedBuildingOfResort.size(); j++) {
			
			purchasedBuildingOfResort.get(j).onPause();
		}
	}
	
	/**
	 * Turns the saved intervals back into dates, with inActiveTime subtracted so the paused span
	 * counts as time that passed for trash and inactive cash. Example: trash added 2 minutes
	 * before a 5-minute pause ends up dated 7 minutes ago.
	 */
	public void calculateTimeOnResume(long inActiveTime)
	{
		trashManager.lastTrashAdded = TapResortUtils.dateWithTimeIntervalSinceNow( trashAddedForPause - inActiveTime).getTime();
		
		if(!isActiveResort) {
			inActiveSince = TapResortUtils.dateWithTimeIntervalSinceNow( inActiveSinceForPause - inActiveTime); //Add the Inactive time
			lastInActiveCashUpdation = TapResortUtils.dateWithTimeIntervalSinceNow(lastInActiveCashUpdationForPause - inActiveTime);
		}
		
		for(int j = 0; j < purchasedBuildingOfResort.size(); j++) {
			purchasedBuildingOfResort.get(j).onResume(inActiveTime);
		}
		
		inActiveSinceForPause = 0;
		lastInActiveCashUpdationForPause = 0;
	}
	
	/**
	 * Creates the hidden boat near the dock, at half the dock's display position plus a small
	 * scaled offset, as a non-touchable child.
	 */
	private void shipLoading() {
		
		if(dock == null) {
			addDock();
		}
		
		int x = (int) ((getGridXToDisplayX(dock.getGridX())/2) + (25 * getScale()));
		int y = (int) ((getGridYToDisplayY(dock.getGridY())/2) + (5 * getScale()));

		ship = new ScaledObject2D(ResourceManager.getInstance(context).getBitmapCached("boat_1",getResortRecycleTag()),x,y,100,context);
		ship.setScale(ship.getScale(), getScale());
		ship.setVisible(false);
		addNonTouchableChild(ship);
	}

	
	
	/**
	 * Prepares the boat's arrival slide and marks the ship as waiting with a timestamp, which
	 * keeps the boat timer from starting another arrival.
	 */
	private void createShipAnimation(){
		
		if(ship == null) {
			shipLoading();
		}
		
		// Slides from 5 and 35 scaled units away back to the ship's resting spot, with a duration
		// of 2000 passed to TranslateAction.
		shipAnimation = new TranslateAction(ship.getRelativeX() + (5 * getScale()), ship.getRelativeY()+(35 * getScale()),ship.getRelativeX(),ship.getRelativeY(),2000, true,context);
		setShipWaiting(true);
		setShipWaitingTime(System.currentTimeMillis());
		
	}
	
	/**
	 * Starts a new arrival only when the ship has no action or its last one has finished, and
	 * plays it only while arrivals are pending.
	 */
	public void startShipAnimation()
	{
		if(ship != null) {
			if(ship.getTranslationAction() == null || ship.getTranslationAction().isActionFinished()) {
				createShipAnimation();
				if(noOfNewTourists > 0)
					animateBoat(shipAnimation);
			}
		}
	}
	
	/**
	 * The start callback plays the arrival sound; the end callback raises addPatron, which
	 * isAddPatron exposes.
	 */
	private void animateBoat(TranslateAction animation){
		ship.setVisible(true);

		ship.startAction(animation);

		animation.setActionListener(new IActionListener() {
			@Override
			public void onActionStart(Object2D animationEvent) {

				SoundManager.getInstance(context).playAnimationSound(TapResortUtils.getSoundRID(context, "boat_arrival.mp3"));

			}
			@Override
			public void onActionEnd(Object2D animationEvent) {

				setAddPatron(true);

			}
		});
	}

	/**
	 * Clears the waiting state together with setting visibility; ship must already exist.
	 */
	public void setBoatVisibility(boolean visibility){
		setShipWaiting(false);
		setShipWaitingTime(0);
		ship.setVisible(visibility);
	}

	/**
	 * Returns one of the stored border points as it is, in island-definition coordinates and not
	 * converted; it is the list's own object.
	 */
	public Point getRandomPointOnResort(){
		Point p = islandBean.borderCoordinates.get(resortPointRandom.nextInt(islandBean.borderCoordinates.size()));
		
		return p;
	}

	/**
	 * Serialises the island for saving: an Island element with level, type and happiness, the
	 * trash clock and count, each building's own XML, then any unrecognised building ids. Hidden
	 * islands first credit their pending inactive cash, so the save includes it.
	 */
	public StringBuilder resortToXML(){
		if(!isActiveResort)
			checkAndUpdateInActiveResortBuildingCashAfter3Minutes();
		
		StringBuilder xmlStr = new StringBuilder();

		xmlStr.append("\t<Island ");
		xmlStr.append("IslandLevel=\"");
		xmlStr.append(islandLevel);
		xmlStr.append("\" IslandTypeID=\"");
		xmlStr.append(islandBean.islandTypeID);
		xmlStr.append("\" AverageHappiness=\"");
		// Active islands report the happiness of their live tourists; hidden ones report the value
		// saved at unload.
		xmlStr.append(isActiveResort ? averageHappiness() : previousGameHappiness);
		xmlStr.append("\" >\n");
		
		xmlStr.append("\t<TrashManager ");
		xmlStr.append("LastTrashAdded=\"");
		xmlStr.append(TapResortUtils.timeIntervalSinceNow(trashManager.lastTrashAdded));
		
		xmlStr.append("\" TrashCount=\"");
		// Negative trash counts are written as 0.
		xmlStr.append(trashManager.trashCount < 0 ? 0 : trashManager.trashCount);
		xmlStr.append("\" />\n");
		
		synchronized (purchasedBuildingOfResort) {
			for(int i = 0; i < purchasedBuildingOfResort.size(); i++) {
				xmlStr.append(purchasedBuildingOfResort.get(i).itemToXML());
			}
		}
		
		//put buildings which could not be parsed at the end of this XML
		StringBuilder xmlStrUnRecognized = new StringBuilder();
		for(int i = 0; i < unrecognizedBuildingOfResort.size(); i++) {
			xmlStrUnRecognized.append("\t\t<Building ");
			xmlStrUnRecognized.append("BuildingTypeId=\"");
			xmlStrUnRecognized.append(unrecognizedBuildingOfResort.get(i));
			xmlStrUnRecognized.append("\" Unrecognized=\"1");
			xmlStrUnRecognized.append("\"/>\n");
		}
		xmlStr.append(xmlStrUnRecognized);
		
		xmlStr.append("\t</Island>\n");
		return xmlStr;
	}

	/**
	 * Finds how many goals every counted category has reached, ignoring the trash and closed
	 * categories, and pays the goal reward when that number grows.
	 */
	private void updateGoal() {
		
		int prevGoal = goalIndex;
		int totalGoals = islandBean.goals.size();
		
		boolean outerLoopBreak = false;
		int i;
		BuildingCategoryManager buildingCategoryManager = BuildingCategoryManager.getBuildingCategoryManagerInstance(context);
		
		for(i = 0; i < totalGoals; i++)
		{
			int points = islandBean.goals.get(i).pointsNeeded;

			Iterator<String> iterator = categoryLevels.keySet().iterator();
			while (iterator.hasNext()) {
					String key = iterator.next();
					if(categoryLevels.get(key) < points 
							&& !key.equals(buildingCategoryManager.trashCategory.id) 
							&& !key.equals(buildingCategoryManager.closedCategory.id)) 
					{
						outerLoopBreak = true;
						break;
					}
			}
			
			if(outerLoopBreak) {
				break;
			}
		}

		// Example: goals needing 10, 20 and 30 points, with the lowest counted category at 25,
		// stop at i = 2 because 25 < 30. If every category reaches 30, i equals totalGoals, 3.
		goalIndex = i;

		if(goalIndex == 0)
			goalIndex = 1;

		Log.d("goalIndex", ""+goalIndex);
		// goalIndex never moves back, since a lower or equal result restores prevGoal. If several
		// goals are passed at once, only the reward of goals[goalIndex - 1] is paid.
		if(goalIndex > prevGoal)//only add shells when goal is updated
		{
			if(goalIndex <= totalGoals)
			{
				// The first increase while both first-time flags are set pays nothing and only
				// clears firstTimeGoalCalculation; later increases add shells and show the
				// new-goal mark.
				if (!(firstTimeGoalCalculation && activityFirstGoalUpdate ))
				{
					int shells = islandBean.goals.get(goalIndex-1).rewardShells;
					String name = islandBean.goals.get(goalIndex-1).name;
					NewGoal goalGraph = new NewGoal(context);
					goalGraph.show(name, shells);


					TapResortConfig.getInstance(context).addGameShells(shells);
					TapResortConfig.getInstance(context).activity.newGoalImage.setVisibility(View.VISIBLE);
					showNewGoalTag = true;
					lastGoalIndex =  prevGoal;
				}
				firstTimeGoalCalculation = false;

			}

		}else
			goalIndex = prevGoal;
	}




	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Replays the time since the save: each visitable finished building gets faked visitors for
	 * the minutes it stayed open, and arrivals are queued from the base tourist rate. Tourists are
	 * created at once only when this island is the one on screen.
	 */
	public void pretendTimeHasPassed(long gameSavedDateInMillis){
		int numberOfMinutesPassed = (int) ((TapResortUtils.timeIntervalSinceNow(gameSavedDateInMillis) / 1000 / 60) * -1L);
		for(int i=0; i<purchasedBuildingOfResort.size(); i++){
			Building b = purchasedBuildingOfResort.get(i);

			if(!b.getBuildingBean().canBeVisited || b.getBuildingState() != 1){
				continue;
			}

			// A negative time until close means the building already shut; negated, that gives
			// minutes since shutdown. Example: 10 minutes passed and shut 4 minutes ago leaves 6
			// open minutes; at 2 people attracted that is 12 base visits, plus 3 * 2 * 0.3 = 1.8
			// at happiness 87, rounded to 14. A building still open yields more than the minutes
			// passed and is clamped down.
			int minutesSinceShutDown = (int) ((b.timeUntilClose() / 1000 / 60) * -1);
			int minutesShopWasOpen = numberOfMinutesPassed - minutesSinceShutDown;
			if(minutesShopWasOpen > numberOfMinutesPassed){
				minutesShopWasOpen = numberOfMinutesPassed;
			}
			if(minutesShopWasOpen < 0){
				minutesShopWasOpen = 0;
			}


			int numBaseVisits = (int)(minutesShopWasOpen * b.peopleAttracted());
			int minutesOfBonus = minutesShopWasOpen;
			if(minutesOfBonus > 3){
				minutesOfBonus = 3;
			}
			float numBonusVisits = minutesOfBonus * b.peopleAttracted() * (touristCapBonusForHappiness((float)previousGameHappiness)-1);
			b.fakeABunchOfVisitors((int)(numBaseVisits + numBonusVisits + 0.5));
		}

		int avgHappiness = 75; // we're going to assume happiness goes back up to 75 because the game will update it later anyway
		if(numberOfMinutesPassed < 3){
			avgHappiness = previousGameHappiness;
		}
		// Example: a base of 8 at happiness 75 gives 8 * 1.0 = 8 arrivals, lowered to the island's
		// hard cap if that is smaller.
		float numberOfTourists = baseNumberOfTouristsPer3Minutes() * touristCapBonusForHappiness((float) avgHappiness);
		if(numberOfTourists > islandBean.getHardCapOnPeople()) {
			numberOfTourists = islandBean.getHardCapOnPeople();
		}
		noOfNewTourists = (int)numberOfTourists;
		
		// Tourists are created only when this island is config.currResort; otherwise the count
		// waits in noOfNewTourists until loading.
		if(config != null)
		{
			if(config.currResort != null)
			{				
				if(config.currResort == this)
				{
					addInitialTourists(avgHappiness);
					computeCategoryLevels();
					passTime(null);
				}
			}
		}
		
		SaveGameManager.getInstance(context).setSaveNeeded(true);
	}

	/**
	 * Pause variant of pretendTimeHasPassed: the same faked visits, plus upgrade deadlines moved
	 * forward, a fresh boat timer, departures, and trash for the paused span.
	 */
	public void pretendTimeHasPassedForPause(long gamePauseDateTimeInMillis){
		int numberOfMinutesPassed = (int) ((TapResortUtils.timeIntervalSinceNow(gamePauseDateTimeInMillis) / 1000 / 60) * -1L);
		
		for(int i=0; i<purchasedBuildingOfResort.size(); i++)
		{
			Building b = purchasedBuildingOfResort.get(i);

			if(b.getBuildingBean().canBeVisited)
			{
				if(b.getBuildingState() == 1 )
				{
					int minutesSinceShutDown = (int) ((b.timeUntilClose() / 1000 / 60) * -1);
					int minutesShopWasOpen = numberOfMinutesPassed - minutesSinceShutDown;
					if(minutesShopWasOpen > numberOfMinutesPassed){
						minutesShopWasOpen = numberOfMinutesPassed;
					}
					if(minutesShopWasOpen < 0){
						minutesShopWasOpen = 0;
					}


					int numBaseVisits = (int)(minutesShopWasOpen * b.peopleAttracted());
					int minutesOfBonus = minutesShopWasOpen;
					if(minutesOfBonus > 3){
						minutesOfBonus = 3;
					}
					float numBonusVisits = minutesOfBonus * b.peopleAttracted() * (touristCapBonusForHappiness((float)previousGameHappiness)-1);
					b.fakeABunchOfVisitors((int)(numBaseVisits + numBonusVisits + 0.5));
				}
				else if(b.getBuildingState() == 2)
				{
					// Moves the finish date earlier by the paused minutes so upgrades progress
					// during the pause.
					long constructionFinished = TapResortUtils.timeIntervalSinceNow(b.getUpgradeFinishedDate());
					b.getAnimationSprite().stopAction();
					
					//			updating construction time
					b.setUpgradeFinishedDate(TapResortUtils.dateWithTimeIntervalSinceNow(constructionFinished - ((numberOfMinutesPassed * 60) * 1000L)));
				}
			}
		}

		// Then the same steps as passTime: a fresh boat timer, departing tourists removed and
		// overdue trash placed, with levels recomputed only when trash was added.
		createBoatTimer();

		deportPatrons();

		int newTrash = trashManager.getNewTrashCount();
		if(newTrash > 0) {
			for(int trashIndex = 0; trashIndex < newTrash; trashIndex++) {
				addTrash();
			}
			Log.d("debug", "Added " + newTrash + " trash Points due to Pause interval & trash count = " + trashObjectOnIsland.size());
			if(!isTrashed && trashManager.isTrashed()) {
				isTrashed = true;
			}
			if(isTrashed && trashManager.isCleaned()) {
				isTrashed = false;
			}
			computeCategoryLevels();
		}

		// Saving is not flagged while an in-app transaction is in progress.
		if(config != null) {
			if(!config.isInAppTransactionInProcess()) {
				SaveGameManager.getInstance(context).setSaveNeeded(true);
			}
		}
	}
	
	/**
	 * Credits a hidden island's buildings with faked visits for the minutes since the last credit;
	 * the wait is mintesToWait, 1 minute, and shorter gaps are only logged.
	 */
	public void checkAndUpdateInActiveResortBuildingCashAfter3Minutes() {
		int mintesToWait = 1;
        long millisToWait = mintesToWait * 60 * 1000;
        if(TapResortUtils.timeIntervalSinceDate(TapResortUtils.dateWithTimeIntervalSinceNow(0), lastInActiveCashUpdation) > millisToWait) {

        	// This equals the time of lastInActiveCashUpdation, captured before that field is
        	// reset to now, so the next call counts only the minutes after this one.
        	long dateWithSleepInterval = TapResortUtils.dateWithTimeIntervalSinceNow(-TapResortUtils.timeIntervalSinceDate(TapResortUtils.dateWithTimeIntervalSinceNow(0), lastInActiveCashUpdation)).getTime();
        	lastInActiveCashUpdation = TapResortUtils.dateWithTimeIntervalSinceNow(0);

        	Log.d("debug",getResortRecycleTag() + " Adding Cash to buildings of inactive resort due to " + (TapResortUtils.timeIntervalSinceNow(dateWithSleepInterval) / 1000 / 60) * -1L + " minutes inactive time");
        	int numberOfMinutesPassed = (int) ((TapResortUtils.timeIntervalSinceNow(dateWithSleepInterval) / 1000 / 60) * -1L);


    		for(int i=0; i<purchasedBuildingOfResort.size(); i++){
    			Building b = purchasedBuildingOfResort.get(i);

    			if(!b.getBuildingBean().canBeVisited || b.getBuildingState() != 1){
    				continue;
    			}

    			int minutesSinceShutDown = (int) ((b.timeUntilClose() / 1000 / 60) * -1);
    			int minutesShopWasOpen = numberOfMinutesPassed - minutesSinceShutDown;
    			if(minutesShopWasOpen > numberOfMinutesPassed){
    				minutesShopWasOpen = numberOfMinutesPassed;
    			}
    			if(minutesShopWasOpen < 0){
    				minutesShopWasOpen = 0;
    			}


    			int numBaseVisits = (int)(minutesShopWasOpen * b.peopleAttracted());
    			int minutesOfBonus = minutesShopWasOpen;
    			if(minutesOfBonus > 3){
    				minutesOfBonus = 3;
    			}
    			float numBonusVisits = minutesOfBonus * b.peopleAttracted() * (touristCapBonusForHappiness((float)previousGameHappiness)-1);
    			b.fakeABunchOfVisitors((int)(numBaseVisits + numBonusVisits + 0.5));
    		}
        }
        else {
        	Log.d("debug",getResortRecycleTag() + " InActive Time is less than " + mintesToWait + " minutes (in sec): " + (TapResortUtils.timeIntervalSinceDate(TapResortUtils.dateWithTimeIntervalSinceNow(0), lastInActiveCashUpdation) / 1000));
        }
	}
	
	/**
	 * Closes visitable buildings whose isClosed check reports true, unless they are in state 4;
	 * the boat timer runs this on each tick while the island is active.
	 */
	private void checkAndUpdateBuildingsCloseStatus()
	{
		for(int i = 0; i < purchasedBuildingOfResort.size(); i++){
			Building building = purchasedBuildingOfResort.get(i);

			if(building.getBuildingBean().canBeVisited &&
					building.getBuildingState() != 4 && building.isClosed()){
				building.closeBuilding();
			}
		}

	}

	/**
	 * Creates noOfNewTourists tourists near the screen centre and places each one on a lounge
	 * spot, on the way to a building or lets it decide for itself, then resets the count.
	 */
	private void addInitialTourists(int avgHappiness)
	{
		Log.d("debug", "adding " + noOfNewTourists +" initial Tourists!");

		Point end = new Point();
		Random rand = new Random();
		rand.setSeed(System.currentTimeMillis());


		PatronManager manager = PatronManager.getPatronManager(context);
		
		for(int i = 0; i<noOfNewTourists; i++) {
			float randNum = resortPointRandom.nextFloat();
			Point spawnPoint = getDisplayPointForNewBuilding();
			spawnPoint.x = (int) getGridXToDisplayXForPatrons(spawnPoint.x);
			spawnPoint.y = (int) getGridYToDisplayYForPatrons(spawnPoint.y);
			// Jitter of 0 to 49 scaled units; even indices flip both signs so the group spreads
			// around the centre.
			int xFactor = (int) (resortPointRandom.nextInt(50) * getScale());
			int yFactor = (int) (resortPointRandom.nextInt(50) * getScale());
			if (i % 2 == 0) {
				xFactor *= -1;
				yFactor *= -1;
			}

			Tourist tourist = new Tourist(manager.getRandomPatron(), spawnPoint.x + xFactor, spawnPoint.y + yFactor, 10, context, this);
			Building randomBuilding = getRandomBuildingForVisit();

			Point point = null;
			// About 40% of tourists, or all of them when no building can be visited, try a lounge
			// spot first; getAvailableLoungePoint is only called, and a spot only reserved, when
			// that first condition holds.
			if((randNum < 0.4f || randomBuilding == null) && (point = getAvailableLoungePoint()) != null) {
				tourist.setState(1);	//LoungeState
				tourist.setPosition(point.x, point.y);
				
				tourist.setAnimationStartX(point.x);
				tourist.setAnimationStartY(point.y);
				
				tourist.setAnimationDestX(point.x);
				tourist.setAnimationDestY(point.y);
			}
			else if(randomBuilding != null) {
				tourist.setState(8);	//VisitState
				Point start = getRandomWalkingDestination(spawnPoint.x , spawnPoint.y);
				
				tourist.setAnimationStartX(start.x);
				tourist.setAnimationStartY(start.y);
				
				end.x = randomBuilding.getDoorLocation().x;
				end.y = randomBuilding.getDoorLocation().y;
				
				tourist.setCurrVisitingBuilding(randomBuilding);
				
				tourist.setAnimationDestX(end.x);
				tourist.setAnimationDestY(end.y);
				
				// place the tourist somewhere along the way to the building
				float progress = rand.nextFloat();
				// Linear interpolation: progress 0.25 puts the tourist a quarter of the way from
				// the start to the door.
				tourist.setPosition((float)((start.x * (1.0 - progress)) + (end.x * progress)),
						(float)((start.y * (1.0 - progress)) + (end.y * progress)));
			}
			else {
				tourist.decideBehaviour();
			}
			// Happiness is shifted by the difference from 75: an average of 85 adds 10, and 60
			// subtracts 15.
			tourist.increaseHappiness(avgHappiness-75);
			tourist.setTouchListener(new TouristListener(context));
			addChild(tourist);
			tourist.resumeAction();
		}
		noOfNewTourists =0;
	}
	
	/**
	 * Restarts the boat cycle: 60000 ms divided by the debug speed-up, replacing any running
	 * timer.
	 */
	private void createBoatTimer() {
		long boatInterval = 1 * 60 * 1000 / TapResortUtils.getDebugSpeedUp();
		if(boatTimer != null) {
			boatTimer.cancel();
			boatTimer= null;
		}
		if(boatTimer != null) {
			boatTimer.cancel();
		}
		// Ticks 20 times per interval; with no speed-up that is every 3000 ms inside a 60000 ms
		// cycle.
		boatTimer = new Resort.BoatTimer(boatInterval,boatInterval/20);
		boatTimer.start();
	}

	/**
	 * Restarts the boat timer, removes departing tourists and adds the trash that is due,
	 * recomputing category levels only when the trash state flips.
	 */
	public void passTime(Date tp) { // call to make it behave as if time passes by (hours or days)

		//allow the boat to come when it is time
		//transit any people who are currently out and about
		//generate some trash if it has been a good long while

		createBoatTimer();
		
		deportPatrons();

		boolean compute = false;
		int newTrash = trashManager.getNewTrashCount();
		
		if(newTrash > 0) {
			for(int i = 0; i < newTrash; i++) {
				addTrash();
			}
		}
		Log.d("debug","Added " + newTrash +" trash Points due to sleep interval");
		
		if(!isTrashed && trashManager.isTrashed())
		{
			isTrashed = true;
			compute = true;
		}
		if(isTrashed && trashManager.isCleaned())
		{
			isTrashed = false;
			compute = true;
		}
		if(compute)
		{
			computeCategoryLevels();
		}
	}

	/**
	 * Weighted random pick: each eligible building takes a slice of the range the size of its
	 * peopleAttracted. Example: buildings attracting 3 and 5 give a total of 8; rnd 4 skips the
	 * first (4 >= 3, leaving 1) and picks the second. Returns null when no building is eligible.
	 */
	public Building getRandomBuildingForVisit() {

		int totalVisitable = sumOfPeopleAttractedOpen();
		Random random = new Random();
		random.setSeed(System.currentTimeMillis());
		
		int rnd = 0;
		// nextInt needs a positive bound, so a zero total leaves rnd at 0 and the first eligible
		// building with a positive attraction wins.
		if(totalVisitable > 0) {
			rnd = random.nextInt(totalVisitable);
		}
		
		Building retval = null;

		for(int i = 0; i < purchasedBuildingOfResort.size(); i++) {
			Building next = purchasedBuildingOfResort.get(i);

			if(next.getBuildingBean().canBeVisited && next.getBuildingState() == 1 && !next.isFirstTime() && !next.isShutDown()) {
				if(rnd < next.peopleAttracted()) {
					retval = next;
					return retval;
				}

				rnd -= next.peopleAttracted();
			}
		}
		
		return retval;
	}


	/**
	 * Counts only visitable, open buildings and reports whether at least half of them are shut
	 * down.
	 */
	public boolean isHalfShutDown(){
		float numBuildings = 0;
		float numShutDown = 0;
		for(int a=0; a<purchasedBuildingOfResort.size(); a++){
			Building building = purchasedBuildingOfResort.get(a);

			if(!building.getBuildingBean().canBeVisited || !building.isOpen()){
				continue;
			} else {
				numBuildings++;
			}
			if(building.isShutDown()){
				numShutDown++;
			}
		}

		// With no open visitable buildings, 0 >= 0 holds and the island counts as half shut down.
		return (numShutDown >= numBuildings/2.0f);
	}

	/**
	 * Smallest timeUntilClose among visitable finished buildings, or -1 when there are none.
	 */
	public long timeUntilNextBuildingClosure(){
		boolean foundBuilding = false;
		long earliestClosure = -1;

		for(int i=0; i<purchasedBuildingOfResort.size(); i++){
			Building b = purchasedBuildingOfResort.get(i);
			if(!b.getBuildingBean().canBeVisited || b.getBuildingState() != 1){
				continue;
			} else {
				long timeUntilClose = b.timeUntilClose();
				if(!foundBuilding){
					foundBuilding = true;
					earliestClosure = timeUntilClose;
				} else {
					if(timeUntilClose < earliestClosure){
						earliestClosure = timeUntilClose;
					}
				}
			}
		}

		return earliestClosure;
	}


	/**
	 * Estimates earnings over timeSpan, read as seconds because visits are per minute: each
	 * finished visitable building gets a share of the happiness-capped tourist total in proportion
	 * to its attraction. Example: attractions 2 and 6 with 8 tourists give the first 2 visits a
	 * minute; at 5 per visitor over 120 that is 5 * 2 * 120 / 60 = 20.
	 */
	public float coinsEarnedPer(long timeSpan){
		if(timeSpan < 0){
			return 0;
		}

		float numPeeps = targetTotalNoOfTouristsCappedByHappiness();
		float numVisitable = sumOfPeopleAttractedOpen();
		if(numVisitable <= 0){
			return 0;
		}
		float totalProfit = 0.0f;
		for(int i=0; i<purchasedBuildingOfResort.size(); i++){
			Building b = purchasedBuildingOfResort.get(i);
			if(!b.getBuildingBean().canBeVisited || b.getBuildingState() != 1){
				continue;
			}

			float visitsPerMinute = ((float)b.peopleAttracted()) / numVisitable * numPeeps;
			float myProfit = ((float)b.getCurrentLevel().profitPerVisitor) * visitsPerMinute * timeSpan / 60.0f;

			totalProfit = totalProfit + myProfit;
		}

		return totalProfit;
	}

	/**
	 * Decides how many tourists the next boat brings: a third of the per-3-minutes target, then
	 * capped by happiness-based capacity and by the island's hard cap.
	 */
	public int requestBoat() {
		//what number of people should we give today?
		int targetTourists = baseNumberOfTouristsPer3Minutes();
		int newTourists = targetTourists/3;
		// Spreads the remainder over three calls. Example: a target of 10 gives 3 each time, plus
		// 1 on calls where runNum % 3 is 0, so every three calls bring 4 + 3 + 3 = 10.
		if(runNum++ % 3 < (targetTourists%3)){
			newTourists++;
		}
		// the boat can give several, up to the maximum number of people in town

		int numTouristsWithVisits = numberOfTouristsWithRemainingVisits();
		int touristCap = sumOfPeopleAttractedWithBonus();

		if(touristCap < 3) touristCap = 3;

		// Capacity is the bonus-weighted attraction, at least 3, minus tourists who still have
		// visits left.
		if(numTouristsWithVisits + newTourists > touristCap){
			newTourists = touristCap - numTouristsWithVisits;
		}

		int numTourists = numberOfTourists();

		//the island has a hard cap, so check if this would overflow that
		if(numTourists + newTourists > islandBean.getHardCapOnPeople()){
			newTourists = islandBean.getHardCapOnPeople() - numTourists;
		}

		return newTourists;
	}


	/**
	 * Lands n tourists at the ship, or at the dock when there is no ship, gives each the current
	 * imbalance map and happiness, and resets the pending count. A zero or negative n instead
	 * hides a visible ship and clears its waiting flag.
	 */
	public void requestPeople(int n) {
		//we give the boat however many is allowed
		if(n > 0){
			Log.d("debug", "adding " + n + " Tourists on Time base");

			HashMap<String, Boolean> imbalancesDict = new HashMap<String, Boolean>();
			Iterator<String> iterator = BuildingCategoryManager.getBuildingCategoryManagerInstance(context).categoryInformation.keySet().iterator();
			while(iterator.hasNext())
			{
				String categoryName = iterator.next();
				boolean isImbalanced = allImbalances.contains(categoryName)?true:false;
				imbalancesDict.put(categoryName, isImbalanced);
			}

			Point nextLoc = new Point();
			// Spawn point sits five sixths across the ship and a quarter of its height above it;
			// the dock fallback converts the sprite's screen position to patron coordinates.
			if(ship != null) {
				nextLoc.x = (int)(ship.getRelativeX() + ship.getWidth()/6.0f * 5.0f);
				nextLoc.y = (int)(ship.getRelativeY() - (ship.getHeight()/4.0f));
			}
			else {
				nextLoc.x = (int)(getGridXToDisplayXForPatrons(getDisplayXToGridX(dock.getSprite().getAbsoluteX())) + ((dock.getSprite().getWidth()/5.0f) * 3.0f));
				nextLoc.y = (int)getGridYToDisplayYForPatrons(getDisplayYToGridY(dock.getSprite().getAbsoluteY()));
			}

			PatronManager manager = PatronManager.getPatronManager(context);
			for(int i = 0; i<n; i++) {

				// Small scaled jitter, 0 to 9 to the left and 0 to 5 vertically, with even indices
				// placed above.
				int randomX = (int) (resortPointRandom.nextInt(10) * getScale());
				int randomY = (int) (resortPointRandom.nextInt(6) * getScale());
				if(i % 2 == 0)
				{
					randomY = randomY * -1;
				}
				
				Tourist tourist = new Tourist(manager.getRandomPatron(),nextLoc.x - randomX, 
						nextLoc.y + randomY,10,context, this);

				tourist.setTouchListener(new TouristListener(context));
				addChild(tourist);
				tourist.setVisible(true);
				tourist.decideBehaviour();
				tourist.setImbalance(imbalancesDict);
				tourist.updateHappiness();
			}
			noOfNewTourists = 0;
		}
		else
		{
			if(ship != null && ship.isVisible()) {
				ship.setVisible(false);
				setShipWaiting(false);
			}
		}
	}

	/**
	 * Only queues arrivals; the boat timer's ticks deliver them.
	 */
	public void addTouristOnPlacingNewBuilding() {
		noOfNewTourists = requestBoat();
	}

	/**
	 * Resets the count and places the saved number of trash items, capped by the number of trash
	 * spots, so addTrash can find a free spot for each.
	 */
	public void calculateAndAddInitialTrash() {
		int initialTrashPoints = trashManager.getInitialTrashPoints();
		trashManager.trashCount = 0;
		
		if(initialTrashPoints > islandBean.trashSpots.size()) {
			initialTrashPoints = islandBean.trashSpots.size();
		}
		
		Log.d("debug","adding " + initialTrashPoints + " previous trash points...");
		for(int i = 0; i < initialTrashPoints; i++) {
			addTrash();
		}
	}
	/**
	 * Places one trash item on a free spot while the count is below the number of spots, and
	 * refreshes levels and the scoreboard when the trash state flips.
	 */
	public void addTrash() {
		
		if(trashManager.trashCount < islandBean.trashSpots.size()) {
			// One of the first two trash images is chosen at random.
			int randomNumber = resortPointRandom.nextInt(2);
			Bitmap trashImage = ResourceManager.getInstance(context).getBitmapCached(trashManager.trashBean.trashImages[randomNumber],getResortRecycleTag()+"_Trash");
	
			Point p = getTrashPoint();
			ScaledObject2D trash = new ScaledObject2D(trashImage, p.x, p.y, 6, context);
	
			trash.setTouchListener(new TrashTouchListener());
	
			trashManager.trashCount++;
			synchronized (trashObjectOnIsland) {
				trashObjectOnIsland.add(trash);
			}
			addChild(trash);
			boolean compute = false;
			if(!isTrashed && trashManager.isTrashed()) {
				isTrashed = true;
				compute = true;
			}
			if(isTrashed && trashManager.isCleaned())
			{
				isTrashed = false;
				compute = true;
			}
			if(compute){
				Log.d("debug", "Resort is almost Clean now... updating tourists happiness");
				computeCategoryLevels();
				if(config == null)
					config = TapResortConfig.getInstance(context);
				if(config.activity != null) 
				{
					config.activity.runOnUiThread(new Runnable() {	
						@Override
						public void run() {
							config.activity.updateScoreBoard(false, false);
						}
					});
				}
			}
		}
	}
	
	private void checkAndAddNewTrash()
	{
		int newTrash = trashManager.getNewTrashCount();
		if(newTrash > 0) {
			for(int i = 0; i < newTrash; i++) {
				addTrash();
			}

			Log.d("debug","Added " + newTrash + " trash point(s) due to time intervals with total  trash count:" + trashManager.trashCount);
		}
	}
	
	/**
	 * Draws random indices until a free spot comes up, with no retry limit; addTrash calls it only
	 * while trashCount is below the number of spots, so a free spot exists as long as the count
	 * and the flags agree.
	 */
	private Point getTrashPoint() {
		int size = trashPointsStatus.length;
		
		int pointIndex = resortPointRandom.nextInt(size);
		
		while(!(trashPointsStatus[pointIndex]))
		{
			pointIndex = resortPointRandom.nextInt(size);
		}
		
		trashPointsStatus[pointIndex] = false;
		
		Point point = new Point(islandBean.trashSpots.get(pointIndex));
		point.x = (int)((absoluteXValueToBoundryXValue(point.x) + 0.5f));
		point.y = (int)((absoluteYValueToBoundryYValue(point.y) + 0.5f));
		return point;
		
	}
	
	/**
	 * Same conversion as the lounge spots, with y shifted down by 8 more.
	 */
	public ArrayList<Point> getTrashPointsForDisplay()
	{
		int size = islandBean.trashSpots.size();
		ArrayList<Point> points = new ArrayList<Point>(size);
		int mX = (int)getRelativePosition().x;
		int mY = (int)getRelativePosition().y + 8;

		for (int i=0; i<size;i++){
			Point p = new Point();
			p.x = (int)(absoluteXValueToBoundryXValue(islandBean.trashSpots.get(i).x))+ mX;
			p.y = (int)(absoluteYValueToBoundryYValue(islandBean.trashSpots.get(i).y)) + mY;
			points.add(p);
		}
		return points;
	}
	
	/**
	 * Converts the trash object's position back to island coordinates and frees the matching spot:
	 * an exact match first, otherwise the first occupied spot within 2 units.
	 */
	private void freeTrashPoint(Point point) {
		boolean pointFreed = false;
		point.x = (int)((boundryXValueToAbsoluteXValue(point.x) + 0.5f));
		point.y = (int)((boundryYValueToAbsoluteYValue(point.y) + 0.5f));
		
		int size = trashPointsStatus.length;
		for(int i = 0; i < size; i++) {
			Point temp = islandBean.trashSpots.get(i);
			if(temp.equals(point.x, point.y)) {
				trashPointsStatus[i] = true;
				pointFreed = true;
				break; 
			}
		}
		
		if(!pointFreed) {
			for(int i = 0; i < size; i++) {
				Point temp = islandBean.trashSpots.get(i);
				if(isApproxThisPoint(temp.x, point.x) && isApproxThisPoint(temp.y, point.y)
						&& !trashPointsStatus[i]) {
					trashPointsStatus[i] = true;
					break;
				}
			}
		}
	}
	

	/**
	 * Handles a tap on one trash item. The flag makes it act only once even if touches repeat,
	 * removing the item, freeing its spot and updating trash, levels, the scoreboard and arrivals.
	 */
	private class TrashTouchListener implements ITouchListener {
		private boolean touchReceved = false;

		@Override
		public boolean onTouch(TouchBean touchEvent) {
			if(touchReceved == false){
				touchReceved = true;
				Object2D temp = touchEvent.getObject2D();
				removeGameObj(temp);
				synchronized (trashObjectOnIsland) {
					trashObjectOnIsland.remove(temp);
				}

				trashManager.trashCount--;
				SoundManager.getInstance(context).playAnimationSound(TapResortUtils.getSoundRID(context, "tap_trash.mp3"));
				// Setting lastTrashAdded to now restarts the trash clock after every pickup.
				trashManager.lastTrashAdded = TapResortUtils.dateWithTimeIntervalSinceNow(0).getTime();
				freeTrashPoint(new Point((int)temp.getRelativeX(),(int) temp.getRelativeY()));
				boolean compute = false;
				if(!isTrashed && trashManager.isTrashed()) {
					isTrashed = true;
					compute = true;
				}
				if(isTrashed && trashManager.isCleaned()) {
					isTrashed = false;
					compute = true;
				}
				if(compute) {
					Log.d("debug", "Resort is almost Clean now... updating tourists happiness");
					computeCategoryLevels();

					config.activity.runOnUiThread(new Runnable() {					
						@Override
						public void run() {
							config.activity.updateScoreBoard(true, true);
						}
					});
					noOfNewTourists = requestBoat();
				}
				SaveGameManager.getInstance(context).setSaveNeeded(true);

			}
			
			return true;
		}
	}
	
	/**
	 * Rebuilds category levels from finished buildings, updates goal progress, and finds the
	 * imbalances: ordinary categories below the next goal, trash when the island is trashed, and
	 * closed when half the buildings are shut. The worst one becomes currentImbalance, and every
	 * tourist's happiness is updated.
	 */
	public void computeCategoryLevels()
	{

		BuildingCategoryManager buildingCategoryManager = BuildingCategoryManager.getBuildingCategoryManagerInstance(context);
		HashMap<String, BuildingCategory> allCategories = buildingCategoryManager.categoryInformation;
		HashMap<String, Float> newLevels = new HashMap<String, Float>();
		int goalsArraySize = islandBean.goals.size();
		//sum up the category bonuses of all finished buildings
		Iterator<String> iterator = allCategories.keySet().iterator();
		while(iterator.hasNext())
		{
			String categoryName = iterator.next();
			float value = 0.0f;

			for(int i = 0; i < purchasedBuildingOfResort.size(); i++) {
				Building building = purchasedBuildingOfResort.get(i);
				//				skip buildings under construction
				if(building.isFirstTime())
					continue;


				// Category keys missing from a building's bonus map add nothing.
				Integer temp = building.getCurrentLevel().catagoryBonuses.get(categoryName);
				if(temp != null) {
					value += (float)temp;
				}
			}

			newLevels.put(categoryName, Float.valueOf(value));
	
		}

		categoryLevels = (newLevels);

		updateGoal();

		float goal = 0;

		// The threshold is goals[goalIndex], the goal after those reached. After the last goal the
		// last goal's points are used, but goalIndex < goalsArraySize then fails and no ordinary
		// category is flagged.
		if(goalIndex < goalsArraySize) {
			goal = islandBean.goals.get(goalIndex).pointsNeeded;
		}
		else {
			goal = islandBean.goals.get(goalIndex-1).pointsNeeded;
		}

		ArrayList<String> newImbalances = new ArrayList<String>();
		ArrayList<HashMap<String, Object>> newImbalanceInfo = new ArrayList<HashMap<String,Object>>();

		String worstBuildingImbalance = null;
		float lowestBuildingScore = 999999f;
		String worstImbalace = "";
		float lowestScore = 9999; // some high value

		float lowestRealScore = 999999f;

		iterator = allCategories.keySet().iterator();
		while(iterator.hasNext())
		{
			String categoryName = iterator.next();
			float score = 0;
			// Fixed scores make closed buildings (-5) outrank trash (-4), and both outrank any
			// ordinary category, since levels are sums of bonuses.
			if(categoryName.equals(buildingCategoryManager.trashCategory.id))
			{
				if(isTrashed)
				{
					score = -4;
					newImbalances.add(categoryName);

					if(score < lowestScore) {
						lowestScore = score;
						worstImbalace = categoryName;
					}
				}
				continue;
			}
			if(categoryName.equals(buildingCategoryManager.closedCategory.id))
			{
				if(isHalfShutDown())
				{
					score = -5;
					newImbalances.add(categoryName);

					if(score < lowestScore) {
						lowestScore = score;
						worstImbalace = categoryName;
					}
				}
				continue;
			}

			score = newLevels.get(categoryName);

			HashMap<String, Object> thisInfo = new HashMap<String,Object>();
			thisInfo.put("Category", categoryName);
			thisInfo.put("Score", Integer.valueOf((int)score));

			if(score < goal && goalIndex < goalsArraySize) {
				newImbalances.add(categoryName);
				thisInfo.put("OutOfBalance", true);
				if(score < lowestScore) {
					lowestScore = score;
					worstImbalace = categoryName;
				}

				if(score < lowestBuildingScore) {
					lowestBuildingScore = score;
					worstBuildingImbalance = categoryName;
				}
			} 
			else
			{
				thisInfo.put("OutOfBalance", false);
				thisInfo.put("OutOfBalance", false);
			}
			// currentScore becomes the lowest ordinary category level, imbalanced or not; the
			// trash and closed categories never reach this line.
			if(score < lowestRealScore) {
				lowestRealScore = score;
			}

			newImbalanceInfo.add(thisInfo);
			
		}
		
		categoryImbalanceInfo = (newImbalanceInfo);

		allImbalances = newImbalances;

		//okay, first, set the current imbalance as one of the imbalanced ones (or the worst of them, anyway)
		if(currentImbalance != worstImbalace)
		{
			// lastImbalance keeps the previous worst, so the check at the end can see a
			// closed-buildings imbalance ending.
			lastImbalance = currentImbalance;
			currentImbalance = worstImbalace;
		}
		if(currentBuildingImbalance != worstBuildingImbalance)
		{
			currentBuildingImbalance = worstBuildingImbalance;
		}

		// once all goals are reached only trash and closed buildings count as an imbalance
		if(!TapResortUtils.isStringEmptyOrNull(currentImbalance) && goalIndex >= goalsArraySize && !currentImbalance.equals(buildingCategoryManager.trashCategory.id) && !currentImbalance.equals(buildingCategoryManager.closedCategory.id))
		{
			currentImbalance = "";
		}

		currentScore = lowestRealScore;

		//		update tourists with the current imbalances
		{
			HashMap<String, Boolean> imbalancesDict = new HashMap<String, Boolean>();
			iterator = allCategories.keySet().iterator();
			while(iterator.hasNext())
			{
				String categoryName = iterator.next();
				boolean isImbalanced = allImbalances.contains(categoryName)?true:false;
				imbalancesDict.put(categoryName, isImbalanced);
			}

			// Every tourist gets the same map and recomputes its happiness at once.
			for(int i=0; i<tourists.size();i++){
				Tourist traveler = tourists.get(i);
				traveler.setImbalance(imbalancesDict);
				traveler.updateHappiness();
			}
		}
		if(config != null && config.activity != null
				&& lastImbalance != null && currentImbalance != null)
		{
			// When the closed-buildings imbalance has just ended, a boat is ordered to refill the
			// island.
			if(lastImbalance.equals(buildingCategoryManager.closedCategory.id) && !currentImbalance.equals(lastImbalance))
				noOfNewTourists = requestBoat();
		}
	}



	//		--------------------------------------
	//		-          building attraction       -
	//		--------------------------------------

	//returns the sum of the number of people attracted by each unlocked building
	public int sumOfPeopleAttractedOpen(){
		// Only buildings that are visitable, open and not closed count; the running total is cast
		// to int after each addition.
		int retval = 0;
		for(int i=0; i<purchasedBuildingOfResort.size(); i++){
			if(purchasedBuildingOfResort.get(i).getBuildingBean().canBeVisited  && purchasedBuildingOfResort.get(i).isOpen() && !purchasedBuildingOfResort.get(i).isClosed()){
				retval = (int) (retval + purchasedBuildingOfResort.get(i).peopleAttracted());
			}
		}

		return retval;
	}

	/**
	 * Like sumOfPeopleAttractedOpen, but closed buildings still count at 60%. Example: an open
	 * building and a closed one, each attracting 5, give 5 + 3 = 8.
	 */
	public int sumOfPeopleAttractedBase(){
		int retval = 0;

		for(int i=0; i<purchasedBuildingOfResort.size(); i++){
			if(!purchasedBuildingOfResort.get(i).getBuildingBean().canBeVisited  || !purchasedBuildingOfResort.get(i).isOpen()){
				continue;
			}

			if(!purchasedBuildingOfResort.get(i).isClosed()){
				retval = (int) (retval + purchasedBuildingOfResort.get(i).peopleAttracted());
			} else {
				retval = (int) (retval + purchasedBuildingOfResort.get(i).peopleAttracted() * 0.6);
			}
		}

		return retval;
	}

	//returns the number of people who are not traveling to other islands
	public int numberOfTourists(){
		int count = 0;
		for(int i=0; i<tourists.size(); i++){
			if(tourists.get(i).getState() != 4){//!DepartState
				count++;
			}
		}

		return count;
	}

	/**
	 * Example: a base of 10 at average happiness 88 gives 10 * 1.3 + 0.5 = 13.5, truncated to 13.
	 */
	public int sumOfPeopleAttractedWithBonus(){
		float bonus = touristCapBonusForHappiness((float)averageHappiness());
		int sum = sumOfPeopleAttractedBase();
		return (int)(0.5 + sum * bonus);
	}

	/**
	 * Never below 3, even for an island with nothing open, so requestBoat always has a positive
	 * target.
	 */
	public int baseNumberOfTouristsPer3Minutes(){
		int retval = sumOfPeopleAttractedBase();
		return retval >= 3 ? retval : 3;
	}

	/**
	 * Tourists not departing (state other than 4) whose hasRemainingVisits is true.
	 */
	public int numberOfTouristsWithRemainingVisits(){
		int retval = 0;
		for(int i=0; i<tourists.size(); i++){
			Tourist t = tourists.get(i);
			if(t.getState() == 4){//DepartState
				continue;
			}

			if(t.hasRemainingVisits()){
				retval ++;
			}
		}
		return retval;
	}

	/**
	 * Step table: below 80 gives 1.0, below 85 gives 1.2, below 90 gives 1.3, below 95 gives 1.5,
	 * below 100 gives 1.6, and 100 or more gives 1.8. Example: 92 gives 1.5.
	 */
	private static float touristCapBonusForHappiness(float happiness){
		return happiness < 80 ? 1.0f : (happiness < 85 ? 1.2f : (happiness < 90 ? 1.3f : (happiness < 95 ? 1.5f : (happiness < 100 ? 1.6f : 1.8f))));
	}

	//This value caps the actual total number of tourists
	public int targetTotalNoOfTouristsCappedByHappiness(){
		// Example: a base of 8 at average happiness 96 gives 8 * 1.6 + 0.5 = 13.3, truncated to
		// 13.
		int val = baseNumberOfTouristsPer3Minutes();
		int avgHappiness = averageHappiness();
		return (int)(0.5 + val * touristCapBonusForHappiness((float)avgHappiness));
	}

	public int numberOfAttractions(){
		int retval = 0;
		for(int i=0; i<purchasedBuildingOfResort.size(); i++){
			if(purchasedBuildingOfResort.get(i).getBuildingBean().canBeVisited){
				retval++;
			}
		}

		return retval;
	}

	/**
	 * Rounded mean, or 75 when nobody is present: happiness 70, 81 and 90 give 241 / 3 = 80.33,
	 * returned as 80.
	 */
	public int averageHappiness(){
		if(tourists.isEmpty()){
			return 75;
		}

		float sum = 0.0f;
		for(int i=0; i<tourists.size(); i++)
		{
			Tourist t = tourists.get(i);
			sum += t.getHappiness();
		}

		return (int)(0.5 + sum / tourists.size());
	}

	/**
	 * Each base happiness is clamped to 0 through 100 before averaging, and 75 is returned when
	 * there are no tourists.
	 */
	public int averageBaseHappiness(){
		if(tourists.isEmpty()){
			return 75;
		}

		float sum = 0.0f;
		for(int i=0; i<tourists.size(); i++)
		{
			Tourist t = tourists.get(i);
			float h = t.baseHappiness;
			if(h < 0) h = 0;
			if(h > 100) h = 100;
			sum += h;
		}

		return (int)(0.5 + sum / tourists.size());
	}

	/**
	 * True as soon as a visitable building past its first-time state is in state 1.
	 */
	public boolean hasCollectableBuildings(){
		for(int i=0; i<purchasedBuildingOfResort.size(); i++){
			Building b = purchasedBuildingOfResort.get(i);

			if(!b.getBuildingBean().canBeVisited || b.isFirstTime()){
				continue;
			}

			if(b.getBuildingState() == 1){//CompletedState
				return true;
			}


		}
		return false;
	}

	/**
	 * Adds the same amount to every tourist; with no tourists nothing happens.
	 */
	public void increaseHappiness(float happiness){
		if (!tourists.isEmpty()) {
			for(int i=0; i<tourists.size(); i++){
				if(tourists.get(i)!=null){
					tourists.get(i).increaseHappiness(happiness);
				}
			}
		}
	}

	/**
	 * Raises scoreHighwaterMark when the score exceeds it, or every time while
	 * scoreHighwaterMarkIsSet is false.
	 */
	public void setCurrentScore(float score){
		currentScore = score;
		if(!scoreHighwaterMarkIsSet || score > scoreHighwaterMark){
			scoreHighwaterMark = score;
		}
	}

	/**
	 * @param touchEnabled the isTouchEnabled to set
	 */
	public void setTouchEnabled(boolean touchEnabled) {
		this.isTouchEnabled = touchEnabled;
	}

	public ArrayList<IGame> getGameObjList() {
		return gameObjList;
	}
	
	
	/**
	 * Keeps the given PointF object itself rather than a copy, then refreshes all groups so child
	 * positions follow the new pan.
	 */
	public void setRelativePosition(PointF relativePoint) {
		relativePosition = relativePoint;
		updateAllGameObjects();
	}

	public PointF getRelativePosition() {
		return relativePosition;
	}
	
	/**
	 * As the root node, the resort's relative and absolute positions are the same point.
	 */
	@Override
	public PointF getAbsolutePosition() {
		return relativePosition;
	}



	@Override
	public void updateAllGameObjects() {

		synchronized (gameObjList) {

			int size = gameObjList.size();
			for(int i=0; i<size; i++)
			{
				IGame obj = gameObjList.get(i);
				if(obj instanceof Group)
				{
					((Group)obj).updateAllGameObjects();
				}
			}
		}
	}


	@Override
	public boolean addGameObject(IGame obj)	
	{
		if(obj instanceof Object2D)
		{
			((Object2D)obj).setContainerNode(this);
		}
		else if(obj instanceof Group)
		{
			((Group)obj).setContainerNode(this);
			((Group)obj).updateAllGameObjects();
		}
		synchronized (gameObjList) {
			return gameObjList.add(obj);
		}
	}

	@Override
	public boolean removeGameObject(IGame obj)
	{
		synchronized (gameObjList) {
			return gameObjList.remove(obj);
		}
	}
	
	@Override
	public synchronized void onDraw(Canvas canvas, boolean isIslandSharableViaEmail) {
		if(canvas != null)
		{
			canvas.drawColor(Color.rgb(canvasColorR, canvasColorG, canvasColorB));

			synchronized (gameObjList) {
				int size = gameObjList.size();
				for(int i=0; i<size; i++)
				{
					gameObjList.get(i).onDraw(canvas, isIslandSharableViaEmail);
				}
			}
		}
	}

	/**
	 * True sets the red tint; false restores the default colour from the field initialisers.
	 */
	public void showRedWater(boolean isRed)
	{
		if(isRed)
		{
			canvasColorR = 255;
			canvasColorG = 176;
			canvasColorB = 176;
		}
		else
		{
			canvasColorR = 69;
			canvasColorG = 149;
			canvasColorB = 201;
		}
	}

	@Override
	public void onUpdate(float deltaTime) {
		synchronized (gameObjList) {
			if(gameObjList != null)
			{
				int size = gameObjList.size();


				for(int i=0; i<size; i++)
				{
					gameObjList.get(i).onUpdate(deltaTime);
				}
			}
		}
	}


	/**
	 * Both scales are passed so each object can rescale relative to its previous value; setScale
	 * calls this before storing the new scale, so the old value is still available.
	 */
	private void scaleGameObjects(float previousScale, float newScale)	{
		int size = gameObjList.size();
		
		for(int i=0; i<size; i++)
		{
			IGame gameObj = gameObjList.get(i);
			if(gameObj instanceof Object2D) {
				((Object2D)gameObj).setScale(previousScale, newScale);
			}
			else if(gameObj instanceof Group) {
				((Group)gameObj).setScale(previousScale, newScale);
			}
		}
	}

	public float getHorizontalScale() {
		return horizontalScale;
	}

	public float getScale() {
		return scale;
	}

	public void setScale(float newScale) {
		scaleGameObjects(scale, newScale);
		this.scale = newScale;
	}
	
	public ArrayList<IGame> getTouchableGameObjList() {
		return touchableGameObjList;
	}

	public boolean isTouchEnabled() {
		return isTouchEnabled;
	}

	public void addTouchableGameObj(IGame obj) {
		if(obj != null) {
			synchronized (touchableGameObjList) {
				touchableGameObjList.add(obj);
			}
		}
	}

	public void removeTouchableGameObj(IGame obj) {
		synchronized (touchableGameObjList) {
			touchableGameObjList.remove(obj);
		}
	}

	public void clearTouchableList() {
		synchronized (touchableGameObjList) {
			touchableGameObjList.clear();
		}
	}
	
	/**
	 * Repeating countdown for one island: its ticks add due trash, close buildings, start boat
	 * arrivals and save, and its finish orders the next boatload and starts again.
	 */
	private class BoatTimer extends CountDownTimer
	{
		private long boatInterval = 0;
		public BoatTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			boatInterval = millisInFuture;
		}

		@Override
		public void onFinish() {
			if(boatTimer == null)
				boatTimer = new BoatTimer(boatInterval,boatInterval/20);
			
			noOfNewTourists = requestBoat();
			
			boatTimer.start();
			
		}

		@Override
		public void onTick(long millisUntilFinished) {

			checkAndAddNewTrash();
			if(isActiveResort && purchasedBuildingOfResort.size() > 0)
				checkAndUpdateBuildingsCloseStatus();
			
			// A new arrival animation starts only while arrivals are pending and the ship is not
			// already waiting.
			if(noOfNewTourists > 0 && !isShipWaiting()) {
				startShipAnimation();
			}
			
			SaveGameManager.getInstance(context).saveIfNeeded();
		}

	}

	@Override
	public boolean onTouch(TouchBean touchBean) {
		boolean isTouched = false;

		if(!isTouchEnabled)
		{
			isTouched = false;
		}
		else
		{
			int actionCode = touchBean.getMotionEvent().getAction();
			if(MotionEvent.ACTION_UP == actionCode) {
				if(touchedObject2D != null) {
					touchedObject2D.onTouch(touchBean);
					touchedObject2D = null;
					isTouched = true;
				}
				else if(touchedGroup != null) {
					touchedGroup.onTouchEvent(touchBean);
					touchedGroup = null;
					isTouched = true;
				}
			}
			else if(actionCode == MotionEvent.ACTION_DOWN)
			{							
				//check if resort resort is somewhere touched
				lastTouchTime = System.currentTimeMillis();

				int touchPointX = (int)(touchBean.getMotionEvent().getX());
				int touchPointY = (int)(touchBean.getMotionEvent().getY());

				int touchableListSize = touchableGameObjList.size() - 1;

				boolean isContainerNodeTouchable = true;
				// Walks from the end of the z-sorted list, so the topmost object gets the touch;
				// the first hit stops the search.
				for(int i=touchableListSize; i>=0; i--)	{

					IGame obj = touchableGameObjList.get(i);
					//pass event to Group if the Group objects rect contain the point
					if(obj instanceof Group)
					{
						Group group = (Group)obj;

						INode containerNode = group.getContainerNode();
						isContainerNodeTouchable = true;
						
						if(containerNode instanceof Group) {
							isContainerNodeTouchable = ((Group)containerNode).isTouchEnabled();
						}
						else if(containerNode instanceof Resort) {
							isContainerNodeTouchable = ((Resort)containerNode).isTouchEnabled();
						}
						group.onUpdate(0);//refresh bounds before hit testing

						if(isContainerNodeTouchable) {
							if(group != null 
									&& group.isVisible() 
									&& group.getBoundingRectangle() != null
									&& group.getBoundingRectangle().contains(touchPointX,touchPointY)) {
								{
									touchedGroup = group;
									group.onTouchEvent(touchBean);

									isTouched = true;
									break;
								}
							}
						}
					}
					else if(obj instanceof Object2D)
					{
						Object2D object2D = (Object2D)obj;

						INode containerNode = object2D.getContainerNode();

						if(containerNode instanceof Group) {
							isContainerNodeTouchable = ((Group)containerNode).isTouchEnabled();
						}
						else if(containerNode instanceof Resort) {
							isContainerNodeTouchable = ((Resort)containerNode).isTouchEnabled();
						}

						object2D.onUpdate(0);//refresh bounds before hit testing

						if(isContainerNodeTouchable) {
							if(object2D != null
									&& object2D.isVisible() 
									&& object2D.getBoundingRect().contains(touchPointX, touchPointY)) {
								touchedObject2D = object2D;
								object2D.onTouch(touchBean);

								isTouched = true;
								break;
							}
						}
					}
				}
			}
			else if(MotionEvent.ACTION_MOVE == actionCode)//swipe
			{
				if(touchedObject2D != null) {
					isTouched = touchedObject2D.onTouch(touchBean);
				}
				else if(touchedGroup != null) {	
					isTouched = touchedGroup.onTouchEvent(touchBean);
				}
				if(!isTouched){
					// A move that no target consumed, more than 150 ms after the down event, is
					// handed to the game view's listener as a down action, and the remembered
					// targets are dropped so the rest of the gesture goes to the game view.
					if(System.currentTimeMillis() - lastTouchTime> 150)
					{
						config.gameView.getGameViewTouchListener().actionDown(1, touchBean.getMotionEvent(), 150);
						touchedObject2D = null;
						touchedGroup = null;
					}
				}
			}
		}
		return isTouched;		
	}

	/**
	 * Target captured on ACTION_DOWN and released on ACTION_UP.
	 */
	private Group touchedGroup;
	private Object2D touchedObject2D;
	/**
	 * Time of the last ACTION_DOWN, compared on moves against the 150 ms threshold.
	 */
	private long lastTouchTime=0;
	
}
