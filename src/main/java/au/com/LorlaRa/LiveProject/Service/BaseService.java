/*
 * Static helpers for fetching text over HTTP, saving a download to a file and checking an email
 * address. The timeout overload of downLoadUrlInBuffer goes through a client from getHttpClient
 * and reads the body line by line; the one-argument overload uses a plain URLConnection and reads
 * raw bytes. downloadFile calls makeDir to create the target's parent folders before it writes.
 * Each call builds its own connection, so the helpers share no state between calls.
 */
package au.com.LorlaRa.LiveProject.Service;

import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class BaseService {
	public static final int TEXT_EMPTY = 1;
	public static final int TEXT_IN140 = 0;
	public static final int TEXT_OVER140 = 2; 
	
	public static final int TEXT_MAX = 140;
	public static final int HTTP_TIMEOUT = 30 * 1000;
	private static final String TAG = "BaseService";
	private static int K_URL_MIN_LENGTH = 3;
	private static int K_BUFFER_SIZE = 2048;
	
	/**
	 * timeout is in milliseconds and replaces the 30 s default from getHttpClient for both
	 * connecting and reading. The result is null when the response has no body or any exception is
	 * thrown. Lines are joined with no separator, so a body "a\nb" returns "ab".
	 */
	public static String downLoadUrlInBuffer(String url,final int timeout)
    {
	     BufferedReader inStream =null;
	        String result = null;
	        try
	        {              
	        	final HttpClient httpClient = getHttpClient();
	        	HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), timeout);
	        	HttpConnectionParams.setSoTimeout(httpClient.getParams(), timeout);
	            final HttpGet getRequest = new HttpGet();
	            getRequest.setURI(new URI(url));

	            final HttpResponse httpResponse = httpClient.execute(getRequest);
	            final StringBuffer stringBuffer = new StringBuffer("");
	            final Header[] allHeaders = httpResponse.getAllHeaders();
	            for (Header header : allHeaders) {
	             Log.d(header.getName(), header.getValue());
	            }
	            // Response headers are only logged; the body is read only when an entity exists.
	            if(httpResponse.getEntity() !=null){
	             inStream = new BufferedReader(
	                                    new InputStreamReader(
	                                    		httpResponse.getEntity().getContent()));
	                            
	             String line = "";                                              
	                             
	            while ((line = inStream.readLine()) != null) {
	             stringBuffer.append(line);
	            }
	            inStream.close();
	            result = stringBuffer.toString();
	            Log.i(TAG, "result:" + result);
	            }
	            else
	            {
	             return null;
	            }
	        } catch(final Exception e) {
	        	e.printStackTrace();
	        } finally {
	        	// The finally block closes the reader when an exception stops the read loop
	        	// partway.
	        	if(inStream!=null)
	        	{
		        	try {
		        		inStream.close();
					} catch (final IOException e) {
						e.printStackTrace();
					}
	        	}
	        }
	         return result;
   }
	/**
	 * On any failure this returns the empty string rather than null. The bytes are decoded with
	 * the platform's default charset.
	 */
	public static String downLoadUrlInBuffer(String url)
    {
		Log.d(TAG, "downLoadUrlInBuffer()");
	     Log.i(TAG, "URL:" + url);
	     String rs="";
	     ByteArrayOutputStream bytes=new ByteArrayOutputStream(); 
	    
	        try
	        {              
	        	URL u=new URL(url); 
	              URLConnection cn = u.openConnection();
	              cn.connect();
	              InputStream stream = cn.getInputStream();

	              byte[] buf = new byte[10240];
	              int numread=0;
	              while((numread = stream.read(buf))>0){
	                    // the bytes are decoded once, so a character split between reads stays whole
	                    bytes.write(buf, 0, numread);
	              }
	              stream.close();
	              rs = bytes.toString();
	        } catch(final Exception e) {
	        	e.printStackTrace();
	        }
	        
	     Log.i(TAG, "result:" + rs);
	         return rs;
   }  

	// Returns true when the URL is too short or the download fails,
	// false otherwise (including a null URL or an existing file that is kept).
	public static boolean downloadFile(String dataPath, String url,
			boolean useOverWrite) {
		// check valid url
		if (url == null) {
			return false;
		}

		if (url.length() < K_URL_MIN_LENGTH) {
			return true;
		}

		try {
			final File fp = new File(dataPath);
			if (fp.exists()) {
				// With overwrite on, the old file is replaced by an empty one before anything is
				// fetched, so a failed download leaves an empty file at dataPath.
				if (useOverWrite) {
					fp.delete();
					fp.createNewFile();
				} else {
					return false;
				}
			} else {
				makeDir(dataPath);
				fp.createNewFile();
			}

			final FileOutputStream outStream = new FileOutputStream(
					dataPath);
			final URL u = new URL(url);
			final URLConnection cn = u.openConnection();
			cn.connect();
			final InputStream stream = cn.getInputStream();

			final byte[] buf = new byte[K_BUFFER_SIZE];
			int numread = 0;
			while ((numread = stream.read(buf)) > 0) {
				outStream.write(buf, 0, numread);
				// Each chunk is flushed as it is written, in steps of up to K_BUFFER_SIZE bytes.
				outStream.flush();
			}

			outStream.close();
			return false;
		} catch (final Exception e) {
			e.printStackTrace();
			return true;
		}
	}

	/**
	 * root is a file path and only its parent folders are created; for "/data/app/img/a.png" this
	 * makes "/data/app/img". A bare name with no parent makes new File(null) throw, which is
	 * caught and printed.
	 */
	public static void makeDir(String root) {
		try {
			final File tmp = new File(root);
			final File file = new File(tmp.getParent());
			file.mkdirs();
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

 

	public static boolean checkEmail(String inputMail) {
		final Pattern pattern = Pattern
				.compile("^([a-zA-Z0-9_.-])+@([a-zA-Z0-9_.-])+\\.([a-zA-Z])+([a-zA-Z])+");
		final Matcher matcher = pattern.matcher(inputMail);
		return matcher.matches();
	}
 
	/**
	 * The first DefaultHttpClient supplies only its scheme registry. The returned client runs on a
	 * ThreadSafeClientConnManager with 30 s connect and read timeouts, at most 12 connections per
	 * route and 40 in total.
	 */
	public static HttpClient getHttpClient() {
		final HttpClient httpClient = new DefaultHttpClient();
	    final ClientConnectionManager mgr = httpClient.getConnectionManager();
	    final HttpParams params = httpClient.getParams();
	   
		HttpConnectionParams.setConnectionTimeout(params, HTTP_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, HTTP_TIMEOUT);
		
	    // This timeout bounds how long a request waits for a free connection from the pool.
	    ConnManagerParams.setTimeout(params, HTTP_TIMEOUT);
	    
	    final ConnPerRoute connPerRoute = new ConnPerRouteBean(12);
	    ConnManagerParams.setMaxConnectionsPerRoute(params,connPerRoute);
	    ConnManagerParams.setMaxTotalConnections(params, 40);

	    return new DefaultHttpClient(new ThreadSafeClientConnManager(params, mgr.getSchemeRegistry()), params);
	}
}
