/*
 * Tests the menu screen and its cart on a signed-in tablet through clicks on real views. Each test
 * signs in again against a fresh CloudServer and waits for the categories to load. Helpers read
 * titles from laid-out lists, find a dish's grid cell by caption and press its add button. They
 * also open the cart and tap a NumberView's minus or plus child. Prices and totals are read as
 * displayed text, so the assertions also fix its format.
 */
package com.brinotro.diandianmenu.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinotro.diandian.model.FoodOption;
import com.brinotro.diandianmenu.AppTestRunner;
import com.brinotro.diandianmenu.CartItem;
import com.brinotro.diandianmenu.R;
import com.brinotro.diandianmenu.TestSupport;

/** The menu and cart screens (categories, dishes, cart, remarks, garnishes) of a signed-in tablet; 热菜 holds m1 m2 m3(sold out) m6(时价) m7(称重). */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class FoodMenuActivityTest {
	@Rule
	public final TestSupport.Cloud cloud = new TestSupport.Cloud();
	private FoodMenuActivity menu;

	@Before
	public void signIn() throws Exception {
		MenuCache.instance = null; // one per process: each test has a new app and store
		menu = TestSupport.signIn("点菜平板", "1234");
		// categoryFoods is filled once the menu has loaded, after which the grid has dishes to
		// find.
		TestSupport.waitFor(() -> menu.categoryFoods != null);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Idles first so the adapter has laid out its rows. Only attached children are read, so a list
	 * longer than the screen yields just its visible part.
	 */
	private static List<String> titles(ViewGroup list, int titleId) {
		idle();
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			titles.add(((TextView) list.getChildAt(i).findViewById(titleId)).getText().toString());
		}
		return titles;
	}

	private View dish(String caption) {
		GridView grid = menu.findViewById(R.id.grid_food_menu);
		// A dish's position among the titles is used as the child index, which holds while every
		// dish of the category is on screen.
		return grid.getChildAt(titles(grid, R.id.txt_title).indexOf(caption));
	}

	private void add(String caption) {
		dish(caption).findViewById(R.id.btn_add).performClick();
	}

	private String cartButton() {
		return ((Button) menu.findViewById(R.id.btn_selected_food)).getText().toString();
	}

	private ListView openCart() {
		menu.findViewById(R.id.btn_selected_food).performClick();
		idle();
		return menu.findViewById(android.R.id.list);
	}

	private String total() {
		return ((TextView) menu.findViewById(R.id.total)).getText().toString();
	}

	private CartItem item(int position) {
		return (CartItem) menu.getCartItems().get(position);
	}

	/** Taps minus (0) or plus (2) of a NumberView. */
	private static void tap(View numberView, int button) {
		((ViewGroup) numberView).getChildAt(button).performClick();
		// Idles so the quantity change has been applied to the views before totals are read.
		idle();
	}

	@Test
	public void menuListsTheCategoriesAndShowsTheTappedCategorysDishes() {
		ListView categories = menu.findViewById(R.id.lv_menu_category);
		// Category captions are laid out one character per line.
		assertEquals(List.of("热\n菜", "饮\n品"), titles(categories, R.id.txt_caption));
		GridView grid = menu.findViewById(R.id.grid_food_menu);
		assertEquals(List.of("宫保鸡丁", "鱼香肉丝", "麻婆豆腐", "清蒸石斑", "白灼虾"), titles(grid, R.id.txt_title));
		assertEquals("￥28.0/份", ((TextView) dish("宫保鸡丁").findViewById(R.id.txt_price)).getText().toString());

		categories.performItemClick(categories.getChildAt(1), 1, 1);
		assertEquals(List.of("酸梅汤", "绿茶"), titles(grid, R.id.txt_title));
		// The tapped category takes selectedTextColor and the other one goes back to
		// menuBackgroundColor.
		assertEquals(menu.selectedTextColor, ((TextView) categories.getChildAt(1).findViewById(R.id.txt_caption)).getCurrentTextColor());
		assertEquals(menu.menuBackgroundColor, ((TextView) categories.getChildAt(0).findViewById(R.id.txt_caption)).getCurrentTextColor());
	}

	@Test
	public void soldOutDishIsGrayAndItsAddButtonsOnlyShowTheHint() {
		View button = dish("麻婆豆腐").findViewById(R.id.btn_add);
		// A sold-out dish gets the gray selector as its add button background; pressing it only
		// toasts and adds nothing.
		assertEquals(R.drawable.selector_gray_button, shadowOf(button.getBackground()).getCreatedFromResId());
		button.performClick();
		assertEquals("麻婆豆腐 已售完", ShadowToast.getTextOfLatestToast());

		dish("麻婆豆腐").performClick();
		ShadowToast.reset();
		// The detail dialog's add button refuses the dish in the same way, leaving the cart empty.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.add_food).performClick();
		assertEquals("麻婆豆腐 已售完", ShadowToast.getTextOfLatestToast());
		assertEquals(0, menu.getCartItems().size());
		assertEquals("已点菜品(0)", cartButton());
	}

	@Test
	public void soldOutDishKeepsItsGrayTintOverItsLoadedPicture() {
		ImageView image = dish("麻婆豆腐").findViewById(R.id.img);
		// Waits until the picture load has settled: either the image is no longer a LayerDrawable,
		// or its bottom layer holds a bitmap other than the default icon. The assertion then
		// requires the gray layer to remain over the picture.
		TestSupport.waitFor(() -> !(image.getDrawable() instanceof LayerDrawable)
				|| ((BitmapDrawable) ((LayerDrawable) image.getDrawable()).getDrawable(0)).getBitmap() != menu.defaultIcon);
		assertTrue(image.getDrawable() instanceof LayerDrawable);
	}

	@Test
	public void rowReboundToADishWithoutPictureKeepsTheDefaultIconWhenTheEarlierLoadEnds() throws Exception {
		// java.util.Timer runs its tasks one at a time on one thread. The first task blocks on
		// release and holds back the picture load queued behind it, and loaded is counted down by
		// a later task.
		CountDownLatch release = new CountDownLatch(1);
		CountDownLatch loaded = new CountDownLatch(1);
		menu.refreshTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					release.await();
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			}
		}, 0);
		GridView grid = menu.findViewById(R.id.grid_food_menu);
		View row = grid.getAdapter().getView(0, null, grid); // 宫保鸡丁: its picture's load waits
		// Passing row as convertView rebinds the same view to position 3, a dish without a
		// picture, while the load for position 0 is still blocked.
		grid.getAdapter().getView(3, row, grid); // the row recycled for 清蒸石斑, which has none
		menu.refreshTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				loaded.countDown();
			}
		}, 50);
		// Releasing lets the stale load run on the timer thread, and the 50 ms task signals once
		// it has had its turn.
		release.countDown();
		assertTrue(loaded.await(10, TimeUnit.SECONDS));
		idle();
		ImageView image = row.findViewById(R.id.img);
		// The stale load for position 0 must not overwrite the rebound row, which keeps the
		// default icon.
		assertEquals(menu.defaultIcon, ((BitmapDrawable) image.getDrawable()).getBitmap());
	}

	@Test
	public void dishDetailShowsNamePriceAndDescriptionAndAddsTheDish() {
		dish("宫保鸡丁").performClick();
		AlertDialog detail = ShadowAlertDialog.getLatestAlertDialog();
		// The detail title joins the name with the same price text the grid cell shows.
		assertEquals("宫保鸡丁（￥28.0/份）", ((TextView) detail.findViewById(R.id.title)).getText().toString());
		assertEquals("鸡丁、花生米，微辣", ((TextView) detail.findViewById(R.id.txt_detail)).getText().toString());

		detail.findViewById(R.id.add_food).performClick();
		assertEquals("已添加", ShadowToast.getTextOfLatestToast());
		assertEquals("已点菜品(1)", cartButton());
	}

	@Test
	public void addButtonFliesTheDishToTheCartAndCountsIt() {
		add("宫保鸡丁");
		// Adding shows the flying image. A second add of the same dish raises the quantity of the
		// one cart entry to 2 instead of adding a second entry.
		assertEquals(View.VISIBLE, menu.animationImage.getVisibility());
		add("宫保鸡丁");
		assertEquals("已点菜品(2)", cartButton());
		assertEquals(1, menu.getCartItems().size());
		assertEquals(2.0, item(0).getQuantity(), 0);
	}

	@Test
	public void dishWithASpecIsAddedWithTheChosenOption() {
		add("鱼香肉丝");
		// A dish with options enters the cart only after one is picked, so the count stays 0 while
		// the options dialog is up.
		assertEquals("已点菜品(0)", cartButton());
		AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
		assertArrayEquals(new CharSequence[] { "加蛋 (2.0/份)", "加饭 (1.0/碗)" }, shadowOf(options).getItems());

		shadowOf(options).clickOnItem(1);
		assertEquals("已点菜品(1)", cartButton());
		assertEquals("加饭", ((FoodOption) item(0).getOptions().get(0)).getName());
	}

	@Test
	public void sameDishWithTheSameOptionAddedTwiceCountsTheOptionOncePerUnit() {
		add("鱼香肉丝");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		add("鱼香肉丝");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		openCart();
		assertEquals(2.0, item(0).getQuantity(), 0);
		assertEquals(1, ((FoodOption) item(0).getOptions().get(0)).getQuantity().intValue());
		// One unit with 加蛋 (2.0) totals 26.0 elsewhere, so the dish itself is 24.0. Two units with
		// 加饭 (1.0) give 2 × (24.0 + 1.0) = 50.0: the option's quantity stays 1 yet it is charged
		// per unit.
		assertEquals("合计：￥50.0", total());
	}

	@Test
	public void currentPriceAndWeighedDishesAreRefusedWithTheirHints() {
		// 清蒸石斑 is the 时价 dish and 白灼虾 the 称重 one; each add shows its hint dialog and nothing is
		// added.
		add("清蒸石斑");
		assertEquals(menu.getString(R.string.current_price_hint), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		add("白灼虾");
		assertEquals(menu.getString(R.string.weighing_food_hint), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(0, menu.getCartItems().size());
	}

	@Test
	public void cartButtonOpensTheCartWithItsTotalAndBackClosesIt() {
		add("宫保鸡丁");
		add("宫保鸡丁");
		ListView list = openCart();
		assertEquals(View.GONE, menu.findViewById(R.id.content_view).getVisibility());
		assertEquals(List.of("宫保鸡丁"), titles(list, R.id.title));
		// Two units of the 28.0 dish give 56.0, and opening the cart hides the menu content.
		assertEquals("合计：￥56.0", total());

		// BACK is sent straight to onKeyDown; while the cart is open it closes the cart and shows
		// the menu content again.
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, menu.findViewById(R.id.selected_food_view).getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.content_view).getVisibility());
	}

	@Test
	public void rowNumberViewSetsTheQuantityAndZeroRemovesTheDish() {
		add("宫保鸡丁");
		ListView list = openCart();
		// Plus takes the quantity from 1 to 2 (56.0). Two minus taps then take it to 0, which
		// removes the row and leaves a total of 0.0.
		tap(list.getChildAt(0).findViewById(R.id.count_view), 2);
		assertEquals("合计：￥56.0", total());
		assertEquals("已点菜品(2)", cartButton());

		tap(list.getChildAt(0).findViewById(R.id.count_view), 0);
		tap(list.getChildAt(0).findViewById(R.id.count_view), 0);
		assertEquals(0, list.getChildCount());
		assertEquals("已点菜品(0)", cartButton());
		assertEquals("合计：￥0.0", total());
	}

	@Test
	public void waiterCallWithNoTableOrADeletedOneSendsNothing() {
		ShadowToast.reset();
		// Neither call may toast: the first has no table chosen, the second a selectedTableID the
		// store has no table for.
		shadowOf(menu).clickMenuItem(8); // no table chosen yet
		menu.dataStore.putDeviceInfo("selectedTableID", "t-deleted");
		shadowOf(menu).clickMenuItem(8);
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void remarkPresetsOfTheDishAreJoinedWithSemicolonsAndSavedAsTheNote() {
		add("宫保鸡丁");
		ListView list = openCart();
		// The long press opens the item menu. Entry 0 is the remark dialog, whose preset button
		// opens the list of presets.
		list.getChildAt(0).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AlertDialog remark = ShadowAlertDialog.getLatestAlertDialog();
		View presets = remark.findViewById(R.id.btn_select_remark);
		presets.performClick();
		assertArrayEquals(new CharSequence[] { "少辣", "不要花生", "打包" }, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		presets.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		// The two picks, 少辣 then 打包, are kept in the order chosen and joined with ';' into the
		// note and the row's remark text.
		remark.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		assertEquals("少辣;打包", item(0).getNote());
		assertEquals("少辣;打包", ((TextView) list.getChildAt(0).findViewById(R.id.txt_remark)).getText().toString());
		ChoseFoodFragment cart = (ChoseFoodFragment) menu.getSupportFragmentManager().findFragmentById(R.id.selected_food_view);
		// m4 is not among the hot dishes, and the presets returned for it are the app-wide
		// R.array.remarks.
		assertArrayEquals(menu.getResources().getStringArray(R.array.remarks), cart.getRemarkPresets("m4"));
	}

	@Test
	public void garnishAddedFromTheItemMenuAndCountedOnItsRowUpdatesTheTotal() {
		add("鱼香肉丝");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ListView list = openCart();
		// 26.0 is the dish with 加蛋 (2.0). Entry 1 of the item menu adds a garnish, and picking 加饭
		// (1.0) makes the total 27.0.
		assertEquals("合计：￥26.0", total());

		list.getChildAt(0).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("合计：￥27.0", total());

		idle();
		ViewGroup garnishes = list.getChildAt(0).findViewById(R.id.items_linear);
		assertEquals(2, garnishes.getChildCount());
		// Plus on 加饭 makes it 2 units (28.0). Minus on 加蛋 takes it to 0 and drops that garnish,
		// giving 24.0 + 2 × 1.0 = 26.0 with one option left.
		tap(garnishes.getChildAt(1).findViewById(R.id.count_view), 2);
		assertEquals("合计：￥28.0", total());
		tap(garnishes.getChildAt(0).findViewById(R.id.count_view), 0);
		assertEquals("合计：￥26.0", total());
		assertEquals(1, item(0).getOptions().size());
	}

	@Test
	public void dishWithoutGarnishesSaysSo() {
		add("宫保鸡丁");
		openCart().getChildAt(0).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// 宫保鸡丁 has no garnishes, so the garnish entry only toasts.
		assertEquals("还没有设置配菜", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void confirmedEmptyCartClosesTheCartOnTheFirstCategory() {
		ListView categories = menu.findViewById(R.id.lv_menu_category);
		// The second category is opened first, so the test can show that emptying the cart also
		// returns to category 0 and its dishes.
		categories.performItemClick(categories.getChildAt(1), 1, 1);
		add("绿茶");
		openCart();
		menu.findViewById(R.id.btn_chose_empty).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		assertEquals("已清空购物车", ShadowToast.getTextOfLatestToast());
		assertEquals(0, menu.getCartItems().size());
		assertEquals("已点菜品(0)", cartButton());
		assertEquals(View.GONE, menu.findViewById(R.id.selected_food_view).getVisibility());
		assertEquals(0, menu.categoryAdapter.getSelectedPosition());
		assertTrue(titles(menu.findViewById(R.id.grid_food_menu), R.id.txt_title).contains("宫保鸡丁"));
	}

	@Test
	public void cartAndItsOpenViewAreKeptWhenTheScreenIsRecreated() {
		add("宫保鸡丁");
		openCart();
		Bundle state = new Bundle();
		// State saved from the live activity is passed to a new one built with the same intent, as
		// on a configuration change. The cart, its open panel and the total must come back, and
		// the restored row must still take taps.
		menu.onSaveInstanceState(state);
		menu = Robolectric.buildActivity(FoodMenuActivity.class, menu.getIntent()).setup(state).get();
		idle();

		assertEquals("已点菜品(1)", cartButton());
		ViewGroup cart = menu.findViewById(R.id.selected_food_view);
		assertEquals(View.VISIBLE, cart.getVisibility());
		assertEquals(1, cart.getChildCount());
		assertEquals("合计：￥28.0", total());
		ListView list = menu.findViewById(android.R.id.list);
		tap(list.getChildAt(0).findViewById(R.id.count_view), 2);
		assertEquals("已点菜品(2)", cartButton());
	}
}
