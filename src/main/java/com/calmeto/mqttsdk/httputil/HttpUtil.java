/*
 * Sends HTTP GET and POST requests with HttpURLConnection and reports the result through an
 * HttpRequestListener rather than a return value. Each method reads the whole response body, joins
 * its lines and hands the text to onSuccess. Error status codes, and any Throwable caught while
 * reading, go to onError. Failures raised before the try block, or while closing streams, pass to
 * the caller as exceptions.
 */
package com.calmeto.mqttsdk.httputil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {

	/**
	 * 发送http get请求
	 * @param url
	 * @throws Exception
	 */
	public static void sendHttpGetRequest(String url, HttpRequestListener listener)
			throws Exception {
		URL localURL = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) localURL
				.openConnection();
		conn.setRequestProperty("Accept-Charset", "utf-8");
		conn.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded");
		StringBuffer content = new StringBuffer();
		// Statuses below 300 count as success: 204 reads the body, while 404 calls onError(404,
		// null) with no exception.
		int code = conn.getResponseCode();
		if(code<300) {
			//读取服务器数据
			InputStream is = null;
			InputStreamReader isr = null;
			BufferedReader br =null;
			try {
				is = conn.getInputStream();
				// No charset is given, so the body is decoded with the platform default charset.
				isr = new InputStreamReader(is);
				br = new BufferedReader(isr);
				String temp = null;
				while((temp=br.readLine())!=null) {
					// readLine drops line terminators, so a body of "a\nb" reaches the listener as
					// "ab".
					content.append(temp);
				}
				//返回数据
				if(listener!=null) {
					listener.onSuccess(content.toString());
				}
			} catch (Throwable e) {
				if(listener!=null){
					listener.onError(code, e);
				}
			}finally {
				//关闭流
				if(br!=null){
					br.close();
				}
				if(isr!=null){
					isr.close();
				}
				if(is!=null){
					is.close();
				}
			}
			
		} else {
			if(listener!=null){
				listener.onError(code, null);
			}
		}
	}



	/**
	 * 发送http post请求
	 * @throws Exception
	 */
	public static void sendHttpPostRequest(HttpRequestListener listener) throws Exception {

		URL localURL = new URL("http://localhost:8080/OneHttpServer/");
		HttpURLConnection conn = (HttpURLConnection) localURL
				.openConnection();

		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Accept-Charset", "utf-8");
		conn.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded");
		// The header value is the character count of the literal written below, so the two strings
		// must stay identical.
		conn.setRequestProperty("Content-Length", String.valueOf("username=sampleuser&blog=http://blog.example/sample-user/".length()));
		StringBuffer content = new StringBuffer();

		OutputStream os = null;
		OutputStreamWriter osw=null;
		// Stays 0 if opening or writing the output stream fails, so onError then receives code 0.
		int code = 0;
		InputStream is = null;
		InputStreamReader isr=null;
		BufferedReader br =null;
		try {
			os = conn.getOutputStream();
			osw = new OutputStreamWriter(os);
			osw.write("username=sampleuser&blog=http://blog.example/sample-user/".toString());
			osw.flush();
			//响应码
			code = conn.getResponseCode();
			if(code>=300&&listener!=null){
				listener.onError(code, null);
				// The finally block still runs on this return, closing the writer and output
				// stream.
				return;
			}
			
			is = conn.getInputStream();
			isr = new InputStreamReader(is);
			br = new BufferedReader(isr);
			String temp = null;
			while((temp=br.readLine())!=null) {
				content.append(temp);
			}
			//返回数据
			if(listener!=null) {
				listener.onSuccess(content.toString());
			}
		} catch (Throwable e) {
			if(listener!=null){
				listener.onError(code, e);
			}
		}finally {
			if(osw!=null){
				osw.close();
			}
			if(os!=null){
				os.close();
			}
			if(br!=null){
				br.close();
			}
			if(isr!=null){
				isr.close();
			}
			if(is!=null){
				is.close();
			}
		}
	}
}
