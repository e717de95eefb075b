/*
 * Shows a centered, full-width popup that lists the given items under a title. Setters store the
 * title, a type tag, the data and the click callback, and showPopupWindow reads them. Each call
 * inflates a new view and window. Picking a row closes the popup, then passes the stored type and
 * the row position to the callback, so one listener can tell several filter popups apart by type.
 */
package com.solririx.msy.Tool;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solririx.msy.Aty.DataClass;
import com.solririx.msy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 筛选弹窗: 标题加一列选项, 点击一行后回调 itemclick(类型, 行号) 并关闭
 */
public class Mpopup {
    private Activity activity;
    private String title = "";
    private String type;
    private List<DataClass> data = new ArrayList<>();
    private Screen_popup_click click;

    public Mpopup(Activity activity) {
        this.activity = activity;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setData(List<DataClass> data) {
        this.data = data;
    }

    public void setClick(Screen_popup_click click) {
        this.click = click;
    }

    public void showPopupWindow() {
        View view = LayoutInflater.from(activity).inflate(R.layout.mpopup, null);
        ((TextView) view.findViewById(R.id.popup_title)).setText(title);
        ListView listView = (ListView) view.findViewById(R.id.popup_list);
        // ArrayAdapter shows each item's toString() in a plain text row.
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, data));
        // The true flag makes the window focusable, so it takes key and touch input while shown.
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                popupWindow.dismiss();
                if (click != null) {
                    // Position is the index into data: tapping the third row reports 2.
                    click.itemclick(type, position);
                }
            }
        });
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }
}
