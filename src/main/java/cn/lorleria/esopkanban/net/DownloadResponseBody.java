package cn.lorleria.esopkanban.net;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Reports to the listener, on the main thread, the percent of the body read so far (0 to 100).
 */
public class DownloadResponseBody extends ResponseBody {

    private final ResponseBody responseBody;

    private final DownloadListener listener;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BufferedSource bufferedSource;

    public DownloadResponseBody(ResponseBody responseBody, DownloadListener listener) {
        this.responseBody = responseBody;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(new ForwardingSource(responseBody.source()) {
                long totalRead = 0;
                int lastPercent = -1;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long read = super.read(sink, byteCount);
                    totalRead += read == -1 ? 0 : read;
                    int percent = read == -1 ? 100 : contentLength() > 0 ? (int) (totalRead * 100 / contentLength()) : 0;
                    if (percent != lastPercent && listener != null) {
                        lastPercent = percent;
                        mainHandler.post(() -> listener.onProgress(percent));
                    }
                    return read;
                }
            });
        }
        return bufferedSource;
    }
}
