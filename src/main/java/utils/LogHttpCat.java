package utils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request and the answer to it through LogCat.
 */
public class LogHttpCat implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        LogCat.e("http->" + request.method() + " " + request.url());
        try {
            Response response = chain.proceed(request);
            LogCat.e("http<-" + response.code() + " " + request.url());
            return response;
        } catch (IOException e) {
            LogCat.e("http<-" + e + " " + request.url());
            throw e;
        }
    }
}
