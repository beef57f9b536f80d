/* Stand-in for the support library's ContainerHelpers (newer than the served r7), used by the project's
 * android.support.v4.util.SimpleArrayMap: empty arrays and a binary search. */
package android.support.v4.util;

class ContainerHelpers {

	static final int[] EMPTY_INTS = new int[0];
	static final Object[] EMPTY_OBJECTS = new Object[0];

	/** Index of value in the sorted first size ints, or ~(insertion point) when absent. */
	static int binarySearch(int[] array, int size, int value) {
		int lo = 0;
		int hi = size - 1;
		while (lo <= hi) {
			int mid = (lo + hi) >>> 1;
			if (array[mid] < value) {
				lo = mid + 1;
			} else if (array[mid] > value) {
				hi = mid - 1;
			} else {
				return mid;
			}
		}
		return ~lo;
	}
}
