/*
 * Hands out one fragment per tab position from 0 to 3. Each is created on first request and cached
 * in a static map, so the same instance is returned for the life of the process.
 */
package com.drarivel.books.factory;

import android.annotation.SuppressLint;

import com.drarivel.books.base.BaseFragment;
import com.drarivel.books.ui.fragment.CourseFragment;
import com.drarivel.books.ui.fragment.HomeFragment;
import com.drarivel.books.ui.fragment.LookFragment;
import com.drarivel.books.ui.fragment.MyFragment;

import java.util.HashMap;

// Fragment工厂
public class FragmentFactory {

	@SuppressLint("UseSparseArrays")
	private static HashMap<Integer, BaseFragment> fragments = new HashMap<Integer, BaseFragment>();

	public static BaseFragment getFragment(int pagerPosition) {
		BaseFragment fragment = fragments.get(pagerPosition);
		if (fragment == null) {
			switch (pagerPosition) {
			case 0:
				fragment = new HomeFragment();
				break;
			case 1:
				fragment = new CourseFragment();
				break;
			case 2:
				fragment = new LookFragment();
				break;
			case 3:
				fragment = new MyFragment();
				break;

			}
			// Any other position leaves fragment null. That null is cached and returned, and the
			// next call tries again.
			fragments.put(pagerPosition, fragment);
		}

		return fragment;
	}

}
