/*
 * Runs a trace off the UI thread and reports it on the event bus. doInBackground builds a Tracer
 * from the first config, starts it and polls until it finishes or its timeout passes;
 * onProgressUpdate and onPostExecute, which AsyncTask runs on the UI thread, post
 * HopListChangedEvent and a TraceFinishedEvent carrying the tracer's error.
 */
package com.dh.traceping.main;

import android.os.AsyncTask;

import com.dh.logsdk.log.Log;
import com.dh.traceping.eventbus.BusProvider;
import com.dh.traceping.eventbus.HopListChangedEvent;
import com.dh.traceping.eventbus.TraceFinishedEvent;
import com.squareup.otto.Produce;

public final class TraceAsyncTask extends AsyncTask<TracerConfig, Void, Void> {

  private Tracer tracer;
  
  private static final int SLEEP_CYCLE_MS = 500;
  @Override
  public Void doInBackground(TracerConfig... params) {

    try {
      tracer = new Tracer(params[0]);
      tracer.trace();

      Log.d("this.tracer.trace()");
      // Timeout is in seconds: 30 gives 30000 ms, at most 60 cycles of 500 ms.
      long expired = params[0].getTimeout() * 1000;
      Log.d("expired:" + expired);
      // Polls every 500 ms until the trace finishes or its timeout runs out. Each cycle publishes
      // progress so the UI thread posts a HopListChangedEvent.
      while (!tracer.isFinished() && expired > 0) {
        try {
          publishProgress();
          Thread.sleep(SLEEP_CYCLE_MS);

        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        // Counted even after an interrupt, so the timeout still bounds the loop.
        expired -= SLEEP_CYCLE_MS;
      }

      return null;
    } catch (Exception e) {
      Log.e("Reported TraceAsyncTask ex: " + e.getMessage());
      return null;
    }
  }

  @Override
  public void onProgressUpdate(Void... unused) {

    try {
      BusProvider.getInstance().post(new HopListChangedEvent());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onPostExecute(Void unused) {

    Log.d("onPostExecute : " + tracer.getError());

    try {
      // Posted once doInBackground returns, whether the trace finished, timed out or failed.
      BusProvider.getInstance().post(produceTraceFinishedEvent(tracer.getError()));

    } catch (Exception e) {
      Log.e("in TraceAsyncTask post execute: " + e.getMessage());
      e.printStackTrace();
    }
  }

  @Produce
  public TraceFinishedEvent produceTraceFinishedEvent(String error) {
    return new TraceFinishedEvent(error);
  }

}
