/*
 * Holds the string names of image assets as constants, so other code can refer to each picture by
 * name instead of repeating a literal. Every field in an interface is implicitly public, static
 * and final. Each initializer is a compile-time constant, so the string is inlined into any class
 * that reads it. There are no methods and no state, and nothing here constrains the order in which
 * the names are used. A class can implement the interface to use the names unqualified, or write
 * TapResortImageConstants.NAME.
 */
package com.telvaria.tapresort.party.android.common;

public interface TapResortImageConstants {

	/**
	 * This is the Android resource type name for drawables. Unlike the other fields, it names a
	 * kind of resource rather than one image.
	 */
	String DRAWABLE_STR					=	"drawable";
	/**
	 * Values carry different prefixes ("7_", "tr_7_", "tr_" or none). The prefix is part of the
	 * string, so a value must be copied exactly, prefix included.
	 */
	String STATS_IN 					= 	"7_stats_in";
	String STATS_GREEN 					= 	"7_stats_green";
	String STATS_RED					= 	"7_stats_red";

	String CAT_STATS_HUG_BG 			= 	"7_cat_stats_hud_bg";
	String CAT_STAT_CHECKMARK 			=	"7_cat_stat_checkmark";
	
	String SHOP_BACK_BUTTON				=	"tr_7_shop_back_button";
	
	String SELL_MODAL_IN 				=	"tr_7_sell_modal_in";
	String RESET_BUTTON_IMAGE			=	"7_reset_button";
	String HELP_BUTTON_IMAGE			=	"7_help_button";
	String REPORT_PROBLEM_IMAGE			=	"7_report_problem_button";

	/**
	 * The big and small building-menu backgrounds are separate images, and
	 * INFO_POPUP_CONSTRUCTION_BACKGROUND points at the small one.
	 */
	String INFO_POPUP_BIG_BACKGROUND 	= 	"tr_7_building_menu_big";
	String INFO_POPUP_CONSTRUCTION_BACKGROUND = "tr_7_building_menu_small";
	String GOAL_WINDOW_IMAGE 			=	"7_class_goal_bg";
	String GOAL_COMPLETE_IMAGE 			= 	"7_goal_complete";
	String SKIP_BUTTON					= 	"tr_7_skip_button";
	
	String OFFER_APP_BACKGROUD			= 	"tr_buy_area_bg";
	
	String CLOSE_BUTTON					=	"tr_7_modal_close_button";
	String UPGRADE_MODAL_IN 			= 	"7_upgrade_modal_in";
	String UPGRADE_MODAL_BUTTON 		= 	"7_upgrade_modal_button";
	String UPGRADE_MODAL_INSTANT_BUTTON = 	"7_upgrade_modal_instant_button";
	
	// Info
	String INFO_STAR_FULL				=	"7_star_full";
	String INFO_STAR_EMPTY				=	"7_star_empty";
	String INFO_BUILDING_MENU_LODGING	=	"7_building_menu_lodging_info";
	String INFO_BUILDING_MENU_ENT		=	"7_building_menu_ent_info";
	String INFO_UPGRADE_BUTTON_BUILDING	=	"7_upgrade_button_building";
	String INFO_INSTANT_UPGRADE_BUTTON	=	"7_instant_upgrade_button";
	String INFO_FULLY_UPGRADED_BUTTON	=	"7_fully_upgraded_button";
	String REPLAY_TUTORIAL_BUTTON 		= 	"7_replay_tutorial_button";
	/**
	 * Differs from REPLAY_TUTORIAL_BUTTON only by the missing "7_" prefix, so the two constants
	 * name different images.
	 */
	String REPLAY_TUTORIAL 				= 	"replay_tutorial_button";
	
	String TAPRESORT_TITLE 				=	"tr_tapjoy_bar";
	String SHELL_ICON					=	"shell_icon";
	String COIN_ICON					=	"coin_icon";
	
	String START_UP_IMAGE				=	"defaultupright";
	String LOADING_IMAGE				=	"loading";
	
	String LOADING_PROGRESS_BAR_FILL	=	"loading_progress_bar_fill";
	String LOADING_PROGRESS_BAR_EMPTY	=	"loading_progress_bar_empty";
	
	String COIN_TURN_1					=	"coin_turn_1";
	
	// Island Select
	String BUY_ISLAND_BACKGROUND 		=	"tr_select_island_bg";
	String BUY_ISLAND_BUTTON			=	"tr_select_island_buy_button";
	String PREV_ISLAND_BUTTON			=	"tr_select_island_arrow_left";
	/**
	 * The back arrow ends in "_left", while the forward arrow has no direction suffix. Pair the
	 * two by constant, since neither value can be built from the other.
	 */
	String NEXT_ISLAND_BUTTON			=	"tr_select_island_arrow";
	String ISLAND_AVAILABEL_IMAGE		=	"tr_back_to_island";
	String ISLAND_LOCKED_IMAGE			=	"tr_island_locked_icon";
	String ISLAND_GRID_DIVISION			=	"tr_islands_div";
	
	String ISLAND_STATS_BACKGROUND		=	"tr_7_class_bar_bg";
	String ISLAND_STATS_CHECKBOX		=	"7_class_checkbox";
	String CLASS_GOAL_LINE				=	"7_class_goal_line";
	
	String ISLAND_STAT_BG				=	"7_island_stat_bg";
	
	// Buy Shells
	String BUY_SHELLS_ITEM_BG_V1 		=	"buy_shells_item_bg_v1";
	String BUY_SHELLS_V1_OR				=	"buy_shells_v1_or";
	String BUY_SHELL_ICON				=	"buy_shells_icon";
	
	// ******** NEW SHOP ********** //
	String SHOP_REGULAR_CELL 			= 	"7_new_regular_cell";
	String SHOP_LOCKED_CELL				=	"7_shop_locked_cell";
	String SHOP_PREMIUM_CELL			=	"7_shop_premium_cell";
	
	/**
	 * Each navigation button has one image per state: normal, pressed and disabled. The pressed
	 * and disabled names follow a different pattern from the normal one, so none of the three can
	 * be derived from another.
	 */
	String FORWARD_BTN_NORMAL			=	"img_next_btn";
	String FORWARD_BTN_PRESSED			=	"cir_fwd_up";
	String FORWARD_BTN_DISABLED			=	"cir_fwd_disable";
	
	String PREVIOUS_BTN_NORMAL			=	"img_previous_btn";
	String PREVIOUS_BTN_PRESSED			=	"cir_bk_up";
	String PREVIOUS_BTN_DISABLED		=	"cir_bk_disable";
	

	String BUILDING_COLLECT				= 	"tr_collect";
	String BUILDING_UNWRAP				=	"unwrap";
	String BUILDING_ANIM_BALLOONS		=	"balloons";
	String BUILDING_ANIM_BALLOONS_1		=	"balloons_1";
	String BUILDING_ANIM_SMOKE			=	"smoke";
	String BUILDING_ANIM_SMOKE_1		=	"smoke_1";
	/**
	 * This value and BUILDING_ANIM_COIN_GEYSER use hyphens, while COIN_TURN_1 and
	 * BUILDING_ANIM_COIN_GEYSER_1 use underscores. The exact punctuation is part of the name.
	 */
	String BUILDING_ANIM_COIN_TURN		=	"0-coin-turn";
	String BUILDING_ANIM_COIN_GEYSER	=	"coin-geyser";
	String BUILDING_ANIM_COIN_GEYSER_1	=	"coin_geyser_1";
	String BUILDING_CONSTRUCTION_SIGN 	=	"construction_sign";
	String BUILDING_DEFAULT_IMAGE		=	"0_beachhouse_l1_1";
	
	
	/**
	 * These are the filled and unfilled forms of the same navigation dot, and only the selected
	 * one adds "_fill".
	 */
	String SELECTED_ISLAND_DOT			=	"tr_select_arrow_nav_fill";
	String UNSELECTED_ISLAND_DOT		=	"tr_select_arrow_nav";
	
	
	String TAPRESORT_BACK_BUTTON		= 	"tr_tapjoy_back_button";
	
	//General Chears
	String CHEERY_EMOTION				=	"7_cheery_emoticon";
	String HAPPY_EMOTION				=	"7_happy_emoticon";
	String MEDIUM_HAPPY_EMOTION			=	"7_medhappy_emoticon";
	String SAD_EMOTION					=	"7_sad_emoticon";
	
	String SMALL_COIN_ICON				=	"tr_7_small_coin_icon";
	
	// Tab bar 
	String ENTERTAINMENT_TAB			=	"7_entertainment_tab";
	String LODGING_TAB					=	"7_lodging_tab";
	String LUXURY_TAB					=	"7_luxury_tab";
	String RESTAURANT_TAB				=	"7_restaurant_tab";
	
	//Patron Mood Bar
	String PATRON_ENTERTAINMENT_LEFT 	= 	"7_patron_entertainment_left";
	
	//Patron walking down
	String WALK_DOWN_1					=	"walk_down_1";
	/**
	 * Patron frames come in pairs, where the second adds "_1", as in walk_down_1 and
	 * walk_down_1_1. The balloons, smoke and geyser names above follow the same "_1" pattern.
	 */
	String WALK_DOWN_1_1				=	"walk_down_1_1";
	String WALK_UP_1					=	"walk_up_1";
	String WALK_UP_1_1					=	"walk_up_1_1";
	String LOUNGING_1					=	"lounging_1";
	String MAP_DOWN_1					=	"map_down_1";
	String MAP_UP_1						=	"map_up_1";
	String LEI_DOWN_1					=	"lei_down_1"; 
	
	String AVAILABLE_ISLAND				=	"tr_available_island";
	String AVAILABLE_BG					=	"now_available_bg";
	
	// Sell Button
	String SELL_CONFIRM_BUTTON 			= 	"tr_7_confirm_sell";
	
	String GET_SHELLS_FREE				= 	"tr_7_get_free_shells";
	String EARN_SHELLS_FOR_FREE			=	"new_earn_shells_f_free";

	String NEW_LEVEL_BADGE_BACKGROUND	=	"tr_empty";
	
	String BOAT_1						=	"boat_1";
	
	
	// Traveling arrows 
	String MOVE_ARROW_UP 		= "tr_move_arrow_up";
	String MOVE_ARROW_RIGHT 	= "tr_move_arrow_right";
	String MOVE_ARROW_DOWN 		= "tr_move_arrow_down";
	String MOVE_ARROW_LEFT 		= "tr_move_arrow_left";
	

	String GET_MORE_COINS_BUTTON 		= 	"7_more_coing_modal_button";
	String GET_MORE_SHELLS_BUTTON_BIG 	= 	"7_get_more_shells_button_big";

	String GOAL_INFO_GLOW 				= 	"tr_info_glow";
	String GOAL_INFO_IMAGE 				= 	"tr_info";
	
	String MODAL_CURRENCY_TRADE_BOX		=	"modal_currency_trade_box";
	
	String NEW_SHOP_BUY_IOTD_V1			=	"new_shop_buy_iotd_v1";
	String IOTD_CELL_IMAGE				=	"7_shop_iotd_cell";
	
	String LUXURY_INFO_BACKGROUND		=	"tr_7_decoration_menu";
	
	String DOWNLOADING_MESSAGE_IMAGE 	=	"downloading_config";
	
	//Share Islands - BORDER 
	String SHARE_BORDER					=	"tr_shareborder.png";
	
	//share_island
	String SHARE_TAPRESORT_TITLE		=	"tr_tapresort_share_title";
	
	/**
	 * The off icon adds "_off" to the on icon's name, and SOUND_ON has no suffix of its own.
	 */
	String SOUND_OFF					=	"tr_top_sounds_icon_off";
	String SOUND_ON						=	"tr_top_sounds_icon";
}
