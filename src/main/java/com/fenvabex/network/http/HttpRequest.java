package com.fenvabex.network.http;

import android.support.annotation.NonNull;

import com.fenvabex.network.interceptor.HeadersInterceptor;
import com.fenvabex.network.model.ApiService;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.CookieJar;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 用于构建请求参数和参数
 * {@link HttpRequest.ClientBuilder}
 * *
 * Okhttp3\Retrofit 2 (Retrofit需要OkHttp3)
 */
public final class HttpRequest {

    private ApiService apiService;
    private OkHttpClient okHttpClient;
    private Retrofit retrofit;
    private RequestParams requestParams;

    /**
     * Everything the builder configured is read once here; later changes to the builder do not
     * affect this instance.
     */
    private HttpRequest(ClientBuilder builder) {
        requestParams = builder.requestParams;
        // The interceptors below go on a copy of the builder's client settings, which is put back
        // at the end, so building twice does not add them twice.
        OkHttpClient.Builder okBuilder = builder.okBuilder;
        builder.okBuilder = okBuilder == null ? null : okBuilder.build().newBuilder();
        // Adding through the builder forces a private OkHttpClient.Builder copied from the shared
        // client. So any header parameter means this request gets its own client rather than the
        // shared one.
        if (!requestParams.getHeaderParams().isEmpty()) {
            builder.addInterceptor(new HeadersInterceptor(requestParams.getHeaderParams()));
        }
        // Logging is added only when the shared HttpUtils instance is not in debug mode and this
        // builder asked for it. Like the header interceptor, it forces a private client.
        if (!HttpUtils.getInstance().isDebug()&&builder.isDebug) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(logging);
        }
        // This must run after the interceptors above are added. A null okBuilder means nothing
        // client-related was set, so the shared client is reused unchanged.
        this.okHttpClient = builder.okBuilder == null ? HttpUtils.getInstance().getOkHttpClient() : builder.okBuilder.build();
        // There are three cases. With no Retrofit or client settings, the shared Retrofit is
        // reused. With client settings only, the shared Retrofit is copied onto the new client.
        // With Retrofit settings, the client chosen above always replaces whatever client that
        // builder held.
        this.retrofit = builder.retrofitBuilder == null ?
                (builder.okBuilder == null ?
                        HttpUtils.getInstance().getRetrofit() :
                        HttpUtils.getInstance().getRetrofit().newBuilder().client(okHttpClient).build())
                : builder.retrofitBuilder.client(okHttpClient).build();
        // A fresh ApiService proxy is created per request, bound to whichever Retrofit was chosen.
        this.apiService = retrofit.create(ApiService.class);
        builder.okBuilder = okBuilder;
    }

    public RequestParams getRequestParams() {
        return requestParams;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }

    public ApiService getApiService() {
        return apiService;
    }
    /**
     * Client and Retrofit builders stay null until a setter needs them. Untouched requests then
     * share HttpUtils' client and Retrofit instead of building new ones.
     */
    public static class ClientBuilder {
        private OkHttpClient.Builder okBuilder;
        private Retrofit.Builder retrofitBuilder;
        /**
         * Each builder owns its own parameter set, so parameters are never shared between
         * requests.
         */
        private RequestParams requestParams = new RequestParams();
        private boolean isDebug;

        /**
         * Each call builds a new request from this builder's current state.
         */
        public HttpRequest build() {
            return new HttpRequest(this);
        }

        /**
         * Copies the shared client's settings, so only the options changed here differ from it.
         */
        private void checkOkBuilderNull() {
            if (okBuilder == null) {
                okBuilder = HttpUtils.getInstance().getOkHttpClient().newBuilder();
            }
        }

        /**
         * Copies the shared Retrofit, so the base URL and factories not set here are inherited
         * from it.
         */
        private void checkRetrofitBuilderNull() {
            if (retrofitBuilder == null) {
                retrofitBuilder = HttpUtils.getInstance().getRetrofit().newBuilder();
            }
        }

        /**
         * isDebug 日志信息是否打印
         */
        public ClientBuilder isDebug(boolean isDebug) {
            this.isDebug = isDebug;
            return this;
        }

        //--okhttp client -- 详细参照 OkHttp3 Document

        /**
         * Sets the default connect timeout for new connections. A value of 0 means no timeout,
         * otherwise values must be between 1 and {@link Integer#MAX_VALUE} when converted to
         * milliseconds.
         */
        public ClientBuilder connectTimeOut(long millisecond) {
            checkOkBuilderNull();
            okBuilder.connectTimeout(millisecond, TimeUnit.MILLISECONDS);
            return this;
        }

        /**
         * Sets the default read timeout for new connections. A value of 0 means no timeout, otherwise
         * values must be between 1 and {@link Integer#MAX_VALUE} when converted to milliseconds.
         */
        public ClientBuilder readTimeOut(long millisecond) {
            checkOkBuilderNull();
            okBuilder.readTimeout(millisecond, TimeUnit.MILLISECONDS);
            return this;
        }

        /**
         * Sets the default write timeout for new connections. A value of 0 means no timeout, otherwise
         * values must be between 1 and {@link Integer#MAX_VALUE} when converted to milliseconds.
         */
        public ClientBuilder writeTimeOut(long millisecond) {
            checkOkBuilderNull();
            okBuilder.writeTimeout(millisecond, TimeUnit.MILLISECONDS);
            return this;
        }

        /**
         * Sets the cookie jar used to read incoming cookies and apply outgoing cookies to new requests.
         */
        public ClientBuilder cookieJar(@NonNull CookieJar cookieJar) {
            checkOkBuilderNull();
            okBuilder.cookieJar(cookieJar);
            return this;
        }

        /**
         * Sets the SSL socket factory and trust manager used to secure HTTPS connections.
         */
        public ClientBuilder sslSocketFactory(
                @NonNull SSLSocketFactory sslSocketFactory, @NonNull X509TrustManager trustManager) {
            checkOkBuilderNull();
            okBuilder.sslSocketFactory(sslSocketFactory, trustManager);
            return this;
        }

        /**
         * Sets the verifier used to confirm that response certificates apply to requested hostnames for
         * HTTPS connections.
         */
        public ClientBuilder hostnameVerifier(@NonNull HostnameVerifier hostnameVerifier) {
            checkOkBuilderNull();
            okBuilder.hostnameVerifier(hostnameVerifier);
            return this;
        }

        /**
         * Add this interceptor to observe the full span of each call: from before the connection is
         * established (if any) until after the response source is selected (either the origin server,
         * cache, or both).
         */
        public ClientBuilder addInterceptor(@NonNull Interceptor interceptor) {
            checkOkBuilderNull();
            okBuilder.addInterceptor(interceptor);
            return this;
        }

        /**
         * Add this interceptor to observe a single network request and response. These interceptors must
         * call {@link Interceptor.Chain#proceed} exactly once: it is an error for a network interceptor
         * to short-circuit or repeat a network request.
         */
        public ClientBuilder addNetworkInterceptor(@NonNull Interceptor interceptor) {
            checkOkBuilderNull();
            okBuilder.addNetworkInterceptor(interceptor);
            return this;
        }

        /**
         * Configure the protocols used by this client to communicate with remote servers. By default
         * this client will prefer the most efficient transport available, falling back to more ubiquitous
         * protocols.
         */
        public ClientBuilder protocols(@NonNull List<Protocol> protocols) {
            checkOkBuilderNull();
            okBuilder.protocols(protocols);
            return this;
        }

        /**
         * Set new OkHttpClient
         */
        public ClientBuilder client(@NonNull OkHttpClient okHttpClient) {
            // The copy made by the null check is discarded. Any client option set on this builder
            // before this call is lost, so call this first.
            checkOkBuilderNull();
            okBuilder = okHttpClient.newBuilder();
            return this;
        }

        //--Retrofit-

        /**
         * Set the API base URL
         * <p>Must end in {@code /}.
         */
        public ClientBuilder baseUrl(@NonNull String baseUrl) {
            // Retrofit rejects a base URL whose path does not end in "/" when this is called, not
            // later at request time.
            checkRetrofitBuilderNull();
            retrofitBuilder.baseUrl(baseUrl);
            return this;
        }

        /**
         * Add converter factory for serialization and deserialization of objects.
         */
        public ClientBuilder addConverterFactory(@NonNull Converter.Factory factory) {
            checkRetrofitBuilderNull();
            retrofitBuilder.addConverterFactory(factory);
            return this;
        }

        /**
         * Add a call adapter factory for supporting service method return types other than
         * {@code Call}.
         */
        public ClientBuilder addCallAdapterFactory(@NonNull CallAdapter.Factory factory) {
            checkRetrofitBuilderNull();
            retrofitBuilder.addCallAdapterFactory(factory);
            return this;
        }

        //-- http request params setting --//

        /**
         * 添加请求头参数
         */
        public ClientBuilder addHeaderParams(String key, String value) {
            requestParams.addHeaderParams(key, value);
            return this;
        }

        /**
         * 添加请求链接参数
         */
        public ClientBuilder addUrlParams(String key, String value) {
            requestParams.addUrlParams(key, value);
            return this;
        }

        /**
         * 直接设置请求体内容 如：Json string
         */
        public ClientBuilder addBodyParams(String body) {
            requestParams.addBodyParams(body);
            return this;
        }

        /**
         * 设置请求体内容 如：RequestBody
         */
        public ClientBuilder addBodyParams(RequestBody body) {
            requestParams.addBodyParams(body);
            return this;
        }

        /**
         * 设置请求体内容 如：File
         */
        public ClientBuilder addBodyParams(File file) {
            requestParams.addBodyParams(file);
            return this;
        }

        /**
         * 添加form表单请求参数
         */
        public ClientBuilder addFormParams(String key, String value) {
            requestParams.addFormParams(key, value);
            return this;
        }

        /**
         * 添加文件上传参数
         *
         * @param name     请求的name
         * @param filename 上传的文件名 如：filename=101010101.jpg
         * @param mediaUrl 上传的文件类型 如 mediaUrl=image/jpeg
         * @param file     要上传的文件
         */
        public ClientBuilder addFileParams(String name, String filename, String mediaUrl, File file) {
            requestParams.addFileParams(name, filename, mediaUrl, file);
            return this;
        }

        /**
         * 输入流上传参数
         *
         * @param name     请求的name
         * @param filename 上传的文件名 如：filename=101010101.jpg
         * @param mediaUrl 上传的文件类型 如 mediaUrl=image/jpeg
         * @param bytes    文件字节流
         */
        public ClientBuilder addStreamParams(String name, String filename, String mediaUrl, byte[] bytes) {
            requestParams.addStreamParams(name, filename, mediaUrl, bytes);
            return this;
        }
    }
}
