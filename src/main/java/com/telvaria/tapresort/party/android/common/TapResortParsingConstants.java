/*
 * Holds string keys and literal tokens as constants. A top-level group is followed by nested
 * interfaces, each gathering the keys of one section: patrons, gameplay, buildings, item of the
 * day, tutorial, category bonuses and offers. Fields are implicitly public static final, and
 * nested interfaces are implicitly public and static, so a key is reached as
 * TapResortParsingConstants.JsonLiterals.COST or unqualified from an implementing class. There are
 * no methods and no mutable state.
 */
package com.telvaria.tapresort.party.android.common;

public interface TapResortParsingConstants {
	
	String EMPTY_STRING						=	"";
	/**
	 * This is a String, not a char. Passed as a regex, for example to String.split, "." matches
	 * any character rather than a literal dot.
	 */
	String DOT								=	".";
	
	/**
	 * String.equals is case-sensitive, so these PascalCase keys match only with the exact
	 * spelling; "adhocconfigs" would not equal ADHOC_CONFIGS.
	 */
	String ADHOC_CONFIGS					=	"AdHocConfigs";
	String FORCE_VERSION					=	"ForceVersion";
	String HOW_TO_URL						=	"HowToUrl";
	String ISLAND_INFO_HELP_ULR				=	"IslandInfoHelpUrl";
	String REPORT_URL						=	"ReportUrl";
	String NEW_STRICT_IAP_CHECKING			=	"NewStrictIAPChecking";
	String NEW_SUPPRESS_IAP					=	"NewSuppressIAP";
	String SCORE_WATERMARK					=	"ScoreWatermark";
	String PROMOTED_OFFER_URL				=	"PromotedOfferURL";
	String GET_SHELLS_URL					=	"GetShellsUrl";
	String FILE_DOWNLOAD_CONFIG 			=	"FileDownloadConfig";
	String CONFIG_TREE			 			= 	"ConfigTree";
	String CONFIG_QUEUE						= 	"ConfigQueue";
	String CONFIG_QUEUE_BATCH				= 	"ConfigQueueBatch";

	String APP_URL							=	"AppURL";
	String SAVED_GAME_RESULT				=	"SavedGameResult";
	String MESSAGE							=	"Message";
	String GAME								=	"Game";
	String MESSAGE_TITLE					=	"MessageTitle";
	String GET_SAVED_GAME_RESULT			=	"GetSavedGameResult";
	String GRID_X							=	"GridX";
	String GRID_Y							=	"GridY";
	String PREMIUM_CURRENCY					=	"PremiumCurrency";
	String CASH								=	"Cash";
	String USER								=	"User";
	String AIRPORT							=	"Airport";
	String SHOP								=	"Shop";
	String ISLAND							=	"Island";
	String ISLAND_POINTS					=	"IslandPoints";
	String DOCK								=	"Dock";
	String LAST_COLLECTED					=	"LastCollected";
	String TIME_SLEPT 						= 	"TimeSlept";
	String BUILDING							=	"Building";
	String BUILDING_TYPE_ID					=	"BuildingTypeId";
	String BUILDING_LEVEL					=	"BuildingLevel";
	String CONTRUCTION_FINISHED				=	"ConstructionFinished";
	String IS_PLACED						=	"IsPlaced";
	String LOCATION_X						=	"LocationX";
	String LOCATION_Y						=	"LocationY";
	String ORIENTATION						=	"Orientation";
	String CHARACTER_MANAGER				=	"CharacterManager";
	String TRASH_MANAGER					=	"TrashManager";
	String IS_BOXED							=	"IsBoxed";
	String LAST_TRASH_ADDED					=	"LastTrashAdded";
	String TRASH_COUNT						=	"TrashCount";
	String UNLOCKED_PATRON_TYPE				=	"UnlockedPatronType";
	String AVERAGE_HAPPINESS				=	"AverageHappiness";
	String SHELLS_EARNED					=	"ShellsEarned";
	String SHELLS_SPENT						=	"ShellsSpent";
	String SHELLS_BOUGHT					=	"ShellsBought";
	/**
	 * Unlike its PascalCase neighbours, this key starts lowercase as "shellsStatus", and only that
	 * spelling equals it.
	 */
	String SHELLS_STATUS					=	"shellsStatus";
	String ISLAND_TYPE_ID					=	"IslandTypeID";
	String ISLAND_LEVEL						=	"IslandLevel";
	
	
	String VALUE					=	"value";
	
	//Regular Expression for number values
	String REG_EXP_FOR_NUMBER		=	"(-)?[0-9\\.]+";
	/**
	 * This is the two-character text of an empty JSON array.
	 */
	String SQUARE_BRACKETS			=	"[]";
	
	/**
	 * These are lowercase spellings, matching how JSON writes its literals true, false and null.
	 */
	String FALSE_LOWER_CASE			=	"false";
	String TRUE_LOWER_CASE			=	"true";
	String NULL_LOWER_CASE			=	"null";
	
	
	
	/**
	 * Keys for the section named by PATRON_CONFIG. Nested members are implicitly static, so
	 * callers write PatronLiterals.COUNT through the outer interface.
	 */
	interface PatronLiterals{
		String PATRON_CONFIG 			= "PatronConfig";
		String COUNT 					= "Count";
		String NAMES 					= "Names";
		String AVAILABLE_FOR_EVERYONE 	= "AvailableForEveryone";
		String AVAILABLE_AT_NEW_GAME 	= "AvailableAtNewGame";
		String RETAIN 					= "Retain";
		String WALKING_SPEED 			= "WalkingSpeed";
		String PREFIX 					= "Prefix";
		String NAME 					= "Name";
		/**
		 * "icon" and "image" are lowercase, while most keys here are PascalCase.
		 * GamePlayLiterals.ICON holds the same "icon" string.
		 */
		String ICON 					= "icon";
		String IMAGE 					= "image";
		String COST_TO_UNLOCK 			= "CostToUnlock";
		String COST_TO_UNLOCK_CURRENCY_IS_ROCKS 	= "CostToUnlockCurrencyIsRocks";
		String FPS									=	"FPS";
		String THUMBNAIL_IMAGE						=	"ThumbnailImage";
		
		/**
		 * happinessLevels and threshold are camelCase, a different style from the keys above them
		 * in this interface.
		 */
		String	HAPPINESS_LEVELS					=	"happinessLevels";
		String	THRESHOLD							=	"threshold";
	}
	
	
	interface GamePlayLiterals{
		String GAME_PLAY_CONFIG 					= "GameplayConfig";
	   	String HAPPINESS_BONUS						=	"happinessBonus";
	   	String GENERAL_CHEERS						=	"generalCheers";
	   	/**
	   	 * Equal to PatronLiterals.ICON, but not to BuildingJsonLiterals.ICON, whose value "Icon"
	   	 * differs in case.
	   	 */
	   	String ICON 								=	"icon";
	   	String ICON_TOURIST_PERCENTAGE				=	"iconTouristPercentage";
	   	String HAPPINESS_INCREASE_ON_LEI			=	"happinessIncreaseOnLei";
	   	String ICON_MIN_DURATION					=	"iconMinDuration";
	   	String ICON_MAX_DURATION					=	"iconMaxDuration";
	   	String SOUND								=	"sound";
	   	
	}
	
	
	/**
	 * Mixes capitalised building keys, two boxed Long defaults, and the camelCase keys of the
	 * category section that begins at BUILDING_CATEGORY_CONFIG.
	 */
	interface BuildingJsonLiterals{
	   	String HUMAN								=	"Human";
	   	String MENU_TAB								=	"MenuTab";
	   	String SHOP_TAB								=	"ShopTab";
	   	String CLOSED								=	"Closed";
	   	String START								=	"Start";
	   	String ICON_DURATION						=	"IconDuration";
	   	String TOO_TIP_DURATION						=	"ToolTipDuration";
	   	String ICON									=	"Icon";
	   	 String EMOTION_ICON						=	"Emoticon";
	   	String TOOL_TIP								=	"ToolTip";
	   	String SOUND								=	"Sound";
	   	String STATUS_BAR_ICON						=	"StatusBarIcon";
	   	String HUD_ICON								=	"HUDIcon";
	   	String PENALTY								=	"Penalty";
	   	String TRASH								=	"Trash";
	   	String ISLAND_STATUS_TOOL_TIP				=	"IslandStatusToolTip";
	   	
	   	/**
	   	 * A boxed Long, holding 3 after autoboxing. A boxed value is not a compile-time constant,
	   	 * so unlike the String fields it is not inlined, and reading it initializes the interface.
	   	 */
	   	Long TOOL_TIP_DURATION_DEFAULT				=	3L;
	   	/**
	   	 * Evaluates to 864000. 24*3600 is computed first as the int 86400, well inside int range,
	   	 * and multiplying by 10L then makes the result a long, which Long.valueOf boxes.
	   	 */
	   	Long ICON_DURATION_DEFAULT					=	Long.valueOf(24*3600*10L);
	   	
	   	
	   	String BUILDING_CATEGORY_CONFIG				=	"BuildingCategoryConfig";
		String ISLAND_STATUS_DISPLAY_ORDER		 	= 	"islandStatusDisplayOrder";
		String CATEGORY_IMBALANCE_THRESHOLDS		=	"categoryImbalanceThresholds";
		String GROUPS_TO_AVERAGE					=	"GroupsToAverage";
		String CATEGORY_IMBALANCE_PRIORITY			=	"categoryImbalancePriority";
		String CATEGORY_DEFAULT_DISPLAY_PRIORITY	=	"categoryDefaultDisplayPriority";
		String CATEGORY_INFORMATION					=	"categoryInformation";

	   	
	}
	
	
	
	
	/**
	 * BUILDING_CONFIG and ICON_TOURIST_PERCENTAGE repeat values held in JsonLiterals and
	 * GamePlayLiterals, so the same strings can be reached through two interfaces.
	 */
	interface IOTDManagerLiterals{
	   	String ITEM_OF_THE_DAY						=	"ItemOfTheDay";
	   	String BUILDIN_IDENTIFIER					=	"BuildingIdentifier";
	   	String SHOULD_SPLASH						=	"ShouldSplash";
	   	String EXPIRY								=	"Expiry";
	   	String OFFERS								=	"Offers";
	   	String ENABLED								=	"Enabled";
	   	String SHARE_ISLAND_VIA_EMAIL				=	"ShareIslandViaEmail";
	   	String BUILDING_CONFIG						=	"BuildingConfig";
	   	String ICON_TOURIST_PERCENTAGE				=	"iconTouristPercentage";
	   	
	}
	
	/**
	 * IMAGE here is "Image", which equals JsonLiterals.TUTORIAL_IMAGE but not JsonLiterals.IMAGE
	 * ("image").
	 */
	interface TutorialLiterals{
		String TUTORIAL_CONFIG 						= "TutorialConfig";
		String TUTORIAL_HELP						= "TutorialHelp";
		String FRAMES 								= "Frames";
		String IMAGES 								= "Images";
		String CLICK_ZONES 							= "ClickZones";
		String IMAGE 								= "Image";
		String OVERLAY 								= "Overlay";
		String LOCATION 							= "Location";
		String EXIT_FRAME_ID 						= "ExitFrameId";
		String START_FRAME_ID 						= "StartFrameId";
		String NEW_FRAME_ID 						= "NewFrameId";
		String REPLAY 								= "Replay";
		String NEW_USERS 							= "NewUsers";
	}
	
	/**
	 * Keys here are mostly snake_case, such as "construction_duration". The exceptions are
	 * extraShopInfo and buildingCategories in camelCase and BUILDING_CONFIG in PascalCase.
	 */
	interface JsonLiterals{

		String BUILDING_CONFIG						=	"BuildingConfig";
		String TUTORIAL_IMAGE 		 				= 	"Image";
		String CONSTRUCTION_DURATION 		 		= 	"construction_duration";
		String DATE_ADDED				 			= 	"date_added";
		String IS_COST_PREMIUM						=	"is_cost_premium";
		String IS_FAST_UPGRADE_COST_PREMIUM			=	"is_fast_upgrade_cost_premium";
		String IS_SUPER_PREMIUM						=	"is_super_premium";
		String SHOP_THUMBNAIL						=	"shop_thumbnail";
		String CATEGORY_BONUSES						=	"category_bonuses";
		String EXTRA_SHOP_INFO						= 	"extraShopInfo";
		String IMAGE_WIDTH							= 	"image_width";
		String IMAGE_HEIGHT							=	"image_height";
		String DOOR_LOCATION_X						=	"door_location_x";
		String DOOR_LOCATION_Y						=	"door_location_y";
		String HIDE_FROM_SHOP						=	"hide_from_shop";
		String HOLIDAY								=	"holiday";
		String IMAGE								=	"image";
		String IS_ITEM_OF_DAY						=	"is_item_of_day";
		String ORDER								=	"order";
		String PEOPLE_ATTRACTED						=	"people_attracted";
		String COST									=	"cost";
		String PROFIT_PER_VISITOR					=	"profit_per_visitor";
		String PROFIT_PER_VISITOR_V2				=	"profit_per_visitor_v2";
		String UNLOCK_AT_LEVEL						=	"unlock_at_level";
		String XP_GAINED_FROM_PURCHASED				=	"xp_gained_from_purchase";
		String DESCRIPTION							=	"description";
		String FAST_UPGRADE_COST					=	"fast_upgrade_cost";
		String MAX_BANK								=	"max_bank";
		String CAN_BE_VISITED						=	"can_be_visited";
		String ATTRACTION							=	"attraction";
		String IN_USE_DURATION						=	"in_use_duration";
		String FOOTPRINT_HEIGHT						=	"footprint_height";
		String FOOTPRINT_WIDTH						=	"footprint_width";
		String FOOTPRINT_ORIGIN_X					= 	"footprint_origin_x";
		String FOOTPRINT_ORIGIN_Y					=	"footprint_origin_y";
		String IS_AQUATIC							= 	"is_aquatic";
		String IS_DELETED							=  	"is_deleted";
		String BUILDING_CATEGORIES					=	"buildingCategories";
		
		/**
		 * These are digit strings, not numbers, so "1".equals(Integer.valueOf(1)) is false.
		 */
		String NUMERIC_1							=	"1";
		String NUMERIC_2							=	"2";
		String NUMERIC_3							=	"3";
		
		/**
		 * The four category keys share the "IOTD_" prefix followed by a capitalised category word.
		 */
		String IOTD_LODGING							=	"IOTD_Lodging";
		String IOTD_ENTERTAINMENT					=	"IOTD_Entertainment";
		String IOTD_RESTAURANT						=	"IOTD_Restaurant";
		String IOTD_DECORATION						=	"IOTD_Decoration";

	}
	
	/**
	 * Of these short codes, only LUXURY starts with an underscore, so "_Lx" and "Lx" would be
	 * different strings.
	 */
	interface CategoryBonuses{
		String LODGING								=	"Lo";
		String ENTERTAINMENT						=	"E";
		String RESTAURANT							=	"F";
		String LUXURY								=	"_Lx";
	}
	
	// Game Offer Literals
	interface GameOfferLiterals{
		/**
		 * IconURL and RedirectURL end in uppercase "URL", unlike top-level keys such as HowToUrl
		 * and ReportUrl.
		 */
		String OFFER_APP_NAME						=	"Name";
		String OFFER_DESCRIPTION					=	"Description";
		String OFFER_COST							=	"Cost";
		String OFFER_ICON_URL						=	"IconURL";
		String OFFER_AMOUNT							=	"Amount";
		String OFFER_REDIRECT_URL					=	"RedirectURL";
		String TAPJOY_CONNECT_RETURN_URL			=	"TapjoyConnectReturnObject";
	}	
}
