/*
 * Sends an HTTP request on an already opened connection and returns the response body together
 * with the server's major and minor version numbers. When both credentials are given they become a
 * Basic Authorization header. The caller's headers are applied after that, so a caller header
 * named Authorization replaces it. For HTTPS connections a non-2xx status is turned into an
 * IOException carrying the error body. Otherwise the body is read, the two version headers are
 * parsed, and the connection is disconnected before the Result is built.
 */
package com.sap.jvm.debugging.cloudhelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URLConnection;
import java.util.Base64;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class ExecuteHttpCall {

	//Execute HTTP request
	public static Result callServiceUrl (URLConnection conn, String url, String userName, String pwd, Map<String, String> headers) throws URISyntaxException, IOException
	{
		// Set authentication information (if needed)
		    if (userName != null && pwd != null) {
		      String loginData = userName + ":" + pwd;
		      try {
		        // Any failure to find or call the converter falls through to java.util.Base64,
		        // which gives the same encoding; both encode the bytes in the platform default
		        // charset.
		        Class<?> converter = Class.forName("javax.xml.bind.DatatypeConverter");
		        Method base64 = converter.getMethod("printBase64Binary", new Class<?>[] {byte[].class});
		        Object encodedLogin = base64.invoke(null, new Object[]{loginData.getBytes()});
		        conn.setRequestProperty("Authorization", "Basic " + encodedLogin);
		      } catch (Exception e) {
		        conn.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(loginData.getBytes()));
		      }
		    }
		    
		    if (headers != null) {
		    	for (Map.Entry<String, String> entry: headers.entrySet()) {
		   			conn.setRequestProperty(entry.getKey(), entry.getValue());
		   		}
		   	}

		    conn.setDoOutput(true);

		    if (conn instanceof HttpsURLConnection) {
		      HttpsURLConnection c = (HttpsURLConnection) conn;
		      c.connect();
		      // Only codes 200 to 299 pass; for example, 404 or 302 builds the error message and
		      // throws.
		      if (c.getResponseCode() < 200 || c.getResponseCode() >= 300) {
		        String result =
		                "Server returned HTTP responce code: " + c.getResponseCode() + " for URL: "
		                        + c.getURL().getProtocol() + "://" + c.getURL().getHost()
		                        + c.getURL().getFile() + "\n";
		        result += "Detailed information :\n";
		        if (c.getErrorStream() != null) {
		          BufferedReader in = new BufferedReader(new InputStreamReader(c.getErrorStream()));
		          String str = in.readLine();
		          while (str != null) {
		            result += str;
		            str = in.readLine();
		          }
		        }
		        c.disconnect();
		        // Markup tags are stripped from the message, so "<h1>Not Found</h1>" becomes "Not
		        // Found".
		        throw new IOException(result.replaceAll("<[^>]+>", ""));
		      }
		    }

		    BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

		    String majorVersion = conn.getHeaderField("Debugging-Backend-Major-Version");
		    String minorVersion = conn.getHeaderField("Debugging-Backend-Minor-Version");
		    
		    // Both versions stay -1 unless both headers are present, and a non-numeric value fails
		    // the whole call.
		    int majorServerVersion = -1, minorServerVersion = -1;
		    if (majorVersion != null && minorVersion != null) {
		    	try {
		    		majorServerVersion = Integer.parseInt(majorVersion);
		    		minorServerVersion = Integer.parseInt(minorVersion);
		    	} catch (NumberFormatException e) {
		    		throw (IOException) new IOException("Illegal version headers: major='" + majorVersion + "', minor='" + minorVersion + "'").initCause(e);
		    	}
		    }
		    
		    StringBuilder result = new StringBuilder();
		    
		    String line;
		    // Lines are joined without separators, so a body "a\nb" is returned as "ab".
		    while ((line = in.readLine()) != null) {
		      result.append(line);
		    }
		    
		    in.close();
		    
		    HttpURLConnection c = (HttpURLConnection) conn;
		    c.disconnect();
		    return new Result(result.toString(), majorServerVersion, minorServerVersion);
		  }
}
