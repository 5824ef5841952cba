/*
 * Holds two strings from a registration response, a result flag and an error message, each null
 * until its setter runs.
 */
package com.solnerio.android.bluetooth.Powerpole;

public class ParsedExampleDSRegsCust{

/**
 * Read and written through getResultFlag and setResultFlag.
 */
private String responseFlag     = null;
private String errorMessage     = null;

	public String getResultFlag() {
		return this.responseFlag;
	}
	public void setResultFlag(String responseFlag) {
		this.responseFlag = responseFlag;
	}

	public String getErrorMessage() {
		return this.errorMessage;
	}
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
