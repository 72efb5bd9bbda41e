/*
 * Main ordering screen: a category list beside a grid of that category's dishes, both read from
 * MenuCache, plus a ChoseFoodFragment panel that replaces the menu to show the cart. A
 * ShoppingCart holds the chosen dishes and calls onCartChanged, which keeps the count button
 * current; the cart and the panel's visibility survive recreation through the saved bundle. The
 * chosen table id lives in the device info of AppDatabaseHelper and is changed through
 * SwitchTableActivity, behind an admin password unless LoginChecker allows otherwise. The options
 * menu also calls a waiter over the P2P service and opens bills, settings, notifications and
 * contact pages.
 */
package com.brinotro.diandianmenu.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.brinotro.archive.DialogUtil;
import com.brinotro.archive.ImageUtils;
import com.brinotro.archive.ToastUtil;
import com.brinotro.diandian.dao.AppDatabaseHelper;
import com.brinotro.diandian.model.Dish;
import com.brinotro.diandian.model.DinningTable;
import com.brinotro.diandian.model.MenuCategory;
import com.brinotro.diandian.model.FoodOption;
import com.brinotro.diandianmenu.ActivityStack;
import com.brinotro.diandianmenu.CartListener;
import com.brinotro.diandianmenu.MyApp;
import com.brinotro.diandianmenu.R;
import com.brinotro.diandianmenu.ShoppingCart;
import com.brinotro.diandianmenu.settings.LoginChecker;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Timer;

/**
 * 点餐主页面
 * 
 * 
 */
public class FoodMenuActivity extends android.support.v4.app.FragmentActivity implements View.OnClickListener, CartListener {
	/**
	 * Dishes of the current category as returned by MenuCache; replaced on each loadCategoryFoods
	 * call.
	 */
	List categoryFoods;
	/**
	 * Starts empty and is swapped for the saved cart in onCreate when the bundle holds one, so its
	 * listener must be set again on whichever instance is current.
	 */
	private ShoppingCart cart = new ShoppingCart();
	ImageView animationImage;
	Button selectedFoodButton;
	private Button tableNameButton;
	private GridView foodGrid;
	private ListView categoryList;
	private FoodMenuAdapter foodAdapter;
	AppDatabaseHelper dataStore;
	/**
	 * Category list from MenuCache; stays null until refreshCategories finds a cache, which is why
	 * reloadMenus and setCurrentPage check it first.
	 */
	List categories;
	CategoryAdapter categoryAdapter;
	int selectedTextColor;
	int menuBackgroundColor;
	int iconWidth;
	int iconHeight;
	/**
	 * Placeholder menu image cropped to iconWidth by iconHeight pixels; recycled in onDestroy.
	 */
	Bitmap defaultIcon;
	/**
	 * Created in onCreate and cancelled in onDestroy, so its background thread ends with the
	 * screen.
	 */
	Timer refreshTimer;

	/**
	 * setSelectedFoodVisible calls its refresh each time the panel is shown.
	 */
	private ChoseFoodFragment selectedFoodFragment;

	// 返回按钮被点时间
	private long lastBackPressTime = 0;

	// 上回通知员工被点时间
	private long lastCallWaiterTime = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.getInstance().pushActivity(this);

		setContentView(R.layout.activity_food_menu);

		refreshTimer = new Timer();
		// The listener goes on the fresh cart now; if a saved cart replaces it further down, the
		// listener is set again on that one.
		cart.setListener(this);

		Resources resources = getResources();

		iconWidth = resources.getDimensionPixelSize(R.dimen.menu_icon_width);
		iconHeight = resources.getDimensionPixelSize(R.dimen.menu_icon_height);
		// The full-size decode is released right after cropping; only defaultIcon is kept.
		Bitmap rawIcon = BitmapFactory.decodeResource(resources, R.drawable.default_menu);
		defaultIcon = ImageUtils.cropBitmap(rawIcon, iconWidth, iconHeight);
		rawIcon.recycle();

		selectedTextColor = resources.getColor(R.color.white);
		menuBackgroundColor = resources.getColor(R.color.menus_background_color);

		tableNameButton = (Button) findViewById(R.id.txt_table_name);
		tableNameButton.setOnClickListener(this);

		animationImage = (ImageView) findViewById(R.id.animation_image);

		selectedFoodButton = (Button) findViewById(R.id.btn_selected_food);
		selectedFoodButton.setOnClickListener(this);

		foodGrid = (GridView) findViewById(R.id.grid_food_menu);

		categoryList = (ListView) findViewById(R.id.lv_menu_category);
		categoryList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		categoryList.setOnItemClickListener(new FoodItemClickListener(this));

		// dataStore must be set before promptSwitchTable and the table lookup below, since both
		// read device info from it.
		dataStore = ((MyApp) getApplication()).getSession();

		// 订单状态通知
		registerReceiver(notificationReceiver, new IntentFilter("com.brinotro.diandian.notification"));

		// 加载菜单
		Thread loadMenusThread = new Thread(new ReloadMenuTask(this));
		// Menus load on a separate thread through ReloadMenuTask, so onCreate does not wait for
		// them.
		loadMenusThread.start();

		// After a recreation the FragmentManager has already restored the cart fragment.
		selectedFoodFragment = (ChoseFoodFragment) getSupportFragmentManager().findFragmentById(R.id.selected_food_view);
		if (selectedFoodFragment == null) {
			selectedFoodFragment = new ChoseFoodFragment();
			android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.selected_food_view, selectedFoodFragment);
			transaction.commit();
		}

		// With no stored table the switch-table flow starts at once, and promptSwitchTable skips
		// the password because the id is null. A stored id whose table no longer exists leaves the
		// button text unchanged.
		String tableID = dataStore.getDeviceInfo("selectedTableID");
		if (tableID == null) {
			promptSwitchTable();
		} else {
			DinningTable table = dataStore.getDinningTable(tableID);
			if (table != null)
				tableNameButton.setText(String.format("餐桌：%s", table.getName()));
		}

		// The saved cart replaces the empty one and its count is shown at once; the panel reopens
		// only if it was visible when saved. onSaveInstanceState writes these keys only when the
		// cart held at least one item.
		if (savedInstanceState != null) {
			ShoppingCart cart = (ShoppingCart) savedInstanceState.getSerializable("keyChoseMenuList");
			if (cart != null) {
				this.cart = cart;
				this.cart.setListener(this);
				updateSelectedCount(this.cart.getTotalCount());
			}

			boolean isShow = savedInstanceState.getBoolean("keyIsChoseMenuShow");
			if (isShow) {
				setSelectedFoodVisible(true);
			}
		}
	}

	/**
	 * 刷新菜单分类
	 */
	final void refreshCategories() {
		// Without a cache nothing changes, so categories may still be null afterwards.
		MenuCache menuCache = MenuCache.instance;
		if (menuCache == null)
			return;
		categories = menuCache.getMenus();
		if (categoryAdapter == null) {
			// The adapter is built on the first call; later calls reuse it and only notify it.
			categoryAdapter = new CategoryAdapter(this, (byte) 0);
			categoryList.setAdapter(categoryAdapter);
		} else {
			// When the new list is shorter than the old selection, the selection moves to the last
			// entry: a selection of 5 with 3 categories becomes 2, and with 0 categories it
			// becomes -1.
			if (categoryAdapter.getSelectedPosition() >= categories.size()) {
				categoryAdapter.setSelectedPosition(categories.size() - 1);
			}
			categoryAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 加载菜品
	 * 
	 * @param categoryId
	 */
	final void loadCategoryFoods(String categoryId) {
		MenuCache menuCache = MenuCache.instance;
		if (menuCache == null)
			return;
		// categoryFoods is replaced before the adapter is created or notified, so the grid sees
		// the new dishes in either branch.
		categoryFoods = menuCache.getMenusByCategory(categoryId);
		if (foodAdapter == null) {
			foodAdapter = new FoodMenuAdapter(this, (byte) 0);
			foodGrid.setAdapter(foodAdapter);
		} else {
			foodAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 刷新分类并加载第一个分类的菜品
	 */
	void reloadMenus() {
		refreshCategories();
		// Only the first category's dishes are loaded; an empty or missing list leaves the grid as
		// it was.
		if (categories != null && categories.size() > 0) {
			loadCategoryFoods(((MenuCategory) categories.get(0)).getId());
		}
	}

	/**
	 * 选中指定位置的分类并加载其菜品
	 */
	final void setCurrentPage(int position) {
		// Positions at or beyond the list size are ignored, so with 4 categories position 4 does
		// nothing. Otherwise the dishes load first, then the adapter marks the new position and
		// redraws.
		if (categories != null && categories.size() > position) {
			loadCategoryFoods(((MenuCategory) categories.get(position)).getId());
			categoryAdapter.setSelectedPosition(position);
			categoryAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 设置点菜数量显示
	 * 
	 * @param count
	 */
	public final void updateSelectedCount(int count) {
		// The count fills the format argument of R.string.food_menu_selected.
		selectedFoodButton.setText(getString(R.string.food_menu_selected, count));
	}

	/**
	 * 选择称重菜品
	 * 
	 * @param amount
	 */
	public final void addWeighedItem(int itemIndex, double amount) {
		// Hands the index and the weighed amount to the cart's updateItemAmount; the count button
		// changes only when the cart calls onCartChanged.
		cart.updateItemAmount(itemIndex, amount);
	}

	/**
	 * 选择普通菜品
	 * 
	 * @param dish
	 */
	public final void addItem(Dish dish, FoodOption option) {
		cart.addDishWithOption(dish, option);
	}

	/**
	 * 点菜车内容已更改
	 */
	@Override
	public final void onCartChanged(ShoppingCart cart) {
		// 更改已选择数量显示
		updateSelectedCount(cart.getTotalCount());
	}

	/**
	 * 是否能点菜。
	 * 
	 * @param dish
	 * @return
	 */
	public final boolean canOrder(Dish dish) {
		// -1 marks that no hint applies. A current-price dish is tested first, so a dish that is
		// both current-price and weighed shows only the current-price hint. Either case shows a
		// dialog and returns false, which blocks the order.
		int hintTextId = -1;
		if (dish.getCurrentPrices()) {
			hintTextId = R.string.current_price_hint;
		} else if (dish.getInputAmount()) {
			hintTextId = R.string.weighing_food_hint;
		}

		if (hintTextId != -1) {
			DialogUtil.createDialog("提示", getResources().getString(hintTextId), this).show();
			return false;
		}

		return true;
	}

	/**
	 * 添加菜品（不带配菜）
	 * 
	 * @param dish
	 */
	public final void addDish(Dish dish) {
		cart.addDish(dish);
	}

	/**
	 * 切换已选菜品页面的显示
	 */
	public final void setSelectedFoodVisible(boolean isShow) {
		// The cart panel and content_view swap places: one is hidden while the other shows. The
		// fragment is refreshed only when shown, so it reflects the cart at that moment.
		View container = findViewById(R.id.selected_food_view);
		View fragment = findViewById(R.id.content_view);
		if (isShow) {
			fragment.setVisibility(View.GONE);
			container.setVisibility(View.VISIBLE);

			// 更新选择菜品
			selectedFoodFragment.refresh();
		} else {
			fragment.setVisibility(View.VISIBLE);
			container.setVisibility(View.GONE);
		}
	}

	/**
	 * 取已选菜品列表
	 * 
	 * @return
	 */
	public final List getCartItems() {
		// Reads from the current cart field, which after recreation is the restored cart.
		return this.cart.getItems();
	}

	/**
	 * 清空选择菜
	 */
	public final void clearCart() {
		cart.clear();
	}

	/**
	 * 处理更换餐桌的返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only a successful result for request 1002, the one promptSwitchTable starts, is used; a
		// cancelled pick or one without a table keeps the current table.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case 1002:
				if (data != null) {
					DinningTable table = (DinningTable) data.getSerializableExtra("Dinningtable");
					if (table != null) {
						dataStore.putDeviceInfo("selectedTableID", table.getId());
						tableNameButton.setText(String.format("餐桌：%s", table.getName()));
					}
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_selected_food:
			// 显示已选择菜品
			setSelectedFoodVisible(true);
			break;

		case R.id.txt_table_name:
			promptSwitchTable();
			break;

		default:
			break;
		}
	}

	/**
	 * 更换餐桌提示
	 */
	private void promptSwitchTable() {
		// A new LoginChecker is built on each call and handed to the password listener along with
		// the remember box.
		final LoginChecker accountChecker = new LoginChecker(this);
		String tableID = dataStore.getDeviceInfo("selectedTableID");
		// 是否设置了免密码更改餐桌， 或第一次进入
		if (accountChecker.isSwitchTableWithoutValidate() || tableID == null) {
			// The password is skipped when the setting allows it or when no table was ever chosen,
			// so a device without a table can pick one directly.
			Intent intent = new Intent(this, SwitchTableActivity.class);
			startActivityForResult(intent, 1002);
		} else {
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			final EditText passwdUI = new EditText(this);
			passwdUI.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

			final CheckBox rememberBox = new CheckBox(this);
			rememberBox.setText("记住密码");

			layout.addView(passwdUI);
			layout.addView(rememberBox);

			// Checking the password and acting on the remember box are left to
			// PasswordSwitchTableListener; cancel goes to CancelPasswordListener.
			new AlertDialog.Builder(this).setTitle("更换餐桌，请输入管理员密码").setView(layout)
					.setPositiveButton("确定", new PasswordSwitchTableListener(this, passwdUI, accountChecker, rememberBox))
					.setNeutralButton("取消", new CancelPasswordListener(this)).create().show();
		}
	}

	/**
	 * 销毁时注销广播并回收图片
	 */
	@Override
	protected void onDestroy() {
		// Undoes onCreate: removes the receiver, leaves ActivityStack, stops the timer and
		// recycles the cropped icon.
		unregisterReceiver(notificationReceiver);

		ActivityStack.getInstance().removeActivity(this);
		refreshTimer.cancel();

		defaultIcon.recycle();
		super.onDestroy();
	}

	/**
	 * 退出按钮处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			// 如果选择菜品列表页面显示，则取消选择页面，显示菜品列表页面
			View selectedView = findViewById(R.id.selected_food_view);
			// While the cart panel is open, Back only closes it, leaves the exit timer untouched
			// and returns false.
			if (selectedView.getVisibility() == View.VISIBLE) {
				setSelectedFoodVisible(false);
				break;
			}

			// 2秒内退出程序,再点退出程序
			if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
				ToastUtil.showToast(this, "再按一次退出程序");
				lastBackPressTime = System.currentTimeMillis();
			} else {
				finish();
				MyApp.closeAllActivities();
			}
			handled = true;
			break;
		default:
			// Other keys keep the default handling.
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		// These item ids are what onOptionsItemSelected switches on: 8 calls a waiter, 7 opens
		// bills, 6 changes table, 5 opens settings, 1 shows notifications and 2 opens contact. The
		// last four are in the submenu.
		MenuItem item2 = menu.add(0, 8, 0, R.string.waiter_call);
		item2.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		item2.setIcon(android.R.drawable.ic_popup_reminder);

		MenuItem item = menu.add(0, 7, 0, "清单 ");
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		item.setIcon(R.drawable.ic_bill);

		SubMenu subMenu = menu.addSubMenu(0, Menu.FIRST + 3, 0, "更多");
		subMenu.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		subMenu.setIcon(R.drawable.ic_more);

		subMenu.add(0, 6, 0, "更换餐桌");

		subMenu.add(0, 5, 0, "系统设置");

		subMenu.add(0, 1, 0, "通知列表");

		subMenu.add(0, 2, 0, "联系我们");
		return true;
	}

	/**
	 * 订单完成时，文字提示
	 */
	private BroadcastReceiver notificationReceiver = new OrderStatusReceiver(this);


	/**
	 * 点击事件
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			Intent notificationIntent = new Intent(this, NotificationListActivity.class);
			startActivity(notificationIntent);
			break;
		case 2:
			Intent contactUsIntent = new Intent(this, ContactUsActivity.class);
			startActivity(contactUsIntent);
			break;
		case 3:
			setSelectedFoodVisible(true);
			break;
		case 5:
			// 输入系统设置密码
			final EditText passWordUI = new EditText(this);
			passWordUI.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

			// The typed password is handed to PasswordSettingsListener; cancel goes to
			// CancelPasswordListener.
			new AlertDialog.Builder(this).setTitle("进入系统设置，请输入管理员密码").setView(passWordUI)
					.setPositiveButton("确定", new PasswordSettingsListener(this, passWordUI))
					.setNeutralButton("取消", new CancelPasswordListener(this)).create().show();
			break;

		case 6:
			// 更换餐桌
			promptSwitchTable();
			break;
		case 7:
			// 清单管理
			Intent intent = new Intent(this, UnpaidBillsActivity.class);
			startActivity(intent);
			break;
		case 8:
			Resources resources = getResources();
			String tipsText = resources.getString(R.string.msg_called_waiter);
			// A tap within 10000 ms of the last successful call sends nothing and shows the
			// called-again text. A call at t followed by a tap at t+4000 falls inside the window.
			// Since lastCallWaiterTime starts at 0, the first tap sends.
			if (System.currentTimeMillis() - lastCallWaiterTime < 10000L) {
				tipsText = resources.getString(R.string.msg_called_waiter_again);
			} else {
				try {
					// The stored id may be null, and the table lookup result is checked below.
					String tableId = dataStore.getDeviceInfo("selectedTableID");
					DinningTable table = dataStore.getDinningTable(tableId);
					// No table chosen, or the stored one was deleted: nothing is sent, as for submit.
					if (table == null)
						break;
					String tipsMessage = resources
							.getString(R.string.msg_format_call_waiter,
									table.getName());

					// 通知服务员
					((MyApp) getApplication()).getP2PService().sendMessage((byte) 3, table.getName(), "", tipsMessage);
					// The timestamp is set only after send returns. A RemoteException leaves it
					// unchanged, so the next tap tries again, and the toast says the call failed.
					lastCallWaiterTime = System.currentTimeMillis();
				} catch (RemoteException e) {
					tipsText = resources.getString(R.string.msg_call_waiter_failed);
				}
			}
			// Reached after a send, a repeat inside the window or a failure; the early break for a
			// missing table skips this toast.
			ToastUtil.showToast(this, tipsText);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// An empty cart saves nothing, so onCreate keeps its fresh cart and closed panel.
		// Otherwise the panel's visibility is stored, and the cart's listener is cleared so the
		// bundle holds the cart without a reference to this activity.
		if (cart != null && cart.getTotalCount() > 0) {
			View container = findViewById(R.id.selected_food_view);
			outState.putBoolean("keyIsChoseMenuShow", container.getVisibility() == View.VISIBLE);
			cart.setListener(null);
			outState.putSerializable("keyChoseMenuList", cart);
		}

		super.onSaveInstanceState(outState);
	}

	/**
	 * 页面暂停
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FoodMenuActivity");
		MobclickAgent.onPause(this);
	}

	/**
	 * 页面恢复
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FoodMenuActivity");
		MobclickAgent.onResume(this);
		
		if (cart != null) {
			// Restores the listener cleared in onSaveInstanceState, so count updates resume when
			// the screen returns.
			cart.setListener(this);
		}
	}

}
