/*
 * Represents one placed building on the resort map as a group of sprites: the building image, an
 * overlay sprite reused for coin, balloon, smoke, box and collect-icon animations, a coin-geyser
 * sprite, a construction sign and four move arrows. Its life runs through buildingState.
 * upgradeBuilding sets 2 while construction runs, wrapBuilding turns 2 into the boxed state 3,
 * closeBuilding sets 4 once no collection has happened for the closing interval, and openBuilding
 * or upgradationCompleteAnimation go back to 1. The dates upgradeFinishedDate and
 * lastCollectionTime decide these switches; they are shifted across pauses and written out by
 * itemToXML. While the player drags the building, onUpdate rebuilds the footprint each frame,
 * checkOverlapping tests it against every purchased building and the resort bounds, and a dimmed
 * clone stays at the old spot until deleteClone.
 */
package com.telvaria.tapresort.party.android.building;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import com.telvaria.tapresort.party.android.Resort;
import com.telvaria.tapresort.party.android.action.IActionListener;
import com.telvaria.tapresort.party.android.action.TranslateAction;
import com.telvaria.tapresort.party.android.beans.BuildingBean;
import com.telvaria.tapresort.party.android.beans.BuildingLevel;
import com.telvaria.tapresort.party.android.common.TapResortConfig;
import com.telvaria.tapresort.party.android.common.utils.TapResortUtils;
import com.telvaria.tapresort.party.android.graphics.Group;
import com.telvaria.tapresort.party.android.graphics.IGame;
import com.telvaria.tapresort.party.android.graphics.Object2D;
import com.telvaria.tapresort.party.android.graphics.ScaledObject2D;
import com.telvaria.tapresort.party.android.managers.BuildingCategoryManager;
import com.telvaria.tapresort.party.android.managers.GameplayManager;
import com.telvaria.tapresort.party.android.managers.ResourceManager;
import com.telvaria.tapresort.party.android.popup.ResortItemMovePopup;
import com.telvaria.tapresort.party.android.server.SaveGameManager;
import com.telvaria.tapresort.party.android.sound.SoundManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Building extends Group {
	protected Context	context	= null;

	/**
	 * Set by checkOverlapping and checkWithResortBoundry; onDraw turns them into the footprint
	 * colour.
	 */
	private boolean		isOverlapping	= false;
	private boolean		isMoving		= false;
	private boolean		isFlipped		= false;

	/**
	 * True until the building is placed: isOpen returns false, clone() builds no copy, and
	 * itemToXML writes IsPlaced 0.
	 */
	protected boolean	firstTime		= false;
	private boolean		lastFlipped		= false;

	/**
	 * Offset from the group origin of every sprite this class creates; both the initialisers and
	 * the constructor use 35 and -7.
	 */
	private int			imagesX			= 0x23;
	private int			imagesY			= -0x7;

	/**
	 * Start and end of the most recent TranslateAction; each animation method recomputes them
	 * before it builds its action.
	 */
	private float		animationStartX	= 0.0f;
	private float		animationStartY	= 0.0f;

	private float		animationEndX	= 0.0f;
	private float		animationEndY	= 0.0f;

	protected Resort	resort			= null;

	/**
	 * Dimmed, stationary copy that clone() leaves at the old spot while this building is dragged.
	 * getDoorLocation and visitorPaidOnMove forward to it while it is set, and deleteClone clears
	 * it.
	 */
	protected Building	clonedBuildingReference;

	protected ScaledObject2D	sprite					= null;
	/**
	 * Shared overlay: the coin rise, balloons, construction smoke, the box in state 3 and the
	 * collect icon in state 4 all play on this sprite, so each state change resets its bitmap,
	 * scale, flip and position. It is null for buildings that cannot be visited until
	 * animateObject creates one.
	 */
	protected ScaledObject2D	animationSprite			= null;
	/**
	 * Plays only the coin geyser of collectCoins, so collecting leaves whatever animationSprite
	 * shows undisturbed.
	 */
	protected ScaledObject2D	coinCollectionAnimSprite		= null;
	/**
	 * Construction sign, created on the first upgradeBuilding with a positive duration and hidden
	 * again by wrapBuilding.
	 */
	private ScaledObject2D		menWorking				= null;
	protected ScaledObject2D	leftArrow;
	protected ScaledObject2D	upArrow;
	protected ScaledObject2D	rightArrow;
	protected ScaledObject2D	downArrow;
	private Bitmap				bitmap					= null;

	private RectF			backgroundRect			= null;
	private Paint			paint					= null;

	/**
	 * Unflipped footprint corners from createBackgroundRect. checkWithResortBoundry tests these,
	 * while backgroundRect narrows them by the flip adjustment.
	 */
	private float			bgRectRight				= 0.0f;
	private float			bgRectTop				= 0.0f;
	private float			bgRectBottom			= 0.0f;
	private float			bgRectLeft				= 0.0f;
	private float			bgRectScale				= 1.0f;

	protected BuildingBean	buildingBean			= null;

	private boolean			isInRestricteArea		= false;
	private Date			upgradeFinishedDate		= null;
	private Date			lastCollectionTime		= null;
	/**
	 * Offsets of lastCollectionTime and upgradeFinishedDate from now, captured by onPause and
	 * turned back into dates by onResume.
	 */
	public long				collectionTimeForPause	= 0;
	public long				constructionFinishedTimeForPause	= 0;

	public int		upgradeLevel;
	/**
	 * 1 is open, 2 is under construction, 3 is boxed (itemToXML writes IsBoxed for it), and 4 is
	 * closed with the collect icon and the cash amount shown.
	 */
	protected short	buildingState;

	/**
	 * Grows by profitPerVisitor for each paying visitor; collectCoins hands it out and zeroes it,
	 * and upgradeBuilding also zeroes it when construction starts.
	 */
	protected double	cashOnHand;

	/**
	 * Current grid position; saveCurrentPositionAsBuildingNewPosition and
	 * restoreToPreviousPosition change it.
	 */
	private float	gridX;
	private float	gridY;

	/**
	 * Last committed grid position. restoreToPreviousPosition returns to it,
	 * saveCurrentAbsolutePosition sets it, and itemToXML writes it instead of gridX/gridY while
	 * the building is moving.
	 */
	private float	fixedX;
	private float	fixedY;

	public Building(BuildingBean pBeanData, float pGridX, float pGridY, Resort pResort, Context pContext) {
		context = pContext;

		buildingBean = pBeanData;
		// Sets the flag on the passed bean object itself.
		buildingBean.hasPurchased = true;
		resort = pResort;

		upgradeLevel = 0;
		buildingState = 1;

		// The finish date starts 6000 ms before the collection date set next. With the finish
		// earlier than the collection, setUpgradeFinishedDate sees no pending upgrade, and
		// timeUntilClose and itemToXML measure from the collection.
		upgradeFinishedDate = TapResortUtils.dateWithTimeIntervalSinceNow(-6000L);
		lastCollectionTime = TapResortUtils.dateWithTimeIntervalSinceNow(0);

		gridX = pGridX;
		gridY = pGridY;

		PointF tempOrigin = new PointF();
		tempOrigin.x = pResort.getGridXToDisplayX(pGridX);
		tempOrigin.y = pResort.getGridYToDisplayY(pGridY);

		setRelativePosition(tempOrigin);

		fixedX = pGridX;
		fixedY = pGridY;

		imagesX = 35;
		imagesY = -7;

		ResourceManager resourceManager = ResourceManager.getInstance(pContext);
		// If the level image is missing, the level-1 beach house bitmap is used instead;
		// changeImage and load use the same fallback.
		bitmap = resourceManager.getBitmapCached(getCurrentLevel().image, getBuildingRecyclingTag());

		if (bitmap == null) {
			bitmap = resourceManager.getBitmapCached("0_beachhouse_l1_1", getBuildingRecyclingTag());
		}

		sprite = new ScaledObject2D(bitmap, imagesX, imagesY, 5.0f, pContext);

		/* If Building can be opened only then Animated Sprites will be added.*/
		if (buildingBean.canBeVisited == true) {
			animationSprite = new ScaledObject2D(bitmap, imagesX, imagesY, 5.0f, pContext);
			coinCollectionAnimSprite = new ScaledObject2D(bitmap, imagesX, imagesY, 5.0f, pContext);
		}

		// The arrows are laid out around the sprite's rectangle: left and right at mid-height, up
		// and down centred horizontally, each offset by part of its own size.
		Bitmap arrows = resourceManager.getBitmapCached("tr_move_arrow_left", getBuildingRecyclingTag());
		leftArrow = new ScaledObject2D(arrows, sprite.getRelativeX() - arrows.getWidth() / 2 - 2.0f,
				sprite.getRelativeY() + sprite.getHeight() / 2.0f - arrows.getHeight() / 4, 5.0f, pContext);

		arrows = resourceManager.getBitmapCached("tr_move_arrow_right", getBuildingRecyclingTag());
		rightArrow = new ScaledObject2D(arrows, sprite.getRelativeX() + sprite.getWidth() + 2.0f,
				sprite.getRelativeY() + sprite.getHeight() / 2.0f - arrows.getHeight() / 4, 5.0f, pContext);

		arrows = resourceManager.getBitmapCached("tr_move_arrow_down", getBuildingRecyclingTag());
		downArrow = new ScaledObject2D(arrows, sprite.getRelativeX() + sprite.getWidth() / 2.0f - arrows.getWidth() / 4,
				sprite.getRelativeY() + sprite.getHeight() + 3.0f, 5.0f, pContext);

		arrows = resourceManager.getBitmapCached("tr_move_arrow_up", getBuildingRecyclingTag());
		upArrow = new ScaledObject2D(arrows, sprite.getRelativeX() + sprite.getWidth() / 2.0f - arrows.getWidth() / 4,
				sprite.getRelativeY() - arrows.getHeight() / 2, 5.0f, pContext);

		// onDraw draws the children in list order, so the animation sprites and arrows added after
		// the building image paint over it.
		addGameObject(sprite);

		if (buildingBean.canBeVisited == true) {
			addGameObject(animationSprite);
			addGameObject(coinCollectionAnimSprite);
		}
		addGameObject(upArrow);
		addGameObject(downArrow);
		addGameObject(leftArrow);
		addGameObject(rightArrow);

		if (buildingBean.canBeVisited == true) {
			animationSprite.setVisible(false);
			coinCollectionAnimSprite.setVisible(false);
		}

		setDirectionsVisibility(false);

		isMoving = false;
		isOverlapping = false;
		isInRestricteArea = false;

		animationStartX = sprite.getRelativeX();
		animationStartY = sprite.getRelativeY();
		animationEndX = sprite.getRelativeX();
		animationEndY = sprite.getRelativeY();

		// backgroundRect starts as an empty rectangle at zero; the first onUpdate fills in the
		// real footprint through createBackgroundRect.
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);

		backgroundRect = new RectF(bgRectLeft, bgRectTop, bgRectRight, bgRectBottom);
		getBackgroundRect();
	}

	/**
	 * Draws the footprint highlight under the children. While dragging, the fill is red on overlap
	 * or outside the resort and translucent green otherwise; the resort's red water is switched
	 * only in the restricted and green branches. When stationary, a pink fill marks a building
	 * that a moving one overlaps.
	 */
	@Override
	public void onDraw(Canvas pCanvas, boolean applyForceUpdate) {
		if (isMoving == true) {
			if (isOverlapping == true) {
				paint.setColor(android.graphics.Color.RED);
				pCanvas.drawRect(getBackgroundRect(), paint);
			} else if (isInRestricteArea == true) {
				paint.setColor(android.graphics.Color.RED);
				pCanvas.drawRect(getBackgroundRect(), paint);
				resort.showRedWater(true);
			} else {
				paint.setARGB(100, 0, 255, 0);
				pCanvas.drawRect(getBackgroundRect(), paint);
				resort.showRedWater(false);
			}

		} else if (isOverlapping == true) {
			paint.setARGB(239, 255, 138, 140);
			pCanvas.drawRect(getBackgroundRect(), paint);
		}

		if (groupData.isVisible() == true) {
			// Locked because other code changes the same child list; upgradeBuilding locks it
			// before adding the construction sign.
			synchronized (groupData.getGameObjList()) {
				for (IGame obj : groupData.getGameObjList()) {
					obj.onDraw(pCanvas, applyForceUpdate);
					// In state 4 the rounded cash amount is drawn over the collect icon, right
					// after that sprite is drawn so the text lands on top. It is rounded half-up,
					// the same as the amount collecting pays.
					if (buildingState == 4) {
						if (animationSprite != null) {
							if (obj == animationSprite) {
								paint.setColor(android.graphics.Color.BLACK);
								paint.setTextSize(getTextSize());
								pCanvas.drawText(((int) (cashOnHand + 0.5)) + "", getCashTextX(((int) (cashOnHand + 0.5)) + ""), getCashTextY(),
										paint);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * While dragging with a clone, the door comes from the clone, so visitors use the stationary
	 * copy. Otherwise the door is the group origin plus the sprite offset plus the level's door
	 * offset times the sprite scale.
	 */
	public Point getDoorLocation() {
		if (isMoving == true && clonedBuildingReference != null) {
			return clonedBuildingReference.getDoorLocation();

		} else {
			Point returningPoint = new Point();

			returningPoint.x = (int) (groupData.getRelativePosition().x + sprite.getRelativeX() + getCurrentLevel().doorLocationX
					* sprite.getScale());

			returningPoint.y = (int) (groupData.getRelativePosition().y + sprite.getRelativeY() + getCurrentLevel().doorLocationY
					* sprite.getScale());

			BuildingLevel currentLevel = getCurrentLevel();

			// When flipped, x moves by 14 depending on which side of the image middle the door
			// sits and how far away it is. For imageWidth 100 the middle is 50: a door at x 40 is
			// 10 away (at most 20), so x moves left 14; a door at x 10 is 40 away, so x moves
			// right 14; a door at exactly 50 is left alone.
			if (isFlipped() == true) {
				int midX = (currentLevel.imageWidth / 2);
				if (midX > currentLevel.doorLocationX) {
					if (midX - currentLevel.doorLocationX <= 20) {
						returningPoint.x -= 14;
					} else {
						returningPoint.x += 14;
					}
				} else if (midX < currentLevel.doorLocationX) {
					if (currentLevel.doorLocationX - midX <= 20) {
						returningPoint.x += 14;
					} else {
						returningPoint.x -= 14;
					}
				}
			}

			return returningPoint;
		}
	}

	/**
	 * Centres the text on the collect icon: half the bitmap width minus 5 per character, then
	 * scaled. For a width of 80 and "125" this gives (40 - 15) times the scale past the icon's
	 * left edge; both parts are integer arithmetic before the scaling.
	 */
	private int getCashTextX(String buildCash) {

		return (int) (animationSprite.getAbsoluteX() + ((animationSprite.getBitmap().getWidth() / 2) - buildCash.length()
				* 5)
				* animationSprite.getScale());
	}

	/**
	 * The baseline sits 6 scaled units above the icon's bottom edge.
	 */
	private int getCashTextY() {
		return (int) (animationSprite.getAbsoluteY() + animationSprite.getHeight() - 6.0f
				* animationSprite.getScale());
	}

	/**
	 * The font size follows the zoom, rounded half up: scale 0.8 gives 12.8 + 0.5, truncated to
	 * 13.
	 */
	private int getTextSize() {
		return (int) (16.0f * sprite.getScale() + 0.5f);
	}

	/**
	 * The footprint runs from the level's footprint origin to the image's bottom-right corner,
	 * scaled. In state 3 it is anchored on animationSprite, because wrapBuilding hides the
	 * building sprite and moves the box; otherwise it is anchored on the main sprite.
	 */
	private void createBackgroundRect() {
		bgRectScale = sprite.getScale();
		float tempX = getCurrentLevel().footPrintOriginX;
		float tempY = getCurrentLevel().footPrintOriginY;

		// Narrows the footprint according to the current horizontal flip value
		float pBaseAdjustMentWhileFlipped = ((getCurrentLevel().imageWidth - Math.abs(getCurrentLevel().imageWidth
				* sprite.getCurrentHorizontalFlipValue())) / (2.0f / bgRectScale));

		if (buildingState == 3) {
			bgRectLeft = animationSprite.getAbsoluteX() + bgRectScale * tempX;
			bgRectTop = animationSprite.getAbsoluteY() + bgRectScale * tempY;
		} else {
			bgRectLeft = sprite.getAbsoluteX() + bgRectScale * tempX;
			bgRectTop = sprite.getAbsoluteY() + bgRectScale * tempY;
		}

		bgRectRight = bgRectLeft + (getCurrentLevel().imageWidth - tempX) * bgRectScale;
		bgRectBottom = bgRectTop + (getCurrentLevel().imageHeight - tempY) * bgRectScale;

		// The flip adjustment takes (imageWidth - |imageWidth x flip|) x scale / 2 off each side.
		// At flip 1 or -1 nothing is removed, and at 0 the rectangle collapses to its middle; for
		// example width 100, flip 0.5 and scale 1 trim 25 from both sides.
		backgroundRect.set(bgRectLeft + pBaseAdjustMentWhileFlipped, bgRectTop, bgRectRight - pBaseAdjustMentWhileFlipped, bgRectBottom);
	}

	public RectF getBackgroundRect() {
		return backgroundRect;
	}

	public float getGridX() {
		return gridX;
	}

	public float getGridY() {
		return gridY;
	}
	/**
	 * Uses the bottom edge of the building sprite, not of the box or the footprint.
	 */
	public float getYForZOrder(){
		return sprite.getAbsoluteY()+sprite.getHeight();
	}
	public void setDirectionsVisibility(boolean pIsVisible) {
		upArrow.setVisible(pIsVisible);
		downArrow.setVisible(pIsVisible);
		leftArrow.setVisible(pIsVisible);
		rightArrow.setVisible(pIsVisible);
	}

	/**
	 * Puts the building back at the committed grid spot. The grid-to-display conversion gives a
	 * screen position, so the resort's own position is subtracted to make it relative to the
	 * resort before commitOriginChange applies it.
	 */
	public void restoreToPreviousPosition() {
		gridX = fixedX;
		gridY = fixedY;

		PointF tempOrigin = new PointF();
		tempOrigin.x = resort.getGridXToDisplayX(gridX) - resort.getRelativePosition().x;
		tempOrigin.y = resort.getGridYToDisplayY(gridY) - resort.getRelativePosition().y;

		setRelativePosition(tempOrigin);
		resort.commitOriginChange();
	}

	/**
	 * Commits the current grid spot as the one restoreToPreviousPosition and itemToXML fall back
	 * on.
	 */
	public void saveCurrentAbsolutePosition() {
		fixedX = getGridX();
		fixedY = getGridY();
	}

	/**
	 * Converts the group's absolute screen position back to grid coordinates. fixedX/fixedY are
	 * not touched, so a later restore still returns to the committed spot.
	 */
	public void saveCurrentPositionAsBuildingNewPosition() {
		gridX = resort.getDisplayXToGridX(groupData.getAbsolutePosition().x);
		gridY = resort.getDisplayYToGridY(groupData.getAbsolutePosition().y);
	}

	public BuildingBean getBuildingBean() {
		return buildingBean;
	}

	public boolean isFirstTime() {
		return firstTime;
	}

	public void setFirstTime(boolean firstTime) {
		this.firstTime = firstTime;
	}

	public boolean isLastFlipped() {
		return lastFlipped;
	}

	public void setLastFlipped(boolean lastFlipped) {
		this.lastFlipped = lastFlipped;
	}

	public void setContext(Context pContext) {
		context = pContext;
	}

	public boolean isOverlapping() {
		return isOverlapping;
	}

	protected void setOverlapping(boolean pIsOverlapping) {
		isOverlapping = pIsOverlapping;
	}

	public boolean isInRestricteArea() {
		return isInRestricteArea;
	}

	protected void setInRestricteArea(boolean pIsInRestricteArea) {
		isInRestricteArea = pIsInRestricteArea;
	}

	public boolean isMoving() {
		return isMoving;
	}

	/**
	 * Acts only on a real change. onUpdate(0) must run before checkOverlapping, because it
	 * rebuilds backgroundRect from the current position and the overlap and boundary tests read
	 * that rectangle.
	 */
	public void setMoving(boolean pIsMooving) {
		if (isMoving != pIsMooving) {
			if (pIsMooving == true) {
				setDirectionsVisibility(true);
			} else {
				setDirectionsVisibility(false);
			}

			isMoving = pIsMooving;
			onUpdate(0);
			checkOverlapping();
		}
	}

	public boolean isFlipped() {
		return isFlipped;
	}

	/**
	 * Flipped maps to horizontal flip 0 and unflipped to 1, matching the Orientation value in
	 * itemToXML. The animation sprites copy whatever flip the main sprite ends with; only
	 * buildings that can be visited have them.
	 */
	public void setFlipped(boolean pIsFlipped) {
		isFlipped = pIsFlipped;

		if (isFlipped == true) {
			sprite.setHorizontalFlip(0);
		} else {
			sprite.setHorizontalFlip(1);
		}

		if (buildingBean.canBeVisited == true) {
			animationSprite.setHorizontalFlip(sprite.getHorizontalFlip());
			coinCollectionAnimSprite.setHorizontalFlip(sprite.getHorizontalFlip());
		}
	}

	/**
	 * Works like setFlipped, but passes pUsingFlipAction to the main sprite only; the animation
	 * sprites get the flip value without it.
	 */
	public void setFlipped(boolean pIsFlipped, boolean pUsingFlipAction) {
		isFlipped = pIsFlipped;

		if (isFlipped == true) {
			sprite.setHorizontalFlip(0, pUsingFlipAction);
		} else {
			sprite.setHorizontalFlip(1, pUsingFlipAction);
		}

		if (buildingBean.canBeVisited == true) {
			animationSprite.setHorizontalFlip(sprite.getHorizontalFlip());
			coinCollectionAnimSprite.setHorizontalFlip(sprite.getHorizontalFlip());
		}
	}

	public ScaledObject2D getSprite() {
		return sprite;
	}

	/**
	 * The group update runs first so child positions are current, then the bounding rectangle and
	 * footprint are rebuilt. If the move popup belongs to this building, its position is refreshed
	 * through runOnUiThread; nothing is refreshed when the activity is null.
	 */
	@Override
	public void onUpdate(float pDeltaSeconds) {
		super.onUpdate(pDeltaSeconds);
		createRect();
		createBackgroundRect();
		if (ResortItemMovePopup.isShowingMovePopup() == true
				&& ResortItemMovePopup.initResortItemMovePopup(context).getBuilding() == this) {
			final TapResortConfig tapResortConfig = TapResortConfig.getInstance(context);
			if (tapResortConfig.activity != null) {
				tapResortConfig.activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						showOptions();
					}
				});
			}
		}
	}

	/**
	 * Only the group update runs, so the bounding rectangle, footprint and popup keep their
	 * previous values.
	 */
	public void updateIdleBuildings() {
		Log.d("Updation", "Building:In updateIdleBuilding");
		super.onUpdate(0);
	}

	/**
	 * While boxed, the group's hit rectangle follows the box, because the building sprite is
	 * hidden in state 3.
	 */
	public void createRect() {
		if (buildingState == 3) {
			groupData.setBoundingRectangle(animationSprite.getBoundingRect());
		} else {
			groupData.setBoundingRectangle(sprite.getBoundingRect());
		}
	}

	public Resort getResort() {
		return resort;
	}

	/**
	 * Repositions the move popup only while dragging; otherwise it does nothing.
	 */
	public void showOptions() {
		if (isMoving == true) {
			ResortItemMovePopup tempPopup = ResortItemMovePopup.initResortItemMovePopup(context);

			tempPopup.updatePosition();
		}
	}

	/**
	 * Rescaling changes every sprite's screen rectangle, so the footprint and bounding rectangle
	 * are rebuilt at once instead of on the next frame.
	 */
	@Override
	public void setScale(float oldResortScale, float newResortScale) {
		super.setScale(oldResortScale, newResortScale);
		onUpdate(0);
	}

	/**
	 * While moving, the first other building whose footprint meets this one marks both as
	 * overlapping and returns at once. That return skips the boundary test, so isInRestricteArea
	 * keeps its earlier value, and buildings later in the list keep their flags; earlier ones that
	 * no longer overlap are cleared. When stationary, every building's flag is cleared. Both
	 * clearing paths end with the boundary test.
	 */
	public void checkOverlapping() {
		/* 
		 * SO , if this building is overlapping , there must be some other building because of which it is overlapping
		 */
		ArrayList<Building> arrayList = resort.getPurchasedBuildingOfResort();
		int size = arrayList.size();
		Building building;
		/* 
		 * Locking the list because there might be a case where a new building is added to resort in which case there can be a concurrency check
		 */
		synchronized (arrayList) {

			if (isMoving == true) {
				/* Check overlapping with all buildings (except this obviously)*/
				for (int i = 0; i < size; i++) {
					building = arrayList.get(i);
					if (building != this) {
						if (building.getBackgroundRect().intersect(backgroundRect)) {
							/*Overlapping detected. Exiting function*/
							building.setOverlapping(true);
							setOverlapping(true);
							return;
						} else {
							if (building.isOverlapping() == true) {
								building.setOverlapping(false);
							}
						}
					}
				}
			} else {
				/* Meaning this building is stationary, meaning it is placed somewhere*/
				for (int i = 0; i < size; i++) {
					arrayList.get(i).setOverlapping(false);
				}
			}
		}
		setOverlapping(false);
		checkWithResortBoundry();
	}

	/**
	 * The building is restricted if any of the four footprint corners lies outside the resort;
	 * only all four inside clears the flag. The test uses the unflipped corners truncated to int.
	 */
	private void checkWithResortBoundry() {
		if (!(resort.containsPoint((int) bgRectLeft, (int) bgRectTop))) {
			setInRestricteArea(true);
		} else if (!(resort.containsPoint((int) bgRectRight, (int) bgRectBottom))) {
			setInRestricteArea(true);
		} else if (!(resort.containsPoint((int) bgRectRight, (int) bgRectTop))) {
			setInRestricteArea(true);
		} else if (!(resort.containsPoint((int) bgRectLeft, (int) bgRectBottom))) {
			setInRestricteArea(true);
		} else {
			setInRestricteArea(false);
		}
	}

	/**
	 * Does nothing in this class; onDestroy still calls it after deleteClone.
	 */
	public void recycle() {}

	public Date getUpgradeFinishedDate() {
		return upgradeFinishedDate;
	}

	/**
	 * A building that can be visited also reacts when the finish comes after the last collection.
	 * A finish already reached boxes it (state 2, then wrapBuilding gives 3), and a finish still
	 * ahead restarts construction for the remaining time through upgradeBuilding.
	 * lastCollectionTime must be set first, as clone() does, because the comparison reads it.
	 */
	public void setUpgradeFinishedDate(Date upgradeFinishedDate) {
		this.upgradeFinishedDate = upgradeFinishedDate;

		/* if Building can be visited to collect Coins. Then wrapping and boxing will also be considered*/
		if (buildingBean.canBeVisited == true) {
			if (upgradeFinishedDate.compareTo(lastCollectionTime) > 0) {
				int dateCompareValue = upgradeFinishedDate.compareTo(TapResortUtils.dateWithTimeIntervalSinceNow(0));
				if (dateCompareValue <= 0) {
					buildingState = 2;
					wrapBuilding();
				} else if (dateCompareValue > 0) {
					upgradeBuilding();
				}
			}
		}
	}

	public void setLastCollectionTime(Date lastCollectionTime) {
		this.lastCollectionTime = lastCollectionTime;
	}

	public short getBuildingState() {
		return buildingState;
	}

	/**
	 * Ignored for buildings that cannot be visited, so their state stays 1. Setting 3 also shows
	 * the box at once through wrapBuilding.
	 */
	public void setBuildingState(short buildingState) {
		if (buildingBean.canBeVisited == true) {
			this.buildingState = buildingState;
			if (buildingState == 3) {
				wrapBuilding();
			}
		}
	}

	public ScaledObject2D getAnimationSprite() {
		return animationSprite;
	}

	/**
	 * @return the cashOnHand
	 */
	public double getCashOnHand() {
		return cashOnHand;
	}

	/**
	 * @param pCashOnHand the cashOnHand to set
	 */
	public void setCashOnHand(double pCashOnHand) {
		cashOnHand = pCashOnHand;
	}

	/**
	 * @return the upgradeLevel
	 */
	public int getUpgradeLevel() {
		return upgradeLevel;
	}

	/**
	 * @param upgradeLevel the upgradeLevel to set
	 */
	public void setUpgradeLevel(int upgradeLevel) {
		//assert is used to reduce the buggy inputs while implementations & testing
		assert (upgradeLevel >= 0 && upgradeLevel <= 2); // TODO: when there are more than 2 levels, this will need to be updated.

		// A level the bean does not define leaves both the level and the image unchanged.
		if (buildingBean.hasUpgradeNumber(upgradeLevel)) {
			this.upgradeLevel = upgradeLevel;

			changeImage();
		}
	}

	/**
	 * Every level-dependent value (image, footprint, door, profit) is read through this method, so
	 * it follows upgradeLevel at once.
	 */
	public BuildingLevel getCurrentLevel() {
		return buildingBean.getUpgradeNumber(upgradeLevel);
	}

	/**
	 * While dragging, the clone gets the coin animation and its profit, and this building adds the
	 * same profit to its own cash.
	 */
	public void visitorPaidOnMove() {
		if (clonedBuildingReference != null) {
			clonedBuildingReference.visitorPaid();
			cashOnHand += getCurrentLevel().profitPerVisitor;
		} else {
			visitorPaid();
		}
	}

	/**
	 * The coin rises at the sprite's horizontal centre, from 10 units below its top up to the top,
	 * over 1000 x MIN_SCALE_ORIGINAL. When it ends, animateObject's listener calls wrapBuilding,
	 * which in states 1 and 4 hides the overlay and may close the building.
	 */
	public void visitorPaid() {
		cashOnHand += getCurrentLevel().profitPerVisitor;

		animationStartX = sprite.getRelativeX() + sprite.getWidth() / 2;
		animationStartY = sprite.getRelativeY() + 10.0f;
		animationEndX = animationStartX;
		animationEndY = sprite.getRelativeY();

		TranslateAction coinCollectionAnimation = new TranslateAction(animationStartX, animationStartY, animationEndX, animationEndY,
				1000.0f * TapResortConfig.getInstance(context).gameView.MIN_SCALE_ORIGINAL, false, context);

		coinCollectionAnimation
				.setBitmapFramesList(ResourceManager.getInstance(context).getBitmapFrames("0-coin-turn", "Visitor"));
		animateObject(coinCollectionAnimation, "coin.mp3");
	}

	/**
	 * The sound plays only for a non-null, non-empty name; the animation starts either way.
	 */
	protected void animateObject(TranslateAction pAnimation, String pSoundFileName) {
		if (pSoundFileName != null && !"".equals(pSoundFileName)) {
			SoundManager.getInstance(context).playAnimationSound(TapResortUtils.getSoundRID(context, pSoundFileName));
		}

		animateObject(pAnimation);
	}

	/**
	 * Resets the shared overlay for a new action: the previous translation is dropped and the
	 * scale set to the resort's, which upgradeBuilding then overrides. Every action started here
	 * ends in wrapBuilding, which uses buildingState to choose between boxing, closing and just
	 * hiding.
	 */
	protected void animateObject(TranslateAction pAnimation) {
		pAnimation.setBitmapFrameChangeDuration(4);
		if (animationSprite == null) {
			animationSprite = new ScaledObject2D(bitmap, imagesX, imagesY, 5.0f, context);
		}
		animationSprite.setTranslationAction(null);
		animationSprite.setScale(resort.getScale());

		animationSprite.setVisible(true);
		animationSprite.startAction(pAnimation);
		pAnimation.setActionListener(new IActionListener() {

			@Override
			public void onActionStart(Object2D pAnimationEvent) {}

			@Override
			public void onActionEnd(Object2D pAnimationEvent) {
				wrapBuilding();
			}
		});
	}

	/**
	 * States 2 and 3 become the box: the building sprite is hidden, and the overlay is unflipped,
	 * moved to half the sprite's relative y and scaled to fit the box image. upgradeFinishedDate
	 * becomes now and a save is requested. Any other state only hides the overlay and closes the
	 * building if collection is overdue.
	 */
	protected void wrapBuilding() {
		if (buildingState == 2 || buildingState == 3) {
			if (isMoving == true) {
				// Boxing closes the move popup even in the middle of a drag.
				ResortItemMovePopup.initResortItemMovePopup(context).hidePopup();
			}

			animationSprite.setVisible(false);

			buildingState = 3;
			sprite.setVisible(false);

			animationSprite.setHorizontalFlip(1);
			animationSprite.setRelativeY(sprite.getRelativeY() / 2);
			/*
			 * setScaleNotApplied(TRUE) means that future scale wont affect the present scaling factor,
			 * but its relative position will change according to the scale.
			 */
			animationSprite.setScaleNotApplied(true);
			animationSprite.setScale(getAnimationSpriteScaleForBox());

			/* Visibility is set only after the scale so the box shows up already scaled */
			animationSprite.setVisible(true);

			animationSprite.setBitmap(ResourceManager.getInstance(context).getBitmapCached("unwrap",
					getBuildingRecyclingTag()));
			if (menWorking != null) {
				menWorking.setVisible(false);
			}

			upgradeFinishedDate = TapResortUtils.dateWithTimeIntervalSinceNow(0);

			/* Trigger the next save */
			SaveGameManager.getInstance(context).setSaveNeeded(true);
		} else {
			animationSprite.setVisible(false);
			animationSprite.setScale(resort.getScale());
			animationSprite.setTranslationAction(null);
			if (isClosed()) {
				closeBuilding();
			}
		}
	}

	/**
	 * The balloons stay in place (start equals end) while their frames play, centred on the
	 * building image and lifted 15 scaled units. A 200-wide building with a 100-wide balloon frame
	 * gives an x offset of 50, scaled. The cheer icon call runs at once, not after the animation.
	 */
	public void buyAnimation() {
		Bitmap temp = ResourceManager.getInstance(context).getBitmapCached("balloons_1", "BuyAnimation");
		int x = (bitmap.getWidth() - temp.getWidth()) / 2;
		int y = (bitmap.getHeight() - temp.getHeight()) / 2;

		animationStartX = sprite.getRelativeX() + x * sprite.getScale();
		animationStartY = sprite.getRelativeY() + y * sprite.getScale() - 15 * sprite.getScale();
		animationEndX = animationStartX;
		animationEndY = animationStartY;

		TranslateAction buyAnimation = new TranslateAction(animationStartX, animationStartY, animationEndX, animationEndY,
				1000.0f * TapResortConfig.getInstance(context).gameView.MIN_SCALE_ORIGINAL, false,
				context);

		buyAnimation.setBitmapFramesList(ResourceManager.getInstance(context).getBitmapFrames("balloons", "BuyAnimation"));

		animateObject(buyAnimation);
		GameplayManager.getGameplayManager(context).getCheerIcon("openBoxedBuilding", this.resort, true, true);
	}

	/**
	 * Finishes an upgrade. The overlay goes back over the building sprite with normal scaling, the
	 * level goes up, and the building returns to state 1 with balloons. Resetting
	 * lastCollectionTime restarts the closing timer, then category levels and the scoreboard bonus
	 * are refreshed.
	 */
	public void upgradationCompleteAnimation() {
		animationSprite.setVisible(false);
		animationSprite.setHorizontalFlip(sprite.getHorizontalFlip());
		animationSprite.setRelativeY(sprite.getRelativeY());
		animationSprite.setScaleNotApplied(false);
		animationSprite.setScale(sprite.getScale());

		this.setUpgradeLevel(this.getUpgradeLevel() + 1);
		/* Here we are changing origin so that building does not move in image change, this has to be here only BEFORE image is changed*/
		changeBuildingOriginOnNewImage();
		changeImage();

		sprite.setVisible(true);

		buildingState = 1;
		buyAnimation();

		lastCollectionTime = TapResortUtils.dateWithTimeIntervalSinceNow(0);
		resort.computeCategoryLevels();
		TapResortConfig.getInstance(context).activity.updateBonusChangeOnScoreBoard(true, true);
	}

	/**
	 * Returns the cash collected, or 0 when there was none.
	 */
	public double collectCoins() {
		double temp = 0;
		// Nothing is paid out or animated when no cash is held, but the collection time is reset
		// either way, which restarts the closing timer; first, so the imbalance below no longer
		// counts this building as closed.
		lastCollectionTime = TapResortUtils.dateWithTimeIntervalSinceNow(0);
		if (cashOnHand > 0) {
			temp = cashOnHand;

			Bitmap tempBitmap = ResourceManager.getInstance(context).getBitmapCached("coin_geyser_1", "CollectAnimation");

			// The geyser is centred on the building image, then moved 6 scaled units left and 10
			// down; x and y are ints, so the compound assignments truncate. At scale 1, a 200x160
			// building with an 80x100 geyser gives x 54 and y 40, so the start is relY - 50 + 40.
			int x = ((bitmap.getWidth() - tempBitmap.getWidth()) / 2);
			int y = (bitmap.getHeight() - tempBitmap.getHeight()) / 2;
			x -= 6.0f * sprite.getScale();
			y += 10.0f * sprite.getScale();

			animationStartX = sprite.getRelativeX() + x * sprite.getScale();
			animationStartY = sprite.getRelativeY() - tempBitmap.getHeight() / 2 * sprite.getScale() + y * sprite.getScale();
			animationEndX = animationStartX;
			animationEndY = animationStartY;

			TranslateAction collectCoinsAnimation = new TranslateAction(animationStartX, animationStartY, animationEndX, animationEndY,
					1500.0f * TapResortConfig.getInstance(context).gameView.MIN_SCALE_ORIGINAL,
					false, context);
			collectCoinsAnimation.setBitmapFramesList(ResourceManager.getInstance(context).getBitmapFrames("coin-geyser", "CollectAnimation"));
			collectCoinsAnimation.setBitmapFrameChangeDuration(4);

			// Created lazily and added to the group so it draws; the end listener only hides it.
			if (coinCollectionAnimSprite == null) {
				coinCollectionAnimSprite = new ScaledObject2D(bitmap, imagesX, imagesY, 5.0f, context);
				addGameObject(coinCollectionAnimSprite);
			}

			coinCollectionAnimSprite.setTranslationAction(null);
			coinCollectionAnimSprite.setScale(resort.getScale());

			coinCollectionAnimSprite.setVisible(true);
			coinCollectionAnimSprite.startAction(collectCoinsAnimation);
			collectCoinsAnimation.setActionListener(new IActionListener() {

				@Override
				public void onActionStart(Object2D pAnimationEvent) {}

				@Override
				public void onActionEnd(Object2D pAnimationEvent) {
					if (coinCollectionAnimSprite != null) {
						coinCollectionAnimSprite.setVisible(false);
					}
				}
			});

			SoundManager.getInstance(context).playAnimationSound(
					TapResortUtils.getSoundRID(context, "collect_coins.mp3"));

			BuildingCategoryManager bcm = BuildingCategoryManager.getBuildingCategoryManagerInstance(context);

			// The imbalance is copied before recomputing, so a change away from the closed
			// category can be detected; the scoreboard then refreshes on the UI thread.
			String lastImbalanceTemp = null;
			if (!TapResortUtils.isStringEmptyOrNull(resort.currentImbalance)) {
				lastImbalanceTemp = new String(resort.currentImbalance);
			}
			resort.computeCategoryLevels();

			if (lastImbalanceTemp != null && lastImbalanceTemp.equals(bcm.closedCategory.id)
					&& !resort.currentImbalance.equals(bcm.closedCategory.id)) {
				TapResortConfig.getInstance(context).activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						TapResortConfig.getInstance(context).activity.updateScoreBoard(true, true);
					}
				});
			}

			/* Trigger the next save */
			SaveGameManager.getInstance(context).setSaveNeeded(true);
			cashOnHand = 0;
		}
		return temp;
	}

	/**
	 * Collects first and returns that amount. The duration comes from the current level's
	 * nextUpgrade, or else from the next level in the bean, in seconds times 1000. With neither it
	 * is 0, and nothing happens after the collection.
	 */
	public double upgradeBuilding() {
		double temp = collectCoins();

		long completionTimeMillies = 0;
		if (getCurrentLevel().nextUpgrade != null) {
			completionTimeMillies = getCurrentLevel().nextUpgrade.constructionDuraion * 1000l;
		} else {
			if (buildingBean.hasUpgradeNumber(upgradeLevel + 1) == true) {
				completionTimeMillies = buildingBean.getUpgradeNumber(upgradeLevel + 1).constructionDuraion * 1000l;
			}
		}

		/* If an upgrade is still pending, only its remaining time is used */
		if (upgradeFinishedDate.compareTo(TapResortUtils.dateWithTimeIntervalSinceNow(0)) > 0) {
			// Subtracting (now + full) - finish leaves finish - now, the time still to go. A full
			// 60000 ms with the finish 20000 ms ahead becomes 60000 - 40000 = 20000.
			completionTimeMillies -= TapResortUtils.dateWithTimeIntervalSinceNow(completionTimeMillies).getTime()
					- upgradeFinishedDate.getTime();
		}

		// Divides by the cube of the debug speed-up: at 2, a 60000 ms build takes 7500 ms; at 1 it
		// is unchanged.
		completionTimeMillies = (long) (completionTimeMillies
				/ (TapResortUtils.getDebugSpeedUp() * TapResortUtils.getDebugSpeedUp() * TapResortUtils.getDebugSpeedUp()));

		if (completionTimeMillies > 0) {
			// The sign is created once, centred on the sprite, and only shown again on later
			// upgrades; the locked contains check keeps it from being added twice.
			if (menWorking == null) {
				Bitmap constructionSign = ResourceManager.getInstance(context).getBitmapCached("construction_sign",
						getBuildingRecyclingTag());

				// One time load
				int x = (int) ((sprite.getRelativeX() + sprite.getWidth() / 2) - (constructionSign.getWidth() / 2) * sprite.getScale());
				int y = (int) ((sprite.getRelativeY() + sprite.getHeight() / 2) - (constructionSign.getHeight() / 2) * sprite.getScale());

				menWorking = new ScaledObject2D(constructionSign, x, y, 5.0f, context);
				menWorking.setScale(resort.getScale());
			} else {
				menWorking.setVisible(true);
			}

			// Construction starts: cash is cleared, the finish moves to now + duration and the
			// collection time to now, so timeUntilClose counts down to the finish.
			buildingState = 2;
			cashOnHand = 0;
			upgradeFinishedDate = TapResortUtils.dateWithTimeIntervalSinceNow(completionTimeMillies);
			lastCollectionTime = TapResortUtils.dateWithTimeIntervalSinceNow(0);

			synchronized (groupData.getGameObjList()) {
				if (groupData.getGameObjList().contains(menWorking) == false) {
					addGameObject(menWorking);
				}
			}

			Bitmap smokeBitmap = null;

			smokeBitmap = ResourceManager.getInstance(context).getBitmapCached("smoke_1",
					"UpgradeAnimation");

			animationStartX = sprite.getRelativeX();
			animationEndX = animationStartX;
			animationStartY = sprite.getRelativeY();
			animationEndY = animationStartY;

			// The smoke lasts exactly the construction time. Its end calls wrapBuilding, which
			// boxes the building because the state is 2.
			TranslateAction upgradationAnimation = new TranslateAction(animationStartX, animationStartY, animationEndX, animationEndY,
					completionTimeMillies, false, context);
			upgradationAnimation.setBitmapFramesList(ResourceManager.getInstance(context).getBitmapFrames(
					"smoke", "UpgradeAnimation"));
			sprite.setVisible(true);
			animateObject(upgradationAnimation);

			// Stretches the overlay to cover the building image on each axis separately, after
			// animateObject reset the scale. A 200x150 building over 100x100 smoke at sprite scale
			// 0.5 gives 1.0 by 0.75; setScaleNotApplied keeps later zooms from replacing it.
			float newHorizontalScale = (float) bitmap.getWidth() / smokeBitmap.getWidth();
			float newVerticalScle = (float) bitmap.getHeight() / smokeBitmap.getHeight();
			newHorizontalScale *= sprite.getScale();
			newVerticalScle *= sprite.getScale();
			animationSprite.setDifferentScale(newHorizontalScale, newVerticalScle);
			animationSprite.setScaleNotApplied(true);

			resort.commitOriginChange();

			/* Trigger the next save */
			SaveGameManager.getInstance(context).setSaveNeeded(true);
		}

		return temp;
	}

	/**
	 * Fits the box image inside the building image and keeps its aspect by using the smaller of
	 * the two ratios. A 200x100 building over a 100x100 box gives min(2, 1) = 1, times the sprite
	 * scale; if either bitmap is null the ratio is 1.
	 */
	private float getAnimationSpriteScaleForBox() {
		float newScale = 1.0f;
		Bitmap tempBitmap = ResourceManager.getInstance(context).getBitmapCached("unwrap",
				getBuildingRecyclingTag());

		if (tempBitmap != null && bitmap != null) {
			if (((float) bitmap.getWidth() / (float) tempBitmap.getWidth()) < ((float) bitmap.getHeight() / (float) tempBitmap.getHeight())) {
				newScale = (float) bitmap.getWidth() / (float) tempBitmap.getWidth();
			} else {
				newScale = (float) bitmap.getHeight() / (float) tempBitmap.getHeight();
			}
		}

		return (newScale * sprite.getScale());
	}

	/**
	 * Shows the collect icon at a fifth of the sprite width and 5 units above it, unflipped;
	 * onDraw draws the cash amount over it. If the resort's imbalance is now the closed category,
	 * the scoreboard refreshes on the UI thread.
	 */
	public void closeBuilding() {
		buildingState = 4;

		animationSprite.setVisible(false);
		animationSprite.setRelativeX(sprite.getRelativeX() + sprite.getWidth() / 5);
		animationSprite.setRelativeY(sprite.getRelativeY() - 5.0f);
		animationSprite.setHorizontalFlip(1);
		animationSprite.setBitmap(ResourceManager.getInstance(context).getBitmapCached("tr_collect", getBuildingRecyclingTag()));
		animationSprite.setVisible(true);

		BuildingCategoryManager bcm = BuildingCategoryManager.getBuildingCategoryManagerInstance(context);
		resort.computeCategoryLevels();

		if (this.resort.currentImbalance.equals(bcm.closedCategory.id)) {
			final TapResortConfig tapResortConfig = TapResortConfig.getInstance(context);
			if (tapResortConfig.activity != null) {
				tapResortConfig.activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						TapResortConfig.getInstance(context).activity.updateScoreBoard(false, false);
					}
				});
			}
		}
	}

	/**
	 * Returns to state 1, puts the overlay back over the building with its flip, and lets
	 * changeImage restore the overlay's bitmap before collecting. Returns the collected amount.
	 */
	public double openBuilding() {
		buildingState = 1;

		animationSprite.setVisible(false);
		animationSprite.setHorizontalFlip(sprite.getHorizontalFlip());
		animationSprite.setRelativeX(sprite.getRelativeX());
		animationSprite.setRelativeY(sprite.getRelativeY());

		changeImage();
		return collectCoins();
	}

	/**
	 * Keeps the footprint in place across an image change by moving the origin by the difference
	 * between the footprint origins. A previous x of 20 and a new x of 30 at scale 0.5 move it 5
	 * left. It needs upgradeLevel of at least 1, because it reads level upgradeLevel - 1.
	 */
	private void changeBuildingOriginOnNewImage() {
		float prevX = buildingBean.getUpgradeNumber(upgradeLevel - 1).footPrintOriginX;
		float prevY = buildingBean.getUpgradeNumber(upgradeLevel - 1).footPrintOriginY;

		float currX = getCurrentLevel().footPrintOriginX;
		float currY = getCurrentLevel().footPrintOriginY;

		float tempScale = sprite.getScale();

		PointF newOrigin = new PointF();

		newOrigin.x = groupData.getRelativePosition().x - (currX - prevX) * tempScale;
		newOrigin.y = groupData.getRelativePosition().y - (currY - prevY) * tempScale;

		setRelativePosition(newOrigin);
		resort.commitOriginChange();

		/* Store the shifted origin as the building's grid position */
		saveCurrentPositionAsBuildingNewPosition();
	}

	/**
	 * Levels above 0 reload the bitmap for the level image (with the constructor's fallback), put
	 * it on every building sprite, reload everything if an arrow was recycled, and lay out the
	 * arrows around the new size. Level 0 only resets the overlays to the current bitmap.
	 */
	private void changeImage() {
		/* Change the building image */
		if (upgradeLevel > 0) {
			bitmap = ResourceManager.getInstance(context).getBitmapCached(getCurrentLevel().image, getBuildingRecyclingTag());

			if (bitmap == null) {
				bitmap = ResourceManager.getInstance(context).getBitmapCached("0_beachhouse_l1_1", getBuildingRecyclingTag());
			}

			sprite.setBitmap(bitmap);
			if (buildingBean.canBeVisited == true) {
				animationSprite.setBitmap(bitmap);
				coinCollectionAnimSprite.setBitmap(bitmap);
			}

			float tempScale = sprite.getScale();

			/* If the bitmaps got recycled, load them again */
			if (leftArrow.getBitmap() == null || bitmap == null || upArrow.getBitmap() == null || downArrow.getBitmap() == null
					|| rightArrow.getBitmap() == null) {
				load();
			}

			// Update a building arrows position
			leftArrow.setRelativeX(sprite.getRelativeX() - leftArrow.getBitmap().getWidth() / 2 - 4);
			leftArrow.setRelativeY(sprite.getRelativeY() + bitmap.getHeight() * tempScale / 2f);

			rightArrow.setRelativeX(sprite.getRelativeX() + bitmap.getWidth() * tempScale + 2);
			rightArrow.setRelativeY(sprite.getRelativeY() + bitmap.getHeight() * tempScale / 2f);

			downArrow.setRelativeX(sprite.getRelativeX() + bitmap.getWidth() * tempScale / 2f - downArrow.getWidth() / 2);
			downArrow.setRelativeY(sprite.getRelativeY() + bitmap.getHeight() * tempScale + 3);

			upArrow.setRelativeX(sprite.getRelativeX() + bitmap.getWidth() * tempScale / 2f - upArrow.getWidth() / 2);
			upArrow.setRelativeY(sprite.getRelativeY() - upArrow.getBitmap().getHeight() / 2);
		} else {
			/* if upgrade level not greater than 0*/
			if (buildingBean.canBeVisited == true) {
				animationSprite.setBitmap(bitmap);
				coinCollectionAnimSprite.setBitmap(bitmap);
			}
		}
	}

	/**
	 * Overdue when the building is open, can be visited and more than 28800000 ms / speed-up cubed
	 * + 60000 ms have passed since the last collection. At speed-up 1 that is 28860000 ms.
	 */
	public boolean isClosed() {
		/*
		 * After 8hrs the Building will Close, if not collected.
		 */
		boolean isClosed = isOpen() && buildingBean.canBeVisited
				&& -TapResortUtils.timeIntervalSinceNow(lastCollectionTime) > (28800000L
						/ (TapResortUtils.getDebugSpeedUp() * TapResortUtils.getDebugSpeedUp() * TapResortUtils.getDebugSpeedUp()) + 60 * 1000);
		return isClosed;
	}

	/**
	 * If the last collection came after the upgrade finish, returns the closing interval minus the
	 * time since collection: 1 hour after collecting at speed-up 1 gives 28860000 - 3600000 =
	 * 25260000 ms. Otherwise returns the finish offset divided by the speed-up cube.
	 */
	public long timeUntilClose() {
		long time;
		if (upgradeFinishedDate.compareTo(lastCollectionTime) < 0) {
			time = 28800000L
					/ (TapResortUtils.getDebugSpeedUp() * TapResortUtils.getDebugSpeedUp() * TapResortUtils.getDebugSpeedUp())
					+ 60 * 1000 + TapResortUtils.timeIntervalSinceNow(lastCollectionTime);
		} else {
			time = (long) (TapResortUtils.timeIntervalSinceNow(upgradeFinishedDate)
					/ (TapResortUtils.getDebugSpeedUp() * TapResortUtils.getDebugSpeedUp() * TapResortUtils.getDebugSpeedUp()));
		}

		return time;
	}

	/**
	 * Credits several visitors at once without animation (profit 2.5 x 4 visitors adds 10), then
	 * closes the building if collection is overdue.
	 */
	public void fakeABunchOfVisitors(int nVisitors) {
		cashOnHand += (getCurrentLevel().profitPerVisitor * nVisitors);
		if (isClosed() == true) {
			closeBuilding();
		}
	}

	public float peopleAttracted() {
		return getCurrentLevel().peopleAttracted;
	}

	public boolean isShutDown() {
		return isClosed();
	}

	/**
	 * A building that is not placed yet (firstTime), under construction (2) or boxed (3) is not
	 * open; closed state 4 still counts as open.
	 */
	public boolean isOpen() {
		if (firstTime) {
			return false;
		}

		if (buildingState == 3) {
			return false;
		}

		if (buildingState == 2) {
			return false;
		}

		return true;
	}

	/**
	 * Reloads every bitmap after recycling. The overlay gets the image for its state: the collect
	 * icon in 4, the box in 3 and the building otherwise. The sign is reloaded only for buildings
	 * that can be visited.
	 */
	public void load() {
		ResourceManager resourceManager = ResourceManager.getInstance(context);
		bitmap = resourceManager.getBitmapCached(getCurrentLevel().image, getBuildingRecyclingTag());

		if (bitmap == null) {
			bitmap = resourceManager.getBitmapCached("0_beachhouse_l1_1", getBuildingRecyclingTag());
		}

		sprite.setBitmap(bitmap);

		if (buildingBean.canBeVisited == true) {
			coinCollectionAnimSprite.setBitmap(bitmap);

			if (buildingState == 4) {
				animationSprite.setBitmap(resourceManager.getBitmapCached("tr_collect", getBuildingRecyclingTag()));
			} else if (buildingState == 3) {
				animationSprite.setBitmap(resourceManager.getBitmapCached("unwrap", getBuildingRecyclingTag()));
			} else {
				animationSprite.setBitmap(bitmap);
			}

			if (menWorking != null) {
				menWorking.setBitmap(resourceManager.getBitmapCached("construction_sign", getBuildingRecyclingTag()));
			}
		}

		leftArrow.setBitmap(resourceManager.getBitmapCached("tr_move_arrow_left", getBuildingRecyclingTag()));
		rightArrow.setBitmap(resourceManager.getBitmapCached("tr_move_arrow_right", getBuildingRecyclingTag()));
		upArrow.setBitmap(resourceManager.getBitmapCached("tr_move_arrow_up", getBuildingRecyclingTag()));
		downArrow.setBitmap(resourceManager.getBitmapCached("tr_move_arrow_down", getBuildingRecyclingTag()));

		Log.d("recycling", new StringBuilder().append(buildingBean.id).append("'s Bitmapts LOADED again...").toString());
	}

	/**
	 * Covers every bitmap filed under this resort's building tag, not just this building's.
	 */
	public void unLoad() {
		ResourceManager.getInstance(context).recycleClassLevelBitmaps(getBuildingRecyclingTag());
		Log.d("recycling", new StringBuilder().append(getBuildingRecyclingTag()).append("'s all Building Bitmapts Recycled...").toString());
	}

	/**
	 * Built only from the resort's tag, so every building of one resort shares it.
	 */
	public String getBuildingRecyclingTag() {
		return new StringBuilder().append(resort.getResortRecycleTag()).append("Building").toString();
	}

	/**
	 * Adjusts the dates first. Orientation is 0 when flipped. While moving, the committed fixed
	 * grid position is written instead of the dragged one. ConstructionFinished is the finish
	 * offset in whole seconds. LastCollected is 0 unless the collection came after the finish, the
	 * same rule onPause uses.
	 */
	public StringBuilder itemToXML() {
		deltaAdjustmentBetweenUpgradeAndCollectionTime();

		StringBuilder xmlStr = new StringBuilder();
		xmlStr.append("\t\t<Building ");
		xmlStr.append("BuildingTypeId").append("=\"").append(buildingBean.id).append("\" ");
		xmlStr.append("BuildingLevel").append("=\"").append(upgradeLevel).append("\" ");
		xmlStr.append("Orientation").append("=\"").append((isFlipped() ? 0 : 1)).append("\" ");

		xmlStr.append("GridX").append("=\"");

		if (isMoving == true) {
			xmlStr.append(fixedX).append("\" ");
		} else {
			xmlStr.append(getGridX()).append("\" ");
		}

		xmlStr.append("GridY").append("=\"");

		if (isMoving == true) {
			xmlStr.append(fixedY).append("\" ");
		} else {
			xmlStr.append(getGridY()).append("\" ");
		}

		xmlStr.append("Cash").append("=\"").append(cashOnHand).append("\" ");

		xmlStr.append("ConstructionFinished").append("=\"")
				.append(TapResortUtils.timeIntervalSinceNow(upgradeFinishedDate) / 1000).append("\" ");
		if (upgradeFinishedDate.compareTo(lastCollectionTime) < 0) {
			xmlStr.append("LastCollected").append("=\"")
					.append(TapResortUtils.timeIntervalSinceNow(lastCollectionTime)).append("\" ");
		} else {
			xmlStr.append("LastCollected").append("=\"0\" ");
		}
		xmlStr.append("IsPlaced").append("=\"").append((isFirstTime() ? 0 : 1)).append("\" ");
		xmlStr.append("IsBoxed").append("=\"").append((buildingState == 3 ? 1 : 0))
				.append("\"");
		xmlStr.append("/>\n");
		return xmlStr;
	}

	/* 
	 *  If upgradeTime and collectionTime are less than 10 seconds apart, upgradeTime is moved
	 *  10 seconds further into the past.
	 * */
	private void deltaAdjustmentBetweenUpgradeAndCollectionTime() {
		// Only for open buildings. Finished 95 s ago and collected 100 s ago is a 5 s gap, so the
		// finish moves to 105 s ago, before the collection; any gap under 10 s leaves the finish
		// earlier than the collection.
		if (this.isOpen()) {
			long constructionFinished = -TapResortUtils.timeIntervalSinceNow(upgradeFinishedDate) / 1000;
			long lastCollection = -TapResortUtils.timeIntervalSinceNow(lastCollectionTime) / 1000;

			if (Math.abs(constructionFinished - lastCollection) < 10L) {
				upgradeFinishedDate = TapResortUtils
						.dateWithTimeIntervalSinceNow(-(long) ((constructionFinished + 10L) * 1000));
			}
		}
	}

	/**
	 * Logs both dates as 12-hour clock times with their offsets from now in seconds, plus the bean
	 * id and the state.
	 */
	public void printBoxImageDebugDetails(String message) {
		SimpleDateFormat format = new SimpleDateFormat("hh:mm:ss a");
		Log.d("BoxImage",
				new StringBuilder().append("" + message).append(": ").append(", collectionTime: ").append(format.format(lastCollectionTime))
						.append("(").append(TapResortUtils.timeIntervalSinceNow(lastCollectionTime) / 1000).append(")").append(" || upgradeTime: ")
						.append(format.format(upgradeFinishedDate)).append("(").append(TapResortUtils.timeIntervalSinceNow(upgradeFinishedDate) / 1000)
						.append(")").append(" ||| ").append(buildingBean.id).append(", State: ").append(buildingState).toString());
	}

	public Building getClonedBuildingReference() {
		return clonedBuildingReference;
	}

	protected void changeToCloneSprite() {
		sprite.setDim(true);

		if (animationSprite != null) {
			animationSprite.setDim(true);
		}

		if (menWorking != null) {
			menWorking.setDim(true);
		}
	}

	/**
	 * Only a placed building is cloned; otherwise the current reference is returned, which may be
	 * null. The copy gets the level, state, flip, collection time and cash, and stays hidden while
	 * it is added to the resort as non-touchable; this building is removed and added back as a
	 * normal child. The collection time must be set before setUpgradeFinishedDate, whose date
	 * comparison may box the copy or restart its construction.
	 */
	@Override
	public Building clone() throws CloneNotSupportedException {
		if (isFirstTime() == false) {
			clonedBuildingReference = new Building(buildingBean, gridX, gridY, resort, context);

			clonedBuildingReference.setUpgradeLevel(this.upgradeLevel);
			clonedBuildingReference.setBuildingState(this.buildingState);
			clonedBuildingReference.setFlipped(this.isFlipped);
			clonedBuildingReference.setLastCollectionTime(this.lastCollectionTime);

			// The copy starts stationary, with no highlight flags.
			clonedBuildingReference.setMoving(false);
			clonedBuildingReference.setOverlapping(false);
			clonedBuildingReference.setInRestricteArea(false);
			clonedBuildingReference.setCashOnHand(cashOnHand);

			/* Made false so that it does not show up in canvas unless it comes at the correct Z-order level */
			clonedBuildingReference.setVisible(false);

			resort.addNonTouchableChild(clonedBuildingReference);

			resort.removeGameObj(this);
			resort.addChild(this);

			clonedBuildingReference.setRelativePosition(new PointF(groupData.getRelativePosition().x, groupData.getRelativePosition().y));

			resort.commitOriginChange();

			if (buildingBean.canBeVisited == true) {
				// The copy's overlay takes this building's overlay scale. Under construction it is
				// also fixed against zoom, like the smoke overlay here.
				clonedBuildingReference.getAnimationSprite().setScale(animationSprite.getScale());
				if (buildingState == 2) {
					clonedBuildingReference.getAnimationSprite().setScaleNotApplied(true);
				}
			}
			clonedBuildingReference.setUpgradeFinishedDate(new Date(upgradeFinishedDate.getTime()));
			clonedBuildingReference.changeToCloneSprite();

			clonedBuildingReference.setVisible(true);
		}
		return clonedBuildingReference;
	}

	/**
	 * Removes the copy from the resort and destroys it; afterwards getDoorLocation and
	 * visitorPaidOnMove use this building again.
	 */
	public void deleteClone() {
		if (clonedBuildingReference != null) {
			resort.removeNonTouchableChild(clonedBuildingReference);
			clonedBuildingReference.onDestroy();
			clonedBuildingReference = null;
		}
	}

	/**
	 * Stores the finish offset, and the collection offset only when the collection came after the
	 * finish (0 otherwise).
	 */
	public void onPause() {
		if (buildingBean.canBeVisited == true) {
			constructionFinishedTimeForPause = TapResortUtils.timeIntervalSinceNow(upgradeFinishedDate);
			if (upgradeFinishedDate.compareTo(lastCollectionTime) < 0) {
				collectionTimeForPause = TapResortUtils.timeIntervalSinceNow(lastCollectionTime);
			} else {
				collectionTimeForPause = 0;
			}
		}
	}

	/**
	 * diffMiliseconds moves the stored offsets into the past, except the finish in state 2, so the
	 * remaining build time is kept. A finish 30000 ms ahead with diff 10000 stays 30000 ms ahead
	 * in state 2 and becomes 20000 ms ahead otherwise. The stored offsets are cleared afterwards.
	 */
	public void onResume(long diffMiliseconds) {
		if (buildingBean.canBeVisited == true) {
			setLastCollectionTime(TapResortUtils.dateWithTimeIntervalSinceNow(collectionTimeForPause - diffMiliseconds));

			if (buildingState == 2) {
				upgradeFinishedDate = TapResortUtils.dateWithTimeIntervalSinceNow(constructionFinishedTimeForPause);
			} else {
				upgradeFinishedDate = TapResortUtils.dateWithTimeIntervalSinceNow(constructionFinishedTimeForPause - diffMiliseconds);
			}

			constructionFinishedTimeForPause	= 0;
			collectionTimeForPause = 0;

		}
	}

	/**
	 * Destroys the group, then the clone, then calls recycle.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		deleteClone();
		recycle();
	}
}
