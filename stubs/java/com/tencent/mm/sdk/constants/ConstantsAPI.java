/*
 * Stand-in for the WeChat Open SDK (libammsdk, com.tencent.mm.sdk.*), which cannot be had: the
 * command type of a payment request and response.
 */
package com.tencent.mm.sdk.constants;

public final class ConstantsAPI {

	public static final int COMMAND_PAY_BY_WX = 5;

	private ConstantsAPI() {
	}
}
