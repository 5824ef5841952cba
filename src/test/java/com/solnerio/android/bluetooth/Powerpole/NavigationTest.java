/*
 * Robolectric tests that drive the app's activity through AppDriver to check what the Back key and
 * the options menu do. The first test walks Back from the device list, through the name editor and
 * the numbered screens, and ends at the exit question. That question's "Always exit" answer must
 * then hold across a fresh launch. The second test clicks every options row and checks the
 * preferences it writes at once, then the support, restart and exit items, including exit while
 * Bluetooth is off.
 */
package com.solnerio.android.bluetooth.Powerpole;

import static com.solnerio.android.bluetooth.Powerpole.AppDriver.dialog;
import static com.solnerio.android.bluetooth.Powerpole.AppDriver.run;
import static com.solnerio.android.bluetooth.Powerpole.AppDriver.runUntil;
import static com.solnerio.android.bluetooth.Powerpole.AppDriver.toast;
import static com.solnerio.android.bluetooth.Powerpole.IdentifyTest.nameEdit;
import static com.solnerio.android.bluetooth.Powerpole.AppDriver.open;
import static com.solnerio.android.bluetooth.Powerpole.IdentifyTest.unit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import standin.UnitStandIn;

/** J17 Back and exit, J18 options menu. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest extends AppTestBase {
	/**
	 * Only the ACTION_DOWN event is sent; run(20) then lets posted work and dialogs settle so the
	 * caller's checks of screen() or isFinishing see the result.
	 */
	private static void back(AppDriver d) {
		d.app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		run(20);
	}

	@Test
	public void backNavigatesTheScreensAndAsksBeforeExit() {
		UnitStandIn unit = unit("P-Anchor-01", "32", "123456");
		AppDriver list = open(unit);
		back(list);
		// On the device list there is no question: one Back finishes the activity.
		assertTrue("device list exits at once", list.app.isFinishing());

		AppDriver d = open(unit);
		d.connectAndIdentify(unit);
		assertEquals(View.VISIBLE, nameEdit(d, 0).getVisibility());
		// After identifying, the name editor of row 0 is open, so this first Back only hides it
		// and leaves screen 1 with Continue shown and the activity running.
		back(d);
		assertEquals(View.GONE, nameEdit(d, 0).getVisibility());
		assertEquals(View.VISIBLE, d.view(R.id.button_continue).getVisibility());
		assertEquals(1, d.screen());
		assertFalse(d.app.isFinishing());

		d.click(R.id.button_continue);
		runUntil(() -> d.view(R.id.button_right_screen).isShown(), 15000);
		d.click(R.id.button_right_screen);
		back(d);
		assertEquals(2, d.screen());
		d.click(R.id.button_right_screen);
		d.click(R.id.button_right_screen_transmitter);
		assertEquals(5, d.screen());
		// Screens 5 and 6 are both opened from 3, and Back from either returns to 3; one more Back
		// from 3 reaches 2.
		back(d);
		assertEquals(3, d.screen());
		d.click(R.id.button_remote_max_settings);
		assertEquals(6, d.screen());
		back(d);
		assertEquals(3, d.screen());
		back(d);
		assertEquals(2, d.screen());

		// On screen 2 Back asks before exiting; the negative button dismisses the question and
		// keeps the activity alive.
		back(d);
		AlertDialog exit = dialog();
		assertTrue(shadowOf(exit).getMessage().toString().contains("Are you sure"));
		assertEquals("Yes", exit.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		run(20);
		assertFalse(d.app.isFinishing());
		back(d);
		AlertDialog again = dialog();
		assertEquals("Always exit", again.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		// The neutral "Always exit" button finishes the activity and stores the choice checked in
		// the next launch below.
		again.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		run(20);
		assertTrue(d.app.isFinishing());

		// remembered: next time Back on a connected screen exits without asking
		d.controller.pause().stop().destroy();
		AppDriver next = open(unit);
		next.click(R.id.button_connect); // the unit is still ticked from last time
		// Waits up to 30 s for the reconnect and identify to bring screen 1 with Continue enabled.
		runUntil(() -> next.screen() == 1 && next.view(R.id.button_continue).isEnabled(), 30000);
		back(next); // closes the name edit
		back(next);
		assertTrue(next.app.isFinishing());
		// dialog() still returns the earlier dialog, so this exit showed no new question.
		assertSame(again, dialog());
	}

	@Test
	public void optionsMenuCommitsEachPreferenceAndOffersSupportRestartAndExit() {
		AppDriver d = open(unit("P-Anchor-01", "32", "123456"));
		ShadowActivity activity = shadowOf(d.app);
		// getPreferences(0) is the activity's own private preferences file, where the options
		// dialog stores its flags.
		SharedPreferences prefs = d.app.getPreferences(0);

		activity.clickMenuItem(R.id.options);
		AlertDialog options = dialog();
		assertTrue(shadowOf(options).getTitle().toString().endsWith("Options"));
		ListView items = options.getListView();
		// An exact 1000 by 3000 measure gives the list room to create a view for every row before
		// the clicks.
		items.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
		items.layout(0, 0, 1000, 3000); // lays the rows out, which ticks the ones already set
		// Each click commits its preference at once, before OK: three flags end true and two end
		// false, which fits two rows starting ticked.
		for (int i = 0; i < 5; i++)
			shadowOf(options).clickOnItem(i);
		assertTrue(prefs.getBoolean("ExitAppWithoutAsking", false));
		assertTrue(prefs.getBoolean("DontShowRestartMsg", false));
		assertTrue(prefs.getBoolean("DontShowPairingMsg", false));
		assertFalse(prefs.getBoolean("UseMaxBrightness", true));
		assertFalse(prefs.getBoolean("RememberDevicesSelected", true));
		// -1 is the window brightness value that means no override, so with max brightness off the
		// system brightness applies.
		assertEquals(-1f, d.app.getWindow().getAttributes().screenBrightness, 0f);
		options.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		activity.clickMenuItem(R.id.support);
		// getNextStartedActivity removes the intent it returns, so each menu item's intent is
		// checked on its own.
		Intent support = activity.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, support.getAction());
		assertTrue(support.getDataString().contains("Support"));

		activity.clickMenuItem(R.id.restart);
		Intent restart = activity.getNextStartedActivity();
		assertEquals(StartCMonster.class.getName(), restart.getComponent().getClassName());
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(toast().contains("restart"));
		// Restart starts StartCMonster with FLAG_ACTIVITY_CLEAR_TOP and shows a toast, but the
		// menu item does not itself finish this activity.
		assertFalse(d.app.isFinishing());

		activity.clickMenuItem(R.id.exit);
		assertTrue(d.app.isFinishing());

		// Exit while Bluetooth is still off, before the service exists
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		BluetoothChat off = Robolectric.buildActivity(BluetoothChat.class).setup().get();
		shadowOf(off).clickMenuItem(R.id.exit);
		assertTrue(off.isFinishing());
	}
}
