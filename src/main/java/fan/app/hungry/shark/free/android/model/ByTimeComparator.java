/*
 * Orders ScoredItem objects newest first: the larger timestamp sorts earlier, and equal timestamps
 * compare as 0.
 */
package fan.app.hungry.shark.free.android.model;

import java.util.Comparator;

final class ByTimeComparator implements Comparator {
	@Override
	public int compare(Object o1, Object o2) {
		ScoredItem r1 = ((ScoredItem) o1);
		ScoredItem r2 = ((ScoredItem) o2);
		return ((r1.timestamp < r2.timestamp)? 1 : ((r1.timestamp > r2.timestamp)? -1 : 0));
	}	
}
