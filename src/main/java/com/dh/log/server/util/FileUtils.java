package com.dh.log.server.util;

import com.dh.log.base.util.DHUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Local log files of the server handler.
 */
public class FileUtils {

	/**
	 * Appends line to the day's file of its level in dir, e.g. dir/dhserver_20240131_e.log. The event
	 * id is already part of the line. Nothing is written when dir is null or empty.
	 */
	public static synchronized void writeLog(String dir, String line, String eventId, char level) {
		if (dir == null || dir.length() == 0) {
			return;
		}
		String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
		String path = dir + File.separator + "dhserver_" + day + "_" + level + ".log";
		DHUtils.writeStringToFile(line, path, true);
	}
}
