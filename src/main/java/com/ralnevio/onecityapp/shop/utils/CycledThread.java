package com.ralnevio.onecityapp.shop.utils;

/**
 * Runs the task at once and then again every period milliseconds, until interrupted.
 */
public class CycledThread extends Thread {

	private Runnable mTask;
	private int mPeriod;

	public CycledThread(Runnable task, int period) {
		mTask = task;
		mPeriod = period;
	}

	@Override
	public void run() {
		try {
			while (!isInterrupted()) {
				mTask.run();
				Thread.sleep(mPeriod);
			}
		} catch (InterruptedException e) {
			// stopped
		}
	}
}
