/*
 * A drop-down option: toString returns label, so an ArrayAdapter displays it, while getKey gives
 * the value to submit.
 */
package com.solririx.msy.Aty.adjustPrice.data;

/**
 * 下拉框的一项: 显示 label, 提交 key
 */
public class FlagData {
    private String label;
    private String key;

    public FlagData(String label, String key) {
        this.label = label;
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return label;
    }
}
