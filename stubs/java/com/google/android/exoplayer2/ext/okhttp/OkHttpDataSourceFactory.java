/*
 * Stand-in for ExoPlayer's extension-okhttp OkHttpDataSourceFactory, which no registry serves: an
 * HttpDataSource.Factory whose sources do the HTTP through the given OkHttpClient. A request
 * carries the given user agent, then the factory's default properties, the source's own
 * properties and the DataSpec's headers (later ones win), and a Range header for a part of the
 * resource.
 */
package com.google.android.exoplayer2.ext.okhttp;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class OkHttpDataSourceFactory extends HttpDataSource.BaseFactory {
    private final OkHttpClient client;
    private final String userAgent;

    /** A null user agent leaves the header to the request properties (or to OkHttp). */
    public OkHttpDataSourceFactory(OkHttpClient client, String userAgent) {
        this.client = client;
        this.userAgent = userAgent;
    }

    @Override
    protected HttpDataSource createDataSourceInternal(HttpDataSource.RequestProperties defaultRequestProperties) {
        return new Source(defaultRequestProperties);
    }

    private final class Source extends BaseDataSource implements HttpDataSource {
        private final RequestProperties defaultProperties;
        private final RequestProperties ownProperties = new RequestProperties();
        private DataSpec dataSpec;
        private Response response;
        private InputStream body;
        private long bytesRemaining;
        private boolean opened;

        Source(RequestProperties defaultProperties) {
            super(true);
            this.defaultProperties = defaultProperties;
        }

        @Override
        public long open(DataSpec dataSpec) throws HttpDataSourceException {
            this.dataSpec = dataSpec;
            transferInitializing(dataSpec);
            Map<String, String> headers = new HashMap<>(defaultProperties.getSnapshot());
            headers.putAll(ownProperties.getSnapshot());
            headers.putAll(dataSpec.httpRequestHeaders);
            Request.Builder request = new Request.Builder().url(dataSpec.uri.toString());
            if (userAgent != null) request.header("User-Agent", userAgent);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.header(header.getKey(), header.getValue());
            }
            if (dataSpec.position != 0 || dataSpec.length != C.LENGTH_UNSET) {
                String end = dataSpec.length == C.LENGTH_UNSET ? "" : String.valueOf(dataSpec.position + dataSpec.length - 1);
                request.header("Range", "bytes=" + dataSpec.position + "-" + end);
            }
            if (!dataSpec.isFlagSet(DataSpec.FLAG_ALLOW_GZIP)) request.header("Accept-Encoding", "identity");
            byte[] postBody = dataSpec.httpBody;
            if (postBody == null && dataSpec.httpMethod == DataSpec.HTTP_METHOD_POST) postBody = new byte[0];
            request.method(dataSpec.getHttpMethodString(), postBody == null ? null : RequestBody.create(null, postBody));
            try {
                response = client.newCall(request.build()).execute();
                body = response.body().byteStream();
            } catch (IOException e) {
                throw new HttpDataSourceException("Unable to connect to " + dataSpec.uri, e, dataSpec,
                        HttpDataSourceException.TYPE_OPEN);
            }
            if (!response.isSuccessful()) {
                Map<String, List<String>> responseHeaders = response.headers().toMultimap();
                InvalidResponseCodeException error = new InvalidResponseCodeException(response.code(),
                        response.message(), responseHeaders, dataSpec);
                closeResponse();
                throw error;
            }
            // A server that ignores the Range header sends the whole resource: skip to the position.
            long skip = response.code() == 200 ? dataSpec.position : 0;
            long contentLength = response.body().contentLength();
            if (dataSpec.length != C.LENGTH_UNSET) {
                bytesRemaining = dataSpec.length;
            } else {
                bytesRemaining = contentLength == -1 ? C.LENGTH_UNSET : contentLength - skip;
            }
            opened = true;
            transferStarted(dataSpec);
            try {
                while (skip > 0) {
                    long skipped = body.skip(skip);
                    if (skipped <= 0) {
                        if (body.read() == -1) throw new EOFException();
                        skipped = 1;
                    }
                    skip -= skipped;
                }
            } catch (IOException e) {
                closeResponse();
                throw new HttpDataSourceException(e, dataSpec, HttpDataSourceException.TYPE_OPEN);
            }
            return bytesRemaining;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws HttpDataSourceException {
            if (length == 0) return 0;
            if (bytesRemaining == 0) return C.RESULT_END_OF_INPUT;
            int wanted = bytesRemaining == C.LENGTH_UNSET ? length : (int) Math.min(length, bytesRemaining);
            int read;
            try {
                read = body.read(buffer, offset, wanted);
            } catch (IOException e) {
                throw new HttpDataSourceException(e, dataSpec, HttpDataSourceException.TYPE_READ);
            }
            if (read == -1) {
                if (bytesRemaining != C.LENGTH_UNSET) {
                    throw new HttpDataSourceException(new EOFException(), dataSpec, HttpDataSourceException.TYPE_READ);
                }
                return C.RESULT_END_OF_INPUT;
            }
            if (bytesRemaining != C.LENGTH_UNSET) bytesRemaining -= read;
            bytesTransferred(read);
            return read;
        }

        @Override
        public void close() {
            closeResponse();
            if (opened) {
                opened = false;
                transferEnded();
            }
        }

        private void closeResponse() {
            if (response != null) response.close();
            response = null;
            body = null;
        }

        @Override
        public Uri getUri() {
            return response == null ? null : Uri.parse(response.request().url().toString());
        }

        @Override
        public int getResponseCode() {
            return response == null ? -1 : response.code();
        }

        @Override
        public Map<String, List<String>> getResponseHeaders() {
            return response == null ? Collections.<String, List<String>>emptyMap() : response.headers().toMultimap();
        }

        @Override
        public void setRequestProperty(String name, String value) {
            ownProperties.set(name, value);
        }

        @Override
        public void clearRequestProperty(String name) {
            ownProperties.remove(name);
        }

        @Override
        public void clearAllRequestProperties() {
            ownProperties.clear();
        }
    }
}
