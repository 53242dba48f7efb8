/*
 * Holds the player's game state in a lazily created singleton: cash, shell currency, level
 * progress and owned resorts, which addResortsIOwned caps at six. Shells are tracked as three
 * running counters (bought, earned, spent). Every method that changes one of them through a set,
 * add or sub call recomputes gameShells; the reset methods do not. Each XP addition asks
 * UserLevelsManager for the matching level and derives progress within that level. Several methods
 * apply an operation to every owned resort except the active one, and userToXML writes the
 * player's totals as XML.
 */
package com.telvaria.tapresort.party.android;

import android.content.Context;
import android.util.Log;

import com.telvaria.tapresort.party.android.beans.UserLevel;
import com.telvaria.tapresort.party.android.managers.UserLevelsManager;

import java.util.ArrayList;

public class User {
    public int pushNotifications;
    private static User user = null;
    public UserLevel level = null;
    public boolean isLevelUpdated = false;
    public int gameShells = 0;
    private int currentXP = 0;
    private int currentXPNeeded = 0;
    private int gameLevelXp = 0;
    private int shellsSpent = 0;
    private int shellsEarned = 0;
    private int shellsBought = 0;
    public int cashOnHand = 0;
    private ArrayList<Resort> resortsIOwned = null;

    private User() {
        this.resortsIOwned = new ArrayList<>();
        this.level = new UserLevel();
        // A new player starts at level id 1, which updateLevelRelatedData checks for when setting
        // the XP goal.
        this.level.id = 1;
    }

    public static User getInstance() {
        if (user == null) {
            user = new User();
        }
        return user;
    }

    public void setShellsEarned(int shells) {
        this.shellsEarned = shells;
        setGameShells();
    }

    public void setGameShells() {
        // The balance is bought plus earned minus spent, e.g. 10 bought, 25 earned and 5 spent
        // give 30; it can go negative.
        this.gameShells = this.shellsBought + this.shellsEarned - this.shellsSpent;
    }

    public int getCurrentXP() {
        return this.currentXP;
    }

    public void setCurrentXP(int currentXP) {
        this.currentXP = currentXP;
    }

    public int getCurrentXPNeeded() {
        return this.currentXPNeeded;
    }

    public double getUserCash() {
        return this.cashOnHand;
    }

    public void addUserCash(int Coins) {
        this.cashOnHand += Coins;
    }

    public int getShellsSpent() {
        return this.shellsSpent;
    }

    public int getShellsEarned() {
        return this.shellsEarned;
    }

    public int getShellsBought() {
        return this.shellsBought;
    }

    public void setShellsBought(int shells) {
        this.shellsBought = shells;
        setGameShells();
    }

    public ArrayList<Resort> getResortsIOwned() {
        return this.resortsIOwned;
    }

    public void addResortsIOwned(Resort resort) {
        // Null resorts and any beyond the sixth are silently ignored; duplicates are detected with
        // equals and only logged.
        if (resort != null && this.resortsIOwned.size() < 6) {
            if (!this.resortsIOwned.contains(resort)) {
                this.resortsIOwned.add(resort);
                // The id is the 1-based position just after insertion, so the third resort added
                // gets 3.
                resort.setResortIntegerId(getResortPosition(resort));
                return;
            }
            Log.d("duplicateIsland","Duplicate entry insertion tried with reference :" + resort);
        }
    }

    public int getResortPosition(Resort resort) {
        // Returns the 1-based position of an owned resort, or size+1 when it is not owned; e.g.
        // with two resorts owned, an unowned one gives 3.
        return this.resortsIOwned.contains(resort) ? this.resortsIOwned.indexOf(resort) + 1 : this.resortsIOwned.size() + 1;
    }

    public int getGameLevelXp() {
        return this.gameLevelXp;
    }

    public boolean setGameLevelXp(int xp) {
        // The argument is added to the running total, e.g. 40 plus 15 gives 55; the return value
        // tells whether the level rose.
        this.gameLevelXp += xp;
        return updateLevelRelatedData(xp);
    }

    public void resetShellsBought() {
        this.shellsBought = 0;
    }

    public void resetShellsEarned() {
        this.shellsEarned = 0;
    }

    public void resetShellsSpent() {
        this.shellsSpent = 0;
    }

    private boolean updateLevelRelatedData(int addXp) {
        int lastLevel = this.level.id;
        Log.d("lastLevel","last" + lastLevel);
        this.isLevelUpdated = false;
        // The level is re-derived from the total XP on every call, with null passed to the manager
        // lookup as it stands.
        this.level = UserLevelsManager.getUserLevelManager(null).getCurrentUserLevel(this.gameLevelXp);
        if (lastLevel < this.level.id) {
            this.isLevelUpdated = true;
            // After a level-up, progress restarts from the new level's threshold: with 130 total
            // XP and a level needing 100, currentXP becomes 30 and the goal is the next threshold
            // minus 100.
            this.currentXP = this.gameLevelXp - this.level.xpNeeded;
            if (this.level.nextLevel != null) {
                this.currentXPNeeded = this.level.nextLevel.xpNeeded - this.level.xpNeeded;
            } else {
                // The final level has no next threshold, so the goal is fixed at a very large
                // value.
                this.currentXPNeeded = 100000000;
            }
        } else {
            // Without a level-up, progress grows by the added XP; while the player is still at
            // level 1, the goal is the next level's full threshold.
            if (lastLevel == 1) {
                this.currentXPNeeded = this.level.nextLevel.xpNeeded;
            }
            this.currentXP += addXp;
        }
        return this.isLevelUpdated;
    }

    public void pretendTimeHasPassed(long timeInMiliseconds) {
        int count = this.resortsIOwned.size();
        for (int i = 0; i < count; i++) {
            this.resortsIOwned.get(i).pretendTimeHasPassed(timeInMiliseconds);
        }
    }

    public void changeAllResortsContext(Context context) {
        int count = this.resortsIOwned.size();
        for (int i = 0; i < count; i++) {
            this.resortsIOwned.get(i).setContext(context);
        }
    }

    public void unloadInActiveResorts(Resort currResort) {
        int count = this.resortsIOwned.size();
        for (int i = 0; i < count; i++) {
            Resort temp = this.resortsIOwned.get(i);
            // Resorts are compared by reference, so only the exact active object is skipped; a
            // null currResort processes all resorts.
            if (temp != currResort) {
                temp.unLoadResort();
            }
        }
    }

    public void checkAndUpdateBuildingsOnInActiveResortsOnPause(Resort currResort) {
        int count = this.resortsIOwned.size();
        for (int i = 0; i < count; i++) {
            Resort temp = this.resortsIOwned.get(i);
            if (temp != currResort) {
                temp.checkAndUpdateInActiveResortBuildingCashAfter3Minutes();
            }
        }
    }

    public int getGameShells() {
        return this.gameShells;
    }

    public void addEarnedShells(int Shells) {
        this.shellsEarned += Shells;
        setGameShells();
    }

    public void addShellsBought(int Shells) {
        this.shellsBought += Shells;
        setGameShells();
    }

    public void subShellsBought(int Shells) {
        this.shellsBought -= Shells;
        setGameShells();
    }

    public void addSpentShells(int Shells) {
        this.shellsSpent += Shells;
        setGameShells();
    }

    public void subSpentShells(int Shells) {
        this.shellsSpent -= Shells;
        setGameShells();
    }

    public void subUserCash(int Coins) {
        this.cashOnHand -= Coins;
    }

    public void resetUserCash() {
        this.cashOnHand = 0;
    }

    public StringBuilder userToXML() {
        StringBuilder xmlStr = new StringBuilder();
        // Attributes are written as plain integers; IslandPoints carries the total gameLevelXp.
        xmlStr.append("\t<User ").append("Cash=\"" + this.cashOnHand + "\" ").append("IslandPoints=\"" + this.gameLevelXp + "\" ").append("PushNotifications=\"" + this.pushNotifications + "\" ").append("ShellsSpent=\"" + this.shellsSpent + "\" ").append("ShellsEarned=\"" + this.shellsEarned + "\" ").append("ShellsBought=\"" + this.shellsBought + "\" ").append(">\n");
        xmlStr.append(touristsToXML());
        xmlStr.append("\t</User>\n");
        return xmlStr;
    }

    public String touristsToXML() {
        StringBuilder xmlStr = new StringBuilder();
        xmlStr.append("\t\t<CharacterManager>\n");
        // Always emits the same single unlocked patron type, whatever the user state.
        xmlStr.append("\t\t\t<UnlockedPatronType Id=\"GreenShirtMale\" />\n");
        xmlStr.append("\t\t</CharacterManager>\n");
        return xmlStr.toString();
    }

    public int getIslandNumberByIdentifier(String identifier) {
        int count = this.resortsIOwned.size();
        for (int i = 0; i < count; i++) {
            // Returns the zero-based list index, unlike the 1-based getResortPosition, or -1 when
            // no island type matches.
            if (this.resortsIOwned.get(i).islandTypeID.equals(identifier)) {
                return i;
            }
        }
        return -1;
    }

    public void onDestroy() {
        // Drops the singleton reference, so the next getInstance call builds a fresh user at level
        // 1 with no resorts.
        user = null;
    }
}
