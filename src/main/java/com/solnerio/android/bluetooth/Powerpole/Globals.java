/*
 * Holds app-wide preference keys, caption texts and one mutable flag as static members. Its static
 * helpers make line breaks visible or strip them, format an int in decimal and hex, test whether a
 * package is installed, and set the action bar title with an optional status suffix.
 */
package com.solnerio.android.bluetooth.Powerpole;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.pm.PackageManager;

// various static functions/variables that can be accessed from anywhere within this app
public final class Globals
{
	// keys for Shared Preferences
	public static final String Device1Selected_KEY         = "Device1Selected";
	public static final String Device2Selected_KEY         = "Device2Selected";
	public static final String RememberDevicesSelected_KEY = "RememberDevicesSelected";
	public static final String UseMaxBrightness_KEY        = "UseMaxBrightness";
	public static final String DontShowRestartMsg_KEY      = "DontShowRestartMsg";
	public static final String DontShowPairingMsg_KEY      = "DontShowPairingMsg";
	public static final String ExitAppWithoutAsking_KEY    = "ExitAppWithoutAsking";

	// caption strings
	public static final String lotNumberCaption        = "Lot code: ";
	public static final String serialNumberCaption     = "Serial number: ";
	public static final String firmwareVersionCaption  = "Firmware version: ";

	// when set, the "Connection lost" message is not to be displayed
	public static boolean SupressConnectionLostMessage = false;

	public static String ConvertLFandCR(String inMessage)
	{
      // For example, "a\r\nb" becomes "a[CR][LF]b". A null input throws NullPointerException.
      return inMessage.replace("\n", "[LF]").replace("\r", "[CR]");
	}

  // show decimal version and hex value
	public static String ShowDecAndHex(int inValue)
	{
		// For example, 255 gives "255 (0xff)". Negative values show their 32-bit two's-complement
		// hex, so -1 gives "-1 (0xffffffff)".
		return new StringBuilder().append(inValue).append(" (0x").append(Integer.toHexString(inValue)).append(")").toString();
	}

	public static String RemoveCRLFs(String inMessage)
	{
		// For example, "a\r\nb" becomes "ab".
		return inMessage.replace("\n", "").replace("\r", "");
	}

	public static boolean IsAppInstalled(Context context, String uri)
	{
		boolean app_installed = false;
		PackageManager pm = context.getPackageManager();
		try
		{
			// The activity flag asks for extra details that are never read. Only whether the
			// lookup succeeds matters, and NameNotFoundException is the sole path to false.
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			app_installed = false;
		}
		return app_installed;
	}

	public static void SetActionBarStatusStatement(ActionBar actionbar, Context context, int statementResId)
	{
		// Resolves the string resource, then uses the String overload, so both overloads share one
		// title rule.
		SetActionBarStatusStatement(actionbar, context.getString(statementResId)); 
	}

	/**
	 * Tells lint not to warn about the ActionBar calls, which need a newer API level.
	 */
	@SuppressLint("NewApi")
	public static void SetActionBarStatusStatement(ActionBar actionbar, String statement)
	{
		// A null action bar makes the whole call do nothing.
		if (actionbar != null)
		{
			// Trimming first means a blank statement such as "  " gives the bare fixed title with
			// no dash suffix.
			statement = statement.trim();
			if (statement.length() > 0)
				actionbar.setTitle("C-Monster - " + statement);
			else
				actionbar.setTitle("C-Monster");
		}
	}
}
