package com.fenvabex.network.http;

import com.fenvabex.network.callback.BaseCallBack;
import com.fenvabex.network.callback.FileCallBack;
import com.fenvabex.network.callback.StringCallback;
import com.fenvabex.network.model.ApiService;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * The shared OkHttpClient and Retrofit, made once by {@link #initClient}, and the calls made with
 * them or with a request's own {@link HttpRequest}.
 */
public class HttpUtils {
    /**
     * Retrofit needs a base url; every call here passes an absolute one.
     */
    private static final String BASE_URL = "http://localhost/";

    private static HttpUtils instance;

    private final OkHttpClient okHttpClient;
    private final Retrofit retrofit;
    private final ApiService apiService;

    private HttpUtils(ClientBuilder builder) {
        okHttpClient = builder.okBuilder.build();
        retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(okHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        apiService = retrofit.create(ApiService.class);
    }

    public static void initClient(ClientBuilder builder) {
        instance = new HttpUtils(builder);
    }

    public static HttpUtils getInstance() {
        return instance;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }

    /**
     * The shared client logs nothing, so a request that asks for logging gets its own.
     */
    public boolean isDebug() {
        return false;
    }

    /**
     * Streams the body of a GET to the callback. The request may be null: then the shared client.
     */
    public Disposable get(String tag, String url, HttpRequest request, FileCallBack callBack) {
        return execute(apiService(request).get(url, urlParams(request)), callBack);
    }

    /**
     * POSTs the request's body, form or multipart params.
     */
    public Disposable post(String tag, String url, HttpRequest request, StringCallback callBack) {
        return execute(apiService(request).post(url, urlParams(request), request.getRequestParams().getRequestBody()), callBack);
    }

    private ApiService apiService(HttpRequest request) {
        return request == null ? apiService : request.getApiService();
    }

    private Map<String, String> urlParams(HttpRequest request) {
        return request == null ? Collections.<String, String>emptyMap() : request.getRequestParams().getUrlParams();
    }

    /**
     * Runs the call off the UI thread and hands its body to the callback there. Disposing stops a
     * call whose body has not reached the callback yet; once it has, the callback owns the body
     * and ends its own reading.
     */
    private <T> Disposable execute(Observable<ResponseBody> call, final BaseCallBack<T> callBack) {
        final AtomicBoolean delivered = new AtomicBoolean();
        final Disposable subscription = call.subscribeOn(Schedulers.io()).subscribe(new Consumer<ResponseBody>() {
            @Override
            public void accept(ResponseBody body) {
                delivered.set(true);
                T result;
                try {
                    result = callBack.parseResponse(body);
                } catch (Exception e) {
                    callBack.onFailure(e);
                    return;
                }
                callBack.onSuccess(result);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                callBack.onFailure(throwable);
            }
        });
        return Disposables.fromAction(new Action() {
            @Override
            public void run() {
                if (!delivered.get()) {
                    subscription.dispose();
                }
            }
        });
    }

    public static class ClientBuilder {
        private final OkHttpClient.Builder okBuilder = new OkHttpClient.Builder();

        public ClientBuilder connectTimeOut(long millisecond) {
            okBuilder.connectTimeout(millisecond, TimeUnit.MILLISECONDS);
            return this;
        }

        public ClientBuilder readTimeOut(long millisecond) {
            okBuilder.readTimeout(millisecond, TimeUnit.MILLISECONDS);
            return this;
        }

        public ClientBuilder protocols(List<Protocol> protocols) {
            okBuilder.protocols(protocols);
            return this;
        }
    }
}
