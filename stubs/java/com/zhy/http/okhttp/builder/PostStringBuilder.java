// Stand-in for okhttputils' PostStringBuilder: a POST whose body is a string, by default sent as
// text/plain;charset=utf-8.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostStringBuilder {
    private static final MediaType MEDIA_TYPE_PLAIN = MediaType.parse("text/plain;charset=utf-8");

    private String url;
    private String content;
    private Object tag;

    public PostStringBuilder url(String url) {
        this.url = url;
        return this;
    }

    public PostStringBuilder content(String content) {
        this.content = content;
        return this;
    }

    public PostStringBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public RequestCall build() {
        // A null content is sent here as an empty body, whereas okhttputils' PostStringRequest
        // throws IllegalArgumentException when the content is null.
        Request request = new Request.Builder()
                .url(url)
                .tag(tag)
                .post(RequestBody.create(MEDIA_TYPE_PLAIN, content == null ? "" : content))
                .build();
        return new RequestCall(request);
    }
}
