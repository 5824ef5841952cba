package com.solnerio.android.bluetooth.Powerpole;

import org.junit.After;
import org.junit.BeforeClass;
import standin.WebServiceStandIn;

/** The tests that drive BluetoothChat: the web stand-in is up for them, and every app they open is closed after each. */
abstract class AppTestBase {
	@BeforeClass
	public static void startWebService() {
		WebServiceStandIn.start();
	}

	@After
	public void closeApps() {
		AppDriver.closeAll();
	}
}
