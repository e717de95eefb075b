/*
 * Data source for the price-adjustment screens, extending the list framework's model. The
 * constructor builds two services from HttpApi that differ only in response converter. The list
 * query goes through the one that wraps a bare array in a MainListData; the history and save calls
 * use the default. Each method only returns the Observable, so a request runs when something
 * subscribes.
 */
package com.solririx.msy.Aty.adjustPrice.model;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.solririx.msy.Aty.adjustPrice.api.HttpApi;
import com.solririx.msy.Aty.adjustPrice.data.HistoryData;
import com.solririx.msy.Aty.adjustPrice.data.MainListData;
import com.solririx.msy.Aty.adjustPrice.data.StatusData;
import com.solririx.msy.ListMVP.Model.ListModel;
import com.solririx.msy.Tool.Http.Converter.ConverterInterface;

import io.reactivex.Observable;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class Model extends ListModel {

    /**
     * Used only for the list query.
     */
    private HttpApi listApi;
    private HttpApi defaultApi;
    public Model(){
        super();
        // List responses arrive as a bare array, so calls made through listApi are decoded by
        // ListConvert.
        listApi = createService(HttpApi.class,new ListConvert());
        // Uses the default converter. The history and save calls go through this one.
        defaultApi = createService(HttpApi.class);
    }

    @Override
    public Observable<MainListData> getListData(Map<String, String> param) {
        // The map becomes the form fields of the list request unchanged.
        return listApi.getListData(param);
    }

    public Observable<HistoryData> getHistoryData(String priceType,String fahuoId,String shouhuoId,String carTeamId,String coalTypeId){
        return defaultApi.getHistoryData(priceType, fahuoId, shouhuoId, carTeamId, coalTypeId);
    }

    public Observable<StatusData> saveChangeTransPrice(String id, String itemPrice, String yfLuhaoType, String yfLuhao, String pointKkbz,
                                                       String useDate, String inforCost, String hanshuiFlag, String shuilvs){
        // Arguments are passed through in order; a null argument is handed to Retrofit as is.
        return defaultApi.saveChangeTransPrice(id,itemPrice,yfLuhaoType,yfLuhao,pointKkbz,useDate,inforCost,hanshuiFlag,shuilvs);
    }

    /**
     * The bare array carries no status, so the wrapper is marked successful with error code 0.
     * Malformed JSON makes readValue throw IOException, and no result is produced.
     */
    private class ListConvert implements ConverterInterface<MainListData> {

        @Override
        public MainListData convert(ObjectMapper mapper, String response) throws IOException {
            // The TypeReference keeps the generic element type, so Jackson builds ItemData objects
            // rather than maps.
            List<MainListData.ItemData> data = mapper.readValue(response,new TypeReference<List<MainListData.ItemData>>(){});
            MainListData mainListData = new MainListData();
            mainListData.setErrorCode(0);
            mainListData.setData(data);
            return mainListData;
        }
    }
}
