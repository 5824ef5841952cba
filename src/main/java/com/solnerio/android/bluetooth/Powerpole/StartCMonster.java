/*
 * A start screen that, on every resume, checks whether another app's package is installed and
 * shows a dialog that can't be cancelled. If that package is present, the dialog opens the system
 * uninstall prompt for this app's own package. If not, it offers a store link, or after "Later" a
 * notice whose Continue button starts a one-second timer that opens BluetoothChat for a result.
 * Once that screen returns, this activity finishes. The timer is shared: the dialog starts it and
 * onPause cancels it.
 */
package com.solnerio.android.bluetooth.Powerpole;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.widget.Button;

public class StartCMonster extends Activity {
	
	private static final int START_APPLICATION = 1;
	/**
	 * The countdown runs once, with its interval equal to its length, and only onFinish does
	 * anything, so BluetoothChat opens about one second after Continue.
	 */
	StartTimer _startTimer = new StartTimer(1000, 1000);

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.start_app);
        
        Button b = (Button)findViewById(R.id.start_app);
        try {
			// The version name gets an "x" appended, so versionName "2.1" shows "Ver 2.1x"; if the
			// lookup fails the button keeps its layout text.
			b.setText("Ver " + this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName + "x");
		} catch (PackageManager.NameNotFoundException e) {
		}
    } // onCreate
	
	@Override
	protected void onResume() {
		super.onResume();
		// If the lookup fails this stays empty, and the length check below skips both dialogs.
		String packageName = "";
		
		try {
			packageName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).packageName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		// The anonymous click listener can only capture a final local.
		final String packageNameFinal = packageName;
		
		if (packageNameFinal.length() > 0) {
			// Which dialog appears depends only on whether that other package is installed, not on
			// this app's state.
			if (Globals.IsAppInstalled(this, "com.jlmarinesystems.android.cmonster")) {
			    	new AlertDialog.Builder(this)
		    	.setCancelable(false)
		    	.setIcon(R.drawable.c_monstoricon_small)
		    	.setTitle(Html.fromHtml("<h1>Uninstall Old Version</h1>"))
			    .setMessage(Html.fromHtml("Now that you have the <b><u>Official</u></b> Power-Pole C-Monster app, click OK to uninstall the old app when prompted."))
			    .setNeutralButton("Uninstall Old App", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			        	dialog.dismiss();
		    			// The uninstall URI is built from this app's own package name, not the
		    			// package checked above.
		    			setVisible(false);
			            Uri packageURI = Uri.parse("package:" + packageNameFinal);
			            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
			            startActivity(uninstallIntent);
			        }
			     })
			    .create().show();
			}
			else
			{
				new AlertDialog.Builder(this)
				.setCancelable(false)
				.setIcon(R.drawable.c_monstoricon_small)
			    .setTitle(Html.fromHtml("<h2>Now Available!!!</h2>"))
			    .setMessage(Html.fromHtml("Get the <b><u>Official</u></b> Power-Pole C-Monster app with all the latest improvements!"))
			    .setPositiveButton("Get it Now!", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
				        Intent myIntent = new Intent(Intent.ACTION_VIEW);
				        myIntent.setData(Uri.parse("market://details?id=com.jlmarinesystems.android.cmonster"));
			        	startActivity(myIntent);
					}
			     })
			    .setNegativeButton("Later", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
				    	new AlertDialog.Builder(StartCMonster.this)
					    .setMessage(Html.fromHtml("You may continue to use the older version but you may not have access to all of the functionality of the new <b><u>Official</u></b> version.<br/><br/>You are strongly encouraged to install the <b><u>Official</u></b> Power-Pole C-Monster app with all the latest improvements at your earliest convenience."))
					    .setNeutralButton("Continue", new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int which) {
					        	// The timer callbacks run on the main thread because the timer was
					        	// created there as a field initializer.
					        	_startTimer.start();
					        	dialog.dismiss();
					        }
					     }).create().show();
					}
			     }).create().show();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving before the timer ends cancels the launch; the notice shows again on resume.
		_startTimer.cancel();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code and data are ignored, so any return from BluetoothChat closes this
		// screen instead of showing the dialogs again on resume.
		switch (requestCode) {
		case START_APPLICATION:
			finish();
		} // switch (requestCode)
	} // onActivityResult
	
	private void fireBluetoothChatIntent() {
		Intent serverIntent = new Intent(this, BluetoothChat.class);
		// The request code sends the return to onActivityResult, which finishes this activity.
		startActivityForResult(serverIntent, START_APPLICATION);
	} // fireBluetoothChatIntent
	
	private class StartTimer extends CountDownTimer {
        public StartTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
        	fireBluetoothChatIntent();
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
	}

}
