/*
 * Wraps an IabHelper to run purchases and to finish purchases still held from earlier, leaving
 * verification, delivery and payload to subclasses. Each entry point calls startSetup first and
 * continues only in its callback. Verification, delivery and consumption run on a worker thread,
 * and results are posted through a Handler to the listener methods, which forward to an optional
 * BillingServiceListener. handleOnActivityResult passes the purchase flow's result back to the
 * helper.
 */
package com.valvorix.giablib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.util.List;

public abstract class BillingService implements BillingServiceListener {

	private Context mContext;
	private BillingServiceListener mListener;
	private IabHelper mHelper;
	protected abstract boolean isItemDelivered(Purchase p);

	protected abstract boolean deliverItem(Purchase p);
	protected abstract boolean verifyPurchase(Purchase p);
	

	// DO NOT! ever run any heavy lift work in there!
	protected abstract String getDeveloperPayload();

	/**
	 * The same code is given to launchPurchaseFlow and to handleActivityResult, so both calls must
	 * use this value.
	 */
	private static final int REQUEST_CODE = 1583;
	/**
	 * Created on the thread that builds the service, which must have a Looper; every posted
	 * callback runs on that thread.
	 */
	private Handler mHandler = new Handler();

	public BillingService(Context context) {
		mContext = context;
		// Called from the superclass constructor, before subclass fields are set, so overrides
		// must not rely on instance state.
		mHelper = new IabHelper(mContext, getBase64PublicKey());
	}

	protected String getBase64PublicKey() {
		return null;
	}

	public void setBillingServiceListener(BillingServiceListener listener) {
		mListener = listener;
	}

	/**
	 * A null or empty sku is ignored silently. mContext must be an Activity because it is cast for
	 * launchPurchaseFlow.
	 */
	public void requestPurchase(String sku, String itemType) {
		if (sku != null && sku.length() > 0) {
			final String itemtype = itemType;
			final String sku2 = sku;
			final IabHelper helper = mHelper;
			helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(final IabResult setupResult) {
					if (setupResult.isSuccess()) {

						helper.launchPurchaseFlow(((Activity) mContext), sku2,
								itemtype, REQUEST_CODE,
								new IabHelper.OnIabPurchaseFinishedListener() {
									public void onIabPurchaseFinished(
											final IabResult result,
											final Purchase info) {
										if (result.isSuccess()) {
											// This needs to run off the UI
											// thread
											new Thread() {
												@Override
												public void run() {

													// Consume runs only after both verification and
													// delivery succeed; otherwise the purchase stays
													// owned and a later handleUnfinishedPurchases run
													// will see it again.
													if (verifyPurchase(info)) {
														boolean delivered = deliverItem(info);
														if (delivered) {
															try {
																helper.consume(info);
																// Success is reported only after consume returns
																// without throwing; if consume throws, no callback
																// is made.
																mHandler.post(new Runnable() {
																	public void run() {
																		onPurchaseSucceed(info);
																	}
																});
															} catch (IabException e) {
															}
														}
													}
												}
											}.start();
										} else {
											// Post error on UI thread
											mHandler.post(new Runnable() {
												public void run() {
													// -1005: purchase cancelled by the user
													if (result.mResponse == -1005) {
														onPurchaseCancelled(result);
													} else {
														onPurchaseFailed(result);
													}
												}
											});
										}
									}
								},
								// This can be a static string - DO NOT run any
								// heavy processes here!
								getDeveloperPayload());
					} else {
						// Posted like the other outcomes, so every listener callback from this
						// flow runs on the handler's thread.
						mHandler.post(new Runnable() {
							public void run() {

								onGoogleInAppBillingSetupFailed(setupResult);
							}
						});

					}
				}
			});
		}
	}

	/**
	 * Unlike requestPurchase, this consumes every purchase in the inventory whether or not it was
	 * delivered, and reports nothing to the listener; a failed setup or query is simply dropped.
	 */
	public void handleUnfinishedPurchases() {

		getInventory(new IabHelper.QueryInventoryFinishedListener() {
			
			public void onQueryInventoryFinished(IabResult result, final Inventory inv) {

				if(result.isSuccess()){
				
				new Thread() {

					@Override
					public void run() {

						List<Purchase> unfinished = inv
								.getAllPurchases();

						for (Purchase purchase : unfinished) {
							// Will perform only if not yet delivered
							if (!isItemDelivered(purchase)) {
								// if the item is valid and not fraudulent
								if (verifyPurchase(purchase)) {
									deliverItem(purchase);
								}
							}
							// Consume the purchase so the item can be
							// bought again
							try {
								mHelper.consume(purchase);
							} catch (IabException e) {

							}

						}

					}
				}.start();
				}
			}
		});
	}

	/**
	 * The listener is invoked only when setup succeeds, so callers get no notice of a setup
	 * failure.
	 */
	public void getInventory(final IabHelper.QueryInventoryFinishedListener listener) {
		final IabHelper helper = mHelper;
		helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult setupResult) {

				if (setupResult.isSuccess()) {
					mHelper.queryInventoryAsync(listener);
				}
				
			}

		});
	}

	/**
	 * Passes this class's request code and RESULT_OK to the helper and returns its answer on
	 * whether the data was handled.
	 */
	public boolean handleOnActivityResult(Intent data) {
		return mHelper.handleActivityResult(REQUEST_CODE,
				Activity.RESULT_OK, data);
	}

	/**
	 * These forwarders do nothing when no listener is set, so results are dropped in that case.
	 */
	@Override
	public void onPurchaseSucceed(Purchase purchase) {
		if (mListener != null) {
			mListener.onPurchaseSucceed(purchase);
		}
	}

	@Override
	public void onPurchaseFailed(IabResult result) {

		if (mListener != null) {
			mListener.onPurchaseFailed(result);
		}
	}

	@Override
	public void onPurchaseCancelled(IabResult result) {
		if (mListener != null) {
			mListener.onPurchaseCancelled(result);
		}
	}

	public void onGoogleInAppBillingSetupFailed(IabResult result) {
		if (mListener != null) {
			mListener.onGoogleInAppBillingSetupFailed(result);
		}
	}

	/**
	 * mHelper is null afterwards, so no other method may be called after dispose.
	 */
	public void dispose() {
		if (mHelper != null) {
			mHelper.dispose();
		}
		mHelper = null;
	}
}
