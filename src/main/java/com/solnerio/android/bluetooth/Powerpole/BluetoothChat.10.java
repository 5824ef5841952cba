package com.solnerio.android.bluetooth.Powerpole;

import Serialio.xmodem.XModemListener;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

@SuppressLint("DefaultLocale")
public class BluetoothChat extends Activity implements XModemListener {

	private String _respRegValue = "";
	private boolean SUCESSFULLY_TRANSFERRED = false;
	private String updown_remote = "";
	private ProgressBar Progress_firmware_update_da, Progress_firmware_update_main;
	private TextView text_firmware_update_da, text_firmware_update_main, text_saving_remote_max_settings, text_saving_motor_can, text_saving_bottom, 
	text_saving_hyber, text_saving_ramp_up, text_saving_rampdown, text_saving_sensitivity_up, text_saving_sensitivity_down;

	private boolean _serialReadingFirst = false, _serialReadingSecond = false;
	private final byte[] _messageSerialBytes_1 = "#0CG:1,07\r".getBytes();
	private final byte[] _messageSerialBytes_2 = "#0CG:1,08\r".getBytes();
	private final byte[] _messageSerialBytes_3 = "#0CG:1,09\r".getBytes();
	private int _serialReadingInt = 0;

	private boolean PORT_SELECTED = false, STARBOARD_SELECTED = false, BOTH_SELECTED = false;

	private Handler _responseHandler;
	private BluetoothChatService mChatService = null;

	private SeekBar remoteSeekbar;
	private int SPEED = 0;
	private boolean _sending = false;
	private boolean _readWriteFlag = true;
	private int _readWriteIndex = 0;
	private int _consecutiveErrorCounter = 0;
	private boolean READING_TIMER_STARTED = false;

	private boolean STARBOARD_SELECTED_FOR_TEST_BUTTON = false, PORT_SELECTED_FOR_TEST_BUTTON = false;

	private final LotNumberReading_Timer _lotNumberTimer = new LotNumberReading_Timer(3000, 250);
	private final ReinitializingTimer _reinitializingTimer = new ReinitializingTimer(20000, 20000);
	private final ReadWrite_Timer _readWriteTimer = new ReadWrite_Timer(7500, 225);

	
	/**
	 * Polls settings one query at a time: at most one message per 225 ms tick, about 33 ticks
	 * within the 7.5 s window, and only while _readWriteFlag is true.
	 */
	private class ReadWrite_Timer extends CountDownTimer {

		public ReadWrite_Timer(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() 
		{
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

			// Any side selection, including both, sends the remote seek speed query with the "#2"
			// prefix, while the settings queries below follow the side.
			if (PORT_SELECTED || STARBOARD_SELECTED || BOTH_SELECTED)
			{
				messageRemoteSeekSpeed = "#2CG:2,04\r";
			}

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

			// Clearing _readWriteFlag here means no further query goes out on later ticks until
			// the flag is set true again, so a tick never sends twice for one index.
			if (!_sending && _readWriteFlag)
			{
				_readWriteFlag = false;
				_sending = true;
				String message = "";

				// _readWriteIndex picks the query. Indexes 9 and 11 send the same text unless a
				// side is selected, which changes only index 9.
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

				// Any index past 13 ends the polling: the timer is cancelled, the error counter is
				// reset, and nothing is sent because message stays empty.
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
	 * Repeats a motor command at the seek bar speed while it runs, using updown_remote as the
	 * direction letter.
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
			// This local SPEED hides the field of the same name; the field is not read or changed
			// here.
			int SPEED = remoteSeekbar.getProgress();
			String speed_string = "";

			// A progress of 0 is sent as 1, so the speed field is never "000".
			if (SPEED == 0)
				SPEED += 1;

			// Speed is zero-padded to three digits: 5 gives "005", 42 gives "042", 100 gives
			// "100".
			if ((SPEED >= 0) && (SPEED <= 9))
				speed_string = "00" + Integer.toString(SPEED);
			if ((SPEED >= 10) && (SPEED <= 99))
				speed_string = "0" + Integer.toString(SPEED);
			if (SPEED >= 100)
				speed_string = Integer.toString(SPEED);

			final String starting_string;

			// When both sides or neither side is selected, the command uses "#0".
			if (STARBOARD_SELECTED)
				starting_string = "#1" + updown_remote +  "M:" + speed_string + "\r";
			else if (PORT_SELECTED)
				starting_string = "#2" + updown_remote +  "M:" + speed_string + "\r";
			else if (BOTH_SELECTED)
				starting_string = "#0" + updown_remote +  "M:" + speed_string + "\r";
			else
				starting_string = "#0" + updown_remote +  "M:" + speed_string + "\r";

			// A tick that finds _sending already true sends nothing, and the command is dropped
			// rather than queued.
			if (!_sending)
			{
				_sending = true;
				sendMessage(starting_string);
				_sending = false;
			}			
		}

	}

	/**
	 * Sends one of three serial queries chosen by _serialReadingInt (0 to 2). Any other value
	 * sends nothing and clears the matching reading flag.
	 */
	private class SerialNumberReading_Timer extends CountDownTimer {


		public SerialNumberReading_Timer(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() 
		{
			// Lot number reading starts only after this timer has run its full length.
			_lotNumberTimer.start();
		}

		@Override
		public void onTick(long millisUntilFinished) 
		{
			byte[] message = null;

			// Once the starboard connection is done, queries go only to starboard and set
			// _serialReadingSecond. Otherwise they go to port, falling back to the single
			// connection, and set _serialReadingFirst.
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
	 * Waits out the firmware transfer, then either schedules re-initialization or reports failure,
	 * depending on the chosen stream and SUCESSFULLY_TRANSFERRED.
	 */
	private class Read_And_Visibility extends CountDownTimer {

		private BluetoothChatService.BT_SOCKET_DEVICE socketDevice;

		public Read_And_Visibility(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);
		}
		
		/**
		 * Start this timer with this overload, not plain start(): onFinish switches on
		 * socketDevice, and switching on a null enum throws NullPointerException.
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
			
			// Both conditions are needed. A successful transfer on a stream whose reading is not
			// enabled is still reported as a failure.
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
						// "#0A" goes to both side connections only when both exist. Otherwise it
						// goes to the single connection, or to none before the activity finishes.
						byte[] temptobytes = "#0A".getBytes();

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
	 * With interval equal to duration, this acts as a single 20 s delay before the restart.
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

			// Once "DontShowRestartMsg" is stored, the app restarts without a prompt. The dialog
			// cannot be cancelled, so both of its buttons lead to the restart.
			if(!getPreferences(MODE_PRIVATE).getBoolean("DontShowRestartMsg",false))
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
						getPreferences(MODE_PRIVATE).edit().putBoolean("DontShowRestartMsg", true).commit();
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

			// If both test-button flags are set, port wins.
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
	 * Hides every "saving" label together when the timer ends, whichever setting was saved.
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
	 * Reports through _responseHandler, not through the return value, which is always false.
	 * Message 10 means a non-empty response and 11 means an exception. An empty response sends no
	 * message at all.
	 */
	public class RegistrationTask extends AsyncTask<Void, String, Boolean> 
	{
		@Override
		protected Boolean doInBackground(Void... params) 
		{
			boolean result = false;
			_respRegValue = "";

			try 
			{
				_respRegValue = callSRegistration();

				if (!_respRegValue.equals("") && _respRegValue != null)
				{
					_responseHandler.sendEmptyMessage(10);
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				_responseHandler.sendEmptyMessage(11);
			}

			return result;
		}
	}
}
