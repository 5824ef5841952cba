/*
 * Holds three strings for an authorization result: an access flag, a custom message and a beta
 * value. Each stays null until its setter runs, and no parsing or checking happens here.
 */
package com.solnerio.android.bluetooth.Powerpole;

public class ParsedExampleDataSetAuthorization{

private String accessFlag       = null;
private String customMessage    = null;
private String betaValue           = null;

	public String getAccessFlag() {
		return this.accessFlag;
	}
	public void setAccessFlag(String accessFlag) {
		this.accessFlag = accessFlag;
	}

	public String getCustomMessage() {
		return this.customMessage;
	}
	public void setCustomMessage(String customMessage) {
		this.customMessage = customMessage;
	}

   public String getBetaValue() {
		return this.betaValue;
	}
	public void setBetaValue(String betaValue){
      this.betaValue = betaValue;
   }
}
