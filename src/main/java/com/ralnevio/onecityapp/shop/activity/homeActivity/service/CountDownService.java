/*
 * Counts down the timing object returned by getPanicprodtime on the application's home result,
 * once a second on the Timer's thread. The starting values are copied in the constructor, so the
 * home result must already hold that timing when the service is created.
 */
package com.ralnevio.onecityapp.shop.activity.homeActivity.service;

import android.app.IntentService;
import android.content.Intent;

import com.ralnevio.onecityapp.core.base.WiseSiteApplication;

import java.util.Timer;
import java.util.TimerTask;

public class CountDownService extends IntentService
{
	private int           mLeft;
	private int           mInterval;
	/**
	 * Starting interval, written back once the interval count reaches zero.
	 */
	private int           mIntervalCahe;

	private Timer         timer     = null;
	private TimerTask     timertask = null;

	public CountDownService() 
	{
		super("CountDownService");
		timer = new Timer();
		mLeft = WiseSiteApplication.getContext().getHomeResult().getPanicprodtime().getLeft();
		mInterval = WiseSiteApplication.getContext().getHomeResult().getPanicprodtime().getInterval();
		mIntervalCahe = WiseSiteApplication.getContext().getHomeResult().getPanicprodtime().getInterval();
	}

	@Override
	protected void onHandleIntent(Intent intent) 
	{
		timertask = new TimerTask() 
		{

			@Override
			public void run() 
			{
				// Example: left 2 and interval 3 give left 1, 0, then interval 2, 1, 0, and the
				// sixth tick restores interval to 3 and cancels the timer.
				if(mLeft > 0)
				{
					WiseSiteApplication.getContext().getHomeResult().getPanicprodtime().setLeft(--mLeft);	
				}
				else if(mInterval > 0)
				{
					WiseSiteApplication.getContext().getHomeResult().getPanicprodtime().setInterval(--mInterval);
				}
				else if(mInterval == 0)
				{
					WiseSiteApplication.getContext().getHomeResult().getPanicprodtime().setInterval(mIntervalCahe);
					timer.cancel();
				}
				else
				{
					timer.cancel();
				}

			}
		};
		// The first tick comes after one second and then every second; onHandleIntent returns at
		// once.
		timer.schedule(timertask, 1000, 1000);

	}
}
