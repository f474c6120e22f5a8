package com.dm.liuliu.common.request;

import com.zhy.http.okhttp.callback.StringCallback;

/**
 * Base of the request callbacks: the response body arrives as a string through
 * onResponse(String, int), failures (network, non-2xx status, cancel) through onError.
 */
public abstract class BaseCallback extends StringCallback {
}
