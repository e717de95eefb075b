/*
 * Declares the Retrofit endpoints for price adjustment, each a form-encoded POST that returns an
 * RxJava Observable. The list query sends whatever fields the caller puts in the map. The history
 * query sends five ID and type strings. The save call sends a changed price with its related
 * settings. Model builds two implementations of this one interface, differing only in how
 * responses are decoded.
 */
package com.solririx.msy.Aty.adjustPrice.api;

import com.solririx.msy.Aty.adjustPrice.data.HistoryData;
import com.solririx.msy.Aty.adjustPrice.data.MainListData;
import com.solririx.msy.Aty.adjustPrice.data.StatusData;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface HttpApi {
    // 运费变动内容
    @FormUrlEncoded
    @POST("tranprice/list")
    Observable<MainListData> getListData(@FieldMap Map<String,String> map);

    // 历史调价数据
    @FormUrlEncoded
    @POST("tranprice/history")
    Observable<HistoryData> getHistoryData(@Field("priceType")String priceType,
                                           @Field("fahuoId")String fahuoId,
                                           @Field("shouhuoId")String shouhuoId,
                                           @Field("carTeamId")String carTeamId,
                                           @Field("coalTypeId")String coalTypeId);

    /**
     * The Java parameter names do not always match the form field names: mainId goes out as id,
     * and useDate as useDateNew. The server only sees the names given in the annotations.
     */
    @FormUrlEncoded
    @POST("coaltrans/advance")
    Observable<StatusData> saveChangeTransPrice(@Field("id") String mainId,@Field("itemPrice") String itemPrice,
                                                @Field("yfLuhaoType")String yfLuhaoType, @Field("yfLuhao")String yfLuhao,
                                                @Field("pointKkbz")String pointKkbz, @Field("useDateNew")String useDate,
                                                @Field("inforCost")String inforCost, @Field("hanshuiFlag")String hanshuiFlag,
                                                @Field("shuilvs")String shuilvs);
}
