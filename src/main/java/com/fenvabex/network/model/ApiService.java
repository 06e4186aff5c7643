/*
 * Retrofit calls whose full url comes from @Url, so the base url is never used; query params come
 * from the map, and both calls return the raw ResponseBody as an RxJava Observable.
 */
package com.fenvabex.network.model;

import java.util.Map;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * The calls {@link com.fenvabex.network.http.HttpUtils} makes; every url is absolute.
 */
public interface ApiService {

    @Streaming
    @GET
    Observable<ResponseBody> get(@Url String url, @QueryMap Map<String, String> params);

    @POST
    Observable<ResponseBody> post(@Url String url, @QueryMap Map<String, String> params, @Body RequestBody body);
}
