package com.solnerio.android.bluetooth.Powerpole;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import standin.UnitStandIn;
import standin.WebServiceStandIn;

/** Drives BluetoothChat as a user would, running the app's clock in small steps beside the real threads. */
final class AppDriver {
	final ActivityController<BluetoothChat> controller;
	final BluetoothChat app;

	private AppDriver(ActivityController<BluetoothChat> controller) {
		this.controller = controller;
		this.app = controller.get();
	}

	private static final List<AppDriver> opened = new ArrayList<>();

	/** Bonds the units, switches Bluetooth on and opens BluetoothChat on its device list. */
	static AppDriver open(UnitStandIn... units) {
		UnitStandIn.bond(units);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		AppDriver driver = new AppDriver(Robolectric.buildActivity(BluetoothChat.class).setup());
		opened.add(driver);
		driver.run(50);
		return driver;
	}

	/**
	 * Destroys the activities before the units drop their links, so no link reports to a later test's looper, and lets
	 * the app's own worker threads (the bars' filler, a web task) end while this test's looper still runs their posts:
	 * a post left for the next test runs while Robolectric sets that test up, and a toast then fails it.
	 */
	static void closeAll() {
		for (AppDriver d : opened)
			close(d);
		opened.clear();
		for (long end = System.currentTimeMillis() + 10000; appThreadRuns() && System.currentTimeMillis() < end;)
			run(10);
		Globals.SupressConnectionLostMessage = false;
		WebServiceStandIn.reset();
		UnitStandIn.reset();
	}

	private static boolean appThreadRuns() {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet())
			if (thread.getKey() != Thread.currentThread())
				for (StackTraceElement frame : thread.getValue())
					if (frame.getClassName().startsWith(BluetoothChat.class.getPackage().getName()))
						return true;
		return false;
	}

	/** Runs the app's clock for ms, giving the Bluetooth and network threads real time to answer. */
	static void run(long ms) {
		for (long t = 0; t < ms; t += 10) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void runUntil(BooleanSupplier condition, long maxMs) {
		for (long t = 0; t < maxMs && !condition.getAsBoolean(); t += 50)
			run(50);
		assertTrue("condition not met within " + maxMs + " ms", condition.getAsBoolean());
	}

	@SuppressWarnings("unchecked")
	<T extends View> T view(int id) {
		return (T) app.findViewById(id);
	}

	void click(int id) {
		View v = view(id);
		assertTrue("not clickable: " + v, v.isShown() && v.isEnabled());
		v.performClick();
		run(20);
	}

	/** Holds a control down for ms of the app's clock. */
	static void hold(View v, long ms) {
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		run(ms);
		now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		run(20);
	}

	/** Ticks the device-list rows of these units (by Bluetooth name) and presses Connect. */
	void connect(UnitStandIn... units) {
		for (UnitStandIn unit : units)
			row(unit.name).setChecked(true);
		click(R.id.button_connect);
	}

	CheckBox row(String name) {
		TableLayout table = view(R.id.table_layout_paired);
		for (int i = 1; i < table.getChildCount(); i++) {
			TableRow row = (TableRow) table.getChildAt(i);
			if (((TextView) row.getChildAt(0)).getText().toString().endsWith(name))
				return (CheckBox) row.getChildAt(row.getChildCount() - 1);
		}
		throw new AssertionError("no row for " + name);
	}

	/** Connects and waits until the units are identified and the assignment screen is up. */
	void connectAndIdentify(UnitStandIn... units) {
		connect(units);
		runUntil(() -> screen() == 1 && view(R.id.button_continue).isEnabled(), 30000);
	}

	int screen() {
		return ((android.widget.ViewFlipper) view(R.id.flipper_main)).getDisplayedChild();
	}

	String title() {
		return String.valueOf(app.getActionBar().getTitle());
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String dialogText(AlertDialog d) {
		return shadowOf(d).getTitle() + "\n" + shadowOf(d).getMessage();
	}

	private static final int[] BUTTONS = { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE };

	/** The labels of the dialog's visible buttons. */
	static List<String> buttons(AlertDialog d) {
		List<String> labels = new ArrayList<>();
		for (int which : BUTTONS)
			if (d.getButton(which).getVisibility() == View.VISIBLE)
				labels.add(d.getButton(which).getText().toString());
		return labels;
	}

	static void press(AlertDialog d, String label) {
		for (int which : BUTTONS)
			if (d.getButton(which).getText().toString().equals(label)) {
				d.getButton(which).performClick();
				run(50);
				return;
			}
		throw new AssertionError("no button " + label + " in " + dialogText(d));
	}

	/** Destroys one activity, as a test does before it opens the app again. */
	static void close(AppDriver d) {
		if (!d.app.isDestroyed())
			d.controller.pause().stop().destroy();
	}

	/** The texts shown on the current screen, in layout order. */
	List<String> texts() {
		List<String> out = new ArrayList<>();
		collect(app.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (!v.isShown())
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}
}
