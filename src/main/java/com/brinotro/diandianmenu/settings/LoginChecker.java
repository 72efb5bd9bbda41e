/*
 * Reads and writes two flags in the private "setting" preferences file: whether dish-completion
 * notices are shown, which defaults to on, and whether switching tables skips the admin password,
 * which defaults to off. Setters write with commit, which stores the change before returning.
 */
package com.brinotro.diandianmenu.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 点菜端设置项读写
 */
public final class LoginChecker {

	public SharedPreferences preferences = null;
	
	public LoginChecker(Context context) {
		preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
	}
	
	/**
	 * 是否开启菜品完成提示
	 */
	public final boolean isFoodCompletedNotify(){
		return preferences.getBoolean("FoodCompletedNotify", true);
	}

	public final void setFoodCompletedNotify(boolean isOpen){
		preferences.edit().putBoolean("FoodCompletedNotify", isOpen).commit();
	}

	/**
	 * 开台，切换餐桌无需密码操作
	 * 
	 * @param isOpen
	 */
	public final void setSwitchTableWithoutValidate(boolean isOpen){
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("switchTableWithoutValidate", isOpen);
		editor.commit();
	}

	/**
	 * 切换餐桌是否无需密码
	 */
	public final boolean isSwitchTableWithoutValidate(){
		return preferences.getBoolean("switchTableWithoutValidate", false);
	}
}
