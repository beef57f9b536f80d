/* Stand-in for the support library's ArrayMap (newer than the served r7): the project's
 * android.support.v4.util.SimpleArrayMap only locks on ArrayMap.class. */
package android.support.v4.util;

/**
 * Empty here, unlike the support library, whose ArrayMap is a full Map.
 */
class ArrayMap {
}
