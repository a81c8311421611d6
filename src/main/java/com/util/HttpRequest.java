/*
 * Fetches a URL over HTTP or HTTPS and returns the response body as a string. request picks a path
 * by method name. The GET path builds a query string from a Bundle and opens a connection through
 * openConnection, which hands https addresses to openSecureConnection. It then reads the whole
 * body into memory and decodes it as UTF-8. On the GET path, a URL that cannot be opened or an I/O
 * error while reading is printed and gives null, so callers must check for null.
 */
package com.util;

import android.net.Uri;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class HttpRequest
{

    public HttpRequest()
    {
    }

    private static String postRequest(String url, Bundle params)
    {
    	throw new RuntimeException("Currently, my stupid master has not made me support post request. please fix me, please ! `_`...");

    }

    public static String request(String url, String method, Bundle params)
    {
       // Method names match ignoring case, and any name other than GET or POST yields null.
       if(method.equalsIgnoreCase("GET"))
            return getRequest(url, params);
       if(method.equalsIgnoreCase("POST"))
           return postRequest(url, params);
       return null;
    }

    private static HttpURLConnection openConnection(String url)
    {
        HttpURLConnection conn;
        // The scheme test is case-sensitive, so only a lowercase "https" prefix goes through the
        // TLS setup.
        if(url.startsWith("https"))
            conn = openSecureConnection(url);
        else
            try
            {
                conn = (HttpURLConnection)(new URL(url)).openConnection();
            }
            catch(Exception e)
            {
                e.printStackTrace();
                conn = null;
            }
        if(conn != null)
        {
            // Only GET comes here: a request with output would be sent as POST.
            conn.setDoOutput(false);
            conn.setDoInput(true);
            // Connecting and reading each time out after 30 000 ms.
            conn.setReadTimeout(30000);
            conn.setConnectTimeout(30000);
        }
        return conn;
    }
    
    private static String getRequest(String url, Bundle params)
    {
        String result;
        StringBuffer sb;
        Iterator iterator;
        // "?" is always added, so empty params give "url?". Pairs are appended in the loop's
        // update clause, after the "&" for every key but the first, each value URL-encoded:
        // {a=1, b=x y} gives "url?a=1&b=x%20y".
        sb = (new StringBuffer(url)).append("?");
        boolean first = true;
        String key;
        for(iterator = params.keySet().iterator(); iterator.hasNext(); sb.append(key).append("=").append(Uri.encode(String.valueOf(params.get(key)))))
        {
            key = (String)iterator.next();
            if(first)
                first = false;
            else
                sb.append("&");
        }
        result = null;
        // A null connection means the URL could not be parsed or opened, or TLS could not be set
        // up, and the result is then null.
        HttpURLConnection conn = openConnection(sb.toString());
        if(conn == null)
        {
			return null;
        }
        InputStream in;
        ByteArrayOutputStream out=null;
        in = null;
		try {
			// For HttpURLConnection an error status makes getInputStream throw, so error responses
			// also end as a null result.
			conn.connect();
             in = conn.getInputStream();
	         out = new ByteArrayOutputStream();
	        byte bytes[] = new byte[8192];
	        int count;
	        // Reads in 8 KB chunks until read reports the end of the stream, so the whole body is
	        // held in memory before decoding.
	        while((count = in.read(bytes)) > 0)
	            out.write(bytes, 0, count);
	        byte[] data = out.toByteArray();
	        // Decoding is fixed at UTF-8, whatever charset the server declares.
	        result = new String(data, "UTF-8");
		} catch (IOException e1) {
			e1.printStackTrace();
		}finally{
			// The connection is released before the streams are closed, and failures while closing
			// are only printed.
			if (conn!= null) {
				conn.disconnect();
			}
			 try {
				if (in != null) {
					in.close();
				}
				if(out!= null){
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
        return result;
    }

    /**
     * Returns null if the address does not parse, the connection cannot be opened or the TLS
     * context cannot be set up.
     */
    private static HttpsURLConnection openSecureConnection(String url)
    {
        URL urlObj = null;
        try {
        	urlObj = new URL(url);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			return null;
		}
        
        HttpURLConnection conn = null;
        try {
        	conn = (HttpURLConnection)urlObj.openConnection();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
        HttpsURLConnection connHS = (HttpsURLConnection)conn;
        // Sets the platform default hostname verifier explicitly on this connection.
        connHS.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
		SSLContext sysCon;
		try {
			sysCon = SSLContext.getInstance("TLS");
			// null trust managers select the platform's default certificate checks
			sysCon.init(null, null, null);
			connHS.setSSLSocketFactory(sysCon.getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
			connHS =null;
		} 
        return connHS;
    }
}
