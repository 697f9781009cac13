/*
 * A fluent HTTP client: a RestClient is created with a base URL, grown by path, queryParam,
 * setQueryParams, header and headers, then sent by one of the get, post, put, delete or file
 * methods. Each send builds a new HttpURLConnection in openConnection, which applies the timeouts,
 * the stored headers and, when a body is sent, the content type. readServerReponse then reads the
 * reply as UTF-8 text, which is optionally parsed with a Gson instance. The last body and Location
 * header stay in fields for getReponseBody and getHeaderLocation. getData and deleteData append
 * the query string to url itself, so a second send from the same instance appends it again.
 */
package Com;

import Gson.GsonFct;

import JsonApi.JsonApiData;
import JsonApi.JsonApiResponse;
import JsonApi.JsonApiResponseErrors;
import JsonApi.JsonApiResponseOneData;

import Lib.HttpClient;
import Lib.StringFct;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.MalformedJsonException;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import syslog.LoggerAppli;

public class RestClient {
	/**
	 * Base URL, extended by path and, on GET or DELETE, by the query string.
	 */
	String url;
	/**
	 * Accumulates "name=value&" pairs; the trailing & is dropped when the query string is built.
	 */
	String params = "";
	/**
	 * Null until the first header call; every entry is copied onto each connection in
	 * openConnection.
	 */
	HashMap<String,String> headersList;
	/**
	 * Body of the last getData(), postData, putData, deleteData or JSON:API post; null after a 204
	 * or when there is no stream.
	 */
	String reponseBody;
	/**
	 * Location header of the last postData or JSON:API post, or null if the server sent none.
	 */
	String headerLocation;
			
	public RestClient(String baseURI) {
		url = baseURI;		
	}

	private void ajouteSlashFinUrl() {
		if (!url.endsWith("/")) url += '/';
	}
	
	public RestClient path(String path)
	{
		ajouteSlashFinUrl();
		url += path;
		return this;
	}
	/**
	 * Only the value is URL-encoded, as UTF-8; the name is used as given. For example,
	 * queryParam("q", "a b") adds "q=a+b&".
	 */
	public RestClient queryParam(String param, String value) throws UnsupportedEncodingException
	{
		params += String.format("%s=%s&", param, URLEncoder.encode(value,"utf-8"));
		return this;					
	}
	/**
	 * Digits need no encoding, so the int is formatted directly.
	 */
	public RestClient queryParam(String param, int value)
	{
		params += String.format("%s=%d&", param, value);
		return this;					
	}
	/**
	 * Codes below 400 are read from getInputStream and 400 or above from getErrorStream, because
	 * getInputStream throws for error codes. It returns null on 204 or when there is no stream.
	 * Lines are joined without separators, so "a\nb" becomes "ab".
	 */
	private String readServerReponse(HttpURLConnection httpURLConnection)
			throws IOException {
		int codeRet = httpURLConnection.getResponseCode();
		InputStream inputStream = null;
		if (codeRet < 400)
			inputStream = httpURLConnection.getInputStream();
		else
			inputStream = httpURLConnection.getErrorStream();

		StringBuilder readBuffer = null;
		String line = null;

		if (inputStream != null && codeRet != 204) {
			readBuffer = new StringBuilder();
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(inputStream, "UTF-8"));
			try {
				while ((line = bufferedReader.readLine()) != null) {
					readBuffer.append(line);
				}
			} finally {
				bufferedReader.close();
			}
		}
		return (readBuffer == null) ? null : readBuffer.toString();
	}
	/**
	 * Sends no Content-Type, so no body can be written.
	 */
	private HttpURLConnection openConnection(String methode) throws ProtocolException, MalformedURLException, IOException {
		return openConnection(methode, null);
	}
	
	/**
	 * Sends a Content-Type but no Accept header.
	 */
	private HttpURLConnection openConnection(String methode, String contentType) throws ProtocolException, MalformedURLException, IOException {
		return openConnection(methode, contentType, null);	
	} 
	
	/**
	 * Calling getResponseCode or getOutputStream later is what actually connects. The method must
	 * be set before either of those calls.
	 */
	private HttpURLConnection openConnection(String methode, String contentType, String accept)
			throws ProtocolException, MalformedURLException, IOException {
		methode = methode.toUpperCase();
		URL urlHttp = new URL(url);
		HttpURLConnection httpURLConnection = (HttpURLConnection) urlHttp.openConnection();
		
		// For HTTPS only, the hostname verifier and socket factory come from HttpClient instead of
		// the platform defaults.
		if (httpURLConnection instanceof HttpsURLConnection) {
			((HttpsURLConnection) httpURLConnection).setHostnameVerifier(HttpClient.getHostnameVerifier());
			((HttpsURLConnection) httpURLConnection).setSSLSocketFactory(HttpClient.getSSLContext().getSocketFactory());
		}
		
		// Timeouts are in milliseconds: 10 s to connect and 20 s for each read.
		httpURLConnection.setConnectTimeout(10000);
		httpURLConnection.setReadTimeout(20000);
		httpURLConnection.setRequestMethod(methode);
		if ( headersList != null)
		{
			for (Map.Entry<String, String> pairs : headersList.entrySet()) {
		        httpURLConnection.setRequestProperty(pairs.getKey(), pairs.getValue());
		    }		    						
		}
		// setDoOutput must be on before getOutputStream. Content-Type is set after the custom
		// headers, so it replaces any Content-Type given through header. Accept is only sent
		// together with a content type.
		if (StringFct.isNotNullOrEmpty(contentType)) {
			httpURLConnection.setDoOutput(true);
			httpURLConnection.setRequestProperty("Content-Type", contentType);			
			if (StringFct.isNotNullOrEmpty(accept)) {
				httpURLConnection.setRequestProperty("Accept", accept);
			}
		}
		return httpURLConnection;
	}
	/**
	 * With params "a=1&b=2&", url becomes "…?a=1&b=2". The status is returned and the raw body is
	 * kept in reponseBody.
	 */
	public int getData() throws IOException {
		if (StringFct.isNotNullOrEmpty(params) && params.length() > 1) {
			url += "?" + params.substring(0, params.length() - 1);
		}
		HttpURLConnection httpURLConnection = openConnection("GET");

		reponseBody = readServerRetData(httpURLConnection);
		return httpURLConnection.getResponseCode();
		
	}
	/**
	 * Builds the same query as getData, but the reply is parsed with the plain Gson of
	 * readServerRetDataOld.
	 */
	public <T> T getDataOld(Class<T> classT) throws IOException {
		if (StringFct.isNotNullOrEmpty(params) && params.length() > 1) {
			url += "?" + params.substring(0, params.length() - 1);
		}
		HttpURLConnection httpURLConnection = openConnection("GET");

		return readServerRetDataOld(httpURLConnection, classT);
	}
	/**
	 * Returns null unless the reply is a 200 with a body. Gson parsing errors propagate to the
	 * caller.
	 */
	public <T> T getData(Class<T> classT) throws IOException {
		if (StringFct.isNotNullOrEmpty(params) && params.length() > 1) {
			url += "?" + params.substring(0, params.length() - 1);
		}
		HttpURLConnection httpURLConnection = openConnection("GET");

		return readServerRetData(httpURLConnection, classT);
	}
	/**
	 * Used by getDataOld, postDataGetData and putFileGetData.
	 */
	private <T> T readServerRetDataOld(HttpURLConnection httpURLConnection,
			Class<T> classT) throws IOException {
		T data = null;
		String dataStr = readServerReponse(httpURLConnection);
		// Only a 200 response is deserialized; any other code, 201 included, returns null. Uses a
		// plain Gson rather than the GsonFct UTC instance.
		if (dataStr != null && httpURLConnection.getResponseCode() == 200) {
			data = new Gson().fromJson(dataStr, classT);
		}
		return data;
	}	
	/**
	 * Parses with the GsonFct UTC instance, and only for a 200 with a body.
	 */
	private <T> T readServerRetData(HttpURLConnection httpURLConnection,
			Class<T> classT) throws IOException {
		T data = null;
		String dataStr = readServerReponse(httpURLConnection);
		if (dataStr != null && httpURLConnection.getResponseCode() == 200) {
			data = GsonFct.getGsonUTC().fromJson(dataStr, classT);
		}
		return data;
	}
	/**
	 * Returns the raw body unparsed, which is null for a 204.
	 */
	private String readServerRetData(HttpURLConnection httpURLConnection)
			throws IOException {
		String data = null;
		String dataStr = readServerReponse(httpURLConnection);
		data = dataStr;
		return data;
	}
		
	/**
	 * The query params are not added to the URL here. The status is returned, and the body and
	 * Location header are stored.
	 */
	public int postData(Object datas) throws IOException {
		HttpURLConnection httpURLConnection = doPostData(datas);

		reponseBody = readServerRetData(httpURLConnection);
		headerLocation = httpURLConnection.getHeaderField("Location");

		return httpURLConnection.getResponseCode();
	}
	/**
	 * A 204 skips parsing. Any other status, success included, must carry exactly
	 * "application/vnd.api+json" as its content type; a charset suffix fails the equals test. Its
	 * body is then read as JsonApiResponseErrors.
	 */
	public JsonApiResponse postDataJsonAPINoContentReturned(JsonApiData jsonApiData) throws IOException
	{		
		JsonApiResponse jsonApiResponse = new JsonApiResponse();
		
		HttpURLConnection httpURLConnection = doPostDataJsonAPI(jsonApiData);
		
		reponseBody = readServerRetData(httpURLConnection);
		headerLocation = httpURLConnection.getHeaderField("Location");

		// Uses the ISO 8601 Gson that doPostDataJsonAPI also uses for serialization.
		Gson gson = GsonFct.getGsonISO8601();
		
		jsonApiResponse.codeRet = httpURLConnection.getResponseCode();		    	
		// Reads the field that was just set from the Location header.
		jsonApiResponse.location = getHeaderLocation();			
	
		if ( jsonApiResponse.codeRet != 204 )
		{			
			if (!"application/vnd.api+json".equals(httpURLConnection.getContentType())) throw new MalformedJsonException("bad content type, type is not application/vnd.api+json or incorrect response from server");
			jsonApiResponse.responseErrors = gson.fromJson(reponseBody, new JsonApiResponseErrors().getClass());
		}
		
		return jsonApiResponse;	
	}		
	/**
	 * The content type is checked before the status, so even an error reply with another type
	 * throws MalformedJsonException. A 200 or 201 is read as one resource: data must be an object
	 * with id, type and attributes, and attributes are mapped to outputDataAttributesClass. Any
	 * other code is parsed as errors.
	 */
	public JsonApiResponse postDataJsonAPI(JsonApiData jsonApiData, Class outputDataAttributesClass) throws IOException
	{		
		JsonApiResponse jsonApiResponse = new JsonApiResponse();
		
		HttpURLConnection httpURLConnection = doPostDataJsonAPI(jsonApiData);
		
		reponseBody = readServerRetData(httpURLConnection);
		headerLocation = httpURLConnection.getHeaderField("Location");

		Gson gson = GsonFct.getGsonISO8601();
		
		jsonApiResponse.codeRet = httpURLConnection.getResponseCode();		    	
		jsonApiResponse.location = getHeaderLocation();			
		if (!"application/vnd.api+json".equals(httpURLConnection.getContentType())) throw new MalformedJsonException("bad content type, type is not application/vnd.api+json");
		if ( jsonApiResponse.codeRet != 200 && jsonApiResponse.codeRet != 201 )
		{			
			jsonApiResponse.responseErrors = gson.fromJson(reponseBody, new JsonApiResponseErrors().getClass());
		}
		else
		{
			JsonElement jsonElement = new JsonParser().parse(reponseBody);
			JsonObject jobject = jsonElement.getAsJsonObject();
			JsonApiResponseOneData jsonApiResponseOneData = new JsonApiResponseOneData();
					
			JsonObject jobjectData = jobject.getAsJsonObject("data");			
			jsonApiResponseOneData.data.id = jobjectData.getAsJsonPrimitive("id").getAsString();
			jsonApiResponseOneData.data.type = jobjectData.getAsJsonPrimitive("type").getAsString();
			jsonApiResponseOneData.data.attributes = gson.fromJson(jobjectData.getAsJsonObject("attributes").toString(), outputDataAttributesClass);
			jsonApiResponse.response.datas.add(jsonApiResponseOneData.data);			
		}
		
		return jsonApiResponse;	
	}
	/**
	 * Sends PUT with no Content-Type and no body.
	 */
	public int put() throws IOException{
		return putData(null);		
	}
	public int putData(Object datas) throws IOException {
		HttpURLConnection httpURLConnection = doPutData(datas);
		reponseBody = readServerRetData(httpURLConnection);
		int retCode = httpURLConnection.getResponseCode();
		return retCode;
	}
	/**
	 * The reply is deserialized only on a 200, with plain Gson.
	 */
	public <T> T postDataGetData(Object datas, Class<T> classT)
			throws IOException {
		HttpURLConnection httpURLConnection = doPostData(datas);
		return readServerRetDataOld(httpURLConnection, classT);
	}
	/**
	 * The body is written and the stream closed by try-with-resources before the caller reads the
	 * response.
	 */
	private HttpURLConnection doPostData(Object datas) throws IOException {
		HttpURLConnection httpURLConnection = openConnection("POST", "application/json; charset=utf8");
		try (DataOutputStream wr = new DataOutputStream(httpURLConnection.getOutputStream());) {
			String data = GsonFct.getGsonUTC().toJson(datas);
			wr.write(data.getBytes("utf-8"));
			wr.flush();						
		}
		return httpURLConnection;
	}	
	/**
	 * Wraps the serialized object as the JSON:API top-level member, so {"type":"x"} is sent as {
	 * "data": {"type":"x"}}.
	 */
	private HttpURLConnection doPostDataJsonAPI(JsonApiData jsonApiData) throws IOException {
		HttpURLConnection httpURLConnection = openConnection("POST", "application/vnd.api+json", "application/vnd.api+json");
		try (DataOutputStream wr = new DataOutputStream(httpURLConnection.getOutputStream());) {			
			String data = "{ \"data\": " + GsonFct.getGsonISO8601().toJson(jsonApiData) + "}";
			wr.write(data.getBytes("utf-8"));
			wr.flush();						
		}
		return httpURLConnection;
	}	
	
	/**
	 * A null datas gives no content type, so output is never enabled and nothing is written.
	 */
	private HttpURLConnection doPutData(Object datas) throws IOException {
		HttpURLConnection httpURLConnection = openConnection("PUT", datas == null ? null : "application/json; charset=utf8");
		if (datas != null) {
			try (DataOutputStream wr = new DataOutputStream(httpURLConnection.getOutputStream())) {				
				// Serialized with a plain Gson, not the GsonFct UTC instance used for POST.
				wr.write(new Gson().toJson(datas).getBytes("utf-8"));
				wr.flush();						
			}
		}
		return httpURLConnection;
	}
	
	/**
	 * Like getData, this appends the query string to url itself.
	 */
	public int deleteData() throws IOException {
		if (StringFct.isNotNullOrEmpty(params) && params.length() > 1) {
			url = url + "?" + params.substring(0, params.length() - 1);
		}
		HttpURLConnection httpURLConnection = openConnection("DELETE");
		
		reponseBody = readServerRetData(httpURLConnection);
		return httpURLConnection.getResponseCode();
	}
	/**
	 * A later value for the same key replaces the earlier one.
	 */
	public RestClient header(String headerKey, String value)
	{
		if ( headersList == null )
		{
			headersList = new HashMap<>();
		}
		headersList.put(headerKey, value);
		return this;
	}
	/**
	 * Takes alternating key and value items. Keys must be Strings, and values are passed through
	 * String.valueOf, so headers("X-Id", 5) sends "5". An odd count throws
	 * ArrayIndexOutOfBoundsException on the last key.
	 */
	public RestClient headers(Object ... tabParams)
	{
		for( int i = 0; i < tabParams.length; i=i+2 )
		{
			String valStr = String.valueOf(tabParams[i+1]);
			header((String)tabParams[i], valStr);
		}			
		return this;
	}
	/**
	 * Builds the URL with the query string without changing url.
	 */
	String getUri() {
		String uri = url;
		if (StringFct.isNotNullOrEmpty(params) && params.length() > 1) {
			uri = uri + "?" + params.substring(0, params.length() - 1);
		}
		return uri;
	}
	
	public String getUrlWithQueryParams() {
		String uri = url;
		if (StringFct.isNotNullOrEmpty(params) && params.length() > 1) {
			uri = uri + "?" + params.substring(0, params.length() - 1);
		}
		return uri;
	}
	/**
	 * Returns true only on 200 or 204. Any IOException is logged and yields false, and the reply
	 * body is never read.
	 */
	public boolean putFile(String cheminFichier) {
		boolean ret = false;
		try {
			HttpURLConnection httpURLConnection = doPutFile(cheminFichier);
			ret = httpURLConnection.getResponseCode() == 200 || httpURLConnection.getResponseCode() == 204;
		} catch (IOException ex) {
			LoggerAppli.log(ex);
		}
		return ret;
	}

	public <T> T putFileGetData(String cheminFichier, Class<T> classT)
			throws IOException {
		HttpURLConnection httpURLConnection = doPutFile(cheminFichier);
		return readServerRetDataOld(httpURLConnection, classT);
	}


	/**
	 * The file is opened first. If the connection or its output stream fails, the file is closed
	 * before the rethrow. Otherwise the file is copied in 4096-byte chunks, and the nested finally
	 * closes the file even if os.close throws.
	 */
	private HttpURLConnection doPutFile(String cheminFichier)
			throws FileNotFoundException, IOException {
		InputStream inputStream = null;
		inputStream = new FileInputStream(cheminFichier);

		HttpURLConnection httpURLConnection;
		OutputStream os;
		try {
			httpURLConnection = openConnection("PUT", "application/octet-stream");

			os = httpURLConnection.getOutputStream();
		} catch (IOException | RuntimeException e) {
			inputStream.close();
			throw e;
		}
		BufferedInputStream bufferedInputStream = new BufferedInputStream(
				inputStream);
		byte[] buffer = new byte[4096];
		int bufferLength = 0;
		try {			
				while ((bufferLength = bufferedInputStream.read(buffer)) > 0) {
					os.write(buffer, 0, bufferLength);
				}
				os.flush();			
		} finally{
			try {
				os.close();
			} finally {
				bufferedInputStream.close();
			}
		}
		return httpURLConnection;
	}	
	/**
	 * The query params are not appended. A 200 is copied to the destination file in 1024-byte
	 * chunks and returns 200. Any other status returns its own code only when the body starts with
	 * "File not found": a 404 with "File not found: x" gives 404, and a 404 with an empty body
	 * gives 500.
	 */
	public int getFile(String cheminFichierDestination) throws IOException {
		int ret = 500;
		HttpURLConnection httpURLConnection = openConnection("GET");
		int codeRet = httpURLConnection.getResponseCode();
		if (codeRet == 200) {	
			try (FileOutputStream fos = new FileOutputStream(cheminFichierDestination)) {
				try (DataInputStream rd = new DataInputStream(
						new BufferedInputStream(
								httpURLConnection.getInputStream()))) {

					byte[] buffer = new byte[1024];
					int byteRead;
					while ((byteRead = rd.read(buffer)) != -1) {
						fos.write(buffer, 0, byteRead);
					}
					fos.flush();
					ret = 200;
				}
			}
		} else {
			String reponse = readServerReponse(httpURLConnection);
			if (reponse != null && reponse.startsWith("File not found")) {
				ret = codeRet;
			} else {
				ret = 500;
			}
		}
		return ret;
	}
	/**
	 * Pairs are read like headers. Each value is turned into a String, so it always goes through
	 * the encoding overload: 5 becomes "5", which stays "5" after encoding.
	 */
	public RestClient setQueryParams(Object ... tabParams) throws UnsupportedEncodingException
	{
		for( int i = 0; i < tabParams.length; i=i+2 )
		{
			String valStr = String.valueOf(tabParams[i+1]);
			queryParam((String)tabParams[i], valStr);
		}			
		return this;
	}
	public String getReponseBody() {
		return reponseBody;
	}
	public String getHeaderLocation() {
		return headerLocation;
	}
}
