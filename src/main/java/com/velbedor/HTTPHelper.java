/*
 * Sends one HTTP request with a UTF-8 body and returns the response body as one string. It returns
 * an empty string, or the lines read so far, when anything fails.
 */
package com.velbedor;

import android.util.Pair;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HTTPHelper {

	public static String getHttpResult(String p_url,String p_post,String p_method,Pair<String, String> p_header) {
    	String result = "";
		URL url = null;
		HttpURLConnection connection = null;
		try {
			url = new URL(p_url);
			connection = (HttpURLConnection) url.openConnection();
			
			if(p_header!=null)	connection.setRequestProperty(p_header.first, p_header.second);
			if(p_method!=null)	connection.setRequestMethod(p_method);

			connection.setDoInput(true);
			// With output enabled and p_method null, HttpURLConnection sends a POST. The body is
			// always written, so a null p_post throws inside the try and gives an empty result.
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setInstanceFollowRedirects(false); 
			connection.setRequestProperty("Accept-Charset", "utf-8");
			connection.setConnectTimeout(1000 * 10);
			connection.setReadTimeout(10000);
			connection.connect();
			byte[] sendbyte = p_post.getBytes("UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(sendbyte);
			out.flush();
			out.close();
			
			String readLine;
			BufferedReader responseReader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			// readLine strips line breaks, so "a\nb" is returned as "ab".
			while ((readLine = responseReader.readLine()) != null) {
				result += readLine;
			}
			responseReader.close();
		}catch (Exception e) {
        	e.printStackTrace();
		}finally {
			if (connection != null) {
				try {
					connection.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

}
