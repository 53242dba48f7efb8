/*
 * Filters, sorts and pages lists of BuildingBean against short text predicates taken from display
 * configuration maps, and tests single buildings against the same predicate language. Each of the
 * three public entry points splits a filter on the OR word first and each part on the AND word, so
 * AND binds tighter and there is no grouping. Every atomic predicate goes to evaluatePredicate,
 * which dispatches on its leading text and follows dotted paths through a building, its levels,
 * the User singleton's level chain or a String-keyed map. The leaf helpers locate an operator and
 * mostly read the literal at a fixed offset after it, which assumes one space on each side. The
 * only shared state is the logging flag, plus the User singleton read at evaluation time.
 */
package com.telvaria.tapresort.party.android.predicate;

import android.util.Log;

import com.telvaria.tapresort.party.android.User;
import com.telvaria.tapresort.party.android.beans.BuildingBean;
import com.telvaria.tapresort.party.android.beans.BuildingLevel;
import com.telvaria.tapresort.party.android.beans.UserLevel;
import com.telvaria.tapresort.party.android.comparators.BuildingDynamicCompartor;
import com.telvaria.tapresort.party.android.comparators.BuildingMultiAttributeCompartor;
import com.telvaria.tapresort.party.android.comparators.BuildingSortDescriptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Holds no state besides the logging flag, so one instance can evaluate any number of predicates
 * in turn. Results still depend on the User singleton at the moment of each call.
 */
public class PredicateEvaluator {
	/**
	 * Private, hard-coded to false, and has no setter, so every Log.d trace below is skipped. The
	 * Log.e calls for unparsable numbers in evaluateInUserLevel are not gated by it.
	 */
	private boolean isLogingOn = false;

	/**
	 * Returns the buildings that pass componentDisplay's "filter" and are not hidden from the
	 * shop. They are ordered by description, then by the first matching conditional sort or by
	 * plain "sortKeys", and finally cut by "offset" and "limit". The returned list is a fresh
	 * ArrayList rather than a view of the input.
	 */
	public ArrayList<BuildingBean> evaluateSection(
			ArrayList<BuildingBean> buildings,
			HashMap<String, Object> componentDisplay) {
		// Collects matches in input order. It stays empty when there is no "filter" key, so such a
		// section yields an empty list whatever its sort or paging keys say.
		ArrayList<BuildingBean> refList = new ArrayList<BuildingBean>();
		
		if (componentDisplay.containsKey("filter")) {
			String filter = componentDisplay.get("filter").toString(); 
			// Splitting on OR first gives AND the higher precedence: "a and b or c" becomes ["a
			// and b", "c"], and the first part is later split on AND. Only all-lowercase or
			// all-uppercase connectives with one space on each side are recognised.
			String[] predicates = filter.split("( or )|( OR )");

			int size = buildings.size();

			BuildingBean building;
			boolean predicateResult, andResultTemp;
			String predicate;
			int predicateSize = predicates.length;

			if (isLogingOn) {
				Log.d("predicate", "FILTER: " + filter + "   Size: " + size);
			}

			// Each building starts at false and turns true once any OR part holds, so the outcome
			// is a plain disjunction over the parts.
			for (int i = 0; i < size; i++) {
				building = buildings.get(i);
				predicateResult = false;

				for (int j = 0; j < predicateSize; j++) {
					predicate = predicates[j];
					// A part counts as a conjunction only if it contains a spaced and/AND.
					// Otherwise it is a single atomic predicate.
					if (predicate.contains(" and ")
							|| predicate.contains(" AND ")) {
						String[] andPredicates = predicate.split("( and )|( AND )");
						int andPredicateSize = andPredicates.length;
						andResultTemp = true;

						// Stops at the first false conjunct, so the remaining conjuncts of that
						// part are not evaluated for this building.
						for (int k = 0; k < andPredicateSize; k++) {
							predicate = andPredicates[k];
							// Strips at most one leading and one trailing space to meet
							// evaluatePredicate's no-surrounding-whitespace rule. The split regex
							// already consumes the single spaces around each connective, so this
							// only affects doubled spaces.
							if (predicate.startsWith(" "))
								predicate = predicate.substring(1);
							if (predicate.endsWith(" "))
								predicate = predicate.substring(0,
										predicate.lastIndexOf(" "));

							if (andResultTemp
									&& evaluatePredicate(building, predicate,
											null))
								andResultTemp = true;
							else
								andResultTemp = false;
							if (!andResultTemp)
								break;
						}
						// Folds the conjunction into the running OR result. A true earlier part
						// keeps the result true even when this conjunction fails.
						if (predicateResult || andResultTemp)
							predicateResult = true;
						else
							predicateResult = false;
					} else {

						if (isLogingOn) {
							Log.d("predicate",
									"OR/Single Predicate found in Section Predicate + FilterSize: "
											+ predicateSize);
						}

						if (predicate.startsWith(" "))
							predicate = predicate.substring(1);
						if (predicate.endsWith(" "))
							predicate = predicate.substring(0,
									predicate.lastIndexOf(" "));

						// The || short-circuits, so once an earlier part is true the remaining
						// single predicates are not evaluated for this building. Conjunction
						// parts, by contrast, are still evaluated.
						if (predicateResult
								|| evaluatePredicate(building, predicate, null))
							predicateResult = true;
						else
							predicateResult = false;
					}
				}
				// hideFromShop is a Boolean object. A building is kept only when the filter
				// matched and the flag is explicitly false, so a null flag excludes it just as
				// true does.
				if (predicateResult && building.hideFromShop != null && !building.hideFromShop)
					refList.add(building);
			}

			if (isLogingOn) {
				Log.d("predicate", "Filtered Objects: " + refList.size());
			}
		}
		
		// Sorting is skipped for an empty result, so the sort-key arrays are not read in that
		// case.
		if (refList.size()>0) {
			
			// Baseline ordering by description, ascending. Collections.sort is stable, so any
			// multi-attribute sort below keeps this alphabetical order among buildings it treats
			// as equal.
			BuildingDynamicCompartor nameBasedSorter = new BuildingDynamicCompartor();
			nameBasedSorter.setDescriptor(new BuildingSortDescriptor("building.description", true));
			Collections.sort(refList, nameBasedSorter);
			
			boolean sorted = false;
			
			// "conditionalSorts" is read as an Object[] of maps, each with a "predicate" string
			// and a "sortKeys" array. The rules are tried in array order.
			if (componentDisplay.containsKey("conditionalSorts")) {
				Object[] predicates = (Object[])componentDisplay.get("conditionalSorts");
	
				int size = predicates.length;
				for (int i=0; i<size; i++) {
	
					@SuppressWarnings("unchecked")
					HashMap<String,Object> temp = (HashMap<String,Object>)predicates[i];
	
					String predicate = temp.get("predicate").toString();
	
					// Evaluated with no building and no category. The condition can depend on the
					// user or the user's level, such as "$user.level.levelAsInt >= 5", but not on
					// any one building.
					if (evaluatePredicate(null, predicate, null)) {
						Object[] sortKeys = (Object[])temp.get("sortKeys");
						ArrayList<BuildingSortDescriptor> sortDescriptors = this.arrayToSortDescriptors(sortKeys);
	
						Collections.sort(refList, new BuildingMultiAttributeCompartor(sortDescriptors));
	
						sorted = true; //Sorted in Predicate evaluation
						// Only the first matching rule applies. The flag then stops the plain
						// "sortKeys" fallback below from re-sorting the list.
						break;
					}
				}
			}
	
			// Fallback used when no conditional rule matched or none were given. Without either
			// key, the list keeps the description order.
			if (componentDisplay.containsKey("sortKeys") && !sorted) {
				Object[] sortKeys = (Object[])componentDisplay.get("sortKeys");
				ArrayList<BuildingSortDescriptor> sortDescriptors = this.arrayToSortDescriptors(sortKeys);
				Collections.sort(refList, new BuildingMultiAttributeCompartor(sortDescriptors));
			}
		}
		// Paging treats "offset" as the start index and "limit" as the exclusive end index handed
		// to subList, not as a count. With 10 matches, offset 3 and limit 5, subList(3, 5) returns
		// the 4th and 5th buildings.
		int limit, offset;
		
		offset = 0;
		limit = refList.size();
		// Both values are cast directly to Integer, so the map must hold Integer objects under
		// these keys.
		if (componentDisplay.containsKey("limit"))
			limit = (Integer)componentDisplay.get("limit");
		if (componentDisplay.containsKey("offset"))
			offset = (Integer)componentDisplay.get("offset");
		
		// A negative offset starts at the front. An offset at or past the end is pulled back to
		// the last index: 10 matches with offset 25 give offset 9.
		if (offset < 0) 
			offset = 0;
		if (offset >= refList.size()) 
			offset = refList.size() - 1;
		
		// A negative limit becomes 0. A limit past the end is cut to the list size, so a missing
		// or large limit keeps everything from offset onward.
		if (limit < 0) 
			limit = 0;
		if (limit >= refList.size()) 
			limit = refList.size();
		
		ArrayList<BuildingBean> finalList = new ArrayList<BuildingBean>();
		// The guard is needed because an empty list has had offset pushed to -1 by the clamp
		// above. subList rejects a start past its end, so configurations must keep offset at or
		// below the clamped limit. addAll copies the slice, so the result does not share storage
		// with refList.
		if (refList.size()>0)
			finalList.addAll(refList.subList(offset, limit));
		return finalList;
	}

	/**
	 * Returns the buildings that satisfy subfilters' "Predicate" string, using the same OR/AND
	 * evaluation as evaluateSection. There is no hideFromShop check, no sorting and no paging, and
	 * input order is kept.
	 */
	public ArrayList<BuildingBean> evaluateSubFilter(
			ArrayList<BuildingBean> buildings,
			HashMap<String, Object> subfilters) {
		if (isLogingOn)
			Log.d("buildings", "" + buildings.size());
		ArrayList<BuildingBean> refList = new ArrayList<BuildingBean>();

		// The key here is the capitalised "Predicate", unlike "filter" in evaluateSection. Without
		// it the result is an empty list.
		if (subfilters.containsKey("Predicate")) {
			String filter = subfilters.get("Predicate").toString();
			String[] predicates = filter.split("( or )|( OR )");

			int size = buildings.size();

			BuildingBean building;
			boolean predicateResult, andResultTemp;
			String predicate;
			int predicateSize = predicates.length;

			if (isLogingOn) {
				Log.d("predicate", "FILTER: " + filter + "   Size: " + size);
			}

			for (int i = 0; i < size; i++) {
				building = buildings.get(i);
				predicateResult = false;

				for (int j = 0; j < predicateSize; j++) {
					predicate = predicates[j];
					if (predicate.contains(" and ")
							|| predicate.contains(" AND ")) {
						String[] andPredicates = predicate.split("( and )|( AND )");
						int andPredicateSize = andPredicates.length;
						andResultTemp = true;

						for (int k = 0; k < andPredicateSize; k++) {
							predicate = andPredicates[k];
							if (predicate.startsWith(" "))
								predicate = predicate.substring(1);
							if (predicate.endsWith(" "))
								predicate = predicate.substring(0,
										predicate.lastIndexOf(" "));

							if (andResultTemp
									&& evaluatePredicate(building, predicate,
											null))
								andResultTemp = true;
							else
								andResultTemp = false;
							if (!andResultTemp)
								break;
						}
						if (predicateResult || andResultTemp)
							predicateResult = true;
						else
							predicateResult = false;
					} else {

						if (isLogingOn) {
							Log.d("predicate",
									"OR/Single Predicate found in SUB-Filter Predicate + FilterSize: "
											+ predicateSize);
						}

						if (predicate.startsWith(" "))
							predicate = predicate.substring(1);
						if (predicate.endsWith(" "))
							predicate = predicate.substring(0,
									predicate.lastIndexOf(" "));

						if (predicateResult
								|| evaluatePredicate(building, predicate, null))
							predicateResult = true;
						else
							predicateResult = false;
					}
				}
				// Unlike evaluateSection, hidden buildings are kept; the predicate alone decides.
				if (predicateResult)
					refList.add(building);
			}

			return refList;
		}
		return refList;
	}

	/**
	 * Tests one building against a filter string with the same OR-over-AND splitting and returns
	 * the boolean. It is the only entry point that forwards a category, so category predicates can
	 * only be checked through it.
	 */
	public boolean evaluateDisplayPredicate(BuildingBean building, String filter, String category) {

		// An empty filter splits into one empty part. That part matches no branch of
		// evaluatePredicate, so the result is false.
		String[] predicates = filter.split("( or )|( OR )");

		boolean predicateResult, andResultTemp;
		String predicate;
		int predicateSize = predicates.length;

		predicateResult = false;

		for (int j = 0; j < predicateSize; j++) {
			predicate = predicates[j];
			if (predicate.contains(" and ")
					|| predicate.contains(" AND ")) {
				String[] andPredicates = predicate.split("( and )|( AND )");
				int andPredicateSize = andPredicates.length;
				andResultTemp = true;

				for (int k = 0; k < andPredicateSize; k++) {
					predicate = andPredicates[k];
					if (predicate.startsWith(" "))
						predicate = predicate.substring(1);
					if (predicate.endsWith(" "))
						predicate = predicate.substring(0,
								predicate.lastIndexOf(" "));

					if (andResultTemp
							&& evaluatePredicate(building, predicate,
									category))
						andResultTemp = true;
					else
						andResultTemp = false;
					if (!andResultTemp)
						break;
				}
				if (predicateResult || andResultTemp)
					predicateResult = true;
				else
					predicateResult = false;
			} else {

				if (isLogingOn) {
					Log.d("predicate",
							"OR/Single Predicate found in Display Predicate + FilterSize: "
									+ predicateSize);
				}

				if (predicate.startsWith(" "))
					predicate = predicate.substring(1);
				if (predicate.endsWith(" "))
					predicate = predicate.substring(0,
							predicate.lastIndexOf(" "));

				if (predicateResult
						|| evaluatePredicate(building, predicate, category))
					predicateResult = true;
				else
					predicateResult = false;
			}
		}
		return predicateResult;
	}

	/**
	 * Predicate is expected not to start or end with <code>[Whitespace]</code>
	 * @param building
	 * @param predicate
	 * @param category 
	 * @return
	 */
	private boolean evaluatePredicate(BuildingBean building, String predicate, String category) {
		// Dispatches one atomic predicate on its text in a fixed order: building paths, the
		// constant 1 == 1, $user paths, category, then anything mentioning level. The order
		// matters because the later tests are looser: "$user.level..." also contains "level", so
		// $user must be tried first. Text that matches no branch yields false.
		boolean result = false;
		
		if (predicate.startsWith("building")) {
			// Drops everything up to the first dot, so "building.getBaseLevel.costInCash >= 100"
			// becomes "getBaseLevel.costInCash >= 100".
			predicate = predicate.substring(predicate.indexOf(".")+1); //pass on the token
			String token; 
			
			// If a further dot remains, the segment before it becomes the token and the rest is
			// passed down: token "getBaseLevel", predicate "costInCash >= 100". Without a dot, the
			// token is cut one character before the first operator found, which assumes a space
			// there. So "hasPurchased == false" gives token "hasPurchased" while the predicate
			// stays whole. Two-character operators are searched before "=", ">" and "<" because
			// each of them contains one of those.
			if (predicate.contains(".")) {
				token = predicate.substring(0,predicate.indexOf("."));
				predicate = predicate.substring(predicate.indexOf(".")+1);
			}
			else {
				//search for a token that will work for the predicate.
				if (predicate.contains("=="))
					token = predicate.substring(0,predicate.indexOf("==")-1);
				else if (predicate.contains(">="))
					token = predicate.substring(0,predicate.indexOf(">=")-1);
				else if (predicate.contains("=>"))
					token = predicate.substring(0,predicate.indexOf("=>")-1);
				else if (predicate.contains("!="))
					token = predicate.substring(0,predicate.indexOf("!=")-1);
				else if (predicate.contains("<>"))
					token = predicate.substring(0,predicate.indexOf("<>")-1);
				else if (predicate.contains("<="))
					token = predicate.substring(0,predicate.indexOf("<=")-1);
				else if (predicate.contains("=<"))
					token = predicate.substring(0,predicate.indexOf("=<")-1);
				else if (predicate.contains("="))
					token = predicate.substring(0,predicate.indexOf("=")-1);
				else if (predicate.contains(">"))
					token = predicate.substring(0,predicate.indexOf(">")-1);
				else if (predicate.contains("<"))
					token = predicate.substring(0,predicate.indexOf("<")-1);
				else if (predicate.contains(" "))
					token = predicate.substring(0,predicate.indexOf(" "));
				else
					token = predicate;
				
				if (token.contains(" "))
					token.replaceAll(" ", "");
				
			}
			// The predicate is either the text after the token's dot or, in the no-dot case, the
			// whole comparison including the token name. The comparison helpers find the operator
			// and literal by searching, so the leading name does no harm.
			result = evaluateBuilding(building, token, predicate);
		}		
        else if (predicate.equals("1 == 1") || predicate.equals("1==1")) {
                // Constant-true predicate, accepted with or without spaces.
                result = true;
        }

		else if (predicate.contains("$user")) { 
			// Cuts everything up to and including "user.", so "$user.level.levelAsInt >= 5"
			// becomes "level.levelAsInt >= 5".
			predicate = predicate.substring(predicate.indexOf("user.")+"user.".length()); //pass on the token
			String token; 
			
			// Only a "level." path splits at the dot, giving token "level" and predicate
			// "levelAsInt >= 5". Other user fields take the operator search: "cashOnHand > 500"
			// gives token "cashOnHand" and keeps the whole comparison.
			if (predicate.contains("level.")) {
				token = predicate.substring(0,predicate.indexOf("."));
				predicate = predicate.substring(predicate.indexOf(".")+1);
			}
			else { //search for a token that will work for the predicate.
				if (predicate.contains("=="))
					token = predicate.substring(0,predicate.indexOf("==")-1);
				else if (predicate.contains(">="))
					token = predicate.substring(0,predicate.indexOf(">=")-1);
				else if (predicate.contains("=>"))
					token = predicate.substring(0,predicate.indexOf("=>")-1);
				else if (predicate.contains("!="))
					token = predicate.substring(0,predicate.indexOf("!=")-1);
				else if (predicate.contains("<>"))
					token = predicate.substring(0,predicate.indexOf("<>")-1);
				else if (predicate.contains("<="))
					token = predicate.substring(0,predicate.indexOf("<=")-1);
				else if (predicate.contains("=<"))
					token = predicate.substring(0,predicate.indexOf("=<")-1);
				else if (predicate.contains("="))
					token = predicate.substring(0,predicate.indexOf("=")-1);
				else if (predicate.contains(">"))
					token = predicate.substring(0,predicate.indexOf(">")-1);
				else if (predicate.contains("<"))
					token = predicate.substring(0,predicate.indexOf("<")-1);
				else if (predicate.contains(" "))
					token = predicate.substring(0,predicate.indexOf(" "));
				else
					token = predicate;
				
				if (token.contains(" "))
					token.replaceAll(" ", "");
				
			}
			
			// evaluateInUser reads the User singleton itself. The building is forwarded only so a
			// levelAsInt comparison can use that building's unlock level.
			result = evaluateInUser(building,token,predicate);
		}
		else if (predicate.startsWith("category")) { 
			// Skips "category" plus one character, so "category == 'shops'" hands "== 'shops'" to
			// evaluateString, which compares it with the category argument. That argument is null
			// on every call except those from evaluateDisplayPredicate.
			result = evaluateString(category, predicate.substring("category".length()+1));
		}
		else if (predicate.contains("level")) {
			// Catches predicates on the current user level that do not use $user, such as
			// "level.xpNeeded >= 100", which is cut to "xpNeeded >= 100". Any other text that
			// merely contains "level" also lands here.
			predicate = predicate.substring(predicate.indexOf("level.")+"level.".length()); //pass on the token
			String token; 
			
			// A "+" is checked first, so "levelAsInt + 1 >= 5" yields token "levelAsInt" instead
			// of the text up to the operator.
			if (predicate.contains("+"))
				token = predicate.substring(0,predicate.indexOf("+")-1);
			else if (predicate.contains("=="))
				token = predicate.substring(0,predicate.indexOf("==")-1);
			else if (predicate.contains(">="))
				token = predicate.substring(0,predicate.indexOf(">=")-1);
			else if (predicate.contains("=>"))
				token = predicate.substring(0,predicate.indexOf("=>")-1);
			else if (predicate.contains("!="))
				token = predicate.substring(0,predicate.indexOf("!=")-1);
			else if (predicate.contains("<>"))
				token = predicate.substring(0,predicate.indexOf("<>")-1);
			else if (predicate.contains("<="))
				token = predicate.substring(0,predicate.indexOf("<=")-1);
			else if (predicate.contains("=<"))
				token = predicate.substring(0,predicate.indexOf("=<")-1);
			else if (predicate.contains("="))
				token = predicate.substring(0,predicate.indexOf("=")-1);
			else if (predicate.contains(">"))
				token = predicate.substring(0,predicate.indexOf(">")-1);
			else if (predicate.contains("<"))
				token = predicate.substring(0,predicate.indexOf("<")-1);
			else if (predicate.contains(" "))
				token = predicate.substring(0,predicate.indexOf(" "));
			else
				token = predicate;
			if (token.contains(" "))
				token.replaceAll(" ", "");
				
			// Evaluated against the level object that the User singleton holds at call time.
			result = evaluateInUserLevel(building, User.getInstance().level, token, predicate);
		}
		
		return result;
	}
	
	/**
	 * Maps a building field name to its comparison: maps go to evaluateInMap, the base level to
	 * evaluateInBuildingLevel, flags are read by keyword, strings go to evaluateString and
	 * footprint sizes to evaluateIntegralValues. Tokens match case-insensitively except
	 * footprintSize. An unknown token returns false.
	 */
	private boolean evaluateBuilding(BuildingBean building, String token, String predicate) {
		boolean result = false;
		
		// The rest of the path is a map key plus a comparison, e.g. "sortOrder.intValue == 3".
		// evaluateInMap drops the ".intValue" suffix before the lookup.
		if ("extraShopInfo".equalsIgnoreCase(token)) {
			result = evaluateInMap(building.extraShopInfo, predicate);
		}
		else if ("getBaseLevel".equalsIgnoreCase(token)) {
			String token1;
			
			// Same token split as in evaluatePredicate, one level deeper. "costInCash >= 100" has
			// no dot, so token1 becomes "costInCash" and the full comparison is passed on.
			if (predicate.contains(".")) {
				token1 = predicate.substring(0,predicate.indexOf("."));
				predicate = predicate.substring(predicate.indexOf(".")+1);
			}
			else { //search for a token that will work for the predicate.
				if (predicate.contains("=="))
					token1 = predicate.substring(0,predicate.indexOf("==")-1);
				else if (predicate.contains(">="))
					token1 = predicate.substring(0,predicate.indexOf(">=")-1);
				else if (predicate.contains("=>"))
					token1 = predicate.substring(0,predicate.indexOf("=>")-1);
				else if (predicate.contains("!="))
					token1 = predicate.substring(0,predicate.indexOf("!=")-1);
				else if (predicate.contains("<>"))
					token1 = predicate.substring(0,predicate.indexOf("<>")-1);
				else if (predicate.contains("<="))
					token1 = predicate.substring(0,predicate.indexOf("<=")-1);
				else if (predicate.contains("=<"))
					token1 = predicate.substring(0,predicate.indexOf("=<")-1);
				else if (predicate.contains(">"))
					token1 = predicate.substring(0,predicate.indexOf(">")-1);
				else if (predicate.contains("<"))
					token1 = predicate.substring(0,predicate.indexOf("<")-1);
				else if (predicate.contains("="))
					token1 = predicate.substring(0,predicate.indexOf("=")-1);
				else if (predicate.contains(" "))
					token1 = predicate.substring(0,predicate.indexOf(" "));
				else
					token1 = predicate;
				
				if (token1.contains(" "))
					token1.replaceAll(" ", "");
				
			}
			
			// The comparison runs on the level returned by getBaseLevel, not on the building
			// itself.
			result = evaluateInBuildingLevel(building.getBaseLevel(), token1, predicate);			
		}
		else if ("hasPurchased".equalsIgnoreCase(token)) {
			// Flags are tested by keyword, and the operator itself is ignored. The flag must be
			// false if the text contains FALSE, false, False, NO or no, or ends in 0; otherwise it
			// must be true. So "hasPurchased == 0" selects unpurchased buildings, while
			// "hasPurchased == 1" or a bare "hasPurchased" selects purchased ones. The flags below
			// follow the same rule.
			if (predicate.contains("FALSE") || predicate.contains("false")
					|| predicate.contains("False") || predicate.endsWith("0") 
					|| predicate.contains("NO") || predicate.contains("no")) {
				if (!building.hasPurchased)
					result = true;
				else 
					result = false;
			}
			else {
				if (building.hasPurchased)
					result = true;
				else
					result = false;
			}
		}
		else if ("newThisSession".equalsIgnoreCase(token)) {
			if (predicate.contains("FALSE") || predicate.contains("false")
					|| predicate.contains("False") || predicate.endsWith("0") 
					|| predicate.contains("NO") || predicate.contains("no")) {
				if (!building.newThisSession)
					result = true;
				else 
					result = false;
			}
			else {
				if (building.newThisSession)
					result = true;
				else
					result = false;
			}
		}
		else if ("canBeVisited".equalsIgnoreCase(token)) {
			if (predicate.contains("FALSE") || predicate.contains("false")
					|| predicate.contains("False") || predicate.endsWith("0") 
					|| predicate.contains("NO") || predicate.contains("no")) {
				if (!building.canBeVisited)
					result = true;
				else 
					result = false;
			}
			else {
				if (building.canBeVisited)
					result = true;
				else
					result = false;
			}
		}
		else if ("hideFromShop".equalsIgnoreCase(token)) {
			if (predicate.contains("FALSE") || predicate.contains("false")
					|| predicate.contains("False") || predicate.endsWith("0") 
					|| predicate.contains("NO") || predicate.contains("no")) {
				if (!building.hideFromShop)
					result = true;
				else 
					result = false;
			}
			else {
				if (building.hideFromShop)
					result = true;
				else
					result = false;
			}
		}
		else if ("isAquatic".equalsIgnoreCase(token)) {
			if (predicate.contains("FALSE") || predicate.contains("false")
					|| predicate.contains("False") || predicate.endsWith("0") 
					|| predicate.contains("NO") || predicate.contains("no")) {
				if (!building.isAquatic)
					result = true;
				else 
					result = false;
			}
			else {
				if (building.isAquatic)
					result = true;
				else
					result = false;
			}
		}
		else if ("isDeleted".equalsIgnoreCase(token)) {
			if (predicate.contains("FALSE") || predicate.contains("false")
					|| predicate.contains("False") || predicate.endsWith("0") 
					|| predicate.contains("NO") || predicate.contains("no")) {
				if (!building.isDeleted)
					result = true;
				else 
					result = false;
			}
			else {
				if (building.isDeleted)
					result = true;
				else
					result = false;
			}
		}
		else if ("isDock".equalsIgnoreCase(token)) {
			if (predicate.contains("FALSE") || predicate.contains("false")
					|| predicate.contains("False") || predicate.endsWith("0") 
					|| predicate.contains("NO") || predicate.contains("no")) {
				if (!building.isDock)
					result = true;
				else 
					result = false;
			}
			else {
				if (building.isDock)
					result = true;
				else
					result = false;
			}
		}
		else if ("isAirport".equalsIgnoreCase(token)) {
			if (predicate.contains("FALSE") || predicate.contains("false")
					|| predicate.contains("False") || predicate.endsWith("0") 
					|| predicate.contains("NO") || predicate.contains("no")) {
				if (!building.isAirport)
					result = true;
				else 
					result = false;
			}
			else {
				if (building.isAirport)
					result = true;
				else
					result = false;
			}
		}
		else if ("buildingDescription".equalsIgnoreCase(token))
			result = evaluateString(building.description, predicate);
		else if ("identifier".equalsIgnoreCase(token))
			result = evaluateString(building.id, predicate);		
		else if ("footprintSize".equals(token)) {
			// footprintSize needs the dotted form, e.g. "footprintSize.width >= 2", which leaves
			// "width >= 2". Width and height are checked in turn, so if the text names both, the
			// height comparison decides.
			if (predicate.contains("width")) {
				result = evaluateIntegralValues(building.footPrintWidth, predicate);
			}
			if (predicate.contains("height")) {
				result = evaluateIntegralValues(building.footPrintHeight, predicate);
			}
		}
		if (isLogingOn) 
			Log.d("predicate", predicate + " = " + result);
		
		return result;
	}
	
	/**
	 * Compares one entry of a String-keyed map with a literal. The key is the text before the
	 * operator with all spaces removed and any ".intValue" suffix dropped. The literal is the text
	 * after the operator and one space, also stripped of spaces. A missing key gives false.
	 * Operators are tried from the two-character forms down to single characters, with BETWEEN
	 * last.
	 */
	private boolean evaluateInMap(HashMap<String, Object> map, String predicate) {
		boolean result = false;
		String key = null;
		Object mapValue = null;
		// "sortOrder.intValue == 3" gives key "sortOrder" and literal "3". The match then uses
		// mapValue.toString(), so both an Integer 3 and a String "3" pass.
		if (predicate.contains("==")) {
			key = predicate.substring(0,predicate.indexOf("=="));
			if (key.contains(" ")) key = key.replaceAll(" ", "");
			if (key.contains("intValue")) key=key.replace(".intValue", "");
			String value = predicate.substring(predicate.indexOf("==") + 3, predicate.length());
			if (value.toString().contains(" ")) value = value.toString().replaceAll(" ", "");
			if (map.containsKey(key)) {
				mapValue = map.get(key); 
				// TRUE and FALSE stand for the integers 1 and 0. equals(0) boxes to Integer, so
				// only an Integer 0 matches, not a Long or a Boolean.
				if ("FALSE".equalsIgnoreCase(value.toString())) {
					if (mapValue.equals(0))
						result = true;
					else
						result = false;
				}
				else if ("TRUE".equalsIgnoreCase(value.toString())) {
					if (mapValue.equals(1))
						result = true;
					else
						result = false;
				}
				else if (mapValue.toString().equals(value)) 
					result = true;
				else
					result = false;
			}
			else
				result = false;
		}
		else if (predicate.contains("=>") || predicate.contains(">=")) {
			if (predicate.contains(">="))
				key = predicate.substring(0,predicate.indexOf(">="));
			else
				key = predicate.substring(0,predicate.indexOf("=>"));
			if (key.contains(" ")) key = key.replaceAll(" ", "");
			if (key.contains("intValue")) key=key.replace(".intValue", "");
			String value;
			if (predicate.contains(">="))
				value = predicate.substring(predicate.indexOf(">=") + 3, predicate.length());
			else
				value = predicate.substring(predicate.indexOf("=>") + 3, predicate.length());
			if (value.toString().contains(" ")) value = value.toString().replaceAll(" ", "");
			if (map.containsKey(key)) {
				mapValue = map.get(key); 
				// Ordering comparisons cast the stored value to Integer and parse the literal with
				// Integer.valueOf. They expect Integer entries and whole-number literals.
				if ((Integer) mapValue>=Integer.valueOf(value.toString()))
					result = true;
				else
					result = false;
			}
			else
				result = false;
		}
		else if (predicate.contains("<=") || predicate.contains("=<")) {
			if (predicate.contains("<="))
				key = predicate.substring(0,predicate.indexOf("<="));
			else
				key = predicate.substring(0,predicate.indexOf("=<"));
			if (key.contains(" ")) key = key.replaceAll(" ", "");
			if (key.contains("intValue")) key=key.replace(".intValue", "");
			String value; 
			if (predicate.contains("<="))
				value = predicate.substring(predicate.indexOf("<=") + 3, predicate.length());
			else
				value = predicate.substring(predicate.indexOf("=<") + 3, predicate.length());
			if (value.toString().contains(" ")) value = value.toString().replaceAll(" ", "");
			if (map.containsKey(key)) {
				mapValue = map.get(key); 
				if ((Integer) mapValue<=Integer.valueOf(value.toString()))
					result = true;
				else
					result = false;
			}
			else
				result = false;
		}
		else if (predicate.contains("!=") || predicate.contains("<>")) {
			if (predicate.contains("!="))
				key = predicate.substring(0,predicate.indexOf("!="));
			else
				key = predicate.substring(0,predicate.indexOf("<>"));
			if (key.contains(" ")) key = key.replaceAll(" ", "");
			if (key.contains("intValue")) key=key.replace(".intValue", "");
			String value; 
			if (predicate.contains("!="))
				value = predicate.substring(predicate.indexOf("!=") + 3, predicate.length());
			else
				value = predicate.substring(predicate.indexOf("<>") + 3, predicate.length());
			if (value.toString().contains(" ")) value = value.toString().replaceAll(" ", "");
			if (map.containsKey(key)) {
				mapValue = map.get(key); 
				// For != a FALSE literal passes when the stored value equals 1, and TRUE passes
				// when it equals 0. NO and no are searched for in the whole predicate, key
				// included. Other literals compare as ints.
				if (value.equals("FALSE") || value.equals("false") 
						|| value.equals("False") || predicate.contains("NO") 
						|| predicate.contains("no")) {
					if (mapValue.equals(1))
						result = true;
					else
						result = false;
				}
				else if ("TRUE".equalsIgnoreCase(value.toString())) {
					if (mapValue.equals(0))
						result = true;
					else
						result = false;
				}
				else if (((Integer) mapValue).intValue()!=Integer.valueOf(value.toString()).intValue())
					result = true;
				else
					result = false;
			}
			else
				result = false;
		}
		else if (predicate.contains("=")) {
			// Reached only when none of the two-character operators matched. The literal starts
			// two characters past the "=", assuming one space.
			key = predicate.substring(0,predicate.indexOf("="));
			if (key.contains(" ")) key = key.replaceAll(" ", "");
			if (key.contains("intValue")) key=key.replace(".intValue", "");
			String value = predicate.substring(predicate.indexOf("=") + 2, predicate.length());
			if (value.toString().contains(" ")) value = value.toString().replaceAll(" ", "");
			if (map.containsKey(key)) {
				mapValue = map.get(key); 
				// The plain-literal case here uses mapValue.equals(value) with a String. Unlike
				// "==", it succeeds only when the map stores that exact String; an Integer 3 does
				// not equal "3".
				if (value.equals("FALSE") || value.equals("false") 
						|| value.equals("False") || predicate.contains("NO") 
						|| predicate.contains("no")) {
					if (mapValue.equals(0))
						result = true;
					else
						result = false;
				}
				else if (value.equals("TRUE") || value.equals("true")
						|| value.equals("True")) {
					if (mapValue.equals(1))
						result = true;
					else
						result = false;
				}
				else if (mapValue.equals(value)) 
					result = true;
				else
					result = false;
			}
			else
				result = false;
		}
		else if (predicate.contains(">")) {
			key = predicate.substring(0,predicate.indexOf(">"));
			if (key.contains(" ")) key = key.replaceAll(" ", "");
			if (key.contains("intValue")) key=key.replace(".intValue", "");
			String value = predicate.substring(predicate.indexOf(">") + 2, predicate.length());
			if (value.toString().contains(" ")) value = value.toString().replaceAll(" ", "");
			// Only this branch also requires a non-null stored value before the cast. A null value
			// gives false.
			if (map.containsKey(key) && map.get(key)!=null) {
				mapValue = map.get(key); 
				if ((Integer) mapValue>Integer.valueOf(value.toString()))
					result = true;
				else
					result = false;
			}
			else
				result = false;
		}
		else if (predicate.contains("<")) {
			key = predicate.substring(0,predicate.indexOf("<"));
			if (key.contains(" ")) key = key.replaceAll(" ", "");
			if (key.contains("intValue")) key=key.replace(".intValue", "");
			String value = predicate.substring(predicate.indexOf("<") + 2, predicate.length());
			if (value.toString().contains(" ")) value = value.toString().replaceAll(" ", "");
			if (map.containsKey(key)) {
				mapValue = map.get(key); 
				if ((Integer) mapValue<Integer.valueOf(value.toString()))
					result = true;
				else
					result = false;
			}
			else
				result = false;
		}
		else if (predicate.contains(" BETWEEN ") || predicate.contains(" between ")) {
			// BETWEEN comes last because its bounds contain no comparison operator. "bonus BETWEEN
			// {2 , 5}" gives key "bonus" and bounds 2 and 5, compared as ints and inclusive on
			// both ends.
			if (predicate.contains(" BETWEEN "))
				key  = predicate.substring(0,predicate.indexOf(" BETWEEN "));
			else
				key  = predicate.substring(0,predicate.indexOf(" between "));
			if (key.contains(" ")) key = key.replaceAll(" ", "");
			if (key.contains("intValue")) key=key.replace(".intValue", "");
			String value1 = predicate.substring(predicate.indexOf("{") + 1, predicate.indexOf(",") - 1);
			String value2 = predicate.substring(predicate.indexOf(",") + 2, predicate.indexOf("}"));
			if (value1.toString().contains(" ")) value1 = value1.toString().replaceAll(" ", "");
			if (value2.toString().contains("")) value2 = value2.toString().replaceAll(" ", "");
			if (map.containsKey(key)) {
				mapValue = map.get(key); 
				if ((Integer) mapValue>=Integer.valueOf(value1.toString()) && (Integer) mapValue<=Integer.valueOf(value2.toString()))
					result = true;
				else
					result = false;
			}
			else result = false;
		}
		if (isLogingOn) 
			Log.d("predicate", key + "->" + mapValue + ", "+ predicate + " = " + result);
		return result;
	}
	
	/**
	 * Dispatches a BuildingLevel field name to its comparison. Most tokens match
	 * case-insensitively, but "building" and "nextUpgrade" must match exactly and recurse into the
	 * level's building or its next upgrade. profitPerVisitor and profitPerVisitorV2 both read
	 * profitPerVisitor. An unknown token gives false.
	 */
	private boolean evaluateInBuildingLevel(BuildingLevel buildingLevel, String token, String predicate) {
		boolean result = false;
		
		if ("allCategoryBonuses".equalsIgnoreCase(token))
			result = evaluateInMap(buildingLevel.allCategoryBonuses, predicate);
		else if ("unlockedAtLevel".equalsIgnoreCase(token))
			result = evaluateIntegralValues(buildingLevel.unlockAtLevel, predicate);
		else if ("xpGained".equalsIgnoreCase(token))
			result = evaluateIntegralValues(buildingLevel.xpGained, predicate);
		else if ("costInCash".equalsIgnoreCase(token))
			result = evaluateIntegralValues(buildingLevel.costInCash,predicate);
		else if ("costInShells".equalsIgnoreCase(token))
			result = evaluateIntegralValues(buildingLevel.costInShells, predicate);
		else if ("profitPerVisitor".equalsIgnoreCase(token))
			result = evaluateIntegralValues(buildingLevel.profitPerVisitor, predicate);
		else if ("profitPerVisitorV2".equalsIgnoreCase(token))
			result = evaluateIntegralValues(buildingLevel.profitPerVisitor, predicate);
		else if ("inUseDuration".equalsIgnoreCase(token))
			result = evaluateIntegralValues(buildingLevel.inUseDuration, predicate);
		else if ("fastUpgradeCostInShells".equalsIgnoreCase(token))
			result = evaluateIntegralValues(buildingLevel.fastUpgradeCostInShells, predicate);
		else if ("fastUpgradeCostInCash".equalsIgnoreCase(token))
			result = evaluateIntegralValues(buildingLevel.fastUpgradeCostInCash, predicate);
		else if ("constructionDuration".equalsIgnoreCase(token))
			result = evaluateIntegralValues(buildingLevel.constructionDuraion, predicate);
		else if ("buildingLevelNumber".equalsIgnoreCase(token))
			result = evaluateIntegralValues(buildingLevel.buildingLevelNumber, predicate);
		else if ("building".equals(token)) {
			String token1;
			
			// Leads from a level back to its owning building. With "isAquatic == true", no dot
			// remains, so token1 becomes "isAquatic" and evaluateBuilding tests
			// buildingLevel.building. The two methods recurse along the dotted path until a leaf
			// field is reached.
			if (predicate.contains(".")) {
				token1 = predicate.substring(0,predicate.indexOf("."));
				predicate = predicate.substring(predicate.indexOf(".")+1);
			}
			else {
				//Search for a token that will work for the predicate
				if (predicate.contains("=="))
					token1 = predicate.substring(0,predicate.indexOf("==")-1);
				else if (predicate.contains(">="))
					token1 = predicate.substring(0,predicate.indexOf(">=")-1);
				else if (predicate.contains("=>"))
					token1 = predicate.substring(0,predicate.indexOf("=>")-1);
				else if (predicate.contains("!="))
					token1 = predicate.substring(0,predicate.indexOf("!=")-1);
				else if (predicate.contains("<>"))
					token1 = predicate.substring(0,predicate.indexOf("<>")-1);
				else if (predicate.contains("<="))
					token1 = predicate.substring(0,predicate.indexOf("<=")-1);
				else if (predicate.contains("=<"))
					token1 = predicate.substring(0,predicate.indexOf("=<")-1);
				else if (predicate.contains("="))
					token1 = predicate.substring(0,predicate.indexOf("=")-1);
				else if (predicate.contains(">"))
					token1 = predicate.substring(0,predicate.indexOf(">")-1);
				else if (predicate.contains("<"))
					token1 = predicate.substring(0,predicate.indexOf("<")-1);
				else if (predicate.contains(" "))
					token1 = predicate.substring(0,predicate.indexOf(" "));
				else 
					token1 = predicate;
				if (token1.contains(" ")) 
					token1.replaceAll(" ", "");
			}
			
			result = this.evaluateBuilding(buildingLevel.building, token1, predicate);
			
		}
		else if ("buildingLevelDescription".equalsIgnoreCase(token))
			result = evaluateString(buildingLevel.description, predicate);
		else if ("catagoryBonuses".equalsIgnoreCase(token)) {
			// Copies the entries into a HashMap<String,Object>, the type evaluateInMap takes. The
			// level's own map is left unchanged.
			HashMap<String,Object> temp = new HashMap<String,Object>();
			for (String key : buildingLevel.catagoryBonuses.keySet()) {
				temp.put(key, buildingLevel.catagoryBonuses.get(key));
			}
			result = evaluateInMap(temp, predicate);
		}
		else if ("peopleAttracted".equalsIgnoreCase(token))
			result = evaluateIntegralValues(buildingLevel.peopleAttracted, predicate);
		else if ("nextUpgrade".equals(token)) {
			// Recurses into the following level. "building.getBaseLevel.nextUpgrade.costInCash >
			// 500" arrives here as token "nextUpgrade" with "costInCash > 500", so the next
			// level's cost is compared. nextUpgrade must be non-null.
			String token1;
			
			if (predicate.contains(".")) {
				token1 = predicate.substring(0,predicate.indexOf("."));
				predicate = predicate.substring(predicate.indexOf(".")+1);
			}
			else {
				//Search for a token that will work for the predicate
				if (predicate.contains("=="))
					token1 = predicate.substring(0,predicate.indexOf("==")-1);
				else if (predicate.contains(">="))
					token1 = predicate.substring(0,predicate.indexOf(">=")-1);
				else if (predicate.contains("=>"))
					token1 = predicate.substring(0,predicate.indexOf("=>")-1);
				else if (predicate.contains("!="))
					token1 = predicate.substring(0,predicate.indexOf("!=")-1);
				else if (predicate.contains("<>"))
					token1 = predicate.substring(0,predicate.indexOf("<>")-1);
				else if (predicate.contains("<="))
					token1 = predicate.substring(0,predicate.indexOf("<=")-1);
				else if (predicate.contains("=<"))
					token1 = predicate.substring(0,predicate.indexOf("=<")-1);
				else if (predicate.contains(">"))
					token1 = predicate.substring(0,predicate.indexOf(">")-1);
				else if (predicate.contains("<"))
					token1 = predicate.substring(0,predicate.indexOf("<")-1);
				else if (predicate.contains("="))
					token1 = predicate.substring(0,predicate.indexOf("=")-1);
				else if (predicate.contains(" "))
					token1 = predicate.substring(0,predicate.indexOf(" "));
				else 
					token1 = predicate;
				if (token1.contains(" ")) 
					token1.replaceAll(" ", "");
				
			}
			
			result = this.evaluateInBuildingLevel(buildingLevel.nextUpgrade, token1, predicate);
		}
		return result;		
	}
	
	/**
	 * Compares a numeric attribute with the literal after the operator. The literal starts 3
	 * characters past a two-character operator and 2 past a single one, so "costInCash >= 100"
	 * yields "100" and the literal may not carry extra spaces. Ordering tests branch on Integer,
	 * then Double, and otherwise cast to Long, so the attribute must be one of those three boxed
	 * types.
	 */
	private boolean evaluateIntegralValues(Object attributeValue,
			String predicate) {
		boolean result = false;

		if (predicate.contains("==")) {
			// Equality compares text, not numbers. An Integer 5 matches "== 5", but a Double 5.0
			// prints as "5.0" and does not.
			String predicateValue = predicate.substring(predicate.indexOf("==") + 3, predicate.length());
			if (attributeValue.toString().equals(predicateValue))
				result = true;
			else 
				result = false;
		}
		else if (predicate.contains("=>") || predicate.contains(">=")) {
			String predicateValue;
			if (predicate.contains("=>"))
				predicateValue = predicate.substring(predicate.indexOf("=>") + 3, predicate.length());
			else 
				predicateValue = predicate.substring(predicate.indexOf(">=") + 3, predicate.length());

			if(attributeValue instanceof Integer) {
				if((Integer)attributeValue >= Integer.valueOf(predicateValue.toString()))
					result = true;
				else
					result = false;
			}
			else if (attributeValue instanceof Double) {
				if ((Double)attributeValue >= Double.valueOf(predicateValue.toString()))
					result = true;
				else 
					result = false;
			}
			else {
				if ((Long)attributeValue >= Long.valueOf(predicateValue.toString())) 
					result = true;
				else 
					result = false;
			}
		}
		else if (predicate.contains("<=") || predicate.contains("=<")) {
			String predicateValue;
			if (predicate.contains("<="))
				predicateValue = predicate.substring(predicate.indexOf("<=") + 3, predicate.length());
			else 
				predicateValue = predicate.substring(predicate.indexOf("=<") + 3, predicate.length());

			if (attributeValue instanceof Integer) {
				if ((Integer)attributeValue <= Integer.valueOf(predicateValue.toString())) 
					result = true;
				else
					result = false;
			}
			else if (attributeValue instanceof Double) {
				if ((Double)attributeValue <= Double.valueOf(predicateValue.toString())) 
					result = true;
				else
					result = false;
			}
			else {
				if ((Long)attributeValue <= Long.valueOf(predicateValue.toString())) 
					result = true;
				else
					result = false;
			}
		}
		else if (predicate.contains("<>") || predicate.contains("!=")) {
			String predicateValue;
			if (predicate.contains("<>"))
				predicateValue = predicate.substring(predicate.indexOf("<>") + 3, predicate.length());
			else
				predicateValue = predicate.substring(predicate.indexOf("!=") + 3, predicate.length());

			if (attributeValue instanceof Integer) {
				if (((Integer) attributeValue).intValue() != Integer.valueOf(predicateValue.toString()).intValue()) 
					result = true;
				else
					result = false;
			}
			else if (attributeValue instanceof Double) {
				if (((Double) attributeValue).doubleValue() != Double.valueOf(predicateValue.toString()).doubleValue()) 
					result = true;
				else 
					result = false;
			}
			else {
				if (((Long) attributeValue).longValue() != Long.valueOf(predicateValue.toString()).longValue()) 
					result = true;
				else 
					result = false;
			}
		}
		else if (predicate.contains("=")) {
			// Reached only when no two-character operator matched. It uses the same text
			// comparison as "==".
			String predicateValue = predicate.substring(predicate.indexOf("=") + 2, predicate.length());

			if (attributeValue.toString().equals(predicateValue)) 
				result = true;
			else 
				result = false;
		}
		else if (predicate.contains(">")) {
			String predicateValue = predicate.substring(predicate.indexOf(">") + 2, predicate.length());

			if (attributeValue instanceof Integer) {
				if ((Integer)attributeValue > Integer.valueOf(predicateValue.toString())) 
					result = true;
				else 
					result = false;
			}
			else if (attributeValue instanceof Double) {
				if ((Double)attributeValue > Double.valueOf(predicateValue.toString())) 
					result = true;
				else 
					result = false;
			}
			else {
				if ((Long)attributeValue > Long.valueOf(predicateValue.toString())) 
					result = true;
				else 
					result = false;
			}		
		}
		else if (predicate.contains("<")) {
			String predicateValue = predicate.substring(predicate.indexOf("<") + 2, predicate.length());

			if (attributeValue instanceof Integer) {
				if ((Integer)attributeValue < Integer.valueOf(predicateValue.toString())) 
					result = true;
				else 
					result = false;
			}
			else if (attributeValue instanceof Double) {
				if ((Double)attributeValue < Double.valueOf(predicateValue.toString())) 
					result = true;
				else 
					result = false;
			}
			else {
				if ((Long)attributeValue < Long.valueOf(predicateValue.toString())) 
					result = true;
				else 
					result = false;
			}
		}
		else if (predicate.contains(" BETWEEN ") || predicate.contains(" between ")) {
			// BETWEEN bounds use the "{low , high}" layout and are compared numerically, inclusive on
			// both ends.
			String value1 = predicate.substring(predicate.indexOf("{") + 1, predicate.indexOf(",") - 1);
			String value2 = predicate.substring(predicate.indexOf(",") + 2, predicate.indexOf("}"));
			
			// Number.doubleValue lets any numeric attribute type use BETWEEN, unlike the typed
			// branches above. With "{2 , 5}", a value of 5 passes and 5.5 does not.
			if (((Number)attributeValue).doubleValue()>=Double.valueOf(value1.toString()) && ((Number)attributeValue).doubleValue()<=Double.valueOf(value2.toString()))
				result = true;
			else 
				result = false;
			
		}
		return result;
	}

	/**
	 * Compares a string attribute with a quoted literal, taken between the first and last single
	 * quote, so "== 'Beach Hut'" keeps its inner space. objectValue must be non-null. For in/IN
	 * the text between the braces is searched as one string, so the test is substring containment:
	 * "shop" is found in "{shops, docks}".
	 */
	private boolean evaluateString(String objectValue, String predicate) {
		boolean result = false;
		if (predicate.contains("==")) {
			String predicateValue = predicate.substring(predicate.indexOf("'") + 1, predicate.lastIndexOf("'"));
			if (objectValue.equals(predicateValue)) 
				result = true;
		}
		else if (predicate.contains("!=") || predicate.contains("<>")) {
			String predicateValue = predicate.substring(predicate.indexOf("'") + 1, predicate.lastIndexOf("'"));
			if (!objectValue.equals(predicateValue)) 
				result = true;
		}
		else if (predicate.contains("=")) {
			String predicateValue = predicate.substring(predicate.indexOf("'") + 1, predicate.lastIndexOf("'"));
			if (objectValue.equals(predicateValue))
				result = true;;
		}
		else if (predicate.contains(" in ") || predicate.contains(" IN ")) {
			String predicateValue = predicate.substring(predicate.indexOf("{") + 1, predicate.lastIndexOf("}"));
			if (predicateValue.contains(objectValue)) 
				result = true;
		}		
		return result;
	}
	
	/**
	 * Converts a configuration array into sort descriptors, keeping the array order for
	 * BuildingMultiAttributeCompartor.
	 */
	private ArrayList<BuildingSortDescriptor> arrayToSortDescriptors(
			Object[] sortKeys) {
		int size = sortKeys.length;

		ArrayList<BuildingSortDescriptor> sortDescriptors = new ArrayList<BuildingSortDescriptor>();
		for (int i=0; i<size; i++) {
			String key;
			boolean ascending;
			Object obj = sortKeys[i];

			// A plain string sort key sorts ascending. A map entry must supply "key" and an
			// "ascending" value, which the JSON parser turns into 1 (true) or 0 (false).
			if (obj instanceof String) {
				key = obj.toString();
				ascending = true;
			}
			else  {
				@SuppressWarnings("unchecked")
				HashMap<String,Object> temp = (HashMap<String,Object>)obj;
				key = temp.get("key").toString();
				// Any "ascending" value whose toString is not "1" sorts descending, including a
				// Boolean true or the string "true".
				ascending = "1".equals(temp.get("ascending").toString());
			}
			sortDescriptors.add(new BuildingSortDescriptor(key, ascending));
		}
		return sortDescriptors;
	}
	
	/**
	 * predicate may not start with [Whitespace] and will not end with [Whitespace] except in between *BETWEEN* boundaries.
	 * */
	private boolean evaluateInUser(BuildingBean building,String token, String predicate) {
		if (isLogingOn) {
			Log.d("user", "TOKEN: (in user) :" + token+":");
			Log.d("user", predicate);
		}
		
		boolean result = false;
		User user = User.getInstance();
		
		if ("level".equals(token)) {
			// A "+" marks a level offset, as in "levelAsInt + 1 >= 5", where cutting one character
			// before the plus gives "levelAsInt".
			if (predicate.contains("+")) { //if it contains a delimiter
				token = predicate.substring(0,(predicate.indexOf("+") - 1)); 
			}
			else {
				// The space split handles both "levelAsInt >= 5" and a nested path:
				// "nextLevel.levelAsInt >= 3" first gives "nextLevel.levelAsInt", then the dot cut
				// leaves "nextLevel". The predicate is passed on unchanged, so the nextLevel
				// branch strips its own prefix.
				if (predicate.contains(" ")) { 
					token = predicate.substring(0,predicate.indexOf(" ")); //split by whitespace
					if (token.contains(".")) token = token.substring(0,token.indexOf("."));
				}
				else { //search for a token that will work for the predicate.
					if (predicate.contains("=="))
						token = predicate.substring(0,predicate.indexOf("==")-1);
					else if (predicate.contains(">="))
						token = predicate.substring(0,predicate.indexOf(">=")-1);
					else if (predicate.contains("=>"))
						token = predicate.substring(0,predicate.indexOf("=>")-1);
					else if (predicate.contains("!="))
						token = predicate.substring(0,predicate.indexOf("!=")-1);
					else if (predicate.contains("<>"))
						token = predicate.substring(0,predicate.indexOf("<>")-1);
					else if (predicate.contains("<="))
						token = predicate.substring(0,predicate.indexOf("<=")-1);
					else if (predicate.contains("=<"))
						token = predicate.substring(0,predicate.indexOf("=<")-1);
					else if (predicate.contains("="))
						token = predicate.substring(0,predicate.indexOf("=")-1);
					else if (predicate.contains(">"))
						token = predicate.substring(0,predicate.indexOf(">")-1);
					else if (predicate.contains("<"))
						token = predicate.substring(0,predicate.indexOf("<")-1);
					else //if it is none of the solutions above, just take the rest of the predicate
						token = predicate;
				
				}
				
				if (token.contains(" "))
					token.replaceAll(" ", "");
				
			}
			result = evaluateInUserLevel(building, user.level, token, predicate);
		}
		else if("xp".equals(token))
			result = evaluateIntegralValues(user.getGameLevelXp(), predicate);
		else if ("cashOnHand".equals(token))
			result = evaluateIntegralValues(user.cashOnHand, predicate);
		else if ("shellsBought".equals(token))
			result = evaluateIntegralValues(user.getShellsBought(), predicate);
		else if ("shellsEarned".equals(token))
			result = evaluateIntegralValues(user.getShellsEarned(), predicate);
		else if ("shellsSpent".equals(token))
			result = evaluateIntegralValues(user.getShellsSpent(), predicate);
		return result;
	}
	
	/**
	 * predicate may not start with [Whitespace] and will not end with [Whitespace] except in between *BETWEEN* boundaries.
	 * */
	private boolean evaluateInUserLevel(BuildingBean building,UserLevel userLevelObj,String token, String predicate) {
		// Evaluates a field of a UserLevel. levelAsInt is parsed into three numbers: the level id
		// minus one, an optional "+ n" offset and a comparison value, which are then compared by
		// the operator found. xpNeeded, coinBonus, shellBonus and islandCount (the length of
		// islandLevels) go to evaluateIntegralValues. nextLevel recurses into the following level.
		if (isLogingOn) {
			Log.d("ul", "TOKEN: (in user Level) :"+token +":");
			Log.d("ul", predicate);
		}
		boolean result = false;
		
		if("levelAsInt".equals(token)) {
			// A level with id 7 therefore counts as 6 in every levelAsInt comparison.
			int userLevelValue = userLevelObj.id - 1; //compared zero-based
			int plusValue = 0;
			int comparisionValue = 0;
			
			// end marks where the optional offset text stops: at the operator, just after the
			// space before BETWEEN, or at the end of the text when there is no operator.
			int end=0;
			if (predicate.contains("=="))
				end=predicate.indexOf("==");
			else if (predicate.contains("=>"))
				end=predicate.indexOf("=>");
			else if (predicate.contains(">="))
				end = predicate.indexOf(">=");
			else if (predicate.contains("<="))
				end = predicate.indexOf("<=");
			else if (predicate.contains("=<"))
				end = predicate.indexOf("=<");
			else if (predicate.contains("!="))
				end = predicate.indexOf("!=");
			else if (predicate.contains("<>"))
				end = predicate.indexOf("<>");
			else if (predicate.contains("="))
				end = predicate.indexOf("=");
			else if (predicate.contains("<"))
				end = predicate.indexOf("<");
			else if (predicate.contains(">"))
				end = predicate.indexOf(">");
			else if (predicate.contains(" BETWEEN "))
				end = predicate.indexOf(" BETWEEN ") + 1;
			else
				end = predicate.length();
			
			String temp;
			// With "levelAsInt + 2 == 10", the text between the plus and the operator is " 2 ",
			// which becomes plusValue 2. Without a plus, the slice starts right after "levelAsInt
			// " and is normally empty, leaving plusValue at 0.
			if (predicate.contains("+")) { 
				temp = predicate.substring(predicate.indexOf("+")+1, end);
			}
			else {
				temp = predicate.substring("levelAsInt".length()+1, end);
			}
			if (temp != null && !"".equals(temp)  && !" ".equals(temp)) {
				if (temp.contains(" "))
					temp = temp.replaceAll(" ", "");
				// An unparsable offset is logged, and plusValue stays 0.
				try {
					plusValue = Integer.valueOf(temp);
				}
				catch (NumberFormatException e) {
					Log.e("predicate", "NumberFormatException while parsing: Building = "+building.id+", Toke = "+token+", Predicate: "+predicate);
					Log.e("predicate", e.getMessage());
				}
			}
			
			// Upper bound, read only for BETWEEN.
			Integer value2 = 0;
			// If the predicate mentions "building" and a building was passed, the comparison value
			// is that building's base-level unlockAtLevel, and any literal after the operator is
			// ignored.
			if (predicate.contains("building") && building!=null)  {
				comparisionValue = building.getBaseLevel().unlockAtLevel;
			}
			else if (predicate.contains(" between ") || predicate.contains(" BETWEEN ")) {
				// Bounds are cut at the braces and comma, and spaces are removed afterwards, so
				// both "{3, 8}" and "{3 , 8}" give 3 and 8.
				String temp1 = predicate.substring(predicate.indexOf("{") + 1, predicate.indexOf(","));
				String temp2 = predicate.substring(predicate.indexOf(",") + 1, predicate.indexOf("}"));
				
				if (temp1.contains(" "))
					temp1 = temp1.replaceAll(" ", "");
				if (temp2.contains(" "))
					temp2 = temp2.replaceAll(" ", "");
				
				// A bound that fails to parse is logged and keeps its default of 0.
				try {
					comparisionValue = Integer.valueOf(temp1);
				}
				catch (NumberFormatException e) {
					Log.e("predicate", "NumberFormatException while parsing: Building = "+building.id+", Toke = "+token+", Predicate: "+predicate);
					Log.e("predicate", e.getMessage());
				}
				try {
					value2 = Integer.valueOf(temp2);
				}
				catch (NumberFormatException e) {
					Log.e("predicate", "NumberFormatException while parsing: Building = "+building.id+", Toke = "+token+", Predicate: "+predicate);
					Log.e("predicate", e.getMessage());
				}	
			}
			else {
				// Otherwise the literal is everything after the operator with spaces removed, so
				// "levelAsInt >= 5" gives 5. With no operator, the text from the last space onward
				// is used.
				int start=0;
				
				if(predicate.contains("=="))
					start=predicate.indexOf("==")+"==".length();
				else if (predicate.contains("=>"))
					start=predicate.indexOf("=>")+"=>".length();
				else if (predicate.contains(">=")) 
					start = predicate.indexOf(">=")+">=".length();
				else if (predicate.contains("<="))
					start = predicate.indexOf("<=")+"<=".length();
				else if (predicate.contains("=<"))
					start = predicate.indexOf("=<")+"=<".length();
				else if (predicate.contains("!="))
					start = predicate.indexOf("!=")+"!=".length();
				else if (predicate.contains("<>"))
					start = predicate.indexOf("<>")+"<>".length();
				else if (predicate.contains("="))
					start = predicate.indexOf("=")+"=".length();
				else if (predicate.contains("<"))
					start = predicate.indexOf("<")+"<".length();
				else if (predicate.contains(">"))
					start = predicate.indexOf(">")+">".length();
				else
					start = predicate.lastIndexOf(" ");	
				
				temp=predicate.substring(start);
				if (temp.contains(" "))
					temp = temp.replaceAll(" ", "");
				
				// A failed parse is logged, and comparisionValue stays 0.
				try {
					comparisionValue = Integer.valueOf(temp);					
				}
				catch (NumberFormatException e) {
					Log.e("predicate", "NumberFormatException while parsing: Building = "+(building != null ? building.id : null)+", Toke = "+token+", Predicate: "+predicate);
					Log.e("predicate", e.getMessage());
				}
			}
			
			// The operator tests follow the earlier search order, two-character forms before "=",
			// ">" and "<", with BETWEEN last since its text contains none of them. Example: id 9
			// with "+ 2" and "== 10" gives 8 + 2 == 10, which is true.
			if (predicate.contains("==")) {
				if (userLevelValue + plusValue==comparisionValue)
					result = true;
			}
			else if (predicate.contains(">=") || predicate.contains("=>")) {
				if (userLevelValue + plusValue>=comparisionValue)
					result = true;
			}
			else if (predicate.contains("<=") || predicate.contains("=<")) {
				if (userLevelValue + plusValue<=comparisionValue)
					result = true;
			}
			else if (predicate.contains("!=") || predicate.contains("<>")) {
				if (userLevelValue + plusValue!=comparisionValue)
					result = true;
			}
			else if (predicate.contains("=")) {
				if (userLevelValue + plusValue==comparisionValue)
					result = true;
			}
			else if (predicate.contains(">")) {
				if (userLevelValue + plusValue>comparisionValue)
					result = true;
			}
			else if (predicate.contains("<")) {
				if (userLevelValue + plusValue<comparisionValue)
					result = true;
			}
			else if (predicate.contains(" between ") || predicate.contains(" BETWEEN ")) {
				// Inclusive on both ends: with "{3, 8}", user level ids 4 (value 3) and 9 (value
				// 8) both pass.
				if (userLevelValue + plusValue>=comparisionValue && userLevelValue + plusValue<=value2)
					result = true;
			}

		}
		
		else if("xpNeeded".equals(token)) 
			result = evaluateIntegralValues(userLevelObj.xpNeeded, predicate);
		else if ("nextLevel".equals(token)) {
			
			// Drops "nextLevel." so the rest is resolved against userLevelObj.nextLevel.
			// "nextLevel.levelAsInt >= 3" leaves "levelAsInt >= 3" and token1 "levelAsInt". The
			// predicate must start with that prefix, which holds when evaluateInUser's space split
			// produced the token.
			predicate = predicate.substring("nextLevel.".length());
			String token1;
			if (predicate.contains("+")) { //if it contains a delimiter
				token1 = predicate.substring(0,(predicate.indexOf("+") - 1)); 
			}
			else {
				if (predicate.contains(" ")) { 
					token1 = predicate.substring(0,predicate.indexOf(" ")); //split by whitespace
				}
				else { //search for a token that will work for the predicate.
					if (predicate.contains("=="))
						token1 = predicate.substring(0,predicate.indexOf("==")-1);
					else if (predicate.contains(">="))
						token1 = predicate.substring(0,predicate.indexOf(">=")-1);
					else if (predicate.contains("=>"))
						token1 = predicate.substring(0,predicate.indexOf("=>")-1);
					else if (predicate.contains("!="))
						token1 = predicate.substring(0,predicate.indexOf("!=")-1);
					else if (predicate.contains("<>"))
						token1 = predicate.substring(0,predicate.indexOf("<>")-1);
					else if (predicate.contains("<="))
						token1 = predicate.substring(0,predicate.indexOf("<=")-1);
					else if (predicate.contains("=<"))
						token1 = predicate.substring(0,predicate.indexOf("=<")-1);
					else if (predicate.contains("="))
						token1 = predicate.substring(0,predicate.indexOf("=")-1);
					else if (predicate.contains(">"))
						token1 = predicate.substring(0,predicate.indexOf(">")-1);
					else if (predicate.contains("<"))
						token1 = predicate.substring(0,predicate.indexOf("<")-1);
					else //if it is none of the solutions above, just take the rest of the predicate
						token1 = predicate;
					if (token1.contains(" "))
						token1 = token1.replaceAll(" ", "");	
					
				}
			}
			// Resolves the remaining token on userLevelObj.nextLevel, which must be non-null. The
			// id-minus-one rule for levelAsInt then applies to the next level's id.
			result = evaluateInUserLevel(building, userLevelObj.nextLevel, token1, predicate);
		}
		else if ("islandCount".equals(token))
			result = evaluateIntegralValues(userLevelObj.islandLevels.length, predicate);
		else if ("coinBonus".equals(token)) 
			result = evaluateIntegralValues(userLevelObj.coinBonus, predicate);
		else if ("shellBonus".equals(token))
			result = evaluateIntegralValues(userLevelObj.shellBonus, predicate);
		
		if (isLogingOn)
			Log.d("ul", "User Level Result: " + result);
		return result;
		
	}
	
}
