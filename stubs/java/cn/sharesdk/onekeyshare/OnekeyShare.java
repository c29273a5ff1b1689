/*
 * Stand-in for ShareSDK's cn.sharesdk.onekeyshare.OnekeyShare. show(context) hands the title, text
 * and link to Android's share sheet (ACTION_SEND chooser). The callback, which the callers set
 * right after show(), is told the outcome on the main thread afterwards: onComplete once the share
 * sheet is up (the platform is "SystemShare": which app the user then picks is not known), onError
 * when it cannot be opened.
 */
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

public class OnekeyShare {

	private String title;

	private String titleUrl;

	private String text;

	private String url;

	private PlatformActionListener callback;

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * The link shared when no setUrl link is given.
	 */
	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * A remote image cannot go into a plain-text share; it is not shared.
	 */
	public void setImageUrl(String imageUrl) {
	}

	/**
	 * Comment, site and site link are for platforms that show them; the share sheet has no place
	 * for them.
	 */
	public void setComment(String comment) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	/**
	 * No sign-in happens with the share sheet.
	 */
	public void disableSSOWhenAuthorize() {
	}

	/**
	 * The share sheet is always a dialog.
	 */
	public void setDialogMode() {
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void show(Context context) {
		StringBuilder body = new StringBuilder();
		if (text != null) {
			body.append(text);
		}
		String link = url != null ? url : titleUrl;
		if (link != null) {
			if (body.length() > 0) {
				body.append('\n');
			}
			body.append(link);
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		if (title != null) {
			send.putExtra(Intent.EXTRA_SUBJECT, title);
		}
		send.putExtra(Intent.EXTRA_TEXT, body.toString());
		Intent chooser = Intent.createChooser(send, title);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		Throwable failure = null;
		try {
			context.startActivity(chooser);
		} catch (RuntimeException exception) {
			failure = exception;
		}
		final Throwable outcome = failure;
		final Platform platform = new Platform("SystemShare");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback == null) {
					return;
				}
				if (outcome == null) {
					callback.onComplete(platform, Platform.ACTION_SHARE, new HashMap<String, Object>());
				} else {
					callback.onError(platform, Platform.ACTION_SHARE, outcome);
				}
			}
		});
	}
}
