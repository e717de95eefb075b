/*
 * Read-only freight-yard record of display name and id, set once in the constructor.
 */
package com.solririx.msy.model;

import java.io.Serializable;

/**
 * 货场; 选中的货场以列表放在 Intent 里返回, 所以可序列化
 */
public class Huochang implements Serializable {
    private String name;
    private String id;

    public Huochang(String name, String id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }
}
