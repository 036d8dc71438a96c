/*
 * Singleton that builds Retrofit services against Constant.APIHOST with Gson conversion and RxJava
 * 2 call adapters. Each service gets its own OkHttp client with the logging interceptor, retry on
 * connection failure, a 20 second connect timeout, and a TLS context that uses the system trust
 * store with hostname verification. Download services add an interceptor that wraps every response
 * body in a DownloadResponseBody holding the caller's listener.
 */
package cn.lorleria.esopkanban.net;

import com.blankj.utilcode.util.ToastUtils;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.tls.OkHostnameVerifier;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.internal.EverythingIsNonNull;

import utils.Constant;
import utils.LogHttpCat;

/**
 * Desc ：　使用retrofit处理网络请求的客户端
 */
public class ApiClient {
    private static ApiClient mApiClient;
    /**
     * While this is true, getService never returns a cached entry, so every call builds a fresh
     * client and service, though the map is still written.
     */
    private boolean alwaysCreate = true;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized ApiClient getInstance() {
        if (mApiClient == null) {
            mApiClient = new ApiClient();
        }
        return mApiClient;
    }

    /**
     * get log http
     */
    LogHttpCat logHttpCat = new LogHttpCat();


    private final Interceptor defaultParameterInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            return chain.proceed(request);
        }
    };

    /**
     * Keyed by service class name, so a download service and a plain service of the same class
     * overwrite each other's entry.
     */
    private HashMap<String, Object> mServiceMap = new HashMap<>();

    private ApiClient() {
    }

    public <S> S getService(Class<S> serviceClass) {
        return getService(serviceClass, false, null);
    }


    public <S> S getDownloadService(Class<S> serviceClass, final DownloadListener listener) {
        return getService(serviceClass, true, listener);

    }

    private <S> S getService(Class<S> serviceClass, boolean needDownloadListener, final DownloadListener listener) {
        // A cached service is reused only for non-download requests and only when alwaysCreate is
        // false; download services are always rebuilt so they carry the listener passed in.
        if (mServiceMap.containsKey(serviceClass.getName()) && !needDownloadListener && !alwaysCreate) {
            return (S) mServiceMap.get(serviceClass.getName());
        }
        Object service = createService(serviceClass, needDownloadListener, listener);
        mServiceMap.put(serviceClass.getName(), service);
        return (S) service;
    }

    private <S> S createService(Class<S> serviceClass, boolean needDownloadListener, final DownloadListener listener) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        //okhttp日志拦截器
        builder.addInterceptor(logHttpCat);

        //如果是下载请求，则走自己的DownloadResponseBody
        if (needDownloadListener) {
            // Replaces the response body with a DownloadResponseBody built around the original
            // body and the given listener, so the caller reads through that wrapper.
            builder.addInterceptor(new Interceptor() {
                @Override
                @EverythingIsNonNull
                public Response intercept(Chain chain) throws IOException {
                    Response originalResponse = chain.proceed(chain.request());
                    return originalResponse.newBuilder().body(new DownloadResponseBody(originalResponse.body(), listener)).build();
                }
            });
        }
        builder.retryOnConnectionFailure(true)      //重试机制
                .connectTimeout(20L, TimeUnit.SECONDS);     //连接时间


        return createService(serviceClass, builder.build());
    }

    private <S> S createService(Class<S> serviceClass, OkHttpClient okHttpClient) {
        SSLContext sslContext = null;
        try {
            //使用系统信任的ssl证书
            sslContext = SSLContext.getInstance("TLS");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        try {
            // With null key and trust managers, init falls back to the platform's default trust
            // managers, meaning the system's trusted certificates.
            sslContext.init(null, null, new SecureRandom());


            //使用系统信任证书的SSL工厂，并校验主机名
            OkHttpClient.Builder builder = okHttpClient.newBuilder();
            builder.sslSocketFactory(sslContext.getSocketFactory());
            builder.hostnameVerifier(OkHostnameVerifier.INSTANCE);

            okHttpClient = builder.build();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }



        // Any exception while building, for example baseUrl rejecting Constant.APIHOST, shows a
        // toast before the same build is repeated.
        try {
            return new Retrofit.Builder()
                    .baseUrl(Constant.APIHOST)
                    .addConverterFactory(GsonConverterFactory.create())           //把json数据转换成实体类
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())      //支持RxJava
                    .client(okHttpClient)
                    .build()
                    .create(serviceClass);
        } catch (Exception e) {
            ToastUtils.showShort("域名解析错误");
            return new Retrofit.Builder()
                    .baseUrl(Constant.APIHOST)
                    .addConverterFactory(GsonConverterFactory.create())           //把json数据转换成实体类
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())      //支持RxJava
                    .client(okHttpClient)
                    .build()
                    .create(serviceClass);
        }
    }

}
