/*
 * Orders building keys by the product of the first two numbers stored for each key in
 * `Configuration.buildingHashes`, smallest first.
 */
package com.hg.bulldozer.utils;

import java.util.Comparator;

public class BuildingSizeComparator implements Comparator<String> {

	@Override
	public int compare(String key1, String key2) {
		
		int quadSize1 = Configuration.buildingHashes.get(key1).get(0) * Configuration.buildingHashes.get(key1).get(1);
		int quadSize2 = Configuration.buildingHashes.get(key2).get(0) * Configuration.buildingHashes.get(key2).get(1);
		
		return (quadSize1 < quadSize2 ? -1 : (quadSize1 > quadSize2 ? 1 : 0));
		
	}

}
