/*
 * A started service that connects to the fused location provider, asks for high-accuracy updates
 * every five seconds and keeps the preferred fix in mLastLocation. Once the client connects, it
 * also starts a worker thread that posts a message to a handler every ten seconds. The handler
 * falls back to the last known location when no fix has arrived, then broadcasts the location to
 * this app's own package. onStartCommand connects the client and onConnected starts both the
 * updates and the thread; onDestroy interrupts the thread and removes the updates before
 * disconnecting.
 */
package com.tt.nearbylocation.map;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class FusedLocationApiService extends Service implements
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
	private String TAG = "FusedLocationApiService";
	private GoogleApiClient mGoogleApiClient;
	private LocationRequest mLocationRequest;
	private boolean mRequestingLocationUpdates = false;
	private static int UPDATE_INTERVAL = 1000 * 5; // 5 sec
	private static int FATEST_INTERVAL = 1000 * 5; // 5 sec
	private static int DISPLACEMENT = 0; // 0 meters
	/**
	 * In milliseconds: ONE_MIN is 60000, TWO_MIN is 120000 and FIVE_MIN is 300000.
	 */
	private static final long ONE_MIN = 1000 * 60;
	private static final long TWO_MIN = ONE_MIN * 2;
	private static final long FIVE_MIN = ONE_MIN * 5;
	/**
	 * Accuracy radii in metres, compared with Location.getAccuracy().
	 */
	private static final float MIN_LAST_READ_ACCURACY = 200.0f;
	private static final float MIN_ACCURACY = 25.0f;
	private Intent i;
	private Location mLastLocation;
	private Thread locationUpdateThread;
	/**
	 * Guards the check-and-create of locationUpdateThread, so repeated onConnected calls never
	 * leave two loops running at once.
	 */
	private Object lockObject = new Object();
	private boolean isSendLocation = false;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "LocationUpdateService Service Started onCreate call.------->");
		i = new Intent("com.tt.nearbylocation.locationUpdateAction");
		buildGoogleApiClient();
		createLocationRequest();
	}

	/**
	 * START_STICKY asks the system to recreate the service if it is killed. connect() runs only
	 * when the client is not already connected, so repeated starts reuse one connection.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "LocationUpdateService Service Started onStartCommand call.------->");
		if (mGoogleApiClient != null) {
			if (!mGoogleApiClient.isConnected()) {
				mGoogleApiClient.connect();
			}
		}
		return START_STICKY;

	}

	@Override
	public void onDestroy() {
		try {
			super.onDestroy();
			Log.i(TAG, "Stop LocationService Done------->");
			// The loop sleeps with SystemClock.sleep, which does not throw on interrupt; the set
			// flag is therefore only seen at the next loop check, up to ten seconds later.
			if (locationUpdateThread != null)
				locationUpdateThread.interrupt();
			// Updates are requested only after connecting, so there is nothing to remove while the
			// client is disconnected.
			if (mGoogleApiClient.isConnected()) {
				stopLocationUpdates();
				mGoogleApiClient.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Registers this service for both connection callbacks and failures; nothing connects until
	 * onStartCommand.
	 */
	protected synchronized void buildGoogleApiClient() {
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(LocationServices.API)
				.build();
	}

	/**
	 * Interval and fastest interval are both 5000 ms. A displacement of 0 means updates are not
	 * filtered by the distance moved.
	 */
	protected void createLocationRequest() {
		mLocationRequest = new LocationRequest();
		mLocationRequest.setInterval(UPDATE_INTERVAL);
		mLocationRequest.setFastestInterval(FATEST_INTERVAL);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		mLocationRequest.setSmallestDisplacement(DISPLACEMENT);
	}

	/**
	 * Needs a connected client, which is why it is called from onConnected. Any exception, for
	 * example a missing location permission, is printed and swallowed, and the service carries on
	 * without updates.
	 */
	protected void startLocationUpdates() {
		try {
			LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void stopLocationUpdates() {
		try {
			LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConnected(Bundle bundle) {
		Log.i(TAG, "FusedLocationUpdateService Service Started onConnected call.------->");
		// A reconnect after suspension runs this again; the thread check in
		// startLocationUpdateThread keeps it to one loop.
		startLocationUpdates();
		startLocationUpdateThread();
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// Reconnects at once, so onConnected fires again and re-requests updates.
		mGoogleApiClient.connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode()----->"
				+ " = " + connectionResult.getErrorCode());
	}

	@Override
	public void onLocationChanged(Location location) {
		Log.i(TAG, "Location refreshed---->" + location.getProvider()
				+ " ==== " + location);
		// A new fix replaces the stored one only when isBetterLocationCustom accepts it, or when
		// nothing is stored yet.
		if (mLastLocation == null
				|| isBetterLocationCustom(location, mLastLocation)) {
			mLastLocation = location;
		}
	}

	/**
	 * Only one candidate is considered: the provider's last location. It is returned only if its
	 * accuracy is within minAccuracy and it is no older than minTime. With (200, FIVE_MIN), a fix
	 * 150 m accurate and four minutes old is returned, while one 250 m accurate or six minutes old
	 * gives null. With no last location at all, bestAccuracy stays at Float.MAX_VALUE, so the
	 * result is null.
	 */
	private Location bestLastKnownLocation(float minAccuracy, long minTime) {
		Location bestResult = null;
		float bestAccuracy = Float.MAX_VALUE;
		long bestTime = Long.MIN_VALUE;
		Location mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
		if (mCurrentLocation != null) {
			float accuracy = mCurrentLocation.getAccuracy();
			long time = mCurrentLocation.getTime();
			if (accuracy < bestAccuracy) {
				bestResult = mCurrentLocation;
				bestAccuracy = accuracy;
				bestTime = time;
			}

		}
		// Return best reading or null
		if (bestAccuracy > minAccuracy
				|| bestTime < System.currentTimeMillis() - minTime) {
			bestResult = null;
		}
		return bestResult;
	}

	private void startLocationUpdateThread() {
		synchronized (lockObject) {
			if (locationUpdateThread == null || !locationUpdateThread.isAlive()) {
				locationUpdateThread = new Thread(new Runnable() {
					// The Handler binds to the looper of the thread that builds this Runnable, the
					// one calling startLocationUpdateThread. handleMessage and the broadcast
					// therefore run there, not on the worker thread.
					private final Handler handler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							int method = msg.getData().getInt("message");
							Location location = mLastLocation;
							// The fallback result is cached in mLastLocation, so later ticks reuse
							// it until onLocationChanged accepts a fresher fix.
							if (location == null) {
								location = bestLastKnownLocation(
										MIN_LAST_READ_ACCURACY, FIVE_MIN);
								mLastLocation = location;
							}
							// Only id 1 broadcasts; any other id falls to default and does
							// nothing.
							switch (method) {
							case 1:
								if (location != null) {
									try {
										sendLocationBrodCast(location);
									} catch (Exception e) {
										Log.i(TAG, e.getMessage());
										e.printStackTrace();
									}
								}
								break;
							default:
								break;
							}
						}
					};

					@Override
					public void run() {
						// Each pass sends one message and then sleeps 10000 ms. While
						// isSendLocation is false, the id sent is 1.
						while (!locationUpdateThread.isInterrupted()) {
							Log.i(TAG, "fetch last known location and update it----->");
							try {
								if (!isSendLocation) {
									threadMsg(1);
								} else {
									threadMsg(2);
								}
							} catch (Exception e) {
								Log.i(TAG, e.getMessage());
								e.printStackTrace();
							}
							SystemClock.sleep(10000);
						}
					}

					// Wraps the id in a Bundle under "message", the same key handleMessage reads
					// back.
					private void threadMsg(int id) {
						Message msgObj = handler.obtainMessage();
						Bundle b = new Bundle();
						b.putInt("message", id);
						msgObj.setData(b);
						handler.sendMessage(msgObj);
					}
				});
				locationUpdateThread.start();
			}

		}
	}

	/**
	 * setPackage limits delivery to receivers inside this app. The Location travels as the
	 * Parcelable extra "location".
	 */
	private void sendLocationBrodCast(Location loc) {
		i = new Intent("com.tt.nearbylocation.locationUpdateAction");
		i.setPackage(getPackageName());
		i.putExtra("location", loc);
		sendBroadcast(i);
	}

	/**
	 * A fix more than one minute newer always wins, and one more than a minute older always loses.
	 * Within that window, the lower or equal accuracy radius wins. Example: 30 s newer, with 20 m
	 * against 15 m, gives a delta of 5 and is rejected.
	 */
	private boolean isBetterLocationCustom(Location location,
			Location currentBestLocation) {
		boolean bestLocation = false;
		if (currentBestLocation == null) {
			bestLocation = true;
		} else {
			long timeDelta = location.getTime() - currentBestLocation.getTime();
			boolean isSignificantlyNewer = timeDelta > ONE_MIN;
			boolean isSignificantlyOlder = timeDelta < -ONE_MIN;
			if (isSignificantlyNewer) {
				bestLocation = true;
			} else if (isSignificantlyOlder) {
				bestLocation = false;
			} else {
				// The int cast truncates toward zero, so 12.9 m against 12 m gives 0 and the new
				// fix is accepted.
				int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation
						.getAccuracy());
				if (accuracyDelta <= 0) {
					bestLocation = true;
				} else {
					bestLocation = false;
				}
			}
		}
		return bestLocation;
	}

}
