/*
 * Compares two BuildingBean objects on one field, chosen by the key of the current
 * BuildingSortDescriptor. Keys containing "getBaseLevel" are read from each bean's base level.
 * Other keys are read from the bean itself, and keys with a map prefix look up an entry in that
 * map. The two values are compared by their runtime boxed type, nulls sort first, and the sign is
 * flipped for descending order. setDescriptor has to be called before compare, because descriptor
 * starts out null; one instance can be reused by swapping descriptors between calls.
 */
package com.telvaria.tapresort.party.android.comparators;

import com.telvaria.tapresort.party.android.beans.BuildingBean;

import java.util.Comparator;

/**
 * This takes a single sort descriptor
 *
 */
public class BuildingDynamicCompartor implements Comparator<BuildingBean> {

	/**
	 * Read on every compare call; each setDescriptor call replaces it, which changes how later
	 * compares order the beans.
	 */
	private BuildingSortDescriptor descriptor = null;
	
	public void setDescriptor(BuildingSortDescriptor descriptor) {
		this.descriptor = descriptor;
	}
	
	@Override
	public int compare(BuildingBean object1, BuildingBean object2) {
		int result = 0;
		// Returns 0 before the direction is applied, so a null key or a null bean makes the pair
		// equal whether the order is ascending or descending.
		if(descriptor.key == null || object1 == null || object2 == null) return result;
		
		Object obj1 = null;
		Object obj2 = null;
		// constructorName is cut down step by step below; descriptor.key itself is never changed,
		// so the next compare starts from the full key again.
		String constructorName = new String(descriptor.key);
		if(constructorName.contains("getBaseLevel")) {
			// Keeps only the text after the first dot, so "getBaseLevel.costInCash" becomes
			// "costInCash". With no dot, indexOf gives -1, so the whole key is kept, no branch
			// matches and the pair compares equal.
			constructorName = constructorName.substring(constructorName.indexOf(".") + 1);
		
			// Each branch reads one base-level field from both beans. A key that matches no branch
			// leaves both values null, so the pair compares as 0.
			if("unlockedAtLevel".equals(constructorName)) {
				obj1 = object1.getBaseLevel().unlockAtLevel;
				obj2 = object2.getBaseLevel().unlockAtLevel;
			}else if("costInCash".equals(constructorName)) {
				obj1 = object1.getBaseLevel().costInCash;
				obj2 = object2.getBaseLevel().costInCash;
			}else if("xpGained".equals(constructorName)) {
				obj1 = object1.getBaseLevel().xpGained;
				obj2 = object2.getBaseLevel().xpGained;
			}else if("costInShells".equals(constructorName)) {
				obj1 = object1.getBaseLevel().costInShells;
				obj2 = object2.getBaseLevel().costInShells;
			}else if("description".equals(constructorName)) {
				obj1 = object1.getBaseLevel().description;
				obj2 = object2.getBaseLevel().description;
			}else if("identifier".equals(constructorName)) {
				obj1 = object1.getBaseLevel().id;
				obj2 = object2.getBaseLevel().id;
			}else if("attraction".equals(constructorName)) {
				obj1 = object1.getBaseLevel().attraction;
				obj2 = object2.getBaseLevel().attraction;
			}else if("constructionDuraion".equals(constructorName)) {
				obj1 = object1.getBaseLevel().constructionDuraion;
				obj2 = object2.getBaseLevel().constructionDuraion;
			}else if("fastUpgradeCostInCash".equals(constructorName)) {
				obj1 = object1.getBaseLevel().fastUpgradeCostInCash;
				obj2 = object2.getBaseLevel().fastUpgradeCostInCash;
			}else if("fastUpgradeCostInShells".equals(constructorName)) {
				obj1 = object1.getBaseLevel().fastUpgradeCostInShells;
				obj2 = object2.getBaseLevel().fastUpgradeCostInShells;
			}else if("doorLocationX".equals(constructorName)) {
				obj1 = object1.getBaseLevel().doorLocationX;
				obj2 = object2.getBaseLevel().doorLocationX;
			}else if("doorLocationY".equals(constructorName)) {
				obj1 = object1.getBaseLevel().doorLocationY;
				obj2 = object2.getBaseLevel().doorLocationY;
			}else if("fastUpgradeCost".equals(constructorName)) {
				obj1 = object1.getBaseLevel().fastUpgradeCost;
				obj2 = object2.getBaseLevel().fastUpgradeCost;
			}else if("footPrintOriginX".equals(constructorName)) {
				obj1 = object1.getBaseLevel().footPrintOriginX;
				obj2 = object2.getBaseLevel().footPrintOriginX;
			}else if("footPrintOriginY".equals(constructorName)) {
				obj1 = object1.getBaseLevel().footPrintOriginY;
				obj2 = object2.getBaseLevel().footPrintOriginY;
			}else if("inUseDuration".equals(constructorName)) {
				obj1 = object1.getBaseLevel().inUseDuration;
				obj2 = object2.getBaseLevel().inUseDuration;
			}else if("isCostPremium".equals(constructorName)) {
				obj1 = object1.getBaseLevel().isCostPremium;
				obj2 = object2.getBaseLevel().isCostPremium;
			}else if("isFastUpgradeCostPremium".equals(constructorName)) {
				obj1 = object1.getBaseLevel().isFastUpgradeCostPremium;
				obj2 = object2.getBaseLevel().isFastUpgradeCostPremium;
			}else if("maxBank".equals(constructorName)) {
				obj1 = object1.getBaseLevel().maxBank;
				obj2 = object2.getBaseLevel().maxBank;
			}else if("peopleAttracted".equals(constructorName)) {
				obj1 = object1.getBaseLevel().peopleAttracted;
				obj2 = object2.getBaseLevel().peopleAttracted;
			}else if("profitPerVisitor".equals(constructorName)) {
				obj1 = object1.getBaseLevel().profitPerVisitor;
				obj2 = object2.getBaseLevel().profitPerVisitor;
			}else if("profitPerVisitorV2".equals(constructorName)) {
				// This key reads the same profitPerVisitor field as the branch above, so both keys
				// give the same order.
				obj1 = object1.getBaseLevel().profitPerVisitor;
				obj2 = object2.getBaseLevel().profitPerVisitor;
			}else if("buildingLevelNumber".equals(constructorName)) {
				obj1 = object1.getBaseLevel().buildingLevelNumber;
				obj2 = object2.getBaseLevel().buildingLevelNumber;
			}else if(constructorName.startsWith("allCategoryBonuses.")) {
				// Drops the "allCategoryBonuses." prefix, so "allCategoryBonuses.food.intValue"
				// becomes "food.intValue" and, after the replacements below, "food".
				constructorName = constructorName.substring(constructorName.indexOf("allCategoryBonuses") + "allCategoryBonuses".length() +1);
				
				// The ".intValue" suffix and any spaces are removed, leaving only the bare entry
				// name for the map lookup.
				if(constructorName.contains(".intValue")) {
					constructorName = constructorName.replaceAll(".intValue", "");
				}
				if(constructorName.contains(" ")) {
					constructorName = constructorName.replaceAll(" ", "");
				}
				// If get returns null for one bean, that bean is handled by the null rules below
				// and sorts first in ascending order.
				obj1 = object1.getBaseLevel().allCategoryBonuses.get(constructorName);
				obj2 = object2.getBaseLevel().allCategoryBonuses.get(constructorName);
			}else if(constructorName.startsWith("catagoryBonuses.")) {
				// Same prefix stripping as the allCategoryBonuses branch, but the lookup is made
				// in catagoryBonuses instead.
				constructorName = constructorName.substring(constructorName.indexOf("catagoryBonuses") + "catagoryBonuses".length() +1);
				
				if(constructorName.contains(".intValue")) {
					constructorName = constructorName.replaceAll(".intValue", "");
				}
				if(constructorName.contains(" ")) {
					constructorName = constructorName.replaceAll(" ", "");
				}
				obj1 = object1.getBaseLevel().catagoryBonuses.get(constructorName);
				obj2 = object2.getBaseLevel().catagoryBonuses.get(constructorName);
			}
		}else {
			// Keys without "getBaseLevel" are matched against the bean's own fields rather than
			// its base level.
			if("canBeVisited".equals(constructorName)) {
				obj1 = object1.canBeVisited;
				obj2 = object2.canBeVisited;
			}else if("newThisSession".equals(constructorName)) {
				obj1 = object1.newThisSession;
				obj2 = object2.newThisSession;
			}else if("hasPurchased".equals(constructorName)) {
				obj1 = object1.hasPurchased;
				obj2 = object2.hasPurchased;
			}else if("hideFromShop".equals(constructorName)) {
				obj1 = object1.hideFromShop;
				obj2 = object2.hideFromShop;
			}else if("description".equals(constructorName)) {
				obj1 = object1.description;
				obj2 = object2.description;
			}else if("identifier".equals(constructorName)) {
				obj1 = object1.id;
				obj2 = object2.id;
			}else if("footPrintHeight".equals(constructorName)) {
				obj1 = object1.footPrintHeight;
				obj2 = object2.footPrintHeight;
			}else if("footPrintWidth".equals(constructorName)) {
				obj1 = object1.footPrintWidth;
				obj2 = object2.footPrintWidth;
			}else if("isAquatic".equals(constructorName)) {
				obj1 = object1.isAquatic;
				obj2 = object2.isAquatic;
			}else if("isDeleted".equals(constructorName)) {
				obj1 = object1.isDeleted;
				obj2 = object2.isDeleted;
			}else if(constructorName.startsWith("extraShopInfo.")) {
				// Strips "extraShopInfo." plus any ".intValue" suffix and spaces, then looks up
				// the rest in each bean's extraShopInfo map.
				constructorName = constructorName.substring(constructorName.indexOf("extraShopInfo") + "extraShopInfo".length() +1);
				if(constructorName.contains(".intValue")) {
					constructorName = constructorName.replaceAll(".intValue", "");
				}
				if(constructorName.contains(" ")) {
					constructorName = constructorName.replaceAll(" ", "");
				}
				obj1 = object1.extraShopInfo.get(constructorName);
				obj2 = object2.extraShopInfo.get(constructorName);
			}
		}
		
		// The type is taken from obj1 alone, and obj2 is cast to the same type, so both values
		// must share that boxed type. A type not listed here, such as Byte, leaves result at 0.
		if(obj1 != null && obj2 != null) {
			if(obj1 instanceof Short) {
				result = ((Short)obj1).compareTo((Short)obj2);
			}else if(obj1 instanceof Integer) {
				result = ((Integer)obj1).compareTo((Integer)obj2);
			}else if(obj1 instanceof Boolean) {
				// Boolean ordering puts false before true when ascending.
				result = ((Boolean)obj1).compareTo((Boolean)obj2);
			}else if(obj1 instanceof Long) {
				result = ((Long)obj1).compareTo((Long)obj2);
			}else if(obj1 instanceof Float) {
				result = ((Float)obj1).compareTo((Float)obj2);
			}else if(obj1 instanceof String) {
				// Strings compare by char value, so "10" sorts before "9" and uppercase letters
				// sort before lowercase.
				result = obj1.toString().compareTo(obj2.toString());
			}else if(obj1 instanceof Double) {
				result = ((Double)obj1).compareTo((Double)obj2);
			}
		}else if(obj1 == null) {
			// In ascending order a null value sorts before a non-null one: null against 5 gives
			// -1, 5 against null gives 1, and null against null gives 0.
			result = (obj2 == null) ? 0 : -1;
		}else if(obj2 == null) {
			result = 1;
		}
		
		// Flips the sign of every result reached here, so for descending order a -1 becomes 1 and
		// nulls move to the end.
		if(!descriptor.ascending) {
			result *= -1;
		}
		return result;
	}

	

}
