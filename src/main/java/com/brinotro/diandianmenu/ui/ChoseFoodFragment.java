/*
 * Shows the cart held by FoodMenuActivity and keeps a running total of it. Each cart item can get
 * a note and garnishes through chained dialogs, built from the listener classes in this package.
 * On submit, the selected table is read from the session. If the table already has a bill, the
 * cart is added to the first one; otherwise a new order is created. Both paths go through
 * OrderTask with OrderSubmitCallback. orderId is made in onCreate and replaced in finishOrder, so
 * each handled cart gets a fresh id.
 */
package com.brinotro.diandianmenu.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinotro.archive.DialogUtil;
import com.brinotro.archive.TimeUtil;
import com.brinotro.archive.ToastUtil;
import com.brinotro.diandian.dao.LocalStore;
import com.brinotro.diandian.model.BillItem;
import com.brinotro.diandian.model.CacheRecord;
import com.brinotro.diandian.model.Device;
import com.brinotro.diandian.model.DinningTable;
import com.brinotro.diandian.model.Dish;
import com.brinotro.diandian.model.FoodOption;
import com.brinotro.diandian.model.Garnish;
import com.brinotro.diandian.model.OrderRecord;
import com.brinotro.diandian.model.ValueList;
import com.brinotro.diandian.model.SpecList;
import com.brinotro.diandianmenu.CartItem;
import com.brinotro.diandianmenu.MyApp;
import com.brinotro.diandianmenu.R;
import com.brinotro.diandianmenu.task.OrderTask;
import com.brinotro.diandianmenu.widget.NumberView;

import java.util.ArrayList;
import java.util.List;

public final class ChoseFoodFragment extends android.support.v4.app.ListFragment
        implements View.OnClickListener {

    /**
     * Host activity that owns the cart list; set in onCreate, which the fragment lifecycle runs
     * before onCreateView.
     */
    FoodMenuActivity activity;

    /**
     * Id sent with the next submission; finishOrder replaces it once a cart has been handled.
     */
    String orderId;

    /**
     * Application session store, used here for bills, the current device and garnish specs.
     */
    LocalStore dataStore;

    /**
     * Created in onCreateView; until then refresh does nothing.
     */
    FoodListAdapter adapter;

    /**
     * Bound in onCreateView; updateTotal writes to it, so it needs the view to exist.
     */
    private TextView totalView;

    /**
     * Adds up every cart item, with each garnish costing price times quantity. For a dish with an
     * entered amount (getInputAmount true), only the dish price scales with the quantity and the
     * garnishes are added once. For example, price 20, quantity 1.5 and one garnish at 2 x 1 gives
     * 2 + 30 = 32. Otherwise garnishes count per portion and the whole sum is multiplied: price
     * 20, quantity 2 and the same garnish gives (2 + 20) x 2 = 44. An empty cart shows 0.0.
     */
    void updateTotal() {
        double total = 0d;
        for (CartItem item : (List<CartItem>) activity.getCartItems()) {
            double garnishPrice = 0d;
            for (FoodOption option : (List<FoodOption>) item.getOptions()) {
                garnishPrice += option.getPrice() * option.getQuantity().intValue();
            }

            double thisPrice = 0d;
            if (item.getDish().getInputAmount()) {
                thisPrice = garnishPrice
                        + item.getDish().getPrice() * item.getQuantity();
            } else {
                thisPrice = (garnishPrice + item.getDish().getPrice() * 1)
                        * item.getQuantity();
            }
            total += thisPrice;
        }
        // One decimal place, so 32 shows as 32.0.
        totalView.setText(String.format("合计：￥%.1f", total));
    }

    /**
     * Builds one garnish row showing the option's name, price and current quantity. The count
     * listener gets both the row and its parent layout, so a count of zero can remove the row
     * itself.
     */
    View createGarnishView(ViewGroup parent, LinearLayout layout, int position, FoodOption option) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.chose_food_garnish_list_item, parent, false);
        TextView titleView = (TextView) view.findViewById(R.id.title);
        TextView priceView = (TextView) view.findViewById(R.id.price);
        NumberView countView = (NumberView) view.findViewById(R.id.count_view);
        titleView.setText(option.getName());
        priceView.setText(String.format("%.1f", option.getPrice()));
        countView.setAmount(option.getQuantity().intValue());
        countView.setOnCountChangeListener(new GarnishCountListener(this, option, position, layout, view));
        return view;
    }

    // -------------------- 同步服务器 --------------------
    private static List copyGarnishes(List options) {
        // Turns each FoodOption into a Garnish for the bill payload, keeping the order; an empty
        // option list gives an empty list.
        List garnishes = new ArrayList();
        for (FoodOption option : (List<FoodOption>) options) {
            garnishes.add(new Garnish(option));
        }
        return garnishes;
    }

    /**
     * Passes a changed option count to the cart item at position; position must still index the
     * activity's cart list.
     */
    void syncOptionCount(int position, FoodOption option) {
        ((CartItem) activity.getCartItems().get(position)).syncOptionCount(option);
    }

    /**
     * Item 0 opens the remark dialog and item 1 the garnish picker, as GarnishMenuClickListener
     * dispatches them by index.
     */
    void showItemMenu(CartItem cartItem, int position) {
        new AlertDialog.Builder(getActivity()).setTitle(cartItem.getDish().getCaption())
                .setItems(new String[]{"添加备注", "添加配菜"},
                        new GarnishMenuClickListener(this, cartItem, position))
                .create().show();
    }

    /**
     * Maps each cart item to a new BillItem with a freshly generated id. It carries the dish's
     * caption, price, unit, input-amount flag and current prices, plus the cart quantity and note,
     * a fixed Integer 1, and copies of the garnishes.
     */
    private static List toBillItems(List cartItems) {
        List items = new ArrayList();

        for (CartItem item : (List<CartItem>) cartItems) {
            Dish dish = item.getDish();
            items.add(new BillItem(TimeUtil.generateId(), dish.getCaption(), null,
                    dish.getPrice(), dish.getUnit(), dish.getInputAmount(),
                    dish.getCurrentPrices(), item.getQuantity(), Integer.valueOf(1),
                    item.getNote(), copyGarnishes(item.getOptions())));
        }

        return items;
    }

    /**
     * Refreshes the list and recomputes the total, since garnish prices are part of it.
     */
    void addOption(int position, FoodOption option) {
        ((CartItem) activity.getCartItems().get(position)).addOption(option);
        refresh();
    }

    // 添加/修改菜品备注
    void showRemarkDialog(CartItem cartItem, int position) {
        android.support.v4.app.FragmentActivity activity = getActivity();
        // The view is inflated without a parent because the AlertDialog attaches it through
        // setView.
        View view = LayoutInflater.from(activity).inflate(
                R.layout.food_remark_dialog, null);
        String note = cartItem.getNote();
        EditText editText = (EditText) view.findViewById(R.id.edt_remark);
        // Pre-filled with the current note, so the user edits it rather than starting blank.
        editText.setText(note);
        Button button = (Button) view.findViewById(R.id.btn_select_remark);
        // The preset button appends chosen presets to this same field before the user confirms.
        button.setOnClickListener(new RemarkPresetClickListener(this, cartItem, activity, editText));
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);
        // Only the confirm button writes the text back to the cart item; dismissing the dialog
        // leaves the note unchanged.
        builder.setPositiveButton("确定", new RemarkConfirmListener(this, position, editText));
        AlertDialog dialog = builder.create();
        // The title says modify whenever a note exists, even an empty one, and add only when it is
        // null.
        dialog.setTitle(String.format("%s备注（%s）", note != null ? "修改" : "添加",
                cartItem.getDish().getCaption()));
        dialog.show();
    }

    /**
     * Reads cached preset remarks stored under code; callers pass the dish id. If there is no
     * cache record, the data does not parse, or the list is empty, it falls back to the remarks
     * string-array resource, so callers always get an array.
     */
    String[] getRemarkPresets(String code) {
        String[] items = null;
        LocalStore store = ((MyApp) getActivity().getApplication()).getSession();
        CacheRecord cache = store.getMisc(code);
        if (cache != null) {
            ValueList presets = ValueList.fromData(cache);
            if (presets != null) {
                ArrayList presetList = presets.getValues();
                if (presetList.size() > 0) {
                    items = new String[presetList.size()];
                    for (int i = 0; i < presetList.size(); i++) {
                        items[i] = (String) presetList.get(i);
                    }
                }
            }
        }
        if (items == null) {
            items = getResources().getStringArray(R.array.remarks);
        }
        return items;
    }

    /**
     * Resets the screen for a new cart. It makes a new orderId, empties the cart, returns the
     * activity to page 0 and hides the selected-food view, then opens UnpaidBillsActivity.
     */
    void finishOrder() {
        orderId = TimeUtil.generateId();
        activity.clearCart();
        activity.setCurrentPage(0);
        activity.setSelectedFoodVisible(false);
        Intent intent = new Intent(getActivity(), UnpaidBillsActivity.class);
        startActivity(intent);
    }

    /**
     * Garnish options come from the spec cached under the dish id, each listed as "name
     * (price/unit)" with one decimal. No cache record, an unparsable spec, or a null garnish list
     * all end at the toast below. An empty list still opens a dialog with no entries.
     */
    void showGarnishDialog(CartItem cartItem, int position) {
        CacheRecord cache = dataStore.getMiscByReferer(cartItem.getDish().getId());
        if (cache != null) {
            SpecList spec = SpecList.fromData(cache);
            if (spec != null) {
                List options = spec.getGarnishes();
                if (options != null) {
                    int size = options.size();
                    String[] stringOptions = new String[size];
                    for (int index = 0; index < size; index++) {
                        FoodOption option = (FoodOption) options.get(index);
                        stringOptions[index] = String.format("%s (%.1f/%s)", option.getName(), option.getPrice(), option.getUnit());
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(String.format("添加配菜(%s)", cartItem.getDish().getCaption()));
                    // The listener keeps this same list, so the clicked index maps back to the
                    // option shown at that row.
                    builder.setItems(stringOptions, new GarnishPickListener(this, options, position));
                    builder.create().show();
                    // Returning here skips the toast about garnishes not being set.
                    return;
                }
            }
        }
        ToastUtil.showToast(getActivity(), "还没有设置配菜");
    }

    /**
     * Redraws the list and the total. Before onCreateView has made the adapter this does nothing,
     * and onCreateView computes the total itself.
     */
    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            updateTotal();
        }
    }

    // -------------------- Fragment Override --------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chose_food_list,
                container, false);

        view.findViewById(R.id.btn_submit).setOnClickListener(this);
        view.findViewById(R.id.btn_chose_empty).setOnClickListener(this);
        totalView = (TextView) view.findViewById(R.id.total);

        // The adapter is made after totalView is bound, so once refresh sees a non-null adapter
        // the total view is there as well.
        this.adapter = new FoodListAdapter(this);
        setListAdapter(adapter);
        // A cart restored with the view open was refreshed before this view existed.
        updateTotal();

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each fragment instance starts with its own order id.
        this.orderId = TimeUtil.generateId();
        // The cast means the fragment only works inside a FoodMenuActivity; any other host throws
        // ClassCastException.
        this.activity = (FoodMenuActivity) getActivity();
        this.dataStore = ((MyApp) getActivity().getApplication()).getSession();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    // -------------------- OnClickListener：布局按钮点击 --------------------
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.btn_submit:
            LocalStore session = ((MyApp) getActivity().getApplication()).getSession();
            // If no table matches the stored id, pressing submit does nothing and shows no
            // message.
            String tableID = session.getDeviceInfo("selectedTableID");
            DinningTable table = session.getDinningTable(tableID);
            if (table != null) {
                String submitOrderId = orderId;
                if (activity.getCartItems().size() == 0) {
                    ToastUtil.showToast(getActivity(), getResources().getString(R.string.no_chose_altert));
                } else {
                    // Existing bills decide the path. With at least one bill, the cart is added to
                    // the first one returned via addData; with none, a new order is created for
                    // the table via submitData. Both send the same order id and device id.
                    List bills = dataStore.queryBills(table.getId(), (Long) null);
                    if (bills.size() > 0) {
                        OrderRecord order = (OrderRecord) bills.get(0);
                        Device device = dataStore.getCurrentDevice();
                        new OrderTask(getActivity(), new OrderSubmitCallback(this, getActivity()))
                                .addData(submitOrderId, order.getId(),
                                        device.getId(), toBillItems(activity.getCartItems()));
                    } else {
                        Device device = dataStore.getCurrentDevice();
                        new OrderTask(getActivity(), new OrderSubmitCallback(this, getActivity()))
                                .submitData(submitOrderId, table.getId(),
                                        device.getId(), toBillItems(activity.getCartItems()));
                    }
                }
            }
            break;
        // Hides the selected-food view to go back to browsing dishes.
        case R.id.btn_add_foods:
            activity.setSelectedFoodVisible(false);
            break;
        // Clearing needs confirmation first; EmptyCartConfirmListener does the actual clearing.
        case R.id.btn_chose_empty:
            DialogUtil.createDialog("提示",
                    "确定要清空购物车吗？", getActivity(),
                    new EmptyCartConfirmListener(this))
                    .show();
            break;
        }
    }

}
