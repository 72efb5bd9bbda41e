/*
 * Keeps an in-memory copy of the menu, indexed by dish id and by category, rebuilt from a
 * LocalStore. install creates one shared instance, registers it as the store's sync and bill
 * listener, and loads it. Each later menu or bill change reloads the indexes and then forwards the
 * menu change to the next listener. Reads and reloads are synchronized on the instance.
 */
package com.brinotro.diandianmenu.ui;

import com.brinotro.diandian.dao.BillListener;
import com.brinotro.diandian.dao.LocalStore;
import com.brinotro.diandian.dao.SyncListener;
import com.brinotro.diandian.model.Dish;
import com.brinotro.diandian.model.local.MergedStats;
import com.brinotro.diandian.model.local.StatEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MenuCache implements BillListener, SyncListener {
	static MenuCache instance;
	/**
	 * Maps a category id to its list of dishes. The special key allmenu maps to the store's full
	 * list.
	 */
	private final Map menusByCategory;
	private final Map menusById;
	private List menus;
	SyncListener next;

	protected MenuCache() {
		this.menusByCategory = new HashMap();
		this.menusById = new HashMap();
	}

	/**
	 * Only the first call has an effect. Later calls, even with another store, keep the first
	 * store's wiring.
	 */
	public static void install(LocalStore dataStore) {
		if (null == MenuCache.instance) {
			MenuCache.instance = new MenuCache();
			// the cache listens to both sync and bill changes of the store
			dataStore.syncListener = MenuCache.instance;
			dataStore.billListener = MenuCache.instance;
			MenuCache.instance.loadMenus(dataStore);
		}
	}

	/**
	 * If the categories are null, this returns false and leaves the old indexes as they were. If
	 * the categories load but the dishes are null, the indexes stay cleared and it returns false.
	 */
	private synchronized boolean loadMenus(LocalStore dataStore) {
		this.menus = dataStore.getMenuCategories();
		if (null != this.menus) {
			this.menusByCategory.clear();
			this.menusById.clear();
			boolean succeed = false;
			MergedStats stats = dataStore.loadMergedStats();
			List allMenus = dataStore.getMenus();
			if (null != allMenus) {
				for (Dish menu : (List<Dish>) allMenus) {
					List menusInCategory;
					if (null != stats) {
						String code = menu.getId();
						StatEntry stat = (StatEntry) stats.entries.get(code);
						// A stat applies only when its version is at least the dish's. For
						// example, stat version 3 with mode 1 on a dish of version 2 turns flags 6
						// into 7.
						if ((null != stat) && (stat.getVersion() >= menu.getVersion())) {
							// bit 0 of the flags follows the merged stat's mode
							int flags = menu.getState();
							switch (stat.getMode()) {
							case 0:
								flags &= 0xFFFFFFFE;
								break;
							case 1:
								flags |= 0x1;
								break;
							default:
								break;
							}
							menu.setState(Integer.valueOf(flags));
						}
					}
					this.menusById.put(menu.getId(), menu);
					menusInCategory = (List) this.menusByCategory.get(menu.getCategoryId());
					if (null == menusInCategory) {
						menusInCategory = new ArrayList();
						this.menusByCategory.put(menu.getCategoryId(), menusInCategory);
					}
					menusInCategory.add(menu);
				}
				// The full list is stored only after grouping, so getMenusByCategory("allmenu")
				// returns every dish.
				this.menusByCategory.put("allmenu", allMenus);
				succeed = true;
			}
			if (succeed)
				return true;
		}
		return false;
	}

	public final synchronized List getMenus() {
		return this.menus;
	}

	public final synchronized List getMenusByCategory(String category) {
		return (List) this.menusByCategory.get(category);
	}

	@Override
	public final void onBillsChanged(LocalStore dataStore) {
		onMenuChanged(dataStore);
	}

	@Override
	public final void onMenuChanged(LocalStore dataStore) {
		loadMenus(dataStore);
		if (null != this.next)
			this.next.onMenuChanged(dataStore);
	}
}
