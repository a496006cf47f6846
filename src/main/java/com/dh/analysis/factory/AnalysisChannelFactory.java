/*
 * Turns a channel name into the singleton of com.dh.analysis.channel.<name>.DHAnalysis2<name>
 * using DHHookUtils.getClassSingleton, so "adjust" loads DHAnalysis2adjust. It returns null unless
 * the object is an AnalysisChannel.
 */
package com.dh.analysis.factory;

import com.dh.analysis.AnalysisChannel;
import com.dh.framework.utils.DHHookUtils;
import com.dh.logsdk.log.Log;

public class AnalysisChannelFactory {

	public static AnalysisChannel createChannel(String channel) {
		AnalysisChannel sdk = null;
		String className = "DHAnalysis2" + channel;
		String classpath = "com.dh.analysis.channel." + channel + "."
				+ className;
		Object clsSdk = DHHookUtils.getClassSingleton(classpath);
		if (clsSdk instanceof AnalysisChannel) {
			sdk = (AnalysisChannel) clsSdk;
		}

		return sdk;

	}

	public static AnalysisChannel createChannelByClassName(String channel,
			String className) {
		AnalysisChannel sdk = null;
		String classPath = "com.dh.analysis.channel." + channel + "."
				+ className;
		Log.d(classPath);
		Object clsSdk = DHHookUtils.getClassSingleton(classPath);
		// If the first lookup gives no AnalysisChannel, the same class name is tried under
		// com.dh.platform.channel.<name>.
		if(!(clsSdk instanceof AnalysisChannel)){
			 classPath = "com.dh.platform.channel." + channel + "."
					+ className;
			 clsSdk = DHHookUtils.getClassSingleton(classPath);
		}
		if (clsSdk instanceof AnalysisChannel) {
			sdk = (AnalysisChannel) clsSdk;
		}

		return sdk;

	}
}
