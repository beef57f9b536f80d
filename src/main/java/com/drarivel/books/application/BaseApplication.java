/*
 * Sets up process-wide state when the application starts. It initializes the push library and
 * stores the application context and a Handler in static fields for other code to read. The
 * Handler is built on the thread running onCreate. A crash handler installed on that same thread
 * writes the stack trace to a text file at the external storage root, then kills the process.
 */
package com.drarivel.books.application;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Process;

import cn.jpush.android.api.JPushInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;

public class BaseApplication extends Application {

	private static Context appContext;
	private static Handler mainHandler;
	private static int threadId;

	public void onCreate() {
		super.onCreate();
		JPushInterface.init(this);
		appContext = getApplicationContext();
		mainHandler = new Handler();
		threadId = Process.myTid();
		// 设置用于捕获全局异常的Logger类
		Thread.currentThread().setUncaughtExceptionHandler(new CrashLogger());
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static Handler getMainHandler() {
		return mainHandler;
	}

	private class CrashLogger implements Thread.UncaughtExceptionHandler {
		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			try {
				ex.printStackTrace(new PrintStream(new File(Environment.getExternalStorageDirectory().getPath(),
						"xinhualog.txt")));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			Process.killProcess(Process.myPid());
		}
	}
}
