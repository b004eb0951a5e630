/*
 * Sends form-encoded POST requests and keeps the body of the last successful one in a shared
 * static field. buildQuery turns a string map into an encoded query, and post writes that query as
 * the request body with the caller's headers plus fixed Content-Type and Accept-Language headers.
 * Callers pair post with getResponse, because a false result leaves response holding whatever an
 * earlier call stored. getApiUrl joins baseUrl and apiPath, so every account task posts to a path
 * under the User API.
 */
package app.util;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * HTTP client util.
 */
public class HttpClient {
	/**
	 * Evaluated once, when the class is first loaded, so the SDK instance must already report its
	 * main URL by then.
	 */
	public static String baseUrl = MLSDK.getInstance().getMainURL() + "/v2/";
	public static String apiPath = "User";
	public static String response;
	
	public static int timeout = 10000;
	
	@SuppressWarnings("unchecked")
	public static String buildQuery(Map params) {
		// A null map yields an empty query, which post then sends as an empty body.
		if (params == null) return "";
		
		try {
			StringBuffer sb = new StringBuffer();
			
			Iterator<String> iter = params.keySet().iterator();
	        
	        while(iter.hasNext()) {
	            String name = iter.next();
	            
	            // An ampersand goes before every pair but the first, and a null value gives name=
	            // with nothing after it. For example, a=1 and b=null give a=1&b=, in whatever
	            // order the map iterates. A non-String value throws ClassCastException, which is
	            // not caught here or in post.
	            if (sb.length() != 0) {
	                sb.append("&");
	            }
	            
	            if (params.get(name) != null) {
	                sb.append(name).append("=").append(
	                    URLEncoder.encode((String)params.get(name), "utf-8"));
	            }
	            else {
	                sb.append(name).append("=");
	            }
	        }
	        return sb.toString();
		}
		catch (UnsupportedEncodingException ex){
			
		}
		
		// Reached only if UTF-8 is reported as an unsupported encoding.
		return "";
	}
	
	public static String getApiUrl() {
		return baseUrl + apiPath;
	}
	
	public static String getResponse() {
		return response;
	}
	
	/**
	 * Sends a form-encoded POST request and stores the response body.
	 */
	public static boolean post(String path, Map params, Map headers) {
		
		
		//path: api 路径
		String query = "";
		
		if (params != null) {
			query = buildQuery(params);
		}

		Locale locale = Locale.getDefault();
		// Gives a tag such as en-US; a locale with no country yields en- .
		String lang = locale.getLanguage() + "-" + locale.getCountry();
		
		HttpURLConnection conn = null;
		InputStreamReader in = null;
		boolean success = false;
		try {
            // The default SSL socket factory and hostname verifier are set again on each call, and
            // as statics they apply to every HttpsURLConnection opened afterwards. A failure here
            // is printed, and the request still goes ahead.
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[] { new MLHttpUtils.MyX509TrustManager() }, new SecureRandom());

            HttpsURLConnection.setDefaultHostnameVerifier(new AppHostnameVerifier());

            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        }catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e2) {
            e2.printStackTrace();
        }
		try {
			URL url = new URL(path);
			conn = (HttpURLConnection)url.openConnection();
			
			// A null headers map throws here; the catch below prints it and post returns false.
			Iterator<String> iter = headers.keySet().iterator();
			
			while(iter.hasNext()) {
				String name = iter.next();
				
				conn.setRequestProperty(name, (String) headers.get(name));
			}
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			// Only connecting is limited, to 12 seconds; no read timeout is set.
			conn.setConnectTimeout(12000);
			
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setRequestProperty("Accept-Language", lang);
			
			// writeBytes keeps only the low byte of each char, which works because buildQuery's
			// URL-encoded output is ASCII.
			DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
			wr.writeBytes(query);
			wr.flush();
			wr.close();
	
			in = new InputStreamReader(conn.getInputStream());
			BufferedReader bufferedReader = new BufferedReader(in);
			StringBuffer strBuffer = new StringBuffer();
			String line = null;
			// Lines are joined with their line breaks dropped.
			while ((line = bufferedReader.readLine()) != null) {
				strBuffer.append(line);
			}
			// The shared response field and success change only after the whole body has been
			// read, so an exception at any earlier step leaves both untouched.
			response = strBuffer.toString();
			
			success = true;
		}
        catch (Exception e) {
			e.printStackTrace();
		}finally{
			// Runs on both success and failure; a connection that never opened leaves conn or in
			// null, and the null checks skip it.
			if(conn != null){
				conn.disconnect();
			}
			if(in != null){
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return success;
	}
}
