/*
 * Builds and runs a popup for upgrading a building, plus a second popup for when the user lacks
 * currency. show stores the building, picks one of two layouts from its state, and fills in
 * prices, timer, earnings and category bonus badges through setDrawables before showing the
 * dialog. Each purchase listener compares the next level's cost with the user's shells or cash
 * held on the shared config singleton. On success it charges the user, applies the upgrade,
 * credits rounded coins, adds XP and refreshes the scoreboard; otherwise it opens the shortfall
 * popup, whose button leads to a coin trade or a shell gallery. A doubleTapFlag and clickability
 * toggles block repeated taps, and all bitmaps are cached under one class tag that is recycled
 * when the upgrade dialog is dismissed.
 */
package com.telvaria.tapresort.party.android.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvaria.tapresort.party.android.R;
import com.telvaria.tapresort.party.android.adapters.CoinsTradeView;
import com.telvaria.tapresort.party.android.adapters.ShellsGalleryView;
import com.telvaria.tapresort.party.android.beans.BuildingLevel;
import com.telvaria.tapresort.party.android.building.Building;
import com.telvaria.tapresort.party.android.common.TapResortConfig;
import com.telvaria.tapresort.party.android.common.utils.TapResortUtils;
import com.telvaria.tapresort.party.android.managers.BuildingCategoryManager;
import com.telvaria.tapresort.party.android.managers.GameplayManager;
import com.telvaria.tapresort.party.android.managers.ResourceManager;

public class ResortItemUpgradeDialog {
    private ResourceManager resourceManager = null;
    private TapResortConfig tapresortConfig = null;
    private Context context = null;
    /**
     * Set by show; every listener reads its current level's nextUpgrade, so show must run before
     * any button can be tapped.
     */
    private Building buildItem = null;
    private View contentView = null;
    private View enoughCurrencyView = null;
    private LayoutInflater layoutInflater = null;

    /**
     * Built once in the constructor; enoughCurrencyView replaces its content on each shortfall.
     */
    Dialog enoughCurrencyDialog = null;

    private RelativeLayout upgradeModal = null;
    private RelativeLayout timeUpgrade = null;
    private RelativeLayout instantUpgrade = null;
    private ImageView earnImage = null;
    private ImageView itemImage = null;
    private ImageView timeUpgradeCurrencyImage = null;
    private ImageView instantUpgradeCurrencyImage = null;
    private TextView timedUpgradePrice = null;
    private TextView instantUpgradePrice = null;
    private TextView upgradeTime = null;
    private TextView earnText = null;
    private TextView earnHeading = null;
    private TextView upgradeDescription = null;
    private LinearLayout categoryBonusContainer = null;
    /**
     * Used only by enoughCurrencyView; setDrawables works with a local variable of the same name
     * instead.
     */
    private BitmapDrawable bitmapDrawable = null;
    /**
     * True means a purchase tap may be handled; handlers lower it on entry so a second tap
     * arriving during handling is ignored.
     */
    private boolean  doubleTapFlag = true;
    private Dialog upgradeDialog;
    /**
     * Shared by both key listeners; a back press on either dialog sets it.
     */
    private boolean keyDialogUpAfterDown = false;
    private Button upgradeDialogCloseButton = null;
    /**
     * Rebound to the freshly inflated layout each time enoughCurrencyView runs.
     */
    TextView getMoreCurrencyButton = null;
    private TextView upgradeTitle = null;

    /**
     * Swallows the search and menu keys; a back key press followed by its
     * release closes the dialog.
     */
    private DialogInterface.OnKeyListener upgradeKeyListener = new DialogInterface.OnKeyListener() {
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            boolean consume = false;
            if (keyCode == KeyEvent.KEYCODE_MENU || keyCode== KeyEvent.KEYCODE_SEARCH) {
                consume = true;
            } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                // Recording the press means a back release closes the dialog only once some back
                // press has set the flag.
                keyDialogUpAfterDown = true;
                consume = true;
            } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && keyDialogUpAfterDown) {
                hide();
                consume = true;
            }
            // Keys other than menu, search and back return false, so the dialog handles them
            // normally.
            return consume;
        }
    };

    /**
     * Same key rules as the upgrade dialog, but the flag is cleared before closing, and closing
     * goes through hideEnoughDialog so the purchase buttons become usable again.
     */
    private DialogInterface.OnKeyListener enoughKeyListener = new DialogInterface.OnKeyListener() {
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            boolean consume = false;
            if (keyCode == KeyEvent.KEYCODE_MENU || keyCode== KeyEvent.KEYCODE_SEARCH) {
                consume = true;
            } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                keyDialogUpAfterDown = true;
                consume = true;
            } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && keyDialogUpAfterDown) {
                keyDialogUpAfterDown = false;
                hideEnoughDialog();
                consume = true;
            }
            return consume;
        }
    };

    /**
     * Android fires dismiss after cancel as well, so every close of the upgrade dialog frees the
     * class-tagged bitmaps; setDrawables fetches them again on the next show.
     */
    private DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
        public void onDismiss(DialogInterface dialog) {
            recycleImages();
        }
    };

    /**
     * Buys the timed upgrade, paid in shells or cash depending on the next level's isCostPremium.
     */
    private View.OnClickListener timeUpgradeListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (getDoubleTapFlag() == true) {
                setDoubleTapFlagToFalse();
                int temp;
                // Assumes the current level has a next upgrade; this object is dereferenced
                // directly.
                BuildingLevel nextUpgradeLevel = buildItem.getCurrentLevel().nextUpgrade;
                if (nextUpgradeLevel.isCostPremium) {
                    // An equal balance is enough: a cost of 50 with exactly 50 shells passes and
                    // leaves 0.
                    if (nextUpgradeLevel.costInShells <= tapresortConfig.currentUser.getGameShells()) {
                        hide();
                        tapresortConfig.subGameShells(nextUpgradeLevel.costInShells);
                        // Adding 0.5 before the int cast rounds a non-negative amount to the
                        // nearest whole coin: 12.5 becomes 13 and 12.4 becomes 12.
                        temp = (int) (buildItem.upgradeBuilding() + 0.5);
                        tapresortConfig.addUserCash(temp);
                        tapresortConfig.updateGameLevelXp(nextUpgradeLevel.xpGained);
                        // Category levels are recomputed before the scoreboard refresh on the next
                        // line, so the refresh shows the upgraded values.
                        tapresortConfig.currResort.computeCategoryLevels();
                        tapresortConfig.activity.updateScoreBoard(false, false);
                        GameplayManager.getGameplayManager(context).
                                getCheerIcon("slowUpgrade",
                                        tapresortConfig.currResort,
                                        true, true);
                        // A result of -1 means the resort's island type was not found among the
                        // user's islands, and the per-island upgrade record is then skipped.
                        temp = tapresortConfig.currentUser.getIslandNumberByIdentifier(tapresortConfig.currResort.islandTypeID);
                        if (temp != -1) {
                            tapresortConfig.upgradeBuildingInstanceSlow(buildItem, temp);
                        }
                    } else {
                        // Shortfall example: a cost of 50 with 20 shells on hand asks for 30 more.
                        int shells = (nextUpgradeLevel.costInShells - tapresortConfig.currentUser.getGameShells());
                        enoughCurrencyView(shells, "shells");
                    }
                } else {
                    if (nextUpgradeLevel.costInCash <= tapresortConfig.currentUser.getUserCash()) {
                        hide();
                        tapresortConfig.subUserCash(nextUpgradeLevel.costInCash);
                        temp = (int) (buildItem.upgradeBuilding() + 0.5);
                        tapresortConfig.addUserCash(temp);
                        tapresortConfig.updateGameLevelXp(nextUpgradeLevel.xpGained);
                        tapresortConfig.currResort.computeCategoryLevels();
                        tapresortConfig.activity.updateScoreBoard(false, false);
                        GameplayManager.getGameplayManager(context).
                                getCheerIcon("slowUpgrade",
                                        tapresortConfig.currResort,
                                        true, true);
                    } else {
                        // Cast to int for the message; a cost of 300 with 120 cash asks for 180
                        // more coins.
                        int coins = (int) (nextUpgradeLevel.costInCash - tapresortConfig.currentUser.getUserCash());
                        enoughCurrencyView(coins, "coins");
                    }
                }
                // Reached on both success and shortfall, so the flag blocks re-entry only while
                // this handler runs.
                setDoubleTapFlagToTrue();
            }
        }
    };

    /**
     * Handles the instant or fast upgrade. The button is made unclickable first. Clickability and
     * doubleTapFlag are restored by hideEnoughDialog or by either get-more button.
     */
    private View.OnClickListener instantUpgradeListener = new View.OnClickListener() {
        public void onClick(View v) {
            int temp;
            instantUpgrade.setClickable(false);
            if (getDoubleTapFlag() == true) {
                setDoubleTapFlagToFalse();
                Log.d("enoughTrack", "instant");
                BuildingLevel nextUpgradeLevel = buildItem.getCurrentLevel().nextUpgrade;
                // The fast price has its own premium switch, separate from the timed one;
                // setDrawables shows the same choice on this button.
                if (nextUpgradeLevel.isFastUpgradeCostPremium) {
                    if (nextUpgradeLevel.fastUpgradeCostInShells <= tapresortConfig.currentUser.getGameShells()) {
                        // Here shells are taken before hide, while the cash branch hides first;
                        // either way the charge happens before the upgrade is applied.
                        tapresortConfig.subGameShells(nextUpgradeLevel.fastUpgradeCostInShells);
                        hide();
                        // Pays out the building's pending coins, rounded to the nearest whole coin
                        // as in the timed path; cashOnHand is zeroed a few lines later.
                        temp = (int) (buildItem.collectCoins() + 0.5);
                        tapresortConfig.addUserCash(temp);
                        tapresortConfig.currResort.computeCategoryLevels();
                        tapresortConfig.activity.updateScoreBoard(false, false);
                        // This state check must come before instantUpgradetoNextLevel, which sets
                        // the state to 3. State 2 records an instant upgrade on the island, and
                        // any other state records a fast one.
                        if (buildItem.getBuildingState() == 2) {
                            temp = tapresortConfig.currentUser.getIslandNumberByIdentifier(tapresortConfig.currResort.islandTypeID);
                            if (temp != -1) {
                                tapresortConfig.upgradeBuildingInstanceInstant(buildItem, temp);
                            }
                        } else {
                            temp = tapresortConfig.currentUser.getIslandNumberByIdentifier(tapresortConfig.currResort.islandTypeID);
                            if (temp != -1) {
                                tapresortConfig.upgradeBuildingInstanceFast(buildItem, temp);
                            }
                        }
                        buildItem.setCashOnHand(0.0);
                        instantUpgradetoNextLevel();
                        // XP is added only after the building state and scoreboard have been
                        // updated.
                        tapresortConfig.updateGameLevelXp(nextUpgradeLevel.xpGained);
                    } else {
                        int shells = (nextUpgradeLevel.fastUpgradeCostInShells - tapresortConfig.currentUser.getGameShells());
                        enoughCurrencyView(shells, "shells");
                    }
                } else {
                    if (nextUpgradeLevel.fastUpgradeCostInCash <= tapresortConfig.currentUser.getUserCash()) {
                        hide();
                        tapresortConfig.subUserCash(nextUpgradeLevel.fastUpgradeCostInCash);
                        temp = (int) (buildItem.collectCoins() + 0.5);
                        tapresortConfig.addUserCash(temp);
                        buildItem.setCashOnHand(0.0);
                        instantUpgradetoNextLevel();
                        tapresortConfig.updateGameLevelXp(nextUpgradeLevel.xpGained);
                    } else {
                        // Same shortfall calculation as the timed path, using the fast cash price.
                        int coins = (int) (nextUpgradeLevel.fastUpgradeCostInCash - tapresortConfig.currentUser.getUserCash());
                        enoughCurrencyView(coins, "coins");
                    }
                }
            }
        }
    };

    private View.OnClickListener coinTradeListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The shortfall dialog may not exist yet, hence the null check; it is cancelled before
            // the upgrade buttons are restored.
            if (null != enoughCurrencyDialog) {
                enoughCurrencyDialog.cancel();
            }
            instantUpgrade.setClickable(true);
            // Raising the flag first lets the guard inside showCoinGallery pass.
            setDoubleTapFlagToTrue();
            showCoinGallery();
        }
    };

    private View.OnClickListener coinToShellListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The button stays unclickable while the tap is handled. The config's own shell
            // gallery flag guards against opening a second gallery, and this listener only lowers
            // that flag.
            getMoreCurrencyButton.setClickable(false);
            if (tapresortConfig.getShellGalleryDoubleTapFlag() == true) {
                tapresortConfig.setShellGalleryDoubleTapFlagToFalse();
                ShellsGalleryView shellsBuyView = new ShellsGalleryView(context);
                shellsBuyView.showListOfAvailableShells();
                if (null != enoughCurrencyDialog) {
                    enoughCurrencyDialog.cancel();
                }
                // Restores the get-more button, the instant button and the tap flag after the
                // shortfall popup closes.
                getMoreCurrencyButton.setClickable(true);
                instantUpgrade.setClickable(true);
                setDoubleTapFlagToTrue();
            }
        }
    };

    private View.OnClickListener enoughDialogCloseListener = new View.OnClickListener() {
        public void onClick(View v) {
            hideEnoughDialog();
        }
    };

    private View.OnClickListener upgradeCloseButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            hide();
        }
    };

    /**
     * Undoes what a failed purchase left behind: it re-enables both purchase buttons and raises
     * the tap flag. No null check is needed because the constructor builds enoughCurrencyDialog.
     */
    private void hideEnoughDialog() {
        enoughCurrencyDialog.cancel();
        instantUpgrade.setClickable(true);
        timeUpgrade.setClickable(true);
        setDoubleTapFlagToTrue();
    }

    /**
     * Frees every bitmap cached under the class tag, which is the tag used by both setDrawables
     * and enoughCurrencyView.
     */
    public void recycleImages()
    {
        ResourceManager.getInstance(context).recycleClassLevelBitmapDrawables("ResortItemUpgradeDialog");
    }

    /**
     * Inflates the upgrade layout, looks up its views and builds both dialogs once; show reuses
     * them for every building.
     */
    public ResortItemUpgradeDialog(Context context) {
        this.context = context;
        // A new instance starts with contentView null, so the layout is inflated here. The context
        // must be an Activity, or the cast throws.
        if (null == contentView) {
            Activity activity = (Activity) context;
            layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            contentView = layoutInflater.inflate(R.layout.upgrade, null, true);
        }
        resourceManager = ResourceManager.getInstance(context);
        tapresortConfig = TapResortConfig.getInstance(context);
        upgradeTitle = (TextView) contentView.findViewById(R.id.UpgradeTitle);
        upgradeModal = (RelativeLayout) contentView.findViewById(R.id.RelativeLayout02);
        timeUpgrade = (RelativeLayout) contentView.findViewById(R.id.TimeUpgrade);
        instantUpgrade = (RelativeLayout) contentView.findViewById(R.id.InstantUpgrade);
        earnImage = (ImageView) contentView.findViewById(R.id.EarnImage);
        itemImage = (ImageView) contentView.findViewById(R.id.ItemImage);
        timeUpgradeCurrencyImage = (ImageView) contentView.findViewById(R.id.CoinImage);
        instantUpgradeCurrencyImage = (ImageView) contentView.findViewById(R.id.ShellImage);
        categoryBonusContainer = (LinearLayout) contentView.findViewById(R.id.catagoryBonusContainer);
        timedUpgradePrice = (TextView) contentView.findViewById(R.id.CoinPrice);
        instantUpgradePrice = (TextView) contentView.findViewById(R.id.ShellPrice);
        earnText = (TextView) contentView.findViewById(R.id.VisitText);
        earnHeading = (TextView) contentView.findViewById(R.id.EarnText);
        upgradeDescription = (TextView) contentView.findViewById(R.id.UpgradeSwitch);
        upgradeTime = (TextView) contentView.findViewById(R.id.CompleteTime);
        upgradeDialogCloseButton = (Button) contentView.findViewById(R.id.CloseButton);
        // The upgrade dialog gets the key and dismiss listeners; the shortfall dialog gets only
        // its own key listener.
        upgradeDialog = new Dialog(context, R.style.Transparent);
        upgradeDialog.setOnKeyListener(upgradeKeyListener);
        upgradeDialog.setOnDismissListener(onDismissListener);

        upgradeDialog.setContentView(contentView);
        enoughCurrencyDialog = new Dialog(context, R.style.Transparent);
        enoughCurrencyDialog.setOnKeyListener(enoughKeyListener);
    }

    /**
     * Fills the upgrade dialog for buildItem's next level. The flag only changes the description
     * wording between an instant and a regular upgrade.
     */
    private void setDrawables(boolean instantUpgradeFalg) {
        TapResortUtils utils=TapResortUtils.getInstance(context);
        utils.setFontStyle( upgradeTitle, 28, "maft.ttf", Typeface.NORMAL );
        utils.setFontStyle(upgradeDescription,17, "helvetica_neue.ttf", Typeface.NORMAL);
        utils.setFontStyle(earnHeading,10,"helvetica.ttf",Typeface.BOLD);
        utils.setFontStyle(earnText,10,"helvetica.ttf",Typeface.BOLD);
        BuildingLevel upgradeNextLevel = buildItem.getCurrentLevel().nextUpgrade;
        int width, height;
        // Each image is requested under the class tag so recycleImages can free them all together.
        BitmapDrawable bitmapDrawable = resourceManager.getBitmapDrawableCached("7_upgrade_modal_in",
                "ResortItemUpgradeDialog");
        upgradeModal.setBackgroundDrawable(bitmapDrawable);
        bitmapDrawable = resourceManager.getBitmapDrawableCached("coin_icon",
                "ResortItemUpgradeDialog");
        earnImage.setBackgroundDrawable(bitmapDrawable);
        bitmapDrawable = resourceManager.getBitmapDrawableCached(upgradeNextLevel.image,
                "ResortItemUpgradeDialog");
        itemImage.setBackgroundDrawable(bitmapDrawable);
        bitmapDrawable = resourceManager.getBitmapDrawableCached("7_upgrade_modal_button",
                "ResortItemUpgradeDialog");
        timeUpgrade.setBackgroundDrawable(bitmapDrawable);
        bitmapDrawable = resourceManager.getBitmapDrawableCached("7_upgrade_modal_instant_button",
                "ResortItemUpgradeDialog");
        instantUpgrade.setBackgroundDrawable(bitmapDrawable);
        // The timed button shows the cash price when it is above zero, and otherwise the shell
        // price with a shell icon.
        if (upgradeNextLevel.costInCash > 0) {
            timedUpgradePrice.setText(upgradeNextLevel.costInCash + "");
            bitmapDrawable = resourceManager.getBitmapDrawableCached("coin_icon",
                    "ResortItemUpgradeDialog");
            // Icon sizes are scaled by the screen ratios: with a width ratio of 1.5, the 29 base
            // width becomes 43.
            width = (int) (29f * tapresortConfig.widthFactorRatio);
            height = (int) (28f * tapresortConfig.heightFactorRatio);
        } else {
            timedUpgradePrice.setText(upgradeNextLevel.costInShells + "");
            bitmapDrawable = resourceManager.getBitmapDrawableCached("shell_icon",
                    "ResortItemUpgradeDialog");
            width = (int) (29f * tapresortConfig.widthFactorRatio);
            height = (int) (30f * tapresortConfig.heightFactorRatio);
        }
        timeUpgradeCurrencyImage.setBackgroundDrawable(bitmapDrawable);
        timeUpgradeCurrencyImage.setMinimumWidth(width);
        timeUpgradeCurrencyImage.setMinimumHeight(height);
        if (upgradeNextLevel.isFastUpgradeCostPremium == true) {
            Log.d("fastcost", "" + upgradeNextLevel.fastUpgradeCostInShells);
            instantUpgradePrice.setText(upgradeNextLevel.fastUpgradeCostInShells + "");
            bitmapDrawable = resourceManager.getBitmapDrawableCached("shell_icon",
                    "ResortItemUpgradeDialog");
            width = (int) (29f * tapresortConfig.widthFactorRatio);
            height = (int) (30f * tapresortConfig.heightFactorRatio);
        } else {
            instantUpgradePrice.setText(upgradeNextLevel.fastUpgradeCostInCash + "");
            bitmapDrawable = resourceManager.getBitmapDrawableCached("coin_icon",
                    "ResortItemUpgradeDialog");
            width = (int) (29f * tapresortConfig.widthFactorRatio);
            height = (int) (28f * tapresortConfig.heightFactorRatio);
        }
        instantUpgradeCurrencyImage.setBackgroundDrawable(bitmapDrawable);
        instantUpgradeCurrencyImage.setMinimumWidth(width);
        instantUpgradeCurrencyImage.setMinimumHeight(height);
        // Splits seconds into hours, minutes and seconds; 3725 gives "1h 2m 5s".
        long constructionTime= upgradeNextLevel.constructionDuraion;
        String hours = (constructionTime/3600) + "";
        constructionTime %= 3600;
        String minutes = (constructionTime/60) + "";
        constructionTime %= 60;
        // Only an exact zero is padded, so 45 seconds reads "00h 00m 45s", while 5 minutes stays
        // "5m" and seconds are never padded.
        if ("0".equals(hours)) {
            hours = "0" + hours;
        }
        if ("0".equals(minutes)) {
            minutes = "0" + minutes;
        }
        upgradeTime.setText("COMPLETES IN " + hours + "h " + minutes + "m " + constructionTime + "s");
        earnText.setText(TapResortUtils.printHalfStringForFloat(upgradeNextLevel.profitPerVisitor) + " per visit");
        // Clears the previous show's badges so they do not pile up when the dialog is reused.
        resourceManager.releaseCallBacksOfDrawables(categoryBonusContainer);
        categoryBonusContainer.removeAllViews();
        int size = upgradeNextLevel.promotedBuildingCategories().length;
        BuildingCategoryManager buildingCategoryManager = BuildingCategoryManager.getBuildingCategoryManagerInstance(context);
        width = (int) (41f * tapresortConfig.widthFactorRatio);
        height = (int) (23f * tapresortConfig.heightFactorRatio);
        // Adds one badge for each non-null promoted category that also has an entry in
        // catagoryBonuses; others are skipped silently.
        for (int i = 0; i < size; i++) {
            if (null != upgradeNextLevel.promotedBuildingCategories()[i]) {
                String key = upgradeNextLevel.promotedBuildingCategories()[i];
                int bonus;
                if (upgradeNextLevel.catagoryBonuses.containsKey(key)) {
                    bonus = upgradeNextLevel.catagoryBonuses.get(key);
                    // Assumes categoryInformation holds every key that has a bonus; the lookup
                    // result is dereferenced directly.
                    String imageName = buildingCategoryManager.categoryInformation.get(key).menuTab;
                    bitmapDrawable = resourceManager.getBitmapDrawableCached(imageName,
                            "ResortItemUpgradeDialog");
                    TextView catBonus = new TextView(context.getApplicationContext());
                    catBonus.setText("" + bonus);
                    catBonus.setBackgroundDrawable(bitmapDrawable);
                    catBonus.setGravity(Gravity.RIGHT);
                    catBonus.setTextColor(Color.WHITE);
                    catBonus.setWidth(width);
                    catBonus.setHeight(height);
                    categoryBonusContainer.addView(catBonus);
                }
            }
        }
        if (instantUpgradeFalg) {
            upgradeDescription.setText("Upgrade Instantly to " + upgradeNextLevel.description);
        } else {
            upgradeDescription.setText("Upgrade to " + upgradeNextLevel.description);
        }
        // Listeners and clickability are reset on every show, undoing any disabling left over from
        // the last purchase attempt.
        timeUpgrade.setOnClickListener(timeUpgradeListener);
        instantUpgrade.setOnClickListener(instantUpgradeListener);
        instantUpgrade.setClickable(true);
        timeUpgrade.setClickable(true);
        bitmapDrawable = resourceManager.getBitmapDrawableCached("tr_7_modal_close_button",
                "ResortItemUpgradeDialog");
        upgradeDialogCloseButton.setBackgroundDrawable(bitmapDrawable);
        upgradeDialogCloseButton.setOnClickListener(upgradeCloseButtonListener);
    }

    /**
     * Drops the view references; no dialog is cancelled here.
     */
    public void onDestroy() {
        contentView = null;
        enoughCurrencyView = null;
    }

    /**
     * Cancelling triggers the dismiss listener, which recycles the bitmaps. It then releases
     * drawable callbacks on both views and clears contentView.
     */
    private void hide() {
        upgradeDialog.cancel();
        resourceManager.releaseCallBacksOfDrawables(contentView);
        resourceManager.releaseCallBacksOfDrawables(enoughCurrencyView);
        contentView = null;
    }

    /**
     * Layout for state 2: only the instant button is shown, moved down by a 65-pixel top margin.
     * The margin is not scaled by the screen ratio, and the button keeps its current width and
     * height.
     */
    private void visibleOne() {
        setDrawables(true);
        timeUpgrade.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                instantUpgrade.getLayoutParams().width,
                instantUpgrade.getLayoutParams().height);
        lp.setMargins(0, 65, 0, 0);
        instantUpgrade.setLayoutParams(lp);
        upgradeDialog.setContentView(contentView);
    }

    /**
     * Layout for every other state: both the timed and the instant buttons are visible.
     */
    private void visibleTwo() {
        setDrawables(false);
        timeUpgrade.setVisibility(View.VISIBLE);
        upgradeDialog.setContentView(contentView);
    }

    /**
     * Replaces the dialog's contents for the given building each time, so one instance can serve
     * many buildings.
     */
    public void show(Building item) {
        buildItem = item;
        if (buildItem.getBuildingState() == 2) {
            visibleOne();
        } else {
            visibleTwo();
        }
        upgradeDialog.show();
    }

    /**
     * Sends a cheer and sets the building state to 3. The state is read for the cheer type before
     * it is overwritten: state 2 also stops the building's animation sprite and uses the instant
     * cheer, any other state the fast one.
     */
    private void instantUpgradetoNextLevel() {
        if (buildItem.getBuildingState() == 2) {
            buildItem.getAnimationSprite().stopAction();
            GameplayManager.getGameplayManager(context).
                    getCheerIcon("instantUpgrade",
                            tapresortConfig.currResort,
                            true, true);
        } else {
            GameplayManager.getGameplayManager(context).
                    getCheerIcon("fastUpgrade",
                            tapresortConfig.currResort,
                            true, true);
        }
        tapresortConfig.currResort.computeCategoryLevels();
        tapresortConfig.activity.updateScoreBoard(false, false);
        buildItem.setBuildingState((short) 3);
    }

    private boolean getDoubleTapFlag() {
        return doubleTapFlag;
    }
    private void setDoubleTapFlagToTrue() {
        doubleTapFlag = true;
    }
    private void setDoubleTapFlagToFalse() {
        doubleTapFlag = false;
    }

    /**
     * Inflates a fresh shortfall layout on each call. "shells" selects the shell texts and gallery
     * button; any other currency string gets the coin texts and trade button.
     */
    private void enoughCurrencyView(int amount, String currency){
        enoughCurrencyView = layoutInflater.inflate(R.layout.island_enough_coins, null, true);
        TextView title = (TextView) enoughCurrencyView.findViewById(R.id.TitleText);
        TextView neededAmount = (TextView) enoughCurrencyView.findViewById(R.id.NeededCoins);
        Button enoughDialogCloseButton = (Button) enoughCurrencyView.findViewById(R.id.CloseButton);
        bitmapDrawable = resourceManager.getBitmapDrawableCached("tr_7_modal_close_button",
                "ResortItemUpgradeDialog");
        enoughDialogCloseButton.setBackgroundDrawable(bitmapDrawable);
        enoughDialogCloseButton.setOnClickListener(enoughDialogCloseListener);
        getMoreCurrencyButton= (TextView) enoughCurrencyView.findViewById(R.id.GetMoreShells);
        // The get-more button stays unclickable until the dialog is shown at the end, so it cannot
        // fire while the layout is being wired.
        getMoreCurrencyButton.setClickable(false);
        TapResortUtils utils=TapResortUtils.getInstance(context);
        utils.setFontStyle(title, 26, "maft.ttf",Typeface.NORMAL);
        utils.setFontStyle(neededAmount, 15, "helvetica.ttf",Typeface.BOLD);
        if (currency.equals("shells")) {
            title.setText("Not Enough Shells!");
            neededAmount.setText("You need " + amount + " more shells to buy that.");
            bitmapDrawable = resourceManager.getBitmapDrawableCached("7_get_more_shells_button_big",
                    "ResortItemUpgradeDialog");
            getMoreCurrencyButton.setOnClickListener(coinToShellListener);
        } else {
            title.setText("Not Enough Coins!");
            neededAmount.setText("You need " + amount + " more coins to buy that.");
            bitmapDrawable = resourceManager.getBitmapDrawableCached("7_more_coing_modal_button",
                    "ResortItemUpgradeDialog");
            getMoreCurrencyButton.setOnClickListener(coinTradeListener);
        }
        // Button size is the drawable's own size times the screen ratios; a 200 by 60 image at
        // ratios 1.5 and 1.25 becomes 300 by 75.
        int getCurrencyButtonWidth = (int) (bitmapDrawable.getIntrinsicWidth() * tapresortConfig.widthFactorRatio);
        int getCurrencyButtonHeight = (int) (bitmapDrawable.getIntrinsicHeight() * tapresortConfig.heightFactorRatio);
        getMoreCurrencyButton.setWidth(getCurrencyButtonWidth);
        getMoreCurrencyButton.setHeight(getCurrencyButtonHeight);
        getMoreCurrencyButton.setBackgroundDrawable(bitmapDrawable);
        getMoreCurrencyButton.setVisibility(View.VISIBLE);
        enoughCurrencyDialog.setContentView(enoughCurrencyView);
        enoughCurrencyDialog.show();
        getMoreCurrencyButton.setClickable(true);
    }

    /**
     * Opens the coin trade view under the tap flag and raises the flag again right after
     * showCoinsTrade returns.
     */
    private void showCoinGallery(){
        if ( getDoubleTapFlag() == true) {
            setDoubleTapFlagToFalse();
            CoinsTradeView coinsTradeView = new CoinsTradeView(context);
            coinsTradeView.showCoinsTrade();
            setDoubleTapFlagToTrue();
        }
    }
}
