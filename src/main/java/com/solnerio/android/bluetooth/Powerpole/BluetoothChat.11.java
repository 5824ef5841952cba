package com.solnerio.android.bluetooth.Powerpole;

import Serialio.xmodem.XModemListener;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import com.solnerio.android.bluetooth.Powerpole.BluetoothChatService.BT_SOCKET_DEVICE;
import java.util.ArrayList;
import java.util.List;

/**
 * Silences the lint check for locale-dependent string formatting in this class.
 */
@SuppressLint("DefaultLocale")
public class BluetoothChat extends Activity implements  XModemListener {

    private boolean callingOneUpdationOnly = false;

    private ProgressBar loadingProgressBar;
    private ProgressBar progress_loading_new;
    private TextView loadingText;
    private TextView text_loading_new ;

    private ProgressBar Progress_firmware_update_main ;
    private TextView text_firmware_update_main ;

    private ProgressBar Progress_firmware_update_da;
    private TextView text_firmware_update_da ;

    private Button right_screen_button;
    private Button _continueButton;
    private Button mSendButtonUp;
    private Button mSendButtonDown;

    private Button mPort;
    private Button mStarboard;
    private Button mBoth;

    private AuthorizationTask authorizationTask = null;

    private boolean DOWNLOADING_BETA = false;
    private boolean UPDATING_VERSION_2 = false;
    private boolean UPDATING_VERSION_1 = false;

    private String latest_version_1= "";

    private boolean SUCESSFULLY_TRANSFERRED = false;
    private String starboard_address_new = "";

    private final List<Spinner> spinnerlist = new ArrayList<Spinner>();
    private final List<TextView> textviewlist_DA = new ArrayList<TextView>();
    private final List<Button> buttonlist_up_DA = new ArrayList<Button>();
    private final List<Button> buttonlist_down_DA = new ArrayList<Button>();

    private boolean _versionCodeReadingFirst = false;
    private boolean _versionCodeReadingSecond = false;
    private boolean _versionCodeReadingSingle = false;
    /**
     * Plain ASCII text, so the bytes are the same in any default charset; the trailing carriage
     * return ends the command.
     */
    private final byte[] _messageVersionCodeBytes = "#0SV\r".getBytes();

    private String _displayDevicePowerPole = "";

    private boolean PORT_SELECTED = false;
    private boolean STARBOARD_SELECTED = false;
    private boolean BOTH_SELECTED = false;

    private BluetoothAdapter mBluetoothAdapter = null;
    private BluetoothChatService mChatService = null;

    private boolean _sending = false;
    private boolean connection_started = false;
    private String _versionPort = "";

    private boolean _wakeupFirst = false;
    private boolean _wakeupSecond = false;
    /**
     * Same framing as the version request: ASCII text ended by a carriage return.
     */
    private byte[] _messageWakeupBytes = "#0WU\r".getBytes();
    private int _wakeupInt = 0;

    /**
     * Countdowns in milliseconds: 500 ms hold for the version reply, 45 s for the transfer result,
     * 20 s for re-initializing.
     */
    private final HoldForVersionRead_Timer _holdForVersionReadTimer = new HoldForVersionRead_Timer( 500L , 500L );
    private final Visibility_Timer _visibilityTimer = new Visibility_Timer( 45000L , 45000L );
    private final Read_And_Visibility _readAndVisibilityTimer = new Read_And_Visibility( 45000L , 45000L );
    private final ReinitializingTimer _reinitializingTimer = new ReinitializingTimer( 20000L , 20000L );

    /**
     * Runs the transfer off the UI thread; the returned value is always false.
     */
    public class PutTaskA extends AsyncTask<Void, String, Boolean> {
        BT_SOCKET_DEVICE socketDevice = null;
        public PutTaskA( BT_SOCKET_DEVICE socketDevice ) {
            this.socketDevice = socketDevice;
        }
        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result = false;
            // The send happens only if the service's newStatus is set when the task runs.
            if ( mChatService.newStatus == true) {
                putA( this.socketDevice, mChatService.pNewFileName , 'b' , false , true , true);
            }
            return result;
        }
    }

    public class PutTaskB extends AsyncTask<Void, String, Boolean> {
        BT_SOCKET_DEVICE socketDevice = null;
        public PutTaskB( BT_SOCKET_DEVICE socketDevice ) {
            this.socketDevice = socketDevice;
        }
        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result = false;
            if ( mChatService.newStatus == true) {
                putB( this.socketDevice, mChatService.pNewFileName , 'b' , false , true , true);
            }
            return result;
        }
    }


    private class SingleUpdation_Timer extends CountDownTimer {
        public SingleUpdation_Timer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // With no network, the controls are turned back on and the loading view is swapped for
            // the new one; send buttons stay off.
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
                // Clears the beta flag and marks this as a one-update run before authorization
                // starts.
                DOWNLOADING_BETA = false;
                callingOneUpdationOnly = true;
                authorizationTask = new AuthorizationTask();
                authorizationTask.execute();
            }
        }

    }


    private class StarboardConnect_Timer extends CountDownTimer {

        public StarboardConnect_Timer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Once the port side is connected, connect the bound starboard device as well
            if ( mChatService.portConnectionDone == true && mChatService.starboardConnectionDone == false ) {
                if (  starboard_address_new.length() > 0 ) {
                    // The service flags are switched to starboard before connect() is called.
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
                        // If several rows match, the last one read wins.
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
                            // A non-empty user-defined name replaces the bound name; an empty one
                            // keeps it.
                            if ( udname.length() > 0 ) {
                                star_name_new = udname;
                            }
                            db.close();
                            BluetoothDevice starboarddevice = mBluetoothAdapter.getRemoteDevice( starboard_address_new );
                            // Ticks keep firing after the connect, so this flag makes sure
                            // connect() and the display-name append happen only once.
                            if ( connection_started == false ) {
                                // Cut to 12 characters for display, e.g. a 15-character name keeps
                                // only its first 12.
                                if ( star_name_new.length() > 12 ) {
                                    star_name_new = star_name_new.substring( 0 , 12 );
                                }
                                _displayDevicePowerPole = _displayDevicePowerPole + "/" + star_name_new;
                                mChatService.connect( starboarddevice , BT_SOCKET_DEVICE.STARBOARD );
                                connection_started = true;

                                // Connecting the second side switches the selection to both, and
                                // the buttons are redrawn to match.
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


    private class UserDefinedNameControl {
        public boolean hasBeenEdited;
        public TextView textView;
        public EditText editText;
        public ImageView iconImageView;
        public Button saveButton;

        public UserDefinedNameControl( TextView textView , EditText editText , ImageView imageView , Button saveButton ) {
            this.textView = textView;
            this.editText = editText;
            this.iconImageView = imageView;
            this.saveButton = saveButton;
        }
    }


    private class Visibility_Timer extends CountDownTimer {
        private BT_SOCKET_DEVICE socketDevice;

        public Visibility_Timer( long millisInFuture , long countDownInterval ) {
            super( millisInFuture , countDownInterval );
        }

        /**
         * Use this overload rather than start(): onFinish switches on socketDevice, and a switch
         * on a null enum throws NullPointerException.
         */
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
                // The update counts as done only if reading is enabled again on the stream for
                // this device and the transfer was flagged successful; anything else ends in the
                // failure dialog.
                if ( readingEnabled && SUCESSFULLY_TRANSFERRED ) {
                    text_firmware_update_da.setText("Re-initializing bluetooth communication\n\nPlease wait...");
                    text_firmware_update_main.setText("Re-initializing bluetooth communication\n\nPlease wait...");
                    // Runs the 20 s re-initializing countdown while the new message is shown.
                    _reinitializingTimer.start();
                } else {
                    AlertDialog.Builder myAlertDialog = new AlertDialog.Builder( BluetoothChat.this );
                    myAlertDialog.setTitle("Firmware Update");
                    myAlertDialog.setMessage("Update failed!");
                    myAlertDialog.setPositiveButton("OK",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            // Dismissing the failure dialog writes to the starboard thread and
                            // then closes the activity.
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
     * Sends the wake-up command during the countdown and the version request when it ends; the
     * answer is then waited for by the 500 ms hold timer.
     */
    private class WakeupAndVersionRead_Timer extends CountDownTimer {
        public WakeupAndVersionRead_Timer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            // The counter is shared, so each new timer resets it and gets its own 11 sends.
            _wakeupInt = 0;
        }

        @Override
        public void onTick(long millisUntilFinished) {
        	// Send the wake-up command on at most 11 ticks
        	if ( _wakeupInt < 11 ) {
        	    // Target order: starboard if connected, otherwise the port thread, otherwise the
        	    // single-device thread. A tick is skipped while _sending is set.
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
        	// Wake-up flags are cleared before the version request, so later replies are treated
        	// as version data.
        	_wakeupFirst = false;
        	_wakeupSecond = false;

            // The reading flag names the side whose reply is awaited; the hold timer starts only
            // if the request was actually written.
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
     * Gets the starboard side ready for a transfer, then starts it when the countdown ends.
     */
    private class YModemCommand_Send extends CountDownTimer {
        private BT_SOCKET_DEVICE socketDevice;

        public YModemCommand_Send( long millisInFuture , long countDownInterval , BT_SOCKET_DEVICE socketDevice ) {
            super( millisInFuture , countDownInterval );
            this.socketDevice = socketDevice;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Done on every tick, so the keep-alive stays cancelled and starboard reading stays
            // off for the whole countdown, even if something turns them back on in between.
            mChatService.BluetoothKeepAliveTimerCancel( this.socketDevice , "BluetoothChat.YModemCommand_Send:onTick" );
            if ( mChatService.READING_FROM_STARBOARD_INPUT_STREAM_ENABLED == true ) {
                mChatService.READING_FROM_STARBOARD_INPUT_STREAM_ENABLED = false;
            }
        }

        @Override
        public void onFinish() {
            mChatService.BluetoothKeepAliveTimerCancel( this.socketDevice , "BluetoothChat.YModemCommand_Send:onFinish" );
            // The 45 s result check starts together with the transfer and decides between success
            // and failure when it expires.
            _visibilityTimer.start( this.socketDevice );
            if ( mChatService.newStatus == true ) {
                // textviewlist_DA must hold at least two entries; index 1 names the starboard-side
                // unit.
                Toast.makeText( BluetoothChat.this , "Updating " + textviewlist_DA.get(1).getText().toString() , Toast.LENGTH_SHORT ).show();
                // The task only sends when newStatus is still set when it runs.
                new PutTaskB( this.socketDevice ).execute();
            }
        }
    }


    /**
     * Same sequence as YModemCommand_Send, but for the port stream, using PutTaskA and list index
     * 0.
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
            // The timer gets this device so it checks the right stream when it expires.
            _readAndVisibilityTimer.start( this.socketDevice );
            if ( mChatService.newStatus == true ) {
                // textviewlist_DA must not be empty; index 0 names the port-side unit.
                Toast.makeText( BluetoothChat.this , "Updating " + textviewlist_DA.get(0).getText().toString() , Toast.LENGTH_SHORT ).show();
                new PutTaskA( this.socketDevice ).execute();
            }
        }
    }


    /**
     * Single-device form: turns off single-stream reading, and starts PutTaskA without a toast and
     * without reading textviewlist_DA.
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
