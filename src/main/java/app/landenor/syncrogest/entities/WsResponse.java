/*
 * Wraps a web-service result as a status code, an HTTP code, a message and an untyped payload, set
 * either empty or in one constructor call, and print logs whichever parts are set.
 */
package app.landenor.syncrogest.entities;

import android.util.Log;

import java.io.Serializable;

/**
 * Serializing an instance succeeds only if the payload held in object is itself serializable.
 */
public class WsResponse implements Serializable {
	private static final long serialVersionUID = 7391940862908478289L;
	
	/**
	 * 0 marks an unset code, and print skips either code when it is 0 or lower.
	 */
	private int status_code = 0;
	// codice http: 200 = ok, 401 = unauthorized
	private int http_code = 0;
	// messaggio di uscita
	private String message = null;
	// oggetto di ritorno
	private Object object = null;
	
	
	// COSTRUTTORI
	
	public WsResponse() {
		status_code = 0;
		http_code = 0;
		message = null;
		object = null;
	}
	
	/**
	 * Arguments go in the order status code, HTTP code, message, payload; the two int codes can be
	 * swapped without any compile error.
	 */
	public WsResponse(int status_code, int http_code, String message, Object object) {
		this.status_code = status_code;
		this.http_code = http_code;
		this.message = message;
		this.object = object;
	}

	
	// FUNZIONI

	public void print() {
		if(status_code > 0) Log.d("status_code", String.valueOf(status_code));
		if(http_code > 0) Log.d("http_code", String.valueOf(http_code));
		if(message != null) Log.d("message", message);
		// The payload is logged through its toString, so the output depends on the payload's
		// class.
		if(object != null) Log.d("object", object.toString());
	}
	
	
	// GETTER/ SETTER
	
	public int getHttpCode() {
		return http_code;
	}
	public String getMessage() {
		return message;
	}
	public Object getObject() {
		// Callers must cast the payload to the type they expect, and a wrong guess fails only at
		// run time.
		return object;
	}
	public int getStatusCode() {
		return status_code;
	}
	public void setHttpCode(int http_code) {
		this.http_code = http_code;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public void setObject(Object object) {
		this.object = object;
	}
	public void setStatusCode(int status_code) {
		this.status_code = status_code;
	}
	
	
}
