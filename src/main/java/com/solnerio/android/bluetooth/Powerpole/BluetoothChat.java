package com.solnerio.android.bluetooth.Powerpole;

import Serialio.xmodem.XModemListener;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity that drives either a single device or a paired port and starboard setup over Bluetooth.
 * Replies are parsed in mHandler by a chain of read phases, and each phase is selected by its own
 * flag.
 */
@SuppressLint("DefaultLocale") 
public class BluetoothChat extends Activity implements XModemListener
{
	
	private boolean DOWNLOADING_BETA = false;
	
	private ViewFlipper main_flipper;
	private Button _connectButton;
	
	// Layout Views
	private TextView mTitle;
	private ProgressBar Progress_connecting,Progress_connecting_dl;
	private TextView text_connecting, text_connecting_dl;
	private Button _continueButton;
	
	private Button mSingle,mPort,mBoth,mStarboard;
	private ProgressBar loadingProgressBar;
	private TextView loadingText;
	
	private ArrayAdapter<String> mConversationArrayAdapter;

	private ActionBar _actionBar;	
	private Button _bluetoothPairingButton; //Pair devices
		
	TableLayout _devicesTableLayout;
	
	private boolean callingOneUpdationOnly = false;
	
	private AuthorizationTask authorizationTask = null;
	
	
	private Button mSendButtonUp,mSendButtonDown,right_screen_button;
	
	private TextView text_loading_new;
	private ProgressBar progress_loading_new;

	private SeekBar seek_foot_switch,seek_one_button_remote,seek_dash_remote,seek_two_button_remote;//to set the speed for foot switch,one button,dash and two button remotes
	private TextView txt_set_one_button_remote,txt_set_dash_remote,txt_set_two_button_remote,txt_set_foot_switch;//to show the speed for foot switch,one button,dash and two button remotes

	private boolean SUCESSFULLY_TRANSFERRED = false;
	private int current_remote_speed = 0;
	private SeekBar remoteSeekbar;
	private TextView textRemoteSeek;

	int _userDefinedNameIndex = 0;

	private boolean _setEditIconVisibilities = false;
	private final List<UserDefinedNameControl> _userDefinedNameControls = new ArrayList<UserDefinedNameControl>();

	private final List<Spinner> spinnerlist = new ArrayList<Spinner>();
	private final List<TextView> textviewlist_DA = new ArrayList<TextView>();
	private final List<Button> buttonlist_up_DA = new ArrayList<Button>();
	private final List<Button> buttonlist_down_DA = new ArrayList<Button>();

	/**
	 * Each reading flag marks one read phase. While it is set, mHandler treats the next reply as
	 * that phase's answer, and it is cleared on success or once the retry limit is reached.
	 */
	private  boolean _versionCodeReadingFirst = false,_versionCodeReadingSecond = false,_versionCodeReadingSingle = false,_instanceReadingFirst = false,_instanceReadingSecond = false;
	private  String _firstDeviceInstance = "",_secondDeviceInstance = "";
	private  boolean _serialReadingFirst = false,_serialReadingSecond = false;
	private  String _firstDeviceSerialNumber = "",_secondDeviceSerialNumber = "";
	/**
	 * Says which of the three two-character serial pieces is expected next (0, 1 or 2). It reaches
	 * 3 once every piece has been taken or replaced by "##".
	 */
	private  int _serialReadingInt = 0;
	private  String _firstSerial_1 = "",_firstSerial_2 = "",_firstSerial_3 = "",_secondSerial_1 = "",_secondSerial_2 = "",_secondSerial_3 = "";
	private  boolean _lotReadingFirst = false,_lotReadingSecond = false;
	private  String _lotNumberResponse_1 = "",_lotNumberResponse_2 = "";

	/**
	 * Set while a transfer waits for its acknowledgement. mHandler clears it, and sets
	 * SUCESSFULLY_TRANSFERRED, when a reply containing "YN" or "yn" arrives.
	 */
	private volatile boolean SEND_COMMAND_FOR_TRANSFERRING = false;

	private final List<TextView> _deviceList_Address_TextViewList = new ArrayList<TextView>();
	private final List<CheckBox> _deviceList_Selection_CheckBoxList = new ArrayList<CheckBox>();
	
	private  String _displayDevicePowerPole = "";
	
	private boolean not_first_time = false;
	
	private boolean mSingle_show = false, mPort_show = false;

	// Name of the connected device
	private String mConnectedDeviceName = null;
	// Member object for the chat services
	private BluetoothChatService mChatService = null;
	
	private boolean _sending = false;
	
	private int current_min_speed_read = 0;
	/**
	 * Keeps 50 if the max speed read gives up after its retries, because the fallback path never
	 * assigns it.
	 */
	private int current_max_speed_read = 50;
	private int current_motor_can_speed = 0;
	private int current_hybernation_hours = 0;
	private int current_ramp_up = 0;
	private int current_ramp_down = 0;
	private int current_sensitivity_up = 0;
	private int current_sensitivity_down = 0;
	private String current_bottom_type_read = "00";//accepted values: 00, 01, 02
	
	
	/**
	 * When false, the next settings reply is parsed for the parameter at _readWriteIndex. Every
	 * parse attempt, valid or not, sets it back to true so the next turn goes to the request side.
	 */
	private boolean _readWriteFlag = true;
	/**
	 * Position in the settings read sequence: 0 min speed, 1 max speed, 2 motor can speed, 3
	 * bottom type, 4 hibernation hours, 5 ramp up, 6 ramp down, 7 sensitivity up, 8 sensitivity
	 * down, and 9 to 13 the remote speeds. Values above 13 only reset the error counter.
	 */
	private int _readWriteIndex = 0;
	/**
	 * Shared by every read phase. It counts invalid replies in a row for the current step and is
	 * reset by a valid reply or when the step falls back to a default. It climbs to 4, so the
	 * fifth invalid reply in a row takes the default.
	 */
	private int _consecutiveErrorCounter = 0;

	private String _versionCodeReceived = "";
	private String _versionCodeReceivedPort = "";
	private String _versionCodeReceivedStarboard = "";
	
	private boolean READING_TIMER_STARTED = false,WRITING_TIMER_STARTED = false;
	
	private String serialNumberForAuth = "";
	private String serialNumberForAuth_2 = "";
	
	private final List<TextView> _versionTextViewList = new ArrayList<TextView>();
	private final List<TextView> _serialNumberTextViewList = new ArrayList<TextView>();
	private final List<TextView> _lotNumberTextViewList = new ArrayList<TextView>();
	private final List<TextView> _addressTextViewList  = new ArrayList<TextView>();

	
	private boolean STARBOARD_SELECTED_FOR_TEST_BUTTON = false,PORT_SELECTED_FOR_TEST_BUTTON = false;
	
	private boolean _passedConnectScreen = false;
	
	
	private boolean _wakeupFirst = false,_wakeupSecond = false;
	private int _wakeupInt = 0;
	
	
	/**
	 * Handler Involved for reading messages.
	 */
	private final Handler mHandler = new Handler() {
		// msg.what 1 is a connection state change with the state in arg1, 2 is received bytes with
		// the valid length in arg1, 4 is the connected device name and 5 is a toast text.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // connection state changed, state in arg1
				// Looked up again on every state change, so the connecting and not connected cases
				// below always have these views set.
				Progress_connecting = (ProgressBar) findViewById(R.id.progressBar_connected);
				text_connecting = (TextView) findViewById(R.id.connecting_text);
				switch (msg.arg1) {
				case 3: // connected
					if (mTitle != null)
						mTitle.setText(R.string.title_connected_to);
					Globals.SetActionBarStatusStatement(_actionBar, BluetoothChat.this,R.string.title_connected_to);

					Progress_connecting.setVisibility(View.GONE);
					text_connecting.setVisibility(View.GONE);
					loadingText.setVisibility(View.VISIBLE);
					loadingProgressBar.setVisibility(View.VISIBLE);
					// The wakeup count restarts from zero before the timer runs, so every new
					// connection begins a fresh wakeup sequence.
					_wakeupInt = 0;
					_wakeupAndVersionReadTimer.start();
					
					if(mSingle_show)
					{					
						SQLiteDatabase db_single;	
						db_single = openOrCreateDatabase("powerpole_device_list.db", Context.MODE_PRIVATE, null);// Load database powerpole_device_list.db
						Database.insureDBStructure(db_single);
						String query_single = "SELECT name_bind, udname FROM powerpole_bindselected, powerpole_deviceudname WHERE powerpole_bindselected.name_bind = powerpole_deviceudname.name_actual AND selected='SINGLE' AND checkselected='1';";
						Cursor cursor_single = db_single.rawQuery(query_single, null);
						// The table and every per-device control list are cleared together, so no
						// controls from an earlier connection stay in the lists.
						_devicesTableLayout.removeAllViews();
						_userDefinedNameIndex = 0;
						_userDefinedNameControls.clear();

						spinnerlist.clear();
						textviewlist_DA.clear();
						buttonlist_up_DA.clear();
						buttonlist_down_DA.clear();
						_versionTextViewList.clear();
						_serialNumberTextViewList.clear();

						// An empty query result leaves the table and the lists empty.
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
						
						// All row controls and Continue start disabled while device information is
						// still being read.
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
						mSingle.setVisibility(View.VISIBLE);
						mPort.setVisibility(View.GONE);
						mStarboard.setVisibility(View.GONE);
						mBoth.setVisibility(View.GONE);
					}
					else if(mPort_show)
					{
						// The dual screen is built only once both connections are done. Otherwise
						// only the button visibility below changes.
						if(mChatService.portConnectionDone && mChatService.starboardConnectionDone)
						{
							TextView title_DA = (TextView) findViewById(R.id.powerpoles);
							title_DA.setText("Power-pole(s)    \t   Assigned to  ");
							
							SQLiteDatabase db_dual;
							db_dual = openOrCreateDatabase("powerpole_device_list.db", Context.MODE_PRIVATE, null);// Load database powerpole_device_list.db
							Database.insureDBStructure(db_dual);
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
										
										// Port rows are created before starboard rows. The version
										// text below therefore writes the port version to index 0
										// and the starboard version to index 1.
										createDeviceView(cursor_dual, R.array.spinner_items_PS);
										
									} while (cursor_dual.moveToNext());
								}
								cursor_dual.close();
							}
							
							// The same query for the starboard side reuses the open db_dual, which
							// is closed only after both queries.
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
								cursor_dual.close();
							}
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
					
					if (mTitle != null)
						mTitle.append(_displayDevicePowerPole);
					Globals.SetActionBarStatusStatement(_actionBar,_displayDevicePowerPole);
					mConversationArrayAdapter.clear();
					
					// After a reconnect the edit icons are hidden. A save button stays visible
					// only where its edit text is still open.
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
				case 2: // connecting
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
					
					
				case 0: // not connected
				case 1:
					if (mTitle != null) {
						mTitle.setText(R.string.title_not_connected);
					}
					Globals.SetActionBarStatusStatement(_actionBar, BluetoothChat.this,R.string.title_not_connected);
					text_connecting.setVisibility(View.GONE);
					text_connecting_dl.setVisibility(View.GONE);
					Progress_connecting.setVisibility(View.GONE);
					Progress_connecting_dl.setVisibility(View.GONE);
					// The first not-connected report shows only mSingle. Later reports restore the
					// buttons of whichever mode is in use.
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

			case 2: // bytes read from a device

				byte[] readBuf = (byte[]) msg.obj;

				// construct a string from the valid bytes in the buffer
				final String readMessage = new String(readBuf, 0, msg.arg1);
				
				String ResponseString = "";
				
				// Only the first matching phase in this chain handles a reply, so the order sets
				// the priority. Replies that arrive during wakeup are dropped.
				if(_wakeupFirst || _wakeupSecond)
				{
					// Responses are ignored while the devices are being woken up
				}
				
				
				else if(SEND_COMMAND_FOR_TRANSFERRING)
				{
					if(readMessage.length() > 3)
					{
						// Needs more than 3 characters. For example "xYNz" gives characters 1 to
						// 3, "YNz", which contains "YN".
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
					try
					{
						// Reply framing shared by every phase: character 7 must be ':' and the
						// message must end with "\n\r". The payload starts at character 8. A
						// message too short for substring throws and is counted as invalid in the
						// same way.
						if (!readMessage.substring(7, 8).equals(":")
								|| !readMessage.substring(readMessage.length() - 2).equals("\n\r")) 
						{
							throw new Exception("Invalid");
						}	
						// The first reply is the port version and the second the starboard
						// version. Both text views are written only after the second reply.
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
							_versionTextViewList.get(1).setText("Firmware version: " + _versionCodeReceivedStarboard);
							_versionTextViewList.get(0).setText("Firmware version: " + _versionCodeReceivedPort);

							_consecutiveErrorCounter = 0;

						} 
					}
					catch(Exception ex)
					{

						if(_versionCodeReadingFirst)
						{
							// Up to four retries. The fifth invalid reply in a row stores "00.00"
							// and ends the phase.
							if (_consecutiveErrorCounter < 4) 
							{
								_consecutiveErrorCounter++;

							} else 
							{
								_versionCodeReadingFirst = false;
								_consecutiveErrorCounter = 0;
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

							}
						}
					}

				}
				
				else if(_versionCodeReadingSingle)
				{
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
						// Same retry rule as the paired version read, with "00.00" as the default.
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
							if (!readMessage.substring(7, 8).equals(":")
									|| !readMessage.substring(readMessage.length() - 2).equals("\n\r")) 
							{
								throw new Exception("Invalid");
							}	
							
							// Takes the two payload characters, for example "32" from
							// "abcdefg:32\n\r".
							_firstDeviceInstance = readMessage.substring(8,10);
							_instanceReadingFirst = false;
							_consecutiveErrorCounter = 0;	
							
							// Starboard connection starts only once a port version string is
							// non-empty. Both a real version and the "00.00" default qualify.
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
								// Every invalid instance reply restarts _instanceReadingTimer to
								// ask again.
								_instanceReadingTimer.start();

							} else 
							{
								_consecutiveErrorCounter = 0;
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
								// This break leaves the whole message, so the row fill-in below
								// waits for a valid reply or for the default.
								break;

							} else 
							{
								_consecutiveErrorCounter = 0;
								
								// The default for the second device is the opposite of the first,
								// so the two never default to the same instance.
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
							
						// Reached only when the second instance read has ended. It fills both
						// rows, with index 0 for the first device and index 1 for the second.
						_serialNumberTextViewList.get(0).setText("Serial number: " + _firstDeviceSerialNumber);
						
						// Instance "32" selects spinner position 0 and any other value selects
						// position 1.
						if(_firstDeviceInstance.equals("32"))
						{
							spinnerlist.get(0).setSelection(0);
						}
						else
						{
							spinnerlist.get(0).setSelection(1);
						}
						
						_lotNumberTextViewList.get(0).setText("Lot code: " + _lotNumberResponse_1);
						// Shows only the first line of the checked device's address text.
						_addressTextViewList.get(0).setText(getFirstDeviceListSelectedAddressTextView().getText().toString().split("\n")[0]);
						
									
						_serialNumberTextViewList.get(1).setText("Serial number: " + _secondDeviceSerialNumber);
						
						if(_secondDeviceInstance.equals("32"))
						{
							spinnerlist.get(1).setSelection(0);
						}
						else
						{
							spinnerlist.get(1).setSelection(1);
						}
						
						_lotNumberTextViewList.get(1).setText("Lot code: " + _lotNumberResponse_2);
						_addressTextViewList.get(1).setText(getSecondDeviceListSelectedAddressTextView().getText().toString().split("\n")[0]);
												
						// Changing this spinner sends the instance command over the port
						// connection. ",31" is sent for STARBOARD and ",32" for PORT, each ending
						// in "\r".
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
						
						
						// Same as the first spinner, but sent over the starboard connection.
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
						// spinner names and starts sendUp_timer, and ACTION_UP cancels it.
						// Returning true consumes both events, and other actions return false.
						buttonlist_up_DA.get(0).setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								if (event.getAction() == MotionEvent.ACTION_UP) {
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
									sendUp_timer.start();
									return true;
								}
								return false;
							}
						});

						buttonlist_up_DA.get(1).setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								if (event.getAction() == MotionEvent.ACTION_UP) {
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

						buttonlist_down_DA.get(0).setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								if (event.getAction() == MotionEvent.ACTION_UP) {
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

						buttonlist_down_DA.get(1).setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								if (event.getAction() == MotionEvent.ACTION_UP) {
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
						
						// With a network, authorization runs and the controls stay disabled here.
						// Without one, a toast is shown and the controls are enabled directly.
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
							
							// In single mode the lot code is the last read, so its row is filled
							// and _singleUpdationTimer starts.
							if(mSingle_show)
							{
								_lotNumberTextViewList.get(0).setText("Lot code: " + _lotNumberResponse_1);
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
								// This break skips the timer handoff below, so the lot phase waits
								// for another reply.
								break;
							}
							
							else
							{
								if(mSingle_show)
								{
									_lotNumberTextViewList.get(0).setText("Lot code: " + _lotNumberResponse_1);
									_addressTextViewList.get(0).setText(getFirstDeviceListSelectedAddressTextView().getText().toString().split("\n")[0]);
									_singleUpdationTimer.start();
								}
								
								_consecutiveErrorCounter = 0;
								_lotReadingFirst = false;
								// Note that the single row above was filled before this default is
								// stored.
								_lotNumberResponse_1 = "00000";
							}
							
						}
						
						
						// Once the first lot read settles, the lot timer stops, and in paired mode
						// instance reading follows.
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
						_lotNumberTimer.cancel();
						// After the second lot read, instance reading always follows.
						_instanceReadingTimer.start();
					}
					

				}
				
				else if(_serialReadingFirst || _serialReadingSecond)
				{
					if(_serialReadingFirst)
					{
						// The serial number arrives in three replies of two characters each. The
						// piece counter advances on a valid reply, or after the retry limit with
						// "##" in place of the piece.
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
									// Only the third piece needs this break, to skip the assembly
									// and timer handoff below. The first two pieces have nothing
									// after their catch.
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
							
							// Example: pieces "12", "34" and "56" give "123456". If any piece is
							// "##", both serial values become "000000".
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
							
							if(mSingle_show)
							{								
								_versionTextViewList.get(0).setText("Firmware version: " + _versionCodeReceived);
								_serialNumberTextViewList.get(0).setText("Serial number: " + _firstDeviceSerialNumber);
								
								// In single mode the test buttons send with both side flags false.
								buttonlist_up_DA.get(0).setOnTouchListener(new View.OnTouchListener() {
									@Override
									public boolean onTouch(View v, MotionEvent event) {
										if (event.getAction() == MotionEvent.ACTION_UP) {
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
										if (event.getAction() == MotionEvent.ACTION_UP) {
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
							
							
							
							// Serial reading is done, so its timer stops and the lot number phase
							// begins.
							_serialNumberReadTimer.cancel();
							_lotNumberTimer.start();
						}
					}
					
					else if(_serialReadingSecond)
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
								// Same assembly as the first device, with "000000" if any piece
								// failed.
								serialNumberForAuth_2 = _secondSerial_1 + _secondSerial_2 + _secondSerial_3; 
								_secondDeviceSerialNumber = serialNumberForAuth_2;
							}	
							
							else
							{

								serialNumberForAuth_2 = "000000";
								_secondDeviceSerialNumber = "000000";
							}
							
							
							_serialNumberReadTimer.cancel();
							_lotNumberTimer.start();
						}
					}
				}
				
				else if((readMessage.length() >= 6))
				{				
					// Parsed only in read mode (_readWriteFlag false), while the read timer runs
					// and the write timer does not.
					if(!_readWriteFlag && !WRITING_TIMER_STARTED)
					{								
						if(READING_TIMER_STARTED)
						{	
							switch(_readWriteIndex)
							{
							case 0:
								// Two hex payload characters, so the range is 0 to 255. For
								// example "1F" gives 31.
								try
								{
									//Take the appropriate value
									current_min_speed_read = Integer.parseInt(readMessage.substring(8, 10),16);
									
									_consecutiveErrorCounter = 0;
									_readWriteIndex++;
								}catch(Exception ex)
								{
									if (_consecutiveErrorCounter < 4) {
										_consecutiveErrorCounter++;

									} else {
										_consecutiveErrorCounter = 0;
										// After the fifth invalid reply the parameter keeps its
										// previous value and the sequence moves to the next index.
										_readWriteIndex++;

									}
								}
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
									// Only "00", "01" and "02" are accepted. Anything else is
									// counted as invalid, like a parse error.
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
				
									// Case 9 clears the list so no values from an earlier read
									// remain. Cases 10 to 13 append, giving the order remote,
									// dash, two button, foot switch, one button.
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
								
								// Only a successful final read enables the buttons, stops
								// _readWriteTimer and applies the collected values. If it gives up
								// instead, the index moves to 14 and later replies reach default.
								if(reading_success)
								{
									mSendButtonUp.setEnabled(true);
									mSendButtonDown.setEnabled(true);
									progress_loading_new.setVisibility(View.GONE);
									text_loading_new.setVisibility(View.GONE);
									_readWriteTimer.cancel();
									_consecutiveErrorCounter = 0;
									
									UpdateUIProgressBars();
									
									right_screen_button.setVisibility(View.VISIBLE);																	
								}
								break;
							default:
								_consecutiveErrorCounter = 0;
								break;
							}				
						}
					}
				}
				
				
				
				break;

			case 4: // connected device name
				// save the connected device's name
				mConnectedDeviceName = msg.getData().getString("device_name");
				Toast.makeText(getApplicationContext(),
						"Connected to " + mConnectedDeviceName,
						Toast.LENGTH_SHORT).show();
				break;
			case 5: // toast message
				String tMsg = msg.getData().getString("toast");
				Toast.makeText(getApplicationContext(), tMsg, Toast.LENGTH_SHORT).show();

				// Exact text match. Any other toast leaves the connect and pairing buttons as they
				// are.
				if (msg.getData().getString("toast").equals("Device connection was lost"))
				{
					_connectButton.setEnabled(true);
					_bluetoothPairingButton.setEnabled(true);
					_passedConnectScreen = false;					
				}
				
				if (msg.getData().getString("toast").equals("Unable to connect device")) 
				{
					_connectButton.setEnabled(true);
					_bluetoothPairingButton.setEnabled(true);
					_passedConnectScreen = false;					
				}
				break;
			}
		}
		
		
		// Returns the address view matched by position to the first checked box, so both lists
		// must keep the same order. Returns null if nothing is checked.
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
		
		
		// Returns the address view of the second checked box. With fewer than two checked, it
		// returns the first device's view, which may be null.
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
	
}
