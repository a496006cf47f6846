package com.dh.traceping.main;

import android.os.AsyncTask;

import com.dh.logsdk.log.Log;
import com.dh.traceping.eventbus.BusProvider;
import com.dh.traceping.eventbus.HopListChangedEvent;

/**
 * Pings every hop of the trace until stopped; while paused before the start it only waits.
 */
public class PingAsyncTask extends AsyncTask<TracerConfig, Void, Void> {
	private volatile boolean paused;
	private volatile boolean stopped;
	private volatile Pinger pinger;

	/**
	 * One pass starts a continuous ping of each hop; they run until stop ends them (another pass
	 * would start a second ping of each hop that has answered).
	 */
	@Override
	protected Void doInBackground(TracerConfig... params) {
		pinger = new Pinger(params[0]);
		try {
			while (paused && !stopped) {
				Thread.sleep(500);
			}
			if (!stopped) {
				pinger.ping();
				publishProgress();
			}
			while (!stopped) {
				Thread.sleep(500);
			}
		} catch (Exception e) {
			Log.e("PingAsyncTask: " + e.getMessage());
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Void... unused) {
		BusProvider.getInstance().post(new HopListChangedEvent());
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	public boolean isStopped() {
		return stopped;
	}

	/** Ends the loop and the ping commands it started. */
	public void stop() {
		stopped = true;
		if (pinger != null) {
			pinger.cancel();
		}
	}
}
