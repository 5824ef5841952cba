package com.solnerio.android.bluetooth.Powerpole;

import Serialio.xmodem.XModemListener;
import Serialio.xmodem.XModemPort;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("DefaultLocale") public class BluetoothChat extends Activity implements XModemListener {

	// Layout Views
	private ViewFlipper main_flipper;
	
	private Button _continueButton;

	private boolean callingOneUpdationOnly = false;
	
	private boolean SUCESSFULLY_TRANSFERRED = false;
	
	/*Variables for the sensing in the bottom type screen*/
	private String speed_hex_right_cc = "32";
	private String speed_hex_left_cc = "00";
	private String speed_motor_can_hex_cc = "00";
	boolean isBeta = false;

	
	private String hybernation_writing_string_cc = "00";
	private String ramp_up_writing_string_cc = "00";
	private String ramp_down_writing_string_cc = "00";
	private String sensitivity_up_writing_str = "00";
	private String sensitivity_down_writing_str = "00";
	
	private String bottom_sensing_value_cc;
	private boolean _inNameEdit = false;
	private final List<UserDefinedNameControl> _userDefinedNameControls = new ArrayList<UserDefinedNameControl>();
	protected volatile XModemPort _XModemPortA;	//XModem port (one for each thread)
	protected volatile XModemPort _XModemPortB;	//XModem port (one for each thread)

	private volatile boolean SEND_COMMAND_FOR_TRANSFERRING = false;
	
	/*Speed and setting values of the bottom type screen*/
	
	private int MIN_SPEED = 0;
	private int MAX_SPEED = 0;
	private int MOTOR_CAN_SPEED = 0;
	private int HYBERNATION_HRS = 0;
	private int RAMP_UP = 0;
	private int RAMP_DOWN = 0;
	private int SENSITIVITY_UP = 0;
	private int SENSITIVITY_DOWN = 0;
	private String BOTTOM_TYPE_RECEIVED = "00";
	
	
	// Member object for the chat services
	private BluetoothChatService mChatService = null;
	
	private boolean _sending = false;
	
	//Data received from the device
	private int current_min_speed_read = 0;
	private int current_max_speed_read = 50;
	private int current_motor_can_speed = 0;
	private int current_hybernation_hours = 0;
	private int current_ramp_up = 0;
	private int current_ramp_down = 0;
	private int current_sensitivity_up = 0;
	private int current_sensitivity_down = 0;
	private String current_bottom_type_read = "00";
	
	/*Timers repeating the Y-Modem transfer command*/
	private final YModemCommand_Send_Single _YModemCommandSendSingleTimer
		= new YModemCommand_Send_Single(2000L, 500L, BluetoothChatService.BT_SOCKET_DEVICE.SINGLE);
	private final YModemCommand_Send_Second _YModemCommandSendSecondTimer
		= new YModemCommand_Send_Second(2000L, 500L, BluetoothChatService.BT_SOCKET_DEVICE.PORT);
	
	private BluetoothChatService.BT_SOCKET_DEVICE _currentSocketDevice = BluetoothChatService.BT_SOCKET_DEVICE.UNINITIALIZED;
	
	private class UserDefinedNameControl
	{
		public boolean hasBeenEdited;
		public TextView textView;
		public EditText editText;
		public ImageView iconImageView;
		public Button saveButton;
		
		public UserDefinedNameControl(
			TextView textView,
			EditText editText,
			ImageView imageView,
			Button saveButton)
		{
			this.textView = textView;
			this.editText = editText;
			iconImageView = imageView;
			this.saveButton = saveButton;
		}
	}
	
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
			
			checkedItems[0] = getPreferences(0).getBoolean("ExitAppWithoutAsking", false);
			checkedItems[1] = getPreferences(0).getBoolean("DontShowRestartMsg", false);
			checkedItems[2] = getPreferences(0).getBoolean("DontShowPairingMsg", false);
			checkedItems[3] = getPreferences(0).getBoolean("UseMaxBrightness", true);
			checkedItems[4] = getPreferences(0).getBoolean("RememberDevicesSelected", true);
			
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
						BluetoothChat.this.getPreferences(0).edit().putBoolean("ExitAppWithoutAsking", isChecked).commit();
						break;
						
					case 1:
						BluetoothChat.this.getPreferences(0).edit().putBoolean("DontShowRestartMsg", isChecked).commit();
						break;
						
					case 2:
						BluetoothChat.this.getPreferences(0).edit().putBoolean("DontShowPairingMsg", isChecked).commit();
						break;
						
					case 3:
						BluetoothChat.this.getPreferences(0).edit().putBoolean("UseMaxBrightness", isChecked).commit();
						WindowManager.LayoutParams layout = getWindow().getAttributes();
						layout.screenBrightness = (isChecked) ? 1 : -1;
						getWindow().setAttributes(layout);
						break;
						
					case 4:
						BluetoothChat.this.getPreferences(0).edit().putBoolean("RememberDevicesSelected", isChecked).commit();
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
			if(mChatService.flagconnect == true)
				mChatService.ftpDisconnect();
			finish();
			break;
		}
		
		return false;
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent keyevent)
	{
		boolean rv = true;
		
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (main_flipper.getDisplayedChild() == 1 && _inNameEdit == true)
			{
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
				getPreferences(0).getBoolean("ExitAppWithoutAsking", false) == false &&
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
						BluetoothChat.this.getPreferences(0).edit().putBoolean("ExitAppWithoutAsking", true).commit();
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
	
	private void ExitApp()
	{
		if ((mChatService != null) && mChatService.flagconnect)
			mChatService.ftpDisconnect();
		
		finish();
	}
	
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
		_currentSocketDevice = socketDevice;
		_XModemPortA.setTransferMode(mode);
		_XModemPortA.setLongPack(longPack);
		_XModemPortA.setMCRCMode(mCrcMode);
		_XModemPortA.setYmodemBat(yModemBat);
		 
		try
		{
			_XModemPortA.send(getFileStreamPath(fname));
		}
		
		catch (IOException e)
		{
		   ;
		}
	}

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
	
	private boolean isNetworkAvailable()
	{
		ConnectivityManager connectivityManager
			= (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		
		return connectivityManager.getActiveNetworkInfo() != null; 
	}
	
	String WCFServiceCallForFirmwareAuthorization(String androidVersion, String serialNumber) throws Exception
	{
		String url = "";
		String newCustomer = "<FirmwareAuthorization xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns=\"http://203.0.113.21/AndroidWebService\">"
				+ "<androidversion>" + TextUtils.htmlEncode(String.valueOf(androidVersion)) + "</androidversion>"
				+ "<serialnumber>" + TextUtils.htmlEncode(String.valueOf(serialNumber)) + "</serialnumber>"
				+ "<User>YOUR_SERVICE_USER</User>"
				+ "<UserP>YOUR_SERVICE_PASSWORD</UserP>"
				+ "</FirmwareAuthorization>";
		String uUrl = "http://apps.vendor.example/AndroidWebService/DeviceService.svc/GetAuthorizationforFirmwareUpdate";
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
		outputStream.write(newCustomer.getBytes());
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
		url = response.toString();
		connection.disconnect();
	return url;

	}
	
	@SuppressLint("SimpleDateFormat")
	String callSLatestPowerpole (String version,String serialNumber) throws Exception{
		String url = "";

		String newCustomer = "<PowerpoleFirmware xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns=\"http://203.0.113.21/AndroidWebService\">" + "<version>" + TextUtils.htmlEncode(String.valueOf(version)) + "</version>" + "<imie></imie>" + "<phonemodel>" + Build.MODEL + "</phonemodel>" + "<coordinates></coordinates>" + "<localdatetime>" + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()) + "</localdatetime>" +  "<isbeta>" + ((isBeta) ? "T" : "F") + "</isbeta>" + "<serialnumber>" + TextUtils.htmlEncode(String.valueOf(serialNumber)) + "</serialnumber>" +  "<User>YOUR_SERVICE_USER</User>" + "<UserP>YOUR_SERVICE_PASSWORD</UserP></PowerpoleFirmware>";	
		String uUrl = "http://apps.vendor.example/AndroidWebService/DeviceService.svc/GetLatestPowerpoleFirmware";	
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
		os.write(newCustomer.getBytes());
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
		url = response.toString();
		connection.disconnect();
		return url;
		
		}
	
	String callSRegistration() throws Exception{

			String url = "";
			String newCustomer = "<PAuthorization xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns=\"http://203.0.113.21/AndroidWebService\">"+"<User>YOUR_SERVICE_USER</User>"+"<UserP>YOUR_SERVICE_PASSWORD</UserP></PAuthorization>";
			String uUrl = "http://apps.vendor.example/AndroidWebService/DeviceService.svc/GetPossibleValuesforRegistration";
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
			os.write(newCustomer.getBytes());
			os.flush();
			BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			StringBuffer response = new StringBuffer();
			String line;
			while ((line = rd.readLine()) != null) {
				response.append(line);
				response.append('\r');
			}
			rd.close();
			url = response.toString();
			connection.disconnect();
			return url;
		}
		
	
	/*Sends the firmware transfer command to the single or the port device and starts the matching retry timer*/
	public void SendCommandForUpdatePortOrSingle()
	{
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
				SEND_COMMAND_FOR_TRANSFERRING = true;
				
				if(callingOneUpdationOnly == true)
					mChatService.mConnectedThread.write("#0FL\r".getBytes());
				else
					mChatService.mConnectedThreadPort.write("#0FL\r".getBytes());
				
				_sending = false;
			}
			
			Globals.SupressConnectionLostMessage = true;
			
			if(callingOneUpdationOnly == true)
				_YModemCommandSendSingleTimer.start();	
			else
				_YModemCommandSendSecondTimer.start();	
	}
	
}
