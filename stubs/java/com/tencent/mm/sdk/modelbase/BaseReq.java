/* Stand-in for the WeChat Open SDK (com.tencent.mm.sdk.*), which cannot be had: a request to WeChat. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public String transaction;

	public abstract int getType();

	public abstract boolean checkArgs();
}
