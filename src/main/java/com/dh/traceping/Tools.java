/*
 * Runs one network diagnosis at a time for a host and logs a report of it. init stores the
 * request, builds a ReportBean, registers this object on the event bus and starts startTrace on a
 * background thread. It first shows a consent dialog when an Activity is known and
 * DHAPPUtils.isChina says so. startTrace launches HTTPS checks of host/favicon.ico and a
 * TraceAsyncTask, whose HttpCheckChangeEvent and TraceFinishedEvent come back here through the
 * bus. A successful trace is followed by a ping phase of trace_time seconds, then the report is
 * logged and onDestroy resets the shared static Hops set and clears isRunning.
 */
package com.dh.traceping;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.pdns.DNSResolver;
import com.dh.framework.exception.DHException;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHAPPUtils;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;
import com.dh.traceping.detection.HttpCheck;
import com.dh.traceping.detection.IDataPoolHandleImpl;
import com.dh.traceping.detection.NetWorkUtils;
import com.dh.traceping.eventbus.BusProvider;
import com.dh.traceping.eventbus.HttpCheckChangeEvent;
import com.dh.traceping.eventbus.MtrFinishedEvent;
import com.dh.traceping.eventbus.TraceFinishedEvent;
import com.dh.traceping.main.Hop;
import com.dh.traceping.main.Hops;
import com.dh.traceping.main.PingAsyncTask;
import com.dh.traceping.main.ProcessKiller;
import com.dh.traceping.main.TraceAsyncTask;
import com.dh.traceping.main.TracerConfig;
import com.dh.traceping.tools.bean.ReportBean;
import com.squareup.otto.Subscribe;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.SortedSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Tools {
	private static volatile Tools  singleton= null;
	private String uid;
	private String areaid;
	private String appid;
	public String host = "";
	private String fqdn = "";
	private int trace_timeout = 5;
	private int hoplimit = 30;
	private int packetsize = 56;
	private boolean useCanonical = true;
	private float interval = 1.0f;
	private String dontFragment = "";
	private String tos = "";
	private InetAddress ownIp;
	public InetAddress targetIp;
	private boolean enable_geoip = true;
	private boolean userPaused = false;
	private static PingAsyncTask pingerTask;
	private static TraceAsyncTask tracerTask;
	private Activity mActivity = null;
	private Context mContext = null;
	private static ExecutorService executor = Executors.newCachedThreadPool();
	/**
	 * Set by the first init; cleared by onDestroy, a consent refusal or a failed host lookup.
	 * While it is set, further init calls are only logged.
	 */
	private boolean isRunning = false;
	private int trace_time = 15;

	public static ExecutorService getExecutor() {
		return executor;
	};

	private Tools() {

	};

	public static Tools getSingleton() {
		// Double-checked locking: the volatile field lets this unlocked check skip the lock once
		// an instance exists, and the check inside the lock stops two threads each creating one.
		if (singleton == null) {
			synchronized (Tools.class) {
				if (singleton == null) {
					singleton = new Tools();
				}
			}
		}
		return singleton;
	}

	public void init(final Activity activity, final String appid,
			final String areaid, final String uid, final String host) {
		mActivity = activity;
		// Passes the current trace_time field, 15 unless setTraceTime or an earlier init changed
		// it.
		init(activity.getBaseContext(), appid, areaid, uid, host, trace_time);
	}

	public void init(final Activity activity, final String appid,
			final String areaid, final String uid, final String host,
			int trace_time) {
		mActivity = activity;
		init(activity.getBaseContext(), appid, areaid, uid, host, trace_time);
	}

	/**
	 * appid - 应用id areaid - 区服id uid - 当前账号 host - 当前追踪的ip trace_time - 追踪时长
	 */
	public void init(Context context, String appid, final String areaid,
			final String uid, final String host, int trace_time) {
		// Holds the same lock as getSingleton, so two concurrent init calls can't both pass the
		// isRunning check.
		synchronized (Tools.class) {
			if (isRunning) {
				addTask(context, appid, areaid, uid, host, trace_time);
				return;
			}
			isRunning = true;
			// mActivity is not reset here, so an Activity stored by an earlier call still selects
			// the dialog path in doTrace.
			mContext = context;
			ownIp = getLocalIpAddress();
			this.appid = appid;
			this.areaid = areaid;
			this.uid = uid;
			this.host = host;
			this.trace_time = trace_time;
			bean = new ReportBean();
			bean.setUrl(host);
			bean.setNetInfo(NetWorkUtils.isVPN(context), NetWorkUtils.isWifiProxy(context));
			// Registered before doTrace so events from the check threads and the trace task reach
			// onHttpCheckChange and traceFinished.
			BusProvider.getInstance().register(this);
			doTrace();
		}
	}

	/**
	 * 当前trace任务未执行完时调用，仅记录日志
	 */
	public synchronized void addTask(Context context, String appid,
			final String areaid, final String uid, final String host,
			int trace_time) {
		Log.d("addTask : " + host);
	}

	/**
	 * 执行一个追踪
	 */
	@SuppressWarnings("static-access")
	private synchronized void doTrace() {
		// Without an Activity no dialog can be built, so the trace starts at once without asking
		// for consent.
		if (mActivity == null && mContext != null) {
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					startTrace();
				}
			});
			t.start();
			return;
		}
		if (DHAPPUtils.isChina(mActivity)) {
			// 先弹窗征求采集信息的同意
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							mActivity,
							android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
					builder.setMessage("			为了提高、优化游戏网络设置和游戏体验，我们将会采集您的个人信息（包括：IP、设备名称、操作系统、系统版本、网络类型、信号强度）。您在点同意后，将开始采集。我们保证将保护好您的个人信息，不会使用于其他途径，请放心使用。");
					builder.setCancelable(false);
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// startTrace runs on its own thread because it resolves the
									// host and starts HTTP checks, which is network work Android
									// refuses on the UI thread.
									dialog.dismiss();
									Thread t = new Thread(new Runnable() {
										@Override
										public void run() {
											startTrace();
										}
									});
									t.start();
								}
							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									// A refusal starts nothing and clears isRunning, so a later
									// init can ask again.
									BusProvider.getInstance().unregister(Tools.this);
									isRunning = false;
								}
							});
					builder.create().show();

				}
			});
		} else {
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					startTrace();
				}
			});
			t.start();
		}
	}

	/**
	 * trace_time is read when the post-trace wait begins, so a change made before the trace
	 * finishes also alters the current run.
	 */
	public void setTraceTime(int time) {
		this.trace_time = time;
	}

	public void onDestroy() {
		Log.d("onDestroy");
		stopAll();
		clearAll();
		// The hop set is already empty when MtrFinishedEvent is posted.
		BusProvider.getInstance().post(new MtrFinishedEvent());
		BusProvider.getInstance().unregister(this);
		isRunning = false;

	}

	public String getMTRMessage() {
		String message = "";
		StringBuilder str = new StringBuilder("");
		for (Hop h : Hops.getHops()) {
			str.append(h.toString());
			if (h.toString().length() < 17)
				str.append("-");
			str.append("-");
			str.append(h.getTotalStats()).append("\n");
		}
		message = str.toString();
		message = message.replaceAll("--", "-");
		message = message.replaceAll(" ", "");
		return message;
	}

	public void stopAll() {
		if (tracerTask != null) {
			// The trace task reference is only dropped, not cancelled.
			tracerTask = null;
		}
		// The pinger is stopped and ProcessKiller.killall is called only while a pinger exists and
		// is not yet stopped.
		if (pingerTask != null && !pingerTask.isStopped()) {
			pingerTask.stop();
			pingerTask = null;
			ProcessKiller.killall();
		}
	}

	private static final int checkNumber = 3;

	@SuppressLint("NewApi")
	private void startTrace() {
		try {
			// HTTP checks are launched first and run alongside the trace.
			netWorkCheck();
			tracerTask = new TraceAsyncTask();
			try {
				targetIp = InetAddress.getByName(host);
				Log.d("" + targetIp.getHostAddress());
			} catch (UnknownHostException e) {
				e.printStackTrace();
				// A host that can't be resolved ends the run with no report and no
				// MtrFinishedEvent.
				BusProvider.getInstance().unregister(this);
				isRunning = false;
				return;
			}
			// null when this device has no address besides loopback; the trace runs without it
			Log.d("" + (ownIp == null ? null : ownIp.getHostAddress()));
			// Uses the field defaults: 5 for timeout, 30 for hop limit, 56 for packet size.
			TracerConfig config = new TracerConfig(targetIp, ownIp, 0.0f, 3,
					trace_timeout, hoplimit, packetsize, false, "", "");
			// executeOnExecutor with THREAD_POOL_EXECUTOR lets the task run alongside other
			// AsyncTasks; from Honeycomb on, plain execute runs tasks one after another.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				tracerTask.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR,
						new TracerConfig[] { config });
			} else {
				tracerTask.execute(new TracerConfig[] { config });
			}
		} catch (Exception e) {
		}
	}

	@SuppressLint("NewApi")
	private void startPinger() {
		Log.d("startPinger");
		pingerTask = new PingAsyncTask();
		// Carries over the userPaused flag so the pinger starts paused if it is set.
		pingerTask.setPaused(userPaused);
		TracerConfig config = new TracerConfig(targetIp, ownIp, interval, 0, 0,
				0, packetsize, useCanonical, tos, dontFragment);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			pingerTask.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR,
					new TracerConfig[] { config });
		} else {
			pingerTask.execute(new TracerConfig[] { config });
		}
	}

	public void clearAll() {
		SortedSet<Hop> hops = Hops.getHops();
		// Stats are reset on every hop before the set is cleared, so the next run starts with no
		// hops.
		for(Hop h:hops){
			h.setAvgTime(0.0);
			h.setCurrentTime(0.0);
			h.setLossPct(100.0);
			h.setMaxTime(0.0);
			h.setStdev(0.0);
			h.setMinTime(200000.0);
			h.setRecvCount(0);
			h.setSentCount(0);
			h.setAvgJitter(0.0);
			h.setJitter(0.0);
			h.setVariance(0.0);
			h.setMaxJitter(0.0);
			h.setOldCurrent(0.0);
		}
		hops.clear();
	}

	public InetAddress getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					// Returns the first non-loopback address in enumeration order, which may be
					// IPv4 or IPv6. It returns null when there is none or the interfaces can't be
					// listed.
					if (!inetAddress.isLoopbackAddress()) {
						Log.i("local address: " + inetAddress.getHostAddress());
						return inetAddress;
					}
				}
			}
		} catch (SocketException e) {
			new DHException(e).log();
		}
		return null;
	}

	@Subscribe
	public void traceFinished(final TraceFinishedEvent event) {
		Log.e("TraceFinishedEvent: " + event.getError() + " , isSuccessful: "
				+ event.isSuccessful());
		if (event.isSuccessful()) {
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					// wait needs this thread's own monitor; with no notify it acts as a timed
					// sleep of trace_time seconds, during which the pinger started below runs. An
					// interrupt skips both the upload and onDestroy.
					synchronized (Thread.currentThread()) {
						try {
							Thread.currentThread().wait(trace_time * 1000);
							doUpload(mContext);
							onDestroy();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

				}
			});
			t.start();
			startPinger();
		} else {
			// A failed trace logs whatever hop data exists and tears down at once, without a ping
			// phase.
			upLog();
			onDestroy();
		}

	}

	/**
	 * Number of HTTP checks finished since netWorkCheck last reset it to 0.
	 */
	private static int finishNumber = 0;
	/**
	 * Decides whether onHttpCheckChange waits for 3 or 6 finished checks.
	 */
	private static boolean useAlidns = true;
	private boolean useAliDNS() {
		boolean result = false;
        String accountID = CacheManager.getString("alidns_accountId");
        // AliDNS is used only when an account id is cached, the DNSResolver class is present and a
        // trial lookup of host does not throw.
        if(!TextUtils.isEmpty(accountID)) {
		    try {
                Class.forName("com.alibaba.pdns.DNSResolver");
            } catch (ClassNotFoundException classNotFoundException) {
                Log.d("DNSResolver 不存在");
                return result;
            }
			if (NetWorkUtils.isWifiProxy(mContext))
				useAlidns = false;
			try {
                DNSResolver.getInstance().getIPV4ByHost(host);
                result = true;
			} catch (Exception e) {
				Log.d("aliDNS 未初始化");
			}
        }
		return result;
	}

	// Http 检测开始

	public void netWorkCheck() {
		final String url = host + "/favicon.ico";
		IDataPoolHandleImpl.getInstance().initDataPool();
		// Reset before any check thread starts, so counts from an earlier run don't carry over.
		finishNumber = 0;
		
		int i = checkNumber;
		while (i > 0) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					new HttpCheck().check(("https://" + url));
				}
			}).start();
			i--;
		}

		// Three plain checks are already running; three more that pass true start only when AliDNS
		// is usable.
		useAlidns = useAliDNS();
		if (useAlidns) {
			i = checkNumber;
			while (i > 0) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						new HttpCheck().check(("https://" + url), true);
					}
				}).start();
				i--;
			}
		}
	}

	// Http 检测结束

	/**
	 * 
	 * @function：HttpCheck Event 回调
	 */
	@Subscribe
	public void onHttpCheckChange(HttpCheckChangeEvent event) {
		Log.d("onHttpCheckChange");
		finishNumber++;
		int all = checkNumber;
		if (useAlidns)
			all = 2 * checkNumber;

		// With AliDNS, all = 6 and the sixth event triggers upHttpLog. Because the test is >=, any
		// later event triggers it again.
		if (finishNumber >= all)
			upHttpLog();

	}

	public void upHttpLog() {
		bean.setHttpCheckMsg();
	}

	public void upLog() {
		// The MTR text is put into the bean before getReportInfo serializes it for the log call.
		bean.setMtrMsg(getMTRMessage());
		DHLogger.d("000000::SDK_CLIENT_MTR", "401", DHLogJson.Json().log(getReportInfo()).toJson());
	}

	private ReportBean bean;

	/**
	 * The context is not used; uploading is the same as upLog.
	 */
	private void doUpload(Context ctx) {
		upLog();
	}

	public String getReportInfo() {
		// bean exists only after the first init, so calling this earlier fails with a
		// NullPointerException.
		return bean.getReportInfo();
	}
}
