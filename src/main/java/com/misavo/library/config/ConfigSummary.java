/*
 * Pairs a ConfigData code and text with optional extra text; for example, text "A" and extra "B"
 * give getText "A\nB" and toString "code: A\nB".
 */
package com.misavo.library.config;

public class ConfigSummary {

	private final ConfigData data;
	private String extra;
	
	public ConfigSummary( ConfigData data) {
		this( data, null);
	}
	
	public ConfigSummary( ConfigData data, String extra) {
		this.data = data;
		this.extra = extra;
	}
	
	public int getCode() {
		return this.data.code;
	}
	
	public String getText() {
		return (this.extra != null) ?  this.data.text +"\n"+ this.extra :  this.data.text;
	}
	
	public String toString() {
		return data.code + ": " + this.getText();
	}	
}
