/*
 * Sets up log4j file logging once and offers an info method that writes INFO messages to a log
 * file under a folder on external storage.
 */
package com.brivavio.common;

import android.os.Environment;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class LogHelper {
	private String LOG_FILE = Environment.getExternalStorageDirectory() + File.separator + "zto" + File.separator + "log"
			+ File.separator + "logger.log";
	private static LogHelper mLogHelper;

	private Logger mLogger;

	/**
	 * The root level is INFO, so debug messages are dropped; the logger is named after the
	 * configurator class.
	 */
	private LogHelper() {
		LogConfigurator logConfigurator = new LogConfigurator();
		logConfigurator.setFileName(LOG_FILE);
		logConfigurator.setRootLevel(Level.INFO);
		logConfigurator.setLevel("org.apache", Level.INFO);
		logConfigurator.configure();
		mLogger = Logger.getLogger(logConfigurator.getClass());
	}

	/**
	 * Lazily creates the single instance, and the first call configures logging.
	 */
	public static LogHelper getInstance() {
		if (mLogHelper == null) {
			mLogHelper = new LogHelper();
		}

		return mLogHelper;
	}

	public void info(String message) {
		mLogger.info(message);
	}
}
