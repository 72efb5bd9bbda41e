/*
 * Serves pager pages from a caller-supplied list of fragments, mapping each position to the list
 * element at that index and the page count to the list size.
 */
package com.brinotro.diandianmenu.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentListAdapter extends FragmentPagerAdapter {
	/**
	 * Elements must be Fragment instances, or the cast in getItem throws ClassCastException.
	 */
	private List fragments;
	public FragmentListAdapter(FragmentManager fm, List fragments) {
		super(fm);
		
		assert(fragments != null);
		
		this.fragments = fragments;
	}
	
	@Override
	public final Fragment getItem(int position) {
		return (Fragment) this.fragments.get(position);
	}

	@Override
	public final int getCount() {
		return this.fragments.size();
	}
}
