/*
 * Result type for the customer, supplier, material and carrier lists. data starts as an empty
 * list, so getData returns a non-null list until setData replaces it. ItemData holds one row, and
 * it is Serializable so a row can travel in an Intent.
 */
package com.solririx.msy.Aty.base.data;

import com.solririx.msy.ListMVP.Data.ListData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 客户/供应商/物料/承运商列表的返回, 由 base.model.Model 的 ListConvert 填充
 */
public class MainListData extends ListData<MainListData.ItemData> {

    /**
     * Model's ListConvert fills this with the rows Jackson read from the bare JSON array.
     */
    private List<ItemData> data = new ArrayList<>();

    public void setData(List<ItemData> data) {
        this.data = data;
    }

    @Override
    public List<ItemData> getData() {
        return data;
    }

    /**
     * 一行; 客户和供应商用 quancheng, 物料和承运商用 name. 作为 "item" 传给编辑页, 所以可序列化
     */
    public static class ItemData implements Serializable {
        private String id;
        private String quancheng;
        private String name;
        private String code;
        private String state;
        private String hcid;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getQuancheng() {
            return quancheng;
        }

        public void setQuancheng(String quancheng) {
            this.quancheng = quancheng;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public String getHcid() {
            return hcid;
        }

        public void setHcid(String hcid) {
            this.hcid = hcid;
        }
    }
}
