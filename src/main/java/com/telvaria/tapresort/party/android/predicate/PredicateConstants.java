/*
 * String constants used as keys and text fragments for predicate-style queries. The top level
 * holds separators, a tautology predicate in spaced and unspaced form, the names of the query
 * sections (sort keys, conditional sorts, filter, limit, offset) and of a sort entry's fields,
 * plus a set of attribute names. The nested interfaces group more attribute names by the type they
 * are named after: User, UserLevel, BuildingBean and BuildingLevel. Everything is a compile-time
 * constant with no behaviour, so the only thing that links these values is a caller joining them,
 * for example with DOT.
 */
package com.telvaria.tapresort.party.android.predicate;

/**
 * Interface fields are implicitly public static final, so a class that implements this interface
 * can use these names unqualified.
 */
public interface PredicateConstants {

	public static final String SINGLE_SPACE = " ";

	public static final String DOT = ".";
	
	public static final String EMPTY_STRING = "";
	
	/**
	 * ALWAYS_TRUE_PREDICATE_TRIMMED is this value with its spaces removed, so text compared after
	 * stripping whitespace has to use the trimmed form.
	 */
	public static final String ALWAYS_TRUE_PREDICATE = "1 == 1";
	
	public static final String ALWAYS_TRUE_PREDICATE_TRIMMED = "1==1";
	
	/**
	 * These section names are lower camel case, and any exact-string comparison against them is
	 * case-sensitive.
	 */
	public static final String SECTION_SORT_KEYS = "sortKeys";
	
	public static final String SECTION_CONDITIONAL_SORTS = "conditionalSorts";
	
	public static final String SECTION_FILTER = "filter";
	
	public static final String SECTION_LIMIT = "limit";
	
	public static final String OFFSET = "offset";
	
	/**
	 * The names of the fields inside one sort entry: the attribute key, an optional predicate, and
	 * the direction.
	 */
	public static final String SORT_KEY = "key";
	
	public static final String SORT_PREDICATE = "predicate";
	
	public static final String SORT_ASCENDING = "ascending";
	
	/**
	 * Unlike the other keys this one starts with a capital letter, so a case-sensitive lookup for
	 * "predicate" will not find it.
	 */
	public static final String SUB_FILTER_PREDICATE = "Predicate";
	
	/**
	 * Inside BuildingLevel this name is hidden by BuildingLevel.CONSTRUCTION_DURATION, which holds
	 * a different string, so an unqualified reference there resolves to the nested value.
	 */
	public static final String CONSTRUCTION_DURATION = "constructionDuraion";
	
	public static final String IS_COST_PREMIUM = "isCostPremium";
	
	public static final String FAST_UPGRADE_COST = "fastUpgradeCost";
	
	public static final String IS_FAST_UPGRADE_COST_PREMIUM = "isFastUpgradeCostPremium";
	
	public static final String FOOT_PRINT_HEIGHT = "footPrintHeight";
	
	public static final String FOOT_PRINT_WIDTH = "footPrintWidth";
	
	public static final String FOOT_PRINT_ORIGIN_X = "footPrintOriginX";
	
	public static final String FOOT_PRINT_ORIGIN_Y = "footPrintOriginY";
	
	public static final String DOOR_LOCATION_X = "doorLocationX";
	
	public static final String DOOR_LOCATION_Y = "doorLocationY";
	
	public static final String ATTRACTION = "attraction";
	
	public static final String MAX_BANK = "maxBank";
	
	/**
	 * BuildingLevel declares its own CATEGORY_BONUSES with a different string, and inside that
	 * interface the nested one hides this one.
	 */
	public static final String CATEGORY_BONUSES = "catagoryBonuses";
	
	
	
	/**
	 * Because the value begins with a dot it can be appended straight to a key, e.g. "level" +
	 * DOT_INT_VALUE gives "level.intValue".
	 */
	public static final String DOT_INT_VALUE = ".intValue";
	

	
	///////////////////////////////////////////
	//
	// User 
	//
	///////////////////////////////////////////
	
	public static interface User {
		
		/**
		 * Attribute names for the player record; an outside reference needs the qualified form,
		 * e.g. PredicateConstants.User.XP.
		 */
		public static final String XP = "xp";
		
		public static final String LEVEL = "level";
		
		public static final String CASH_ON_HAND = "cashOnHand";
		
		public static final String SHELLS_BOUGHT = "shellsBought";
		
		public static final String SHELLS_EARNED = "shellsEarned";
		
		public static final String SHELLS_SPENT = "shellsSpent";
		
	} // End of User interface
	
	
	///////////////////////////////////////////
	//
	// UserLevel 
	//
	///////////////////////////////////////////
	
	public static interface UserLevel {
		
		/**
		 * LEVEL_AS_INT and NEXT_LEVEL sit next to each other here, and they are separate keys, not
		 * aliases of User.LEVEL.
		 */
		public static final String LEVEL_AS_INT = "levelAsInt";
		
		public static final String XP_NEEDED = "xpNeeded";
		
		public static final String COIN_BONUS = "coinBonus";
		
		public static final String NEXT_LEVEL = "nextLevel";
		
		public static final String SHELL_BONUS = "shellBonus";
		
		public static final String MORE_COINS_OFFER = "moreCoinsOffer";
		
		public static final String ISLAND_COUNT = "islandCount";
		
		public static final String BADGES = "badges";
		
	} // End of UserLevel interface
	
	///////////////////////////////////////////
	//
	// BuildingBean 
	//
	///////////////////////////////////////////
	
	public static interface BuildingBean {
		
		public static final String BUILDING_IDENTIFIER = "identifier";
		
		public static final String BUILDING_DESCRIPTION = "buildingDescription";
		
		public static final String IS_DELETED = "isDeleted";
		
		public static final String NEW_THIS_SESSION = "newThisSession";
		
		public static final String HIDE_FROM_SHOP = "hideFromShop";
		
		public static final String HAS_PURCHASED = "hasPurchased";
		
		public static final String EXTRA_SHOP_INFO = "extraShopInfo";
		
		public static final String CAN_BE_VISITED = "canBeVisited";
		
		/**
		 * Joining with DOT gives the nested paths "footprintSize.width" and "footprintSize.height"
		 * from the two constants that follow.
		 */
		public static final String FOOT_PRINT_SIZE = "footprintSize";
		
		public static final String FOOT_PRINT_SIZE_WIDTH = "width";
		
		public static final String FOOT_PRINT_SIZE_HEIGHT = "height";
		
		public static final String IS_AIRPORT = "isAirport";
		
		public static final String IS_DOCK = "isDock";
		
		public static final String IS_AQUATIC = "isAquatic";
		
		/**
		 * Unlike its neighbours this value keeps the "get" prefix of a method name.
		 */
		public static final String GET_BASE_LEVEL = "getBaseLevel";
		
	} // End of BuildingBean interface
	
	///////////////////////////////////////////
	//
	// BuildingLevel 
	//
	///////////////////////////////////////////
	
		public static interface BuildingLevel {
			
			/**
			 * Both CATEGORY_BONUSES and CONSTRUCTION_DURATION here hide top-level constants of the
			 * same name, which hold different strings.
			 */
			public static final String CATEGORY_BONUSES = "categoryBonuses";
			
			public static final String ALL_CATEGORY_BONUSES = "allCategoryBonuses";
			
			public static final String BUILDING = "building";
			
			public static final String COST_IN_CASH = "costInCash";
			
			public static final String COST_IN_SHELLS = "costInShells";
			
			public static final String FAST_UPGRADE_COST_IN_CASH = "fastUpgradeCostInCash";
			
			public static final String FAST_UPGRADE_COST_IN_SHELLS = "fastUpgradeCostInShells";
			
			public static final String CONSTRUCTION_DURATION = "constructionDuration";
			
			public static final String IN_USE_DURATION = "inUseDuration";
			
			public static final String PEOPLE_ATTRACTED = "peopleAttracted";
			
			public static final String PROFIT_PER_VISITOR = "profitPerVisitor";
			
			/**
			 * A separate key from PROFIT_PER_VISITOR; the two are distinct strings and never stand
			 * in for each other.
			 */
			public static final String PROFIT_PER_VISITOR_V2 = "profitPerVisitorV2";
			
			public static final String UNLOCK_AT_LEVEL = "unlockedAtLevel";
			
			public static final String XP_GAINED = "xpGained";
			
			public static final String NEXT_UPGRADE = "nextUpgrade";
			
			public static final String BUILDING_LEVEL_DESCRIPTION = "buildingLevelDescription";
			
			public static final String BUILDING_LEVEL_NUMBER = "buildingLevelNumber";
			
		} // End of BuildingLevel interface
	
	
	
} // End of PredicateConstants interface
