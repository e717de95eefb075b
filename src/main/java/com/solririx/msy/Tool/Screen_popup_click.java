package com.solririx.msy.Tool;

/**
 * Callback for popup list taps, giving the text and row.
 */
public interface Screen_popup_click {
    /**
     * 点击触发事件
     * @param text 返回的文本
     * @param clickItem 返回点击行
     */
    void itemclick(String text,int clickItem);
}
