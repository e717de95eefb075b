/*
 * Builds Retrofit services for the models. createService sets up OkHttp with 20-second timeouts
 * and an interceptor that turns connection and unknown-host failures into NetWorkException, then a
 * Retrofit with an RxJava2 call adapter and a custom converter factory. The base URL is read from
 * Config.SERVER_ADDRESS at build time, so a service built before the address changes keeps the old
 * one. Each response body is read as a string and turned into the declared type by the shared
 * Jackson mapper, or by the supplied ConverterInterface. A BaseData result with a non-zero
 * errorCode becomes a DataErrorException.
 */
package com.solririx.msy.MVP.Model;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.solririx.msy.Config;
import com.solririx.msy.MVP.Data.BaseData;
import com.solririx.msy.Tool.Http.Converter.ConverterInterface;
import com.solririx.msy.Tool.Http.Exception.DataErrorException;
import com.solririx.msy.Tool.Http.Exception.NetWorkException;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * 创建 Retrofit 接口: 地址为 Config.SERVER_ADDRESS + "/" 加接口里的相对路径,
 * 返回的字符串用 Jackson 转成声明的类型(或交给 ConverterInterface 转换)
 */
public abstract class BaseModel {
    /**
     * Shared by all services; unknown JSON fields are ignored instead of failing the parse.
     */
    private static final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    protected <S> S createService(Class<S> service) {
        // Without a converter, responses are mapped straight to each method's declared return
        // type.
        return createService(service, null);
    }

    /**
     * converter 不为空时, 这个接口的所有返回都经过它转换
     */
    protected <S, T> S createService(Class<S> service, ConverterInterface<T> converter) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        try {
                            return chain.proceed(chain.request());
                        } catch (ConnectException | UnknownHostException e) {
                            throw new NetWorkException("网络连接失败,请检查网络");
                        }
                    }
                })
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Config.SERVER_ADDRESS + "/")
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(new ResponseConverterFactory(converter))
                .build();
        return retrofit.create(service);
    }

    private static class ResponseConverterFactory extends Converter.Factory {
        private final ConverterInterface<?> converter;

        ResponseConverterFactory(ConverterInterface<?> converter) {
            this.converter = converter;
        }

        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            final JavaType javaType = mapper.getTypeFactory().constructType(type);
            return new Converter<ResponseBody, Object>() {
                @Override
                public Object convert(ResponseBody body) throws IOException {
                    try {
                        String response = body.string();
                        // Example: with ListConvert, a body holding a two-element array becomes a
                        // MainListData with two rows; without a converter, the body must match the
                        // shape of javaType.
                        Object data = converter != null ? converter.convert(mapper, response) : mapper.readValue(response, javaType);
                        // errorCode 不为 0 时把 errorMsg 交给 presenter 提示
                        if (data instanceof BaseData && ((BaseData) data).getErrorCode() != 0)
                            throw new DataErrorException(((BaseData) data).getErrorMsg());
                        return data;
                    } finally {
                        // Runs even when parsing or the errorCode check throws, so the body is
                        // always released.
                        body.close();
                    }
                }
            };
        }
    }
}
