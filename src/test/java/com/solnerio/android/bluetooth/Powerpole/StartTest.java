package com.solnerio.android.bluetooth.Powerpole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** J1: StartCMonster's notice and its branches, up to BluetoothChat and back. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Asserts the dialog still shows before the click, then idles the main looper so the click's
	 * posted work, such as the next dialog or a started activity, has run when the test checks.
	 */
	private static void press(AlertDialog dialog, int which) {
		assertTrue(dialog.isShowing());
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void laterThenContinueOpensBluetoothChatAndItsReturnCloses() throws Exception {
		StartCMonster start = Robolectric.buildActivity(StartCMonster.class).setup().get();
		ShadowActivity shadow = shadowOf(start);
		String versionName = start.getPackageManager().getPackageInfo(start.getPackageName(), 0).versionName;
		// The label is the package's version name with an x appended, so versionName 1.0 gives
		// "Ver 1.0x".
		assertEquals("Ver " + versionName + "x", ((Button) start.findViewById(R.id.start_app)).getText().toString());

		AlertDialog notice = AppDriver.dialog();
		assertTrue(AppDriver.dialogText(notice), AppDriver.dialogText(notice).contains("Available"));
		assertEquals("Later", notice.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		press(notice, AlertDialog.BUTTON_NEGATIVE);
		AlertDialog later = AppDriver.dialog();
		assertNotSame(notice, later);
		assertEquals("Continue", later.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		press(later, AlertDialog.BUTTON_NEUTRAL);

		// 900 ms stays under the one-second timer and 900 + 200 passes it, so the start must fall
		// inside that window.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		assertNull("started before the 1 s timer", shadow.peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		ShadowActivity.IntentForResult chat = shadow.getNextStartedActivityForResult();
		assertEquals(BluetoothChat.class.getName(), chat.intent.getComponent().getClassName());
		assertTrue(!start.isFinishing());

		// A canceled result with no data is enough for the start screen to finish.
		shadow.receiveResult(chat.intent, Activity.RESULT_CANCELED, null);
		assertTrue("returning from BluetoothChat closes the start screen", start.isFinishing());
	}

	@Test
	public void getItNowOpensTheListingAndAnInstalledNewAppAsksToUninstallThisOne() {
		ActivityController<StartCMonster> controller = Robolectric.buildActivity(StartCMonster.class).setup();
		StartCMonster start = controller.get();
		press(AppDriver.dialog(), AlertDialog.BUTTON_POSITIVE);
		Intent listing = shadowOf(start).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, listing.getAction());
		assertEquals("market", listing.getData().getScheme());
		// The store's id names the package that is installed below, so the resume can find it.
		String otherApp = listing.getData().getQueryParameter("id");
		assertTrue(otherApp != null && !otherApp.equals(start.getPackageName()));

		// back from the store with the new app installed
		PackageInfo info = new PackageInfo();
		info.packageName = otherApp;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = otherApp;
		shadowOf(start.getPackageManager()).installPackage(info);
		// Pausing and resuming runs the screen's resume check again, which now finds that package
		// and raises the uninstall dialog.
		controller.pause().resume();

		AlertDialog uninstall = AppDriver.dialog();
		assertTrue(AppDriver.dialogText(uninstall), AppDriver.dialogText(uninstall).contains("Uninstall"));
		press(uninstall, AlertDialog.BUTTON_NEUTRAL);
		Intent delete = shadowOf(start).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals(Uri.parse("package:" + start.getPackageName()), delete.getData());
		// Two seconds exceed the one-second timer of the other branch, so any start it posted
		// would show here.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull("no timer runs on this branch", shadowOf(start).getNextStartedActivity());
	}
}
