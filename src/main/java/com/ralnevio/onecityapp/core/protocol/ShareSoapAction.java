/*
 * Base for actions that parse a JSON reply into a T and post the outcome to an ActionListener on
 * the application's main handler. It has the callback half of SoapAction without the endpoint,
 * parameter or Future handling.
 */
package com.ralnevio.onecityapp.core.protocol;

import com.ralnevio.onecityapp.core.base.FileCache;
import com.ralnevio.onecityapp.core.base.WiseSiteApplication;

public abstract class ShareSoapAction<T> {
	public final int VERSION = 120;
	protected FileCache mCache = FileCache.getInstance();

	private boolean isLoading = false;

	private ActionListener<T> listener;
	private T result;

	public void setActionListener(ActionListener<T> listener) {
		this.listener = listener;
	}

	/**
	 * A null json delivers onSucceed(null), and an exception from parseJson leads to onError
	 * instead, so the listener gets one callback or the other. The posted Runnable reads the
	 * result field when it runs.
	 */
	public void onFinish(final String json) {
		isLoading = false;
		try {
			if (json != null) {
				result = parseJson(json);
			} else {
				result = null;
			}
			if (listener != null) {
				WiseSiteApplication.getContext().mHandler.post(new Runnable() {

					@Override
					public void run() {
						listener.onSucceed(result);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			onError();
		}
	}

	public void onError() {
		isLoading = false;
		if (listener != null) {
			WiseSiteApplication.getContext().mHandler.post(new Runnable() {

				@Override
				public void run() {
					// The error code is always 1, whatever the cause.
					listener.onError(1);
				}
			});
		}
	}

	protected abstract T parseJson(String json) throws Exception;

	public static interface ActionListener<T> {
		public void onSucceed(T result);

		public void onError(int err);
	}

}
