/*
 * A filter dialog that collects a status, a review state and two name fields. On submit it builds
 * a map holding only the non-empty values, passes it to callBack.onScreen and hides itself. Each
 * spinner's blank first entry has a null key, so leaving it selected adds no filter.
 */
package com.solririx.msy.Aty.adjustPrice.view;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import com.solririx.msy.Aty.adjustPrice.data.FlagData;
import com.solririx.msy.R;
import com.solririx.msy.Tool.BaseScreenDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mehdi.sakout.fancybuttons.FancyButton;

import org.angmarch.views.NiceSpinner;

/**
 * 过滤条件弹窗
 */

public class ScreenDialog extends BaseScreenDialog implements View.OnClickListener{


    private NiceSpinner status;//状态
    private NiceSpinner checkFlag;//审核
    private EditText shouhuoName;//收货单位
    private EditText fahuoName;//发货单位

    private FancyButton btn_commit;

    @Override
    protected int getLayoutResource() {
        return R.layout.adjust_price_screen;
    }

    /**
     * Index 0 is the blank "any" choice. Its null key is dropped by put, so the list request
     * carries no status at all.
     */
    private List<FlagData> statusList = Arrays.asList(
            new FlagData("", null),
            new FlagData("执行中", "0"),
            new FlagData("执行完毕", "1")
    );

    private List<FlagData> checkFlagList = Arrays.asList(
            new FlagData("", null),
            new FlagData("未审核", "0"),
            new FlagData("已审核", "1")
    );

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        status = (NiceSpinner)view.findViewById(R.id.status);
        checkFlag = (NiceSpinner)view.findViewById(R.id.checkFlag);
        shouhuoName = (EditText)view.findViewById(R.id.shouhuoName);
        fahuoName = (EditText)view.findViewById(R.id.fahuoName);
        btn_commit = (FancyButton)view.findViewById(R.id.btn_commit);

        status.attachDataSource(statusList);
        checkFlag.attachDataSource(checkFlagList);

        btn_commit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A fresh map on each submit, so this dialog keeps no filters from earlier submits.
        Map<String, String> map = new HashMap<>();

        put(map, "status", statusList.get(status.getSelectedIndex()).getKey());
        put(map, "checkFlag", checkFlagList.get(checkFlag.getSelectedIndex()).getKey());
        put(map, "shouhuoName", shouhuoName.getText().toString());
        put(map, "fahuoName", fahuoName.getText().toString());

        // callBack is the one set through setCallBack. The list activity then stores the map and
        // reloads.
        callBack.onScreen(map);
        hide();
    }

    private void put(Map<String,String> map, String key, String value){
        // Drops both null keys and empty text. The name fields are not trimmed, so a lone space
        // still becomes a filter value.
        if(value == null || value.isEmpty()) return;
        map.put(key, value);
    }
}
