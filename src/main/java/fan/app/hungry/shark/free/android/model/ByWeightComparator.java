/*
 * Orders ScoredItem objects by ascending weight, e.g. 1.5 before 3.0; equal weights compare as 0.
 */
package fan.app.hungry.shark.free.android.model;

import java.util.Comparator;

final class ByWeightComparator implements Comparator {
	@Override
	public int compare(Object o1, Object o2) {
		ScoredItem r1 = ((ScoredItem) o1);
		ScoredItem r2 = ((ScoredItem) o2);
		return ((r1.weight < r2.weight)? -1 : ((r1.weight > r2.weight)? 1 : 0));
	}		
}
