/*
 * Holds one list entry as four strings; toString returns only label, so anything rendering entries
 * by toString shows the label.
 */
package com.solririx.msy.Aty;

public class DataClass{

    public DataClass(String label, String value,String id,String planStatus){
        this.label=label;
        this.value=value;
        this.id=id;
        this.planStatus=planStatus;
    }
    public String label;
    public String value;
    public String id;
    public String planStatus; // 1表示有计划
    @Override
    public String toString(){
        return this.label;
    }
}
