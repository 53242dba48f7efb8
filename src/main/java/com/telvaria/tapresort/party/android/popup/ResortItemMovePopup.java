/*
 * Shows a floating bar of cancel, rotate and confirm buttons next to a building that is being
 * moved on the game view, and either commits or undoes that move. One instance is created through
 * initResortItemMovePopup and reuses a statically held inflated view. showPopup records the
 * building's position and flip state and places the bar below the sprite. updatePosition moves the
 * bar above or below the sprite depending on free space and swaps the arrows to match. hidePopup
 * dismisses the bar and reverts any move that was not confirmed. Confirm charges cash or shells
 * for a building placed for the first time before saving its new position.
 */
package com.telvaria.tapresort.party.android.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.telvaria.tapresort.party.android.R;
import com.telvaria.tapresort.party.android.building.Building;
import com.telvaria.tapresort.party.android.common.TapResortConfig;
import com.telvaria.tapresort.party.android.graphics.Object2D;
import com.telvaria.tapresort.party.android.managers.GameplayManager;
import com.telvaria.tapresort.party.android.server.SaveGameManager;

public class ResortItemMovePopup extends PopupWindow {

    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Inflated only once, by the first constructor call, then shared; all arrow and button lookups
     * read from this view.
     */
    private static View popupView = null;
    private Building building;

    private static ResortItemMovePopup resortItemMovePopup = null;
    private TapResortConfig tapResortConfig = null;

    /**
     * True while the up arrow is shown, meaning the bar sits below the sprite; updatePosition
     * flips it only when the side changes.
     */
    private boolean isDownDirectionForArrow = true;
    /**
     * Stays true until the first showPopup has done its measuring show and dismiss.
     */
    private boolean isFirstView = true;
    /**
     * Set by showPopup and cleared by hidePopup, so callers can ask whether a move is in progress
     * without holding the instance.
     */
    private static boolean showingMovePopup = false;

    private ImageView upArrow;
    private ImageView downArrow;

    /**
     * Precomputed by createLayoutParams and swapped onto the arrows by adjustArrowAlignment.
     */
    RelativeLayout.LayoutParams upArrowRightParams = null;
    RelativeLayout.LayoutParams upArrowLeftParams = null;
    RelativeLayout.LayoutParams upArrowCenterParams = null;

    RelativeLayout.LayoutParams downArrowRightParams = null;
    RelativeLayout.LayoutParams downArrowLeftParams = null;
    RelativeLayout.LayoutParams downArrowCenterParams = null;

    ImageButton btnCancel = null;
    ImageButton btnRotate = null;
    ImageButton btnConfirm = null;


    /**
     * The context must be an Activity, since it is cast to one here and in updatePosition.
     */
    private ResortItemMovePopup(Context conterxt) {
        super(conterxt, null, R.style.Transparent);

        this.context = conterxt;


        if (popupView == null) {
            Activity activity = (Activity) conterxt;
            layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            popupView = layoutInflater.inflate(R.layout.moving_object_options, null, true);

        }
        popupView.setBackgroundColor(Color.TRANSPARENT);
        super.setContentView(popupView);
        super.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        super.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        super.setAnimationStyle(R.style.Animation_Popup);


        tapResortConfig = TapResortConfig.getInstance(context);
        // Shows the window at offset 0,0 on the game view as soon as it is built.
        showAtLocation(tapResortConfig.gameView, 1,0, 0);


        upArrow = (ImageView) popupView.findViewById(R.id.MoveUpArrow);
        downArrow = (ImageView) popupView.findViewById(R.id.moveArrowDown);
          // Needs the arrows found first, because it copies their XML width and height.
          createLayoutParams();
    }

    /**
     * Later calls return the existing instance and ignore the context passed in.
     */
    public static ResortItemMovePopup initResortItemMovePopup(Context conterxt) {
        if (resortItemMovePopup == null) {
            resortItemMovePopup = new ResortItemMovePopup(conterxt);
            resortItemMovePopup.addListners();
        }

        return resortItemMovePopup;

    }


     /**
      * Requires a building set by showPopup, since it reads that building's sprite.
      */
     public void updatePosition() {
        Activity activity = (Activity) context;
        Display display = activity.getWindowManager().getDefaultDisplay();

        Object2D sprite = building.getSprite();
        int x;
        int y;
        int lineThickness = 60;


         // Half the measured width centres the bar on the sprite; before the view is measured the
         // width is 0, so it falls back to 60.
         int midAdjustment = (int) ((popupView.getMeasuredWidth())/2)  ;

            midAdjustment = (midAdjustment <= 0) ? lineThickness : midAdjustment;

            // Lowest y allowed when placing below, so the bar is not pushed off the top of the
            // screen.
            float fixedY = popupView.getMeasuredHeight()/1.3f;
            // Below the sprite only if sprite bottom plus bar height fits on the display, e.g.
            // height 1920, absY 1500, sprite 200, bar 300 gives 2000 > 1920, so the else branch
            // puts it at y = 1500 - 300 + 3 = 1203.
            if(display.getHeight() >= sprite.getAbsoluteY() + (int)sprite.getHeight() + popupView.getMeasuredHeight()) {

                // Example: absX 400, sprite width 200, bar width 240 gives x = 400 - 120 + 100 =
                // 380.
                x = (int) sprite.getAbsoluteX() - midAdjustment + (int) (sprite.getWidth()/2f);
                y = (int) sprite.getAbsoluteY() + (int) sprite.getHeight();
                y = (y < fixedY) ? (int)fixedY : y;
                update(x, y, -1, -1);
                // Visibility changes only when the side changes, not on every call.
                if (!isDownDirectionForArrow) {
                    upArrow.setVisibility(View.VISIBLE);
                    downArrow.setVisibility(View.GONE);
                    isDownDirectionForArrow = !isDownDirectionForArrow;
                }
            } else {
                x = (int) sprite.getAbsoluteX() - midAdjustment+ (int) (sprite.getWidth()/2f);
                y = (int) sprite.getAbsoluteY() - popupView.getMeasuredHeight()  + 3;
                update(x,y , -1, -1);
                if(isDownDirectionForArrow) {
                    upArrow.setVisibility(View.GONE);
                    downArrow.setVisibility(View.VISIBLE);
                    isDownDirectionForArrow = !isDownDirectionForArrow;

                }

            }

         // Runs after the arrow visibility is set, because it aligns whichever arrow is now
         // visible.
         adjustArrowAlignment(display, sprite);
    }


    /**
     * The sprite's centre at or past the right edge of the display gives the right alignment, at
     * or left of 0 gives the left one, and anything between gives the centre one.
     */
    private void adjustArrowAlignment(Display display, Object2D sprite) {
        if (sprite.getAbsoluteX() + (sprite.getWidth() / 2f) >= display.getWidth()) {
            if (downArrow.getVisibility() == View.VISIBLE) {
                downArrow.setLayoutParams(downArrowRightParams);
            } else {
                upArrow.setLayoutParams(upArrowRightParams);
            }
        } else if (sprite.getAbsoluteX() + (sprite.getWidth() / 2f) <= 0) {
            if (downArrow.getVisibility() == View.VISIBLE) {
                downArrow.setLayoutParams(downArrowLeftParams);
            } else {
                upArrow.setLayoutParams(upArrowLeftParams);
            }
        } else {
            if (downArrow.getVisibility() == View.VISIBLE) {
                downArrow.setLayoutParams(downArrowCenterParams);
            } else {
                upArrow.setLayoutParams(upArrowCenterParams);
            }
        }


    }

    /**
     * The left and right variants line the arrow up with the edges of MoveLayout, and the down
     * variants also place it BELOW MoveLayout. The up variants have no vertical rule.
     */
    private void createLayoutParams() {
       upArrowLeftParams = new RelativeLayout.LayoutParams(upArrow.getLayoutParams().width, upArrow.getLayoutParams().height);
        upArrowLeftParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.MoveLayout);

        upArrowRightParams = new RelativeLayout.LayoutParams(upArrow.getLayoutParams().width, upArrow.getLayoutParams().height);
        upArrowRightParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.MoveLayout);

        upArrowCenterParams = new RelativeLayout.LayoutParams(upArrow.getLayoutParams().width, upArrow.getLayoutParams().height);
        upArrowCenterParams.addRule(RelativeLayout.CENTER_HORIZONTAL);


        downArrowLeftParams = new RelativeLayout.LayoutParams(downArrow.getLayoutParams().width, downArrow.getLayoutParams().height);
        downArrowLeftParams.addRule(RelativeLayout.ALIGN_LEFT,R.id.MoveLayout);
        downArrowLeftParams.addRule(RelativeLayout.BELOW,R.id.MoveLayout);

        downArrowRightParams = new RelativeLayout.LayoutParams(downArrow.getLayoutParams().width, downArrow.getLayoutParams().height);
        downArrowRightParams.addRule(RelativeLayout.ALIGN_RIGHT,R.id.MoveLayout);
        downArrowRightParams.addRule(RelativeLayout.BELOW,R.id.MoveLayout);

        downArrowCenterParams = new RelativeLayout.LayoutParams(downArrow.getLayoutParams().width, downArrow.getLayoutParams().height);
        downArrowCenterParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        downArrowCenterParams.addRule(RelativeLayout.BELOW,R.id.MoveLayout);
    }



    public void showPopup(Building building) {
        this.building = building;
        TapResortConfig tapResortConfig = TapResortConfig.getInstance(context);
        Object2D sprite = building.getSprite();
        int lineThickness = 60;


        // show and dismiss once so the popup view gets measured
        if (isFirstView) {
            showAtLocation(tapResortConfig.gameView, Gravity.NO_GRAVITY, (int) sprite.getAbsoluteX() - lineThickness + (int) (sprite.getWidth() / 2f), (int) sprite.getAbsoluteY() + (int) (sprite.getHeight()));
            dismiss();
            isFirstView = false;
            initResortItemMovePopup(context);


        }
        // Same centring rule as updatePosition; this first placement is always below the sprite
        // and skips the fixedY clamp.
        int midAdjustment = (popupView.getMeasuredWidth() > 0) ? (int) ((popupView.getMeasuredWidth())/2)  : lineThickness;

        showAtLocation(tapResortConfig.gameView, Gravity.NO_GRAVITY, (int) sprite.getAbsoluteX() - midAdjustment + (int) (sprite.getWidth() / 2f), (int) sprite.getAbsoluteY() + (int) (sprite.getHeight()));
        // Position and flip state saved here are what revertMoveTransition restores when the move
        // is cancelled.
        building.saveCurrentAbsolutePosition();
        building.setLastFlipped(building.isFlipped());
        try {
            // hidePopup later pairs this with building.deleteClone().
            building.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        // Matches the arrow state to the below-sprite placement just used.
        isDownDirectionForArrow = true;
        showingMovePopup = true;
        upArrow.setVisibility(View.VISIBLE);
        downArrow.setVisibility(View.GONE);

        building.setRelativePosition(building.getRelativePosition());

        building.onUpdate(0);
        building.showOptions();
        building.getResort().commitOriginChange();

    }

    /**
     * Calling it again after building is cleared only dismisses the window and clears the flag.
     */
    public void hidePopup() {
        dismiss();
        if (building != null) {
            // Confirm clears the moving flag before calling here, so only an unconfirmed move
            // reaches the revert.
            if(building.isMoving()) {
                revertMoveTransition();
            }
            building.deleteClone();
            building.getResort().commitOriginChange();
            building.getResort().arrangeBuildings();
            // With building null, the button handlers and getBuilding see no active move.
            building = null;
        }

        showingMovePopup = false;
    }


    private void revertMoveTransition() {
        if(building != null) {
            // A building placed for the first time has no earlier position, so it is removed from
            // the resort; an existing one gets back the flip and position saved by showPopup.
            if (building.isFirstTime()) {
                building.recycle();
                building.getResort().removeGameObj(building);
            } else {
                building.setFlipped(building.isLastFlipped());
                building.restoreToPreviousPosition();

            }
            building.setMoving(false);
            building.checkOverlapping();
            TapResortConfig.getInstance(context).currResort.showRedWater(false);
        }
    }



    /**
     * Called once, by initResortItemMovePopup, so each button gets a single listener.
     */
    private void addListners() {
        btnCancel = (ImageButton) popupView.findViewById(R.id.btnCancel);
        btnRotate = (ImageButton) popupView.findViewById(R.id.btnRotate);
        btnConfirm = (ImageButton) popupView.findViewById(R.id.btnConfirm);

        btnRotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each handler disables all three buttons while it runs and re-enables them
                // afterwards, even when nothing is done.
                disableButtonsClick();
                if (building != null) {
                    building.setFlipped(!building.isFlipped(),true);
                }
                enableButtonsClick();

            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                disableButtonsClick();
                hidePopup();
                enableButtonsClick();
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableButtonsClick();

                // On overlap or a restricted area nothing happens and the bar stays open for
                // another try.
                if (building != null && !building.isOverlapping() && !building.isInRestricteArea()) {
                    if (building.isFirstTime()) {

                        // Cash is charged only if costInCash is positive and affordable. Otherwise
                        // shells are checked: with costInShells 5 and 3 shells, hidePopup runs
                        // while the building is still moving, which removes the new building.
                        if ((building.getCurrentLevel().costInCash > 0) && (building.getCurrentLevel().costInCash <= tapResortConfig.currentUser.getUserCash())) {
                            tapResortConfig.subUserCash(building.getCurrentLevel().costInCash);
                            confirmPlaceBuilding();

                        } else if (building.getCurrentLevel().costInShells > tapResortConfig.currentUser.getGameShells ()){
                            hidePopup();
                            enableButtonsClick();
                            return;

                        }else {
                            tapResortConfig.subGameShells(building.getCurrentLevel().costInShells);
                            tapResortConfig.boughtBuildingforIsland(building) ;
                            confirmPlaceBuilding();
                        }
                    }

                    // Runs for first-time and existing buildings alike. Moving is cleared before
                    // hidePopup so the saved new position is kept rather than reverted.
                    building.setMoving(false);
                    building.setFlipped(building.isFlipped() ) ;
                    building.saveCurrentPositionAsBuildingNewPosition();
                    hidePopup();
                }

                enableButtonsClick();

            }
        });
    }

    /**
     * Clearing first-time here means a later cancelled move restores the building's position
     * instead of removing it. The cheer icon key depends on canBeVisited, and marking a save as
     * needed persists the purchase.
     */
    private void confirmPlaceBuilding(){
        if(building.getBuildingBean().canBeVisited){
            building.buyAnimation();

        }
        building.setFirstTime(false);
        tapResortConfig.updateGameLevelXp(building.getCurrentLevel().xpGained);
        tapResortConfig.currResort.computeCategoryLevels();
        tapResortConfig.activity.updateScoreBoard(true, true);
        if(building.getBuildingBean().canBeVisited) {
            GameplayManager.getGameplayManager(context).getCheerIcon("placeBulding", building.getResort(), true, true);
        }
        else{
            GameplayManager.getGameplayManager(context).getCheerIcon("placeDecoration", building.getResort(), true, true);
        }
        building.getResort().addTouristOnPlacingNewBuilding();
        SaveGameManager.getInstance(context).setSaveNeeded(true);
    }

    public Building getBuilding() {
        return building;
    }



    public static boolean isShowingMovePopup() {
        return showingMovePopup;
    }


    /**
     * Both clickable and enabled are set, for all three buttons.
     */
    private void enableButtonsClick(){
        btnCancel.setClickable(true);
        btnRotate.setClickable(true);
        btnConfirm.setClickable(true);

        btnCancel.setEnabled(true);
        btnRotate.setEnabled(true);
        btnConfirm.setEnabled(true);

    }

    private void disableButtonsClick(){
        btnCancel.setClickable(false);
        btnRotate.setClickable(false);
        btnConfirm.setClickable(false);

        btnCancel.setEnabled(false);
        btnRotate.setEnabled(false);
        btnConfirm.setEnabled(false);

    }
}
