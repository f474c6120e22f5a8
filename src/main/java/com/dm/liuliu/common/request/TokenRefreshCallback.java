/*
 * Hooks for a token refresh outcome. BaseRequest's success hook re-sends the request.
 */
package com.dm.liuliu.common.request;

public abstract class TokenRefreshCallback{
	public abstract void doTokenRefreshSuccessCallBack();
	public abstract void doTokenRefreshErrorCallBack();
}
