/*
 * Drives one Bluetooth device, or a port and starboard pair. The user ticks bonded devices, the
 * activity connects them through BluetoothChatService, reads each unit's version, serial, lot and
 * instance through a chain of CountDownTimers, and then sends control and settings commands.
 * Replies land in mHandler, which parses each one according to whichever reading flag the current
 * timer set, so the timers must run in their fixed order and one phase at a time. AsyncTasks call
 * web services and post numbered messages to _responseHandler, which runs the authorization,
 * registration and firmware checks. A firmware update goes out through XModemPort, and timers then
 * judge whether it worked.
 */
package com.solnerio.android.bluetooth.Powerpole;

import Serialio.xmodem.XModemListener;
import Serialio.xmodem.XModemPort;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.util.Xml;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View.OnClickListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.kxml2.kdom.Node;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

import com.solnerio.android.bluetooth.Powerpole.BluetoothChatService.BT_SOCKET_DEVICE;

/**
 * Activity that drives either a single device or a paired port and starboard setup over Bluetooth.
 * Replies are parsed in mHandler by a chain of read phases, and each phase is selected by its own
 * flag.
 *
 * Main screen: builds the UI, handles Bluetooth pairing and connection, and flips between the
 * settings screens. It also receives XModemListener callbacks.
 *
 * It lists bonded Bluetooth devices matching a name filter and lets the user tick some
 * of them.
 *
 * It turns each control into a text command for the Bluetooth link. A command is '#', a
 * target digit and "CS:" with group, register and a two-digit hex value, or "SM" for stop. Every
 * command ends in a carriage return.
 *
 * Suppresses only the lint warning about locale-less string case and format calls.
 */
@SuppressLint("DefaultLocale") 
public class BluetoothChat extends Activity implements XModemListener
{
	
	/**
	 * When true, the next firmware dialog built by messages 4 and 5 shows beta wording with an "I
	 * Agree" button and clears the flag. The web-check start and the dialog buttons also reset it
	 * to false.
	 */
	private boolean DOWNLOADING_BETA = false;
	
	/**
	 * Holds every screen. Code moves with showNext and showPrevious from the child now shown, or
	 * jumps to children 3, 5 and 6 by index, so the order of the children in the layout is part of
	 * the navigation logic.
	 */
	private ViewFlipper main_flipper;
	/**
	 * Connect button on the first screen. It is disabled on click so it can't be pressed twice,
	 * and it is re-enabled when the selection is rejected or when the service reports a failed or
	 * lost connection.
	 */
	private Button _connectButton;
	
	// Layout Views
	private TextView mTitle;
	/**
	 * Connection progress views. They are looked up again on each state change and in setupChat;
	 * the _dl pair is shown and hidden together with the other pair.
	 */
	private ProgressBar Progress_connecting,Progress_connecting_dl;
	private TextView text_connecting, text_connecting_dl;
	/**
	 * Continue button under the device table. It stays disabled while the table is filled and the
	 * web checks run; the response handlers, onActivityResult and the offline paths enable it. Its
	 * click starts the settings read.
	 */
	private Button _continueButton;
	
	/**
	 * Mode buttons: single mode shows only mSingle, pair mode shows the other three, and all four
	 * hide while a connection is in progress.
	 */
	private Button mSingle,mPort,mBoth,mStarboard;
	/**
	 * Shown from the moment a connection completes until the web checks finish or are skipped.
	 */
	private ProgressBar loadingProgressBar;
	private TextView loadingText;
	
	private ArrayAdapter<String> mConversationArrayAdapter;

	private ActionBar _actionBar;	
	private Button _bluetoothPairingButton; //Pair devices
		
	/**
	 * Rebuilt on each completed connection by createDeviceView, which adds four rows per device:
	 * name, controls, version with lot, and serial with a hidden address.
	 */
	TableLayout _devicesTableLayout;
	
	/**
	 * True on the single-device path (set by SingleUpdation_Timer) and false on the pair path. It
	 * decides how many web requests run, whether response message 1/4 or 2/5 follows, and which
	 * socket receives the update command.
	 */
	private boolean callingOneUpdationOnly = false;
	
	/**
	 * A fresh task is created for every run, because an AsyncTask can execute only once.
	 */
	private AuthorizationTask authorizationTask = null;
	
	
	/**
	 * Main control buttons. They stay disabled until the 14-step settings read ends, and
	 * right_screen_button appears at that same moment.
	 */
	private Button mSendButtonUp,mSendButtonDown,right_screen_button;
	
	/**
	 * Shown while the settings read runs, and hidden when its last step has been handled.
	 */
	private TextView text_loading_new;
	private ProgressBar progress_loading_new;

	private SeekBar seek_foot_switch,seek_one_button_remote,seek_dash_remote,seek_two_button_remote;//to set the speed for foot switch,one button,dash and two button remotes
	private TextView txt_set_one_button_remote,txt_set_dash_remote,txt_set_two_button_remote,txt_set_foot_switch;//to show the speed for foot switch,one button,dash and two button remotes

	private boolean SUCESSFULLY_TRANSFERRED = false; //Boolean for knowing when YMODEM transfer finished
	/**
	 * Remote speed from step 9 of the settings read. It is parsed from two hex digits, so it lies
	 * between 0 and 255.
	 */
	private int current_remote_speed = 0;
	/**
	 * Mirrors seek_two_button_remote: each listener copies its progress into the other bar, and
	 * both send register 04 of group 2.
	 */
	private SeekBar remoteSeekbar;
	private TextView textRemoteSeek;

	/**
	 * Index written into the next row's name-editing tags and used to find that row's
	 * UserDefinedNameControl. Only the Save tag increments it, once per device, and the
	 * single-mode rebuild resets it to 0.
	 */
	int _userDefinedNameIndex = 0;

	/**
	 * Set by createDeviceView when the first row with an empty name opens for editing; any later
	 * empty row then switches on multiple-empty mode. The connected handler clears it after fixing
	 * the icon visibilities.
	 */
	private boolean _setEditIconVisibilities = false;
	/**
	 * One entry per device row, in build order; the index in each row's tag points into this list.
	 */
	private final List<UserDefinedNameControl> _userDefinedNameControls = new ArrayList<UserDefinedNameControl>();

	/**
	 * Per-device views added in build order by createDeviceView, so index 0 is the first device
	 * built (the port-bound one in pair mode) and index 1 is the second.
	 */
	private final List<Spinner> spinnerlist = new ArrayList<Spinner>();
	private final List<TextView> textviewlist_DA = new ArrayList<TextView>();
	private final List<Button> buttonlist_up_DA = new ArrayList<Button>();
	private final List<Button> buttonlist_down_DA = new ArrayList<Button>();

	/**
	 * Phase flags read by mHandler. A timer sets one just before it sends the matching query, and
	 * the handler clears it on a valid reply or after the fifth bad one. The first flag found set
	 * picks the parser.
	 */
	private  boolean _versionCodeReadingFirst = false,_versionCodeReadingSecond = false,_versionCodeReadingSingle = false,_instanceReadingFirst = false,_instanceReadingSecond = false;
	/**
	 * Two characters from each device's instance reply; "32" selects spinner item 0 and any other
	 * value selects item 1.
	 */
	private  String _firstDeviceInstance = "",_secondDeviceInstance = "";
	/**
	 * Serial phase flags. _serialReadingInt below counts the three parts (0, 1, 2). It moves on
	 * after a valid part or after five failures, and HoldForVersionRead_Timer resets it to 0
	 * before each serial read.
	 */
	private  boolean _serialReadingFirst = false,_serialReadingSecond = false;
	private  String _firstDeviceSerialNumber = "",_secondDeviceSerialNumber = "";
	private  int _serialReadingInt = 0;
	/**
	 * Two-character serial parts. "##" marks a part that was given up on, and any "##" turns the
	 * whole serial into "000000".
	 */
	private  String _firstSerial_1 = "",_firstSerial_2 = "",_firstSerial_3 = "",_secondSerial_1 = "",_secondSerial_2 = "",_secondSerial_3 = "";
	private  boolean _lotReadingFirst = false,_lotReadingSecond = false;
	/**
	 * Lot text after the colon, trimmed; "00000" once five replies in a row have failed.
	 */
	private  String _lotNumberResponse_1 = "",_lotNumberResponse_2 = "";

	private volatile boolean SEND_COMMAND_FOR_TRANSFERRING = false; //Boolean to know when command was sent or not

	/**
	 * Parallel lists built by loadPowerPoleBluetoothDevices, one entry per listed device. The
	 * address view holds "address\nname" and is never added to the table; the checkbox at the same
	 * index marks the device as chosen.
	 */
	private final List<TextView> _deviceList_Address_TextViewList = new ArrayList<TextView>();
	private final List<CheckBox> _deviceList_Selection_CheckBoxList = new ArrayList<CheckBox>();
	
	// Device name(s) shown in the title, separated by "/" when two are connected
	private  String _displayDevicePowerPole = "";
	
	/**
	 * False only when no binding is stored at setupChat; a lost or failed connection then shows
	 * just mSingle.
	 */
	private boolean not_first_time = false;
	
	/**
	 * Selects which table the connected handler builds: single rows, or port and starboard rows.
	 * Set from the stored binding in setupChat and by each connect.
	 */
	private boolean mSingle_show = false, mPort_show = false;

	// Name of the connected device
	private String mConnectedDeviceName = null;
	// Member object for the chat services
	private BluetoothChatService mChatService = null;
	
	/**
	 * Set just around each write and cleared right after. A sender that finds it set skips that
	 * tick or event instead of waiting, so a skipped query is sent again only if its timer ticks
	 * again.
	 */
	private boolean _sending = false;
	
	//Data received from the device
	// the desired speed
	private int current_min_speed_read = 0;
	/**
	 * Keeps 50 if the max speed read gives up after its retries, because the fallback path never
	 * assigns it.
	 * Starts at 50, matching speed_hex_right_cc "32" parsed as hex.
	 * Until values are read from the device, the max speed reads as 50 and the rest as 0.
	 */
	private int current_max_speed_read = 50;
	/**
	 * The current_* values come from the settings read (hex parsed to int) or from the hex strings
	 * when the settings screen is left; right_screen_button copies them into that screen.
	 */
	private int current_motor_can_speed = 0;
	private int current_hybernation_hours = 0;
	private int current_ramp_up = 0;
	private int current_ramp_down = 0;
	private int current_sensitivity_up = 0;
	private int current_sensitivity_down = 0;
	private String current_bottom_type_read = "00";//accepted values: 00, 01, 02
	
	
	/**
	 * Handshake for the settings read. ReadWrite_Timer sends only while this is true and clears
	 * it; mHandler sets it again after each reply, so at most one query is outstanding.
	 */
	private boolean _readWriteFlag = true;
	/**
	 * Settings step 0 to 13. A value past 13 means the read is over, and the timer's default
	 * branch cancels the timer.
	 */
	private int _readWriteIndex = 0;
	/**
	 * Shared by every parse phase. Each bad reply adds one up to 4, the fifth bad reply gives up
	 * with a fallback value, and a good reply resets it. Phases must not overlap, or their
	 * failures are counted together.
	 */
	private int _consecutiveErrorCounter = 0;

	/**
	 * Single-device version: the reply text after index 8, trimmed, or "00.00" after five bad
	 * replies. Message 4 compares it with the latest version, ignoring case.
	 */
	private String _versionCodeReceived = "";
	/**
	 * Port and starboard versions; message 5 compares them with the first and second latest
	 * versions.
	 */
	private String _versionCodeReceivedPort = "";
	private String _versionCodeReceivedStarboard = "";
	
	/**
	 * READING_TIMER_STARTED is true from the Continue click until the read timer finishes or an
	 * update begins; settings replies are parsed only while it is true.
	 */
	private boolean READING_TIMER_STARTED = false,WRITING_TIMER_STARTED = false;
	
	/**
	 * Six-character serials sent to the web services, or "000000" when a part failed. The second
	 * one belongs to the starboard-connected device.
	 */
	private String serialNumberForAuth = "";
	private String serialNumberForAuth_2 = "";
	
	/**
	 * Per-device info views in build order. The instance handler writes indexes 0 and 1, so pair
	 * mode needs both devices in the table.
	 */
	private final List<TextView> _versionTextViewList = new ArrayList<TextView>();
	private final List<TextView> _serialNumberTextViewList = new ArrayList<TextView>();
	private final List<TextView> _lotNumberTextViewList = new ArrayList<TextView>();
	private final List<TextView> _addressTextViewList  = new ArrayList<TextView>();

	
	/**
	 * Side chosen for the held up/down buttons in the device table: port sends with "#2",
	 * starboard with "#1", and neither with "#0".
	 */
	private boolean STARBOARD_SELECTED_FOR_TEST_BUTTON = false,PORT_SELECTED_FOR_TEST_BUTTON = false;
	
	// State
	private boolean _passedConnectScreen = false;
	
	
	/**
	 * True while wake-up commands go to the first or only device, or to the starboard device;
	 * mHandler drops every reply meanwhile. WakeupAndVersionRead_Timer clears both flags in
	 * onFinish.
	 */
	private boolean _wakeupFirst = false,_wakeupSecond = false;
	/**
	 * Counts wake-up ticks. The connected handler resets it to 0 before each start, because the
	 * timer sends only on its first 11 ticks.
	 */
	private int _wakeupInt = 0;
	
	
	/**
	 * Handler Involved for reading messages.
	 */
	private final Handler mHandler = new Handler() {
		// Runs on the main thread's looper; BluetoothChatService posts state changes, reads,
		// device names and toasts here. A read goes to the first matching branch, in this order:
		// wake-up, transfer reply, pair version, single version, instance, lot, serial, then
		// settings steps.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BluetoothChatService.MESSAGE_STATE_CHANGE: // state in arg1
				Progress_connecting = (ProgressBar) findViewById(R.id.progressBar_connected);
				text_connecting = (TextView) findViewById(R.id.connecting_text);
				switch (msg.arg1) {
				case BluetoothChatService.STATE_CONNECTED:
					if (mTitle != null)
						mTitle.setText(R.string.title_connected_to);
					Globals.SetActionBarStatusStatement(_actionBar, BluetoothChat.this,R.string.title_connected_to);

					Progress_connecting.setVisibility(View.GONE);
					text_connecting.setVisibility(View.GONE);
					loadingText.setVisibility(View.VISIBLE);
					loadingProgressBar.setVisibility(View.VISIBLE);
					// Each completed connection restarts the wake-up and version timer, which
					// leads on to the serial, lot and instance reads. The counter must be zero
					// first or fewer wake-ups go out.
					_wakeupInt = 0;
					_wakeupAndVersionReadTimer.start();
					
					// Single mode rebuilds the table from the SINGLE binding joined with its
					// user-defined name, disables every control until the reads and web checks
					// finish, and flips forward.
					if(mSingle_show)
					{					
						SQLiteDatabase db_single;	
						db_single = openOrCreateDatabase("powerpole_device_list.db", Context.MODE_PRIVATE, null);// Load database powerpole_device_list.db
						Database.insureDBStructure(db_single);
						String query_single = "SELECT name_bind, udname FROM powerpole_bindselected, powerpole_deviceudname WHERE powerpole_bindselected.name_bind = powerpole_deviceudname.name_actual AND selected='SINGLE' AND checkselected='1';";
						Cursor cursor_single = db_single.rawQuery(query_single, null);
						// Clearing the lists before the rebuild ties list indexes 0 and 1 to the
						// rows about to be created.
						_devicesTableLayout.removeAllViews();
						_userDefinedNameIndex = 0;
						_userDefinedNameControls.clear();

						spinnerlist.clear();
						textviewlist_DA.clear();
						buttonlist_up_DA.clear();
						buttonlist_down_DA.clear();
						_versionTextViewList.clear();
						_serialNumberTextViewList.clear();

						// createDeviceView loops through the rest of the cursor itself, so this
						// do-while body runs once and the following moveToNext returns false.
						if(cursor_single.getCount() > 0)
						{
							if (cursor_single.moveToFirst()) {
								// Extract the attributes
								do {
									createDeviceView(cursor_single, R.array.spinner_SINGLE);

								} while (cursor_single.moveToNext());
							}
						}
						cursor_single.close();
						db_single.close();
						
						
						Progress_connecting_dl.setVisibility(View.GONE);
						text_connecting_dl.setVisibility(View.GONE);
						
						// Controls stay off until the web check answers; the response handlers or
						// the offline path turn them back on.
						for (int i = 0; i < buttonlist_up_DA.size(); i++) {
							buttonlist_up_DA.get(i).setEnabled(false);
						}
						for (int i = 0; i < buttonlist_down_DA.size(); i++) {
							buttonlist_down_DA.get(i).setEnabled(false);
						}
						for (int i = 0; i < spinnerlist.size(); i++) {
							spinnerlist.get(i).setEnabled(false);
						}
						_continueButton.setEnabled(false);


						main_flipper.setInAnimation(inFromRightAnimation());
						main_flipper.setOutAnimation(outToLeftAnimation());
						// showNext moves one child forward from the child now shown.
						main_flipper.showNext();
						mSingle.setVisibility(View.VISIBLE);
						mPort.setVisibility(View.GONE);
						mStarboard.setVisibility(View.GONE);
						mBoth.setVisibility(View.GONE);
					}
					else if(mPort_show)
					{
						// The pair table is built only after both sockets report done, which
						// happens on the second connection; the first connection only starts the
						// reads.
						if(mChatService.portConnectionDone && mChatService.starboardConnectionDone)
						{
							TextView title_DA = (TextView) findViewById(R.id.powerpoles);
							title_DA.setText("Power-pole(s)    \t   Assigned to  ");
							
							SQLiteDatabase db_dual;
							db_dual = openOrCreateDatabase("powerpole_device_list.db", Context.MODE_PRIVATE, null);// Load database powerpole_device_list.db
							Database.insureDBStructure(db_dual);
							// PORT rows are queried before STARBOARD rows, so index 0 of every
							// per-device list belongs to the port-bound device.
							String query_dual = "SELECT name_bind, udname FROM powerpole_bindselected, powerpole_deviceudname where powerpole_bindselected.name_bind = powerpole_deviceudname.name_actual AND selected='PORT' AND checkselected='1';";
							Cursor cursor_dual = db_dual.rawQuery(query_dual, null);
							_devicesTableLayout.removeAllViews();
							_userDefinedNameControls.clear();
	
							spinnerlist.clear();
							textviewlist_DA.clear();
							buttonlist_up_DA.clear();
							buttonlist_down_DA.clear();
							_versionTextViewList.clear();
							_serialNumberTextViewList.clear();
							
							if(cursor_dual.getCount() > 0)
							{
								if (cursor_dual.moveToFirst()) 
								{
									// Extract the attributes
									do {
										
										createDeviceView(cursor_dual, R.array.spinner_items_PS);
										
									} while (cursor_dual.moveToNext());
								}
							}
							cursor_dual.close();
							
							query_dual = "SELECT name_bind, udname FROM powerpole_bindselected, powerpole_deviceudname WHERE powerpole_bindselected.name_bind = powerpole_deviceudname.name_actual AND selected='STARBOARD' AND checkselected='1';";
							cursor_dual = db_dual.rawQuery(query_dual, null);
							
							if(cursor_dual.getCount() > 0)
							{
								if (cursor_dual.moveToFirst()) 
								{
									// Extract the attributes
									do {
										
										createDeviceView(cursor_dual, R.array.spinner_items_PS);
										
									} while (cursor_dual.moveToNext());
								}
							}
							cursor_dual.close();
							db_dual.close();
							
							Progress_connecting_dl.setVisibility(View.GONE);
							text_connecting_dl.setVisibility(View.GONE);
							
							for (int i = 0; i < buttonlist_up_DA.size(); i++) {
								buttonlist_up_DA.get(i).setEnabled(false);
							}
							for (int i = 0; i < buttonlist_down_DA.size(); i++) {
								buttonlist_down_DA.get(i).setEnabled(false);
							}
							for (int i = 0; i < spinnerlist.size(); i++) {
								spinnerlist.get(i).setEnabled(false);
							}
							_continueButton.setEnabled(false);
							
							main_flipper.setInAnimation(inFromRightAnimation());
							main_flipper.setOutAnimation(outToLeftAnimation());
							main_flipper.showNext();
						}
						mPort.setVisibility(View.VISIBLE);
						mStarboard.setVisibility(View.VISIBLE);
						mBoth.setVisibility(View.VISIBLE);
						mSingle.setVisibility(View.GONE);
					}
					
					// append adds the device names after the status text just set; in pair mode
					// _displayDevicePowerPole reads "port/starboard".
					if (mTitle != null)
						mTitle.append(_displayDevicePowerPole);
					Globals.SetActionBarStatusStatement(_actionBar,_displayDevicePowerPole);
					mConversationArrayAdapter.clear();
					
					// After a rebuild with an empty name, hide every edit icon and show Save only
					// on rows whose edit field is open.
					if(_setEditIconVisibilities)
					{
						_setEditIconVisibilities = false;
						
						for (final UserDefinedNameControl userDefinedNameControl : _userDefinedNameControls) {
							boolean editTextIsVisible = userDefinedNameControl.editText.getVisibility() == View.VISIBLE;
							
							userDefinedNameControl.iconImageView.setVisibility(View.GONE);
							userDefinedNameControl.saveButton.setVisibility(editTextIsVisible ? View.VISIBLE : View.GONE);
						}
					}
					break;
				// While a connection is in progress, all mode buttons hide and both progress pairs
				// show.
				case BluetoothChatService.STATE_CONNECTING:
					if (mTitle != null)
						mTitle.setText(R.string.title_connecting);
					Globals.SetActionBarStatusStatement(_actionBar, BluetoothChat.this,R.string.title_connecting);
					Progress_connecting.setVisibility(View.VISIBLE);
					Progress_connecting_dl.setVisibility(View.VISIBLE);
					text_connecting.setVisibility(View.VISIBLE);
					text_connecting_dl.setVisibility(View.VISIBLE);
					
					mPort.setVisibility(View.GONE);
					mStarboard.setVisibility(View.GONE);
					mSingle.setVisibility(View.GONE);
					mBoth.setVisibility(View.GONE);
					
					break;
					
					
				// arg1 equal to 1 takes the same path as STATE_NONE.
				case BluetoothChatService.STATE_NONE:
				case 1:
					if (mTitle != null) {
						mTitle.setText(R.string.title_not_connected);
					}
					Globals.SetActionBarStatusStatement(_actionBar, BluetoothChat.this,R.string.title_not_connected);
					text_connecting.setVisibility(View.GONE);
					text_connecting_dl.setVisibility(View.GONE);
					Progress_connecting.setVisibility(View.GONE);
					Progress_connecting_dl.setVisibility(View.GONE);
					// With a stored binding, the buttons for its mode come back; with none, only
					// mSingle shows.
					if(not_first_time)
					{
					
						
						if(mSingle_show)
						{
							mSingle.setVisibility(View.VISIBLE);
							mPort.setVisibility(View.GONE);
							mBoth.setVisibility(View.GONE);
							mStarboard.setVisibility(View.GONE);
							
						}
						
						else if(mPort_show)
						{
							mPort.setVisibility(View.VISIBLE);
							mBoth.setVisibility(View.VISIBLE);
							mStarboard.setVisibility(View.VISIBLE);
							mSingle.setVisibility(View.GONE);
						}
					}
					else
					{
						mSingle.setVisibility(View.VISIBLE);
					}
					break;
				}
				break;

			case BluetoothChatService.MESSAGE_READ:

				// arg1 is the number of valid bytes in the buffer, and the String below decodes
				// just those bytes with the default charset.
				byte[] readBuf = (byte[]) msg.obj;

				// construct a string from the valid bytes in the buffer
				final String readMessage = new String(readBuf, 0, msg.arg1);
				
				String ResponseString = "";
				
				if(_wakeupFirst || _wakeupSecond)
				{
					// Responses are ignored while the devices are being woken up
				}
				
				
				else if(SEND_COMMAND_FOR_TRANSFERRING)
				{
					// The reply needs at least four characters, and characters 1 to 3, trimmed,
					// must contain YN in either case. For example "aYNb" gives "YNb", which sets
					// SUCESSFULLY_TRANSFERRED for the 45-second timers to check.
					if(readMessage.length() > 3)
					{
						ResponseString = readMessage.substring(1,4).trim();

						if(ResponseString.contains("YN") || ResponseString.contains("yn"))
						{
							SUCESSFULLY_TRANSFERRED = true;
							SEND_COMMAND_FOR_TRANSFERRING = false;
						}
					}
					
				}
				else if(_versionCodeReadingFirst || _versionCodeReadingSecond)
				{
					// A valid reply has ':' as its eighth character (index 7) and ends with
					// "\n\r"; the value is the text after the colon, trimmed. A reply shorter than
					// eight characters throws from substring and counts as a failure too.
					try
					{
						if (!readMessage.substring(7, 8).equals(":")
								|| !readMessage.substring(readMessage.length() - 2).equals("\n\r")) 
						{
							throw new Exception("Invalid");
						}	
						// The port reply only stores its version. The starboard reply then writes
						// both views, because the pair table exists only after the second
						// connection.
						if (_versionCodeReadingFirst)
						{
							_versionCodeReceivedPort = readMessage.substring(8).trim();
							_versionCodeReadingFirst = false;
							_consecutiveErrorCounter = 0;
						}
						else if(_versionCodeReadingSecond)
						{
							_versionCodeReceivedStarboard = readMessage.substring(8).trim();
					
							_versionCodeReadingSecond = false;
							_versionTextViewList.get(1).setText(Globals.firmwareVersionCaption + _versionCodeReceivedStarboard);
							_versionTextViewList.get(0).setText(Globals.firmwareVersionCaption + _versionCodeReceivedPort);

							_consecutiveErrorCounter = 0;

						} 
					}
					catch(Exception ex)
					{

						// A failure is only counted here. HoldForVersionRead_Timer then finds the
						// flag still set and reruns the wake-up and version cycle, so the query is
						// sent again.
						if(_versionCodeReadingFirst)
						{
							if (_consecutiveErrorCounter < 4) 
							{
								_consecutiveErrorCounter++;

							} else 
							{
								_versionCodeReadingFirst = false;
								_consecutiveErrorCounter = 0;
								// After five bad replies the port version falls back to "00.00"
								// and the chain continues.
								_versionCodeReceivedPort = "00.00";
							}
						}
						else if(_versionCodeReadingSecond)
						{
							if (_consecutiveErrorCounter < 4) 
							{
								_consecutiveErrorCounter++;

							} else 
							{
								_versionCodeReadingSecond = false;
								_consecutiveErrorCounter = 0;
								_versionCodeReceivedStarboard = "00.00";
								_versionTextViewList.get(1).setText(Globals.firmwareVersionCaption + _versionCodeReceivedStarboard);
								_versionTextViewList.get(0).setText(Globals.firmwareVersionCaption + _versionCodeReceivedPort);

							}
						}
					}

				}
				
				else if(_versionCodeReadingSingle)
				{
					// Same format check as the pair branch; the value is kept for the comparison
					// in message 4.
					try
					{
						if (!readMessage.substring(7, 8).equals(":")
								|| !readMessage.substring(readMessage.length() - 2).equals("\n\r")) 
						{
							throw new Exception("Invalid");
						}	
						
						_versionCodeReceived = readMessage.substring(8).trim();
						_versionCodeReadingSingle = false;
						_consecutiveErrorCounter = 0;
					
					}
					catch(Exception ex)
					{
						if (_consecutiveErrorCounter < 4) 
						{
							_consecutiveErrorCounter++;

						} else 
						{
							_versionCodeReadingSingle = false;
							_consecutiveErrorCounter = 0;							
							_versionCodeReceived = "00.00";
						}
					}
				}
				else if(_instanceReadingFirst || _instanceReadingSecond)
				{
					if(_instanceReadingFirst)
					{
						try
						{
							// Same reply format; the instance is the two characters after the
							// colon at index 7, so "32" at indexes 8 and 9 gives "32".
							if (!readMessage.substring(7, 8).equals(":")
									|| !readMessage.substring(readMessage.length() - 2).equals("\n\r")) 
							{
								throw new Exception("Invalid");
							}	
							
							_firstDeviceInstance = readMessage.substring(8,10);
							_instanceReadingFirst = false;
							_consecutiveErrorCounter = 0;	
							
							// Once the port version is known, StarboardConnect_Timer is started
							// and connects the second device.
							if(_versionCodeReceivedPort.length() > 0)
							{
								_starboardConnectTimer.start();
							}
						}
						catch(Exception ex)
						{
							if (_consecutiveErrorCounter < 4) 
							{
								_consecutiveErrorCounter++;
								// A bad reply re-queries through the 500 ms instance timer, unlike
								// the version phase, which waits for the hold timer.
								_instanceReadingTimer.start();

							} else 
							{
								_consecutiveErrorCounter = 0;
								// "32" is the first device's fallback; the second device then
								// takes whichever of "31" and "32" the first did not.
								_firstDeviceInstance = "32";
								_instanceReadingFirst = false;
								
								if(_versionCodeReceivedPort.length() > 0)
								{
									_starboardConnectTimer.start();
								}
							}
						}
					}
					else if(_instanceReadingSecond)
					{
						try
						{
							if (!readMessage.substring(7, 8).equals(":")
									|| !readMessage.substring(readMessage.length() - 2).equals("\n\r")) 
							{
								throw new Exception("Invalid");
							}	
							
							_secondDeviceInstance = readMessage.substring(8,10);
							_instanceReadingSecond = false;
							_consecutiveErrorCounter = 0;
						}
						catch(Exception ex)
						{						
							if (_consecutiveErrorCounter < 4) 
							{
								_consecutiveErrorCounter++;
								_instanceReadingTimer.start();
								// break leaves the MESSAGE_READ case, so the table is filled only
								// after the second instance is settled.
								break;

							} else 
							{
								_consecutiveErrorCounter = 0;
								
								if(_firstDeviceInstance.equals("32"))
								{
									_secondDeviceInstance = "31";
								}
								else
								{
									_secondDeviceInstance = "32";
								}
								_instanceReadingSecond = false;
							}
						}
							
						// From here the pair table is filled: index 0 is the first
						// (port-connected) device and index 1 the second.
						_serialNumberTextViewList.get(0).setText(Globals.serialNumberCaption + _firstDeviceSerialNumber);
						
						// Instance "32" selects spinner item 0 and anything else selects item 1,
						// so "31" selects item 1.
						if(_firstDeviceInstance.equals("32"))
						{
							spinnerlist.get(0).setSelection(0);
						}
						else
						{
							spinnerlist.get(0).setSelection(1);
						}
						
						_lotNumberTextViewList.get(0).setText(Globals.lotNumberCaption + _lotNumberResponse_1);
						// The stored text is "address\nname", and the part before the newline is
						// shown. It comes from the first ticked device in the connect list.
						_addressTextViewList.get(0).setText(getFirstDeviceListSelectedAddressTextView().getText().toString().split("\n")[0]);
						
									
						_serialNumberTextViewList.get(1).setText(Globals.serialNumberCaption + _secondDeviceSerialNumber);
						
						if(_secondDeviceInstance.equals("32"))
						{
							spinnerlist.get(1).setSelection(0);
						}
						else
						{
							spinnerlist.get(1).setSelection(1);
						}
						
						_lotNumberTextViewList.get(1).setText(Globals.lotNumberCaption + _lotNumberResponse_2);
						_addressTextViewList.get(1).setText(getSecondDeviceListSelectedAddressTextView().getText().toString().split("\n")[0]);
												
						// Choosing a side writes register 03 of group 0 on that device's own
						// socket: STARBOARD sends 31 and PORT sends 32.
						spinnerlist.get(0).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
						{
							@Override
							public void onItemSelected(AdapterView<?> parent,View view, int pos, long id) 
							{
								String selectedValue = spinnerlist.get(0).getSelectedItem().toString();
								if(selectedValue.equals("STARBOARD"))
								{
									//Set the first device's instance to starboard
									if(!_sending)
									{
										_sending = true;
										// Written straight to the port connection thread, skipping
										// sendMessage and its connected-state check.
										String outMsg_spinner_0 = "#0CS:0,03,31" + "\r";
										mChatService.mConnectedThreadPort.write(outMsg_spinner_0.getBytes());
										_sending = false;
									}
								}
								else if(selectedValue.equals("PORT"))
								{
									//Set the first device's instance to port
									if(!_sending)
									{
										_sending = true;
										String outMsg_spinner_1 = "#0CS:0,03,32" + "\r";
										mChatService.mConnectedThreadPort.write(outMsg_spinner_1.getBytes());
										_sending = false;
									}
								}
							}

							@Override
							public void onNothingSelected(AdapterView<?> arg0) 
							{
							}

						});
						
						
						// Same for the second device, written to the starboard connection thread.
						spinnerlist.get(1).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
						{
							@Override
							public void onItemSelected(AdapterView<?> parent,View view, int pos, long id) 
							{
								String selectedValue = spinnerlist.get(1).getSelectedItem().toString();
								if(selectedValue.equals("STARBOARD"))
								{
									//Set the second device's instance to starboard
									if(!_sending)
									{
										_sending = true;
										String outMsg_spinner_0 = "#0CS:0,03,31" + "\r";
										mChatService.mConnectedThreadStarboard.write(outMsg_spinner_0.getBytes());
										_sending = false;
									}
								}
								else if(selectedValue.equals("PORT"))
								{
									//Set the second device's instance to port
									if(!_sending)
									{
										_sending = true;
										String outMsg_spinner_1 = "#0CS:0,03,32" + "\r";
										mChatService.mConnectedThreadStarboard.write(outMsg_spinner_1.getBytes());
										_sending = false;
									}
								}
							}

							@Override
							public void onNothingSelected(AdapterView<?> arg0) 
							{
							}

						});
						

						// Holding the button repeats: ACTION_DOWN records which side this row's
						// spinner names and starts sendUp_timer, and ACTION_UP or ACTION_CANCEL cancels it.
						// Returning true consumes both events, and other actions return false.
						buttonlist_up_DA.get(0).setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
									buttonlist_up_DA.get(0).setBackgroundResource(R.drawable.up);
									sendUp_timer.cancel();
									return true;
								} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
									buttonlist_up_DA.get(0).setBackgroundResource(R.drawable.up_clicked);
									String selectedValue = spinnerlist.get(0).getSelectedItem().toString();
									if(selectedValue.equals("PORT")) {
										PORT_SELECTED_FOR_TEST_BUTTON = true;
										STARBOARD_SELECTED_FOR_TEST_BUTTON = false;
									} else if(selectedValue.equals("STARBOARD")) {
										PORT_SELECTED_FOR_TEST_BUTTON = false;
										STARBOARD_SELECTED_FOR_TEST_BUTTON = true;
									} else {
										PORT_SELECTED_FOR_TEST_BUTTON = false;
										STARBOARD_SELECTED_FOR_TEST_BUTTON = false;
									}
									// sendUp_timer sends every 250 ms until the matching ACTION_UP
									// or ACTION_CANCEL cancels it.
									sendUp_timer.start();
									return true;
								}
								return false;
							}
						});

						// Second row: the side comes from spinner 1.
						buttonlist_up_DA.get(1).setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
									buttonlist_up_DA.get(1).setBackgroundResource(R.drawable.up);
									sendUp_timer.cancel();
									return true;
								} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
									buttonlist_up_DA.get(1).setBackgroundResource(R.drawable.up_clicked);
									String selectedValue = spinnerlist.get(1).getSelectedItem().toString();
									if(selectedValue.equals("PORT")) {
										PORT_SELECTED_FOR_TEST_BUTTON = true;
										STARBOARD_SELECTED_FOR_TEST_BUTTON = false;
									} else if(selectedValue.equals("STARBOARD")) {
										PORT_SELECTED_FOR_TEST_BUTTON = false;
										STARBOARD_SELECTED_FOR_TEST_BUTTON = true;
									} else {
										PORT_SELECTED_FOR_TEST_BUTTON = false;
										STARBOARD_SELECTED_FOR_TEST_BUTTON = false;
									}
									sendUp_timer.start();
									return true;
								}
								return false;
							}
						});

						// The down buttons drive sendDown_timer the same way, with the side taken
						// from spinner 0.
						buttonlist_down_DA.get(0).setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
									buttonlist_down_DA.get(0).setBackgroundResource(R.drawable.down);
									sendDown_timer.cancel();
									return true;
								} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
									buttonlist_down_DA.get(0).setBackgroundResource(R.drawable.down_clicked);
									String selectedValue = spinnerlist.get(0).getSelectedItem().toString();
									if(selectedValue.equals("PORT")) {
										PORT_SELECTED_FOR_TEST_BUTTON = true;
										STARBOARD_SELECTED_FOR_TEST_BUTTON = false;
									} else if(selectedValue.equals("STARBOARD")) {
										PORT_SELECTED_FOR_TEST_BUTTON = false;
										STARBOARD_SELECTED_FOR_TEST_BUTTON = true;
									} else {
										PORT_SELECTED_FOR_TEST_BUTTON = false;
										STARBOARD_SELECTED_FOR_TEST_BUTTON = false;
									}
									sendDown_timer.start();
									return true;
								}
								return false;
							}
						});

						// Second row's down button, with the side from spinner 1.
						buttonlist_down_DA.get(1).setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
									buttonlist_down_DA.get(1).setBackgroundResource(R.drawable.down);
									sendDown_timer.cancel();
									return true;
								} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
									buttonlist_down_DA.get(1).setBackgroundResource(R.drawable.down_clicked);
									String selectedValue = spinnerlist.get(1).getSelectedItem().toString();
									if(selectedValue.equals("PORT")) {
										PORT_SELECTED_FOR_TEST_BUTTON = true;
										STARBOARD_SELECTED_FOR_TEST_BUTTON = false;
									} else if(selectedValue.equals("STARBOARD")) {
										PORT_SELECTED_FOR_TEST_BUTTON = false;
										STARBOARD_SELECTED_FOR_TEST_BUTTON = true;
									} else {
										PORT_SELECTED_FOR_TEST_BUTTON = false;
										STARBOARD_SELECTED_FOR_TEST_BUTTON = false;
									}
									sendDown_timer.start();
									return true;
								}
								return false;
							}
						});
						
						// With a network, the pair authorization runs with two serials
						// (callingOneUpdationOnly false). Without one, the controls come on and
						// the web checks are skipped.
						if(isNetworkAvailable())
						{
							DOWNLOADING_BETA = false;
							callingOneUpdationOnly = false;
							authorizationTask = new AuthorizationTask();
							authorizationTask.execute();
						}
						else
						{
							Toast.makeText(BluetoothChat.this, "Internet Connection is not available", Toast.LENGTH_LONG).show();
							for (int i = 0; i < buttonlist_up_DA.size(); i++) {
								buttonlist_up_DA.get(i).setEnabled(true);
							}
							for (int i = 0; i < buttonlist_down_DA.size(); i++) {
								buttonlist_down_DA.get(i).setEnabled(true);
							}
							for (int i = 0; i < spinnerlist.size(); i++) {
								spinnerlist.get(i).setEnabled(true);
							}
							_continueButton.setEnabled(true);
							loadingText.setVisibility(View.GONE);
							loadingProgressBar.setVisibility(View.GONE);
						}
					}
				}

				else if(_lotReadingFirst || _lotReadingSecond)
				{
					
					// Lot replies get the same format check; the whole text after the colon,
					// trimmed, is kept.
					if(_lotReadingFirst)
					{
						try
						{
							if (!readMessage.substring(7, 8).equals(":")
									|| !readMessage.substring(readMessage.length() - 2).equals("\n\r")) 
							{
								throw new Exception("Invalid");
							}	
							
							_lotNumberResponse_1 = readMessage.substring(8).trim();
							_lotReadingFirst = false;	
							
							// In single mode the lot is the last value read from the device, so
							// the row is filled and SingleUpdation_Timer starts the web check 500
							// ms later.
							if(mSingle_show)
							{
								_lotNumberTextViewList.get(0).setText(Globals.lotNumberCaption + _lotNumberResponse_1);
								_addressTextViewList.get(0).setText(getFirstDeviceListSelectedAddressTextView().getText().toString().split("\n")[0]);
								_singleUpdationTimer.start();
							}
							
							_consecutiveErrorCounter = 0;
						}
						catch(Exception ex)
						{
							
							if(_consecutiveErrorCounter < 4)
							{
								_consecutiveErrorCounter++;
								// break skips the timer cancel below, so LotNumberReading_Timer
								// keeps re-sending every 250 ms while retries remain.
								break;
							}
							
							else
							{
								_lotNumberResponse_1 = "00000";
								if(mSingle_show)
								{
									_lotNumberTextViewList.get(0).setText(Globals.lotNumberCaption + _lotNumberResponse_1);
									_addressTextViewList.get(0).setText(getFirstDeviceListSelectedAddressTextView().getText().toString().split("\n")[0]);
									_singleUpdationTimer.start();
								}
								
								_consecutiveErrorCounter = 0;
								_lotReadingFirst = false;
							}
							
						}
						
						
						// Once the lot is settled the lot timer stops, and pair mode then reads
						// the instance 500 ms later.
						_lotNumberTimer.cancel();
						if(!mChatService.isSingle)
						{
							_instanceReadingTimer.start();
						}
					
					}
					
					else if(_lotReadingSecond)
					{
						try
						{
							if (!readMessage.substring(7, 8).equals(":")
									|| !readMessage.substring(readMessage.length() - 2).equals("\n\r")) 
							{
								throw new Exception("Invalid");
							}	
							
							_lotNumberResponse_2 = readMessage.substring(8).trim();
							_lotReadingSecond = false;
							_consecutiveErrorCounter = 0;
						}
						catch(Exception ex)
						{
							if(_consecutiveErrorCounter < 4)
							{
								_consecutiveErrorCounter++;
								break;
							}
							else
							{
								_consecutiveErrorCounter = 0;
								_lotReadingSecond = false;
								_lotNumberResponse_2 = "00000";
							}
							
						}	
						// The second device's lot always leads on to its instance read.
						_lotNumberTimer.cancel();
						_instanceReadingTimer.start();
					}
					

				}
				
				else if(_serialReadingFirst || _serialReadingSecond)
				{
					// The serial arrives in three queries of two characters each;
					// SerialNumberReading_Timer sends the query that matches _serialReadingInt on
					// every tick.
					if(_serialReadingFirst)
					{
						if(_serialReadingInt == 0)
						{
							try
							{
								if (!readMessage.substring(7, 8).equals(":")
										|| !readMessage.substring(readMessage.length() - 2).equals("\n\r")) 
								{
									throw new Exception("Invalid");
								}	
								
								_firstSerial_1 = readMessage.substring(8,10);
								_consecutiveErrorCounter = 0;
								// Moving the index on makes the next timer tick ask for the next
								// part.
								_serialReadingInt++;
							}
							catch(Exception ex)
							{
								if(_consecutiveErrorCounter < 4)
								{
									_consecutiveErrorCounter++;
									
								}
								else
								{
									_consecutiveErrorCounter = 0;
									// "##" marks a part that failed five times; the index still
									// moves on.
									_firstSerial_1 = "##";
									_serialReadingInt++;
								}
								
							}						
						}
						else if(_serialReadingInt == 1)
						{
							try
							{
								if (!readMessage.substring(7, 8).equals(":")
										|| !readMessage.substring(readMessage.length() - 2).equals("\n\r")) 
								{
									throw new Exception("Invalid");
								}	
								
								_firstSerial_2 = readMessage.substring(8,10);
								_consecutiveErrorCounter = 0;
								_serialReadingInt++;
							}
							catch(Exception ex)
							{
								if(_consecutiveErrorCounter < 4)
								{
									_consecutiveErrorCounter++;

								}
								else
								{
									_consecutiveErrorCounter = 0;
									_firstSerial_2 = "##";
									_serialReadingInt++;
								}
								
							}							
						}
						else if(_serialReadingInt == 2)
						{
							try
							{
								if (!readMessage.substring(7, 8).equals(":")
										|| !readMessage.substring(readMessage.length() - 2).equals("\n\r")) 
								{
									throw new Exception("Invalid");
								}	
								
								_firstSerial_3 = readMessage.substring(8,10);
								_serialReadingFirst = false;	
								_consecutiveErrorCounter = 0;
								_serialReadingInt++;
							}
							catch(Exception ex)
							{
								if(_consecutiveErrorCounter < 4)
								{
									_consecutiveErrorCounter++;
									// break skips building the serial and leaves the timer
									// re-sending the part-three query.
									break;
								}
								else
								{
									_serialReadingFirst = false;
									_consecutiveErrorCounter = 0;
									_firstSerial_3 = "##";
									_serialReadingInt++;
								}
								
							}
							
							// Any failed part gives "000000": parts "12", "34", "##" yield
							// "000000", while "12", "34", "56" yield "123456".
							if(!_firstSerial_1.equals("##") && !_firstSerial_2.equals("##") && !_firstSerial_3.equals("##"))
							{
								serialNumberForAuth = _firstSerial_1 + _firstSerial_2 + _firstSerial_3; 
								_firstDeviceSerialNumber = serialNumberForAuth;
							}	
							
							else
							{
								serialNumberForAuth = "000000";
								_firstDeviceSerialNumber = "000000";
							}
							
							// Single mode has no instance step, so the version, the serial and the
							// row's up/down listeners are set here. Its held buttons always
							// address "#0".
							if(mSingle_show)
							{								
								_versionTextViewList.get(0).setText(Globals.firmwareVersionCaption + _versionCodeReceived);
								_serialNumberTextViewList.get(0).setText(Globals.serialNumberCaption + _firstDeviceSerialNumber);
								
								buttonlist_up_DA.get(0).setOnTouchListener(new View.OnTouchListener() {
									@Override
									public boolean onTouch(View v, MotionEvent event) {
										if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
											buttonlist_up_DA.get(0).setBackgroundResource(R.drawable.up);
											sendUp_timer.cancel();
											return true;
										} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
											buttonlist_up_DA.get(0).setBackgroundResource(R.drawable.up_clicked);
											PORT_SELECTED_FOR_TEST_BUTTON = false;
											STARBOARD_SELECTED_FOR_TEST_BUTTON = false;
											sendUp_timer.start();
											return true;
										}
										return false;
									}
								});
								
								
								buttonlist_down_DA.get(0).setOnTouchListener(new View.OnTouchListener() {
									@Override
									public boolean onTouch(View v, MotionEvent event) {
										if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
											buttonlist_down_DA.get(0).setBackgroundResource(R.drawable.down);
											sendDown_timer.cancel();
											return true;
										} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
											buttonlist_down_DA.get(0).setBackgroundResource(R.drawable.down_clicked);
											PORT_SELECTED_FOR_TEST_BUTTON = false;
											STARBOARD_SELECTED_FOR_TEST_BUTTON = false;
											sendDown_timer.start();
											return true;
										}
										return false;
									}
								});
							}
							
							
							
							// cancel also prevents the serial timer's onFinish, so the lot read is
							// started here instead.
							_serialNumberReadTimer.cancel();
							_lotNumberTimer.start();
						}
					}
					
					else if(_serialReadingSecond)
					{
						// Same three-part read against the starboard connection, producing the
						// second serial.
						if(_serialReadingInt == 0)
						{
							try
							{
								if (!readMessage.substring(7, 8).equals(":")
										|| !readMessage.substring(readMessage.length() - 2).equals("\n\r")) 
								{
									throw new Exception("Invalid");
								}	
								
								_secondSerial_1 = readMessage.substring(8,10);
								_consecutiveErrorCounter = 0;
								_serialReadingInt++;
							}
							catch(Exception ex)
							{
								if(_consecutiveErrorCounter < 4)
								{
									_consecutiveErrorCounter++;

								}
								else
								{
									_consecutiveErrorCounter = 0;
									_secondSerial_1 = "##";
									_serialReadingInt++;
								}
								
							}							
						}
						else if(_serialReadingInt == 1)
						{
							try
							{
								if (!readMessage.substring(7, 8).equals(":")
										|| !readMessage.substring(readMessage.length() - 2).equals("\n\r")) 
								{
									throw new Exception("Invalid");
								}	
								
								_secondSerial_2 = readMessage.substring(8,10);
								_consecutiveErrorCounter = 0;
								_serialReadingInt++;
							}
							catch(Exception ex)
							{
								if(_consecutiveErrorCounter < 4)
								{
									_consecutiveErrorCounter++;

								}
								else
								{
									_consecutiveErrorCounter = 0;
									_secondSerial_2 = "##";
									_serialReadingInt++;
								}
								
							}							
						}
						else if(_serialReadingInt == 2)
						{
							try
							{
								if (!readMessage.substring(7, 8).equals(":")
										|| !readMessage.substring(readMessage.length() - 2).equals("\n\r")) 
								{
									throw new Exception("Invalid");
								}	
								
								_secondSerial_3 = readMessage.substring(8,10);
								_serialReadingSecond = false;	
								_consecutiveErrorCounter = 0;
								_serialReadingInt++;
							}
							catch(Exception ex)
							{
								if(_consecutiveErrorCounter < 4)
								{
									_consecutiveErrorCounter++;
									break;
								}
								else
								{
									_serialReadingSecond = false;
									_consecutiveErrorCounter = 0;
									_secondSerial_3 = "##";
									_serialReadingInt++;
								}
								
							}
							
							if(!_secondSerial_1.equals("##") && !_secondSerial_2.equals("##") && !_secondSerial_3.equals("##"))
							{
								serialNumberForAuth_2 = _secondSerial_1 + _secondSerial_2 + _secondSerial_3; 
								_secondDeviceSerialNumber = serialNumberForAuth_2;
							}	
							
							else
							{

								serialNumberForAuth_2 = "000000";
								_secondDeviceSerialNumber = "000000";
							}
							
							
							// As for the first device, the lot read follows.
							_serialNumberReadTimer.cancel();
							_lotNumberTimer.start();
						}
					}
				}
				
				else if((readMessage.length() >= 6))
				{				
					// Settings replies are parsed only while a query is outstanding (flag false),
					// nothing is being written and the read timer runs. Each step takes two hex
					// digits at indexes 8 and 9, so "1E" gives 30.
					if(!_readWriteFlag && !WRITING_TIMER_STARTED)
					{								
						if(READING_TIMER_STARTED)
						{	
							switch(_readWriteIndex)
							{
							// Steps follow ReadWrite_Timer: 0 minimum speed, 1 maximum speed, 2
							// motor speed, 3 bottom type, 4 hours, 5 and 6 the ramps, 7 and 8 the
							// sensitivities, 9 to 13 the remote speeds.
							case 0:
								try
								{
									//Take the appropriate value
									current_min_speed_read = Integer.parseInt(readMessage.substring(8, 10),16);
									
									_consecutiveErrorCounter = 0;
									_readWriteIndex++;
								}catch(Exception ex)
								{
									// A failure keeps the index, so the same query goes out again;
									// the fifth failure skips the step and keeps the old value.
									if (_consecutiveErrorCounter < 4) {
										_consecutiveErrorCounter++;

									} else {
										_consecutiveErrorCounter = 0;
										_readWriteIndex++;

									}
								}
								// The flag is set in both outcomes so the timer can send again.
								_readWriteFlag = true;
								break;
							case 1:
								try
								{
									//Take the appropriate value
									current_max_speed_read = Integer.parseInt(readMessage.substring(8, 10),16);
									
									_consecutiveErrorCounter = 0;
									_readWriteIndex++;
								}catch(Exception ex)
								{
									if (_consecutiveErrorCounter < 4) {
										_consecutiveErrorCounter++;

									} else {
										_consecutiveErrorCounter = 0;
										_readWriteIndex++;

									}
								}
								_readWriteFlag = true;
								break;
							case 2:
								//Getting motor can speed
								try
								{
									//Take the appropriate value
									current_motor_can_speed = Integer.parseInt(readMessage.substring(8, 10),16);
									_consecutiveErrorCounter = 0;
									_readWriteIndex++;
								}catch(Exception ex)
								{
									if (_consecutiveErrorCounter < 4) {
										_consecutiveErrorCounter++;
									} else {
										_consecutiveErrorCounter = 0;
										_readWriteIndex++;
									}
								}
								_readWriteFlag = true;
								break;
							case 3:
								//Getting bottom sensor from device
								try
								{
									String temp = readMessage.substring(8, 10);
									// Only "00", "01" or "02" are accepted; any other text counts
									// as a failure.
									if(temp.equals("00") || temp.equals("01") || temp.equals("02"))
									{
										current_bottom_type_read = temp;
										_consecutiveErrorCounter = 0;
										_readWriteIndex++;
									}									
									else
									{
										throw new Exception("Invalid");
									}
									
								}
								catch(Exception ex)
								{									
									if (_consecutiveErrorCounter < 4) {
										_consecutiveErrorCounter++;
									} else {
										_consecutiveErrorCounter = 0;
										_readWriteIndex++;
									}
									
								}
								
								
								_readWriteFlag = true;
								break;
							case 4:
								//get hibernation hours
								try
								{
									//Take the appropriate value
									current_hybernation_hours = Integer.parseInt(readMessage.substring(8, 10),16);
									_consecutiveErrorCounter = 0;
									_readWriteIndex++;
								}catch(Exception ex)
								{
									if (_consecutiveErrorCounter < 4) {
										_consecutiveErrorCounter++;

									} else {
										_consecutiveErrorCounter = 0;
										_readWriteIndex++;

									}
								}
								_readWriteFlag = true;
								break;
							case 5:		
								//get ramp up unit
								try
								{
									//Take the appropriate value
									current_ramp_up = Integer.parseInt(readMessage.substring(8, 10),16);
									_consecutiveErrorCounter = 0;
									_readWriteIndex++;
								}catch(Exception ex)
								{
									if (_consecutiveErrorCounter < 4) {
										_consecutiveErrorCounter++;

									} else {
										_consecutiveErrorCounter = 0;
										_readWriteIndex++;

									}
								}
								_readWriteFlag = true;
								break;
							case 6:
								//get ramp down unit
								try
								{
									//Take the appropriate value
									current_ramp_down = Integer.parseInt(readMessage.substring(8, 10),16);
									_consecutiveErrorCounter = 0;
									_readWriteIndex++;
								}catch(Exception ex)
								{
									if (_consecutiveErrorCounter < 4) {
										_consecutiveErrorCounter++;

									} else {
										_consecutiveErrorCounter = 0;
										_readWriteIndex++;

									}
								}
								_readWriteFlag = true;
								break;
							
							
							
							case 7:
								try
								{
									//Take the appropriate value
									current_sensitivity_up = Integer.parseInt(readMessage.substring(8, 10),16);
									_consecutiveErrorCounter = 0;
									_readWriteIndex++;
								}catch(Exception ex)
								{
									if (_consecutiveErrorCounter < 4) {
										_consecutiveErrorCounter++;

									} else {
										_consecutiveErrorCounter = 0;
										_readWriteIndex++;

									}
								}
								_readWriteFlag = true;
								break;
							case 8:
								try
								{
									//Take the appropriate value
									current_sensitivity_down = Integer.parseInt(readMessage.substring(8, 10),16);
									_consecutiveErrorCounter = 0;
									_readWriteIndex++;
								}catch(Exception ex)
								{
									if (_consecutiveErrorCounter < 4) {
										_consecutiveErrorCounter++;

									} else {
										_consecutiveErrorCounter = 0;
										_readWriteIndex++;

									}
								}
								_readWriteFlag = true;
								break;
							case 9:
								//Take the remote speed
								try
								{
									//Take the appropriate value
									current_remote_speed = Integer.parseInt(readMessage.substring(8, 10),16);
				
									// Step 9 restarts the queue of seek bar values and steps 10 to
									// 13 append to it; all of them are applied after step 13.
									_progressBarAndTextValuesList.clear();
									_progressBarAndTextValuesList.add(new ProgressBarAndTextValue(remoteSeekbar, textRemoteSeek, current_remote_speed));
									
									_consecutiveErrorCounter = 0;
									_readWriteIndex++;
								}
								catch(Exception ex)
								{
									if (_consecutiveErrorCounter < 4) {
										_consecutiveErrorCounter++;

									} else {
										_consecutiveErrorCounter = 0;
										_readWriteIndex++;

									}
								}
								_readWriteFlag = true;
								break;
							case 10:
								//Take the remote speed for dash remote
								try
								{
									//Take the appropriate value
									int current_dash_remote_speed = Integer.parseInt(readMessage.substring(8, 10),16);
									
									_progressBarAndTextValuesList.add(new ProgressBarAndTextValue(seek_dash_remote, txt_set_dash_remote, current_dash_remote_speed));
									
									_consecutiveErrorCounter = 0;
									_readWriteIndex++;
								}
								catch(Exception ex)
								{
									if (_consecutiveErrorCounter < 4) {
										_consecutiveErrorCounter++;

									} else {
										_consecutiveErrorCounter = 0;
										_readWriteIndex++;

									}
								}
								_readWriteFlag = true;
								break;
								
								
							case 11:
								//Take the remote speed for two button remote
								try
								{
									//Take the appropriate value
									int current_two_button_remote_speed = Integer.parseInt(readMessage.substring(8, 10),16);
									
									_progressBarAndTextValuesList.add(new ProgressBarAndTextValue(seek_two_button_remote, txt_set_two_button_remote, current_two_button_remote_speed));
									
									_consecutiveErrorCounter = 0;
									_readWriteIndex++;
								}
								catch(Exception ex)
								{
									if (_consecutiveErrorCounter < 4) {
										_consecutiveErrorCounter++;

									} else {
										_consecutiveErrorCounter = 0;
										_readWriteIndex++;

									}
								}
								_readWriteFlag = true;
								break;
								
							case 12:
								//Take the remote speed for foot switch button remote
								try
								{
									//Take the appropriate value
									int current_foot_switch_remote_speed = Integer.parseInt(readMessage.substring(8, 10),16);
									
									_progressBarAndTextValuesList.add(new ProgressBarAndTextValue(seek_foot_switch, txt_set_foot_switch, current_foot_switch_remote_speed));
									
									_consecutiveErrorCounter = 0;
									_readWriteIndex++;
								}
								catch(Exception ex)
								{
									if (_consecutiveErrorCounter < 4) {
										_consecutiveErrorCounter++;

									} else {
										_consecutiveErrorCounter = 0;
										_readWriteIndex++;

									}
								}
								_readWriteFlag = true;
								break;
								
							case 13:	
								//Take the remote speed for one button remote
								boolean reading_success = false;
								try
								{
									//Take the appropriate value
									int current_one_button_remote_speed = Integer.parseInt(readMessage.substring(8, 10),16);
									
									_progressBarAndTextValuesList.add(new ProgressBarAndTextValue(seek_one_button_remote, txt_set_one_button_remote, current_one_button_remote_speed));
									
									_consecutiveErrorCounter = 0;
									_readWriteIndex++;
									reading_success = true;
								}
								catch(Exception ex)
								{
									if (_consecutiveErrorCounter < 4) {
										_consecutiveErrorCounter++;

									} else {
										_consecutiveErrorCounter = 0;
										_readWriteIndex++;

									}
								}
								_readWriteFlag = true;
								
								// The final read, once it succeeds or gives up (the index then
								// moves to 14), enables the buttons, stops _readWriteTimer and
								// applies the collected values.
								if(reading_success || _readWriteIndex > 13)
								{
									mSendButtonUp.setEnabled(true);
									mSendButtonDown.setEnabled(true);
									progress_loading_new.setVisibility(View.GONE);
									text_loading_new.setVisibility(View.GONE);
									_readWriteTimer.cancel();
									_consecutiveErrorCounter = 0;
									
									// setProgress calls each seek bar's change listener when the
									// value differs, and those listeners send the value back to
									// the device as a write command.
									UpdateUIProgressBars();
									
									right_screen_button.setVisibility(View.VISIBLE);																	
								}
								break;
							// Replies after step 13 only reset the error count.
							default:
								_consecutiveErrorCounter = 0;
								break;
							}				
						}
					}
				}
				
				
				
				break;

			case BluetoothChatService.MESSAGE_DEVICE_NAME:
				// save the connected device's name
				mConnectedDeviceName = msg.getData().getString(BluetoothChatService.DEVICE_NAME);
				Toast.makeText(getApplicationContext(),
						"Connected to " + mConnectedDeviceName,
						Toast.LENGTH_SHORT).show();
				break;
			// Two exact toast texts re-enable the connect and pairing buttons and mark the connect
			// screen as not passed, so the next onResume reloads the device list.
			case BluetoothChatService.MESSAGE_TOAST:
				String tMsg = msg.getData().getString(BluetoothChatService.TOAST);
				Toast.makeText(getApplicationContext(), tMsg, Toast.LENGTH_SHORT).show();

				if (msg.getData().getString(BluetoothChatService.TOAST).equals("Device connection was lost"))
				{
					_connectButton.setEnabled(true);
					_bluetoothPairingButton.setEnabled(true);
					_passedConnectScreen = false;					
				}
				
				if (msg.getData().getString(BluetoothChatService.TOAST).equals("Unable to connect device")) 
				{
					_connectButton.setEnabled(true);
					_bluetoothPairingButton.setEnabled(true);
					_passedConnectScreen = false;					
				}
				break;
			}
		}
		
		
		// Returns the address view of the first ticked device in the connect list, or null when
		// none is ticked.
		private TextView getFirstDeviceListSelectedAddressTextView()
		{
			TextView textView = null;
			int index = 0;
			for (final CheckBox checkBox : _deviceList_Selection_CheckBoxList) {
				if(checkBox.isChecked()) {
					textView = _deviceList_Address_TextViewList.get(index);
					break;
				}
				
				index++;
			}

			return textView;
		}
		
		
		// Returns the address view of the second ticked device. With fewer than two ticked it
		// falls back to the first, or to null.
		private TextView getSecondDeviceListSelectedAddressTextView()
		{
			int index = 0;
			int counter = 0;
			for (final CheckBox checkBox : _deviceList_Selection_CheckBoxList) 
			{
				if(checkBox.isChecked()) 
				{
					if(counter > 0)
					{
						return _deviceList_Address_TextViewList.get(index);
					}
					counter++;
					
				}
				
				index++;
			}

			return getFirstDeviceListSelectedAddressTextView();			
		}
	};
   /**
    * Filled together with the address and checkbox lists, so one index refers to the same listed
    * device in all of them.
    */
   private final List<TextView> _deviceList_ActualName_TextViewList = new ArrayList<TextView>();
   private final List<TextView> _deviceList_UserDefinedName_TextViewList = new ArrayList<TextView>();

   private boolean PORT_SELECTED = false; //Boolean to know if Port engine is selected or not
   private boolean STARBOARD_SELECTED = false; //Boolean to know if Starboard engine is selected or not
   private boolean BOTH_SELECTED = false; //Boolean to know if Both engines are selected or not

   // Bluetooth Connectivity
   private BluetoothAdapter mBluetoothAdapter = null;
   /**
    * Makes StarboardConnect_Timer connect only once; each two-device connect click resets it.
    */
   private boolean connection_started = false;

   /**
    * Address of the second ticked device; the starboard connect runs only when it is non-empty.
    */
   private String starboard_address_new = "";
   /**
    * Null until a two-device connect stores the first ticked device's address.
    */
   private String port_address_new = null;
   private Vibrator _vibrator;

   /**
    * Connect button: counts the ticked devices, rejects none or more than two, rewrites the stored
    * device list, saves the binding and starts the first connection. The buttons come back only on
    * rejection or when the service reports a failure.
    */
   public View.OnClickListener mClickListener = new View.OnClickListener()
   {
      public void onClick(final View v)
      {
         _connectButton.setEnabled(false); // prevent pressing multiple times
         _bluetoothPairingButton.setEnabled(false);
         _passedConnectScreen = true;
         _vibrator.vibrate(100);

         int check_selected_count = 0;
         int i;
         for (i = 0; i < _deviceList_Selection_CheckBoxList.size(); i++)
         {
            if (_deviceList_Selection_CheckBoxList.get(i).isChecked())
            {
               check_selected_count++;
            }
         }

         if (check_selected_count > 2)
         {
            _connectButton.setEnabled(true);
            _bluetoothPairingButton.setEnabled(true);
            _passedConnectScreen = false;
            Toast.makeText(BluetoothChat.this, "Please limit your selections to 2 Power-poles", Toast.LENGTH_SHORT).show();
            return;
         }
         else if (check_selected_count > 0)
         {
            SQLiteDatabase db = openOrCreateDatabase("powerpole_device_list.db", MODE_PRIVATE, null);
            // reinitDBStructure runs first; then every listed device, ticked or not, is inserted
            // as "Paired".
            Database.reinitDBStructure(db);

            // rewrite device list
            for (i = 0; i < _deviceList_Address_TextViewList.size(); i++)
            {
               final String address = _deviceList_Address_TextViewList.get(i).getText().toString().split("\n")[0];
               final String name = _deviceList_ActualName_TextViewList.get(i).getText().toString();

               final ContentValues cv = new ContentValues();
               cv.put("address", address);
               cv.put("name", name);
               cv.put("selected", "Paired"); // check if it is selected (Selected / Paired)
               db.insert("powerpole_devicelist", null, cv); // insert into database

               // check if user defined name exists for each selected device name
               final String getUDNameQuery = "select * from powerpole_deviceudname where name_actual=?;";
               final Cursor getUDNameCursor = db.rawQuery(getUDNameQuery, new String[] { name });
               // A name seen for the first time gets a blank user-defined name row, so later joins
               // on powerpole_deviceudname find it.
               if (getUDNameCursor.getCount() <= 0)
               {
                  final ContentValues contentValues = new ContentValues();
                  contentValues.put("name_actual", name);
                  contentValues.put("udname", "");
                  db.insert("powerpole_deviceudname", null, contentValues); // insert into database
               }
               getUDNameCursor.close();
            }

            if (check_selected_count == 1)
            {
               for (int k = 0; k < _deviceList_Address_TextViewList.size(); k++)
               {
                  if (_deviceList_Selection_CheckBoxList.get(k).isChecked())
                  {
                     final String deviceActualName = _deviceList_ActualName_TextViewList.get(k).getText().toString();

                     // Device2 is blanked in single mode so that loadPowerPoleBluetoothDevices
                     // re-ticks only one box.
                     getPreferences(MODE_PRIVATE).edit().putString(Globals.Device1Selected_KEY, deviceActualName).commit();
                     getPreferences(MODE_PRIVATE).edit().putString(Globals.Device2Selected_KEY, "").commit();

                     final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(_deviceList_Address_TextViewList.get(k).getText().toString().split("\n")[0]);
                     final ContentValues cv2 = new ContentValues();
                     cv2.put("name_bind", deviceActualName);
                     cv2.put("selected", "SINGLE");
                     cv2.put("checkselected", "1");
                     // If the insert throws, the existing binding row for this name is updated
                     // instead, and a failed update is ignored.
                     try
                     {
                        db.insertOrThrow("powerpole_bindselected", null, cv2);
                     }
                     catch (SQLException e)
                     {
                        try
                        {
                           db.update("powerpole_bindselected", cv2, "name_bind=?",
                                 new String[] { deviceActualName });
                        }
                        catch (Exception e2)
                        {

                        }
                     }
                     // connect single device
                     _displayDevicePowerPole = _deviceList_ActualName_TextViewList.get(k).getText().toString();
                     final String udname = _deviceList_UserDefinedName_TextViewList.get(k).getText().toString();
                     // A user-defined name, when set, replaces the actual name in the title.
                     if (udname.length() > 0)
                        _displayDevicePowerPole = udname;
                     mChatService.connect(device, BluetoothChatService.BT_SOCKET_DEVICE.SINGLE);
                     mSingle_show = true;
                     mPort_show = false;
                     mChatService.isSingle = true;
                     mChatService.isPort = false;
                     mChatService.isStarboard = false;

                     PORT_SELECTED = false;
                     STARBOARD_SELECTED = false;
                     BOTH_SELECTED = false;
                  }
               }
            }
            else if (check_selected_count == 2)
            {
               String portNameActual = "";
               String portNameUserDefined = "";
               int temp = 0;
               for (int deviceIndex = 0; deviceIndex < _deviceList_Address_TextViewList.size(); deviceIndex++)
               {
                  // temp stays 0 until the first ticked device is met: that device becomes PORT
                  // and any later ticked one becomes STARBOARD.
                  if (temp == 0)
                  {
                     if (_deviceList_Selection_CheckBoxList.get(deviceIndex).isChecked())
                     {
                        port_address_new = _deviceList_Address_TextViewList.get(deviceIndex).getText().toString().split("\n")[0];
                        portNameActual = _deviceList_ActualName_TextViewList.get(deviceIndex).getText().toString();
                        getPreferences(MODE_PRIVATE).edit().putString(Globals.Device1Selected_KEY, portNameActual).commit();
                        portNameUserDefined = _deviceList_UserDefinedName_TextViewList.get(deviceIndex).getText().toString();

                        final ContentValues cv2 = new ContentValues();
                        cv2.put("name_bind", portNameActual);
                        cv2.put("selected", "PORT");
                        cv2.put("checkselected", "1");
                        try
                        {
                           db.insertOrThrow("powerpole_bindselected", null, cv2);
                        }
                        catch (SQLException e)
                        {
                           try
                           {
                              db.update("powerpole_bindselected", cv2, "name_bind=?",
                                    new String[] { portNameActual });
                           }
                           catch (Exception e2)
                           {

                           }
                        }

                        temp++;
                     }
                  }
                  else if (temp > 0)
                  {
                     if (_deviceList_Selection_CheckBoxList.get(deviceIndex).isChecked())
                     {
                        starboard_address_new = _deviceList_Address_TextViewList.get(deviceIndex).getText().toString().split("\n")[0];
                        final String starboardActualName = _deviceList_ActualName_TextViewList.get(deviceIndex).getText().toString();
                        getPreferences(MODE_PRIVATE).edit().putString(Globals.Device2Selected_KEY, starboardActualName).commit();

                        final ContentValues cv2 = new ContentValues();
                        cv2.put("name_bind", starboardActualName);
                        cv2.put("selected", "STARBOARD");
                        cv2.put("checkselected", "1");
                        try
                        {
                           db.insertOrThrow("powerpole_bindselected", null, cv2);
                        }
                        catch (SQLException e)
                        {
                           try
                           {
                              db.update("powerpole_bindselected", cv2, "name_bind=?",
                                    new String[] { starboardActualName });
                           }
                           catch (Exception e2)
                           {

                           }
                        }

                     }
                  }

               }

               // Only the port side connects here. The starboard connect follows from
               // StarboardConnect_Timer once the first device's instance has been read.
               if (port_address_new.length() > 0)
               {
                  final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(port_address_new);

                  PORT_SELECTED = true;
                  STARBOARD_SELECTED = false;
                  BOTH_SELECTED = false;

                  mSingle_show = false;
                  mPort_show = true;

                  // port will be selected first
                  mPort.setBackgroundResource(R.drawable.p_clicked);
                  mStarboard.setBackgroundResource(R.drawable.s);
                  mBoth.setBackgroundResource(R.drawable.both);
                  mChatService.isSingle = false;
                  mChatService.isPort = true;
                  mChatService.isStarboard = false;

                  if (portNameUserDefined.length() > 0)
                  {
                     // Title names are cut to 12 characters, so a 15-character name keeps its
                     // first 12.
                     if (portNameUserDefined.length() > 12)
                     {
                        portNameUserDefined = portNameUserDefined.substring(0, 12);
                     }

                     _displayDevicePowerPole = portNameUserDefined;
                  }
                  else
                  {
                     if (portNameActual.length() > 12)
                     {
                        portNameActual = portNameActual.substring(0, 12);
                     }

                     _displayDevicePowerPole = portNameActual;
                  }

                  mChatService.connect(device, BluetoothChatService.BT_SOCKET_DEVICE.PORT);

                  // Reset so the starboard connect can be issued once for this pairing.
                  connection_started = false;
               }

            }
            db.close();
         }
         else
         {
            _connectButton.setEnabled(true);
            _bluetoothPairingButton.setEnabled(true);
            _passedConnectScreen = false;
            Toast.makeText(BluetoothChat.this, "Please select at least 1 Power-pole", Toast.LENGTH_SHORT).show();
         }
      }
   };

   /**
    * Socket of the running YModem transfer, set by putA and putB. The XModemListener callbacks
    * switch on it to pause and resume that reader, and transferDone sets it back to UNINITIALIZED.
    */
   private BluetoothChatService.BT_SOCKET_DEVICE _currentSocketDevice = BluetoothChatService.BT_SOCKET_DEVICE.UNINITIALIZED;

   /**
    * Groups a progress bar with its label and the integer value shown in them.
    * The value is shown on both, with the label as "N %".
    */
   private class ProgressBarAndTextValue
   {
      public ProgressBar progressBar;
      public TextView textView;
      public int value;

      private ProgressBarAndTextValue(final ProgressBar progressBar, final TextView textView, final int value)
      {
         this.progressBar = progressBar;
         this.textView = textView;
         this.value = value;
      }
   };

   /**
    * Filled by settings steps 9 to 13 and applied by UpdateUIProgressBars.
    */
   private final List<ProgressBarAndTextValue> _progressBarAndTextValuesList = new ArrayList<ProgressBarAndTextValue>();

   /**
    * Starts the app's launch activity with FLAG_ACTIVITY_CLEAR_TOP and a boolean extra read by
    * that activity; this method does not call finish.
    */
   private void RestartApp()
   {
      Toast.makeText(BluetoothChat.this, "C-Monster app restart", Toast.LENGTH_LONG).show();

      final Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.putExtra("com.solnerio.android.bluetooth.Powerpole.StartCMonster", true); // tells the main activity to restart CMonster
      startActivity(intent);
   }

	/**
	 * True below API 11, where a custom title layout replaces the action bar and mTitle is used.
	 */
	private boolean              _preHoneycomb       = false;
	// Local Bluetooth adapter
	private BluetoothAdapter     _bluetoothAdapter   = null;
	/**
	 * Parsers created once in onCreate and reused for every parse in _responseHandler.
	 */
	private ExampleHandlerRegistration exampleHandlerRegs = null;
	private ExampleHandlerAuthorization exampleHandlerForAuth;	
	private ExampleHandlerLatestPowerpole exampleHandlerForLatest;
	/**
	 * Display density used to turn dp into pixels, so 140 dp at density 2.0 gives (int)(280 + 0.5)
	 * = 280.
	 */
	private float                _scale;	
	/*Variables for the sensing in the bottom type screen*/
	private String speed_hex_right_cc = "32";
	/**
	 * Hex strings that left_screen_cc and the back key parse back into MIN_SPEED and the others.
	 * Several are rewritten by the settings listeners and by right_screen_button, so they hold the
	 * last value shown or sent.
	 */
	private String speed_hex_left_cc = "00";
	private String speed_motor_can_hex_cc = "00";
	private String hybernation_writing_string_cc = "00";
	private String ramp_up_writing_string_cc = "00";
	private String ramp_down_writing_string_cc = "00";
	private String sensitivity_up_writing_str = "00";
	private String sensitivity_down_writing_str = "00";
	private SeekBar mMotorLeftSeeBar_cc, hybernation_seek_cc, ramp_up_seek_cc, ramp_down_seek_cc, sensitivity_up_seek_cc, sensitivity_down_seek_cc;
	private TextView mMotorSeekValueText_left_cc, hybernation_set_text_cc, ramp_up_set_text_cc, ramp_down_set_text_cc, sensitivity_up_set_text_cc, sensitivity_down_set_text_cc;
	private RadioGroup radio_group;
	private RadioButton mAutoRadio_cc, mHardRadio_cc, mSoftRadio_cc;
	private Button button_left_remote, btn_back_remote_max_speed, left_screen_cc, right_screen_cc;

	private TextView welcome_text, welcome_text_main_scr;

	/**
	 * Bottom type code "00", "01" or "02". It is set by the radio clicks, by right_screen_button
	 * from the read value, and by setupChat from the checked radio.
	 */
	private String bottom_sensing_value_cc;
	private Button buttonRemoteUP, buttonRemoteDown;
	private ImageView image_led_on, image_led_off;
	
	ScrollView _devicesScrollView;

	/*Speed and setting values of the bottom type screen*/
	private int MIN_SPEED = 0;
	/**
	 * Integer copies of the hex strings; leaving the settings screen writes them into current_*.
	 */
	private int MAX_SPEED = 0;
	private Button show_motor_can_switch,show_bottom_type, show_hybernation,show_ramp_up,show_ramp_down,show_sensitivity_up, show_sensitivity_down,  show_remote_max_speed;
	private int MOTOR_CAN_SPEED = 0;
	private int HYBERNATION_HRS = 0;
	private int RAMP_UP = 0;
	private int RAMP_DOWN = 0;
	private int SENSITIVITY_UP = 0;
	private int SENSITIVITY_DOWN = 0;
	private String BOTTOM_TYPE_RECEIVED = "00";
	private TextView text_saving_motor_can, text_saving_hyber, text_saving_ramp_up, text_saving_rampdown, text_saving_sensitivity_up, text_saving_sensitivity_down;
	private TextView text_saving_bottom, text_saving_remote_max_settings;
	private TextView title_motor_can_switch, title_bottom_type, title_hybernation, title_ramp_up, title_ramp_down, title_sensitivity_up, title_sensitivity_down, title_remote_max_speed;
	private TextView show_text_hybernation_1,show_text_hybernation_2,show_text_ramp_up_1,show_text_ramp_up_2,show_text_ramp_down_1,show_text_ramp_down_2,show_text_sensitivity_up_1,show_text_sensitivity_up_2, show_text_sensitivity_down_1, show_text_sensitivity_down_2;

	/**
	 * Builds the window and binds views, and finishes if there is no Bluetooth adapter. The
	 * remaining listeners and the chat service are set up in setupChat, called from onStart or
	 * after Bluetooth is enabled.
	 */
	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		_preHoneycomb = Build.VERSION.SDK_INT < 11;
		
		// Before API 11 a custom title is requested; from API 11 on, the action bar gets a plain
		// dark background.
		if (_preHoneycomb)
		{
			this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);  // pre-Honeycomb devices don't have an Action Bar
			this.setContentView(R.layout.main);
		}
		else
		{
			this.requestWindowFeature(Window.FEATURE_ACTION_BAR);    // Honeycomb+ devices have an Action Bar
			this.setContentView(R.layout.main);
							
	        // A 30x30 bitmap filled with one opaque dark color becomes the action bar background.
	        Bitmap bm = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
	        Canvas canvas = new Canvas(bm);
	     
	        canvas.drawColor(0xFF080808);
	           
	        @SuppressWarnings("deprecation")
			Drawable drawable = new BitmapDrawable(getResources(),bm);
	        
	        _actionBar = this.getActionBar();
			
	        if (_actionBar != null)
			{
				_actionBar.setBackgroundDrawable(drawable);
				Globals.SetActionBarStatusStatement(_actionBar, "");
			}
		}
		
		Window mainWindow = this.getWindow();
		
		if (_preHoneycomb) mainWindow.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
		
		// Reset at start; the update commands set it to true before flashing.
		Globals.SupressConnectionLostMessage = false;
				
		_vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		
		if (_preHoneycomb)
		{
			((TextView)findViewById(R.id.title_left_text)).setText(R.string.app_name);
			mTitle = (TextView) findViewById(R.id.title_right_text);
		}
		
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				
		// very important:
		mainWindow.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mainWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		try
		{
			// versionName is sent in the authorization request; it stays "" if the lookup fails.
			_androidVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
		}
		
		// If the adapter is null, then Bluetooth is not supported
		if (mBluetoothAdapter == null)
		{
			Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
			finish();
		}
		else
		{			
			_scale = this.getResources().getDisplayMetrics().density;
			exampleHandlerForAuth = new ExampleHandlerAuthorization();
			exampleHandlerForLatest = new ExampleHandlerLatestPowerpole();
			exampleHandlerRegs= new ExampleHandlerRegistration();
			
			// main view flipper
			main_flipper = (ViewFlipper) findViewById(R.id.flipper_main);
			
			// welcome messaages
			welcome_text = (TextView) findViewById(R.id.title_welcome_text);
			welcome_text_main_scr = (TextView) findViewById(R.id.text_welcome_main_scr);
		
			_devicesTableLayout = (TableLayout)findViewById(R.id.tablelayout_devices);
			_devicesScrollView = (ScrollView)findViewById(R.id.scrollview_devices);
			
			buttonRemoteDown = (Button) findViewById(R.id.button_remote_down);
			buttonRemoteUP = (Button) findViewById(R.id.button_remote_up);
			button_left_remote = (Button) findViewById(R.id.button_left_screen_remote_setting);
			remoteSeekbar = (SeekBar) findViewById(R.id.remote_seekbar);
			textRemoteSeek = (TextView) findViewById(R.id.text_remote_seekbar);

			// led indicator
			image_led_on = (ImageView) findViewById(R.id.image_led_on);
			image_led_off = (ImageView) findViewById(R.id.image_led_off);
			
			// loading text and progress
			loadingText = (TextView) findViewById(R.id.text_loading);
			loadingProgressBar = (ProgressBar) findViewById(R.id.progress_loading);
			
			_continueButton = (Button)findViewById(R.id.button_continue);

			
			// Continue checks that the two devices aren't set to the same side, then starts the
			// 14-step settings read at step 0 and moves to the next screen.
			_continueButton.setOnClickListener(new OnClickListener() 
			{
				public void onClick(final View view) 
				{
					_continueButton.setEnabled(false);
					_vibrator.vibrate(100);
					
					// both Power-poles must not be configured on the same side
					if(spinnerlist.size() > 1)
					{
						// Both STARBOARD or both PORT: a dialog asks the user to change one, and
						// its OK button re-enables Continue.
						if (spinnerlist.get(0).getSelectedItem().toString().equalsIgnoreCase("STARBOARD") && spinnerlist.get(1).getSelectedItem().toString().equalsIgnoreCase("STARBOARD")){
		
							//1. Instantiate an AlertDialog.Builder with its constructor
							AlertDialog.Builder alert = new AlertDialog.Builder(BluetoothChat.this);
							 
							//2. Chain together various setter methods to set the dialog characteristics
							alert.setMessage("Please configure one of the Power-poles as Port");
							
							//3. Add a button
							alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
												
								public void onClick(DialogInterface dialog, int which) {
									_continueButton.setEnabled(true);
								}
							});
				 
							//4. Show the dialog
							alert.show();
							return;
						}
						else if(spinnerlist.get(0).getSelectedItem().toString().equalsIgnoreCase("PORT") && spinnerlist.get(1).getSelectedItem().toString().equalsIgnoreCase("PORT"))
						{
							//1. Instantiate an AlertDialog.Builder with its constructor
							AlertDialog.Builder alert = new AlertDialog.Builder(BluetoothChat.this);
							 
							//2. Chain together various setter methods to set the dialog characteristics
							alert.setMessage("Please configure one of the Power-poles as Starboard");
							
							//3. Add a button
							alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
												
								public void onClick(DialogInterface dialog, int which) {
									_continueButton.setEnabled(true);
								}
							});
				 
							//4. Show the dialog
							alert.show();
							return;
						}
					}
											
					right_screen_button.setVisibility(View.GONE);
					mSendButtonUp.setEnabled(false);
					mSendButtonDown.setEnabled(false);
					progress_loading_new.setVisibility(View.VISIBLE);				
					text_loading_new.setVisibility(View.VISIBLE);					
					// Cancel, then start with the flag set and the index at 0, so a read in
					// progress starts over and the first tick sends at once.
					_readWriteTimer.cancel();
					_readWriteFlag = true;
					_readWriteIndex = 0;
					_readWriteTimer.start();
					// mHandler parses settings replies only while this is true.
					READING_TIMER_STARTED = true;
					main_flipper.setInAnimation(inFromRightAnimation());
					main_flipper.setOutAnimation(outToLeftAnimation());
					main_flipper.showNext();
					hideKeyboard(null);
				}
			});
			
			_bluetoothPairingButton = (Button)findViewById(R.id.button_bluetooth_pairing);
			_bluetoothPairingButton.setVisibility(View.VISIBLE);

			// Shows the pairing instructions unless they were turned off, then opens the system
			// Bluetooth settings.
			_bluetoothPairingButton.setOnClickListener(new OnClickListener() 
			{
				public void onClick(final View view) 
				{
				SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
				boolean connect = settings.getBoolean(Globals.DontShowPairingMsg_KEY, false);
				//checks to see if use selected the option to not be shown information again
				if (connect) {
					InvokeAndroidBluetoothSettings();
				} 
				else {
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(BluetoothChat.this);
						alertDialog.setTitle(Html.fromHtml("<b>Pairing Instructions:</b>"));
						alertDialog.setMessage(Html.fromHtml("<b>1) SCAN</b><br/><br/>&nbsp;&nbsp;&nbsp;"
								+ "- Scan for powered up Power-poles.<br/><br/><b>"
								+ "2) PAIR</b><br/><br/>&nbsp;&nbsp;&nbsp;"
								+ "- Select your Power-poles and use 1234 PIN.<br/><br/><b>"
								+ "3) RETURN</b><br/><br/>&nbsp;&nbsp;&nbsp;"
								+ "- Return to the C-Monster app.<br/><br/><b>"
								+ "4) CONNECT</b><br/><br/>&nbsp;&nbsp;&nbsp;" 
								+ "- Select and connect your Power-poles.<br/>"));
						alertDialog.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialogInterface,
											int arg1) {
										dialogInterface.dismiss();
										InvokeAndroidBluetoothSettings();
									}
								}
						).setNeutralButton("Stop showing these instructions",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
								settings.edit().putBoolean(Globals.DontShowPairingMsg_KEY, true).commit();
								InvokeAndroidBluetoothSettings();
							}
						});
						AlertDialog alert1 = alertDialog.show();
						// The message view exists only after show(), so its text size is set
						// afterwards.
						TextView messageText = (TextView) alert1.findViewById(android.R.id.message);
						if (messageText != null) {messageText.setTextSize(14); }
					}	
				}
			});
								
			_connectButton = (Button)findViewById(R.id.button_connect);
			_connectButton.setOnClickListener(mClickListener);
			
			_bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	        
	        mMotorLeftSeeBar_cc =  (SeekBar) findViewById(R.id.motor_can_seekbar_left);
	        mMotorSeekValueText_left_cc = (TextView) findViewById(R.id.motor_seek_text_left);
	        
	        //Auto
			radio_group = (RadioGroup) findViewById(R.id.radio_button_group);
			mAutoRadio_cc = (RadioButton) findViewById(R.id.radio_auto);
			mHardRadio_cc = (RadioButton) findViewById(R.id.radio_hard);
			mSoftRadio_cc = (RadioButton) findViewById(R.id.radio_soft);
			
			//Saving text show 
			text_saving_remote_max_settings = (TextView) findViewById(R.id.text_saving_remote_max_settings);
			text_saving_motor_can = (TextView) findViewById(R.id.text_saving_motor_can);
			text_saving_bottom = (TextView) findViewById(R.id.text_saving_bottom_type);
			text_saving_hyber = (TextView) findViewById(R.id.text_saving_hybernation);
			text_saving_ramp_up = (TextView) findViewById(R.id.text_saving_ramp_up);
			text_saving_rampdown = (TextView) findViewById(R.id.text_saving_ramp_down);
			text_saving_sensitivity_down = (TextView) findViewById(R.id.text_saving_sensitivity_down);
			text_saving_sensitivity_up = (TextView) findViewById(R.id.text_saving_sensitivity_up);

			//Set text show 
			
			ramp_down_set_text_cc = (TextView) findViewById(R.id.text_set_ramp_down);		
			ramp_up_set_text_cc = (TextView) findViewById(R.id.text_set_ramp_up);
			hybernation_set_text_cc = (TextView) findViewById(R.id.text_set_hr);
			sensitivity_up_set_text_cc =(TextView) findViewById(R.id.text_set_sensitivity_up);
			sensitivity_down_set_text_cc =(TextView) findViewById(R.id.text_set_sensitivity_down);
		
			//seekbar 		
			hybernation_seek_cc = (SeekBar) findViewById(R.id.power_management_seek);	
			ramp_up_seek_cc = (SeekBar) findViewById(R.id.ramp_up_seek);
			ramp_down_seek_cc = (SeekBar) findViewById(R.id.ramp_down_seek);
			sensitivity_up_seek_cc = (SeekBar) findViewById(R.id.sensitivity_up_seek);
			sensitivity_down_seek_cc = (SeekBar) findViewById(R.id.sensitivity_down_seek);
			
			//Remote max setting seekbar 
			seek_dash_remote = (SeekBar) findViewById(R.id.dash_remote_seek);
			seek_foot_switch = (SeekBar) findViewById(R.id.foot_switch_remote_seek);
			seek_one_button_remote = (SeekBar) findViewById(R.id.one_button_remote_seek);
			seek_two_button_remote = (SeekBar) findViewById(R.id.two_button_remote_seek); 
			
			//Show Button 
			show_motor_can_switch = (Button) findViewById(R.id.button_motor_can_speed);
			show_bottom_type = (Button) findViewById(R.id.button_bottom_sense);
			show_hybernation = (Button) findViewById(R.id.button_hibernation);
			show_ramp_up = (Button) findViewById(R.id.button_ramp_up);
			show_ramp_down = (Button) findViewById(R.id.button_ramp_down);
			show_sensitivity_up = (Button) findViewById(R.id.button_sensitivity_up); 
			show_sensitivity_down = (Button) findViewById(R.id.button_sensitivity_down);
			show_remote_max_speed = (Button) findViewById(R.id.button_remote_max_settings);
			
			// seek bar max min text 
			show_text_hybernation_1 = (TextView) findViewById(R.id.text_0_hr);
			show_text_hybernation_2 = (TextView) findViewById(R.id.text_10_hr);
			show_text_ramp_up_1 = (TextView) findViewById(R.id.text_0_ramp_up);
			show_text_ramp_up_2 = (TextView) findViewById(R.id.text_2560_ramp_up);
			show_text_ramp_down_1 = (TextView) findViewById(R.id.text_0_ramp_down);
			show_text_ramp_down_2 = (TextView) findViewById(R.id.text_2560_ramp_down);
			show_text_sensitivity_up_1 = (TextView) findViewById(R.id.text_1_sensitivity_up);
			show_text_sensitivity_up_2 = (TextView) findViewById(R.id.text_10_sensitivity_up);
			show_text_sensitivity_down_1 = (TextView) findViewById(R.id.text_1_sensitivity_down);
			show_text_sensitivity_down_2 = (TextView) findViewById(R.id.text_10_sensitivity_down);
			
			//Remote max settings 
			txt_set_dash_remote = (TextView) findViewById(R.id.text_set_dash_remote);
			txt_set_foot_switch = (TextView) findViewById(R.id.text_set_foot_switch_remote);
			txt_set_one_button_remote = (TextView) findViewById(R.id.text_set_one_button_remote);
			txt_set_two_button_remote = (TextView) findViewById(R.id.text_set_two_button_remote);
			
			title_motor_can_switch = (TextView) findViewById(R.id.motor_can);
			title_bottom_type = (TextView) findViewById(R.id.bottom_sense);
			title_hybernation = (TextView) findViewById(R.id.text_power_management);
			title_ramp_up = (TextView) findViewById(R.id.text_ramp_up);
			title_ramp_down = (TextView) findViewById(R.id.text_ramp_down);
			title_sensitivity_up = (TextView) findViewById(R.id.text_sensitivity_up);
			title_sensitivity_down = (TextView) findViewById(R.id.text_sensitivity_down);
			title_remote_max_speed= (TextView) findViewById(R.id.text_remote_max_settings);
			
			btn_back_remote_max_speed  =(Button) findViewById(R.id.button_back_remote_max_speed);
			btn_back_remote_max_speed.setBackgroundDrawable(getResources().getDrawable(R.drawable.left_pressed));
			// left button - pressed
			left_screen_cc = (Button) findViewById(R.id.button_left_screen_transmitter);
			left_screen_cc.setBackgroundDrawable(getResources().getDrawable(R.drawable.left_pressed));
			left_screen_cc.setOnClickListener(new OnClickListener(){
				
				public void onClick(View arg0) {

					// Acts only beyond child 2. Values are rebuilt from the hex strings ("1e"
					// parses to 30), so the current_* values follow what the controls last showed
					// or sent.
					if (main_flipper.getDisplayedChild() > 2)
					{
						MIN_SPEED = Integer.parseInt(speed_hex_left_cc, 16);
						current_min_speed_read = MIN_SPEED;
						MAX_SPEED = Integer.parseInt(speed_hex_right_cc, 16);
						current_max_speed_read = MAX_SPEED;
						
						MOTOR_CAN_SPEED = Integer.parseInt(speed_motor_can_hex_cc, 16);
						current_motor_can_speed = MOTOR_CAN_SPEED;
	
						BOTTOM_TYPE_RECEIVED = bottom_sensing_value_cc;
						current_bottom_type_read = BOTTOM_TYPE_RECEIVED; 
						
						HYBERNATION_HRS = Integer.parseInt(hybernation_writing_string_cc, 16);
						current_hybernation_hours = HYBERNATION_HRS;
						
						RAMP_UP = Integer.parseInt(ramp_up_writing_string_cc, 16);
						current_ramp_up = RAMP_UP;
						
						RAMP_DOWN = Integer.parseInt(ramp_down_writing_string_cc, 16);
						current_ramp_down = RAMP_DOWN;
						
						SENSITIVITY_UP = Integer.parseInt(sensitivity_up_writing_str, 16);
						current_sensitivity_up = SENSITIVITY_UP;
						
						SENSITIVITY_DOWN = Integer.parseInt(sensitivity_down_writing_str, 16);
						current_sensitivity_down = SENSITIVITY_DOWN;
						
						main_flipper.setInAnimation(inFromLeftAnimation());
						main_flipper.setOutAnimation(outToRightAnimation());
						main_flipper.showPrevious();
					}
				}
			});
			
			// right button - pressed
			
			right_screen_button = (Button) findViewById(R.id.button_right_screen);
			right_screen_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_pressed));
			
			right_screen_cc = (Button) findViewById(R.id.button_right_screen_transmitter);
			right_screen_cc.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_pressed));
			right_screen_cc.setOnClickListener(new OnClickListener(){
			
				public void onClick(View arg0) {
					main_flipper.setInAnimation(inFromRightAnimation());
					main_flipper.setOutAnimation(outToLeftAnimation());
					// Jumps straight to child 5.
					main_flipper.setDisplayedChild(5);
				}
			});
		}
	}

    /**
     * Either asks to enable Bluetooth (request 2, answered in onActivityResult) or runs setupChat,
     * which happens only while mChatService is null.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, 2);
        } else {
            if (mChatService == null) setupChat();
        }
    }
    /**
     * Lists bonded devices whose names pass the filter, adds their user-defined names from the
     * database, and re-ticks remembered devices. The four lists are cleared first so their indexes
     * stay aligned with the rebuilt rows.
     */
    private void loadPowerPoleBluetoothDevices() {
		Set<BluetoothDevice> pairedDevices = _bluetoothAdapter.getBondedDevices();

		// Only rows after the first are removed, which keeps the header row.
		TableLayout tableLayoutPaired = (TableLayout) findViewById(R.id.table_layout_paired);
        TextView title = (TextView) findViewById(R.id.title_paired_devices);

		while (tableLayoutPaired.getChildCount() > 1) tableLayoutPaired.removeViewAt(1);

		_deviceList_Address_TextViewList.clear();
		_deviceList_ActualName_TextViewList.clear();
        _deviceList_UserDefinedName_TextViewList.clear();
        _deviceList_Selection_CheckBoxList.clear();

		if (pairedDevices.size() > 0) {

            title.setText("Paired Devices           User Defined Name");

			findViewById(R.id.title_paired_devices).setVisibility(View.VISIBLE);

			for (BluetoothDevice device : pairedDevices) {
                String deviceName = device.getName();
                // Only names of at least 10 characters starting with P or p are listed; a
                // 9-character name is skipped.
                if (deviceName != null && deviceName.length() >= 10 && deviceName.substring(0,1).equalsIgnoreCase("P")){
                    int edit_width = (int) (140 * _scale + 0.5f);

                    TableRow tr = new TableRow(this);
                    tr.setPadding(0, 0, 0, 0);

                    TextView addressTextView = new TextView(this);
                    addressTextView.setPadding(0, 0, 0, 20);
                    // Stored as "address\nname"; later code takes the part before the newline as
                    // the address.
                    addressTextView.setText(device.getAddress() + "\n" + deviceName);

                    TextView actualNameTextView = new TextView(this);
                    actualNameTextView.setText(deviceName);

                    // Read user defined name from database
                    String userDefinedName = "";

                    // The database is opened and closed once per listed device.
                    SQLiteDatabase db = openOrCreateDatabase("powerpole_device_list.db", MODE_PRIVATE, null);
                    Database.insureDBStructure(db);
                    String insert = "SELECT udname FROM powerpole_deviceudname WHERE name_actual = ?";
                    Cursor cursor = db.rawQuery(insert, new String[] { deviceName });
                    if (cursor.getCount() > 0) {
                        if (cursor.moveToFirst()) {
                            do {
                                // With several rows, the last udname wins.
                                userDefinedName = cursor.getString(cursor.getColumnIndex("udname"));
                            } while (cursor.moveToNext());
                        }
                    }
                    cursor.close();
                    db.close();

                    TextView userDefinedNameTextView = new TextView(this);
                    userDefinedNameTextView.setWidth(edit_width);
                    userDefinedNameTextView.setPadding(0, 0, 0, 20);
                    userDefinedNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
                    userDefinedNameTextView.setText(userDefinedName);
                    userDefinedNameTextView.setGravity(Gravity.CENTER_HORIZONTAL);

                    _deviceList_Address_TextViewList.add(addressTextView);
                    _deviceList_ActualName_TextViewList.add(actualNameTextView);
                    _deviceList_UserDefinedName_TextViewList.add(userDefinedNameTextView);

                    CheckBox check = new CheckBox(this);

                    _deviceList_Selection_CheckBoxList.add(check);

                    tr.addView(actualNameTextView);
                    tr.addView(userDefinedNameTextView);
                    tr.addView(check);

                    tableLayoutPaired.addView(tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
                }
			}
		}

		// restore selected devices
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		// Remembering is on unless it was turned off in the options; a box is ticked when its name
		// equals either remembered name.
		if (preferences.getBoolean(Globals.RememberDevicesSelected_KEY, true)) {
			String device1Selected = preferences.getString(Globals.Device1Selected_KEY, "");
			String device2Selected = preferences.getString(Globals.Device2Selected_KEY, "");
			int index = 0;
			for (TextView actualNameTextView : _deviceList_ActualName_TextViewList) {
				if (device1Selected.equals(actualNameTextView.getText()) || device2Selected.equals(actualNameTextView.getText())) {
					_deviceList_Selection_CheckBoxList.get(index).setChecked(true);
				}
				index++;
			}
		}

		// The connect button and title show only when at least one device is listed.
		int vis = (_deviceList_Address_TextViewList.size() > 0) ? View.VISIBLE : View.GONE;
		_connectButton.setVisibility(vis);
		title.setVisibility(vis);

        SQLiteDatabase db = openOrCreateDatabase("powerpole_device_list.db", MODE_PRIVATE, null);
        Database.insureDBStructure(db);
        // Second pass: a name found by address through the stored device list overrides the one
        // found by name above.
        for(int i=0;i<_deviceList_Address_TextViewList.size();i++){
            String tmp = _deviceList_Address_TextViewList.get(i).getText().toString();
            String[] words = tmp.split("\n");
            String address_device = words[0];

            String insert = "SELECT udname FROM powerpole_deviceudname, powerpole_devicelist WHERE powerpole_deviceudname.name_actual = powerpole_devicelist.name AND address = ?;";
            Cursor cursor = db.rawQuery(insert, new String[] { address_device });
            if (cursor.getCount() > 0) {
                String userDefinedName = "";
                if (cursor.moveToFirst()) {
                    do {
                        userDefinedName = cursor.getString(cursor.getColumnIndex("udname"));
                    } while (cursor.moveToNext());
                }
                _deviceList_UserDefinedName_TextViewList.get(i).setText(userDefinedName);
            }
            cursor.close();
        }
        db.close();

	}
	 /**
	  * Created in onResume. The AsyncTasks post numbered messages: 1 and 2 for authorization, 3
	  * for its failure, 4 and 5 for the latest firmware, 6 for its failure, 7 for progress, 8 and
	  * 9 for download failures, and 10 and 11 for registration.
	  */
	 private Handler _responseHandler;
	 private ParsedExampleDataSetAuthorization parsedExampleDataSetAuth;
	 private ParsedExampleDataSetLatestPowerpole parsedExampleDataSetLatest;
	 private LatestPowerpoleTask latestPowerpoleTask= null;
	 private RegistrationTask regTask= null;
	 private String _respRegValue="";
	 private String _respLatestP="";
	 private String _respLatestP2="";
	 private ParsedExampleDataSetRegs parsedExDataSetRegs;

	 /**
	  * Raw authorization replies. They are "" after a timeout or unknown host, which makes the
	  * handler skip straight to the firmware check.
	  */
	 private String _authorizationResponse="";
	 private String _authorizationResponse2="";
	 private String AccessFlag1="";
	 private String AccessFlag2="";
	 private boolean UPDATING_VERSION_2=false; //Boolean to see if updating version 2 or not
	 private boolean UPDATING_VERSION_1=false; //Boolean to see if updating version 1 or not
	 /**
	  * Latest versions for the first (port) and second (starboard) device, from message 5.
	  */
	 private String latest_version_1="";
	 private String latest_version_2="";
	 
	 /**
	  * Sent as T or F in the firmware request; messages 1 and 2 set it from the authorization
	  * replies.
	  */
	 boolean isBeta=false;
	
	 /**
	  * "1" in an authorization reply sets isBeta.
	  */
	 private String BetaValue="0";
	 private String BetaValue_2="0";
	
     private ProgressBar Progress_firmware_update_da;
     private ProgressBar Progress_firmware_update_main;
	 
	  private TextView text_firmware_update_da;
	  private TextView text_firmware_update_main;
     /**
      * Port version saved by message 5. Visibility_Timer compares it with latest_version_1 after a
      * starboard update to decide whether the port is updated next.
      */
     private String _versionPort = "";
     private String latest_version = "";
   
	 /**
	  * Ticks every 225 ms, giving about 33 chances to send the 14 queries before it finishes.
	  */
	 private final ReadWrite_Timer _readWriteTimer = new ReadWrite_Timer(7500, 225);// 7.5 second timer
	  
	 /**
	  * Fetches the registration options off the UI thread. A non-empty reply posts 10 and any
	  * exception posts 11; the result is false in every case.
	  */
	 public class RegistrationTask extends AsyncTask<Void, String, Boolean> {
			@Override
			protected Boolean doInBackground(Void... params) {
				boolean result = false; 
				 _respRegValue="";
					 
				 try{
					_respRegValue= callSRegistration();
					    if(!(_respRegValue.equals("")) && _respRegValue!= null)
					    {
					    	_responseHandler.sendEmptyMessage(10);
					    }
				    }catch(Exception e){
					e.printStackTrace();
					_responseHandler.sendEmptyMessage(11);
				}
				return result;
			}
	 }
    
     /**
      * Applies maximum brightness, starts the service when every socket is idle, creates
      * _responseHandler, and reloads the device list while still on the connect screen.
      */
     @Override
    public synchronized void onResume() {
       super.onResume();
       boolean maximumBrightness = getPreferences(MODE_PRIVATE).getBoolean(Globals.UseMaxBrightness_KEY, true);
		
		//---------Start App with maximum brightness--------------------------
		if (maximumBrightness) {
			WindowManager.LayoutParams layout = getWindow().getAttributes();
			// 1F is full brightness for this window only.
			layout.screenBrightness = 1F;
			getWindow().setAttributes(layout);

		}
        if (mChatService != null) {
            // The services start only when all three sockets report STATE_NONE, so a resume does not
            // restart a socket that is in another state.
            if (mChatService.getState(BluetoothChatService.BT_SOCKET_DEVICE.SINGLE) == BluetoothChatService.STATE_NONE &&
            		mChatService.getState(BluetoothChatService.BT_SOCKET_DEVICE.PORT) == BluetoothChatService.STATE_NONE &&
            		mChatService.getState(BluetoothChatService.BT_SOCKET_DEVICE.STARBOARD) == BluetoothChatService.STATE_NONE ){
            	
                // Start the Bluetooth chat services
            	mChatService.start();
            }
        }
        
        // A new handler is created on each resume; tasks post to whichever instance is current.
        _responseHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				AlertDialog.Builder myAlertDialog;
				switch (msg.what) {
				// Single-device authorization. Access flag "0" goes on to the firmware check, "1"
				// shows a notice, "2" offers Register or Later, "3" offers only Register, and
				// anything else reports failure and finishes.
				case 1:
					try {
						// An empty reply (timeout or unknown host) skips these checks and goes on
						// to the latest-firmware query.
						if( _authorizationResponse.length() < 1 )
						{
							latestPowerpoleTask = new LatestPowerpoleTask();
					    	latestPowerpoleTask.execute();
						}
						else
						{
						Xml.parse(_authorizationResponse,exampleHandlerForAuth);
						parsedExampleDataSetAuth = exampleHandlerForAuth.getParsedData();
						final String accessFlagSingle= parsedExampleDataSetAuth.getAccessFlag();
						final String customMessageSingle= parsedExampleDataSetAuth.getCustomMessage();
						BetaValue = parsedExampleDataSetAuth.getBetaValue();
						isBeta = (BetaValue.equals("1"))?true:false;
						if(accessFlagSingle.equals("0"))
						{
							//Allow 
							welcome_text_main_scr.setText(customMessageSingle);
							latestPowerpoleTask = new LatestPowerpoleTask();
							latestPowerpoleTask.execute();
						}
						else if(accessFlagSingle.equals("1"))
						{
							loadingText.setVisibility(View.GONE);
							loadingProgressBar.setVisibility(View.GONE);
							
							myAlertDialog = new AlertDialog.Builder(BluetoothChat.this);
							myAlertDialog.setTitle("App Version");
							myAlertDialog.setMessage(customMessageSingle);
							myAlertDialog.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface arg0, int arg1) {
											
											for(int i=0 ; i<buttonlist_up_DA.size();i++)
											buttonlist_up_DA.get(i).setEnabled(true);				
											for(int i=0 ; i<buttonlist_down_DA.size();i++)
										    buttonlist_down_DA.get(i).setEnabled(true);		
											for(int i=0 ; i<spinnerlist.size();i++)
										    spinnerlist.get(i).setEnabled(true);				
									         
										     _continueButton.setEnabled(true);
							              	// OK enables the device table but keeps the main
							              	// up/down buttons off and the loading views showing
							              	// until a settings read completes.
							              	right_screen_button.setVisibility(View.GONE);
						              		mSendButtonUp.setEnabled(false);
						           			mSendButtonDown.setEnabled(false);
						           			progress_loading_new.setVisibility(View.VISIBLE);
						           			text_loading_new.setVisibility(View.VISIBLE);
											
										}
									});
							myAlertDialog.show();
						}
						
						else if(accessFlagSingle.equals("2"))
						{
							loadingText.setVisibility(View.GONE);
							loadingProgressBar.setVisibility(View.GONE);
							
							myAlertDialog = new AlertDialog.Builder(BluetoothChat.this);
							myAlertDialog.setTitle("App Version");
							myAlertDialog.setMessage(customMessageSingle);
							myAlertDialog.setPositiveButton("Register",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface arg0, int arg1) {
											// Register fetches the form options; message 10 then
											// opens the registration screen.
											regTask = new RegistrationTask();
											regTask.execute();
											
										}
									});
							myAlertDialog.setNegativeButton("Later",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface arg0, int arg1) {
											latestPowerpoleTask = null;
											latestPowerpoleTask = new LatestPowerpoleTask();
											latestPowerpoleTask.execute();
											//Allow 
											
										}
									});
							myAlertDialog.show();
						}
					
						else if(accessFlagSingle.equals("3"))
						{
							loadingText.setVisibility(View.GONE);
							loadingProgressBar.setVisibility(View.GONE);
							
							myAlertDialog = new AlertDialog.Builder(BluetoothChat.this);
							myAlertDialog.setTitle("App Version");
							myAlertDialog.setMessage(customMessageSingle);
							myAlertDialog.setPositiveButton("Register",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface arg0, int arg1) {
											regTask = new RegistrationTask();
											regTask.execute();
											
										}
									});
							myAlertDialog.show();
						}
						else
						{
							loadingText.setVisibility(View.GONE);
							loadingProgressBar.setVisibility(View.GONE);
							
							myAlertDialog = new AlertDialog.Builder(BluetoothChat.this);
							myAlertDialog.setTitle("App Version");
							myAlertDialog.setMessage("Authentication Failed!");
							myAlertDialog.setPositiveButton("Ok",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface arg0, int arg1) {
											
											arg0.cancel();
											// The failure notice closes the activity.
											finish();
										}
									});
							myAlertDialog.show();
						}
						}
					} catch (SAXException e) {
						e.printStackTrace();
						_responseHandler.sendEmptyMessage(3);
					}
					break;


				// Opens Registration with request 6. Single mode passes one serial and lot; pair
				// mode joins both with a comma, e.g. "123456,654321".
				case 10:
					try {
						Xml.parse(_respRegValue, exampleHandlerRegs);
				         parsedExDataSetRegs = exampleHandlerRegs.getParsedData();
						String boatString = parsedExDataSetRegs.getBoatLength();
						
						final Intent intent = new Intent(BluetoothChat.this, Registration.class);
						if (callingOneUpdationOnly)
						{
						 intent.putExtra("SerialNo", serialNumberForAuth);
	                     intent.putExtra("LotNo", _lotNumberResponse_1);
	                     intent.putExtra("BoatLength",boatString);
	                     intent.putExtra("BoatType", parsedExDataSetRegs.getBoatType());
	                     intent.putExtra("BoatMfg", parsedExDataSetRegs.getBoatMfg());
	                     intent.putExtra("PurchasePlace", parsedExDataSetRegs.getPurchasePlace());
	                     intent.putExtra("Tracking1", parsedExDataSetRegs.getTracking1());
	                     intent.putExtra("Tracking2", parsedExDataSetRegs.getTracking2());
						}
						else
						{
							intent.putExtra("SerialNo",(serialNumberForAuth+","+serialNumberForAuth_2));
		                     intent.putExtra("LotNo",(_lotNumberResponse_1+","+_lotNumberResponse_2));
		                     intent.putExtra("BoatLength",parsedExDataSetRegs.getBoatLength());
		                     intent.putExtra("BoatType", parsedExDataSetRegs.getBoatType());
		                     intent.putExtra("BoatMfg", parsedExDataSetRegs.getBoatMfg());
		                     intent.putExtra("PurchasePlace", parsedExDataSetRegs.getPurchasePlace());
		                     intent.putExtra("Tracking1", parsedExDataSetRegs.getTracking1());
		                     intent.putExtra("Tracking2", parsedExDataSetRegs.getTracking2());
							
							
						}
						
						startActivityForResult(intent, 6);
						
						
					} catch (SAXException e) {
						// A parse error clears the update state and enables the device controls.
						e.printStackTrace();
						DOWNLOADING_BETA=false;
						callingOneUpdationOnly=false;
						right_screen_button.setVisibility(View.GONE);
						mSendButtonUp.setEnabled(false);
						mSendButtonDown.setEnabled(false);
						progress_loading_new.setVisibility(View.VISIBLE);
	           			text_loading_new.setVisibility(View.VISIBLE);
	           			for(int i=0 ; i<buttonlist_up_DA.size();i++)
						buttonlist_up_DA.get(i).setEnabled(true);				
						for(int i=0 ; i<buttonlist_down_DA.size();i++)
					    buttonlist_down_DA.get(i).setEnabled(true);		
						  for(int i=0 ; i<spinnerlist.size();i++)
					    spinnerlist.get(i).setEnabled(true);				
				         
					     _continueButton.setEnabled(true);	
						loadingText.setVisibility(View.GONE);
						loadingProgressBar.setVisibility(View.GONE);
					}
					break;

				// Registration call failed: the OK button restores the device controls.
				case 11:
					myAlertDialog = new AlertDialog.Builder(BluetoothChat.this);
					myAlertDialog.setMessage("Exception While Calling Registratiom");
					myAlertDialog.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0, int arg1) {
				           			 
              						//Make control Button disable
			           				right_screen_button.setVisibility(View.GONE);
			           				mSendButtonUp.setEnabled(false);
			           				mSendButtonDown.setEnabled(false);
			           			 progress_loading_new.setVisibility(View.VISIBLE);
			           			text_loading_new.setVisibility(View.VISIBLE);
	           					for(int i=0 ; i<buttonlist_up_DA.size();i++)
								buttonlist_up_DA.get(i).setEnabled(true);				
								for(int i=0 ; i<buttonlist_down_DA.size();i++)
							    buttonlist_down_DA.get(i).setEnabled(true);		
								  for(int i=0 ; i<spinnerlist.size();i++)
							    spinnerlist.get(i).setEnabled(true);				
						         
							     _continueButton.setEnabled(true);	
								 loadingText.setVisibility(View.GONE);
									loadingProgressBar.setVisibility(View.GONE);
									
									
								}
							});
					myAlertDialog.show();
					break;

				// Pair authorization: both replies go through the same parser one after the other,
				// then the two access flags pick the path; "0" and "0" continue to the firmware
				// check.
				case 2:
					try {
						if( _authorizationResponse.length() < 1 )
						{
							latestPowerpoleTask = new LatestPowerpoleTask();
					    	latestPowerpoleTask.execute();
						}
						else
						{
						Xml.parse(_authorizationResponse,exampleHandlerForAuth);
						parsedExampleDataSetAuth = exampleHandlerForAuth.getParsedData();
						AccessFlag1= parsedExampleDataSetAuth.getAccessFlag();
						String CustomMessage1= parsedExampleDataSetAuth.getCustomMessage();
						BetaValue = parsedExampleDataSetAuth.getBetaValue();
						// An empty second reply skips the pair checks and goes on to the firmware
						// query.
						if(_authorizationResponse2.length() < 1){
							latestPowerpoleTask = new LatestPowerpoleTask();
					    	latestPowerpoleTask.execute();
						}
						else
						{
						Xml.parse(_authorizationResponse2,exampleHandlerForAuth);
						parsedExampleDataSetAuth = exampleHandlerForAuth.getParsedData();
						AccessFlag2= parsedExampleDataSetAuth.getAccessFlag();
						String CustomMessage2= parsedExampleDataSetAuth.getCustomMessage();
						BetaValue_2 = parsedExampleDataSetAuth.getBetaValue();
						loadingText.setVisibility(View.GONE);
						loadingProgressBar.setVisibility(View.GONE);
						// Beta is on if either device has it.
						isBeta = (BetaValue.equals("1") || BetaValue_2.equals("1"))?true:false;
											
						if(AccessFlag1.equals("0") && AccessFlag2.equals("0"))
						{
							//Allow
							
							if((CustomMessage1!= null ) && ( CustomMessage1.length() >0 ))
							{
								
								// A non-empty message from the first reply replaces the logo with
								// welcome text.
								ImageView logo_image = (ImageView) findViewById(R.id.image_logo_devices);
								logo_image.setVisibility(View.GONE);
								
								welcome_text.setText(CustomMessage1);
								welcome_text.setVisibility(View.VISIBLE);
								
									
								welcome_text_main_scr.setText(CustomMessage1);
								
							
							}
						
							latestPowerpoleTask = new LatestPowerpoleTask();
					    	latestPowerpoleTask.execute();
						}
						
						else if((AccessFlag1.equals("1") && AccessFlag2.equals("1")) || (AccessFlag1.equals("0") && AccessFlag2.equals("1"))
								|| (AccessFlag1.equals("1") && AccessFlag2.equals("0")))
						{
							loadingText.setVisibility(View.GONE);
							loadingProgressBar.setVisibility(View.GONE);
							
							myAlertDialog = new AlertDialog.Builder(BluetoothChat.this);
							myAlertDialog.setTitle("App Version");
							// Any mix of "0" and "1" other than "0" and "0" shows a notice; for
							// "0" with "1", the second reply's message is used.
							myAlertDialog.setMessage(CustomMessage1);
							if(AccessFlag1.equals("0") && AccessFlag2.equals("1"))
								myAlertDialog.setMessage(CustomMessage2);
							myAlertDialog.setPositiveButton("Ok",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface arg0, int arg1) {
										
											
											for(int i=0 ; i<buttonlist_up_DA.size();i++)
												buttonlist_up_DA.get(i).setEnabled(true);				
											for(int i=0 ; i<buttonlist_down_DA.size();i++)
										    buttonlist_down_DA.get(i).setEnabled(true);		
											  for(int i=0 ; i<spinnerlist.size();i++)
										    spinnerlist.get(i).setEnabled(true);				
								         
									     _continueButton.setEnabled(true);	
											
										}
									});
							myAlertDialog.show();
						}else if((AccessFlag1.equals("0") && AccessFlag2.equals("2")) || (AccessFlag1.equals("2") && AccessFlag2.equals("0")) )
						{	
							loadingText.setVisibility(View.GONE);
							loadingProgressBar.setVisibility(View.GONE);
							
							myAlertDialog = new AlertDialog.Builder(BluetoothChat.this);
							myAlertDialog.setTitle("App Version");
							// "0" with "2" shows the second message and "2" with "0" the first;
							// Later continues to the firmware check.
							myAlertDialog.setMessage(CustomMessage2);
							if(AccessFlag1.equals("2") && AccessFlag2.equals("0"))
								myAlertDialog.setMessage(CustomMessage1);
							myAlertDialog.setPositiveButton("Register",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface arg0, int arg1) {
											regTask=null;
											regTask = new RegistrationTask();
											regTask.execute();											
										}
									});
							myAlertDialog.setNegativeButton("Later",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface arg0, int arg1) {
											latestPowerpoleTask = null;
											latestPowerpoleTask = new LatestPowerpoleTask();
											latestPowerpoleTask.execute();
											//Allow 
											
										}
									});
							myAlertDialog.show();
						}
						else if((AccessFlag1.equals("2") && AccessFlag2.equals("1")) || (AccessFlag1.equals("1") && AccessFlag2.equals("2")) || (AccessFlag1.equals("2") && AccessFlag2.equals("2")))
						{
							loadingText.setVisibility(View.GONE);
							loadingProgressBar.setVisibility(View.GONE);
							
							myAlertDialog = new AlertDialog.Builder(BluetoothChat.this);
							myAlertDialog.setTitle("App Version");
							// "2" with "1" shows the first message; "1" with "2" and "2" with "2"
							// show the second.
							myAlertDialog.setMessage(CustomMessage2);
							if(AccessFlag1.equals("2") && AccessFlag2.equals("1"))
								myAlertDialog.setMessage(CustomMessage1);
							myAlertDialog.setPositiveButton("Register",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface arg0, int arg1) {
											regTask = new RegistrationTask();
											regTask.execute();											
										}
									});
							myAlertDialog.setNegativeButton("Later",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface arg0, int arg1) {
											//Allow 
											
											latestPowerpoleTask = new LatestPowerpoleTask();
											latestPowerpoleTask.execute();
										}
									});
							myAlertDialog.show();
						}
						

						else if(AccessFlag1.equals("3") || AccessFlag2.equals("3"))
						{
							loadingText.setVisibility(View.GONE);
							loadingProgressBar.setVisibility(View.GONE);
							
							myAlertDialog = new AlertDialog.Builder(BluetoothChat.this);
							myAlertDialog.setTitle("App Version");
							// A "3" on either side offers only Register, with the first message
							// when the first flag is "3".
							if(AccessFlag1.equals("3"))
								myAlertDialog.setMessage(CustomMessage1);
							else
								myAlertDialog.setMessage(CustomMessage2);
							
							myAlertDialog.setPositiveButton("Register",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface arg0, int arg1) {
											
											regTask = new RegistrationTask();
											regTask.execute();
											
										}
									});
							myAlertDialog.show();
						}
						}
						}
					} catch (SAXException e) {
						e.printStackTrace();
						_responseHandler.sendEmptyMessage(3);
					}
					break;
				
				
				
				// Authorization failed: the OK button clears the single-device flag and restores
				// the device controls.
				case 3:
					myAlertDialog = new AlertDialog.Builder(BluetoothChat.this);
					myAlertDialog
							.setMessage("Exception While Calling Authorization");
					myAlertDialog.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0, int arg1) {
									callingOneUpdationOnly=false;
									 //Make control Button disable
							              
							              	right_screen_button.setVisibility(View.GONE);
							              	mSendButtonUp.setEnabled(false);
					           			    mSendButtonDown.setEnabled(false);
					           			 progress_loading_new.setVisibility(View.VISIBLE);
					           			text_loading_new.setVisibility(View.VISIBLE);
			           					for(int i=0 ; i<buttonlist_up_DA.size();i++)
										buttonlist_up_DA.get(i).setEnabled(true);				
										for(int i=0 ; i<buttonlist_down_DA.size();i++)
									    buttonlist_down_DA.get(i).setEnabled(true);		
										  for(int i=0 ; i<spinnerlist.size();i++)
									    spinnerlist.get(i).setEnabled(true);				
								         
									     _continueButton.setEnabled(true);	
										 loadingText.setVisibility(View.GONE);
											loadingProgressBar.setVisibility(View.GONE);
								}
							});
					myAlertDialog.show();
					break;
				// Single firmware check: stores the file name for the service, then offers an
				// update when the device version differs from the latest, ignoring case.
				case 4:
					try {
					
						Xml.parse(_respLatestP, exampleHandlerForLatest);
						parsedExampleDataSetLatest = exampleHandlerForLatest.getParsedData();
						String _newFileName =parsedExampleDataSetLatest.getFilename();
						mChatService.pNewFileName = _newFileName;
						latest_version =parsedExampleDataSetLatest.getVersion();
						
						// Without a version text, no comparison or dialog happens.
						if(_versionCodeReceived .length() >= 1)
						{
							if(!_versionCodeReceived.equalsIgnoreCase(latest_version))
							 {
								AlertDialog.Builder myAlertDialog3 = new AlertDialog.Builder(BluetoothChat.this);
								myAlertDialog3.setTitle("Firmware Update");
								myAlertDialog3
										.setMessage("A newer mother board firmware version is available. Would you like to update the Power-pole firmware from "+
												_versionCodeReceived+ " to " + latest_version+ "?");
								String positiveButtonLabel = "Update Now";
								if(DOWNLOADING_BETA)
								{
									DOWNLOADING_BETA=false;
									myAlertDialog3.setTitle("Beta Firmware "+latest_version);
									myAlertDialog3.setMessage("The Application will install a beta version " +
											"of Power-pole firmware that is not fully tested! Your " +
											"devices may or may not function. Continue beta update?");
									positiveButtonLabel = "I Agree";
									
								}
								myAlertDialog3.setPositiveButton(positiveButtonLabel,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												//Make control Button disable
									           			progress_loading_new.setVisibility(View.GONE);
									           			text_loading_new.setVisibility(View.GONE);
									           			 // Update stops the settings read and disables every
									           			 // control before FTPTask starts the download.
									           			 _readWriteTimer.cancel();
										                  _readWriteFlag = false;
										   			      READING_TIMER_STARTED = false;	
										              	right_screen_button.setVisibility(View.GONE);
					           			 
					           			for(int i=0 ; i<buttonlist_up_DA.size();i++)
										buttonlist_up_DA.get(i).setEnabled(false);				
										for(int i=0 ; i<buttonlist_down_DA.size();i++)
									    buttonlist_down_DA.get(i).setEnabled(false);		
										  for(int i=0 ; i<spinnerlist.size();i++)
									    spinnerlist.get(i).setEnabled(false);				
								         
									     _continueButton.setEnabled(false);	
									    text_firmware_update_da.setVisibility(View.VISIBLE);
									    text_firmware_update_main.setVisibility(View.VISIBLE);
									    Progress_firmware_update_da.setVisibility(View.VISIBLE);
									    Progress_firmware_update_main.setVisibility(View.VISIBLE);
															           
									    FTPTask task = new FTPTask();
										task.execute();
									    
									   
									}
								});
								myAlertDialog3.setNegativeButton("Skip",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												callingOneUpdationOnly=false;
												DOWNLOADING_BETA=false;
												// Make control Button enable
												progress_loading_new.setVisibility(View.GONE);
												text_loading_new.setVisibility(View.GONE);
												loadingText.setVisibility(View.GONE);
												loadingProgressBar.setVisibility(View.GONE);
												text_firmware_update_da.setVisibility(View.GONE);
									           	text_firmware_update_main.setVisibility(View.GONE);
									           	Progress_firmware_update_da.setVisibility(View.GONE);
									           	Progress_firmware_update_main.setVisibility(View.GONE);
												for(int i=0 ; i<buttonlist_up_DA.size();i++)
												buttonlist_up_DA.get(i).setEnabled(true);				
												for(int i=0 ; i<buttonlist_down_DA.size();i++)
											    buttonlist_down_DA.get(i).setEnabled(true);		
												  for(int i=0 ; i<spinnerlist.size();i++)
											    spinnerlist.get(i).setEnabled(true);				
										         
											     _continueButton.setEnabled(true);	
												
											}
										});
								myAlertDialog3.show();
							 }
							else
							 {
								 // Up to date: the device controls come on, while the main buttons
								 // wait for a settings read.
								 DOWNLOADING_BETA=false;
								 for(int i=0 ; i<buttonlist_up_DA.size();i++)
									buttonlist_up_DA.get(i).setEnabled(true);				
									for(int i=0 ; i<buttonlist_down_DA.size();i++)
								    buttonlist_down_DA.get(i).setEnabled(true);		
									  for(int i=0 ; i<spinnerlist.size();i++)
								    spinnerlist.get(i).setEnabled(true);				
							         
								     _continueButton.setEnabled(true);	
									loadingText.setVisibility(View.GONE);
									loadingProgressBar.setVisibility(View.GONE);
									
		              		right_screen_button.setVisibility(View.GONE);
	              		
	           			    mSendButtonUp.setEnabled(false);
	           			 	mSendButtonDown.setEnabled(false);
	           			progress_loading_new.setVisibility(View.VISIBLE);
	           			text_loading_new.setVisibility(View.VISIBLE);
							}
						  }
						
					} catch (SAXException e) {
						e.printStackTrace();
						callingOneUpdationOnly=false;
						DOWNLOADING_BETA=false;
						
						
					}
					break;
				// Pair firmware check. Both replies are parsed in turn, so pNewFileName ends up
				// with the second reply's file name. A starboard unit that is behind is offered
				// first, otherwise the port unit.
				case 5:
					try {
					
						Xml.parse(_respLatestP, exampleHandlerForLatest);
						parsedExampleDataSetLatest = exampleHandlerForLatest.getParsedData();
						String _newFileName1 =parsedExampleDataSetLatest.getFilename();
					     mChatService.pNewFileName = _newFileName1;
						
						latest_version_1 =parsedExampleDataSetLatest.getVersion();
						
								Xml.parse(_respLatestP2, exampleHandlerForLatest);
								parsedExampleDataSetLatest = exampleHandlerForLatest.getParsedData();
								String _newFileName =parsedExampleDataSetLatest.getFilename();
							    mChatService.pNewFileName = _newFileName;
								latest_version_2 =parsedExampleDataSetLatest.getVersion();
						
								// Kept for Visibility_Timer, which updates the port next after a
								// starboard update.
								_versionPort= _versionCodeReceivedPort;
								
								
								
								// Versions are compared exactly here, unlike the single path.
								if((_versionCodeReceivedStarboard .equals(latest_version_2)) && (_versionCodeReceivedPort .equals(latest_version_1)))
								{
								 for(int i=0 ; i<buttonlist_up_DA.size();i++)
									buttonlist_up_DA.get(i).setEnabled(true);				
									for(int i=0 ; i<buttonlist_down_DA.size();i++)
								    buttonlist_down_DA.get(i).setEnabled(true);		
									  for(int i=0 ; i<spinnerlist.size();i++)
								    spinnerlist.get(i).setEnabled(true);				
							         
								     _continueButton.setEnabled(true);
										
								}else
								{
									AlertDialog.Builder myAlert1 = new AlertDialog.Builder(BluetoothChat.this);
									myAlert1.setTitle("Firmware Update");
									String positiveButtonLabel = "Update Now";
									// For example, starboard "1.2" with latest "1.3" sets
									// UPDATING_VERSION_2, whatever the port shows.
									if(!_versionCodeReceivedStarboard.equals(latest_version_2))
									{
										UPDATING_VERSION_1=false;
										UPDATING_VERSION_2=true;
									myAlert1.setMessage("A newer mother board firmware version is available. Would you like to update the Power-pole firmware to "+
								    latest_version_2+ "?");
									}
									else if(!_versionCodeReceivedPort.equals(latest_version_1))
									{
										UPDATING_VERSION_1=true;
										UPDATING_VERSION_2=false;
									myAlert1.setMessage("A newer mother board firmware version is available. Would you like to update the Power-pole firmware to "+
										    latest_version_1+ "?");
									}
									
									if(DOWNLOADING_BETA)
									{
										DOWNLOADING_BETA=false;
										// The beta title shows the version of the unit being updated.
										myAlert1.setTitle("Beta Firmware "+(UPDATING_VERSION_2 ? latest_version_2 : latest_version_1));
										myAlert1.setMessage("The Application will install beta version " +
												"of firmware to Power-poles that are not fully tested! " +
												"Your devices may or may not function. Continue beta update?");
										positiveButtonLabel = "I Agree";
									}
								
									
								myAlert1.setPositiveButton(positiveButtonLabel,
									  new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) 
									{
										//Make control Button disable
					           			 progress_loading_new.setVisibility(View.GONE);
							           			text_loading_new.setVisibility(View.GONE);
							           			 _readWriteTimer.cancel();
		           			                  _readWriteFlag = false;
		           				   			 READING_TIMER_STARTED = false;	
		              	                   right_screen_button.setVisibility(View.GONE);
		              		
					           			for(int i=0 ; i<buttonlist_up_DA.size();i++)
										buttonlist_up_DA.get(i).setEnabled(false);				
										for(int i=0 ; i<buttonlist_down_DA.size();i++)
									    buttonlist_down_DA.get(i).setEnabled(false);		
										  for(int i=0 ; i<spinnerlist.size();i++)
									    spinnerlist.get(i).setEnabled(false);				
								         
									     _continueButton.setEnabled(false);	
									    text_firmware_update_da.setVisibility(View.VISIBLE);
									    text_firmware_update_main.setVisibility(View.VISIBLE);
									    Progress_firmware_update_da.setVisibility(View.VISIBLE);
									    Progress_firmware_update_main.setVisibility(View.VISIBLE);
															           
									    FTPTask task = new FTPTask();
										task.execute();
									    
									     
									     
									}
								});
								myAlert1.setNegativeButton("Later",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												 DOWNLOADING_BETA=false;
												 // Make control Button enable
											         
											     for(int i=0 ; i<buttonlist_up_DA.size();i++)
												 buttonlist_up_DA.get(i).setEnabled(true);				
												 for(int i=0 ; i<buttonlist_down_DA.size();i++)
											     buttonlist_down_DA.get(i).setEnabled(true);		
												 for(int i=0 ; i<spinnerlist.size();i++)
											     spinnerlist.get(i).setEnabled(true);				
										
											     _continueButton.setEnabled(true);
											     loadingText.setVisibility(View.GONE);
												  loadingProgressBar.setVisibility(View.GONE);
									            
												
											}
										});
								myAlert1.show();
								 
								}
						
					} catch (SAXException e) {
						e.printStackTrace();
						DOWNLOADING_BETA=false;
						
							
					}
					break;
				// Latest-firmware call failed: the OK button restores the device controls.
				case 6:
					AlertDialog.Builder myAlertDialog1 = new AlertDialog.Builder(BluetoothChat.this);
					myAlertDialog1.setMessage("Exception While Calling Latest Powerpole");
					myAlertDialog1.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0, int arg1) {
									callingOneUpdationOnly=false;
									DOWNLOADING_BETA=false;
									//Make control Button disable
					         		right_screen_button.setVisibility(View.GONE);
						           	mSendButtonUp.setEnabled(false);
				           			mSendButtonDown.setEnabled(false);
				           			progress_loading_new.setVisibility(View.VISIBLE);
				           			text_loading_new.setVisibility(View.VISIBLE);
				           			 for(int i=0 ; i<buttonlist_up_DA.size();i++)
										buttonlist_up_DA.get(i).setEnabled(true);				
										for(int i=0 ; i<buttonlist_down_DA.size();i++)
									    buttonlist_down_DA.get(i).setEnabled(true);		
										  for(int i=0 ; i<spinnerlist.size();i++)
									    spinnerlist.get(i).setEnabled(true);				
								         
									     _continueButton.setEnabled(true);		
										 loadingText.setVisibility(View.GONE);
											loadingProgressBar.setVisibility(View.GONE);
								}
							});
					myAlertDialog1.show();
					break;
				// Download failed after three attempts: Retry starts a new FTPTask, and Skip
				// restores the controls.
				case 8:
					AlertDialog.Builder alert = new AlertDialog.Builder(BluetoothChat.this);
					
					alert.setMessage("Unable to download firmware!");
					alert.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
						dialog.cancel();
						 FTPTask task = new FTPTask();
						 task.execute();
					 }
					   });
					alert.setNegativeButton("Skip", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
						 //Make control Button enable
						callingOneUpdationOnly=false;
						DOWNLOADING_BETA=false;
			         	progress_loading_new.setVisibility(View.GONE);
			           	text_loading_new.setVisibility(View.GONE);
			           		loadingText.setVisibility(View.GONE);
							loadingProgressBar.setVisibility(View.GONE);
			           	text_firmware_update_da.setVisibility(View.GONE);
			           	text_firmware_update_main.setVisibility(View.GONE);
			           	Progress_firmware_update_da.setVisibility(View.GONE);
			           	Progress_firmware_update_main.setVisibility(View.GONE);
						   	    for(int i=0 ; i<buttonlist_up_DA.size();i++)
								buttonlist_up_DA.get(i).setEnabled(true);				
								for(int i=0 ; i<buttonlist_down_DA.size();i++)
							    buttonlist_down_DA.get(i).setEnabled(true);		
								  for(int i=0 ; i<spinnerlist.size();i++)
							    spinnerlist.get(i).setEnabled(true);				
						         
							     _continueButton.setEnabled(true);		
					       }
					  });
					alert.show();
					break;
					// Posted by FTPTaskRetry; OK finishes the activity.
					case 9:
						AlertDialog.Builder alert1 = new AlertDialog.Builder(BluetoothChat.this);
						alert1.setMessage("Error in Ftp Conncetion");
						alert1.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								finish();
							 }
							   });
						alert1.show();
						break;
					// Posted from a background task before the update command, so the progress
					// views change on the UI thread.
					case 7:	             	
						text_firmware_update_da.setVisibility(View.VISIBLE);
						text_firmware_update_main.setVisibility(View.VISIBLE);
						Progress_firmware_update_da.setVisibility(View.VISIBLE);
						Progress_firmware_update_main.setVisibility(View.VISIBLE);
						break;
					default:
						break;


				}

			}
		};
        
     

		// Runs only before the connect click; after it, the device list is left as it is.
		if (!_passedConnectScreen)
		{
			loadPowerPoleBluetoothDevices();
  
		}	
}
		
	
	/**
	 * Opens the system Bluetooth settings by its action string.
	 */
	private void InvokeAndroidBluetoothSettings()
	  {
			Intent intentBluetooth = new Intent();
			intentBluetooth.setAction("android.settings.BLUETOOTH_SETTINGS");
			startActivity(intentBluetooth);
	  }
	
	// Layout Views needed for the First Screen
	private ListView mConversationView;
	/**
	 * mStopButton is shown only in auto mode.
	 */
	private Button mStopButton, mAutoManual;
	private SeekBar mSeekBar;
	/**
	 * Last hex value sent by each remote seek bar listener.
	 */
	private String dashRemoteSeek_hex="";
	private String twoButtonRemoteSeek_hex="";
	private String footSwitchRemoteSeek_hex="";
	private String oneButtonRemoteSeek_hex="";
	private String updown_remote="",remoteSeek_hex="";

	// Layout Views needed for the settings Screen 
	private int motor_left_speed_cc=0;

	/**
	 * Working values for the settings screen; right_screen_button copies current_* in and derives
	 * the displayed forms.
	 */
	private int min_speed_cc=0;
	private int ramp_up_value_cc=0,ramp_down_value_cc=0,hybernation_value_cc=0,sensitivity_up_value_cc=0,sensitivity_down_value_cc=0;
	private int sensitivity_up_int_cc=0,sensitivity_down_int_cc=0,hybernation_int_cc=0,ramp_up_int_cc=0,ramp_down_int_cc=0;
	private String hybernation_hex_cc="00",ramp_up_hex_cc="00",ramp_down_hex_cc="00";
	private int max_speed_cc=0,motor_speed_cc=0;
	private String sensitivity_up_hex_cc="00",sensitivity_down_hex_cc="00";
	/**
	 * When true, opening the settings screen shows the remote-max saving text once and clears the
	 * flag.
	 */
	private boolean _maxSettingsChanged = false;
	// true while the button shows auto (automanual "A"), the starting mode
	private boolean AUTOMANUAL = true;
	/**
	 * Pressed-state drawables loaded in setupChat.
	 */
	private Drawable singlePressedXml,stopPressedXml,autoPressedXml,manualPressedXml;
	
	/**
	 * Wires every control on the main and settings screens, reads the stored binding to choose
	 * single or pair mode, and creates BluetoothChatService last; the handlers assume this has
	 * run.
	 */
	private void setupChat() {
		Resources res = getResources();

		right_screen_button.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View arg0) {

				// Loads the settings screen from the last values read and flips forward.
				min_speed_cc = current_min_speed_read;
				max_speed_cc = current_max_speed_read;
				motor_speed_cc = current_motor_can_speed;
				bottom_sensing_value_cc = current_bottom_type_read;
				hybernation_value_cc = current_hybernation_hours;
				ramp_up_value_cc = current_ramp_up;
				ramp_down_value_cc = current_ramp_down;
				sensitivity_up_value_cc = current_sensitivity_up;
				sensitivity_down_value_cc = current_sensitivity_down;
				
				// The minimum is doubled and the maximum lowered by 50, so a read maximum of 50
				// gives 0 and a minimum of 20 gives 40.
				min_speed_cc = min_speed_cc * 2;
				max_speed_cc = max_speed_cc - 50;
				mMotorLeftSeeBar_cc.setProgress(motor_speed_cc);
				boolean settingChanged = false;
				RadioButton bottom_radio = null;
				// The code picks a radio button; an unknown code leaves the group as it is.
				if(bottom_sensing_value_cc.equals("00")){
					bottom_radio = mAutoRadio_cc;
				}else if(bottom_sensing_value_cc.equals("01")){
					bottom_radio = mSoftRadio_cc;
				}else if(bottom_sensing_value_cc.equals("02")){
					bottom_radio = mHardRadio_cc;
				}
				// only a change of the checked bottom type shows the saving text
				if (bottom_radio != null && !bottom_radio.isChecked()) {
					bottom_radio.setChecked(true);
					settingChanged = true;
				}
				if (settingChanged) {
					text_saving_bottom.setVisibility(View.VISIBLE);
				}
				if(_maxSettingsChanged){
					_maxSettingsChanged = false;
					text_saving_remote_max_settings.setVisibility(View.VISIBLE);
				}
				// Hours are shown as they are, so 3 gives "3 hr".
				hybernation_seek_cc.setProgress(hybernation_value_cc);
				String temp_hybernation_display = Integer.toString(hybernation_value_cc);
				hybernation_set_text_cc.setText(temp_hybernation_display + " hr");
				// Ramp progress is the value minus 20, and its label is the value times 10, so 30
				// gives progress 10 and "300". A value below 20 gives a negative progress, which
				// the seek bar clamps to 0.
				ramp_up_seek_cc.setProgress((ramp_up_value_cc * 10 - 200)/10);
				int temp_ramp_up = ramp_up_value_cc * 10;
				String temp_ramp_up_display = Integer.toString(temp_ramp_up);
				ramp_up_set_text_cc.setText(temp_ramp_up_display);
				ramp_down_seek_cc.setProgress((ramp_down_value_cc * 10 - 200)/10);
				int temp_ramp_down = ramp_down_value_cc * 10;
				String temp_ramp_down_display = Integer.toString(temp_ramp_down);
				ramp_down_set_text_cc.setText(temp_ramp_down_display);
				// Sensitivity progress is the value minus 1, so 5 gives progress 4.
				sensitivity_up_seek_cc.setProgress(sensitivity_up_value_cc - 1);
				String temp_sen_up_display = Integer.toString(sensitivity_up_value_cc);
				sensitivity_up_set_text_cc.setText(temp_sen_up_display);
				sensitivity_down_seek_cc.setProgress(sensitivity_down_value_cc - 1);
				String temp_sen_down_display = Integer.toString(sensitivity_down_value_cc);
				sensitivity_down_set_text_cc.setText(temp_sen_down_display);


				// Hex strings are rebuilt so that leaving the screen restores these values, with a
				// leading zero for one digit (10 gives "0a"). The setProgress calls above may
				// already have fired the listeners, which send values to the device.
				hybernation_hex_cc = Integer.toHexString(hybernation_value_cc);
				if (hybernation_value_cc <= 15) 
					hybernation_hex_cc = "0" + hybernation_hex_cc;
				hybernation_writing_string_cc = hybernation_hex_cc;

				ramp_up_hex_cc = Integer.toHexString(ramp_up_value_cc);
				if (ramp_up_value_cc <= 15) 
					ramp_up_hex_cc = "0" + ramp_up_hex_cc;
				ramp_up_writing_string_cc = ramp_up_hex_cc;

				ramp_down_hex_cc = Integer.toHexString(ramp_down_value_cc);
				if (ramp_down_value_cc <= 15) 
					ramp_down_hex_cc = "0" + ramp_down_hex_cc;
				ramp_down_writing_string_cc = ramp_down_hex_cc;

				sensitivity_up_hex_cc = Integer.toHexString(sensitivity_up_value_cc);
				if (sensitivity_up_value_cc <= 15) 
					sensitivity_up_hex_cc = "0" + sensitivity_up_hex_cc;
				sensitivity_up_writing_str = sensitivity_up_hex_cc;

				sensitivity_down_hex_cc = Integer.toHexString(sensitivity_down_value_cc);
				if (sensitivity_down_value_cc <= 15) 
					sensitivity_down_hex_cc = "0" + sensitivity_down_hex_cc;
				sensitivity_down_writing_str = sensitivity_down_hex_cc;
				main_flipper.setInAnimation(inFromRightAnimation());
				main_flipper.setOutAnimation(outToLeftAnimation());
				main_flipper.showNext();

			}
		});

		// array adapter for the conversation thread
		mConversationArrayAdapter = new ArrayAdapter<String>(this, R.layout.message);
		mConversationView = (ListView) findViewById(R.id.in);
		mConversationView.setAdapter(mConversationArrayAdapter);

		Drawable autoshape = res.getDrawable(R.drawable.auto);
		Drawable manualshape = res.getDrawable(R.drawable.manual);

		singlePressedXml = res.getDrawable(R.drawable.single_pressed);
		stopPressedXml = res.getDrawable(R.drawable.stop_pressed);
		autoPressedXml = res.getDrawable(R.drawable.auto_pressed);
		manualPressedXml = res.getDrawable(R.drawable.manual_pressed);

		mAutoManual = (Button)findViewById(R.id.automanual);
		mStopButton = (Button)findViewById(R.id.stop_auto);

		// Toggles between auto and manual. Manual re-lays the button centered above tableLayout2
		// at 80 by 60 dp and hides stop; auto puts it right of the up button and shows stop.
		// automanual is the letter placed in each up/down command.
		mAutoManual.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			public void onClick(View v) {

				_vibrator.vibrate(100);
				float scale = getResources().getDisplayMetrics().density;
				if (AUTOMANUAL == true) {
					// The pressed drawable is replaced right away by the shape set next.
					mAutoManual.setBackgroundDrawable(autoPressedXml);
					AUTOMANUAL=false;
					mAutoManual.setBackgroundDrawable(manualshape);
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.addRule(RelativeLayout.ABOVE, R.id.tableLayout2);
					layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

					int width_button = (int) (80 * scale + 0.5f);

					int height_button = (int) (60 * scale + 0.5f);

					layoutParams.width = width_button;
					layoutParams.height = height_button;
					mAutoManual.setLayoutParams(layoutParams);
					mStopButton.setVisibility(View.GONE);
					automanual = "M";


				}else {

					mAutoManual.setBackgroundDrawable(manualPressedXml);
					mStopButton.setVisibility(View.VISIBLE);

					mAutoManual.setBackgroundDrawable(autoshape);

					RelativeLayout.LayoutParams layoutParams_toright = (RelativeLayout.LayoutParams)mAutoManual.getLayoutParams();
					layoutParams_toright.addRule(RelativeLayout.RIGHT_OF, R.id.button_up);
					layoutParams_toright.leftMargin = (int) (10 * scale + 0.5f);
					mAutoManual.setLayoutParams(layoutParams_toright);

					RelativeLayout.LayoutParams layoutParams_toleft = (RelativeLayout.LayoutParams)mStopButton.getLayoutParams();
					layoutParams_toleft.addRule(RelativeLayout.LEFT_OF, R.id.button_down);
					layoutParams_toleft.rightMargin = (int) (10 * scale + 0.5f);
					mStopButton.setLayoutParams(layoutParams_toleft);

					AUTOMANUAL=true;
					automanual = "A";
				}
			}
		});

		mStopButton.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			public void onClick(View v) {

				mStopButton.setBackgroundDrawable(stopPressedXml);
				_vibrator.vibrate(100);
				// Stop is sent with "#0", to no particular side.
				String messageStop = "#0SM\r";

				if (_sending == false) {
					{
						_sending = true;
						sendMessage(messageStop);
						_sending=false;
					}
				}                
			}
		});


		// seek bar code for the speed adaption

		mSeekBar = (SeekBar)findViewById(R.id.seekBar1);
		// Only records SPEED and shows it; the value goes out with each up/down tick.
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			String speed_display = "0";
			TextView display = (TextView)findViewById(R.id.display_speed);

			public void onStopTrackingTouch(SeekBar seekBar)
			{

			}

			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser)
			{
				SPEED = mSeekBar.getProgress();
				speed_display = Integer.toString(SPEED);
				display.setTextColor(Color.WHITE);
				display.setText("  " + speed_display + " %");
			}
		});

		// on touch events associated with up and down button

		mSendButtonUp = (Button)findViewById(R.id.button_up);
		// Holding up repeats a "U" command every 250 ms through _autoUpDownTimer.
		mSendButtonUp .setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true for ACTION_DOWN is what makes the view deliver the later
				// ACTION_UP or ACTION_CANCEL. Other actions return false and leave the timer as it is.
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					mSendButtonUp.setBackgroundResource(R.drawable.up);
					_autoUpDownTimer.cancel();
					return true;
				}else if(event.getAction() == MotionEvent.ACTION_DOWN){
					mSendButtonUp.setBackgroundResource(R.drawable.up_clicked);
					_vibrator.vibrate(100);
					updown = "U";
					_autoUpDownTimer.start();
					return true;
				}else
					return false;
			}
		});

		// change/update foot switch value
		
		seek_foot_switch.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			public void onStopTrackingTouch(SeekBar seekBar)
			{

			}
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser)
			{
				// Each change sends register 06 of group 2 at once: 30 gives "#0CS:2,06,1E\r" with
				// no side selected, "#1" for starboard and "#2" for port.
				int SPEED = seek_foot_switch.getProgress();
				String speed_display_remote = Integer.toString(SPEED);
				txt_set_foot_switch.setTextColor(Color.WHITE);
				txt_set_foot_switch.setText(speed_display_remote + " %");
				footSwitchRemoteSeek_hex = Integer.toHexString(SPEED);
				if (SPEED <= 15) 
					footSwitchRemoteSeek_hex = "0" + footSwitchRemoteSeek_hex;
				String messageFootSwitchRemoteSeek = "#0CS:2,06," + footSwitchRemoteSeek_hex + "\r";
				if (STARBOARD_SELECTED == true) {
					messageFootSwitchRemoteSeek = "#1CS:2,06,"+footSwitchRemoteSeek_hex+"\r";
				}else if (PORT_SELECTED == true) {
					messageFootSwitchRemoteSeek = "#2CS:2,06,"+footSwitchRemoteSeek_hex+"\r";
				}

				if (_sending == false) {
					{
						messageFootSwitchRemoteSeek = messageFootSwitchRemoteSeek.toUpperCase();
						_sending = true;
						sendMessage(messageFootSwitchRemoteSeek);
						_sending=false;
					}
				}        
			}
		});

		// change/update one button remote value

		seek_one_button_remote.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser)
			{
				// One-button remote: register 10 of group 2, with the same targeting.
				int SPEED = seek_one_button_remote.getProgress();
				String speed_display_remote = Integer.toString(SPEED);
				txt_set_one_button_remote.setTextColor(Color.WHITE);
				txt_set_one_button_remote.setText(speed_display_remote + " %");
				oneButtonRemoteSeek_hex = Integer.toHexString(SPEED);
				if (SPEED <= 15) 
					oneButtonRemoteSeek_hex = "0" + oneButtonRemoteSeek_hex;
				String messageOneButtonRemoteSeek = "#0CS:2,10," + oneButtonRemoteSeek_hex + "\r";
				if (STARBOARD_SELECTED == true) {
					messageOneButtonRemoteSeek = "#1CS:2,10,"+oneButtonRemoteSeek_hex+"\r";
				}else if (PORT_SELECTED == true) {
					messageOneButtonRemoteSeek = "#2CS:2,10,"+oneButtonRemoteSeek_hex+"\r";
				}

				if (_sending == false) {
					{
						messageOneButtonRemoteSeek = messageOneButtonRemoteSeek.toUpperCase();
						_sending = true;
						sendMessage(messageOneButtonRemoteSeek);
						_sending=false;
					}
				}        
			}
		});

		// change/update two button remotevalue

		seek_two_button_remote.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			public void onStopTrackingTouch(SeekBar seekBar)
			{

			}

			public void onStartTrackingTouch(SeekBar seekBar)
			{

			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser)
			{
				// The two-button and general remote bars both write register 04 and mirror each
				// other. Setting the other bar fires its listener when the value differs, so one
				// change sends a command from each listener.
				int SPEED = seek_two_button_remote.getProgress();
				String speed_display_remote = Integer.toString(SPEED);
				txt_set_two_button_remote.setTextColor(Color.WHITE);
				txt_set_two_button_remote.setText(speed_display_remote + " %");
				remoteSeekbar.setProgress(SPEED);
				textRemoteSeek.setText(Integer.toString(SPEED) + " %");
				twoButtonRemoteSeek_hex = Integer.toHexString(SPEED);
				if (SPEED <= 15) 
					twoButtonRemoteSeek_hex = "0" + twoButtonRemoteSeek_hex;
				String messageTwoButtonRemoteSeek = "#0CS:2,04," + twoButtonRemoteSeek_hex + "\r";
				if (STARBOARD_SELECTED == true) {
					messageTwoButtonRemoteSeek = "#1CS:2,04,"+twoButtonRemoteSeek_hex+"\r";
				}else if (PORT_SELECTED == true) {
					messageTwoButtonRemoteSeek = "#2CS:2,04,"+twoButtonRemoteSeek_hex+"\r";
				}

				if (_sending == false) {
					{
						messageTwoButtonRemoteSeek = messageTwoButtonRemoteSeek.toUpperCase();
						_sending = true;
						sendMessage(messageTwoButtonRemoteSeek);
						_sending=false;
					}
				}        
			}
		});

		// change/update dash remote value

		seek_dash_remote.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			public void onStopTrackingTouch(SeekBar seekBar)
			{

			}
			public void onStartTrackingTouch(SeekBar seekBar)
			{

			}
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser)
			{
				// Dash remote: register 02 of group 2.
				int SPEED = seek_dash_remote.getProgress();
				String speed_display_remote = Integer.toString(SPEED);
				txt_set_dash_remote.setTextColor(Color.WHITE);
				txt_set_dash_remote.setText(speed_display_remote + " %");
				dashRemoteSeek_hex = Integer.toHexString(SPEED);
				if (SPEED <= 15) 
					dashRemoteSeek_hex = "0" + dashRemoteSeek_hex;
				String messageDashRemoteSeek = "#0CS:2,02," + dashRemoteSeek_hex + "\r";
				if (STARBOARD_SELECTED == true) {
					messageDashRemoteSeek = "#1CS:2,02,"+dashRemoteSeek_hex+"\r";
				}else if (PORT_SELECTED == true) {
					messageDashRemoteSeek = "#2CS:2,02,"+dashRemoteSeek_hex+"\r";
				}
				if (_sending == false) {
					{
						messageDashRemoteSeek = messageDashRemoteSeek.toUpperCase();
						_sending = true;
						sendMessage(messageDashRemoteSeek);
						_sending=false;
					}
				}        
			}
		});

		// change/update remote seek value
		
		remoteSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			public void onStopTrackingTouch(SeekBar seekBar)
			{

			}
			
			public void onStartTrackingTouch(SeekBar seekBar)
			{

			}
			
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser)
			{
				// The text is black here, unlike the other labels.
				int SPEED = remoteSeekbar.getProgress();
				String speed_display_remote = Integer.toString(SPEED);
				textRemoteSeek.setTextColor(Color.BLACK);
				textRemoteSeek.setText(speed_display_remote + " %");
				seek_two_button_remote.setProgress(SPEED);
				txt_set_two_button_remote.setText(speed_display_remote+" %");
				remoteSeek_hex = Integer.toHexString(SPEED);
				if (SPEED <= 15) 
					remoteSeek_hex = "0" + remoteSeek_hex;
				String messageRemoteSeek = "#0CS:2,04," + remoteSeek_hex + "\r";
				if (STARBOARD_SELECTED == true) {
					messageRemoteSeek = "#1CS:2,04,"+remoteSeek_hex+"\r";
				}else if (PORT_SELECTED == true) {
					messageRemoteSeek = "#2CS:2,04,"+remoteSeek_hex+"\r";
				}

				if (_sending == false) {
					{
						messageRemoteSeek = messageRemoteSeek.toUpperCase();
						_sending = true;
						sendMessage(messageRemoteSeek);
						_sending=false;
					}
				}        
			}
		});
		

		// taking up value of the remote control

		buttonRemoteUP.setOnTouchListener(new View.OnTouchListener() {

			// While held, the LED image shows on and remoteButton_timer sends manual commands at
			// the remote bar's speed.
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					image_led_on.setVisibility(View.GONE);
					image_led_off.setVisibility(View.VISIBLE);
					remoteButton_timer.cancel();
					return true;
				}else if(event.getAction() == MotionEvent.ACTION_DOWN){

					image_led_on.setVisibility(View.VISIBLE);
					image_led_off.setVisibility(View.GONE);
					_vibrator.vibrate(100);
					updown_remote = "U";
					remoteButton_timer.start();
					return true;                      
				}else
					return false;
			}
		});

		// taking down value
		buttonRemoteDown.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					image_led_on.setVisibility(View.GONE);
					image_led_off.setVisibility(View.VISIBLE);
					remoteButton_timer.cancel();
					return true;
				}else if(event.getAction() == MotionEvent.ACTION_DOWN){

					image_led_on.setVisibility(View.VISIBLE);
					image_led_off.setVisibility(View.GONE);
					_vibrator.vibrate(100);
					updown_remote = "D";
					remoteButton_timer.start();
					return true;                      
				}else
					return false;
			}
		});

		// switch card
		button_left_remote.setOnClickListener(new View.OnClickListener() {
			// Jumps to child 3.
			public void onClick(View arg0) {
	    		main_flipper.setInAnimation(inFromLeftAnimation());
				main_flipper.setOutAnimation(outToRightAnimation());
				main_flipper.setDisplayedChild(3);
			}
		});	

		mSendButtonDown =(Button)findViewById(R.id.button_down);
		mSendButtonDown .setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					mSendButtonDown.setBackgroundResource(R.drawable.down);
					_autoUpDownTimer.cancel();
					return true;
				}else if(event.getAction() == MotionEvent.ACTION_DOWN){
					mSendButtonDown.setBackgroundResource(R.drawable.down_clicked);
					_vibrator.vibrate(100);
					updown = "D";
					_autoUpDownTimer.start();
					return true;
				}else
					return false;
			}
		});

		// progress bar for loading
		progress_loading_new = (ProgressBar) findViewById (R.id.progressBar_loading_new);
		// Looked up before the service is created at the end, so state-change handling finds them
		// set.
		text_loading_new = (TextView) findViewById (R.id.textView_loading_new);
		Progress_connecting = (ProgressBar) findViewById (R.id.progressBar_connected);
		Progress_firmware_update_da = (ProgressBar) findViewById (R.id.progressBar_connected_da);
		Progress_firmware_update_main = (ProgressBar) findViewById (R.id.progressBar_firmware_main);
		Progress_connecting_dl = (ProgressBar) findViewById (R.id.progressBar_connected_dl);
		text_connecting = (TextView) findViewById (R.id.connecting_text);
		text_firmware_update_da = (TextView) findViewById (R.id.firmware_update_text_da);
		text_firmware_update_main = (TextView) findViewById (R.id.text_firmware_update);
		text_connecting_dl = (TextView) findViewById (R.id.connecting_text_dl);

		// buttons that connect either Single, Starboard or Port

		mAutoManual = (Button)findViewById(R.id.automanual);
		mPort = (Button)findViewById(R.id.button_p);
		mStarboard = (Button)findViewById(R.id.button_s);
		mSingle = (Button)findViewById(R.id.button_single);
		mBoth = (Button)findViewById(R.id.button_both);
		mSeekBar = (SeekBar)findViewById(R.id.seekBar1);


		// True unless no binding is stored, which is checked just below.
		not_first_time = true;

		// check for the database
		SQLiteDatabase db_single = openOrCreateDatabase("powerpole_device_list.db", MODE_PRIVATE, null);		
		// The structure check runs before any query on this file.
		Database.insureDBStructure(db_single);
		// No stored binding means nothing was connected before, so only mSingle shows.
		String count_rows = "SELECT * FROM powerpole_bindselected;";
		Cursor count_cur = db_single.rawQuery(count_rows,null);
		int count_row = count_cur.getCount();
		count_cur.close();
		if (count_row <= 0) {
			mSingle.setVisibility(View.VISIBLE);
			not_first_time = false;
		}else {
			// With several bound rows, the last one picks the mode: SINGLE, or PORT or STARBOARD
			// for pair mode.
			String assign_option = "select selected from powerpole_bindselected where checkselected='1';";			
			Cursor single = db_single.rawQuery(assign_option,null);
			if(single.moveToFirst()){
				do{
					assign_option = single.getString(single.getColumnIndex("selected"));
				}while(single.moveToNext());
				if (assign_option.equals("SINGLE") ) {
					mSingle_show = true;
					mPort_show = false;
				}
				if (assign_option.equals("PORT") ||assign_option.equals("STARBOARD")) {

					mPort_show = true;
					mSingle_show = false;
				}
			}
			single.close();
		}
		db_single.close();    	

		mPort = (Button)findViewById(R.id.button_p);
		// Marks the port side for later commands and connects the PORT-bound device unless it is
		// already connected.
		mPort.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mPort.setBackgroundResource(R.drawable.p_clicked);
				mStarboard.setBackgroundResource(R.drawable.s);
				mBoth.setBackgroundResource(R.drawable.both);
				PORT_SELECTED = true;
				STARBOARD_SELECTED = false;
				BOTH_SELECTED = false;
				_vibrator.vibrate(100);
				SQLiteDatabase db_port = openOrCreateDatabase("powerpole_device_list.db", MODE_PRIVATE, null);		
				Database.insureDBStructure(db_port);
				String count_rows = "SELECT * FROM powerpole_bindselected;";
				Cursor count_cur = db_port.rawQuery(count_rows,null);
				int count_row = count_cur.getCount();
				count_cur.close();
				db_port.close();
				// No binding at all: a toast, and nothing to connect.
				if (count_row <= 0) {
					Toast.makeText(BluetoothChat.this,"First Assign the Power pole from Bluetooth Options from Menu",Toast.LENGTH_SHORT).show();
				}else {
					String selectedName_port = null;
					String selectedAddress_port = null;
					SQLiteDatabase db_port_1 = openOrCreateDatabase("powerpole_device_list.db", MODE_PRIVATE, null);		
					Database.insureDBStructure(db_port_1);
					String check_device_port = "select name_bind from powerpole_bindselected where selected='PORT' AND checkselected='1';";
					Cursor check_dev_port= db_port_1.rawQuery(check_device_port,null);
					int rowcount = check_dev_port.getCount();
					if (rowcount <= 0) {
						check_dev_port.close();			
						db_port_1.close();
						Toast.makeText(BluetoothChat.this, "You have not assigned PORT for any Power-pole", Toast.LENGTH_LONG).show();
					}else {
						if (check_dev_port.moveToFirst()) {
							do{
								selectedName_port = check_dev_port.getString(check_dev_port.getColumnIndex("name_bind"));		
							}while(check_dev_port.moveToNext());
						}
						// The bound name maps to an address through the stored device list; the
						// last matching row wins.
						Cursor check_dev_port_address = db_port_1.rawQuery("select address from powerpole_devicelist where name=?;",
								new String[] { String.valueOf(selectedName_port) });
						int row_count_2 = check_dev_port_address.getCount();
						if (row_count_2 <= 0) {
							check_dev_port.close();
							check_dev_port_address.close();			
							db_port_1.close();
							Toast.makeText(BluetoothChat.this, "You have not assigned PORT for any Power-pole", Toast.LENGTH_LONG).show();								
						}else {
							if (check_dev_port_address.moveToFirst()) {
								do{
									selectedAddress_port = check_dev_port_address.getString(check_dev_port_address.getColumnIndex("address"));		
								}while(check_dev_port_address.moveToNext());
							}
							check_dev_port_address.close();
							BluetoothDevice portdevice = mBluetoothAdapter.getRemoteDevice(selectedAddress_port);
							if (mChatService.portConnectionDone == false 
									|| mChatService.getState(BluetoothChatService.BT_SOCKET_DEVICE.PORT) != BluetoothChatService.STATE_CONNECTED) 
							{
								mChatService.isSingle = false;
								mChatService.isPort = true;
								mChatService.isStarboard = false;
								if (selectedName_port.length() > 12) {
									selectedName_port = selectedName_port.substring(0, 12);
								}
								// The label reads port name, slash, starboard name. With "/Bravo"
								// (or "Alpha/Bravo") already shown, port "Alpha" gives "Alpha/Bravo".
								if (mChatService.starboardConnectionDone == true) {
									_displayDevicePowerPole = selectedName_port+_displayDevicePowerPole.substring(Math.max(0, _displayDevicePowerPole.indexOf("/")));
								}
								else
									_displayDevicePowerPole = selectedName_port;
								mChatService.connect(portdevice,BluetoothChatService.BT_SOCKET_DEVICE.PORT);
							}
							check_dev_port.close();			
							db_port_1.close();
						}
					}
				}

			}
		});
		mStarboard = (Button)findViewById(R.id.button_s);
		// Marks the starboard side and connects the STARBOARD-bound device unless it is already
		// connected.
		mStarboard.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				mPort.setBackgroundResource(R.drawable.p);
				mStarboard.setBackgroundResource(R.drawable.s_clicked);
				mBoth.setBackgroundResource(R.drawable.both);
				PORT_SELECTED = false;
				STARBOARD_SELECTED = true;
				BOTH_SELECTED = false;
				_vibrator.vibrate(100);
				SQLiteDatabase db_starboard = openOrCreateDatabase("powerpole_device_list.db", MODE_PRIVATE, null);		
				Database.insureDBStructure(db_starboard);
				String count_rows = "SELECT * FROM powerpole_bindselected;";
				Cursor count_cur = db_starboard.rawQuery(count_rows,null);
				int count_row = count_cur.getCount();
				count_cur.close();
				db_starboard.close();
				if (count_row <= 0) {
					Toast.makeText(BluetoothChat.this,"First Assign the Power pole from Bluetooth Options from Menu",Toast.LENGTH_SHORT).show();
				}else {
					String selectedName_starboard = null;
					String selectedAddress_starboard = null;
					SQLiteDatabase db_starboard_00 = openOrCreateDatabase("powerpole_device_list.db", MODE_PRIVATE, null);		
					Database.insureDBStructure(db_starboard_00);
					String check_device_port = "select name_bind from powerpole_bindselected where selected='STARBOARD' AND checkselected='1';";
					Cursor check_dev_port= db_starboard_00.rawQuery(check_device_port,null);
					int rowcount = check_dev_port.getCount();
					if (rowcount <= 0) {
						check_dev_port.close();			
						db_starboard_00.close();
						Toast.makeText(BluetoothChat.this, "You have not assigned STARBOARD for any Power-pole", Toast.LENGTH_LONG).show();
					}else {
						if (check_dev_port.moveToFirst()) {
							do{
								selectedName_starboard = check_dev_port.getString(check_dev_port.getColumnIndex("name_bind"));
							}while(check_dev_port.moveToNext());
						}
						Cursor check_dev_starboard_address = db_starboard_00.rawQuery("select address from powerpole_devicelist where name=?;",
								new String[] { String.valueOf(selectedName_starboard) });
						if (check_dev_starboard_address.getCount() <= 0) {
							check_dev_port.close();
							check_dev_starboard_address.close();
							db_starboard_00.close();
							Toast.makeText(BluetoothChat.this, "You have not assigned STARBOARD for any Power-pole", Toast.LENGTH_LONG).show();
						}else {
							if (check_dev_starboard_address.moveToFirst()) {
								do{
									selectedAddress_starboard = check_dev_starboard_address.getString(check_dev_starboard_address.getColumnIndex("address"));		
								}while(check_dev_starboard_address.moveToNext());
							}
							check_dev_starboard_address.close();
							db_starboard_00.close();
							BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(selectedAddress_starboard);

							if ((mChatService.starboardConnectionDone == false || mChatService.getState(BluetoothChatService.BT_SOCKET_DEVICE.STARBOARD) != BluetoothChatService.STATE_CONNECTED) ) 
							{
								mChatService.isSingle = false;
								mChatService.isPort = false;
								mChatService.isStarboard = true;
								if (selectedName_starboard.length()> 12) {
									selectedName_starboard = selectedName_starboard.substring(0, 12);
								}
								if (mChatService.portConnectionDone == true) {
									// With "Alpha" (or "Alpha/Bravo") already shown for port,
									// starboard "Bravo" gives "Alpha/Bravo". Without a port
									// connection the label is "/Bravo".
									_displayDevicePowerPole = _displayDevicePowerPole.split("/")[0] + "/" + selectedName_starboard;
								}
								else 
									_displayDevicePowerPole = "/" + selectedName_starboard;
								mChatService.connect(device,BluetoothChatService.BT_SOCKET_DEVICE.STARBOARD);
							}
							check_dev_port.close();	
							db_starboard_00.close();
						}
					}
				}
			}
		});
		mBoth = (Button)findViewById(R.id.button_both);
		// Only marks both sides; commands then start with "#0", as with no selection.
		mBoth.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {			

				_vibrator.vibrate(100);

				mPort.setBackgroundResource(R.drawable.p);
				mStarboard.setBackgroundResource(R.drawable.s);
				mBoth.setBackgroundResource(R.drawable.both_clicked);

				PORT_SELECTED = false;
				STARBOARD_SELECTED = false;
				BOTH_SELECTED = true;
			}
		});
		mSingle = (Button)findViewById(R.id.button_single);
		// Clears the side marks and connects the SINGLE-bound device unless the single socket is
		// already connected.
		mSingle.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			public void onClick(View v) {
				PORT_SELECTED = false;
				STARBOARD_SELECTED = false;
				BOTH_SELECTED = false;
				mSingle.setBackgroundDrawable(singlePressedXml);

				_vibrator.vibrate(100);

				SQLiteDatabase db = openOrCreateDatabase("powerpole_device_list.db", MODE_PRIVATE, null);		
				Database.insureDBStructure(db);
				String count_rows = "SELECT * FROM powerpole_bindselected;";
				Cursor count_cur = db.rawQuery(count_rows,null);
				int count_row = count_cur.getCount();
				count_cur.close();
				db.close();
				if (count_row <= 0) {
					Toast.makeText(BluetoothChat.this,"First Assign the Power pole from Bluetooth Options from Menu",Toast.LENGTH_SHORT).show();
				}else {
					String selectedName_single = null;
					String selectedAddress_single = null;
					SQLiteDatabase db_single_1 = openOrCreateDatabase("powerpole_device_list.db", MODE_PRIVATE, null);		
					Database.insureDBStructure(db_single_1);
					String check_device_single = "select name_bind from powerpole_bindselected where selected='SINGLE' AND checkselected='1';";
					Cursor check_dev_single= db_single_1.rawQuery(check_device_single,null);
					int rowcount = check_dev_single.getCount();
					if (rowcount <= 0) {
						db_single_1.close();
						check_dev_single.close();
						Toast.makeText(BluetoothChat.this, "You have not assigned SINGLE for any Power-pole", Toast.LENGTH_LONG).show();
					}else {
						if (check_dev_single.moveToFirst()) {
							do{
								selectedName_single = check_dev_single.getString(check_dev_single.getColumnIndex("name_bind"));		
							}while(check_dev_single.moveToNext());
						}
						// The bound name, not the user-defined one, goes to the title.
						_displayDevicePowerPole = selectedName_single;
						Cursor check_dev_single_address = db_single_1.rawQuery("select address from powerpole_devicelist where name=?;",
								new String[] { String.valueOf(selectedName_single) });
						int row_count_6 = check_dev_single_address.getCount();
						if (row_count_6 <= 0) {
							check_dev_single_address.close();
							check_dev_single.close();
							db_single_1.close();
							Toast.makeText(BluetoothChat.this, "You have not assigned SINGLE for any Power-pole", Toast.LENGTH_LONG).show();
						}else {
							if (check_dev_single_address.moveToFirst()) {
								do{
									selectedAddress_single = check_dev_single_address.getString(check_dev_single_address.getColumnIndex("address"));		
								}while(check_dev_single_address.moveToNext());
							}
							check_dev_single_address.close();

							BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(selectedAddress_single);
							if ((mChatService.isSingle == false || mChatService.getState(BluetoothChatService.BT_SOCKET_DEVICE.SINGLE) != BluetoothChatService.STATE_CONNECTED)) 
							{
								mChatService.isSingle = true;
								mChatService.isPort = false;
								mChatService.isStarboard = false;
								mChatService.connect(device,BluetoothChatService.BT_SOCKET_DEVICE.SINGLE);
							}
							check_dev_single.close();
							db_single_1.close();
						}

					}

				}
			}
		});

		// Sends register 08 of group 0 on every change, shows the saving text and restarts the
		// timer that hides it.
		mMotorLeftSeeBar_cc.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar arg0) {

			}

			public void onStartTrackingTouch(SeekBar arg0) {

			}

			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) { 

				motor_left_speed_cc = mMotorLeftSeeBar_cc.getProgress();
				int temp = motor_left_speed_cc;
				String speed = Integer.toString(temp);
				mMotorSeekValueText_left_cc.setTextColor(Color.WHITE);
				mMotorSeekValueText_left_cc.setText(speed + " %");
				speed_motor_can_hex_cc = Integer.toHexString(temp);
				if (temp <= 15) 
					speed_motor_can_hex_cc = "0" + speed_motor_can_hex_cc;
				String messageMotorCanSpeed = "#0CS:0,08," + speed_motor_can_hex_cc + "\r" ;
				if (STARBOARD_SELECTED == true) {
					messageMotorCanSpeed = "#1CS:0,08,"+speed_motor_can_hex_cc+"\r";
				}else if (PORT_SELECTED == true) {
					messageMotorCanSpeed = "#2CS:0,08,"+speed_motor_can_hex_cc+"\r";
				}
				
				if (_sending == false) {
					{
						text_saving_motor_can.setVisibility(View.VISIBLE);
						messageMotorCanSpeed = messageMotorCanSpeed.toUpperCase();
						_sending = true;
						sendMessage(messageMotorCanSpeed);
						_sending=false;
					}
				}                
				// Cancel then start keeps the label up 3 s after the last change rather than the
				// first.
				_savingTextTimer.cancel();
				_savingTextTimer.start();
			}
		});

		mHardRadio_cc = (RadioButton)findViewById(R.id.radio_hard);
		mHardRadio_cc.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {

				// Bottom codes: hard sends 02, soft 01 and auto 00 to register 01 of group 0.
				bottom_sensing_value_cc = "02";
				String messageBottomHard = "#0CS:0,01,02" + "\r" ;
				if (STARBOARD_SELECTED == true) {
					messageBottomHard = "#1CS:0,01,02"+"\r";
				}else if (PORT_SELECTED == true) {
					messageBottomHard = "#2CS:0,01,02"+"\r";
				}
				
				if (_sending == false) {
					{
						text_saving_bottom.setVisibility(View.VISIBLE);
						messageBottomHard = messageBottomHard.toUpperCase();
						_sending = true;
						sendMessage(messageBottomHard);
						_sending=false;
					}
				}
				_savingTextTimer.cancel();
				_savingTextTimer.start();
			}
		});

		mSoftRadio_cc = (RadioButton)findViewById(R.id.radio_soft);
		mSoftRadio_cc.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
				bottom_sensing_value_cc = "01";
				String messageBottomSoft = "#0CS:0,01,01" + "\r" ;
				if (STARBOARD_SELECTED == true) {
					messageBottomSoft = "#1CS:0,01,01"+"\r";
				}else if (PORT_SELECTED == true) {
					messageBottomSoft = "#2CS:0,01,01"+"\r";
				}
				
				if (_sending == false) {
					{
						messageBottomSoft= messageBottomSoft.toUpperCase();
						text_saving_bottom.setVisibility(View.VISIBLE);
						_sending = true;
						sendMessage(messageBottomSoft);
						_sending=false;
					}
				}
				_savingTextTimer.cancel();
				_savingTextTimer.start();
			}
		});
		mAutoRadio_cc = (RadioButton)findViewById(R.id.radio_auto);
		mAutoRadio_cc.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
				bottom_sensing_value_cc = "00";
				String messageBottomAuto = "#0CS:0,01,00" + "\r" ;
				if (STARBOARD_SELECTED == true) {
					messageBottomAuto = "#1CS:0,01,00"+"\r";
				}else if (PORT_SELECTED == true) {
					messageBottomAuto = "#2CS:0,01,00"+"\r";
				}

				if (_sending == false) {
					{
						messageBottomAuto = messageBottomAuto.toUpperCase();
						text_saving_bottom.setVisibility(View.VISIBLE);
						_sending = true;
						sendMessage(messageBottomAuto);
						_sending=false;
					}
				}
				_savingTextTimer.cancel();
				_savingTextTimer.start();
			} 
		});

		// Starts from whichever radio the layout left checked.
		if (mAutoRadio_cc.isChecked()) {
			bottom_sensing_value_cc = "00";
		}else if(mSoftRadio_cc.isChecked()){
			bottom_sensing_value_cc = "01";
		}else if(mHardRadio_cc.isChecked()){
			bottom_sensing_value_cc = "02";
		}

		hybernation_seek_cc.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStartTrackingTouch(SeekBar arg0) {

			}

			public void onStopTrackingTouch(SeekBar arg0) {

			}

			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) { 

				// Hours are sent as they are in register 09, so 10 gives "0a", upper-cased to
				// "0A".
				hybernation_int_cc = hybernation_seek_cc.getProgress();
				String temp = Integer.toString(hybernation_int_cc);
				hybernation_set_text_cc.setTextColor(Color.WHITE);
				hybernation_set_text_cc.setText(temp +" hr");
				hybernation_hex_cc = Integer.toHexString(hybernation_int_cc);
				if (hybernation_int_cc <= 15) 
					hybernation_hex_cc = "0" + hybernation_hex_cc;
				hybernation_writing_string_cc = hybernation_hex_cc;
				String messageHybernation = "#0CS:0,09," + hybernation_hex_cc + "\r" ;
				if (STARBOARD_SELECTED == true) {
					messageHybernation = "#1CS:0,09,"+hybernation_hex_cc+"\r";
				}else if (PORT_SELECTED == true) {
					messageHybernation = "#2CS:0,09,"+hybernation_hex_cc+"\r";
				}
				
				if (_sending == false) {
					{
						text_saving_hyber.setVisibility(View.VISIBLE);
						messageHybernation = messageHybernation.toUpperCase();
						_sending = true;
						sendMessage(messageHybernation);
						_sending=false;
					}
				}
				_savingTextTimer.cancel();
				_savingTextTimer.start();
			}
		});

		ramp_up_seek_cc.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar arg0) {

			}

			public void onStartTrackingTouch(SeekBar arg0) {

			}

			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) { 


				// Progress p shows as p*10+200 and is sent as p+20 in register 11, so p=10 shows
				// "300" and sends 30 as "1E".
				ramp_up_int_cc = ramp_up_seek_cc.getProgress();
				String temp = Integer.toString(ramp_up_int_cc * 10 + 200);
				ramp_up_set_text_cc.setTextColor(Color.WHITE);
				ramp_up_set_text_cc.setText(temp);
				int temp_int = (ramp_up_int_cc * 10 + 200)/10;
				ramp_up_hex_cc = Integer.toHexString(temp_int);
				if (temp_int <= 15) 
					ramp_up_hex_cc = "0" + ramp_up_hex_cc;
				ramp_up_writing_string_cc = ramp_up_hex_cc;
				String messageRampUp = "#0CS:0,11," + ramp_up_hex_cc + "\r" ;
				if (STARBOARD_SELECTED == true) {
					messageRampUp = "#1CS:0,11,"+ramp_up_hex_cc+"\r";
				}else if (PORT_SELECTED == true) {
					messageRampUp = "#2CS:0,11,"+ramp_up_hex_cc+"\r";
				}

				if (_sending == false) {
					{
						text_saving_ramp_up.setVisibility(View.VISIBLE);
						messageRampUp = messageRampUp.toUpperCase();
						_sending = true;
						sendMessage(messageRampUp);
						_sending=false;
					}
				}
				_savingTextTimer.cancel();
				_savingTextTimer.start();

			}
		});

		ramp_down_seek_cc.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStartTrackingTouch(SeekBar arg0) {

			}

			public void onStopTrackingTouch(SeekBar arg0) {

			}


			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) { 


				// Ramp down uses the same mapping in register 12.
				ramp_down_int_cc = ramp_down_seek_cc.getProgress();
				String temp = Integer.toString(ramp_down_int_cc * 10 + 200);
				ramp_down_set_text_cc.setTextColor(Color.WHITE);
				ramp_down_set_text_cc.setText(temp);
				int temp_int = (ramp_down_int_cc * 10 + 200)/10;
				ramp_down_hex_cc = Integer.toHexString(temp_int);
				if (temp_int <= 15) 
					ramp_down_hex_cc = "0" + ramp_down_hex_cc;
				ramp_down_writing_string_cc = ramp_down_hex_cc;
				String messageRampDown = "#0CS:0,12," + ramp_down_hex_cc + "\r" ;
				if (STARBOARD_SELECTED == true) {
					messageRampDown = "#1CS:0,12,"+ramp_down_hex_cc+"\r";
				}else if (PORT_SELECTED == true) {
					messageRampDown = "#2CS:0,12,"+ramp_down_hex_cc+"\r";
				}

				if (_sending == false) {
					{
						messageRampDown = messageRampDown.toUpperCase();
						text_saving_rampdown.setVisibility(View.VISIBLE);
						_sending = true;
						sendMessage(messageRampDown);
						_sending=false;
					}
				}
				_savingTextTimer.cancel();
				_savingTextTimer.start();
			}
		});

		sensitivity_up_seek_cc.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar arg0) {

			}

			public void onStartTrackingTouch(SeekBar arg0) {

			}

			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) { 
				// Progress p is shown and sent as p+1 in register 13, so p=0 sends "01".
				sensitivity_up_int_cc = sensitivity_up_seek_cc.getProgress();
				int temp_int = sensitivity_up_int_cc + 1;
				String temp = Integer.toString(temp_int);
				sensitivity_up_set_text_cc.setTextColor(Color.WHITE);
				sensitivity_up_set_text_cc.setText(temp);
				sensitivity_up_hex_cc = Integer.toHexString(temp_int);
				if (temp_int <= 15) 
					sensitivity_up_hex_cc = "0" + sensitivity_up_hex_cc;
				sensitivity_up_writing_str = sensitivity_up_hex_cc;
				String messageSensitivityUp = "#0CS:0,13," + sensitivity_up_hex_cc + "\r" ;
				if (STARBOARD_SELECTED == true) {
					messageSensitivityUp = "#1CS:0,13,"+sensitivity_up_hex_cc+"\r";
				}else if (PORT_SELECTED == true) {
					messageSensitivityUp = "#2CS:0,13,"+sensitivity_up_hex_cc+"\r";
				}

				if (_sending == false) {
					{
						text_saving_sensitivity_up.setVisibility(View.VISIBLE);
						messageSensitivityUp = messageSensitivityUp.toUpperCase();
						_sending = true;
						sendMessage(messageSensitivityUp);
						_sending=false;
					}
				}
				_savingTextTimer.cancel();
				_savingTextTimer.start();
			}
		});

		sensitivity_down_seek_cc.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			public void onStartTrackingTouch(SeekBar arg0) {

			}

			public void onStopTrackingTouch(SeekBar arg0) {

			}


			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) { 

				// Same mapping in register 14.
				sensitivity_down_int_cc = sensitivity_down_seek_cc.getProgress();
				int temp_int = sensitivity_down_int_cc + 1;
				String temp = Integer.toString(temp_int);
				sensitivity_down_set_text_cc.setTextColor(Color.WHITE);
				sensitivity_down_set_text_cc.setText(temp);
				sensitivity_down_hex_cc = Integer.toHexString(temp_int);
				if (temp_int <= 15) 
					sensitivity_down_hex_cc = "0" + sensitivity_down_hex_cc;
				sensitivity_down_writing_str = sensitivity_down_hex_cc;
				String messageSensitivityDown = "#0CS:0,14," + sensitivity_down_hex_cc + "\r" ;
				if (STARBOARD_SELECTED == true) {
					messageSensitivityDown = "#1CS:0,14,"+sensitivity_down_hex_cc+"\r";
				}else if (PORT_SELECTED == true) {
					messageSensitivityDown = "#2CS:0,14,"+sensitivity_down_hex_cc+"\r";
				}

				if (_sending == false) {
					{
						text_saving_sensitivity_down.setVisibility(View.VISIBLE);
						messageSensitivityDown = messageSensitivityDown.toUpperCase();
						_sending = true;
						sendMessage(messageSensitivityDown);
						_sending=false;
					}
				}
				_savingTextTimer.cancel();
				_savingTextTimer.start();
			}
		});

		// This button and the title below toggle the same section; isShown is also false when any
		// parent is hidden.
		show_motor_can_switch.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {

				if (mMotorLeftSeeBar_cc.isShown() == true) {
					mMotorLeftSeeBar_cc.setVisibility(View.GONE);
					mMotorSeekValueText_left_cc.setVisibility(View.GONE);
				}else{
					mMotorLeftSeeBar_cc.setVisibility(View.VISIBLE);
					mMotorSeekValueText_left_cc.setVisibility(View.VISIBLE);

				}
			}
		});

		title_motor_can_switch.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {

				if (mMotorLeftSeeBar_cc.isShown() == true) {
					mMotorLeftSeeBar_cc.setVisibility(View.GONE);
					mMotorSeekValueText_left_cc.setVisibility(View.GONE);
				}else{
					mMotorLeftSeeBar_cc.setVisibility(View.VISIBLE);
					mMotorSeekValueText_left_cc.setVisibility(View.VISIBLE);

				}
			}
		});

		show_bottom_type.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {

				if (radio_group.isShown() == true) {
					radio_group.setVisibility(View.GONE);
				}else{
					radio_group.setVisibility(View.VISIBLE);
				}
			}
		});

		title_bottom_type.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {

				if (radio_group.isShown() == true) {
					radio_group.setVisibility(View.GONE);
				}else{
					radio_group.setVisibility(View.VISIBLE);
				}
			}
		});

		show_hybernation.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {

				if (hybernation_seek_cc.isShown() == true) {
					hybernation_seek_cc.setVisibility(View.GONE);
					show_text_hybernation_1.setVisibility(View.GONE);
					show_text_hybernation_2.setVisibility(View.GONE);
					hybernation_set_text_cc.setVisibility(View.GONE);
				}else{
					hybernation_seek_cc.setVisibility(View.VISIBLE);
					show_text_hybernation_1.setVisibility(View.VISIBLE);
					show_text_hybernation_2.setVisibility(View.VISIBLE);
					hybernation_set_text_cc.setVisibility(View.VISIBLE);

				}
			}

		});

		title_hybernation.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {

				if (hybernation_seek_cc.isShown() == true) {
					hybernation_seek_cc.setVisibility(View.GONE);
					show_text_hybernation_1.setVisibility(View.GONE);
					show_text_hybernation_2.setVisibility(View.GONE);
					hybernation_set_text_cc.setVisibility(View.GONE);
				}else{
					hybernation_seek_cc.setVisibility(View.VISIBLE);
					show_text_hybernation_1.setVisibility(View.VISIBLE);
					show_text_hybernation_2.setVisibility(View.VISIBLE);
					hybernation_set_text_cc.setVisibility(View.VISIBLE);

				}
			}

		});

		show_ramp_up.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {

				if (ramp_up_seek_cc.isShown() == true) {
					ramp_up_seek_cc.setVisibility(View.GONE);
					ramp_up_set_text_cc.setVisibility(View.GONE);
					show_text_ramp_up_1.setVisibility(View.GONE);
					show_text_ramp_up_2.setVisibility(View.GONE);
				}else{
					ramp_up_seek_cc.setVisibility(View.VISIBLE);
					ramp_up_set_text_cc.setVisibility(View.VISIBLE);
					show_text_ramp_up_1.setVisibility(View.VISIBLE);
					show_text_ramp_up_2.setVisibility(View.VISIBLE);
				}
			}

		});

		title_ramp_up.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {

				if (ramp_up_seek_cc.isShown() == true) {
					ramp_up_seek_cc.setVisibility(View.GONE);
					ramp_up_set_text_cc.setVisibility(View.GONE);
					show_text_ramp_up_1.setVisibility(View.GONE);
					show_text_ramp_up_2.setVisibility(View.GONE);
				}else{
					ramp_up_seek_cc.setVisibility(View.VISIBLE);
					ramp_up_set_text_cc.setVisibility(View.VISIBLE);
					show_text_ramp_up_1.setVisibility(View.VISIBLE);
					show_text_ramp_up_2.setVisibility(View.VISIBLE);
				}
			}

		});

		show_ramp_down.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {

				if (ramp_down_seek_cc.isShown() == true) {
					ramp_down_seek_cc.setVisibility(View.GONE);
					ramp_down_set_text_cc.setVisibility(View.GONE);
					show_text_ramp_down_1.setVisibility(View.GONE);
					show_text_ramp_down_2.setVisibility(View.GONE);
				}else{
					ramp_down_seek_cc.setVisibility(View.VISIBLE);
					ramp_down_set_text_cc.setVisibility(View.VISIBLE);
					show_text_ramp_down_1.setVisibility(View.VISIBLE);
					show_text_ramp_down_2.setVisibility(View.VISIBLE);
				}
			}

		});

		title_ramp_down.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {

				if (ramp_down_seek_cc.isShown() == true) {
					ramp_down_seek_cc.setVisibility(View.GONE);
					ramp_down_set_text_cc.setVisibility(View.GONE);
					show_text_ramp_down_1.setVisibility(View.GONE);
					show_text_ramp_down_2.setVisibility(View.GONE);
				}else{
					ramp_down_seek_cc.setVisibility(View.VISIBLE);
					ramp_down_set_text_cc.setVisibility(View.VISIBLE);
					show_text_ramp_down_1.setVisibility(View.VISIBLE);
					show_text_ramp_down_2.setVisibility(View.VISIBLE);
				}
			}

		});


		show_sensitivity_up.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {

				if (sensitivity_up_seek_cc.isShown() == true) {
					sensitivity_up_seek_cc.setVisibility(View.GONE);
					sensitivity_up_set_text_cc.setVisibility(View.GONE);
					show_text_sensitivity_up_1.setVisibility(View.GONE);
					show_text_sensitivity_up_2.setVisibility(View.GONE);
				}else{
					sensitivity_up_seek_cc.setVisibility(View.VISIBLE);
					sensitivity_up_set_text_cc.setVisibility(View.VISIBLE);
					show_text_sensitivity_up_1.setVisibility(View.VISIBLE);
					show_text_sensitivity_up_2.setVisibility(View.VISIBLE);
				}
			}

		});

		title_sensitivity_up.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {

				if (sensitivity_up_seek_cc.isShown() == true) {
					sensitivity_up_seek_cc.setVisibility(View.GONE);
					sensitivity_up_set_text_cc.setVisibility(View.GONE);
					show_text_sensitivity_up_1.setVisibility(View.GONE);
					show_text_sensitivity_up_2.setVisibility(View.GONE);
				}else{
					sensitivity_up_seek_cc.setVisibility(View.VISIBLE);
					sensitivity_up_set_text_cc.setVisibility(View.VISIBLE);
					show_text_sensitivity_up_1.setVisibility(View.VISIBLE);
					show_text_sensitivity_up_2.setVisibility(View.VISIBLE);
				}
			}

		});

		show_sensitivity_down.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {

				if (sensitivity_down_seek_cc.isShown() == true) {
					sensitivity_down_seek_cc.setVisibility(View.GONE);
					sensitivity_down_set_text_cc.setVisibility(View.GONE);
					show_text_sensitivity_down_1.setVisibility(View.GONE);
					show_text_sensitivity_down_2.setVisibility(View.GONE);
				}else{
					sensitivity_down_seek_cc.setVisibility(View.VISIBLE);
					sensitivity_down_set_text_cc.setVisibility(View.VISIBLE);
					show_text_sensitivity_down_1.setVisibility(View.VISIBLE);
					show_text_sensitivity_down_2.setVisibility(View.VISIBLE);
				}
			}

		});

		title_sensitivity_down.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {

				if (sensitivity_down_seek_cc.isShown() == true) {
					sensitivity_down_seek_cc.setVisibility(View.GONE);
					sensitivity_down_set_text_cc.setVisibility(View.GONE);
					show_text_sensitivity_down_1.setVisibility(View.GONE);
					show_text_sensitivity_down_2.setVisibility(View.GONE);
				}else{
					sensitivity_down_seek_cc.setVisibility(View.VISIBLE);
					sensitivity_down_set_text_cc.setVisibility(View.VISIBLE);
					show_text_sensitivity_down_1.setVisibility(View.VISIBLE);
					show_text_sensitivity_down_2.setVisibility(View.VISIBLE);
				}
			}

		});

		// The button and the title both jump to child 6.
		show_remote_max_speed.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
	    		main_flipper.setInAnimation(inFromRightAnimation());
				main_flipper.setOutAnimation(outToLeftAnimation());
				main_flipper.setDisplayedChild(6);
			}

		});

		title_remote_max_speed.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
	    		main_flipper.setInAnimation(inFromRightAnimation());
				main_flipper.setOutAnimation(outToLeftAnimation());
				main_flipper.setDisplayedChild(6);
			}

		});

		// Returns to child 3 and shows the saving text for 3 seconds.
		btn_back_remote_max_speed.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				main_flipper.setInAnimation(inFromLeftAnimation());
				main_flipper.setOutAnimation(outToRightAnimation());
				main_flipper.setDisplayedChild(3);
				text_saving_remote_max_settings.setVisibility(View.VISIBLE);
				_savingTextTimer.start();
			}
		});

		// Initialize the BluetoothChatService to perform bluetooth connections
		mChatService = new BluetoothChatService(this, mHandler);
	}
	
	/**
	 * Created with the activity on the main thread, so UpdateUIProgressBars can post view changes
	 * to it from its worker thread.
	 */
	private final Handler _UIThreadHandler = new Handler();

    /**
     * Holds the views for one user-defined name. hasBeenEdited is not set by the constructor, so
     * it starts false. It marks rows saved since the table was
     * built, which multiple-empty mode uses to pick the next row.
     */
    private class UserDefinedNameControl {
        public TextView textView;
        public EditText editText;
        public ImageView iconImageView;
        public Button saveButton;
        public boolean hasBeenEdited;

        public UserDefinedNameControl(TextView textView, EditText editText, ImageView imageView, Button saveButton) {
            this.textView = textView;
            this.editText = editText;
            this.iconImageView = imageView;
            this.saveButton = saveButton;
        }
    }
	
	//For knowing if name editing is in progress or not
	private boolean _inNameEdit = false;
	/**
	 * On when more than one row was built with an empty name; each Save then opens the next empty,
	 * unsaved row until none is left.
	 */
	private boolean _multipleEmptyUserDefinedNamesMode = false;
	
	/**
	 * Return the value of a node.
	 */
	public static String getCharacterDataFromElement(Element e) {
		// Only the first child is read; when it isn't character data, the result is "".
		Node child = (Node) e.getFirstChild();
		String data = "";
		if (child instanceof CharacterData) {
			CharacterData cd = (CharacterData) child;
			data = cd.getData();
		}
		return data;
	}
	
	/** Called when the activity is paused. */
	@Override
	public synchronized void onPause()
	{
		super.onPause();
	}
	
	/** Called to stop the activity (but is not destroyed yet). */
	@Override
	public void onStop()
	{
		super.onStop();
	}
	
	/** Called at the end of the full lifetime. */
	@Override
	public void onDestroy()
	{
		// Stops all service connections and any discovery when the activity ends.
		super.onDestroy();
		// Stop the Bluetooth chat services
		if (mChatService != null)
			mChatService.stop();

		if (_bluetoothAdapter != null)
		{
			_bluetoothAdapter.cancelDiscovery();
		}
	}
	
	/**
	 * Sends a message.
	 * 
	 * @param message
	 *            A string of text to send.
	 */
	public void sendMessage(String message)
	{
		// Check that we're actually connected before trying anything
		boolean state_connected = false;
		
		// In port/starboard mode, either side being connected is enough.
		if(mChatService.isSingle){
			if(mChatService.getState(BluetoothChatService.BT_SOCKET_DEVICE.SINGLE) == BluetoothChatService.STATE_CONNECTED) {
				state_connected =true;
			}
		}
		else {
			if(mChatService.isPort || mChatService.isStarboard) {
				if(mChatService.getState(BluetoothChatService.BT_SOCKET_DEVICE.PORT) == BluetoothChatService.STATE_CONNECTED) {
					state_connected = true;
				} else if(mChatService.getState(BluetoothChatService.BT_SOCKET_DEVICE.STARBOARD) == BluetoothChatService.STATE_CONNECTED) {
					state_connected = true;
				}
			}
		}
		
		// An empty message is dropped without notice. Otherwise it goes to the service as NORMAL,
		// leaving the choice of socket to the service.
		if(message.length()>0)
		{
			if (!state_connected)
			{
				Toast.makeText(this, R.string.not_connected, Toast.LENGTH_SHORT)
				.show();
			} else
			{
				// Get the message bytes and tell the BluetoothChatService to write
				byte[] send = message.getBytes();
				mChatService.write(send, BluetoothChatService.BT_SOCKET_DEVICE.NORMAL);
			}
		}

	}
	
	/**
	 * Adds four table rows per remaining cursor row and appends that device's views to every
	 * per-device list, so list indexes follow cursor order. The do-while expects the cursor to be
	 * on a row already.
	 */
	private void createDeviceView(Cursor cursor, int spinnerListTtextArrayResId)
	{
		// 90 dp in pixels, for the name column.
		int edit_width_scaled = (int) (90 * _scale + 0.5f);
		do
		{
			TableRow tr1_name=new TableRow(this);
			TextView tv = new TextView(this);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			tv.setText("Name:");
			tv.setHeight(87);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tr1_name.addView(tv);
			
			String nameActual = cursor.getString(cursor.getColumnIndex("name_bind"));
			String udname = cursor.getString(cursor.getColumnIndex("udname"));
			
			LinearLayout udNameControlLinearLayout = new LinearLayout(this);
			
			{
				EditText userDefinedNameEditText = new EditText(this);
				userDefinedNameEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				userDefinedNameEditText.setText(udname);
				userDefinedNameEditText.setHint(Html.fromHtml("<i>example: your boat<i>"));
				userDefinedNameEditText.setHintTextColor(Color.parseColor("#C0C0C0"));
				userDefinedNameEditText.setGravity(Gravity.CENTER_VERTICAL);
				
				// The tag holds "index|actual name"; when the field loses
				// focus the user-defined name is committed to the DB
				userDefinedNameEditText.setTag(Integer.toString(_userDefinedNameIndex) + "|" + nameActual);
				userDefinedNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
				{
					@Override
					public void onFocusChange(View view, boolean hasFocus)
					{
						if (!hasFocus)
						{
							String enc = (String) view.getTag();
							// For example, tag "1|Name" gives index 1 and name "Name".
							int index = Integer.parseInt(enc.split("\\|")[0]);
							String nameActual = enc.split("\\|")[1];
							CommitUserDefinedName(nameActual,
									((EditText) view).getText().toString(), index);
						}
					}
				});
				
				udNameControlLinearLayout.addView(userDefinedNameEditText);
				
				LinearLayout.LayoutParams ep = (LinearLayout.LayoutParams) userDefinedNameEditText.getLayoutParams();

				ep.weight = 1;
				userDefinedNameEditText.setLayoutParams(ep);
				
				TextView userDefinedNameTextView = new TextView(this);
				userDefinedNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				userDefinedNameTextView.setText(udname);
				userDefinedNameTextView.setGravity(Gravity.CENTER_VERTICAL);
				udNameControlLinearLayout.addView(userDefinedNameTextView);
				
				udNameControlLinearLayout.setMinimumHeight(90);
				udNameControlLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
				
				tr1_name.addView(udNameControlLinearLayout);
				
				_devicesTableLayout.addView (tr1_name, new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

				TableRow.LayoutParams tllp = (TableRow.LayoutParams) udNameControlLinearLayout.getLayoutParams();
				tllp.span = 2;
				udNameControlLinearLayout.setLayoutParams(tllp);
				
				// Shared by the edit icon and the Save button. When the row's edit field is
				// showing, the click saves and closes it; otherwise it opens that row for editing.
				View.OnClickListener ocl = new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						String enc = (String) view.getTag();
						int index = Integer.parseInt(enc.split("\\|")[0]);
						String nameActual = enc.split("\\|")[1];
						
						UserDefinedNameControl udnc = _userDefinedNameControls.get(index);
						
						if (udnc.editText.getVisibility() == View.VISIBLE)
						{
							// Opens and closes the database just for the structure check;
							// CommitUserDefinedName opens it again.
							SQLiteDatabase database = openOrCreateDatabase("powerpole_device_list.db", Context.MODE_PRIVATE, null);
							Database.insureDBStructure(database);
							database.close();
							udnc.editText.setText(udnc.editText.getText().toString().trim());
							CommitUserDefinedName(nameActual, udnc.editText.getText().toString(), index);
							udnc.textView.setText(udnc.editText.getText().toString().trim());
							udnc.editText.setVisibility(View.GONE);
							
							udnc.textView.setVisibility(View.VISIBLE);
							udnc.saveButton.setVisibility(View.GONE);
							udnc.hasBeenEdited = true;
							
							// In multiple-empty mode, saving one name opens the first row that is
							// still empty and unsaved; when none is left, editing ends on every
							// row.
							if (_multipleEmptyUserDefinedNamesMode)
							{
								UserDefinedNameControl nextEditUserDefinedNameControl = null;
								
								for (UserDefinedNameControl cd : _userDefinedNameControls)
								{
									if (!cd.hasBeenEdited && cd.textView.getText().toString().length() < 1)
									{
										nextEditUserDefinedNameControl = cd;
										udnc.iconImageView.setVisibility(View.GONE);
										udnc.saveButton.setVisibility(View.GONE);
										break;
									}
								}
								
								if (nextEditUserDefinedNameControl != null)
								{
									nextEditUserDefinedNameControl.iconImageView.setVisibility(View.GONE);
									nextEditUserDefinedNameControl.saveButton.setVisibility(View.VISIBLE);
									nextEditUserDefinedNameControl.textView.setVisibility(View.GONE);
									nextEditUserDefinedNameControl.editText.setVisibility(View.VISIBLE);
									nextEditUserDefinedNameControl.editText.requestFocus();
									nextEditUserDefinedNameControl.editText.setSelection(nextEditUserDefinedNameControl.editText.length());
									_continueButton.setVisibility(View.GONE);
									showKeyboard(nextEditUserDefinedNameControl.editText);
									return;
								}
								else
								{
									hideKeyboard(udnc.editText);
									
									for (UserDefinedNameControl cd : _userDefinedNameControls)
									{
										// all editing is done, show the edit
										// icon
										cd.iconImageView.setVisibility(View.VISIBLE);
										cd.saveButton.setVisibility(View.GONE);
									}
									
									udnc.iconImageView.setVisibility(View.VISIBLE);
									udnc.saveButton.setVisibility(View.GONE);
									_continueButton.setVisibility(View.VISIBLE);
									_inNameEdit = false;
									_multipleEmptyUserDefinedNamesMode = false;
									return;
								}
							}
							hideKeyboard(udnc.editText);
							
							for (UserDefinedNameControl cd : _userDefinedNameControls)
							{
								// all editing is done, show the edit icon
								cd.iconImageView.setVisibility(View.VISIBLE);
								cd.saveButton.setVisibility(View.GONE);
							}
							
							udnc.iconImageView.setVisibility(View.VISIBLE);
							udnc.saveButton.setVisibility(View.GONE);
							_continueButton.setVisibility(View.VISIBLE);
							_inNameEdit = false;
						}
						else
						{
							_inNameEdit = true;
							
							udnc.textView.setVisibility(View.GONE);
							udnc.editText.setVisibility(View.VISIBLE);
							udnc.editText.requestFocus();
							udnc.editText.setSelection(udnc.editText.length());
							_continueButton.setVisibility(View.GONE);
							
							for (UserDefinedNameControl cd : _userDefinedNameControls)
							{
								// editing is in progress, hide the edit icon
								cd.iconImageView.setVisibility(View.GONE);
								cd.saveButton.setVisibility(View.GONE);
							}
							
							udnc.iconImageView.setVisibility(View.GONE);
							udnc.saveButton.setVisibility(View.VISIBLE);
							showKeyboard(udnc.editText);
						}
					}
				};
				
				// The icon and the Save button carry the same index; only the Save tag increments
				// it.
				ImageView editIconImageView = new ImageView(this);
				editIconImageView.setImageResource(R.drawable.pencil);
				editIconImageView.setTag(Integer.toString(_userDefinedNameIndex) + "|" + nameActual);
				editIconImageView.setOnClickListener(ocl);
				
				Button saveButton = new Button(this);
				saveButton.setText("Save");
				saveButton.setVisibility(View.GONE);
				saveButton.setPadding(0, 0, 0, 2);
				saveButton.setWidth(100);
				saveButton.setTag(Integer.toString(_userDefinedNameIndex++) + "|" + nameActual);
				saveButton.setOnClickListener(ocl);
				
				// A stored name shows as text. The first empty one opens for editing right away,
				// and later empty ones switch on multiple-empty mode.
				if (udname.length() > 0)
				{
					userDefinedNameEditText.setVisibility(View.GONE);
					userDefinedNameTextView.setVisibility(View.VISIBLE);
				}
				else
				{
					_inNameEdit = true;
					
					if (_setEditIconVisibilities)
					{
						_multipleEmptyUserDefinedNamesMode = true;
						userDefinedNameEditText.setVisibility(View.GONE);
						userDefinedNameTextView.setVisibility(View.VISIBLE);
					}
					else
					{
						_setEditIconVisibilities = true;
						userDefinedNameTextView.setVisibility(View.GONE);
						editIconImageView.setVisibility(View.GONE);
						saveButton.setVisibility(View.VISIBLE);
						userDefinedNameEditText.setVisibility(View.VISIBLE);
						userDefinedNameEditText.requestFocus();
						userDefinedNameEditText.setSelection(userDefinedNameEditText.length());
						_continueButton.setVisibility(View.GONE);
						showKeyboard(userDefinedNameEditText);
					}
				}
				tr1_name.addView(editIconImageView);
				
				ViewGroup.LayoutParams editIconParms = editIconImageView.getLayoutParams();
				// 72 pixels square; the value is in pixels, not dp.
				editIconParms.height = 72;
				editIconParms.width = 72;
				
				tr1_name.addView(saveButton);
				
				UserDefinedNameControl udnc = new UserDefinedNameControl(userDefinedNameTextView, userDefinedNameEditText,
						editIconImageView, saveButton);
				_userDefinedNameControls.add(udnc);
			}
			
			// Device lists
			TableRow tr3 = new TableRow(this);
			TextView showTextName = new TextView(this);
			showTextName.setWidth(edit_width_scaled);
			showTextName.setText(nameActual);
			tr3.addView(showTextName);
			
			// The spinner's choices come from the array resource the caller passes.
			ArrayAdapter<CharSequence> spinneradapter = ArrayAdapter.createFromResource(this, spinnerListTtextArrayResId,
					android.R.layout.simple_spinner_item);
			spinneradapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			Spinner showspinner = new Spinner(this);
			showspinner.setAdapter(spinneradapter);
			
			spinnerlist.add(showspinner);
			
			// 120 dp wide.
			TableRow.LayoutParams p = new TableRow.LayoutParams((int) (120 * _scale + 0.5f), ViewGroup.LayoutParams.WRAP_CONTENT);
			tr3.addView(showspinner, p);
			
			textviewlist_DA.add(showTextName);
			
			// Up buttons
			Button b_up1 = new Button(this);
			b_up1.setBackgroundResource(R.drawable.up);
			buttonlist_up_DA.add(b_up1); /* add to list of buttons */
			tr3.addView(b_up1);
			
			// Down buttons
			Button b_down1 = new Button(this);
			b_down1.setBackgroundResource(R.drawable.down);
			buttonlist_down_DA.add(b_down1); /* add to list of buttons */
			tr3.addView(b_down1);
			_devicesTableLayout.addView(tr3, new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			
			TableRow tr4 = new TableRow(this);
			TextView firmwareTextView = new TextView(this);
			firmwareTextView.setTextSize(14);
			tr4.addView(firmwareTextView);
			_versionTextViewList.add(firmwareTextView);
			TableRow.LayoutParams llp = (TableRow.LayoutParams) firmwareTextView.getLayoutParams();
			llp.span = 2;
			firmwareTextView.setLayoutParams(llp);
			
			TextView lotNumberTextView = new TextView(this);
			lotNumberTextView.setTextSize(11);
			tr4.addView(lotNumberTextView);
			_lotNumberTextViewList.add(lotNumberTextView);
			llp = (TableRow.LayoutParams) lotNumberTextView.getLayoutParams();
			llp.span = 2;
			lotNumberTextView.setLayoutParams(llp);
			_devicesTableLayout.addView(tr4, new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			
			TableRow tr5 = new TableRow(this);
			TextView serailTextView = new TextView(this);
			serailTextView.setTextSize(14);
			tr5.addView(serailTextView);
			_serialNumberTextViewList.add(serailTextView);
			llp = (TableRow.LayoutParams) serailTextView.getLayoutParams();
			llp.span = 2;
			serailTextView.setLayoutParams(llp);
			
			TextView addressTextView = new TextView(this);
			addressTextView.setTextSize(11);
			// Hidden; the instance handler writes the address here.
			addressTextView.setVisibility(View.GONE);
			tr5.addView(addressTextView);
			_addressTextViewList.add(addressTextView);
			llp = (TableRow.LayoutParams) addressTextView.getLayoutParams();
			llp.span = 2;
			addressTextView.setLayoutParams(llp);
			
			tr5.setMinimumHeight(65);
			_devicesTableLayout.addView(tr5, new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		} while (cursor.moveToNext());
	}
	
	/**
	 * Updates the user-defined name in the database and the displayed title
	 */
	private void CommitUserDefinedName(String nameActual, String nameUserDefined, int index)
	{
		// Writes the name, then rebuilds the title: index 0 replaces the part before "/", and any
		// other index replaces the part after it.
		SQLiteDatabase database = openOrCreateDatabase("powerpole_device_list.db", Context.MODE_PRIVATE, null);
		Database.insureDBStructure(database);
		ContentValues contentValues = new ContentValues();
		
		contentValues.put("udname", nameUserDefined);
		database.update("powerpole_deviceudname", contentValues, "name_actual=?", new String[] { nameActual });
		
		database.close();
		
		// For example, "Alpha/Bravo" with index 1 and "Charlie" becomes "Alpha/Charlie"; without a
		// "/", the new name replaces the whole title.
		String[] displayDevice = _displayDevicePowerPole.split("/");
		
		// fall back on the actual name if no user-defined name is given
		if (nameUserDefined.length() < 1)
		{
			nameUserDefined = nameActual;
		}
		else if (nameUserDefined.length() > 12)
		{
			// Names are cut to 12 characters for the title only; the database keeps the full text.
			nameUserDefined = nameUserDefined.substring(0, 12);
		}
		
		if ((displayDevice.length > 1))
		{
			if (index < 1)
			{
				_displayDevicePowerPole = nameUserDefined + "/" + displayDevice[1];
			}
			else
			{
				_displayDevicePowerPole = displayDevice[0] + "/" + nameUserDefined;
			}
		}
		else
		{
			_displayDevicePowerPole = nameUserDefined;
		}
		
		if (mTitle != null)
		{
			mTitle.setText(_displayDevicePowerPole);
		}
		
		Globals.SetActionBarStatusStatement(_actionBar, _displayDevicePowerPole);	
	}
	
	/**
	 * Applies the queued seek bar values 50 ms apart from a worker thread, posting each change to
	 * the main thread, where views must be changed.
	 */
	private void UpdateUIProgressBars()
	{
		new Thread(new Runnable()
		{
			
			@Override
			public void run()
			{
				for (final ProgressBarAndTextValue pbtv : _progressBarAndTextValuesList)
				{
					try
					{
						Thread.sleep(50);
					}
					catch (InterruptedException e)
					{
					}
					
					_UIThreadHandler.post(new Runnable()
					{
						
						@Override
						public void run()
						{
							pbtv.progressBar.setProgress(pbtv.value);
							pbtv.textView.setText(Integer.toString(pbtv.value) + " %");
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * Request 2 answers the Bluetooth enable prompt, 3 and 4 return settings values, and 6 returns
	 * from registration; cancelling registration closes this activity.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		switch (requestCode)
		{
			case 2:
				if (resultCode == Activity.RESULT_OK)
				{
					setupChat();
				}
				else
				{
					finish();
				}
				break;
			case 3:
				// values read from the device; a cancelled screen returns no data
				if (resultCode != Activity.RESULT_OK)
					break;
				MinSpeed = data.getExtras().getString("MinSpeed");
				// Values arrive as hex strings, so "32" gives 50.
				MIN_SPEED = Integer.parseInt(MinSpeed,16);
				current_min_speed_read=MIN_SPEED;
				
				MaxSpeed = data.getExtras().getString("MaxSpeed");
				MAX_SPEED = Integer.parseInt(MaxSpeed,16);
				current_max_speed_read=MAX_SPEED;
				
				MotorCanSpeed = data.getExtras().getString("MotorCanSpeed");
				MOTOR_CAN_SPEED = Integer.parseInt(MotorCanSpeed,16);
				current_motor_can_speed=MOTOR_CAN_SPEED;
				
				BottomType = data.getExtras().getString("BottomTypeFromTransmitter");
				BOTTOM_TYPE_RECEIVED=BottomType;
				current_bottom_type_read=BOTTOM_TYPE_RECEIVED;
			
				Hybernation_Writing_String = data.getExtras().getString("Hybernation_write");
				HYBERNATION_HRS = Integer.parseInt(Hybernation_Writing_String,16);
				current_hybernation_hours=HYBERNATION_HRS;

				Ramp_Up_Writing_String = data.getExtras().getString("Ramp_Up_write");
				RAMP_UP = Integer.parseInt(Ramp_Up_Writing_String,16);
				current_ramp_up=RAMP_UP;
				
				Ramp_Down_Writing_String = data.getExtras().getString("Ramp_Down_write");
				RAMP_DOWN = Integer.parseInt(Ramp_Down_Writing_String,16);
				current_ramp_down=RAMP_DOWN;
				
				break;

			case 4:
				// send the selected bottom type to the device, unless the choice was cancelled
				if (resultCode != Activity.RESULT_OK)
					break;
				String BottomTypeSelected = data.getExtras().getString("BottomType");
				// The chosen code is sent with "#0", whatever side is selected.
				String messageRadio = "#0CS:0,01,"+BottomTypeSelected+"\r";				
				if(!_sending)
				{
					_sending = true;
					sendMessage(messageRadio);
					_sending = false;
				}
				break;
				
			case 6:
				if (resultCode == Activity.RESULT_OK)
				{
					int i;

					// re-enable all buttons and spinners and the Continue button

					for(i=0;i<buttonlist_up_DA.size();i++)
					{
						buttonlist_up_DA.get(i).setEnabled(true);
					}
					for(i=0;i<buttonlist_down_DA.size();i++)
					{
						buttonlist_down_DA.get(i).setEnabled(true);
					}
					for(i=0;i<spinnerlist.size();i++)
					{
						spinnerlist.get(i).setEnabled(true);
					}
					_continueButton.setEnabled(true);

				} else
				{
					finish();
					return;
				}
				break;
		}
	}
	/**
	 * Raw hex strings from request 3.
	 */
	private String MinSpeed ="";
	private String MaxSpeed="";
	private String MotorCanSpeed="";
	private String BottomType="";
	private String Hybernation_Writing_String="";
	private String Ramp_Up_Writing_String="";
	private String Ramp_Down_Writing_String="";
	protected volatile XModemPort _XModemPortA;	//XModem port (one for each thread)
	protected volatile XModemPort _XModemPortB;	//XModem port (one for each thread)
	
	/*Timers repeating the Y-Modem transfer command*/
	private final YModemCommand_Send_Single _YModemCommandSendSingleTimer
		= new YModemCommand_Send_Single(2000L, 500L, BluetoothChatService.BT_SOCKET_DEVICE.SINGLE);
	/**
	 * Port-side timer; the starboard one is _YModemCommandSendTimer.
	 */
	private final YModemCommand_Send_Second _YModemCommandSendSecondTimer
		= new YModemCommand_Send_Second(2000L, 500L, BluetoothChatService.BT_SOCKET_DEVICE.PORT);
	
	public boolean onPrepareOptionsMenu (Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}
	
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.option_menu, menu);
		return true;
	}
	
	/**
	 * Each option is saved the moment it is ticked, and OK only closes the dialog. The method
	 * returns false for every item.
	 */
	public boolean onOptionsItemSelected (MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.options:
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			
			alertDialog.setCancelable(false);
			alertDialog.setTitle("C-Monster Options");
			
			CharSequence [] items = {
				"Always exit app without asking whether you are sure",
				"When updating firmware, restart app without prompt",
				"Stop showing Bluetooth pairing instructions",
				"Use maximum brightness when using the C-Monster app",
				"Remember selected Power-pole devices"
			};
			
			boolean [] checkedItems = new boolean [items.length];
			
			// Brightness and remembering default to on, matching the reads elsewhere.
			checkedItems[0] = getPreferences(MODE_PRIVATE).getBoolean(Globals.ExitAppWithoutAsking_KEY, false);
			checkedItems[1] = getPreferences(MODE_PRIVATE).getBoolean(Globals.DontShowRestartMsg_KEY, false);
			checkedItems[2] = getPreferences(MODE_PRIVATE).getBoolean(Globals.DontShowPairingMsg_KEY, false);
			checkedItems[3] = getPreferences(MODE_PRIVATE).getBoolean(Globals.UseMaxBrightness_KEY, true);
			checkedItems[4] = getPreferences(MODE_PRIVATE).getBoolean(Globals.RememberDevicesSelected_KEY, true);
			
			alertDialog
			.setPositiveButton("OK", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			})
			.setMultiChoiceItems(items, checkedItems, new DialogInterface.OnMultiChoiceClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which, boolean isChecked)
				{
					switch (which)
					{
					case 0:
						BluetoothChat.this.getPreferences(MODE_PRIVATE).edit().putBoolean(Globals.ExitAppWithoutAsking_KEY, isChecked).commit();
						break;
						
					case 1:
						BluetoothChat.this.getPreferences(MODE_PRIVATE).edit().putBoolean(Globals.DontShowRestartMsg_KEY, isChecked).commit();
						break;
						
					case 2:
						BluetoothChat.this.getPreferences(MODE_PRIVATE).edit().putBoolean(Globals.DontShowPairingMsg_KEY, isChecked).commit();
						break;
						
					case 3:
						BluetoothChat.this.getPreferences(MODE_PRIVATE).edit().putBoolean(Globals.UseMaxBrightness_KEY, isChecked).commit();
						WindowManager.LayoutParams layout = getWindow().getAttributes();
						// -1 hands brightness back to the system setting.
						layout.screenBrightness = (isChecked) ? 1 : -1;
						getWindow().setAttributes(layout);
						break;
						
					case 4:
						BluetoothChat.this.getPreferences(MODE_PRIVATE).edit().putBoolean(Globals.RememberDevicesSelected_KEY, isChecked).commit();
						break;
					}
				};
			});
			
			alertDialog
			.create()
			.show();
			
			break;
			
		case R.id.support:
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/Support/TechSupport.aspx?Supp"));
			startActivity(browserIntent);
			break;
			
		case R.id.restart:
			RestartApp();
			break;
			
		case R.id.exit:
			// Disconnects FTP first when the service reports a connection.
			if(mChatService != null && mChatService.flagconnect == true)
				mChatService.ftpDisconnect();
			finish();
			break;
		}
		
		return false;
	}
	
	/**
	 * Back walks the screens: it ends name editing, goes from child 3 to the previous child and
	 * from 5 or 6 to 3, and otherwise exits. It asks first unless that was turned off or child 0
	 * is showing. Back returns true; other keys go to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent keyevent)
	{
		boolean rv = true;
		
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (main_flipper.getDisplayedChild() == 1 && _inNameEdit == true)
			{
				// Each field's trimmed text is copied to its label; this loop writes nothing to
				// the database.
				for(UserDefinedNameControl udnc : _userDefinedNameControls)
				{
					udnc.editText.setText(udnc.editText.getText().toString().trim());
					udnc.textView.setText(udnc.editText.getText().toString().trim());
					udnc.editText.setVisibility(View.GONE);
					udnc.textView.setVisibility(View.VISIBLE);
					udnc.iconImageView.setVisibility(View.VISIBLE);
					udnc.saveButton.setVisibility(View.GONE);
				}
				
				_continueButton.setVisibility(View.VISIBLE);
				_inNameEdit = false;
				return rv;
			}
			
			else if(main_flipper.getDisplayedChild() == 3)
			{
				/*Leaving the bottom type screen restores the values last read from the device*/
				MIN_SPEED = Integer.parseInt(speed_hex_left_cc, 16);
				// These hex strings hold what the settings controls last showed or sent, so
				// current_* match the screen; "0a" gives 10.
				current_min_speed_read = MIN_SPEED;
							
				MAX_SPEED = Integer.parseInt(speed_hex_right_cc, 16);
				current_max_speed_read = MAX_SPEED;
				
				MOTOR_CAN_SPEED = Integer.parseInt(speed_motor_can_hex_cc, 16);
				current_motor_can_speed = MOTOR_CAN_SPEED;
				
				BOTTOM_TYPE_RECEIVED = bottom_sensing_value_cc;
				current_bottom_type_read = BOTTOM_TYPE_RECEIVED;
				
				HYBERNATION_HRS = Integer.parseInt(hybernation_writing_string_cc, 16);
				current_hybernation_hours = HYBERNATION_HRS;

				RAMP_UP = Integer.parseInt(ramp_up_writing_string_cc, 16);
				current_ramp_up = RAMP_UP;
				
				RAMP_DOWN = Integer.parseInt(ramp_down_writing_string_cc, 16);
				current_ramp_down = RAMP_DOWN;
				
				SENSITIVITY_UP = Integer.parseInt(sensitivity_up_writing_str, 16);
				current_sensitivity_up = SENSITIVITY_UP;
				
				SENSITIVITY_DOWN = Integer.parseInt(sensitivity_down_writing_str, 16);
				current_sensitivity_down = SENSITIVITY_DOWN;
				
				main_flipper.setInAnimation(inFromLeftAnimation());
				main_flipper.setOutAnimation(outToRightAnimation());
				main_flipper.showPrevious();
			}
			
			else if(main_flipper.getDisplayedChild() == 5)
			{
				main_flipper.setInAnimation(inFromLeftAnimation());
				main_flipper.setOutAnimation(outToRightAnimation());
				main_flipper.setDisplayedChild(3);
			}
			
			else if(main_flipper.getDisplayedChild() == 6)
			{
				main_flipper.setInAnimation(inFromLeftAnimation());
				main_flipper.setOutAnimation(outToRightAnimation());
				main_flipper.setDisplayedChild(3);
			}
			
			else if (
				getPreferences(MODE_PRIVATE).getBoolean(Globals.ExitAppWithoutAsking_KEY, false) == false &&
				main_flipper.getDisplayedChild() != 0)
			{
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				
				alertDialog.setTitle("C-Monster Exit");
				alertDialog.setMessage("Are you sure you want to exit C-Monster?");
				
				alertDialog
				.setPositiveButton("Yes", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						ExitApp();
					}
				})
				.setNeutralButton("Always exit", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						BluetoothChat.this.getPreferences(MODE_PRIVATE).edit().putBoolean(Globals.ExitAppWithoutAsking_KEY, true).commit();
						ExitApp();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which) {}
				});
				
				alertDialog.create().show();
			}
			
			else
				ExitApp();
		}
		
		else
			rv = super.onKeyDown(keyCode, keyevent);
		
		return rv;
	}
	
	/**
	 * Disconnects FTP when it is connected, then finishes.
	 */
	private void ExitApp()
	{
		if ((mChatService != null) && mChatService.flagconnect)
			mChatService.ftpDisconnect();
		
		finish();
	}
	
	/**
	 * Slides the outgoing view one parent width to the left over 300 ms, speeding up as it goes.
	 */
	private Animation outToLeftAnimation()
	{
		Animation outtoLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		
		outtoLeft.setDuration(300);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}
	
	/**
	 * Slides the incoming view in from one parent width to the left over 300 ms.
	 */
	private Animation inFromLeftAnimation()
	{
		Animation inFromLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		
		inFromLeft.setDuration(300);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;
	}
	
	/**
	 * Slides the outgoing view one parent width to the right over 300 ms.
	 */
	private Animation outToRightAnimation()
	{
	  Animation outtoRight = new TranslateAnimation(
	  Animation.RELATIVE_TO_PARENT, 0.0f,
	  Animation.RELATIVE_TO_PARENT, +1.0f,
	  Animation.RELATIVE_TO_PARENT, 0.0f,
	  Animation.RELATIVE_TO_PARENT, 0.0f);
	  
	  outtoRight.setDuration(300);
	  outtoRight.setInterpolator(new AccelerateInterpolator()); return outtoRight;
	 }
	
	/**
	 * Slides the incoming view in from one parent width to the right over 300 ms.
	 */
	private Animation inFromRightAnimation()
	{
	  Animation inFromRightEx = new TranslateAnimation(
	  Animation.RELATIVE_TO_PARENT, +1.0f,
	  Animation.RELATIVE_TO_PARENT, 0.0f,
	  Animation.RELATIVE_TO_PARENT, 0.0f,
	  Animation.RELATIVE_TO_PARENT, 0.0f);
	  
	  inFromRightEx.setDuration(300);
	  inFromRightEx.setInterpolator(new AccelerateInterpolator()); return inFromRightEx;
	 }
	
	//Y-Modem batch transfer
	public synchronized void putA(BluetoothChatService.BT_SOCKET_DEVICE socketDevice, String fname,char mode,boolean longPack,boolean mCrcMode,boolean yModemBat)
	{
		// Set before the send so that transferBegin and transferData pause the matching reader.
		_currentSocketDevice = socketDevice;
		_XModemPortA.setTransferMode(mode);
		_XModemPortA.setLongPack(longPack);
		_XModemPortA.setMCRCMode(mCrcMode);
		_XModemPortA.setYmodemBat(yModemBat);
		 
		try
		{
			// An IOException is swallowed here; the 45-second timers judge the result later.
			_XModemPortA.send(getFileStreamPath(fname));
		}
		
		catch (IOException e)
		{
		   ;
		}
	}

	/**
	 * Same as putA, but on port B, for the starboard side.
	 */
	public synchronized void putB(BluetoothChatService.BT_SOCKET_DEVICE socketDevice, String fname,char mode,boolean longPack,boolean mCrcMode,boolean yModemBat)
	{
		_currentSocketDevice = socketDevice;
		_XModemPortB.setTransferMode(mode);
		_XModemPortB.setLongPack(longPack);
		_XModemPortB.setMCRCMode(mCrcMode);
		_XModemPortB.setYmodemBat(yModemBat);
		 
		try
		{
			_XModemPortB.send(getFileStreamPath(fname));
			
		}
		
		catch (IOException e)
		{
		   ;
		}
	}
	
	/**
	 * Turns off the service's reading flag for the socket in use; transferData repeats this on
	 * every data callback.
	 */
	@Override
	public void transferBegin(String filename, long size)
	{
		switch (_currentSocketDevice)
		{
		case SINGLE:
			mChatService.READING_FROM_SINGLE_INPUT_STREAM_ENABLED = false;
			break;
			
		case STARBOARD:
			mChatService.READING_FROM_STARBOARD_INPUT_STREAM_ENABLED = false;
			break;
			
		case PORT:
			mChatService.READING_FROM_PORT_INPUT_STREAM_ENABLED = false;
			break;
		}
	}
	
	@Override
	public void transferData(long size)
	{
		switch (_currentSocketDevice)
		{
		case SINGLE:
			mChatService.READING_FROM_SINGLE_INPUT_STREAM_ENABLED = false;
			break;
			
		case STARBOARD:
			mChatService.READING_FROM_STARBOARD_INPUT_STREAM_ENABLED = false;
			break;
			
		case PORT:
			mChatService.READING_FROM_PORT_INPUT_STREAM_ENABLED = false;
			break;
		}
	}
	
	/**
	 * Turns that reading flag back on and clears the socket, which the 45-second timers take as a
	 * finished transfer.
	 */
	@Override
	public void transferDone()
	{
		switch (_currentSocketDevice)
		{
		case SINGLE:
			mChatService.READING_FROM_SINGLE_INPUT_STREAM_ENABLED = true;
			break;
			
		case STARBOARD:
			mChatService.READING_FROM_STARBOARD_INPUT_STREAM_ENABLED = true;
			break;
			
		case PORT:
			mChatService.READING_FROM_PORT_INPUT_STREAM_ENABLED = true;
			break;
		}
		
		_currentSocketDevice = BluetoothChatService.BT_SOCKET_DEVICE.UNINITIALIZED;
	}
	
	/**
	 * True when the system reports an active network.
	 */
	private boolean isNetworkAvailable()
	{
		ConnectivityManager connectivityManager
			= (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		
		return connectivityManager.getActiveNetworkInfo() != null; 
	}
	
	/**
	 * Posts an XML authorization request and returns the reply lines joined with '\r'; the values
	 * are HTML-escaped. Exceptions reach AuthorizationTask, which treats a timeout or unknown host
	 * as an empty reply.
	 */
	String WCFServiceCallForFirmwareAuthorization(String androidVersion, String serialNumber) throws Exception
	{
		String reply = "";
		String request = "<FirmwareAuthorization xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns=\"http://203.0.113.21/AndroidWebService\">"
				+ "<androidversion>" + TextUtils.htmlEncode(String.valueOf(androidVersion)) + "</androidversion>"
				+ "<serialnumber>" + TextUtils.htmlEncode(String.valueOf(serialNumber)) + "</serialnumber>"
				+ "<User>YOUR_SERVICE_USER</User>"
				+ "<UserP>YOUR_SERVICE_PASSWORD</UserP>"
				+ "</FirmwareAuthorization>";
		String uUrl = "https://apps.vendor.example/AndroidWebService/DeviceService.svc/GetAuthorizationforFirmwareUpdate";
		URL postUrl = new URL(uUrl);
		HttpURLConnection connection = (HttpURLConnection)postUrl.openConnection();
		connection.setConnectTimeout(5000); //set timeout to 5 seconds
		connection.setUseCaches(false);
		connection.setDoInput(true);
		connection.setDoOutput(true);
		connection.setInstanceFollowRedirects(false);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "text/xml");
		connection.setRequestProperty("Content-Language", "en-US");
		OutputStream outputStream = connection.getOutputStream();
		outputStream.write(request.getBytes());
		outputStream.flush();
		BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
		StringBuffer response = new StringBuffer();
		String line;
		while ((line = rd.readLine()) != null) 
		{
			response.append(line);
			response.append('\r');
		}
		rd.close();
		reply = response.toString();
		connection.disconnect();
	return reply;

	}
	
	/**
	 * Same POST pattern, sending the device version, the phone model, the local time as yyyy/MM/dd
	 * HH:mm:ss, the beta flag as T or F, and the serial.
	 */
	@SuppressLint("SimpleDateFormat")
	String callSLatestPowerpole (String version,String serialNumber) throws Exception{
		String reply = "";

		String request = "<PowerpoleFirmware xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns=\"http://203.0.113.21/AndroidWebService\">" + "<version>" + TextUtils.htmlEncode(String.valueOf(version)) + "</version>" + "<imie></imie>" + "<phonemodel>" + Build.MODEL + "</phonemodel>" + "<coordinates></coordinates>" + "<localdatetime>" + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()) + "</localdatetime>" +  "<isbeta>" + ((isBeta) ? "T" : "F") + "</isbeta>" + "<serialnumber>" + TextUtils.htmlEncode(String.valueOf(serialNumber)) + "</serialnumber>" +  "<User>YOUR_SERVICE_USER</User>" + "<UserP>YOUR_SERVICE_PASSWORD</UserP></PowerpoleFirmware>";	
		String uUrl = "https://apps.vendor.example/AndroidWebService/DeviceService.svc/GetLatestPowerpoleFirmware";	
		URL postUrl = new URL(uUrl);	
		HttpURLConnection connection = (HttpURLConnection)postUrl.openConnection();
		connection.setConnectTimeout(5000); //set timeout to 5 seconds
		connection.setUseCaches(false);
		connection.setDoInput(true);
		connection.setDoOutput(true);
		connection.setInstanceFollowRedirects(false);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "text/xml");
		connection.setRequestProperty("Content-Language", "en-US");
		OutputStream os = connection.getOutputStream();
		os.write(request.getBytes());
		os.flush();
		BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
		StringBuffer response = new StringBuffer();
		String line;
		while ((line = rd.readLine()) != null) 
		{
			response.append(line);
			response.append('\r');
		}
		rd.close();
		reply = response.toString();
		connection.disconnect();
		return reply;
		
		}
	
	/**
	 * Same POST pattern, with no connect timeout set.
	 */
	String callSRegistration() throws Exception{

			String reply = "";
			String request = "<PAuthorization xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns=\"http://203.0.113.21/AndroidWebService\">"+"<User>YOUR_SERVICE_USER</User>"+"<UserP>YOUR_SERVICE_PASSWORD</UserP></PAuthorization>";
			String uUrl = "https://apps.vendor.example/AndroidWebService/DeviceService.svc/GetPossibleValuesforRegistration";
			URL postUrl = new URL(uUrl);	
			HttpURLConnection connection = (HttpURLConnection)postUrl.openConnection();
			connection.setUseCaches(false);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setInstanceFollowRedirects(false);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "text/xml");
			connection.setRequestProperty("Content-Language", "en-US");
	
			OutputStream os = connection.getOutputStream();
			os.write(request.getBytes());
			os.flush();
			BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			StringBuffer response = new StringBuffer();
			String line;
			while ((line = rd.readLine()) != null) {
				response.append(line);
				response.append('\r');
			}
			rd.close();
			reply = response.toString();
			connection.disconnect();
			return reply;
		}
		
	
	/*Sends the firmware transfer command to the single or the port device and starts the matching retry timer*/
	public void SendCommandForUpdatePortOrSingle()
	{
			// Replaces any earlier port A with one on the service's XModem socket. If its streams
			// can't be opened, nothing is sent and no timer starts.
			if (_XModemPortA != null)
				_XModemPortA.removeXModemListener(this);
			
			try
			{
				_XModemPortA
				= new XModemPort(mChatService.getBluetoothSocket_XModem().getOutputStream(), mChatService.getBluetoothSocket_XModem().getInputStream());
			}
			
			catch (IOException e)
			{
				return;
			}
			
			_XModemPortA.addXModemListener(BluetoothChat.this);

			if (_sending == false)
			{
				_sending = true;
				SUCESSFULLY_TRANSFERRED = false;
				// Makes mHandler watch for the YN reply.
				SEND_COMMAND_FOR_TRANSFERRING = true;
				
				// Single mode writes to the single connection, pair mode to the port connection.
				if(callingOneUpdationOnly == true)
					mChatService.mConnectedThread.write("#0FL\r".getBytes());
				else
					mChatService.mConnectedThreadPort.write("#0FL\r".getBytes());
				
				_sending = false;
			}
			
			Globals.SupressConnectionLostMessage = true;
			
			// The 2-second timer pauses the reader on its ticks and starts the transfer when it
			// finishes.
			if(callingOneUpdationOnly == true)
				_YModemCommandSendSingleTimer.start();	
			else
				_YModemCommandSendSecondTimer.start();	
	}
    /**
     * Instance query (register 03 of group 0) and lot query.
     */
    private final byte[] _messageInstanceStartingBytes = "#0CG:0,03\r".getBytes();
    private final byte[] _messageLotBytes = "#0LC\r".getBytes();

    /**
     * Main speed slider value; AutoUpDown_Timer reads it again on every tick.
     */
    private int SPEED = 0;
	private String automanual = "A";
	private String updown = "U";
	
	/**
	 * App versionName from onCreate.
	 */
	private String _androidVersion = "";

    /**
	 * This is for writing in the XModem port B port. This means sending of file through YModem
	 */
    public void SendCommandForUpdateStarboard() {
        // Starboard counterpart: a new port B on the starboard XModem socket, the command on the
        // starboard connection, then _YModemCommandSendTimer.
        if (_XModemPortB != null)
            _XModemPortB.removeXModemListener(this);

        try {
            _XModemPortB = new XModemPort(
                    mChatService.getBluetoothSocket_XModem_st().getOutputStream(),
                    mChatService.getBluetoothSocket_XModem_st().getInputStream()
            );
        } catch (IOException e) {
            return;
        }

        _XModemPortB.addXModemListener(this);

        if (!_sending) {
			_sending = true;
            SUCESSFULLY_TRANSFERRED = false;
			SEND_COMMAND_FOR_TRANSFERRING = true;
            mChatService.mConnectedThreadStarboard.write("#0FL\r".getBytes());

			_sending = false;
		} 

		Globals.SupressConnectionLostMessage = true;
		_YModemCommandSendTimer.start();
	}

    /**
	 * Timer to hold any response for versions right now
	 */
	private class HoldForVersionRead_Timer extends CountDownTimer {

        public HoldForVersionRead_Timer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

        @Override
        public void onFinish() {
			// 500 ms after the version query: if a version flag is still set, the wake-up and
			// version cycle runs again; otherwise the serial read starts at part 0.
			if (_versionCodeReadingSingle || _versionCodeReadingFirst || _versionCodeReadingSecond) {
				_wakeupAndVersionReadTimer.cancel();
				_wakeupAndVersionReadTimer.start();
			} else {
				_serialReadingInt = 0;
				_serialNumberReadTimer.start();
			}
		}

        @Override
        public void onTick(long millisUntilFinished) {
			// Do nothing
		}
	}

    /**
	 * Timer to read device instance number
	 */
	private class InstanceReading_Timer extends CountDownTimer {
		public InstanceReading_Timer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

        @Override
        public void onFinish() {
			// Asks the starboard device once it is connected, else the port device. A busy
			// _sending skips the query, but the flag stays set.
			if (mChatService.starboardConnectionDone) {
				_instanceReadingSecond = true;

				if (!_sending) {
					if (mChatService.mConnectedThreadStarboard != null) {
						_sending = true;
						mChatService.mConnectedThreadStarboard.write(_messageInstanceStartingBytes);
						_sending = false;
					}
				}

			} else {
				_instanceReadingFirst = true;

				if (!_sending) {
					if (mChatService.mConnectedThreadPort != null) {
						_sending = true;
						mChatService.mConnectedThreadPort.write(_messageInstanceStartingBytes);
						_sending = false;
					}
				}
			}
		}

        @Override
        public void onTick(long millisUntilFinished) {
			// Do nothing
		}
	}

    /**
	 * Timer to read device lot number
	 */
	private class LotNumberReading_Timer extends CountDownTimer {
		public LotNumberReading_Timer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

        @Override
        public void onFinish() {
			// Do nothing
		}

        @Override
        public void onTick(long millisUntilFinished) {
			// Sends the lot query every 250 ms for up to 3 s until the handler cancels the timer:
			// to starboard once connected, else to port, else to single.
			if (mChatService.starboardConnectionDone) {
				if (!_sending && mChatService.mConnectedThreadStarboard != null) {
					_lotReadingSecond = true;
					_sending = true;
					mChatService.mConnectedThreadStarboard.write(_messageLotBytes);
					_sending = false;
				}
			} else if (!_sending) {
				if (mChatService.mConnectedThreadPort != null) {
					_lotReadingFirst = true;
					_sending = true;
					mChatService.mConnectedThreadPort.write(_messageLotBytes);
					_sending = false;
				} else if (mChatService.mConnectedThread != null) {
					_lotReadingFirst = true;
					_sending = true;
					mChatService.mConnectedThread.write(_messageLotBytes);
					_sending = false;
				}
			}
		}
	}


    /**
     * Serial read: 5 s of 250 ms ticks. Wake-up: 1.4 s of 100 ms ticks. Starboard transfer start:
     * 2 s.
     */
    private final SerialNumberReading_Timer _serialNumberReadTimer = new SerialNumberReading_Timer(5000, 250);
    private final WakeupAndVersionRead_Timer _wakeupAndVersionReadTimer = new WakeupAndVersionRead_Timer(1400, 100);
    private final YModemCommand_Send _YModemCommandSendTimer = new YModemCommand_Send(2000, 500, BluetoothChatService.BT_SOCKET_DEVICE.STARBOARD);

    /**
     * Asks for the latest firmware for one or both devices, using the text after the caption in
     * each version view. It posts 4 or 5 on non-empty replies and 6 on any exception.
     */
    public class LatestPowerpoleTask extends AsyncTask<Void, String, Boolean> {
		@Override
		protected Boolean doInBackground(Void... arg0) {
			boolean result = false;

            // Check for latest version for updates
            _respLatestP = "";
            _respLatestP2 = "";

            try {
                // For example, a view showing the caption followed by "1.2" splits into "" and
                // "1.2".
                _respLatestP = callSLatestPowerpole(
                        _versionTextViewList.get(0).getText().toString().split(Globals.firmwareVersionCaption)[1],
                        serialNumberForAuth);

                if (!callingOneUpdationOnly) {
                    _respLatestP2 = callSLatestPowerpole(
                            _versionTextViewList.get(1).getText().toString().split(Globals.firmwareVersionCaption)[1],
                            serialNumberForAuth_2);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Some exceptional scenario
                _responseHandler.sendEmptyMessage(6);
                return false;
            }

            if (callingOneUpdationOnly) {
                if (_respLatestP != null && _respLatestP.length() > 0) {
                    _responseHandler.sendEmptyMessage(4);
                }
            } else {
                if (_respLatestP != null && _respLatestP2 != null && _respLatestP.length() > 0 &&
                        _respLatestP2.length() > 0) {
                    _responseHandler.sendEmptyMessage(5);
                }
            }

            return result;
		}
	}

    /**
     * Runs one or two authorization calls and posts 1 (single) or 2 (pair) when every reply is
     * non-empty.
     */
    public class AuthorizationTask extends AsyncTask<Void, String, Boolean> {
		@Override
		protected Boolean doInBackground(Void... arg0) {
			boolean result = false;
			
			// Check for authorization for updates
			_authorizationResponse = "";
			_authorizationResponse2 = "";

            try {
                _authorizationResponse = WCFServiceCallForFirmwareAuthorization(_androidVersion, serialNumberForAuth);
                if (callingOneUpdationOnly) {
                    if (null != _authorizationResponse &&
                            _authorizationResponse.length() > 0) {
                        _responseHandler.sendEmptyMessage(1);
                    }
                } else {
                    _authorizationResponse2 = WCFServiceCallForFirmwareAuthorization(_androidVersion,
                            serialNumberForAuth_2);
                    if (null != _authorizationResponse
                            && null != _authorizationResponse2
                            && _authorizationResponse.length() > 0
                            && _authorizationResponse2.length() > 0) {
                        _responseHandler.sendEmptyMessage(2);
                    }
                }
            } catch (SocketTimeoutException e) {
                if (callingOneUpdationOnly) {
                    _authorizationResponse = "";
                    _responseHandler.sendEmptyMessage(1);
                } else {
                    _authorizationResponse = "";
                    _responseHandler.sendEmptyMessage(2);
                }
            } catch (UnknownHostException e) {
                if (callingOneUpdationOnly) {
                    _authorizationResponse = "";
                    _responseHandler.sendEmptyMessage(1);
                } else {
                    _authorizationResponse = "";
                    _responseHandler.sendEmptyMessage(2);
                }
            } catch (Exception e) {
                e.printStackTrace();
                _responseHandler.sendEmptyMessage(3);
            }

			return result;
		}
	}

    /**
     * Runs putB off the UI thread when the service reports the file ready; the result is always
     * false.
     */
    public class PutTaskB extends AsyncTask<Void, String, Boolean> {
        BluetoothChatService.BT_SOCKET_DEVICE socketDevice;

        public PutTaskB(BluetoothChatService.BT_SOCKET_DEVICE socketDevice) {
            this.socketDevice = socketDevice;
        }

		@Override
		protected Boolean doInBackground(Void... arg0) {
			boolean result = false;

            if (mChatService.newStatus) {
                putB(socketDevice, mChatService.pNewFileName, 'b', false, true, true);
            }


			return result;
		}
	}

	/**
	 * Tries the FTP connection up to three times and, once connected, sends the
	 * firmware update command
	 *
	 */
    public class FTPTask extends AsyncTask<Void, String, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			boolean result = false;
			
            // Up to three connection attempts, each followed by a check of newStatus and
            // flagconnect. Success posts 7 and sends the update command; failure posts 8.
            if (callingOneUpdationOnly) {
                mChatService.ftpConnect();
                if (!mChatService.newStatus || !mChatService.flagconnect) {
                    mChatService.ftpConnect();
                    if (!mChatService.newStatus || !mChatService.flagconnect) {
                        mChatService.ftpConnect();
                        if (!mChatService.newStatus || !mChatService.flagconnect) {
                            _responseHandler.sendEmptyMessage(8);
                        } else {
                            _responseHandler.sendEmptyMessage(7);
                            SendCommandForUpdatePortOrSingle();
                        }
                    } else {
                        _responseHandler.sendEmptyMessage(7);
                        SendCommandForUpdatePortOrSingle();
                    }
                } else {
                    _responseHandler.sendEmptyMessage(7);
                    SendCommandForUpdatePortOrSingle();
                }

            } else {
                mChatService.ftpConnect();
                if (!mChatService.newStatus || !mChatService.flagconnect) {
                    mChatService.ftpConnect();
                    if (!mChatService.newStatus || !mChatService.flagconnect) {
                        mChatService.ftpConnect();
                        if (!mChatService.newStatus || !mChatService.flagconnect) {
                            _responseHandler.sendEmptyMessage(8);
                        } else {
                            _responseHandler.sendEmptyMessage(7);
                            // Pair mode updates whichever side message 5 or Visibility_Timer
                            // marked.
                            if (UPDATING_VERSION_1 == true) {
                                SendCommandForUpdatePortOrSingle();
                            } else if (UPDATING_VERSION_2 == true) {
                                SendCommandForUpdateStarboard();
                            }
                        }
                    } else {
                        _responseHandler.sendEmptyMessage(7);
                        if (UPDATING_VERSION_1 == true) {
                            SendCommandForUpdatePortOrSingle();
                        } else if (UPDATING_VERSION_2 == true) {
                            SendCommandForUpdateStarboard();
                        }
                    }
                } else {
                    _responseHandler.sendEmptyMessage(7);
                    if (UPDATING_VERSION_1 == true) {
                        SendCommandForUpdatePortOrSingle();
                    } else if (UPDATING_VERSION_2 == true) {
                        SendCommandForUpdateStarboard();
                    }
                }
            }

			return result;
		}
	}

    /**
     * One connection attempt; failure posts 9, which closes the activity.
     */
    public class FTPTaskRetry extends AsyncTask<Void, String, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result = false;

            if (callingOneUpdationOnly) {
                mChatService.ftpConnect();
                if (!mChatService.newStatus || !mChatService.flagconnect) {
                    _responseHandler.sendEmptyMessage(9);
                } else {
                    _responseHandler.sendEmptyMessage(7);
                    SendCommandForUpdatePortOrSingle();
                }

            } else {
                mChatService.ftpConnect();
                if (!mChatService.newStatus || !mChatService.flagconnect) {
                    _responseHandler.sendEmptyMessage(9);
                } else {
                    if (UPDATING_VERSION_2 == true) {
                        _responseHandler.sendEmptyMessage(7);
                        SendCommandForUpdateStarboard();
                    } else if (UPDATING_VERSION_1 == true) {
                        _responseHandler.sendEmptyMessage(7);
                        SendCommandForUpdatePortOrSingle();
                    }
                }
            }

            return result;
        }
    }

    /**
     * Runs the YModem transfer through putA off the UI thread; the returned value is always false.
     */
    public class PutTaskA extends AsyncTask<Void, String, Boolean> {
        BT_SOCKET_DEVICE socketDevice = null;
        public PutTaskA( BT_SOCKET_DEVICE socketDevice ) {
            this.socketDevice = socketDevice;
        }
        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result = false;
            if ( mChatService.newStatus == true) {
                putA( this.socketDevice, mChatService.pNewFileName , 'b' , false , true , true);
            }
            return result;
        }
    }

    /**
     * Every 250 ms while held, sends the up/down command with the main speed padded to three
     * digits.
     */
    private class AutoUpDown_Timer extends CountDownTimer {

        public AutoUpDown_Timer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
			// Do nothing
        }

        @Override
        public void onTick(long millisUntilFinished) {

            String starting_string;
            String speed_string = null;


            // The slider is looked up again on each tick.
            mSeekBar = (SeekBar) findViewById(R.id.seekBar1);
            SPEED = mSeekBar.getProgress();

            // 0 is sent as 1; 7 gives "007", 45 gives "045" and 100 gives "100", so starboard up
            // in auto at 45 is "#1UA:045\r".
            if (SPEED == 0) {
                SPEED = 1;
            }

            if (0 <= SPEED && SPEED <= 9) {

                speed_string = "00" + Integer.toString(SPEED);

            }

            if (10 <= SPEED && SPEED <= 99) {

                speed_string = "0" + Integer.toString(SPEED);

            }

            if (100 <= SPEED) {

                speed_string = Integer.toString(SPEED);

            }


            // Both sides and no selection both use "#0".
            if (STARBOARD_SELECTED) {

                starting_string = "#1" + updown + automanual + ":" + speed_string + "\r";

            } else if (PORT_SELECTED) {

                starting_string = "#2" + updown + automanual + ":" + speed_string + "\r";

            } else if (BOTH_SELECTED) {

                starting_string = "#0" + updown + automanual + ":" + speed_string + "\r";

            } else {

                starting_string = "#0" + updown + automanual + ":" + speed_string + "\r";
            }

            if (!_sending) {
                _sending = true;
                sendMessage(starting_string);
                _sending = false;
            }
        }
    }

    /**
     * Last field given to showKeyboard or hideKeyboard; hideKeyboard(null) reuses it.
     */
    private volatile EditText _keyboardEditText;

    /**
     * Makes the field single-line with a Done key and shows the soft keyboard; the request is
     * posted so it runs after the current event.
     */
    private void showKeyboard(EditText editText) {
        _keyboardEditText = editText;
        _keyboardEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        _keyboardEditText.setSingleLine(true);
        _keyboardEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done closes editing on every row; returning false lets the default Done handling
                // run too.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    for (UserDefinedNameControl userDefinedNameControl : _userDefinedNameControls) {
                        userDefinedNameControl.iconImageView.setVisibility(View.VISIBLE);
                        userDefinedNameControl.saveButton.setVisibility(View.GONE);
                        userDefinedNameControl.editText.setText(userDefinedNameControl.editText.getText().toString().trim());
                        userDefinedNameControl.textView.setText(userDefinedNameControl.editText.getText().toString().trim());
                        userDefinedNameControl.editText.setVisibility(View.GONE);
                        userDefinedNameControl.textView.setVisibility(View.VISIBLE);
                    }

                    _continueButton.setVisibility(View.VISIBLE);
                    _inNameEdit = false;
                    _multipleEmptyUserDefinedNamesMode = false;

                    return false;
                }
                return false;  // pass on to other listeners.
            }
        });

        _keyboardEditText.post(new Runnable() {
            public void run() {
                InputMethodManager imgr = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imgr.showSoftInput(_keyboardEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    /**
     * Hides the keyboard from the given field's window, or from the last one when null; it does
     * nothing if no field was ever set.
     */
    private void hideKeyboard(EditText editText) {
        if (null != editText) {
            _keyboardEditText = editText;
        }
        if (null != _keyboardEditText) {
            _keyboardEditText.post(new Runnable() {
                public void run() {
                    InputMethodManager imgr = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imgr.hideSoftInputFromWindow(_keyboardEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            });
        }
    }
	/**
	 * Queries for serial parts 1 to 3: registers 07 to 09 of group 1.
	 */
	private final byte[] _messageSerialBytes_1 = "#0CG:1,07\r".getBytes();
	private final byte[] _messageSerialBytes_2 = "#0CG:1,08\r".getBytes();
	private final byte[] _messageSerialBytes_3 = "#0CG:1,09\r".getBytes();

	/**
	 * 3 s of 250 ms ticks.
	 */
	private final LotNumberReading_Timer _lotNumberTimer = new LotNumberReading_Timer(3000, 250);
	/**
	 * A 20 s wait after a good transfer, before the restart notice.
	 */
	private final ReinitializingTimer _reinitializingTimer = new ReinitializingTimer(20000, 20000);
	// One-shot delays: the instance query, the single-mode firmware check and the starboard connect
	// run shortly after the previous step; the starboard timer acts on its first tick only.
	private final InstanceReading_Timer _instanceReadingTimer = new InstanceReading_Timer(500, 500);
	private final SingleUpdation_Timer _singleUpdationTimer = new SingleUpdation_Timer(500, 500);
	private final StarboardConnect_Timer _starboardConnectTimer = new StarboardConnect_Timer(2000, 500);
	// Repeating commands while a button is held: every 250 ms until released (cancel), at most an hour.
	private final SendUpCommand_DA_Timer sendUp_timer = new SendUpCommand_DA_Timer(3600000, 250);
	private final SendDownCommand_DA_Timer sendDown_timer = new SendDownCommand_DA_Timer(3600000, 250);
	/**
	 * _autoUpDownTimer and remoteButton_timer repeat the same way for the main and remote buttons.
	 */
	private final AutoUpDown_Timer _autoUpDownTimer = new AutoUpDown_Timer(3600000, 250);
	private final RemoteButtonsTimer remoteButton_timer = new RemoteButtonsTimer(3600000, 250);
	// The "saving" labels stay for 3 seconds after the last change.
	private final SavingText_Timer _savingTextTimer = new SavingText_Timer(3000, 3000);

	
	/**
	 * Sends the settings queries one by one: a tick sends the query for _readWriteIndex only when
	 * the last reply was handled (_readWriteFlag) and nothing else is sending.
	 */
	private class ReadWrite_Timer extends CountDownTimer {

		public ReadWrite_Timer(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() 
		{
			// After 7.5 s, replies are no longer parsed, even if steps remain.
			READING_TIMER_STARTED = false;
		}

		@Override
		public void onTick(long millisUntilFinished) 
		{
			String messageMinSpeed = "#0CG:0,06\r";
			String messageMaxSpeed = "#0CG:0,07\r";
			String messageMotorCanSpeed = "#0CG:0,08\r";
			String messageBottomType = "#0CG:0,01\r";
			String messageHybernationHours = "#0CG:0,09\r";
			String messageRampUp = "#0CG:0,11\r";
			String messageRampDown = "#0CG:0,12\r";
			String messageSensitivityUp = "#0CG:0,13\r";
			String messageSensitivityDown = "#0CG:0,14\r";
			String messageRemoteSeekSpeed = "#0CG:2,04\r";
			String messageDashRemoteSpeed = "#0CG:2,02\r";
			String messageTwoButtonRemoteSpeed = "#0CG:2,04\r";
			String messageFootSwitchSpeed = "#0CG:2,06\r";
			String messageOneButtonRemoteSpeed = "#0CG:2,10\r";

			// Step 9 goes to "#2" whenever any side is marked; steps 10 to 13 always use "#0".
			if (PORT_SELECTED || STARBOARD_SELECTED || BOTH_SELECTED)
			{
				messageRemoteSeekSpeed = "#2CG:2,04\r";
			}

			// Starboard and Both address "#1", port addresses "#2", and no selection uses "#0".
			if (STARBOARD_SELECTED)
			{
				messageMinSpeed = "#1CG:0,06\r";
				messageMaxSpeed = "#1CG:0,07\r";
				messageMotorCanSpeed = "#1CG:0,08\r";
				messageBottomType = "#1CG:0,01\r";
				messageHybernationHours = "#1CG:0,09\r";
				messageRampUp = "#1CG:0,11\r";
				messageRampDown = "#1CG:0,12\r";
				messageSensitivityUp = "#1CG:0,13\r";
				messageSensitivityDown = "#1CG:0,14\r";					
			}
			else if (PORT_SELECTED)
			{
				messageMinSpeed = "#2CG:0,06\r";
				messageMaxSpeed = "#2CG:0,07\r";
				messageMotorCanSpeed = "#2CG:0,08\r";
				messageBottomType = "#2CG:0,01\r";
				messageHybernationHours = "#2CG:0,09\r";
				messageRampUp = "#2CG:0,11\r";
				messageRampDown = "#2CG:0,12\r";
				messageSensitivityUp = "#2CG:0,13\r";
				messageSensitivityDown = "#2CG:0,14\r";					
			}
			else if (BOTH_SELECTED)
			{
				messageMinSpeed = "#1CG:0,06\r";
				messageMaxSpeed = "#1CG:0,07\r";
				messageMotorCanSpeed = "#1CG:0,08\r";
				messageBottomType = "#1CG:0,01\r";
				messageHybernationHours = "#1CG:0,09\r";
				messageRampUp = "#1CG:0,11\r";
				messageRampDown = "#1CG:0,12\r";
				messageSensitivityUp = "#1CG:0,13\r";
				messageSensitivityDown = "#1CG:0,14\r";					
			}

			if (!_sending && _readWriteFlag)
			{
				// Cleared before sending, so later ticks wait for mHandler to set it again.
				_readWriteFlag = false;
				_sending = true;
				String message = "";

				switch(_readWriteIndex)
				{
				case 0:
					message = messageMinSpeed;
					break;

				case 1:
					message = messageMaxSpeed;
					break;

				case 2:
					message = messageMotorCanSpeed;
					break;

				case 3:
					message = messageBottomType;
					break;

				case 4:
					message = messageHybernationHours;
					break;

				case 5:
					message = messageRampUp;
					break;

				case 6:
					message = messageRampDown;
					break;

				case 7:
					message = messageSensitivityUp;
					break;

				case 8:
					message = messageSensitivityDown;
					break;

				case 9:
					message = messageRemoteSeekSpeed;
					break;

				case 10:
					message = messageDashRemoteSpeed;
					break;

				case 11:
					message = messageTwoButtonRemoteSpeed;
					break;
				case 12:
					message = messageFootSwitchSpeed;
					break;
				case 13:
					message = messageOneButtonRemoteSpeed;
					break;

				// Past step 13, the timer stops itself.
				default:
					_readWriteTimer.cancel();
					_consecutiveErrorCounter = 0;
					break;
				}

				if (message.length() > 0)
				{
					sendMessage(message);
				}
				_sending = false;
			}
		}

	}

	/**
	 * Sends the remote up/down command in manual mode every 250 ms while held, at the remote bar's
	 * speed; 5 gives "#0UM:005\r".
	 */
	private class RemoteButtonsTimer extends CountDownTimer {

		public RemoteButtonsTimer(long millisInFuture, long countDownInterval) 
		{
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {}

		@Override
		public void onTick(long millisUntilFinished) 
		{
			int SPEED = remoteSeekbar.getProgress();
			String speed_string = "";

			if (SPEED == 0)
				SPEED += 1;

			if ((SPEED >= 0) && (SPEED <= 9))
				speed_string = "00" + Integer.toString(SPEED);
			if ((SPEED >= 10) && (SPEED <= 99))
				speed_string = "0" + Integer.toString(SPEED);
			if (SPEED >= 100)
				speed_string = Integer.toString(SPEED);

			final String starting_string;

			if (STARBOARD_SELECTED)
				starting_string = "#1" + updown_remote +  "M:" + speed_string + "\r";
			else if (PORT_SELECTED)
				starting_string = "#2" + updown_remote +  "M:" + speed_string + "\r";
			else if (BOTH_SELECTED)
				starting_string = "#0" + updown_remote +  "M:" + speed_string + "\r";
			else
				starting_string = "#0" + updown_remote +  "M:" + speed_string + "\r";

			if (!_sending)
			{
				_sending = true;
				sendMessage(starting_string);
				_sending = false;
			}			
		}

	}

	/**
	 * Sends the serial part query on each tick; mHandler advances the part and cancels the timer
	 * after part three.
	 */
	private class SerialNumberReading_Timer extends CountDownTimer {


		public SerialNumberReading_Timer(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() 
		{
			// Runs only if 5 s pass without the handler cancelling the timer; the lot read then
			// starts anyway.
			_lotNumberTimer.start();
		}

		@Override
		public void onTick(long millisUntilFinished) 
		{
			byte[] message = null;

			// Starboard once connected, else port, else single; the part sent follows
			// _serialReadingInt.
			if (mChatService.starboardConnectionDone)
			{
				if (!_sending && mChatService.mConnectedThreadStarboard != null)
				{
					_sending = true;
					if (_serialReadingInt == 0)
					{
						_serialReadingSecond = true;
						message = _messageSerialBytes_1;
						mChatService.mConnectedThreadStarboard.write(message);
					}
					else if (_serialReadingInt == 1)
					{
						_serialReadingSecond = true;
						message = _messageSerialBytes_2;
						mChatService.mConnectedThreadStarboard.write(message);
					}
					else if (_serialReadingInt == 2)
					{
						_serialReadingSecond = true;
						message = _messageSerialBytes_3;
						mChatService.mConnectedThreadStarboard.write(message);
					}
					else
					{
						// Past part three, no query goes out and the flag clears.
						_serialReadingSecond = false;
					}
					_sending = false;
				}
			}
			else
			{
				if (!_sending)
				{
					if (mChatService.mConnectedThreadPort != null)
					{
						_sending = true;
						if (_serialReadingInt == 0)
						{
							_serialReadingFirst = true;
							message = _messageSerialBytes_1;
							mChatService.mConnectedThreadPort.write(message);
						}
						else if (_serialReadingInt == 1)
						{
							_serialReadingFirst = true;
							message = _messageSerialBytes_2;
							mChatService.mConnectedThreadPort.write(message);
						}
						else if (_serialReadingInt == 2)
						{
							_serialReadingFirst = true;
							message = _messageSerialBytes_3;
							mChatService.mConnectedThreadPort.write(message);
						}
						else
						{
							_serialReadingFirst = false;
						}

						_sending = false;
					}
					else if (mChatService.mConnectedThread != null)
					{
						_sending = true;
						if (_serialReadingInt == 0)
						{
							_serialReadingFirst = true;
							message = _messageSerialBytes_1;
							mChatService.mConnectedThread.write(message);
						}
						else if (_serialReadingInt == 1)
						{
							_serialReadingFirst = true;
							message = _messageSerialBytes_2;
							mChatService.mConnectedThread.write(message);
						}
						else if (_serialReadingInt == 2)
						{
							_serialReadingFirst = true;
							message = _messageSerialBytes_3;
							mChatService.mConnectedThread.write(message);
						}
						else
						{
							_serialReadingFirst = false;
						}

						_sending = false;
					}
				}
			}
		}

	}

	/**
	 * 45-second check after a port or single transfer. Success needs the reader re-enabled by
	 * transferDone and the YN reply, and leads to a 20 s wait and then a restart. Otherwise an
	 * error dialog sends "#0A" and closes the activity.
	 */
	private class Read_And_Visibility extends CountDownTimer {

		private BluetoothChatService.BT_SOCKET_DEVICE socketDevice;

		public Read_And_Visibility(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);
		}
		
		/**
		 * Stores the socket for onFinish, which switches on it, so the timer must be started
		 * through this overload.
		 */
		public CountDownTimer start(BluetoothChatService.BT_SOCKET_DEVICE socketDevice)
		{
			this.socketDevice = socketDevice;
			return super.start();
		}

		@Override
		public void onFinish()
		{
			boolean readingEnabled = false;

			switch (this.socketDevice)
			{
				case SINGLE:
					readingEnabled = mChatService.READING_FROM_SINGLE_INPUT_STREAM_ENABLED;
					break;
				case PORT:
					readingEnabled = mChatService.READING_FROM_PORT_INPUT_STREAM_ENABLED;
					break;
				case STARBOARD:
					readingEnabled = mChatService.READING_FROM_STARBOARD_INPUT_STREAM_ENABLED;
					break;
				default:
					break;
			}
			
			if ((readingEnabled) && SUCESSFULLY_TRANSFERRED)
			{
				text_firmware_update_da.setText("Re-initializing bluetooth communication\n\nPlease wait...");
				text_firmware_update_main.setText("Re-initializing bluetooth communication\n\nPlease wait...");

				_reinitializingTimer.start();
			}
			else 
			{
				text_firmware_update_da.setVisibility(View.GONE);
				text_firmware_update_main.setVisibility(View.GONE);
				Progress_firmware_update_da.setVisibility(View.GONE);
				Progress_firmware_update_main.setVisibility(View.GONE);

				AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(BluetoothChat.this);

				myAlertDialog.setTitle("Firmware Update");
				myAlertDialog.setMessage("Update failed !");
				myAlertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						byte[] temptobytes = "#0A".getBytes();

						// Sent on both pair connections when both exist, else on the single one.
						if (mChatService.mConnectedThreadPort != null && mChatService.mConnectedThreadStarboard != null)
						{
							mChatService.mConnectedThreadPort.write(temptobytes);
							mChatService.mConnectedThreadStarboard.write(temptobytes);
						}
						else if (mChatService.mConnectedThread != null)
						{
							mChatService.mConnectedThread.write(temptobytes);
						}					

						finish();
					}
				});
				myAlertDialog.show();
			}
		}

		@Override
		public void onTick(long millisUntilFinished)
		{
		}

	}

	/**
	 * After 20 s, hides the progress views and restarts the app, showing a notice first unless
	 * that was turned off.
	 */
	private class ReinitializingTimer extends CountDownTimer {

		public ReinitializingTimer(long millisInFuture, long countDownInterval) 
		{
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish()
		{
			text_firmware_update_da.setVisibility(View.GONE);
			text_firmware_update_main.setVisibility(View.GONE);
			Progress_firmware_update_da.setVisibility(View.GONE);
			Progress_firmware_update_main.setVisibility(View.GONE);

			if(!getPreferences(MODE_PRIVATE).getBoolean(Globals.DontShowRestartMsg_KEY,false))
			{
				final AlertDialog.Builder alertDialog = new AlertDialog.Builder(BluetoothChat.this);
				alertDialog.setCancelable(false);
				alertDialog.setTitle("Firmware Update");
				alertDialog.setMessage("Power-pole firmware has been updated successfully.\n\nThe C-Monster app will now restart.");
				alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						RestartApp();
					}
				})
				.setNeutralButton("Stop showing this message", new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						getPreferences(MODE_PRIVATE).edit().putBoolean(Globals.DontShowRestartMsg_KEY, true).commit();
						RestartApp();
					}
				});
				alertDialog.create();
				alertDialog.show();
			}
			else{RestartApp();}
		}

		@Override
		public void onTick(long millisUntilFinished) {}
	}

	/**
	 * The test buttons send a fixed speed of 100, e.g. "#2UM:100\r" for the port side.
	 */
	private class SendUpCommand_DA_Timer extends CountDownTimer {

		public SendUpCommand_DA_Timer(long millisInFuture, long countDownInterval) 
		{
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {}

		@Override
		public void onTick(long millisUntilFinished) 
		{
			final String strUMessage;

			if (PORT_SELECTED_FOR_TEST_BUTTON)
			{
				strUMessage = "#2UM:100\r";
			}
			else if (STARBOARD_SELECTED_FOR_TEST_BUTTON)
			{
				strUMessage = "#1UM:100\r";
			}
			else
			{
				strUMessage = "#0UM:100\r";
			}

			if (!_sending)
			{
				_sending = true;
				sendMessage(strUMessage);
				_sending = false;
			}
		}

	}

	/**
	 * Down counterpart, e.g. "#1DM:100\r" for starboard.
	 */
	private class SendDownCommand_DA_Timer extends CountDownTimer {

		public SendDownCommand_DA_Timer(long millisInFuture, long countDownInterval) 
		{
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {}

		@Override
		public void onTick(long millisUntilFinished) 
		{
			final String strDMessage;

			if (PORT_SELECTED_FOR_TEST_BUTTON)
			{
				strDMessage = "#2DM:100\r";
			}
			else if (STARBOARD_SELECTED_FOR_TEST_BUTTON)
			{
				strDMessage = "#1DM:100\r";
			}
			else
			{
				strDMessage = "#0DM:100\r";
			}

			if (!_sending)
			{
				_sending = true;
				sendMessage(strDMessage);
				_sending = false;
			}
		}

	}

	/**
	 * Hides every saving label when the 3 s run out.
	 */
	private class SavingText_Timer extends CountDownTimer {

		public SavingText_Timer(long millisInFuture, long countDownInterval) 
		{
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() 
		{
			text_saving_remote_max_settings.setVisibility(View.GONE);
			text_saving_motor_can.setVisibility(View.GONE);
			text_saving_bottom.setVisibility(View.GONE);
			text_saving_hyber.setVisibility(View.GONE);
			text_saving_ramp_up.setVisibility(View.GONE);
			text_saving_rampdown.setVisibility(View.GONE);
			text_saving_sensitivity_up.setVisibility(View.GONE);
			text_saving_sensitivity_down.setVisibility(View.GONE);
		}

		@Override
		public void onTick(long millisUntilFinished) {}

	}
    /**
     * Version and wake-up queries, sent to whichever connection is newest.
     */
    private final byte[] _messageVersionCodeBytes = "#0SV\r".getBytes();
    private byte[] _messageWakeupBytes = "#0WU\r".getBytes();

    /**
     * 500 ms after each version query; 45 s for both post-transfer checks.
     */
    private final HoldForVersionRead_Timer _holdForVersionReadTimer = new HoldForVersionRead_Timer( 500L , 500L );
    private final Visibility_Timer _visibilityTimer = new Visibility_Timer( 45000L , 45000L );
    private final Read_And_Visibility _readAndVisibilityTimer = new Read_And_Visibility( 45000L , 45000L );


    /**
     * 500 ms after the single device's lot: starts the single authorization, or enables the device
     * controls when offline.
     */
    private class SingleUpdation_Timer extends CountDownTimer {
        public SingleUpdation_Timer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            if( ! isNetworkAvailable() ) {
                Toast.makeText( BluetoothChat.this , "Internet Connection is not available" , Toast.LENGTH_LONG).show();
                for ( int i = 0 ; i < buttonlist_up_DA.size() ; i ++ ) {
                    buttonlist_up_DA.get(i).setEnabled(true);
                }
                for ( int i = 0 ; i < buttonlist_down_DA.size() ; i ++ ) {
                    buttonlist_down_DA.get(i).setEnabled(true);
                }
                for ( int i = 0 ; i < spinnerlist.size() ; i ++ ) {
                    spinnerlist.get(i).setEnabled(true);
                }
                _continueButton.setEnabled(true);

                loadingText.setVisibility(View.GONE);
                loadingProgressBar.setVisibility(View.GONE);
                right_screen_button.setVisibility(View.GONE);

                mSendButtonUp.setEnabled(false);
                mSendButtonDown.setEnabled(false);

                progress_loading_new.setVisibility(View.VISIBLE);
                text_loading_new.setVisibility(View.VISIBLE);

            } else {
                DOWNLOADING_BETA = false;
                // Marks the single-device path for every later step.
                callingOneUpdationOnly = true;
                authorizationTask = new AuthorizationTask();
                authorizationTask.execute();
            }
        }

    }


    /**
     * Connects the second device once the first is connected, looking up its bound and
     * user-defined names for the title.
     */
    private class StarboardConnect_Timer extends CountDownTimer {

        public StarboardConnect_Timer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Once the port side is connected, connect the bound starboard device as well
            if ( mChatService.portConnectionDone == true && mChatService.starboardConnectionDone == false ) {
                if (  starboard_address_new.length() > 0 ) {
                    mChatService.isSingle = false;
                    mChatService.isPort = false;
                    mChatService.isStarboard = true;

                    SQLiteDatabase db = openOrCreateDatabase( "powerpole_device_list.db" , Context.MODE_PRIVATE, null );
                    Database.insureDBStructure( db );
                    Cursor c_starboard = db.rawQuery( "SELECT name_bind FROM powerpole_bindselected where selected='STARBOARD' AND checkselected='1';" , null );
                    String star_name_new = "";
                    if ( c_starboard.getCount() < 0 ) {
                        c_starboard.close();
                        db.close();
                    } else {
                        if ( c_starboard.moveToFirst() ) {
                           do {
                               star_name_new = c_starboard.getString( c_starboard.getColumnIndex( "name_bind" ) );
                           } while ( c_starboard.moveToNext() );
                        }
                        c_starboard.close();
                        Cursor c_starboard_ud = db.rawQuery( "SELECT udname FROM powerpole_deviceudname where name_actual = ?" , new String[] { star_name_new } );
                        if ( c_starboard_ud.getCount() < 0 ) {
                            c_starboard_ud.close();
                            db.close();
                        } else {
                            String udname = "";
                            if ( c_starboard_ud.moveToFirst() ) {
                                do {
                                    udname = c_starboard_ud.getString( c_starboard_ud.getColumnIndex( "udname" ) );
                                } while ( c_starboard_ud.moveToNext() );
                            }
                            c_starboard_ud.close();
                            // A user-defined name replaces the bound name in the title.
                            if ( udname.length() > 0 ) {
                                star_name_new = udname;
                            }
                            db.close();
                            BluetoothDevice starboarddevice = mBluetoothAdapter.getRemoteDevice( starboard_address_new );
                            // connection_started limits this to one connect per pairing; later
                            // ticks do nothing.
                            if ( connection_started == false ) {
                                if ( star_name_new.length() > 12 ) {
                                    star_name_new = star_name_new.substring( 0 , 12 );
                                }
                                // Appends the starboard name, so "Alpha" becomes "Alpha/Bravo".
                                _displayDevicePowerPole = _displayDevicePowerPole + "/" + star_name_new;
                                mChatService.connect( starboarddevice , BT_SOCKET_DEVICE.STARBOARD );
                                connection_started = true;

                                // Both sides become the target once the pair is linked.
                                PORT_SELECTED = false;
                                STARBOARD_SELECTED = false;
                                BOTH_SELECTED = true;

                                mPort.setBackgroundResource( R.drawable.p );
                                mStarboard.setBackgroundResource( R.drawable.s );
                                mBoth.setBackgroundResource( R.drawable.both_clicked );
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onFinish() { }

    }


    /**
     * 45-second check after a starboard transfer. If the port version differs from its latest, the
     * port is updated next; otherwise success is judged as in Read_And_Visibility.
     */
    private class Visibility_Timer extends CountDownTimer {
        private BT_SOCKET_DEVICE socketDevice;

        public Visibility_Timer( long millisInFuture , long countDownInterval ) {
            super( millisInFuture , countDownInterval );
        }

        public CountDownTimer start( BT_SOCKET_DEVICE socketDevice ) {
            this.socketDevice = socketDevice;

            return super.start();
        }

        @Override
        public void onFinish() {
            // Display processor not yet on the latest version: download and update it next
            if ( _versionPort.equals( latest_version_1 ) == false ) {
                text_firmware_update_da.setVisibility(View.VISIBLE);
                text_firmware_update_main.setVisibility(View.VISIBLE);
                Progress_firmware_update_da.setVisibility(View.VISIBLE);
                Progress_firmware_update_main.setVisibility(View.VISIBLE);
                UPDATING_VERSION_1 = true;
                UPDATING_VERSION_2 = false;
                new FTPTask().execute();
            } else {
                boolean readingEnabled = false;
                switch ( this.socketDevice ) {
                    case SINGLE:
                        readingEnabled  = mChatService.READING_FROM_SINGLE_INPUT_STREAM_ENABLED;
                        break;
                    case PORT:
                        readingEnabled  = mChatService.READING_FROM_PORT_INPUT_STREAM_ENABLED;
                        break;
                    case STARBOARD:
                        readingEnabled  = mChatService.READING_FROM_STARBOARD_INPUT_STREAM_ENABLED;
                        break;
                    default:
                        break;
                }
                if ( readingEnabled && SUCESSFULLY_TRANSFERRED ) {
                    text_firmware_update_da.setText("Re-initializing bluetooth communication\n\nPlease wait...");
                    text_firmware_update_main.setText("Re-initializing bluetooth communication\n\nPlease wait...");
                    _reinitializingTimer.start();
                } else {
                    AlertDialog.Builder myAlertDialog = new AlertDialog.Builder( BluetoothChat.this );
                    myAlertDialog.setTitle("Firmware Update");
                    myAlertDialog.setMessage("Update failed!");
                    myAlertDialog.setPositiveButton("OK",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            // Failure is reported on the starboard connection only.
                            mChatService.mConnectedThreadStarboard.write( "#0A".getBytes() );
                            finish();
                        }
                    });
                    myAlertDialog.show();
                }
            }
        }

        @Override
        public void onTick(long millisUntilFinished) { }

    }


    /**
     * Wakes the newest connection with up to 11 wake-up commands, then sends the version query and
     * starts the hold timer.
     */
    private class WakeupAndVersionRead_Timer extends CountDownTimer {
        public WakeupAndVersionRead_Timer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            // Also reset by the connected handler before each start, because the constructor runs
            // only once.
            _wakeupInt = 0;
        }

        @Override
        public void onTick(long millisUntilFinished) {
        	// Send the wake-up command on at most 11 ticks
        	if ( _wakeupInt < 11 ) {
        	    // Starboard once connected, else port, else single. A tick skipped while _sending
        	    // is set still counts toward the 11.
        	    if (mChatService.starboardConnectionDone == true) {
                    if (_sending == false && mChatService.mConnectedThreadStarboard != null) {
                        _wakeupSecond = true;
                    	_sending = true;
                        mChatService.mConnectedThreadStarboard.write(_messageWakeupBytes);
                        _sending = false;
                    }
                } else {
                	if (_sending == false) {
                        if (mChatService.mConnectedThreadPort != null) {
                            _wakeupFirst = true;
                            _sending = true;
                            mChatService.mConnectedThreadPort.write( _messageWakeupBytes );
                            _sending = false;
                        } else {
                            if (mChatService.mConnectedThread != null) {
                                _wakeupFirst = true;
                                _sending = true;
                                mChatService.mConnectedThread.write( _messageWakeupBytes );
                                _sending = false;
                            }
                        }
                    }
                }
                _wakeupInt ++;
        	}
        }

        @Override
        public void onFinish() {
        	// Ending the wake-up phase lets mHandler parse replies again.
        	_wakeupFirst = false;
        	_wakeupSecond = false;

            // Starboard if done, else port, else single; the hold timer starts only when the query
            // was written.
            if (mChatService.starboardConnectionDone == true) {
            	_versionCodeReadingSecond = true;
            	if (_sending == false && mChatService.mConnectedThreadStarboard != null) {
                	_sending = true;
                    mChatService.mConnectedThreadStarboard.write( _messageVersionCodeBytes );
                    _sending = false;
                    _holdForVersionReadTimer.start();
            	}
            } else {
            	if (mChatService.portConnectionDone == true) {
            		_versionCodeReadingFirst = true;
            		if (_sending == false && mChatService.mConnectedThreadPort != null) {
                    	_sending = true;
                        mChatService.mConnectedThreadPort.write( _messageVersionCodeBytes );
                        _sending = false;
                        _holdForVersionReadTimer.start();
            		}
            	} else {
            		_versionCodeReadingSingle = true;
            		if (_sending == false && mChatService.mConnectedThread != null) {
                    	_sending = true;
                        mChatService.mConnectedThread.write( _messageVersionCodeBytes );
                        _sending = false;
                        _holdForVersionReadTimer.start();
            		}
            	}
            }
        }
    }


    /**
     * Starts the starboard transfer. For 2 s after the update command it keeps the keep-alive
     * cancelled and the starboard reader off; it then starts the 45 s check and, when the file is
     * ready, the YModem send on port B.
     */
    private class YModemCommand_Send extends CountDownTimer {
        private BT_SOCKET_DEVICE socketDevice;

        public YModemCommand_Send( long millisInFuture , long countDownInterval , BT_SOCKET_DEVICE socketDevice ) {
            super( millisInFuture , countDownInterval );
            this.socketDevice = socketDevice;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            mChatService.BluetoothKeepAliveTimerCancel( this.socketDevice , "BluetoothChat.YModemCommand_Send:onTick" );
            if ( mChatService.READING_FROM_STARBOARD_INPUT_STREAM_ENABLED == true ) {
                mChatService.READING_FROM_STARBOARD_INPUT_STREAM_ENABLED = false;
            }
        }

        @Override
        public void onFinish() {
            mChatService.BluetoothKeepAliveTimerCancel( this.socketDevice , "BluetoothChat.YModemCommand_Send:onFinish" );
            _visibilityTimer.start( this.socketDevice );
            if ( mChatService.newStatus == true ) {
                // textviewlist_DA index 1 is the second device's name.
                Toast.makeText( BluetoothChat.this , "Updating " + textviewlist_DA.get(1).getText().toString() , Toast.LENGTH_SHORT ).show();
                new PutTaskB( this.socketDevice ).execute();
            }
        }
    }


    /**
     * Same for the port side, with port A and Read_And_Visibility.
     */
    private class YModemCommand_Send_Second extends CountDownTimer {
        private BT_SOCKET_DEVICE socketDevice;

        public YModemCommand_Send_Second( long millisInFuture , long countDownInterval , BT_SOCKET_DEVICE socketDevice ) {
            super( millisInFuture , countDownInterval );
            this.socketDevice = socketDevice;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            mChatService.BluetoothKeepAliveTimerCancel( this.socketDevice , "BluetoothChat._YModemCommandSendSecondTimer:onTick" );
            if ( mChatService.READING_FROM_PORT_INPUT_STREAM_ENABLED == true ) {
                mChatService.READING_FROM_PORT_INPUT_STREAM_ENABLED = false;
            }
        }

        @Override
        public void onFinish() {
            mChatService.BluetoothKeepAliveTimerCancel( this.socketDevice , "BluetoothChat._YModemCommandSendSecondTimer:onFinish" );
            _readAndVisibilityTimer.start( this.socketDevice );
            if ( mChatService.newStatus == true ) {
                Toast.makeText( BluetoothChat.this , "Updating " + textviewlist_DA.get(0).getText().toString() , Toast.LENGTH_SHORT ).show();
                new PutTaskA( this.socketDevice ).execute();
            }
        }
    }


    /**
     * Same for the single connection; no toast is shown.
     */
    private class YModemCommand_Send_Single extends CountDownTimer {
        private BT_SOCKET_DEVICE socketDevice;

        public YModemCommand_Send_Single( long millisInFuture , long countDownInterval , BT_SOCKET_DEVICE socketDevice ) {
            super( millisInFuture , countDownInterval );
            this.socketDevice = socketDevice;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            mChatService.BluetoothKeepAliveTimerCancel( this.socketDevice , "BluetoothChat.YModemCommand_Send_Single:onTick" );
            if ( mChatService.READING_FROM_SINGLE_INPUT_STREAM_ENABLED == true ) {
                mChatService.READING_FROM_SINGLE_INPUT_STREAM_ENABLED = false;
            }
        }

        @Override
        public void onFinish() {
            mChatService.BluetoothKeepAliveTimerCancel( this.socketDevice , "BluetoothChat.YModemCommand_Send_Single:onFinish" );
            _readAndVisibilityTimer.start( this.socketDevice );
            if ( mChatService.newStatus == true ) {
                new PutTaskA( this.socketDevice ).execute();
            }
        }
    }
}
