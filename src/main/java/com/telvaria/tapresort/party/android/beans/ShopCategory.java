/*
 * Builds a shop category's building list by running each section rule over BuildingManager's full
 * building list, then splits that list by each subfilter rule. Results are cached and rebuilt
 * lazily by applySections, which both getters call first. setSections and setSubFilters must both
 * have been called before any getter, since a rebuild reads both lists.
 */
package com.telvaria.tapresort.party.android.beans;

import android.content.Context;
import android.util.Log;

import com.telvaria.tapresort.party.android.managers.BuildingManager;
import com.telvaria.tapresort.party.android.predicate.PredicateEvaluator;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Contains compiled sections and filters
 */
public class ShopCategory {

	private ArrayList<HashMap<String, Object>> sections = null;
	private ArrayList<HashMap<String, Object>> subFilters = null;

	public String category = null;
	public ArrayList<BuildingBean> allBuildingsCache = null;
	private ArrayList<ArrayList<BuildingBean>> subFilteredBuildingsCache = null;
	private Context context = null;
	private PredicateEvaluator predicateEvaluator = null;

	/**
	 * Category is dirty and must be applied before getting blocks
	 */
	private boolean dirty = true;

	public ShopCategory(Context context) {
		this.context = context;
		this.predicateEvaluator = new PredicateEvaluator();
	}

	public void setSections(ArrayList<HashMap<String, Object>> sections) {
		this.sections = sections;
	}

	/**
	 * Allocates a fresh subfilter cache sized to the new list and marks the category dirty so the
	 * next getter rebuilds.
	 */
	public void setSubFilters(ArrayList<HashMap<String, Object>> subFilters) {
		this.subFilters = subFilters;
		this.subFilteredBuildingsCache = new ArrayList<ArrayList<BuildingBean>>(
				subFilters.size());
		this.dirty = true;
	}

	public void applySections() {
		ArrayList<BuildingBean> allBuildings = BuildingManager.getInstance(
				this.context).allBuildings();
		int tempCount = allBuildings.size();
		Log.d("allBuilding", "" + tempCount);

		// Rebuilds when the cache is missing, empty or dirty; a category whose sections match
		// nothing is therefore re-evaluated on every getter call.
		if (this.allBuildingsCache == null || this.allBuildingsCache.isEmpty()
				|| this.dirty) {
			this.allBuildingsCache = new ArrayList<BuildingBean>();
			int sectionsCount = this.sections.size();
			for (int idx = 0; idx < sectionsCount; ++idx) {
				ArrayList<BuildingBean> ba = this.predicateEvaluator
						.evaluateSection(allBuildings, this.sections.get(idx));
				// A null result from a section adds nothing.
				if (ba != null) {
					int baCount = ba.size();
					for (int idx2 = 0; idx2 < baCount; ++idx2) {
						// contains keeps one copy of a building matched by several sections, in
						// first-match order: sections giving [A, B] and [B, C] yield [A, B, C].
						if (!this.allBuildingsCache.contains(ba.get(idx2))) {
							this.allBuildingsCache.add(ba.get(idx2));
						}
					}
				}
			}

			this.dirty = false;

			// subFilteredBuildingsCache is refilled on each rebuild, one entry per subfilter.
			// Requires setSections and setSubFilters to have been called.
			sectionsCount = this.subFilters.size();
			this.subFilteredBuildingsCache.clear();
			for (int idx = 0; idx < sectionsCount; ++idx) {
				this.subFilteredBuildingsCache
						.add(this.predicateEvaluator.evaluateSubFilter(
								this.allBuildingsCache, this.subFilters
										.get(idx)));
			}
		}
	}

	public ArrayList<BuildingBean> getCategoryAllBuildings() {
		this.applySections();
		return this.allBuildingsCache;
	}

	/**
	 * An index at or past the subfilter count returns null instead of throwing.
	 */
	public ArrayList<BuildingBean> getSubFilterBuildings(int subFilterIndex) {
		this.applySections();
		return subFilterIndex < this.subFilters.size() ? this.subFilteredBuildingsCache
				.get(subFilterIndex)
				: null;
	}

	public ArrayList<HashMap<String, Object>> getSubFilters() {
		return this.subFilters;
	}
}
