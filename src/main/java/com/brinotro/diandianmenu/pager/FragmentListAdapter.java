package com.brinotro.diandianmenu.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.m;
import android.support.v4.app.r;

import java.util.List;

public class FragmentListAdapter extends r {
	private List fragments;
	public FragmentListAdapter(m fm, List fragments) {
		super(fm);
		
		// Java assertions are off unless enabled, so a null list is not rejected here at runtime.
		assert(fragments != null);
		
		this.fragments = fragments;
	}
	
	@Override
	public final Fragment a(int position) {
		return (Fragment) this.fragments.get(position);
	}

	@Override
	public final int b() {
		return this.fragments.size();
	}
}
