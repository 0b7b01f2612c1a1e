/*
 * Sends requests to a debugging backend with the Apache HttpClient API and turns the replies into
 * strings, byte chunks, version numbers and cookie maps. Each call builds a fresh client through
 * getHttpClient from the inherited proxy and credential settings, with the library's own cookie
 * handling switched off. Cookies are instead carried by hand: they are added as Cookie headers
 * from a caller's map and read back from Set-Cookie headers. callService sends a GET or a POST,
 * depending on an inherited flag, and returns a Result or throws an IOException. getNextByteArray
 * posts form data, retries while the service answers 503, and streams the body into a queue.
 */
package com.sap.jvm.debugging.ui.utils;

import com.sap.jvm.tracing.Tracer;
import com.sap.jvm.util.cloud.HttpClientWrapper;
import com.sap.jvm.util.http.Result;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.BlockingQueue;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.AbstractHttpMessage;
import org.apache.http.message.BasicNameValuePair;

public class HttpClientWrapperApache extends HttpClientWrapper {
    /**
     * Parses the HttpResponse and extracts the Set-Cookie headers from the page. The cookies found
     * are returned as a new map.
     */
    static private Map<String, String> getCookies(HttpResponse response) {
        // Each Set-Cookie value, matched without regard to case, is passed to parseAndAddCookie
        // with this one map. A response without headers yields an empty map.
        Map<String, String> cookieList = new HashMap<String, String>();
        Header[] theHeaders = response.getAllHeaders();
        if (theHeaders != null) {
            for (int i = 0; i < theHeaders.length; i++) {
                if (theHeaders[i].getName().equalsIgnoreCase("Set-Cookie")) {
                    parseAndAddCookie(theHeaders[i].getValue(), cookieList);
                }
            }
        }
        dumpCookies("  GOT  ", cookieList);
        return cookieList;
    }
    /**
     * Adds a separate Cookie header for each entry rather than one joined header. For {a=1, b=2}
     * this gives "Cookie: a=1" and "Cookie: b=2", in the map's iteration order. A null map adds
     * nothing.
     */
    static private void addCookie(AbstractHttpMessage request, Map<String, String> theCookies) {
        if (theCookies != null) {
            Iterator<String> it = theCookies.keySet().iterator();
            while (it.hasNext()) {
                String entry = (String) it.next();
                request.addHeader("Cookie", entry + "=" + (String) theCookies.get(entry));
                if (cookieTracer.on()) {
                    cookieTracer.tr("  Add Cookie " + entry + "=" + (String) theCookies.get(entry));
                }
            }
        }
    }
    /**
     * Lines are joined with no separator, so the body's line breaks are lost. Bytes are decoded
     * with the platform default charset. A response without an entity gives the empty string.
     */
    static private String getContent(HttpResponse response) throws IllegalStateException, IOException {
        String result = "";
        if(response.getEntity() != null) {
            BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            String line = "";
            while ((line = rd.readLine()) != null) {
                result = result.concat(line);
            }
        }
        return result;
    }
    
    /**
     * The proxy is set only for non-DIRECT proxies, and the proxy type's name is passed as the
     * HttpHost scheme. Credentials are scoped to the URL's host and port, where a URL without an
     * explicit port gives -1, which AuthScope treats as any port.
     */
    private HttpClient getHttpClient(URL url) {
        DefaultHttpClient httpclient = new DefaultHttpClient();
        if(proxy != null) {
            if(proxy.type() != Proxy.Type.DIRECT){
                InetSocketAddress address = (InetSocketAddress) proxy.address();
                httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(address.getHostName(), address.getPort(), proxy.type().name()));
            }
        }

        if(userName != null && pwd != null) {
            httpclient.getCredentialsProvider().setCredentials(
                    new AuthScope(url.getHost(), url.getPort()), 
                    new UsernamePasswordCredentials(userName, pwd));
        }
        
        // Ignoring cookies keeps the client from storing or sending cookies itself, so the maps
        // passed through addCookie and getCookies are the only cookie path.
        httpclient.getParams().setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.IGNORE_COOKIES);
        
        return httpclient;
    }
    
    @Override
    public Result callService(String service, Map<String, String> headers, Map<String, String> parameters, Map<String, String> cookies) throws URISyntaxException, IOException {
        if(cookieTracer.on()) {
            cookieTracer.tr("Going to execute " + service);
        }
        String serviceUrl = serviceHost.endsWith("/") ? serviceHost + service : serviceHost + "/" + service; 
        HttpClient httpclient = getHttpClient(new URL(serviceUrl));
        HttpResponse response = null;
        URI uri = null;
        
        if (useHttpGet) {
            // This branch reads parameters.size() without a null check, so a GET needs a non-null
            // map. An empty map leaves the URL ending in "?".
            List<NameValuePair> queryPairs = new ArrayList<NameValuePair>(parameters.size());
            for(Entry<String, String> entry : parameters.entrySet()) {
                queryPairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }
            HttpGet request = new HttpGet(serviceUrl + "?" + URLEncodedUtils.format(queryPairs, "UTF-8"));
            if(headers != null) {
                for(Entry<String, String> entry : headers.entrySet()) {
                    request.addHeader(entry.getKey(), entry.getValue());
                }
            }
            addCookie(request, cookies);
            // The URI is kept only for the error message built below.
            uri = request.getURI();
            response = httpclient.execute(request);
        } else {
            HttpPost request = new HttpPost(serviceUrl);
            if(headers != null) {
                for(Entry<String, String> entry : headers.entrySet()) {
                    request.addHeader(entry.getKey(), entry.getValue());
                }
            }
            addCookie(request, cookies);
            if(parameters != null) {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(parameters.size());
                for(Entry<String, String> entry : parameters.entrySet()) {
                    nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                }
                request.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            }
            uri = request.getURI();
            response = httpclient.execute(request);
        }

        // Only 2xx counts as success. Anything else, redirects included, ends in an IOException.
        int httpReturnCode = response.getStatusLine().getStatusCode();
        if (httpReturnCode >= 200 && httpReturnCode < 300) {
            Header majorVersion = response.getFirstHeader("Debugging-Backend-Major-Version");
            Header minorVersion = response.getFirstHeader("Debugging-Backend-Minor-Version");
            // Both versions stay -1 unless both headers are present. If either value is not an
            // integer, an IOException is thrown with the parse failure as its cause.
            int majorServerVersion = -1;
            int minorServerVersion = -1;
            if (majorVersion != null && minorVersion != null) {
                try {
                    majorServerVersion = Integer.parseInt(majorVersion.getValue());
                    minorServerVersion = Integer.parseInt(minorVersion.getValue());
                } catch (NumberFormatException e) {
                    throw (IOException) new IOException("Illegal version headers: major='" + majorVersion + "', minor='" + minorVersion + "'").initCause(e);
                }
            }

            // On success the entity is read without a null check. Its lines are concatenated
            // without newlines, as in getContent.
            BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            String line = "";
            StringBuilder result = new StringBuilder();
            while ((line = rd.readLine()) != null) {
                result.append(line);
            }
            return new Result(result.toString(), majorServerVersion, minorServerVersion, getCookies(response));
        } else {
            // The error page is made readable by first turning "<body>" into a newline and then
            // deleting every tag. "<html><body><p>Denied</p></body></html>" becomes "\nDenied".
            String result = new StringBuilder()
                .append("\nServer returned HTTP response code ").append(httpReturnCode).append(" for URL: ").append(uri).append("\n")
                .append("Response: ").append(response.getStatusLine().getReasonPhrase()).append("\n")
                .append("Detailed information:\n").append(getContent(response).replaceAll("<body>", "\n").replaceAll("<[^>]+>", ""))
                .toString();
        
            throw new IOException(result);
        }
    }
    
    public void getNextByteArray(BlockingQueue<byte[]> input, Map<String, String> parameterMap, String service, Tracer tracer, int POLL_PERIOD_MS, Map<String, String> cookies) throws URISyntaxException, IOException {
        if(tracer.on()) {
            tracer.tr("Going to execute " + service);
        }
        // The same request object is reused for every attempt. The path always joins host and
        // service with one slash.
        HttpPost request = new HttpPost(serviceHost + "/" + service);
        
        HttpResponse response = null;
        List<NameValuePair> params = new ArrayList<NameValuePair>(parameterMap.size());
        
        for(Entry<String,String> entry : parameterMap.entrySet()) {
            params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        int retries = 0;
        while(true) { 
            retries++;
            // A new client is built on each attempt, so no connection state carries over between
            // retries.
            HttpClient httpclinet = getHttpClient(new URL(serviceHost + "/" + service));
            // setHeader replaces rather than appends, so these two headers stay single across
            // retries. The form entity is rebuilt on each pass.
            request.setHeader("Accept-Charset", "UTF-8");
            request.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            request.setEntity(new UrlEncodedFormEntity(params));
            addCookie(request, cookies);            

            response = httpclinet.execute(request);
            int responseCode = response.getStatusLine().getStatusCode();
            // HTTP_UNAVAILABLE is status 503. Any other status, success or error, leaves the loop
            // after the first attempt.
            if (responseCode == HttpURLConnection.HTTP_UNAVAILABLE) {
                // retries counts attempts, so there are at most 10 requests and 9 sleeps. After
                // giving up, the 503 response is reported as an IOException below.
                if (retries < 10) {
                    tracer.tr("Debugging service unavailable => Retrying...");
                    try {
                        Thread.sleep(POLL_PERIOD_MS);
                    } catch (InterruptedException ex) {
                        // continue
                    }
                } else {
                    tracer.warn("Debugging service unavailable => Giving up...");
                    break;
                }
            }
            else {
                break;
            }
        }
        
        // A final 503 after the retries, like any other non-2xx status, is reported here with the
        // request URI.
        int httpReturnCode = response.getStatusLine().getStatusCode();
        if (httpReturnCode < 200 || httpReturnCode >= 300) {
            throw new IOException("Server returned HTTP response code " + httpReturnCode + " for URL: " + request.getURI());
        }
        InputStream inputStream = new BufferedInputStream(response.getEntity().getContent());
        // Each read is copied into a new array of exactly count bytes, so the queued chunks never
        // share the reused 32768-byte buffer. For example, a 40000-byte body might arrive as
        // chunks of 32768 and 7232 bytes. Chunk sizes depend on what each read returns.
        // Collection.add on a bounded BlockingQueue throws IllegalStateException when the queue is
        // full. The method returns once the stream reports -1.
        byte[] buffer = new byte[32768];
        int count;
        while ((count = inputStream.read(buffer)) != -1) {
            byte[] inputBytes = new byte[count];
            System.arraycopy(buffer, 0, inputBytes, 0, count);
            input.add(inputBytes);
        }

        // Parses the response cookies, which getCookies also passes to dumpCookies. The returned
        // map is not kept.
        getCookies(response);
    }
    
    public HttpClientWrapperApache(String serviceHost, String userName, String pwd, Proxy proxy) {
        super(serviceHost, userName, pwd, proxy);
    }

    @Override
    public String encode(byte[] toEncode) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, UnsupportedEncodingException {
        return base64.invoke(null, toEncode).toString();
    }
}
