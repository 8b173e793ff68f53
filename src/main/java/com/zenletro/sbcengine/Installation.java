package com.zenletro.sbcengine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

import android.content.Context;

/**
 * This installation's id, kept in a file in the app's files folder. The start that creates the
 * file is the first run after install.
 */
public class Installation {
	private static final String INSTALLATION = "INSTALLATION";

	private static String mID = null;
	private static boolean mFirstRun = false;

	public static synchronized String id(Context aContext)
	{
		if (mID == null)
		{
			File installation = new File(aContext.getFilesDir(), INSTALLATION);
			try
			{
				mFirstRun = !installation.exists();
				if (mFirstRun) writeInstallationFile(installation);
				mID = readInstallationFile(installation);
			}
			catch (IOException e)
			{
				throw new RuntimeException(e);
			}
		}
		return mID;
	}

	/**
	 * Forgets the id held in memory, so the next id() reads the file again.
	 */
	public static synchronized void clearID()
	{
		mID = null;
	}

	/**
	 * True when the last id() created the file.
	 */
	public static synchronized boolean isFirstRun()
	{
		return mFirstRun;
	}

	private static String readInstallationFile(File aInstallation) throws IOException
	{
		RandomAccessFile f = new RandomAccessFile(aInstallation, "r");
		byte[] bytes = new byte[(int) f.length()];
		f.readFully(bytes);
		f.close();
		return new String(bytes);
	}

	private static void writeInstallationFile(File aInstallation) throws IOException
	{
		FileOutputStream out = new FileOutputStream(aInstallation);
		out.write(UUID.randomUUID().toString().getBytes());
		out.close();
	}
}
