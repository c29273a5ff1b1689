package com.ralnevio.onecityapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ralnevio.onecityapp.core.base.DataCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ralnevio.onecityapp.core.base.FileCache;
import com.ralnevio.onecityapp.core.net.ClientThread;
import com.ralnevio.onecityapp.shop.activity.ECMainContainerActivity;
import com.ralnevio.onecityapp.shop.activity.MainIndexActivity;
import com.ralnevio.onecityapp.shop.utils.CollectorUtils;
import com.ralnevio.onecityapp.shop.utils.CommentUtils;
import com.ralnevio.onecityapp.utils.SubmitCommentsUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubs.soap.SoapServer;

/** Starts the SOAP stand-in for a test class and waits on the app's worker threads. */
public final class TestSupport {

	private TestSupport() {
	}

	/** A fresh stand-in server with its seed data; the app's requests go to it. */
	public static SoapServer startSoap() throws Exception {
		SoapServer server = new SoapServer().start(0);
		System.setProperty("soap.url", server.getUrl());
		return server;
	}

	/**
	 * A process start: nothing cached in memory (Robolectric keeps static state between tests,
	 * a device doesn't across a restart), the singletons that keep a request built afresh, the
	 * socket thread and the image loader (set up with the first test's application) new.
	 */
	public static void newProcess() {
		ECMainContainerActivity.setcThread(new ClientThread());
		ImageLoader.getInstance().destroy();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
		DataCache.getInstance().clear();
		ReflectionHelpers.setStaticField(FileCache.class, "instance", null);
		SubmitCommentsUtils.mSubmitCommentsUtils = null;
		ReflectionHelpers.setStaticField(CollectorUtils.class, "mCollectorUtils", null);
		ReflectionHelpers.setStaticField(CommentUtils.class, "mCommentUtils", null);
	}

	/** Starts the app from its launcher and returns the main screen it opens. */
	public static ECMainContainerActivity openMain() throws Exception {
		MainIndexActivity loading = Robolectric.buildActivity(MainIndexActivity.class).setup().get();
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf((Activity) loading).getNextStartedActivity()) != null);
		return Robolectric.buildActivity(ECMainContainerActivity.class, next[0]).setup().get();
	}

	/** Runs the main looper until the condition holds (the SOAP answers come from worker threads). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	/**
	 * A server that takes each connection and drops it 100 ms later, unanswered, with soap.url
	 * pointing at it (a connection refused at once could fail before a screen attaches its listener).
	 */
	public static ServerSocket droppingServer() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		Thread t = new Thread(() -> {
			while (!socket.isClosed()) {
				try (Socket c = socket.accept()) {
					Thread.sleep(100);
				} catch (Exception e) {
					// closed
				}
			}
		});
		t.setDaemon(true);
		t.start();
		System.setProperty("soap.url", "http://127.0.0.1:" + socket.getLocalPort() + "/");
		return socket;
	}

	/** Puts the stand-in's list of one kind back to the copy taken of it (its JSON text). */
	public static void restore(SoapServer server, String kind, String copy) throws JSONException {
		JSONArray list = server.getData().list(kind);
		while (list.length() > 0) {
			list.remove(0);
		}
		JSONArray items = new JSONArray(copy);
		for (int i = 0; i < items.length(); i++) {
			list.put(items.get(i));
		}
	}
}
