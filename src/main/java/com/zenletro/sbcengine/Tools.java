/*
 * Static helpers with no state of their own: thread details for the log, the default locale's
 * language, and the two files folders, read from whatever activity
 * SBCGameActivity.getSBCGameActivity() returns at call time.
 */
package com.zenletro.sbcengine;

import java.util.Locale;

import android.util.Log;

/**
 * Helpers for the engine: thread logging, the device language and the app's storage paths.
 */
public class Tools {
	private static final String TAG = "SBCTools";

	public static void logThreadSignature()
	{
		Log.d(TAG, threadSignature());
	}

	public static void logThreadSignatureCustom(String aText)
	{
		Log.d(TAG, aText + " " + threadSignature());
	}

	private static String threadSignature()
	{
		Thread t = Thread.currentThread();
		// For a thread named main with id 1 and priority 5 this gives "thread name:main id:1
		// priority:5".
		return "thread name:" + t.getName() + " id:" + t.getId() + " priority:" + t.getPriority();
	}

	public static String getLanguage()
	{
		return Locale.getDefault().getLanguage();
	}

	public static String getInternalDataStoragePath()
	{
		return SBCGameActivity.getSBCGameActivity().getFilesDir().getAbsolutePath();
	}

	public static String getExternalDataStoregePath()
	{
		return SBCGameActivity.getSBCGameActivity().getExternalFilesDir(null).getAbsolutePath();
	}
}
