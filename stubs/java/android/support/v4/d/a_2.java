/* Stand-in for the support library's array map class (obfuscated name android.support.v4.d.a_2, newer than
 * the served r7): the project's android.support.v4.d.h only locks on a_2.class. */
package android.support.v4.d;

class a_2 {
}
