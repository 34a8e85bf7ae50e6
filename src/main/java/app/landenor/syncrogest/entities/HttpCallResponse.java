/*
 * Pairs an HTTP status code with the response body stream. The stream is stored as given, and
 * nothing in this class reads or closes it.
 */
package app.landenor.syncrogest.entities;

import java.io.InputStream;

public class HttpCallResponse {
	private int http_code;
	private InputStream data_stream;
	
	public HttpCallResponse(int http_code,InputStream data_stream){
		this.http_code = http_code;
		this.data_stream = data_stream;
	}

	
	
	public InputStream getData_stream() {
		return data_stream;
	}

	public int getHttp_code() {
		return http_code;
	}

	public void setData_stream(InputStream data_stream) {
		this.data_stream = data_stream;
	}

	public void setHttp_code(int http_code) {
		this.http_code = http_code;
	}
}
