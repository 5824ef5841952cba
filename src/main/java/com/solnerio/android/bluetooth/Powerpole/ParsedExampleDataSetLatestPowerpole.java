package com.solnerio.android.bluetooth.Powerpole;

/**
 * Latest firmware as the web service names it: the file to download and its version. Values stay
 * null unless the matching element had text.
 */
public class ParsedExampleDataSetLatestPowerpole{

private String filename = null;
private String version  = null;

	public String getFilename() {
		return this.filename;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getVersion() {
		return this.version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
}
