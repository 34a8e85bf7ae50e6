/*
 * Holds to, cc and ccn address lists read from JSON, with every whitespace character removed at
 * load time, so "a, b" becomes "a,b".
 */
package app.landenor.syncrogest.entities;

import android.util.Log;

import app.landenor.syncrogest.utils.common.JSONUtil;

import java.io.Serializable;

public class EmailAddresses implements Serializable {
	private String to;
	private String cc;
	private String ccn;
	
	public EmailAddresses(){
		this.to = null;
		this.cc = null;
		this.ccn = null;
	}

	
	/**
	 * A null jo is only logged, which leaves all three fields null, as the no-arg constructor
	 * does.
	 */
	public EmailAddresses(JSONUtil jo){
		if(jo != null){
			this.to = jo.optString("to",null);
			if(this.to != null) this.to= this.to.replaceAll("\\s","");
			this.cc = jo.optString("cc",null);
			if(this.cc != null) this.cc=this.cc.replaceAll("\\s","");
			this.ccn = jo.optString("ccn",null);
			if(this.ccn != null) this.ccn=this.ccn.replaceAll("\\s","");
		} else
			Log.e("FAIL INIT", "email addresses");
	}


	public String getCc() {
		return cc;
	}


	public String getCcn() {
		return ccn;
	}


	public String getTo() {
		return to;
	}


	public void setCc(String cc) {
		this.cc = cc;
	}


	public void setCcn(String ccn) {
		this.ccn = ccn;
	}


	public void setTo(String to) {
		this.to = to;
	}
	
}
