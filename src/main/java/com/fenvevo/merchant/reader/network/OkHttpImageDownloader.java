/*
 * Streams network images for Universal Image Loader through an injected OkHttp client and turns
 * unsuccessful responses into IOExceptions; other URI schemes are still handled by the base
 * downloader.
 */
package com.fenvevo.merchant.reader.network;

import android.content.Context;

import com.nostra13.universalimageloader.core.assist.ContentLengthInputStream;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The image loader's downloader: network images come through the SDK's HTTP client.
 */
public class OkHttpImageDownloader extends BaseImageDownloader {

    private final OkHttpClient mHttpClient;

    public OkHttpImageDownloader(Context context, OkHttpClient httpClient) {
        super(context);
        mHttpClient = httpClient;
    }

    @Override
    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
        Response response = mHttpClient.newCall(new Request.Builder().url(imageUri).build()).execute();
        ResponseBody body = response.body();
        if (!response.isSuccessful()) {
            // Closes the body before throwing so the connection is released; on success, the
            // caller releases it by closing the returned stream.
            body.close();
            throw new IOException("Image request failed with HTTP " + response.code() + ": " + imageUri);
        }
        // contentLength is -1 when the response gives no length, and that value passes through to
        // the wrapped stream.
        return new ContentLengthInputStream(body.byteStream(), (int) body.contentLength());
    }
}
