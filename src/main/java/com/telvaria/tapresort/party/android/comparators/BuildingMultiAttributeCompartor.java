/*
 * Chains BuildingSortDescriptor entries into one ordering: beans are compared on the first
 * descriptor, and each later one is tried only while every earlier one ties. A single
 * BuildingDynamicCompartor is shared, and its descriptor is reset before each comparison.
 */
package com.telvaria.tapresort.party.android.comparators;

import com.telvaria.tapresort.party.android.beans.BuildingBean;

import java.util.ArrayList;
import java.util.Comparator;

public class BuildingMultiAttributeCompartor implements Comparator<BuildingBean> {

	private ArrayList<BuildingSortDescriptor> sortDescriptors = null;
	private BuildingDynamicCompartor compartor = null;
	
	public BuildingMultiAttributeCompartor(ArrayList<BuildingSortDescriptor> sortDescriptors) {
		this.sortDescriptors = sortDescriptors;
		this.compartor = new BuildingDynamicCompartor();
	}
	@Override
	public int compare(BuildingBean object1, BuildingBean object2) {
		int result = 0;
		
		// With an empty descriptor list, every pair returns 0.
		final int totalSorts = this.sortDescriptors.size();
		if(totalSorts > 0) {
			
			this.compartor.setDescriptor(this.sortDescriptors.get(0) );
			 result = this.compartor.compare(object1, object2);
			
			 // For example, with [cost ascending, id descending], two beans of equal cost are then
			 // ordered by id, highest first.
			 if(result == 0 && totalSorts > 1) {
				 for(int i=1; i<totalSorts; i++) {
					 this.compartor.setDescriptor(this.sortDescriptors.get(i) );
					 result = this.compartor.compare(object1, object2);
					 if(result != 0) {
						 break;
					 }
				 }
			 }
		}
		
		return result;
	}

}
