/*
 * Fetches one base-data list. The constructor stores the relative path and builds an HttpApi
 * service whose every response passes through ListConvert, and getListData sends the paging
 * parameters to that path. ListConvert reads the body as a JSON array of ItemData and wraps it in
 * a MainListData with errorCode 0, so the errorCode check in BaseModel never rejects it.
 */
package com.solririx.msy.Aty.base.model;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.solririx.msy.Aty.base.api.HttpApi;
import com.solririx.msy.Aty.base.data.MainListData;
import com.solririx.msy.ListMVP.Model.ListModel;
import com.solririx.msy.Tool.Http.Converter.ConverterInterface;

import io.reactivex.Observable;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * 一个基础资料列表接口, path 为它的相对路径
 */
public class Model extends ListModel {

    private HttpApi api;
    private String path;

    public Model(String path) {
        super();
        this.path = path;
        // 列表直接返回数组, 由 ListConvert 包成 MainListData
        api = createService(HttpApi.class, new ListConvert());
    }

    @Override
    public Observable<MainListData> getListData(Map<String, String> param) {
        return api.getListData(path, param);
    }

    private class ListConvert implements ConverterInterface<MainListData> {

        @Override
        public MainListData convert(ObjectMapper mapper, String response) throws IOException {
            List<MainListData.ItemData> data = mapper.readValue(response, new TypeReference<List<MainListData.ItemData>>() {});
            MainListData mainListData = new MainListData();
            mainListData.setErrorCode(0);
            mainListData.setData(data);
            return mainListData;
        }
    }
}
