/*
 * Read-only customer record, set once in the constructor; getters alone expose name, code and
 * state.
 */
package com.solririx.msy.model;

/**
 * 客户: 全称, 编码, 状态("0" 启用)
 */
public class Customer {
    private String name;
    private String code;
    private String state;

    public Customer(String name, String code, String state) {
        this.name = name;
        this.code = code;
        this.state = state;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getState() {
        return state;
    }
}
