/*
 * Keeps one process-wide record of open activities so they can all be closed together. Activities
 * are pushed as they appear and removed one by one, and finishAll works from the newest end,
 * removing each entry before finishing it.
 */
package com.brinotro.diandianmenu;

import android.app.Activity;
import android.util.Log;

import java.util.Stack;

public final class ActivityStack {
	private Stack activities;
	private static ActivityStack instance;
	
	private ActivityStack(){		
	}
	
	public static ActivityStack getInstance() {
		if(instance==null){
			instance = new ActivityStack();
		}		
		return instance;
	}
	
	public final void pushActivity(Activity activity) {
		if(activities==null){
			activities = new Stack();
		}		
		activities.add(activity);
		Log.d("MyActivityManager ", "size = "+activities.size());
	}
	
	public final void finishAll() {
		if(activities!=null){
			// Each pass takes the top entry off the stack before finishing it, so the loop ends
			// when the stack is empty or a null entry is on top.
			while(activities.size()>0){
				Activity a = (Activity)activities.lastElement();				
				if(a == null){
                    break;
                }					
				removeActivity(a);
				a.finish();
			}
		}		
	}

	public final void removeActivity(Activity activity)
	{
		if(activities!=null && activities.size()>0){
			if(activity != null){
				activities.remove(activity);
			}
		}
	}
}
