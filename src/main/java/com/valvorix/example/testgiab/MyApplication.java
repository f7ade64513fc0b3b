/*
 * Creates the billing service at app start, finishes any leftover purchases, and disposes the
 * service on terminate.
 */
package com.valvorix.example.testgiab;

import android.app.Application;

public class MyApplication extends Application {

	MyBillingService bs;

	@Override
	public void onCreate() {
		super.onCreate();

		bs = new MyBillingService(this);

		bs.handleUnfinishedPurchases();
	}

	@Override
	public void onTerminate() {

		if (bs != null)
			bs.dispose();
		bs = null;
		super.onTerminate();

	}

}
