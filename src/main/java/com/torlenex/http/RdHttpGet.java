/*
 * Performs one blocking HTTP GET inside the constructor and keeps the response body for later
 * reading through getResult. getResult stays null when the status isn't 200 or the request throws.
 * The one-argument form uses its own client with connect and read timeouts. The two-argument form
 * sends a PHPSESSID cookie, follows redirects, and after a 200 copies any PHPSESSID the server set
 * into a static field, so every instance shares the last session seen. Each run of the
 * two-argument form also replaces the static client and params.
 */
package com.torlenex.http;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class RdHttpGet{
	
	/**
	 * Both values are milliseconds, used as the connect timeout and the socket read timeout.
	 */
	private int CONNECT_TIME = 20000; 
	private int GET_TIME = 20000;
	private String url = "";
	private String result;
	/**
	 * Static, so getSessionid on any instance returns the session saved by whichever request last
	 * received one.
	 */
	private static String PHPSESSID;
	private static DefaultHttpClient httpClient;
	private static HttpParams httpParams; 

	public RdHttpGet(String url){
		HttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter(  CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECT_TIME);  
		httpclient.getParams().setParameter(  CoreConnectionPNames.SO_TIMEOUT, GET_TIME);
		httpclient.getParams().setParameter(CoreConnectionPNames.TCP_NODELAY, true);
		try{
			HttpGet method = new HttpGet(url);
			HttpResponse response = httpclient.execute(method);
			// On a non-200 status the body is never read, so result stays null and callers see it
			// as a failure.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				System.out.println("code::"+response.getStatusLine().getStatusCode());
			    method.abort();
			    httpclient.getConnectionManager().shutdown();
			     return ;
			}
			// UTF-8 is the fallback EntityUtils uses when the response declares no charset.
			String str= EntityUtils.toString(response.getEntity(),HTTP.UTF_8);
	        setResult(str);
		} catch (Exception e) {
			System.out.println("result shutdown");
			httpclient.getConnectionManager().shutdown();
		}
	}
	
	public RdHttpGet(String url, String sessionid){
		httpParams = new BasicHttpParams();
    	HttpConnectionParams.setConnectionTimeout(httpParams, CONNECT_TIME);
    	HttpConnectionParams.setSoTimeout(httpParams, GET_TIME);
    	HttpClientParams.setRedirecting(httpParams, true);
    	String userAgent = "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2) Gecko/20100115 Firefox/3.6";
    	HttpProtocolParams.setUserAgent(httpParams, userAgent);
    	
        httpClient = new DefaultHttpClient(httpParams);
        try{
        	HttpGet method = new HttpGet(url);
        	// With no session id the request goes out without a Cookie header.
        	if(sessionid!=null && sessionid!=""){
        		method.setHeader("Cookie","PHPSESSID="+sessionid);
        	}
   			HttpResponse response = httpClient.execute(method);
   			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
   				String str= EntityUtils.toString(response.getEntity(), "UTF-8");
   				setResult(str);
   				// The client's cookie store holds the cookies set during this exchange; the first
   				// one named PHPSESSID wins, and if none exists the static value keeps its earlier
   				// contents.
   				CookieStore cookieStore = httpClient.getCookieStore();
   				List<Cookie> cookies = cookieStore.getCookies();
   				for(int i=0;i<cookies.size();i++){
   					if("PHPSESSID".equals(cookies.get(i).getName())){
   						String sid = cookies.get(i).getValue();
   		   				setSessionid(sid);
   		   				break;
   					}
   				}
   			}
   			else{
   				System.out.println("code::"+response.getStatusLine().getStatusCode());
   				method.abort();
   				httpClient.getConnectionManager().shutdown();
   			}
		 } catch (Exception e) {
			System.out.println("result shutdown");
			httpClient.getConnectionManager().shutdown();
		 }
    }
	
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	
	public void setSessionid(String sid) {
		RdHttpGet.PHPSESSID = sid;
	}
	
	public String getSessionid() {
		return RdHttpGet.PHPSESSID;
	}

}
