/*
 * A plain mutable holder for six record strings and an error message, where each getter returns
 * whatever its matching setter last stored, or null if that setter was never called.
 */
package com.solnerio.android.bluetooth.Powerpole;

/**
 * No setter checks its argument, so null or empty strings are stored as given, and calls are not
 * synchronized.
 */
public class ParsedExampleDataSetRegs {
	private String boatType           = null;
	private String boatLength         = null;
	private String boatMfg            = null;
	private String purchasePlace      = null;
	private String tracking1         = null;
	private String tracking2         = null;
	/**
	 * Setting this leaves the other six fields untouched, so a caller must read it separately to
	 * tell failure apart.
	 */
	private String errorMessage       = null;


	public String getBoatType() {
		return boatType;
	}

	public void setBoatType(String boatType) {
		this.boatType = boatType;
	}

	public String getBoatLength() {
		return boatLength;
	}

	public void setBoatLength(String boatLength) {
		this.boatLength = boatLength;
	}

	public String getBoatMfg() {
		return boatMfg;
	}

	public void setBoatMfg(String boatMfg) {
		this.boatMfg = boatMfg;
	}

	public String getPurchasePlace() {
		return purchasePlace;
	}

	public void setPurchasePlace(String purchasePlace) {
		this.purchasePlace        = purchasePlace;
	}

	public String getTracking1() {
		return tracking1;
	}

	public void setTracking1(String tracking1) {
		this.tracking1 = tracking1;
	}

	public String getTracking2() {
		return tracking2;
	}

	public void setTracking2(String tracking2) {
		this.tracking2 = tracking2;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
