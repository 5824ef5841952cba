package com.solnerio.android.bluetooth.Powerpole;

import Serialio.xmodem.XModemListener;
import Serialio.xmodem.XModemPort;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("DefaultLocale")
public class BluetoothChat extends Activity implements XModemListener {

    /**
     * Volatile because the port is replaced from background tasks (FTPTask calls the send methods
     * in doInBackground) and read by other threads.
     */
    protected volatile XModemPort _XModemPortB;
	private Handler _responseHandler;
	private SeekBar mSeekBar;
	private boolean callingOneUpdationOnly = false;

    private String _respLatestP = "";
    private String _respLatestP2 = "";
    private String _authorizationResponse = "";
    private String _authorizationResponse2 = "";

    private boolean UPDATING_VERSION_2 = false; //Boolean to see if updating version 2 or not
    private boolean UPDATING_VERSION_1 = false; //Boolean to see if updating version 1 or not

    private boolean SUCESSFULLY_TRANSFERRED = false; //Boolean for knowing when YMODEM transfer finished

    //For knowing if name editing is in progress or not
    private boolean _inNameEdit = false;


    private final List<UserDefinedNameControl> _userDefinedNameControls = new ArrayList<UserDefinedNameControl>();

    private boolean _versionCodeReadingFirst = false;
	private boolean _versionCodeReadingSecond = false;
    private boolean _versionCodeReadingSingle = false;

	private boolean _instanceReadingFirst = false;
    private boolean _instanceReadingSecond = false;
    private final byte[] _messageInstanceStartingBytes = "#0CG:0,03\r".getBytes();
    private int _serialReadingInt = 0;
	
    private boolean _lotReadingFirst = false;
    private boolean _lotReadingSecond = false;
    private final byte[] _messageLotBytes = "#0LC\r".getBytes();

    private volatile boolean SEND_COMMAND_FOR_TRANSFERRING = false; //Boolean to know when command was sent or not

    private boolean PORT_SELECTED = false; //Boolean to know if Port engine is selected or not
	private boolean STARBOARD_SELECTED = false; //Boolean to know if Starboard engine is selected or not
	private boolean BOTH_SELECTED = false; //Boolean to know if Both engines are selected or not

    private BluetoothChatService mChatService = null;

    private int SPEED = 0;
	private String automanual = "A";
    private boolean _sending = false;
	private String updown = "U";
	
	private String _androidVersion = "";

    /**
	 * This is for writing in the XModem port B port. This means sending of file through YModem
	 */
    public void SendCommandForUpdateStarboard() {
        // Detach this activity from the previous port before replacing it, so the old port no
        // longer calls back here.
        if (_XModemPortB != null)
            _XModemPortB.removeXModemListener(this);

        try {
            // A fresh XModemPort is built on each call over the starboard XModem socket streams.
            // If getting either stream throws IOException, the method returns before the listener
            // is added, the command is written or the timer starts.
            _XModemPortB = new XModemPort(
                    mChatService.getBluetoothSocket_XModem_st().getOutputStream(),
                    mChatService.getBluetoothSocket_XModem_st().getInputStream()
            );
        } catch (IOException e) {
            return;
        }

        _XModemPortB.addXModemListener(this);

        // _sending is the shared flag every writer in this class checks before writing. If it is
        // already set, "#0FL\r" is not written, but the connection-lost suppression and the
        // command timer below still run.
        if (!_sending) {
			_sending = true;
            // Cleared before the command goes out, so the transfer-finished flag only reflects
            // this transfer.
            SUCESSFULLY_TRANSFERRED = false;
			SEND_COMMAND_FOR_TRANSFERRING = true;
            String messageTemp = "#0FL\r";
            mChatService.mConnectedThreadStarboard.write(messageTemp.getBytes());

			_sending = false;
		} 

		Globals.SupressConnectionLostMessage = true;
		// Runs for 2000 ms with 500 ms ticks against the STARBOARD socket.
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
			// While any version read is still pending, the wakeup/version timer restarts.
			// Cancelling first makes it start over from the full 1400 ms. Otherwise the
			// serial-number read begins with its counter reset to 0.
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
			// After the starboard connection is up, the instance query goes to starboard and marks
			// the second reading. Before that it goes to the port side and marks the first. The
			// reading flag is set even when the write is skipped because of _sending or a null
			// thread.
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

        /**
         * The lot query is sent on every tick, not at finish, so it repeats until the timer ends.
         * Unlike the instance timer, the reading flag is set only when a write actually happens.
         * Without a port thread it falls back to mConnectedThread.
         */
        @Override
        public void onTick(long millisUntilFinished) {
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
     * 5000 ms with 250 ms ticks, so about 20 ticks.
     */
    private final SerialNumberReading_Timer _serialNumberReadTimer = new SerialNumberReading_Timer(5000, 250);
    private final WakeupAndVersionRead_Timer _wakeupAndVersionReadTimer = new WakeupAndVersionRead_Timer(1400, 100);
    private final YModemCommand_Send _YModemCommandSendTimer = new YModemCommand_Send(2000, 500, BluetoothChatService.BT_SOCKET_DEVICE.STARBOARD);

    public class LatestPowerpoleTask extends AsyncTask<Void, String, Boolean> {
		@Override
		protected Boolean doInBackground(Void... arg0) {
			boolean result = false;

            // Check for latest version for updates
            _respLatestP = "";
            _respLatestP2 = "";

            try {
                // The text must contain "Firmware version: ". Otherwise split returns one element,
                // [1] throws, and the catch sends message 6.
                _respLatestP = callSLatestPowerpole(
                        _versionTextViewList.get(0).getText().toString().split("Firmware version: ")[1],
                        serialNumberForAuth);

                // The second version text view is read only when two devices are being updated.
                if (!callingOneUpdationOnly) {
                    _respLatestP2 = callSLatestPowerpole(
                            _versionTextViewList.get(1).getText().toString().split("Firmware version: ")[1],
                            serialNumberForAuth_2);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Some exceptional scenario
                _responseHandler.sendEmptyMessage(6);
                return false;
            }

            // Message 4 or 5 is sent only when every needed response is non-null and non-empty.
            // Otherwise nothing is sent. The task always returns false.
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

    public class AuthorizationTask extends AsyncTask<Void, String, Boolean> {
		@Override
		protected Boolean doInBackground(Void... arg0) {
			boolean result = false;
			
			// Check for authorization for updates
			_authorizationResponse = "";
			// Reset before the calls, so a failure on the second call leaves it empty rather than
			// stale.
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

    public class PutTaskB extends AsyncTask<Void, String, Boolean> {
        BluetoothChatService.BT_SOCKET_DEVICE socketDevice;

        public PutTaskB(BluetoothChatService.BT_SOCKET_DEVICE socketDevice) {
            this.socketDevice = socketDevice;
        }

		@Override
		protected Boolean doInBackground(Void... arg0) {
			boolean result = false;

            // The transfer runs only when newStatus is set. The task always returns false.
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
			
            // Up to three ftpConnect attempts, each judged by newStatus and flagconnect together.
            // After the third failure message 8 is sent. Otherwise 7 is sent, then the update
            // command.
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
                            // With two devices, UPDATING_VERSION_1 wins over UPDATING_VERSION_2.
                            // If neither is set, only message 7 goes out.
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

    public class FTPTaskRetry extends AsyncTask<Void, String, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result = false;

            // A single attempt. Failure sends 9 instead of 8.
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
                    // Checks UPDATING_VERSION_2 before UPDATING_VERSION_1, the reverse of FTPTask.
                    // Message 7 is sent only if one of them is set.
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
	 * Runs the YModem transfer through putA in the background
	 */
    public class PutTaskA extends AsyncTask<Void, String, Boolean> {
        BluetoothChatService.BT_SOCKET_DEVICE socketDevice;

        public PutTaskA(BluetoothChatService.BT_SOCKET_DEVICE socketDevice) {
            this.socketDevice = socketDevice;
        }

		@Override
		protected Boolean doInBackground(Void... arg0) {
			boolean result = false;

            if (mChatService.newStatus) {
                putA(socketDevice, mChatService.pNewFileName, 'b', false, true, true);
            }

			return result;
		}
	}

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


            // The seek bar is read again on every tick, so speed changes apply while the button is
            // held.
            mSeekBar = (SeekBar) findViewById(R.id.seekBar1);
            SPEED = mSeekBar.getProgress();

            // Progress 0 is sent as 1, so the speed field is never zero.
            if (SPEED == 0) {
                SPEED = 1;
            }

            // Pads to three digits: 5 gives "005" and 42 gives "042". 100 and above are sent as
            // is, so a value over 999 would give four digits.
            if (0 <= SPEED && SPEED <= 9) {

                speed_string = "00" + Integer.toString(SPEED);

            }

            if (10 <= SPEED && SPEED <= 99) {

                speed_string = "0" + Integer.toString(SPEED);

            }

            if (100 <= SPEED) {

                speed_string = Integer.toString(SPEED);

            }


            // Prefix "#1" is starboard, "#2" is port, and "#0" is both or none selected. For
            // example, up, auto, speed 5 on starboard gives "#1UA:005\r".
            if (STARBOARD_SELECTED) {

                starting_string = "#1" + updown + automanual + ":" + speed_string + "\r";

            } else if (PORT_SELECTED) {

                starting_string = "#2" + updown + automanual + ":" + speed_string + "\r";

            } else if (BOTH_SELECTED) {

                starting_string = "#0" + updown + automanual + ":" + speed_string + "\r";

            } else {

                starting_string = "#0" + updown + automanual + ":" + speed_string + "\r";
            }

            String messageTemp = starting_string;
            // If another send is in progress, this tick's command is dropped, not queued.
            if (!_sending) {
                _sending = true;
                sendMessage(messageTemp);
                _sending = false;
            }
        }
    }

    private boolean _multipleEmptyUserDefinedNamesMode = false;
    private Button _continueButton;

    /**
     * Holds the views for one user-defined name. hasBeenEdited is not set by the constructor, so
     * it starts false.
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

    /**
     * Volatile because it is read inside runnables posted to the UI queue.
     */
    private volatile EditText _keyboardEditText;

    private void showKeyboard(EditText editText) {
        _keyboardEditText = editText;
        _keyboardEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        _keyboardEditText.setSingleLine(true);
        _keyboardEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Done closes editing on every name control, not only the one being edited.
                    // The trimmed text is copied into both the edit box and the label.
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

                    // Returns false in both branches, so the editor action is never reported as
                    // consumed.
                    return false;
                }
                return false;  // pass on to other listeners.
            }
        });

        // Posted to the view's queue rather than called directly. The runnable reads
        // _keyboardEditText when it runs, so a later show or hide call before then changes which
        // view is used.
        _keyboardEditText.post(new Runnable() {
            public void run() {
                InputMethodManager imgr = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imgr.showSoftInput(_keyboardEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    /**
     * A null argument reuses the last edit text shown. If none was ever set, nothing happens.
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

    private final List<TextView> _versionTextViewList = new ArrayList<TextView>();

    private String serialNumberForAuth = "";
    private String serialNumberForAuth_2 = "";

    private class ProgressBarAndTextValue {
        public ProgressBar progressBar;
        public TextView textView;
        public int value;

        private ProgressBarAndTextValue(ProgressBar progressBar, TextView textView, int value) {
            this.progressBar = progressBar;
            this.textView = textView;
            this.value = value;
        }
    }
}
