/*
 * Posts a new comment and returns the created Comment along with the server's message. Before the
 * body is built, getRequestContent fills in module "api" when it is null and replaces non-empty
 * content with its EmojiUtils.encode result. It then adds a fixed routeUrl to initRequestJson's
 * JSON. The callback parses "data" as one Comment on a background executor, decodes its content,
 * reads "msg", and posts both to the handler's thread. Any failure yields onSuccess(null, null).
 */
package com.dm.liuliu.common.request.impl;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.dm.liuliu.common.request.BaseBusinessCallback;
import com.dm.liuliu.common.request.BaseRequest;
import com.dm.liuliu.common.request.TokenRefreshCallback;
import com.dm.liuliu.common.request.bean.CommentRequestBean;
import com.dm.liuliu.config.AppConfig;
import com.dm.liuliu.entity.Comment;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mitalia.commonutils.utils.EmojiUtils;
import com.mitalia.commonutils.utils.Log;
import com.mitalia.commonutils.utils.ThreadPoolHelper;

public class CommentRequest extends BaseRequest<CommentRequestBean> {
    String url = AppConfig.HOST + "r=api/default/option";
    String routeUrl = "api/comment/add";

    /**
     * Used when the bean's module is null; other values are left as set.
     */
    public static final String DEFAULT_MODULE = "api";
    public static final String COMMENT_DYNAMIC = "dynamic";
    public static final String COMMENT_INFORMATION = "information";

    public CommentRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return url;
    }



    @Override
    public String getRequestContent(CommentRequestBean params) {
        // With null params both defaults are skipped and null goes straight to initRequestJson.
        if (params != null) {
            // Only null triggers the default; an empty string is kept as is.
            if (params.getModule() == null) {
                params.setModule(DEFAULT_MODULE);
            }
            // 表情在提交前编码
            if(!TextUtils.isEmpty(params.getContent())){
                // The bean is changed in place, so after this call the caller's bean holds the
                // encoded content.
                params.setContent(EmojiUtils.encode(params.getContent()));
            }
        }
        JsonObject json = initRequestJson(params);
        json.addProperty("routeUrl", routeUrl);
        return json.toString();
    }

    public static abstract class ResponseCallback extends BaseBusinessCallback {

        public ResponseCallback() {
            super();
        }

        public ResponseCallback(final Context context, final TokenRefreshCallback tokenCallback, final Handler handler) {
            super(context, tokenCallback, handler);
        }

        @Override
        public void onStatusSuccess(final int status, final JsonObject response) {
            // Parsing runs on the executor; both outcomes are posted back to the handler's thread.
            ThreadPoolHelper.getInstanceSingleThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Throws if "data" is missing or not an object, sending the flow to the
                        // catch.
                        JsonObject jo = response.get("data").getAsJsonObject();
                        Gson gson = new Gson();
                        final Comment comment = gson.fromJson(jo, Comment.class);
                        // If Gson yields no object, the decode step is skipped and null is passed
                        // on with the message.
                        if(comment != null){
                            comment.setContent(EmojiUtils.decode(comment.getContent()));
                        }
                        // msg is read after the comment is built, so a reply lacking "msg"
                        // discards a parsed comment and reports nulls.
                        final String msg = response.get("msg").getAsString();
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                onSuccess(msg,comment);
                            }
                        });
                    }catch (Exception e){
                        // Logged only; the subclass receives null for both message and comment.
                        Log.d("request", "onValidatedResponse status=" + status + " exception", e);
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                onSuccess(null, null);
                            }
                        });
                    }
                }
            });
        }

        /**
         * comment carries decoded content; both arguments are null when the reply could not be
         * read.
         */
        public abstract void onSuccess(String msg,Comment comment);
    }

}
