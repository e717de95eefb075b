/*
 * A single Retrofit endpoint for base-data lists: the relative url is given on each call, and the
 * map is sent as form fields in a POST body.
 */
package com.solririx.msy.Aty.base.api;

import com.solririx.msy.Aty.base.data.MainListData;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * 基础资料列表: url 为相对路径(customer/list, supplier/list, materiel/list, carteam/list)
 */
public interface HttpApi {
    @FormUrlEncoded
    @POST
    Observable<MainListData> getListData(@Url String url, @FieldMap Map<String, String> map);
}
