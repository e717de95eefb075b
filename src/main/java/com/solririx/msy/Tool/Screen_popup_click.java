package com.solririx.msy.Tool;

/**
 * Callback for popup list taps, giving the popup's type and row.
 */
public interface Screen_popup_click {
    /**
     * 点击触发事件
     * @param type 弹窗的类型(Mpopup.setType 给的)
     * @param clickItem 返回点击行
     */
    void itemclick(String type,int clickItem);
}
