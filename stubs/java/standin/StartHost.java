// The app's host for the README's start command: Robolectric stands in for the Android device. It bonds two stand-in
// units to the Bluetooth adapter, starts the stand-in web service and FTP server, launches StartCMonster as the
// launcher would, starts the activity StartCMonster asks for, answers the two start dialogs as the user must
// ("Later", then "Continue") and prints what each screen shows until the device list is up.
// Run: mvn -q test -Dtest=StartHost -Dsurefire.failIfNoSpecifiedTests=false
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.solnerio.android.bluetooth.Powerpole.BluetoothChat;
import com.solnerio.android.bluetooth.Powerpole.StartCMonster;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartHost {

	@Test
	public void start() {
		WebServiceStandIn.start();
		UnitStandIn.bond(new UnitStandIn("PP-ANCHOR-PORT", "00:12:6F:00:00:01", "32"),
				new UnitStandIn("PP-ANCHOR-STBD", "00:12:6F:00:00:02", "31"));
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

		StartCMonster start = Robolectric.buildActivity(StartCMonster.class).setup().get();
		show(start);
		answer(DialogInterface.BUTTON_NEGATIVE);
		show(start);
		answer(DialogInterface.BUTTON_NEUTRAL);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));

		Intent next = shadowOf(start).getNextStartedActivity();
		System.out.println("== StartCMonster starts " + next.getComponent().getClassName());
		BluetoothChat chat = Robolectric.buildActivity(BluetoothChat.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		show(chat);
		UnitStandIn.reset();
	}

	private static void answer(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("-> pressing \"" + dialog.getButton(button).getText() + "\"");
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void show(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getActionBar().getTitle());
		print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "   ");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("   [dialog] " + shadowOf(dialog).getTitle().toString().trim() + ": " + shadowOf(dialog).getMessage());
			for (int button : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE })
				if (dialog.getButton(button).getVisibility() == View.VISIBLE)
					System.out.println("   [button] " + dialog.getButton(button).getText());
		}
	}

	private static void print(View view, String indent) {
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent);
	}
}
