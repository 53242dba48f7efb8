/*
 * Drives one resort visitor sprite as a loop of timed animations: decideBehaviour picks walking,
 * lounging, shopping or a stationary bored animation, and each of these starts a TranslateAction
 * whose end listener calls decideBehaviour again. The int field state carries the current phase
 * between listeners: 8 while heading to a building, 10 while heading to a lounge point, 11 while
 * leaving and 4 once gone. The animation start, destination and exit points are shared fields that
 * each decision writes before it starts the next walk. Happiness is a float base value minus
 * penalties for imbalanced building categories, and its level sets how many building visits are
 * allowed. onDraw draws the sprite with an optional emoticon above it, and setScale keeps
 * positions and running actions in step with zoom.
 */
package com.telvaria.tapresort.party.android.tourist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.Log;

import com.telvaria.tapresort.party.android.Resort;
import com.telvaria.tapresort.party.android.action.IActionListener;
import com.telvaria.tapresort.party.android.action.TranslateAction;
import com.telvaria.tapresort.party.android.beans.HappinessLevels;
import com.telvaria.tapresort.party.android.beans.Patron;
import com.telvaria.tapresort.party.android.beans.PatronAnimBehavior;
import com.telvaria.tapresort.party.android.building.Building;
import com.telvaria.tapresort.party.android.common.TapResortConfig;
import com.telvaria.tapresort.party.android.common.utils.TapResortUtils;
import com.telvaria.tapresort.party.android.graphics.Object2D;
import com.telvaria.tapresort.party.android.managers.BuildingCategoryManager;
import com.telvaria.tapresort.party.android.managers.PatronManager;
import com.telvaria.tapresort.party.android.managers.ResourceManager;
import com.telvaria.tapresort.party.android.sound.SoundManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Object2D supplies the inherited position, scale, flip, visibility and action fields used below,
 * such as relativeX, absoluteX, horizontalScale, translationAction and activeBmp.
 */
public class Tourist extends Object2D {

  private String name = "";
  /**
   * Clamped integer happiness shown to the player. It starts at 50 while baseHappiness starts at
   * 70 to 79, so the first updateHappiness call always finds a difference, stores a new value and
   * recomputes the visit limit.
   */
  private int happiness = 50;
  /**
   * Milliseconds a visitor may go without a building visit before decideBehaviour sends it home.
   * This only applies when visits remain and the resort has no collectable buildings.
   */
  private final long maxTimeLimit = 30000;
  /**
   * Unpenalised happiness. increaseHappiness keeps it within 0 to 100; updateHappiness derives
   * happiness from it.
   */
  public float baseHappiness;

  Patron patronType = null;
  /**
   * Phase code that the animation listeners read and write. It starts at 5, which none of the
   * listeners test for.
   */
  int state;
  /**
   * Frame-duration reduction: walks subtract all of it and bored animations subtract half of it.
   */
  private int fpsFactor = 0;
  /**
   * Moment of the last shopping visit. It is reset at construction and when shoppingAnimation
   * starts, and decideBehaviour measures the idle limit from it.
   */
  private Date lastVisitTime = null;
  private int animationStartX=0, animationStartY=0;
  private int animationDestX = 0, animationDestY = 0;
  /**
   * Point the visitor walks to when leaving, derived from the dock sprite in
   * updateAnimationPoints.
   */
  private int animationExitX = 0, animationExitY = 0;
  /**
   * Where the status emoticon is drawn, in unscaled canvas units before onDraw divides by the
   * sprite scale.
   */
  private float cheerX = 0, cheerY = 0;
  /**
   * Latched to true in onDraw once a leaving visitor is within range of the exit, so the departure
   * emoticon stays visible for the rest of the walk.
   */
  private boolean exitCheerDispalyStarts = false;
  int usedNumberOfVisits = 0;
  /**
   * Visit limit. updateHappiness sets it to 3 to 6 from the happiness value, and
   * hasRemainingVisits and shoppingDecision compare usedNumberOfVisits against it.
   */
  private int totalNumberOfVisits = 3;
  /**
   * When true, onDraw overlays a status emoticon during a running action. The exit walks, the
   * cheer animation and setShowStatusSprite set it.
   */
  private boolean showStatusSprite = false;
  /**
   * Maps a building category name to whether it is imbalanced for this visitor. Only entries with
   * true cost happiness, but getDepartureStatus only checks that the key exists.
   */
  private HashMap<String, Boolean> imbalance = null;
  /**
   * True only while the cheer animation runs. onDraw then shows the cheery emoticon, and setScale
   * keeps rescaling the interrupted patternAnimate.
   */
  private boolean happy;
  private Resort resort = null;
  private Building currVisitingBuilding = null;
  private Paint paint = null;
  private Bitmap bitmap = null;
  private Bitmap scaledBitmap = null;
  private int width = 0;
  private int height = 0;

  /**
   * Current behaviour action. The cheer animation runs its own action without replacing this one,
   * so it can be resumed afterwards.
   */
  public TranslateAction patternAnimate = null;

  TapResortConfig config = null;

  /**
   * The starting sprite is the first WalkingDownAnim frame, cached under the resort's tourist
   * recycle tag. All animation points start at the spawn position, so a first exit or walk
   * measures its direction from there.
   */
  public Tourist(Patron patron, float x, float y, float z, Context context, Resort resort) {
    super(context, x, y, z, ResourceManager.getInstance(context).getBitmapCached(
        patron.patronAnimBehavior.get("WalkingDownAnim").prefix + "-1", 
        resort.getThisResortTouristsRecycleTag()));

    config = TapResortConfig.getInstance(context);
    this.usedNumberOfVisits = 0;
    this.totalNumberOfVisits = 3;
    this.imbalance = new HashMap<String, Boolean>(4);
    
    this.resort = resort;
    // nextInt(10) returns 0 to 9, so the base happiness starts between 70 and 79.
    this.baseHappiness = resort.resortPointRandom.nextInt(10) + 70;

    // The result is truncated to an int. For example, a MIN_SCALE_ORIGINAL of 1.5 gives 10, so
    // walks run frames at fps minus 10 and bored animations at fps minus 5.
    this.fpsFactor = (int) (7 * config.gameView.MIN_SCALE_ORIGINAL);

    patronType = patron;
    acceleration = patron.walkingSpeed / 20;
    state = 5;
    name = patron.getPatronNameRandomly();
    animationStartX = (int) x;
    animationStartY = (int) y;
    animationDestX = (int) x;
    animationDestY = (int) y;
    animationExitX = (int) x;
    animationExitY = (int) y;

    lastVisitTime = TapResortUtils.dateWithTimeIntervalSinceNow(0);
    paint = new Paint();
    paint.setDither(true);
    paint.setFilterBitmap(true);
  }
  
  public void setShowStatusSprite(boolean showStatusSprite) {
    this.showStatusSprite = showStatusSprite;
  }

  public void setImbalance(HashMap<String, Boolean> imbalance) {
    this.imbalance = imbalance;
  }

  public void setCurrVisitingBuilding(Building currVisitingBuilding) {
    this.currVisitingBuilding = currVisitingBuilding;
  }

  public void setAnimationStartX(int animationStartX) {
    this.animationStartX = animationStartX;
  }

  public void setAnimationStartY(int animationstartY) {
    this.animationStartY = animationstartY;
  }
  
  public synchronized boolean isHappy() {
    return this.happy;
  }

  public synchronized void setHappy(boolean happy) {
    this.happy = happy;
  }

  public void setAnimationDestX(int destX) {
    this.animationDestX = destX;
  }

  public void setAnimationDestY(int destY) {
    this.animationDestY = destY;
  }

  public String getName() {
    return name;
  }

  public int getHappiness() {
    return happiness;
  }

  /**
   * Posts the happiness UI refresh through runOnUiThread, because the change can come from a
   * non-UI thread such as an animation listener. Without an activity, only the field is set.
   */
  public void setHappiness(int happiness) {
    this.happiness = happiness;
    if (config != null && config.activity != null) {

      Runnable myRunnable = new Runnable() {

        @Override
        public void run() {
          config.activity.updateTouristsAndHappinessUI();
        }

      };

      config.activity.runOnUiThread(myRunnable);
    }
  }

  public int getState() {
    return state;
  }

  public void setState(int state) {
    this.state = state;
  }

  /**
   * True while this visitor may still make building visits; usedNumberOfVisits rises once per
   * shoppingAnimation start.
   */
  public boolean hasRemainingVisits() {
    return (usedNumberOfVisits < totalNumberOfVisits);
  }

  /**
   * Clamps the base to 0 to 100 before the penalties are applied. For example, a base of 95 plus
   * 10 becomes 100.
   */
  public void increaseHappiness(float happinessIncrease) {
    this.baseHappiness += happinessIncrease;
    if (this.baseHappiness > 100.0f) {
      this.baseHappiness = 100.0f;
    }
    if (this.baseHappiness < 0.0f) {
      this.baseHappiness = 0.0f;
    }
    
    updateHappiness();
  }
  
  public void updateHappiness() {
    // The cast truncates toward zero, so a base of 85.7 starts at 85. Each category mapped to true
    // then subtracts its penalty, so one penalty of 10 gives 75.
    int tmpHappiness = (int) this.baseHappiness;
    BuildingCategoryManager categoryManager;
    Iterator<String> itr = imbalance.keySet().iterator();
    categoryManager = BuildingCategoryManager.getBuildingCategoryManagerInstance(context);
    while (itr.hasNext()) {
      String key = itr.next();
      Boolean b = imbalance.get(key);
      if (b.booleanValue()) {
        int penalty = categoryManager.happinessPenaltyForCategory(key);
        tmpHappiness -= penalty;
      }
    }

    // Clamped to 0 to 100 after all the penalties, so a large total cannot go negative.
    if (tmpHappiness < 0) {
      tmpHappiness = 0;
    }

    if (tmpHappiness > 100) {
      tmpHappiness = 100;
    }

    // The visit limit is recomputed only when the value changes. Happiness 75 allows 3 visits, 85
    // allows 4, 95 allows 5 and exactly 100 allows 6.
    if (getHappiness() != tmpHappiness) {
      setHappiness(tmpHappiness);
      if (getHappiness() < 80) {
        totalNumberOfVisits = 3;
      } else if (getHappiness() < 90) {
        totalNumberOfVisits = 4;
      } else if (getHappiness() < 100) {
        totalNumberOfVisits = 5;
      } else {
        totalNumberOfVisits = 6;
      }
    }
  }

  /**
   * Returns the level with the highest threshold that is strictly below happiness, or null for
   * negative input. The levels come from the PatronManager's happinessLevels list.
   */
  public static HappinessLevels happinessLevelForHappiness(int happiness) {
    HappinessLevels bestMatchedHappinessLevel = null;
    if (happiness >= 0) {
      int bestMatchedHappinessThreshold = -1;

      PatronManager patronManager = PatronManager.getPatronManager(null);
      ArrayList<HappinessLevels> happinessLevels = patronManager.happinessLevels;
      int threshold;
      int size = happinessLevels.size();
      for (int i = 0; i < size; i++) {
        threshold = happinessLevels.get(i).threshold;
        // The comparison is strict, so with thresholds 0, 50 and 80, happiness 80 maps to the 50
        // level. When two levels share a threshold, the >= picks the later one in the list.
        if (happiness > threshold && threshold >= bestMatchedHappinessThreshold) {
          bestMatchedHappinessThreshold = threshold;
          bestMatchedHappinessLevel = happinessLevels.get(i);
        }
      }
    }

    return bestMatchedHappinessLevel;
  }

  /**
   * Returns the icon name of the level chosen by happinessLevelForHappiness.
   */
  public static String getIconFromHappiness(int happiness) {

    HappinessLevels happinessLevel = happinessLevelForHappiness(happiness);
    String icon = happinessLevel.icon;
    return icon;
  }

  @Override
  public void setScale(float previousScale, float newScale) {
    // Rescales the position by newScale divided by previousScale. For example, relativeX 200
    // moving from scale 1.0 to 2.0 becomes 400.
    relativeX /= previousScale;
    relativeY /= previousScale;
    relativeX *= newScale;
    relativeY *= newScale;
    if(translationAction != null){
      translationAction.setScale(previousScale, newScale);
    }
    // While cheering, patternAnimate is paused rather than the running action, so it must also be
    // rescaled or it would resume at positions from the old zoom.
    if (isHappy() && patternAnimate != null && !patternAnimate.isActionFinished()) {
      patternAnimate.setScale(previousScale, newScale);
    }
    setScale(newScale);
    // A leaving visitor's exit point depends on the dock sprite at the current zoom, so it is
    // recomputed here.
    if (state == 11) {
      this.updateAnimationPoints();
    }
  }

  @Override
  public void setScale(float newScale) {
    // The sprite is drawn at half the view scale on both axes; onDraw divides positions by these
    // values because it scales the canvas by them.
    this.horizontalScale = newScale/2.0f;
    this.verticalScale = newScale/2.0f;
  }
  
  
  @Override
  public void onDraw(Canvas destCanvas, boolean offScreen) {
    if (offScreen) {
      return;
    }
    
    // Nothing is drawn until the object has been updated and while it is hidden; shopping hides it
    // for the building's in-use time.
    if (!isUpdated || !isVisible) {
      return;
    }
    
    if (activeBmp == null) {
      return;
    }
    
    // While an action runs, the action draws the sprite itself. This block only adds the status
    // emoticon, and the else branch draws the static bitmap.
    if (translationAction != null && !translationAction.isActionFinished()) {
      translationAction.onDraw(destCanvas, offScreen);
      if (showStatusSprite || config.currResort.isCheerForAll()) {
        bitmap = null;
        updateCheerPosition();
        destCanvas.save();
        destCanvas.scale(horizontalScale, verticalScale);
        // The emoticon is chosen in priority order: the resort-wide cheer icon, then the cheery
        // emoticon while happy, then the departure emoticon while leaving.
        if (resort.isCheerForAll()) {
          bitmap = ResourceManager.getInstance(context).getBitmapCached(resort.getCheerIcon(),
              resort.getThisResortTouristsRecycleTag());
        } else if (isHappy()) {
          bitmap = ResourceManager.getInstance(context).getBitmapCached("7_cheery_emoticon",
              resort.getThisResortTouristsRecycleTag());
        } else if (state == 11) {
          if (!exitCheerDispalyStarts) {
            float tempScale = resort.getScale();
            int diffX = (int) (Math.abs((animationExitX - getCurrentX()) * tempScale));
            int diffY = (int) (Math.abs((animationExitY - getCurrentY()) * tempScale));
            // Range is 30 units scaled by the resort scale and checked on each axis separately.
            // For example, at scale 2 the emoticon appears once both scaled gaps to the exit point
            // are 60 or less.
            int range = (int) (30 * tempScale);
            if (diffX <= range && diffY <= range) {
              exitCheerDispalyStarts = true;
            }
          }
          if (exitCheerDispalyStarts) {
            bitmap = ResourceManager.getInstance(context).getBitmapCached(getDepartureStatus(),
                resort.getThisResortTouristsRecycleTag());
          }
        }
        if (bitmap != null) {
          width = bitmap.getWidth();
          height = bitmap.getHeight();
          
          // The emoticon is drawn at half its bitmap size; integer division drops odd pixels, so
          // 33 by 33 becomes 16 by 16.
          width = width / 2;
          height = height / 2;
          
          scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true );
          // The canvas is already scaled by the sprite scale, so dividing the position by it lands
          // the emoticon at cheerX and cheerY in screen units.
          destCanvas.drawBitmap(scaledBitmap, cheerX / horizontalScale, cheerY / verticalScale, paint);
          
        }
        destCanvas.restore();
      }
    } else {
      destCanvas.save();
      inOnDraw(destCanvas);
      if (!activeBmp.isRecycled()) {
        destCanvas.drawBitmap(activeBmp, absoluteX / horizontalScale, absoluteY / verticalScale, null);
      }
      destCanvas.restore();
    }
  }

  private void updateCheerPosition() {
    // Places the emoticon above the sprite by half its scaled height. For example, a 64-pixel
    // bitmap at vertical scale 0.5 moves it up 16.
    cheerX = getAbsoluteX();
    cheerY = getAbsoluteY();
    if (activeBmp != null) {
      cheerY -= (activeBmp.getHeight() / 2) * verticalScale;
    }
  }

  private void inOnDraw(Canvas destCanvas) {
    // A flip value of 1 means no mirroring and any other value mirrors that axis. The mirror
    // pivots on the sprite's scaled centre, so the sprite flips in place.
    if ((horizontalFlip != 1) || (verticalFlip != 1)) {
      float xFlip, yFlip;
      if (horizontalFlip == 1)
        xFlip = 1;
      else
        xFlip = -1;

      if (verticalFlip == 1)
        yFlip = 1;
      else
        yFlip = -1;

      destCanvas.scale(xFlip, yFlip, absoluteX + ((activeBmp.getWidth() * horizontalScale) / 2),
          (absoluteY + (activeBmp.getHeight() * verticalScale) / 2));
    }

    // Applied after the flip, which is why callers divide absolute coordinates by the scale when
    // drawing.
    destCanvas.scale(horizontalScale, verticalScale);
  }

  /**
   * Returns the emoticon of the resort's current imbalance category when this visitor's map has
   * that key, whether its value is true or false. Otherwise it returns the generic departure
   * emoticon.
   */
  public String getDepartureStatus() {
    String currentImbalance = resort.currentImbalance;
    String emoticon;
    if (imbalance != null && currentImbalance != null && imbalance.containsKey(currentImbalance.toString())) {
      BuildingCategoryManager categoryManager = BuildingCategoryManager
          .getBuildingCategoryManagerInstance(context);

      emoticon = categoryManager.categoryInformation.get(currentImbalance).emoticon;
    } else {
      emoticon = "7_patron_entertainment_left";
    }

    return emoticon;
  }

  public void updateAnimationPoints() {
    // Converts the dock sprite's display position to grid cells and back to patron display
    // coordinates, then shifts x right by three fifths of the dock width. For example, a width of
    // 100 adds 60.
    animationExitX = (int) (resort.getGridXToDisplayXForPatrons(resort.getDisplayXToGridX(resort
        .dock.getSprite().getAbsoluteX())) + resort.dock.getSprite().getWidth() / 5.0f * 3.0f);
    animationExitY = (int) (resort.getGridYToDisplayYForPatrons(resort.getDisplayYToGridY(resort
        .dock.getSprite().getAbsoluteY())));
  }


  public void mapUpAnimation() {
    // Start and destination are the same point, so the visitor stays put for 3000 times
    // MIN_SCALE_ORIGINAL while the bored frames play, and then decideBehaviour runs.
    patternAnimate = new TranslateAction(animationDestX, animationDestY, animationDestX, animationDestY, 3000.0f * config.gameView.MIN_SCALE_ORIGINAL, false, context);

    PatronAnimBehavior behv = patronType.patronAnimBehavior.get("BoredEventUpAnim");
    patternAnimate.setBitmapFramesList(ResourceManager.getInstance(context).getBitmapFrames(
        behv.prefix, resort.getThisResortTouristsRecycleTag()));
    // Bored frames are slowed by only half of fpsFactor, unlike walks, which subtract all of it.
    patternAnimate.setBitmapFrameChangeDuration(behv.fps - (fpsFactor / 2));
    this.setVisible(true);
    this.startAction(patternAnimate);
    patternAnimate.setActionListener(new IActionListener() {

      @Override
      public void onActionStart(Object2D animationEvent) {
      }

      @Override
      public void onActionEnd(Object2D animationEvent) {
        decideBehaviour();
      }

    });
  }

  /**
   * Same as mapUpAnimation but with the BoredEventDownAnim frames.
   */
  public void mapDownAnimation() {
    patternAnimate = new TranslateAction(animationDestX, animationDestY, animationDestX, animationDestY, 3000.0f * config.gameView.MIN_SCALE_ORIGINAL, false, context);

    PatronAnimBehavior behv = patronType.patronAnimBehavior.get("BoredEventDownAnim");
    patternAnimate.setBitmapFramesList(ResourceManager.getInstance(context).getBitmapFrames(
        behv.prefix, resort.getThisResortTouristsRecycleTag()));
    patternAnimate.setBitmapFrameChangeDuration(behv.fps - (fpsFactor / 2));
    this.setVisible(true);
    this.startAction(patternAnimate);
    patternAnimate.setActionListener(new IActionListener() {

      @Override
      public void onActionStart(Object2D animationEvent) {
      }

      @Override
      public void onActionEnd(Object2D animationEvent) {
        decideBehaviour();
      }

    });

  }

  /**
   * Walk duration comes from the larger of the two axis distances. For example, dx 120 and dy 40
   * use the travel time for 120.
   */
  private float getWalkTime() {
    float time;
    int difX = Math.abs(animationDestX - animationStartX);
    int difY = Math.abs(animationDestY - animationStartY);
    if (difX > difY) {
      time = resort.patronTravelTimeForDistance(difX);
    } else {
      time = resort.patronTravelTimeForDistance(difY);
    }
    // patronTravelTimeForDistance is multiplied by 1000 here, the same factor that turns
    // inUseDuration seconds into the action duration in shoppingAnimation.
    return (time * 1000);
  }

  public void shoppingAnimation() {
    // Resets the no-visit timer that decideBehaviour checks against maxTimeLimit.
    lastVisitTime = TapResortUtils.dateWithTimeIntervalSinceNow(0);


    // Stationary action lasting the building level's inUseDuration times 1000, during which the
    // visitor is hidden inside the building.
    patternAnimate = new TranslateAction(animationDestX, animationDestY, animationDestX, animationDestY, currVisitingBuilding.getCurrentLevel().inUseDuration * 1000, false, context);

    this.startAction(patternAnimate);
    patternAnimate.setActionListener(new IActionListener() {

      @Override
      public void onActionStart(Object2D animationEvent) {
        // State 2 makes interactionDownAnimation ignore taps, and decideBehaviour makes the
        // visitor visible again when it runs from this state.
        state = 2;
        usedNumberOfVisits++;
        setVisible(false);
        // Buildings with a cloned reference are paid through visitorPaidOnMove; all others through
        // visitorPaid.
        if (currVisitingBuilding.getClonedBuildingReference() != null) {
          currVisitingBuilding.visitorPaidOnMove();
        } else {
          currVisitingBuilding.visitorPaid();
        }
      }

      @Override
      public void onActionEnd(Object2D animationEvent) {
        setVisible(true);
        Point temp = currVisitingBuilding.getDoorLocation();

        // If the building is no longer in the resort's purchased list, the visitor reappears where
        // it already stands instead of at that building's door.
        if (!resort.getPurchasedBuildingOfResort().contains(currVisitingBuilding)) {
          temp.x = (int) getCurrentX();
          temp.y = (int) getCurrentY();
        }

        setRelativeX(temp.x);
        setRelativeY(temp.y);

        // Cleared before deciding again so the next choice starts with no target building.
        currVisitingBuilding = null;

        decideBehaviour();
      }
    });
  }

  /**
   * Walks from the start point to the destination point; the listener then acts on state. Lounge
   * walks go idle, building walks may shop, exit walks remove the visitor, and anything else
   * decides again.
   */
  public void walkUpAnimation() {
    patternAnimate = new TranslateAction(animationStartX, animationStartY, animationDestX, animationDestY, getWalkTime(), true, context);

    PatronAnimBehavior behv = patronType.patronAnimBehavior.get("WalkingUpAnim");
    patternAnimate.setBitmapFramesList(ResourceManager.getInstance(context).getBitmapFrames(
        behv.prefix, resort.getThisResortTouristsRecycleTag()));
    patternAnimate.setBitmapFrameChangeDuration(behv.fps - fpsFactor);

    this.setVisible(true);
    this.startAction(patternAnimate);
    patternAnimate.setActionListener(new IActionListener() {

      @Override
      public void onActionStart(Object2D animation) {
        // Turns on the status overlay for exit walks so onDraw can show the departure emoticon
        // once near the dock.
        if (state == 11) {
          showStatusSprite = true;
        }
      }

      @Override
      public void onActionEnd(Object2D animationEvent) {
        Tourist patron = (Tourist) animationEvent;
        // Arrival at a lounge point: the arrival spot becomes the idle start point.
        if (state == 10) {
          animationStartX = (int) patron.getRelativeX();
          animationStartY = (int) patron.getRelativeY();
          idleAnimation();
        } else if (state == 8) {
          // Shopping starts only if the building is still purchased, its building state is 1 and
          // the visitor's truncated position equals the door exactly; otherwise the visitor picks
          // again.
          Point doorLocation = currVisitingBuilding.getDoorLocation();
          if (resort.getPurchasedBuildingOfResort().contains(currVisitingBuilding)
              && currVisitingBuilding.getBuildingState() == 1
              && doorLocation.x == (int) getCurrentX() && doorLocation.y == (int) getCurrentY()) {
            shoppingAnimation();
          } else {
            decideBehaviour();
          }

        } else if (state == 11) {
          // State 4 marks the visitor as gone and hidden; the info popup is closed only if it is
          // showing this visitor.
          state = 4;
          patron.setVisible(false);
          if (config.touristInfo.showingInfoPopup && config.touristInfo.tourist.equals(patron)) {
            config.touristInfo.hidePopUp();
          }
          showStatusSprite = false;
        } else {
          decideBehaviour();
        }
      }

    });
  }

  /**
   * Same arrival handling as walkUpAnimation, using the WalkingDownAnim frames.
   */
  public void walkDownAnimation() {
    patternAnimate = new TranslateAction(animationStartX, animationStartY, animationDestX, animationDestY, 
        getWalkTime(), true, context);

    PatronAnimBehavior behv = patronType.patronAnimBehavior.get("WalkingDownAnim");
    patternAnimate.setBitmapFramesList(ResourceManager.getInstance(context).getBitmapFrames(
        behv.prefix, resort.getThisResortTouristsRecycleTag()));
    patternAnimate.setBitmapFrameChangeDuration(behv.fps - fpsFactor);

    this.setVisible(true);
    this.startAction(patternAnimate);
    patternAnimate.setActionListener(new IActionListener() {
      @Override
      public void onActionStart(Object2D animation) {
        if (state == 11) {
          showStatusSprite = true;
        }
      }

      @Override
      public void onActionEnd(Object2D animationEvent) {
        Tourist patron = (Tourist) animationEvent;
        if (state == 10) {
          animationStartX = (int) (patron.getRelativeX());
          animationStartY = (int) (patron.getRelativeY());
          idleAnimation();
        } else if (state == 8) {
          Point doorLocation = currVisitingBuilding.getDoorLocation();
          if (resort.getPurchasedBuildingOfResort().contains(currVisitingBuilding)
              && currVisitingBuilding.getBuildingState() == 1
              && doorLocation.x == (int) getCurrentX() && doorLocation.y == (int) getCurrentY()) {
            shoppingAnimation();
          } else {
            decideBehaviour();
          }

        } else if (state == 11) {
          state = 4;
          patron.setVisible(false);
          if (config.touristInfo.showingInfoPopup && config.touristInfo.tourist.equals(patron)) {
            config.touristInfo.hidePopUp();
          }
          showStatusSprite = false;
        } else {
          decideBehaviour();
        }
      }

    });
  }

  /**
   * Plays in place at the current absolute position for 2500 with the ambience sound, then returns
   * to decideBehaviour.
   */
  public void interactionUpAnimation() {
    animationStartX = (int) getAbsoluteX();
    animationStartY = (int) getAbsoluteY();

    patternAnimate = new TranslateAction(animationStartX, animationStartY, animationStartX, animationStartY, 2500, true, context);

    PatronAnimBehavior behv = patronType.patronAnimBehavior.get("InteractionUpAnim");
    patternAnimate.setBitmapFramesList(ResourceManager.getInstance(context).getBitmapFrames(
        behv.prefix, resort.getThisResortTouristsRecycleTag()));
    patternAnimate.setBitmapFrameChangeDuration(behv.fps);

    this.setVisible(true);
    this.startAction(patternAnimate);
    patternAnimate.setActionListener(new IActionListener() {
      @Override
      public void onActionStart(Object2D animationEvent) {
        SoundManager.getInstance(context).playAnimationSound(
            TapResortUtils.getSoundRID(context, "ambience.mp3"));
      }

      @Override
      public void onActionEnd(Object2D animationEvent) {
        decideBehaviour();
      }

    });
  }

  public void interactionDownAnimation() {
    // Inside a building (2) or already gone (4), a cheer is ignored.
    if (state == 2 || state == 4) {
      return;
    }
    animationDestX = animationStartX = (int) getCurrentX();
    animationDestY = animationStartY = (int) getCurrentY();
    // The cheer uses its own local action so patternAnimate keeps the interrupted behaviour for
    // resuming afterwards. Start and destination are both reset to the current position first.
    TranslateAction patternAnimateForCheer = new TranslateAction(animationStartX,
        animationStartY, animationDestX, animationDestY, 1250.0f * config.gameView.MIN_SCALE_ORIGINAL, true, context);

    PatronAnimBehavior behv = patronType.patronAnimBehavior.get("InteractionDownAnim");
    patternAnimateForCheer.setBitmapFramesList(ResourceManager.getInstance(context)
        .getBitmapFrames(behv.prefix,
        resort.getThisResortTouristsRecycleTag()));
    patternAnimateForCheer.setBitmapFrameChangeDuration(behv.fps);

    this.setVisible(true);
    this.startAction(patternAnimateForCheer);
    patternAnimateForCheer.setActionListener(new IActionListener() {
      @Override
      public void onActionStart(Object2D animationEvent) {
        showStatusSprite = true;
        // While happy, onDraw shows the cheery emoticon and setScale also rescales the interrupted
        // patternAnimate.
        setHappy(true);
        SoundManager.getInstance(context).playAnimationSound(
            TapResortUtils.getSoundRID(context, "ambience.mp3"));
      }

      @Override
      public void onActionEnd(Object2D animationEvent) {
        setHappy(false);
        // Resume the interrupted animation if it had not finished yet
        if (patternAnimate != null && patternAnimate.isActionFinished() == false) {
          // setUpdated(false) is called on the paused action before it is started again.
          patternAnimate.setUpdated(false);
          
          startAction(patternAnimate);
        } else {
          decideBehaviour();
        }
        // A leaving visitor keeps its overlay so the departure emoticon stays visible after the
        // cheer.
        if (state != 11) {
          showStatusSprite = false;
        }
      }

    });
  }

  public void idleAnimation() {
    // Faces the visitor by which half of the resort its start x lies in.
    if (resort.isLeftSideOfResort(animationStartX)) {
      this.setHorizontalFlip(1);
    } else {
      this.setHorizontalFlip(0);
    }

    // Stays at the start point for 10000 with idle frames. The state becomes 1 only once the
    // action starts.
    patternAnimate = new TranslateAction(animationStartX, animationStartY, animationStartX, animationStartY, 10000, true, context);

    PatronAnimBehavior behv = patronType.patronAnimBehavior.get("IdleAnim");
    patternAnimate.setBitmapFramesList(ResourceManager.getInstance(context).getBitmapFrames(
        behv.prefix, resort.getThisResortTouristsRecycleTag()));
    patternAnimate.setBitmapFrameChangeDuration(behv.fps);
    this.setVisible(true);
    this.startAction(patternAnimate);
    patternAnimate.setActionListener(new IActionListener() {
      @Override
      public void onActionStart(Object2D animationEvent) {
        state = 1;
      }

      @Override
      public void onActionEnd(Object2D animationEvent) {
        Tourist tourist = (Tourist) animationEvent;
        Point p = new Point();
        p.x = (int) tourist.getRelativeX();
        p.y = (int) tourist.getRelativeY();
        // Releases the lounge point at the current position so other visitors can claim it, then
        // picks a new behaviour.
        resort.setAvailableLoungePointAsFree(p);
        decideBehaviour();
      }

    });
  }

  /**
   * Central dispatcher that every animation end calls. It records the current position as the next
   * start point, then either sends the visitor home or starts one of four behaviours.
   */
  public void decideBehaviour() {
    animationStartX = (int) getRelativeX();
    animationStartY = (int) getRelativeY();
    if (state == 2) {
      this.setVisible(true);
    }

    // Pick a random behaviour, re-rolling when it matches the current state (except walking)
    int animNumber;
    // Values 1, 2 and 3 are re-rolled when they equal state. For example, a visitor in state 1
    // never rolls 1 twice in a row, while 0 (walk) is always accepted.
    do {
      animNumber = config.patronAnimRandom.nextInt(4);
    } while ((animNumber != 0) && (animNumber == state));

    // Checked before the roll result is used: with visits left, more than maxTimeLimit since the
    // last visit and no collectable buildings, the visitor leaves.
    if (usedNumberOfVisits < totalNumberOfVisits
        && TapResortUtils.timeIntervalSinceDate(TapResortUtils.dateWithTimeIntervalSinceNow(0), lastVisitTime) > maxTimeLimit
        && !resort.hasCollectableBuildings()) {
      Log.d("Patron", "No Building Found for Visit since last 30 seconds..... so leaving :(");
      exitAnimation();
    } else if (animNumber == 0) {
      walkDecision();
    } else if (animNumber == 1) {
      loungeOrShop();
    } else if (animNumber == 2) {
      shopOrLounge();
    } else if (animNumber == 3) {
      boardDecision();
    } else {
      decideBehaviour();
    }
  }

  /**
   * Prefers a random building to visit, falls back to a free lounge point, and leaves when neither
   * exists.
   */
  private void shopOrLounge() {
    currVisitingBuilding = config.currResort.getRandomBuildingForVisit();
    if (currVisitingBuilding != null) {
      shoppingDecision(currVisitingBuilding.getDoorLocation());
    } else {
      Point loungePoint = resort.getAvailableLoungePoint();
      if (loungePoint == null) {
        exitAnimation();
      } else {
        loungeDecision(loungePoint);
      }

    }
  }

  /**
   * Reverse priority of shopOrLounge: lounge first, then a building, and leaves if neither exists.
   */
  private void loungeOrShop() {
    Point loungePoint = resort.getAvailableLoungePoint();
    if (loungePoint != null) {
      loungeDecision(loungePoint);
    } else {
      currVisitingBuilding = config.currResort.getRandomBuildingForVisit();
      if (currVisitingBuilding == null) {
        exitAnimation();
      } else {
        shoppingDecision(currVisitingBuilding.getDoorLocation());
      }
    }
  }

  private void walkDecision() {
    // State 0 is set after the destination is fetched; on arrival, walkUpAnimation or
    // walkDownAnimation sees state 0 and calls decideBehaviour.
    Point destPoint = resort.getRandomWalkingDestination((int) getRelativeX(), (int) getRelativeY());
    state = 0;
    animationDestX = destPoint.x;
    animationDestY = destPoint.y;
    // A smaller destination y means walking up. Flip 1 is used when the destination lies to the
    // left, flip 0 otherwise.
    if (getRelativeY() > destPoint.y) {
      if (getRelativeX() > destPoint.x) {
        this.horizontalFlip = 1;
        walkUpAnimation();

      } else {
        this.horizontalFlip = 0;
        walkUpAnimation();
      }
    } else {
      if (getRelativeX() > destPoint.x) {
        this.horizontalFlip = 1;
        walkDownAnimation();
      } else {
        this.horizontalFlip = 0;
        walkDownAnimation();
      }
    }
  }

  private void shoppingDecision(Point destPoint) {

    // With all visits used, the visitor leaves instead of walking to the building.
    if (usedNumberOfVisits >= totalNumberOfVisits) {
      Log.d("Patron", "Total Number of Visits Finished and going to Exit....");
      exitAnimation();
    } else if (destPoint.x != getRelativeX() && destPoint.y != getRelativeY()) {
      // State 8 tells the arrival listener to try shoppingAnimation at the door.
      state = 8;
      animationDestX = destPoint.x;
      animationDestY = destPoint.y;
      if (getRelativeY() > destPoint.y) {
        if (getRelativeX() > destPoint.x) {
          this.horizontalFlip = 1;
          walkUpAnimation();
        } else if (getRelativeX() <= destPoint.x) {
          this.horizontalFlip = 0;
          walkUpAnimation();
        }
      } else {
        if (getRelativeX() > destPoint.x) {
          this.horizontalFlip = 1;
          walkDownAnimation();
        } else if (getRelativeX() <= destPoint.x) {
          this.horizontalFlip = 0;
          walkDownAnimation();
        }
      }
    } else {
      decideBehaviour();
    }
  }

  private void loungeDecision(Point loungeDestPoint) {
    animationDestX = loungeDestPoint.x;
    animationDestY = loungeDestPoint.y;
    // State 10 is set only when a walk is needed; on an equal y the visitor idles where it stands,
    // whatever the x gap.
    if (getRelativeY() > loungeDestPoint.y) {
      state = 10;
      if (getRelativeX() > loungeDestPoint.x) {
        this.setHorizontalFlip(1);
        walkUpAnimation();
      } else {
        this.setHorizontalFlip(0);
        walkUpAnimation();
      }
    } else if (getRelativeY() < loungeDestPoint.y) {
      state = 10;
      if (getRelativeX() > loungeDestPoint.x) {
        this.setHorizontalFlip(1);
        walkDownAnimation();
      } else if (getRelativeX() <= loungeDestPoint.x) {
        this.setHorizontalFlip(0);
        walkDownAnimation();
      }
    } else {
      idleAnimation();
    }
  }

  private void boardDecision() {
    // State 3 marks the bored animation; decideBehaviour then re-rolls a 3 on the next choice.
    state = 3;
    animationDestX = (int) getRelativeX();
    animationDestY = (int) getRelativeY();
    if (animationStartY > animationDestY) {
      if (animationStartX > animationDestX) {
        this.horizontalFlip = 1;
        mapDownAnimation();
      } else {
        this.horizontalFlip = 0;
        mapDownAnimation();
      }
    } else {
      if (animationStartX > animationDestX) {
        this.horizontalFlip = 1;
        mapUpAnimation();
      } else {
        this.horizontalFlip = 0;
        mapUpAnimation();
      }
    }
  }

  /**
   * Sets state 11 before anything else so the walk listeners and onDraw treat the walk as a
   * departure, and notifies the resort so it can check whether more tourists are needed.
   */
  public void exitAnimation() {
    state = 11;
    resort.checkForMoreTouristsNeeded();
    updateAnimationPoints();

    // The target stops 10 scaled units left of the exit point. For example, at scale 2 an exit x
    // of 500 gives a target of 480, while the walk direction is still judged against the exit
    // point itself.
    animationDestX = (int) (animationExitX - 10.0f * resort.getScale());
    animationDestY = animationExitY;
    if (animationStartY > animationExitY) {

      if (animationStartX > animationExitX) {
        this.horizontalFlip = 1;
        walkUpAnimation();
      } else {
        this.horizontalFlip = 0;
        walkUpAnimation();
      }
    } else {
      if (animationStartX > animationExitX) {
        this.horizontalFlip = 1;
        walkDownAnimation();
      } else {
        this.horizontalFlip = 0;
        walkDownAnimation();
      }
    }
  }

  /**
   * Restarts behaviour from the stored points: a walk toward the saved destination when in state
   * 8, an idle when in state 1, and nothing for any other state.
   */
  public void resumeAction() {
    if (state == 8) {
      if (animationStartY > animationDestY) {
        if (animationStartX > animationDestX) {
          Log.d("Patron", "Walking UP Left in Resume Action");
          this.horizontalFlip = 1;
          walkUpAnimation();
        } else {
          Log.d("Patron", "Walking UP Right in Resume Action");
          this.horizontalFlip = 0;
          walkUpAnimation();
        }
      } else {
        if (animationStartX > animationDestX) {
          Log.d("Patron", "Walking Down Left in Resume Action");
          this.horizontalFlip = 1;
          walkDownAnimation();
        } else {
          Log.d("Patron", "Walking Down Right in Resume Action");
          this.horizontalFlip = 0;
          walkDownAnimation();
        }
      }
    } else if (state == 1) {
      idleAnimation();
    }
  }
}
