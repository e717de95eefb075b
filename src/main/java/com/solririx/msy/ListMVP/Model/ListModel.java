/*
 * Abstract model that turns request parameters into an observable carrying one page of list data.
 */
package com.solririx.msy.ListMVP.Model;

import com.solririx.msy.ListMVP.Data.ListData;
import com.solririx.msy.MVP.Model.BaseModel;

import io.reactivex.Observable;

import java.util.Map;

public abstract class ListModel extends BaseModel{

    public abstract Observable<? extends ListData>  getListData(Map<String, String> param);

}
