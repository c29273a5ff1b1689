package com.ralnevio.onecityapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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

	/** Runs the main looper until the condition holds (the SOAP answers come from worker threads). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}
}
