/*
 * Lets the user pick a dining table. It loads all tables from the session into a list adapter. A
 * click sets the chosen table as the RESULT_OK extra and closes, so the caller that used request
 * 1002 receives it. Backing out returns no extra.
 */
package com.brinotro.diandianmenu.ui;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.brinotro.diandian.model.DinningTable;
import com.brinotro.diandianmenu.ActivityStack;
import com.brinotro.diandianmenu.MyApp;

import java.util.List;

/**
 * 选择餐桌：列出所有餐桌（按名称排序），点击后把选中的餐桌返回给调用者
 */
public class SwitchTableActivity extends ListActivity {
    List tables;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().pushActivity(this);
        // getDinningTables orders by Name.
        tables = ((MyApp) getApplication()).getSession().getDinningTables();
        setListAdapter(new TableListAdapter(this));
    }

    @Override
    protected void onDestroy() {
        ActivityStack.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // FoodMenuActivity.onActivityResult reads the table under "Dinningtable" for request 1002.
        setResult(RESULT_OK, new Intent().putExtra("Dinningtable", (DinningTable) tables.get(position)));
        finish();
    }
}
