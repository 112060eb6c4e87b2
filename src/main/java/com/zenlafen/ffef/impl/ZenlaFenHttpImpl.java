/*
 * Implements the client over HTTP. Requests are built against the SSL base URI and sent through
 * invokeHttpRequest. FFResponseHolder then reads and parses each response and passes it to
 * bindObjectsFromJson, which binds the "references", "result" and "grabBagItems" sections into
 * cached objects. Login and registration record the logged-in user and session id. When local
 * storage is configured, they also store the whole login response, and setLocalStorage later reads
 * it back to restore the session. The script-auth flow must run in order: set a callback URI, call
 * authUriForScriptAuthService, call retrieveAccessTokenForScriptAuthService, then log in or
 * register with that service. Notification IDs set while logged out are held and synced once a
 * login completes.
 */
package com.zenlafen.ffef.impl;

import com.zenlafen.ffef.FFException;
import com.zenlafen.ffef.FFLocalStorage;
import com.zenlafen.ffef.FFMetaData;
import com.zenlafen.ffef.FFReadRequest;
import com.zenlafen.ffef.FFUser;
import com.zenlafen.ffef.FFUserGroup;
import com.zenlafen.ffef.FFWriteRequest;
import com.zenlafen.ffef.ZenlaFen.UserAuthDomain;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.MissingNode;

/**
 * Applied to the whole class because parsed JSON arrives as raw Map and List values, which are
 * cast to typed maps in many places.
 */
@SuppressWarnings("unchecked")
public class ZenlaFenHttpImpl extends ZenlaFenBaseImpl {
	/**
	 * This header and the user GUID header below are always sent as a pair by
	 * addAuthHeadersToHttpRequest, and only when both values are known.
	 */
	public static final String HTTP_HEADER_X_FF_AUTH_SESSION_ID = "X-Ff-Auth-Session-Id";
	public static final String HTTP_HEADER_X_FF_AUTH_USER_GUID = "X-Ff-Auth-User-Guid";

	/**
	 * Path of the script-auth endpoint, appended to the SSL URI; the "action" parameter selects
	 * getAuthUri or getToken.
	 */
	private static String SCRIPT_AUTH_URI = "/ff/auth";
	private static String SCRIPT_AUTH_ACTION = "action";
	private static String SCRIPT_AUTH_ACTION_GETAUTHURI = "getAuthUri";
	private static String SCRIPT_AUTH_ACTION_GETTOKEN = "getToken";
	private static String SCRIPT_AUTH_SERVICE = "scriptAuthService";
	private static String SCRIPT_AUTH_CALLBACKURI = "callbackUri";
	/**
	 * Carries the URL-encoded query string of the callback URI that came back from the auth
	 * service.
	 */
	private static String SCRIPT_AUTH_CODEQUERY = "codeQuery";
	private static String SCRIPT_AUTH_TOKEN = "token";
	private static String SCRIPT_AUTH_SECRET = "secret";

	/**
	 * All the per-service maps below are keyed by the script auth service name; this one must hold
	 * an entry before either auth step can run.
	 */
	private Map<String, URI> authServiceCallbackUris = new HashMap<String, URI>();
	/**
	 * Access token and secret (next field) are filled by retrieveAccessTokenForScriptAuthService
	 * and read by login and registerUser when no credentials are passed in.
	 */
	private Map<String, String> authServiceTokens = new HashMap<String, String>();
	private Map<String, String> authServiceSecrets = new HashMap<String, String>();
	/**
	 * Request token and secret are held between the getAuthUri step and the getToken step, and are
	 * removed once the getToken URL has been built.
	 */
	private Map<String, String> authServiceRequestTokens = new HashMap<String, String>();
	private Map<String, String> authServiceRequestSecrets = new HashMap<String, String>();
	/**
	 * Null means no extra headers; otherwise every entry is applied to every request, including
	 * blob uploads.
	 */
	private Map<String, String> customHttpHeaders;
	/**
	 * While positive, each invokeHttpRequest call decrements it and fails before any connection is
	 * opened.
	 */
	private int simulateHttpFailureForNextCalls;
	/**
	 * Pending notification change made while logged out; setting one of these two fields always
	 * clears the other, so at most one is pending.
	 */
	private String transientNotifTokenToRegister;
	private boolean transientUnregisterNotifToken;
    /**
     * Captured at construction, so whichever thread builds the instance is the one treated as the
     * main thread.
     */
    private Thread mainThread = Thread.currentThread();
    /**
     * Off by default, which makes assertNotInMainThread a no-op until it is enabled.
     */
    private boolean shouldAssertNotInMainThread = false;

    public void setShouldAssertNotInMainThread(boolean shouldAssertNotInMainThread) {this.shouldAssertNotInMainThread = shouldAssertNotInMainThread;}
    /**
     * Called before every network send and response read, so enabling the flag turns blocking I/O
     * on the constructing thread into an IllegalStateException.
     */
    final void assertNotInMainThread() { if (shouldAssertNotInMainThread && Thread.currentThread() == mainThread) throw new IllegalStateException("Should not be running in main thread");}
    @Override
    public Map<String, String> getCustomHttpHeaders() {
		return customHttpHeaders;
	}

	@Override
	public void setCustomHttpHeaders(Map<String, String> customHttpHeaders) {
		this.customHttpHeaders = customHttpHeaders;
	}

	@Override
	public int getSimulateHttpFailureForNextCalls() {
		return simulateHttpFailureForNextCalls;
	}

	@Override
	public void setSimulateHttpFailureForNextCalls(
			int simulateHttpFailureForNextCalls) {
		this.simulateHttpFailureForNextCalls = simulateHttpFailureForNextCalls;
	}

	/**
	 * First script-auth step: asks the backend for the URI the user must visit, and stores any
	 * request token the backend returns for use in the second step.
	 */
	@Override
	public URI authUriForScriptAuthService(String scriptAuthService)
			throws FFException {
		URI callbackUri = getCallbackUriForScriptAuthService(scriptAuthService);
		URI authUri;
		// The callback URI must have been registered beforehand with
		// setCallbackUriForScriptAuthService.
		if (callbackUri == null)
			throw new FFException("No callbackUri set for authService "
					+ scriptAuthService);
		URL url;
		String fullUrl = null;
		try {
			// Produces <sslUri>/ff/auth?action=getAuthUri&scriptAuthService=S&callbackUri=C, with
			// the service name and callback URI inserted as given.
			fullUrl = this.getSslUri().toString()
					+ SCRIPT_AUTH_URI
					+ "?"
					+ SCRIPT_AUTH_ACTION
					+ "="
					+ SCRIPT_AUTH_ACTION_GETAUTHURI
					+ "&"
					+ SCRIPT_AUTH_SERVICE
					+ "="
					+ scriptAuthService
					+ "&"
					+ SCRIPT_AUTH_CALLBACKURI
					+ "="
					+ callbackUri.toString();
			if (isDebug()) {
				System.out.println("Script Auth URI action URI = " + fullUrl);
			}
			url = new URL(fullUrl);
		} catch (MalformedURLException mue) {
			throw new FFException(
					"Unexpected MalformedURLException while trying to create URL from ["
							+ fullUrl + "]", mue);
		}
		// This is a GET request; binding the response makes FFResponseHolder throw on 4xx/5xx
		// status codes before the object count is checked.
		HttpURLConnection urlConn = invokeHttpRequest(url);
		FFResponseHolder result = new FFResponseHolder(this, urlConn, true);
		List<Object> objs = result.getObjs();
		// The response's "result" field must be a single JSON object, which bindObjectsFromJson
		// returns as a one-element list holding a map.
		if (objs.size() != 1) {
			throw new FFException("Unexpected number of objects returned");
		}
		Map<String, String> m = (Map<String, String>) objs.get(0);
		String authUriString = m.get("authorizationUri");
		if (authUriString == null) {
			throw new FFException("Key 'authorizationUri' not found in response object");
		}
		try {
			authUri = new URI(authUriString);
		} catch (URISyntaxException use) {
			throw new FFException(
					"Unexpected MalformedURLException while trying to create URL from ["
							+ authUriString + "]", use);
		}

		// Store possible request token and secret
		String token = m.get("token");
		String secret = m.get("secret");
		// A token in the response marks a request-token flow; the secret may be null and is stored
		// as given.
		if (token != null) {
			setRequestTokenForScriptAuthService(scriptAuthService, token,
					secret);
		}
		return authUri;
	}

	@Override
	public void retrieveAccessTokenForScriptAuthService(
			String scriptAuthService, URI callbackUriWithVerifier)
			throws FFException {
		URI callbackUri = getCallbackUriForScriptAuthService(scriptAuthService);
		if (!callbackUriWithVerifier.toString().startsWith(
				callbackUri.toString())) {
			throw new FFException("callbackUriWithVerifier ["
					+ callbackUriWithVerifier
					+ "] must begin with service callbackUri ["
					+ callbackUri.toString() + "]");
		}
		// getQuery returns the decoded query, which is why it is encoded again when appended
		// below.
		String query = callbackUriWithVerifier.getQuery();
		URL url;
		String fullUrl = null;
		try {
			fullUrl = this.getSslUri().toString()
					+ SCRIPT_AUTH_URI
					+ "?"
					+ SCRIPT_AUTH_ACTION
					+ "="
					+ SCRIPT_AUTH_ACTION_GETTOKEN
					+ "&"
					+ SCRIPT_AUTH_SERVICE
					+ "="
					+ scriptAuthService
					+ "&"
					+ SCRIPT_AUTH_CALLBACKURI
					+ "="
					+ callbackUri.toString()
					+ "&"
					+ SCRIPT_AUTH_CODEQUERY
					+ "="
					+ URLEncoder.encode(query, "UTF-8");

			// The request token and secret from the first step are appended only when present,
			// each encoded as UTF-8.
			String token = getAuthServiceRequestToken(scriptAuthService);
			String secret = getAuthServiceRequestSecret(scriptAuthService);
			if (token != null) {
				fullUrl += "&" + SCRIPT_AUTH_TOKEN + "=" + URLEncoder.encode(token, "UTF-8");
			}
			if (secret != null) {
				fullUrl += "&" + SCRIPT_AUTH_SECRET + "=" + URLEncoder.encode(secret, "UTF-8");
			}

			// The request token is removed before the request is sent, so after a failed exchange
			// a new authUriForScriptAuthService call is needed to obtain another one.
			clearRequestTokenForScriptAuthService(scriptAuthService);

			// The query carries the verifier, token and secret - log only the endpoint
			System.out.println("fullUrl = " + fullUrl.substring(0, fullUrl.indexOf('?')));

			url = new URL(fullUrl);
		} catch (MalformedURLException mue) {
			throw new FFException(
					"Unexpected MalformedURLException while trying to create URL from ["
							+ fullUrl + "]", mue);
		} catch (UnsupportedEncodingException uee) {
			throw new FFException(
					"Unexpected UnsupportedEncodingException while trying to encode ["
							+ callbackUriWithVerifier.toString() + "]", uee);
		}
		HttpURLConnection urlConn = invokeHttpRequest(url);
		FFResponseHolder result = new FFResponseHolder(this, urlConn, true);
		List<Object> objs = result.getObjs();
		if (objs.size() != 1) {
			throw new FFException("Unexpected number of objects returned");
		}
		// The result map must contain a "credential" map; its token is required, and its secret is
		// stored only when present.
		Map<String, Object> m = (Map<String, Object>) objs.get(0);
		System.out.println("retrieveAccessTokenForScriptAuthService: map keys = " + m.keySet());
		Map<String, String> cred = (Map<String, String>) m.get("credential");
		if (cred == null) {
			throw new FFException(
					"Credential not found in response object");
		}
		String token = cred.get("token");
		String secret = cred.get("secret");

		if (token == null) {
			throw new FFException("Token not found in response object");
		}
		setTokenForScriptAuthService(scriptAuthService, token);
		if (secret != null)
			setSecretForScriptAuthService(scriptAuthService, secret);
	}

	@Override
	public void setCallbackUriForScriptAuthService(String scriptAuthService,
			URI callbackUri) {
		authServiceCallbackUris.put(scriptAuthService, callbackUri);
	}

	@Override
	public URI getCallbackUriForScriptAuthService(String scriptAuthService) {
		return authServiceCallbackUris.get(scriptAuthService);
	}

	@Override
	public String getTokenForScriptAuthService(String scriptAuthService) {
		return authServiceTokens.get(scriptAuthService);
	}

	@Override
	public void setTokenForScriptAuthService(String scriptAuthService,
			String token) {
		authServiceTokens.put(scriptAuthService, token);
	}

	@Override
	public String getSecretForScriptAuthService(String scriptAuthService) {
		return authServiceSecrets.get(scriptAuthService);
	}

	@Override
	public void setSecretForScriptAuthService(String scriptAuthService,
			String secret) {
		authServiceSecrets.put(scriptAuthService, secret);
	}

	/**
	 * Stores both values; a null secret is put into the map as null.
	 */
	@Override
	public void setTokenAndSecretForScriptAuthService(
			String scriptAuthService, String token, String secret) {
		setTokenForScriptAuthService(scriptAuthService, token);
		setSecretForScriptAuthService(scriptAuthService, secret);
	}

	/**
	 * Removes only the access token and secret; request tokens are left as they are.
	 */
	@Override
	public void clearTokenForScriptAuthService(String scriptAuthService) {
		authServiceTokens.remove(scriptAuthService);
		authServiceSecrets.remove(scriptAuthService);
	}

	protected String getAuthServiceRequestToken(String serviceName) {
		return authServiceRequestTokens.get(serviceName);
	}

	protected void setAuthServiceRequestToken(String serviceName, String token) {
		authServiceRequestTokens.put(serviceName, token);
	}

	protected String getAuthServiceRequestSecret(String serviceName) {
		return authServiceRequestSecrets.get(serviceName);
	}

	protected void setAuthServiceRequestSecret(String serviceName, String secret) {
		authServiceRequestSecrets.put(serviceName, secret);
	}

	/**
	 * Written by authUriForScriptAuthService and consumed, then cleared, by
	 * retrieveAccessTokenForScriptAuthService.
	 */
	protected void setRequestTokenForScriptAuthService(String serviceName,
			String token, String secret) {
		setAuthServiceRequestToken(serviceName, token);
		setAuthServiceRequestSecret(serviceName, secret);
	}

	protected void clearRequestTokenForScriptAuthService(String serviceName) {
		authServiceRequestTokens.remove(serviceName);
		authServiceRequestSecrets.remove(serviceName);
	}

	/**
	 * Serializes the user with the serialization mapper and reads the JSON back as a LinkedHashMap
	 * so that auth fields can be added. It then POSTs the result to /ff/register and binds
	 * result.loggedInUser back into the same user instance.
	 */
	private FFUser registerUser(FFUser u, String password,
			UserAuthDomain authDomain, String scriptAuthService,
			Map<String, String> credentials) throws FFException {
		URL loadUrl;
		String userJson;
		try {
			// Script registration passes a null user, so a fresh FFUser is created here.
			if (u == null) {
				u = new FFUser(this);
			}
			ObjectMapper om = this.getObjectMapper()
					.getObjMapperForSerialization();
			userJson = om.writeValueAsString(u);
			ObjectMapper jom = this.getObjectMapper().getStandardMapper();
			// LinkedHashMap keeps the serialized field order when the JSON is written out again.
			@SuppressWarnings("unchecked")
			LinkedHashMap<String, String> linkedHashMap = jom.readValue(
					userJson, LinkedHashMap.class);

			linkedHashMap.put("authDomain", authDomain.name());

			// Credentials passed in by the caller are used as they are; only when they are null
			// are they built from the stored access token, which must exist.
			if (authDomain == UserAuthDomain.SCRIPT) {
				if (credentials == null) {
					credentials = new HashMap<String, String>();
					String token = authServiceTokens.get(scriptAuthService);
					if (token == null) {
						throw new FFException(
								"No access token found for auth service "
										+ scriptAuthService);
					}
					String scriptSecret = authServiceSecrets
							.get(scriptAuthService);
					credentials.put("token", token);
					if (scriptSecret != null) {
						credentials.put("secret", scriptSecret);
					}
					credentials.put("scriptAuthService", scriptAuthService);
				}
				// Credential entries are merged at the top level of the user JSON and overwrite
				// any user field with the same name.
				linkedHashMap.putAll(credentials);
			} else {
				linkedHashMap.put("password", password);
			}
			userJson = jom.writeValueAsString(linkedHashMap);

			loadUrl = new URL(this.getSslUri().toString() + "/ff/register");
		} catch (Throwable t) {
			throw new FFException("Exception [" + t.toString()
					+ "] while preparing register request", t);
		}
		HttpURLConnection urlConn = invokeHttpRequest("POST", loadUrl, userJson);
		// Binding with "loggedInUser" and u as the target updates u in place rather than creating
		// a new user object.
		FFResponseHolder result = new FFResponseHolder(this, urlConn, true,
				"loggedInUser", u);
		// The GUID comes from the metadata that binding attached to u.
		FFMetaData md = getMetaDataForObj(u);
		u.setGuid(md.getGuid());
		// Logged-in state must be set first, because handleTransientNotifTokens does nothing
		// unless the client is logged in.
		handleLoggedInResponse(result);
		handleTransientNotifTokens();
		return getLoggedInUser();
	}

	/**
	 * Restores a cached login only when the storage is non-null, differs from the previous
	 * instance, and no user is logged in yet. The key <sslUri>/loggedInUser with "none" is the
	 * same one that handleLoggedInResponse writes and logout removes.
	 */
	@Override
	public void setLocalStorage(FFLocalStorage localStorage) {
		FFLocalStorage oldLocalStorage = getLocalStorage();

		super.setLocalStorage(localStorage);

		// If new local storage provided, check to see if there's any cached
		// logged-in user - if so, restore
		if (localStorage != null && localStorage != oldLocalStorage
				&& !this.isLoggedIn()) {
			try {
				System.out
						.println("************************************************************");
				System.out
						.println("*** Looking for logged-in user to restore from local storage");
				byte[] storedData = this.getLocalStorage()
						.loadDataFromCache(
								this.getSslUri().toString()
										+ "/loggedInUser",
								"loggedInUser", "none");
				if (storedData == null) {
					System.out
							.println("*** No logged-in user found in local storage");
				} else {
					System.out
							.println("*** Found logged-in user in local storage - will attempt to restore");
					// Decodes with the platform default charset, which matches getBytes() in
					// handleLoggedInResponse.
					String responseJson = new String(storedData);
					ObjectMapper objectMapper = this.getObjectMapper()
							.getObjMapperForDeserialization();
					JsonNode rootNode = objectMapper.readValue(responseJson,
							JsonNode.class);
					// Binds result.loggedInUser exactly as a live login response is bound, so
					// cached objects are placed in the in-memory cache.
					List<Object> objects = bindObjectsFromJson(rootNode,
							"loggedInUser", null);
					if (objects.size() != 1) {
						System.err
								.println("*** Cannot handle cached logged-in user : "
										+ responseJson);
					} else {
						this.setLoggedInUser((FFUser) objects.get(0));
						this.setLoggedIn(true);
						// Reads the session id from the same path,
						// result.authResult.session.sessionId, that handleLoggedInResponse uses.
						this.setLoggedInSessionId(rootNode.get("result")
								.get("authResult").get("session")
								.get("sessionId").getTextValue());

						// All restored objects will be auto-loaded from local
						// storage - no
						// need to hit the backend cloud unnecessarily
						attachReferencedObjects(this.getLoggedInUser(), true,
								false);

						System.out.println("*** Restored logged-in sessionId "
								+ this.getLoggedInSessionId()
								+ " logged-in user " + this.getLoggedInUser()
								+ " from local storage");
						// The new metadata carries only the ffUrl, /ff/resources/FFUser/<guid>,
						// which is enough for later requests to address the user.
						FFMetaData loggedInUserMetaData = new FFMetaData();
						loggedInUserMetaData
								.setFfUrl("/ff/resources/FFUser/"
										+ this.getLoggedInUser().getGuid());
						setMetaDataForObj(loggedInUserMetaData,
								this.getLoggedInUser());

						handleTransientNotifTokens();
					}
				}
			} catch (Throwable t) {
				System.err
						.println("*** Failed to restore existing logged-in user : "
								+ t.toString());
				t.printStackTrace();
			} finally {
				System.out
						.println("************************************************************");
			}
		}
	}

	@Override
	public FFUser registerUser(FFUser u, String password) throws FFException {
		return registerUser(u, password, UserAuthDomain.LOCAL, null, null);
	}

	@Override
	public FFUser registerWithScriptAuthService(String scriptAuthService)
			throws FFException {
		return registerUser(null, null, UserAuthDomain.SCRIPT,
				scriptAuthService, null);
	}

	@Override
	public FFUser registerWithScriptAuthService(String scriptAuthService,
			Map<String, String> credentials) throws FFException {
		return registerUser(null, null, UserAuthDomain.SCRIPT,
				scriptAuthService, credentials);
	}

	/**
	 * Sends {"credential":{"authDomain":...,...}} as a POST to /ff/login. The body holds userName
	 * and password for LOCAL logins, or token, secret and scriptAuthService for SCRIPT logins.
	 */
	private FFUser login(String userName, String password,
			UserAuthDomain authDomain, String scriptAuthService,
			Map<String, String> credentials) throws FFException {
		URL loginUrl;
		String loginDataJson;
		try {
			HashMap<String, Object> credMap = new HashMap<String, Object>();
			credMap.put("authDomain", authDomain.name());
			if (authDomain == UserAuthDomain.SCRIPT) {
				// A null or empty credentials map both fall back to the stored access token, which
				// must exist.
				if (credentials == null || credentials.size() == 0) {
					credentials = new HashMap<String, String>();
					String token = this
							.getTokenForScriptAuthService(scriptAuthService);
					if (token == null) {
						throw new FFException(
								"No access token found for auth service "
										+ scriptAuthService);
					}
					String scriptSecret = this
							.getSecretForScriptAuthService(scriptAuthService);
					credentials.put(SCRIPT_AUTH_TOKEN, token);
					if (scriptSecret != null) {
						credentials.put(SCRIPT_AUTH_SECRET, scriptSecret);
					}
					credentials.put(SCRIPT_AUTH_SERVICE, scriptAuthService);
				}
				credMap.putAll(credentials);
			} else {
				credMap.put("userName", userName);
				credMap.put("password", password);
			}

			HashMap<String, Object> loginDataMap = new HashMap<String, Object>();
			loginDataMap.put("credential", credMap);
			ObjectMapper om1 = this.getObjectMapper()
					.getObjMapperForSerialization();
			loginDataJson = om1.writeValueAsString(loginDataMap);
			loginUrl = new URL(this.getSslUri().toString() + "/ff/login");
		} catch (Throwable t) {
			throw new FFException("Exception [" + t.toString()
					+ "] while preparing login request", t);
		}
		HttpURLConnection urlConn = invokeHttpRequest("POST", loginUrl,
				loginDataJson);
		// No target object is passed, so the user is either a new instance or the one already
		// cached under its ffUrl.
		FFResponseHolder result = new FFResponseHolder(this, urlConn, true,
				"loggedInUser", null);
		handleLoggedInResponse(result);
		handleTransientNotifTokens();
		return getLoggedInUser();
	}

	/**
	 * The first bound object is taken as the user. When local storage exists, the user's
	 * references are refreshed from the network into the cache, and the raw response is stored so
	 * setLocalStorage can restore it later.
	 */
	private void handleLoggedInResponse(FFResponseHolder response)
			throws FFException {
		this.setLoggedInUser((FFUser) response.getObjs().get(0));
		this.setLoggedIn(true);
		this.setLoggedInSessionId(response.getJsonRootNode().get("result")
				.get("authResult").get("session").get("sessionId")
				.getTextValue());

		// Pull out all the referenced objects, cache them, and attach them to
		// the parent
		if (this.getLocalStorage() != null) {
			// Refresh user - all other objects will be auto-loaded from local
			// storage using the ffRefs
			attachReferencedObjects(this.getLoggedInUser(), false, true);

			// Store entire login user response
			this.getLocalStorage().storeDataToCache(
					response.getResponseJson().getBytes(),
					this.getSslUri().toString() + "/loggedInUser",
					"loggedInUser", "none");
		}
	}

	@Override
	public FFUser login(String userName, String password) throws FFException {
		return login(userName, password, UserAuthDomain.LOCAL, null, null);
	}

	@Override
	public FFUser loginWithScriptAuthService(String scriptAuthService)
			throws FFException {
		return login(null, null, UserAuthDomain.SCRIPT, scriptAuthService, null);
	}

	@Override
	public FFUser loginWithScriptAuthService(String scriptAuthService,
			Map<String, String> credentials) throws FFException {
		return login(null, null, UserAuthDomain.SCRIPT, scriptAuthService,
				credentials);
	}

	/**
	 * Throws when not logged in. In offline simulation the server call is skipped, but the local
	 * session and the cached login response are still cleared.
	 */
	@Override
	public void logout() throws FFException {
		if (!isLoggedIn()) {
			throw new FFException("Cannot logout - not currently logged in!");
		}
		URL loginUrl;
		try {
			loginUrl = new URL(this.getSslUri().toString() + "/ff/logout");
		} catch (Throwable t) {
			throw new FFException("Exception [" + t.toString()
					+ "] while preparing logout request", t);
		}
		if (!this.isSimulatingOffline()) {
			HttpURLConnection urlConn = invokeHttpRequest("POST", loginUrl,
					null);
			// The holder is built only for its status checks and connection cleanup; an error
			// status throws here, before any local state is cleared.
			new FFResponseHolder(this, urlConn, true);
		}
		setLoggedIn(false);
		setLoggedInUser(null);
		setLoggedInSessionId(null);
		if (this.getLocalStorage() != null) {
			this.getLocalStorage().removeDataFromCache(
					this.getSslUri().toString() + "/loggedInUser", "none");
		}
	}

	/**
	 * For JSON maps (maps with a "clazz" key), rewrites each ffRefs "url" that starts with
	 * "LOCAL/" to the real ffUrl, editing the ref maps in place. For example, {"url":"LOCAL/abc"}
	 * becomes {"url":"/ff/resources/X/1"} once real metadata for LOCAL/abc is known.
	 */
	String serializeObj(Object obj) throws IOException {

		if (ZenlaFenHttpImpl.objectIsJsonMap(obj)) {
			// This part is to convert LOCAL/ FFurls to real ones
			Object o = ((Map<String, Object>) obj).get("ffRefs");
			if (isDebug()) {
				System.out.println("serializeObj: Found ffRefs: " + o);
			}
			if (o != null && o instanceof List) {
				List<Object> refss = (List<Object>) o;
				for (Object o2 : refss) {
					if (o2 instanceof Map) {
						Map<String, Object> refs = (Map<String, Object>) o2;
						if (refs.containsKey("url")) {
							String urlString = (String) refs.get("url");
							if (urlString.startsWith("LOCAL/")) {
								if (this.haveRealMetaData(urlString)) {
									String realFfUrl = this
											.getRealMetaData(urlString)
											.getFfUrl();
									if (isDebug()) {
										System.out.println("Replacing local FFUrl ["
												+ urlString
												+ "] with real FFUrl ["
												+ realFfUrl + "]");
									}
									refs.put("url", realFfUrl);
								} else {
									System.out
											.println("Couldn't find real metadata for urlString "
													+ urlString);
									// Returns null, rather than throwing, when any local URL has
									// no real metadata yet; callers must handle a null result.
									return null;
								}
							}
						}
					}
				}
			}
		}

		ObjectMapper om = this.getObjectMapper()
				.getObjMapperForSerialization();
		String objJson = om.writeValueAsString(obj);
		if (isDebug()) {
			System.out.println("serializeObj: serialized obj = " + objJson);
		}
		return objJson;
	}

	/**
	 * Looks first at the object's metadata, then at the "ffUrl" key of a JSON map, and throws if
	 * neither yields a value.
	 */
	protected String ffUrlForObj(Object oParam) throws FFException {
		String ffUrl;

		FFMetaData md = getMetaDataForObj(oParam);

		ffUrl = md == null ? null : md.getFfUrl();
		if (ffUrl == null) {
			// Check to see if oParam is map containing ffUrl
			if (ZenlaFenHttpImpl.objectIsJsonMap(oParam)) {
				ffUrl = (String) (((Map<String, Object>) oParam).get("ffUrl"));
				if (isDebug()) {
					System.out.println("ffUrlForObj: got ffUrl " + ffUrl
							+ " from object JSON map");
				}
			}

			if (ffUrl == null) {
				throw new FFException("ffUrlForObj: No ffUrl found in parent object!");
			}
		}
		return ffUrl;
	}

	/**
	 * Any Map that has a "clazz" key counts as a JSON object map; other maps and non-maps return
	 * false.
	 */
	public static boolean objectIsJsonMap(Object o) {
		if (o instanceof Map<?, ?>) {
			Map<String, Object> oMap = (Map<String, Object>) o;
			if (oMap.containsKey("clazz")) {
				return true;
			}
		}
		return false;
	}

	@Override
	public FFReadRequest newReadRequest() throws FFNoLocalStorageException {
		return new FFHttpReadRequest(this);
	}

	@Override
	public FFWriteRequest newWriteRequest() throws FFNoLocalStorageException {
		return new FFHttpWriteRequest(this);
	}

	HttpURLConnection invokeHttpRequest(URL url) throws FFException {
		return invokeHttpRequest("GET", url, null);
	}

	/**
	 * Null session id and user GUID mean the logged-in values are used, if there are any.
	 */
	HttpURLConnection invokeHttpRequest(String httpMethod, URL url,
			String requestData) throws FFException {
		return invokeHttpRequest(null, null, httpMethod, url, requestData);
	}

	/**
	 * The offline check, the thread check, counting and failure simulation all happen before a
	 * connection is opened; simulated failures still increment the request count.
	 */
	HttpURLConnection invokeHttpRequest(String useSessionId,
			String useLoggedInUserGuid, String httpMethod, URL url,
			String requestData) throws FFException {
		if (isSimulatingOffline()) {
			throw new FFOfflineException("Simulating offline", -1);
		}
		assertNotInMainThread();
        incrementNetworkRequestCount();
		int sfhfnc = getSimulateHttpFailureForNextCalls();
		// For example, a value of 2 makes this call fail and leaves 1, makes the next call fail
		// and leaves 0, and lets the third call go through.
		if (sfhfnc > 0) {
			sfhfnc--;
			setSimulateHttpFailureForNextCalls(sfhfnc);
			System.out
					.println("Simulating HTTP Request Failure for HTTP "
							+ httpMethod + " to " + url + " with payload "
							+ requestData);
			System.out.println("Next " + sfhfnc
					+ " calls will fail as well");
			throw new FFException("Simulating HTTP request failure", 400);
		}
		if (isDebug()) {
			System.out.println(new Date() + " Sending HTTP " + httpMethod
					+ " to " + url + " with payload " + requestData);
		}
		try {
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			// Only the connect timeout is set here.
			urlConn.setConnectTimeout(getTimeoutInMilliseconds());
			urlConn.setRequestMethod(httpMethod);

			// Custom headers are applied first, so a custom header with an auth header's name is
			// replaced whenever both auth values are present.
			addCustomHeadersToHttpRequest(urlConn);
			addAuthHeadersToHttpRequest(urlConn, useSessionId,
					useLoggedInUserGuid);

			if (requestData != null) {
				urlConn.setDoOutput(true);
				// The byte length uses the default charset, as OutputStreamWriter does, so the
				// declared length matches the bytes written.
				urlConn.setFixedLengthStreamingMode(requestData.getBytes().length);
				urlConn.setRequestProperty("Content-Type", "application/json");
				OutputStreamWriter os = new OutputStreamWriter(
						new BufferedOutputStream(urlConn.getOutputStream()));
				os.write(requestData);
				// Closing the writer flushes the body. The response is read later by
				// FFResponseHolder, which also disconnects the connection.
				os.close();
			}
			return urlConn;
		} catch (IOException ioe) {
			throw new FFOfflineException("Failed to invokeHttpRequest: "
					+ ioe.getMessage(), ioe);
		} catch (Throwable t) {
			throw new FFException("Failed to invokeHttpRequest: "
					+ t.getMessage(), t);
		}
	}

	/**
	 * Uploads raw bytes as a PUT request. It shares the offline and thread checks but has no
	 * failure simulation and no connect timeout; a null mimeType is sent as
	 * application/octet-stream.
	 */
	HttpURLConnection invokeHttpRequestPutBlob(String useSessionId,
			String useLoggedInUserGuid, URL url, byte[] blob, String mimeType)
			throws FFException {
		if (isSimulatingOffline()) {
			throw new FFOfflineException("Simulating offline", -1);
		}
		assertNotInMainThread();
        incrementNetworkRequestCount();

		if (isDebug()) {
			System.out.println(new Date() + " Sending HTTP PUT to " + url
					+ " with payload length " + (blob == null ? 0 : blob.length));
		}
		try {
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setRequestMethod("PUT");
			addCustomHeadersToHttpRequest(urlConn);
			addAuthHeadersToHttpRequest(urlConn, useSessionId, useLoggedInUserGuid);
			urlConn.setDoOutput(true);
			urlConn.setFixedLengthStreamingMode(blob.length);
			urlConn.setRequestProperty("Content-Type", mimeType == null ? "application/octet-stream" : mimeType);
			OutputStream os = new BufferedOutputStream(urlConn.getOutputStream());
			os.write(blob);
			os.close();
			return urlConn;
		} catch (IOException ioe) {
			throw new FFOfflineException("Failed to invokeHttpRequest: "
					+ ioe.getMessage(), ioe);
		} catch (Throwable t) {
			throw new FFException("Failed to invokeHttpRequest: "
					+ t.getMessage(), t);
		}
	}

	private void addCustomHeadersToHttpRequest(HttpURLConnection urlConn) {
		if (this.getCustomHttpHeaders() != null) {
			if (isDebug()) {
				System.out.println("invokeHttpRequest: Setting custom headers");
			}
			Map<String, String> customHeaders = this.getCustomHttpHeaders();
			for (String customHeaderName : customHeaders.keySet()) {
				String customHeaderValue = customHeaders.get(customHeaderName);
				if (isDebug()) {
					System.out.println("invokeHttpRequest: Custom header ["
							+ customHeaderName + " = " + customHeaderValue + "]");
				}
				urlConn.setRequestProperty(customHeaderName, customHeaderValue);
			}
		}
	}

	/**
	 * Explicit values override the logged-in ones, and headers are set only when both values
	 * resolve. For example, with an explicit session id but no GUID and no login, no headers are
	 * sent.
	 */
	private void addAuthHeadersToHttpRequest(HttpURLConnection urlConn,
			String useSessionId, String useLoggedInUserGuid) {
		String useSessionHeader;
		String useUserGuidHeader;
		if (useSessionId == null) {
			if (isLoggedIn()) {
				useSessionHeader = this.getLoggedInSessionId();
			} else {
				useSessionHeader = null;
			}
		} else {
			useSessionHeader = useSessionId;
		}

		if (useLoggedInUserGuid == null) {
			if (isLoggedIn()) {
				useUserGuidHeader = this.getLoggedInUserGuid();
			} else {
				useUserGuidHeader = null;
			}
		} else {
			useUserGuidHeader = useLoggedInUserGuid;
		}
		if (useSessionHeader != null && useUserGuidHeader != null) {
			urlConn.setRequestProperty(HTTP_HEADER_X_FF_AUTH_SESSION_ID,
					useSessionHeader);
			urlConn.setRequestProperty(HTTP_HEADER_X_FF_AUTH_USER_GUID,
					useUserGuidHeader);
		}
	}

	/**
	 * Objects without metadata are skipped; whether references and blobs are loaded over the
	 * network follows the instance's isAutoLoadRefs and isAutoLoadBlobs settings.
	 */
	void attachReferencedObjects(Object objToLoadRefsFor, boolean useCacheOnly,
			boolean cacheResponse) throws FFException {
		FFMetaData md = getMetaDataForObj(objToLoadRefsFor);
		if (md != null) {
			_loadRefsForObj(md.getFfRefs(), objToLoadRefsFor, this.isAutoLoadRefs(), useCacheOnly, cacheResponse);
			_loadBlobsForObj(objToLoadRefsFor, this.isAutoLoadBlobs(), useCacheOnly, cacheResponse);
		}
	}

	/**
	 * Drains the object mapper's queue of parent-to-refs entries until getQueuedFFRefsEntry
	 * returns null, then loads each entry's references.
	 */
	void processQueuedFFRefsToLoad(boolean useCacheOnly, boolean cacheResponse) throws FFException {
		while (true) {
			AbstractMap.SimpleEntry<Object, List<FFRef>> refEntry = this.getObjectMapper()
					.getQueuedFFRefsEntry();
			if (refEntry == null) {
				break;
			}
			Object parentObj = refEntry.getKey();
			List<FFRef> ffRefs = refEntry.getValue();

			_loadRefsForObj(ffRefs, parentObj, this.isAutoLoadRefs(), useCacheOnly, cacheResponse);
		}
	}

	/**
	 * The public loader always allows network loads and never caches responses.
	 */
	@Override
	public void loadRefsForObj(Object objToLoadRefsFor) throws FFException {
		FFMetaData md = getMetaDataForObj(objToLoadRefsFor);
		if (md != null) {
			_loadRefsForObj(md.getFfRefs(), objToLoadRefsFor, true, false, false);
		}
	}

	/**
	 * Handles only "FFO" refs, deriving the setter name from the attribute name (for example
	 * "owner" becomes setOwner). The in-memory cache is checked first, then a cache-only read when
	 * useCacheOnly is set, otherwise a network read when autoLoad is set. When nothing is found,
	 * no setter is called.
	 */
	private void _loadRefsForObj(List<FFRef> ffRefs,
			Object objToLoadRefsFor, boolean autoLoad, boolean useCacheOnly, boolean cacheResponse) throws FFException {
		if (ffRefs != null && ffRefs.size() > 0) {
			// Hierarchy to process
			for (FFRef ref : ffRefs) {
				String setterMethodName;
				String attrName = ref.getName();
				if (isDebug()) {
					System.out.println("Found reference " + ref
							+ " after de-serialization");
				}
				if (ref.getType().equals("FFO")) {
					setterMethodName = "set"
							+ attrName.substring(0, 1).toUpperCase()
							+ attrName.substring(1);

					Object baseObj = getFromInMemCache(ref.getUrl());
					if (baseObj == null) {
						if (useCacheOnly) {
							baseObj = newReadRequest().setUseCachedOnly(true).prepareGetFromUri(ref.getUrl()).execute().setNullResponseAllowed(true).getObj();
						} else if (autoLoad) {
							baseObj = newReadRequest().setCacheResponse(cacheResponse).setUseCachedOnly(false).prepareGetFromUri(ref.getUrl()).execute().setNullResponseAllowed(true).getObj();
						}
					}
					if (baseObj != null) {
						// A null result means no matching setter was found; that case is only
						// logged, while an exception thrown by the setter is rethrown as
						// FFException.
						Method mm = getMethod(objToLoadRefsFor, setterMethodName,
								baseObj);
						if (mm != null) {
							try {
								mm.invoke(objToLoadRefsFor, baseObj);
							} catch (Throwable t) {
								throw new FFException(
										"Failed to invoke setter method "
												+ setterMethodName + "("
												+ baseObj.getClass().getName()
												+ ") for reference "
												+ ref.toString() + " of object "
												+ objToLoadRefsFor, t);
							}
						} else {
							System.err
									.println("Could not find setter method "
											+ setterMethodName + "("
											+ baseObj.getClass().getName()
											+ ") for reference "
											+ ref.toString() + " of object "
											+ objToLoadRefsFor);
						}
					}
				}
			}
		}
	}

	/**
	 * Always allows network fetches and never caches the fetched blobs.
	 */
	@Override
	public void loadBlobsForObj(Object objToLoadBlobsFor) throws FFException {
		_loadBlobsForObj(objToLoadBlobsFor, true, false, false);
	}

	/**
	 * Handles "FFB" refs through a setter that takes byte[]. The blob URL is sslUri + ffUrl + "/"
	 * + ref name; for example, ffUrl /ff/resources/Photo/7 with ref "image" gives
	 * <sslUri>/ff/resources/Photo/7/image. Local storage is read first, keyed by that URL, the ref
	 * URL and the user GUID.
	 */
	private void _loadBlobsForObj(Object objToLoadBlobsFor,
			boolean autoLoad, boolean useCacheOnly, boolean cacheResponse) throws FFException {
		FFMetaData md = getMetaDataForObj(objToLoadBlobsFor);
		if (md != null) {
			ArrayList<FFRef> ffRefs = md.getFfRefs();
			if (ffRefs != null && ffRefs.size() > 0) {
				// Hierarchy to process
				for (FFRef ref : ffRefs) {
					String setterMethodName;
					String attrName = ref.getName();
					if (isDebug()) {
						System.out.println("Found reference " + ref
								+ " after de-serialization");
					}
					if (ref.getType().equals("FFB")) {
						setterMethodName = "set"
								+ attrName.substring(0, 1).toUpperCase()
								+ attrName.substring(1);
						final Method mm;
						byte[] baseObj = null;

						try {
							// A missing setter skips only this ref; the remaining refs are still
							// processed.
							mm = objToLoadBlobsFor.getClass().getMethod(setterMethodName, new Class[] {byte[].class});
						} catch (NoSuchMethodException nsme) {
							System.err.println("Could not find setter method "
											+ setterMethodName + "(byte[]) for reference "
											+ ref.toString() + " of object "
											+ objToLoadBlobsFor);
							continue;
						}

                        // Checked for every blob ref, even when the data then comes from local
                        // storage.
                        assertNotInMainThread();
						HttpURLConnection urlConn = null;
                        InputStream is = null;
                        int httpResponseCode = -1;
                        try {
							String getBlobUrl = this.getSslUri().toString()
									+ md.getFfUrl() + "/" + ref.getName();

							if (this.getLocalStorage() != null) {
								baseObj = this.getLocalStorage()
										.loadDataFromCache(getBlobUrl,
												ref.getUrl(),
												this.getLoggedInUserGuid());
							}

							if (baseObj == null) {
								// FIXME If "second-level" objects are missed in
								// the cache, it
								// would be nice to go to the backend just for
								// those
								if (autoLoad && !useCacheOnly) {
									URL getBlobFullUrl = new URL(getBlobUrl);

									urlConn = invokeHttpRequest(getBlobFullUrl);
									// Status codes 200 to 399 are accepted; any other code throws
									// with the error stream's body as the message.
									httpResponseCode = urlConn.getResponseCode();
		                            final boolean errorResponse = !(httpResponseCode >= 200 && httpResponseCode < 400);
		                            if (errorResponse) {
		                                StringBuilder errorString = new StringBuilder("Got error response ");
		                                is = urlConn.getErrorStream();
		                                errorString.append(convertStreamToString(is));
		                                throw new FFException(errorString.toString());
		                            }
									String mimeType = urlConn.getContentType();
									if (isDebug()) {
										System.out
												.println("Received BLOB response entity: content-type "
														+ mimeType
														+ " content-length "
														+ urlConn.getContentLength());
									}
									// A JSON content type means the server sent a JSON document
									// instead of blob bytes, so it is treated as a failure.
									if (mimeType.equalsIgnoreCase("application/json")) {
											throw new FFException("Failed to retrieve blob");
									}
									is = urlConn.getInputStream();
		                            is = new BufferedInputStream(is);
		                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
		                            byte[] buf = new byte[1024];
		                            // Reads in 1024-byte chunks until end of stream and collects
		                            // everything in memory.
		                            while (true) {
		                                int n = is.read(buf, 0, buf.length);
		                                if (n == -1) {
		                                    break;
		                                }
		                                baos.write(buf, 0, n);
		                            }
		                            baos.flush();
		                            baseObj = baos.toByteArray();
		                            baos.close();
								}
							}
							// The setter is called even when baseObj is still null, for example on
							// a cache miss with loading disabled, in which case it receives null.
							mm.invoke(objToLoadBlobsFor, baseObj);
							// Caching needs local storage and happens only after the setter has
							// run.
							if (cacheResponse) {
								if (this.getLocalStorage() == null) {
									throw new FFNoLocalStorageException(
											"Cannot cache BLOB - no local storage has been configured");
								}
								this.getLocalStorage().storeDataToCache(
										baseObj, getBlobUrl, ref.getUrl(),
										this.getLoggedInUserGuid());
							}
						} catch (FFException ffe) {
							throw ffe;
						} catch (Throwable t) {
							throw new FFException("loadBlobsForObj("
									+ md.getFfUrl() + ") failed while loading "
									+ ref.toString()
									, t, httpResponseCode);
						} finally {
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (Throwable t) {
                                }
                            }
                            if (urlConn != null) {
                                try {
                                    urlConn.disconnect();
                                } catch (Throwable t) {
                                }
                            }
                        }
					}
				}
			}
		}
	}

	/**
	 * Picks the standard mapper for nodes without "clazz", which yields generic maps, and the
	 * deserialization mapper otherwise. Nodes with an ffUrl are bound into the instance already
	 * cached under that URL, so repeated responses update the same object; their metadata is then
	 * attached and the object cached.
	 */
	Object bindObjectFromNode(Object objToBind, JsonNode node) throws IOException {
        final ObjectMapper om;
        final boolean thisIsGenericObject;
        JsonNode clazzRoot = node.get("clazz");
        boolean clazzIsMissing = clazzRoot == null ||
        		clazzRoot.equals(MissingNode.getInstance());
        if (clazzIsMissing) {// Response is of a generic object
        	om = this.getObjectMapper().getStandardMapper();
        	thisIsGenericObject = true;
        } else {
        	om = this.getObjectMapper()
        			.getObjMapperForDeserialization();
        	thisIsGenericObject = false;
        }

		Object responseObj;
		// path() returns the MissingNode singleton for an absent field, so an identity comparison
		// is enough.
		if (node.path("ffUrl") != MissingNode.getInstance()) {
			// Object with an ffUrl - bind it and add it to the cache
			FFMetaData md = om.readValue(node,
					FFMetaData.class);
			if (objToBind == null) {
				objToBind = getFromInMemCache(md.getFfUrl());
			}

			if (objToBind == null) {
				// No existing instance is available, so a new object is created from the node.
				responseObj = om.readValue(node, Object.class);
			} else {
				// If the object is a generic object, and we're de-serializing
				// it in a specific context
				// the Map<, > cannot be populated with this technique - switch
				// to the standard mapper
				//
				ObjectMapper om2 = objectIsJsonMap(objToBind) ? (!thisIsGenericObject ? this
						.getObjectMapper().getStandardMapper() : om)
						: om;
				om2.readerForUpdating(objToBind).readValue(node);
				responseObj = objToBind;
			}
			addMetaDataAndAddToCache(responseObj, md);
			if (responseObj instanceof FFUser) {
				FFUser u = (FFUser) responseObj;
				// Bound users and groups are attached to the dispatcher when one is set, and to
				// this instance otherwise.
				u.setFF(dispatcher == null ? this : dispatcher);
			}
			if (responseObj instanceof FFUserGroup) {
				FFUserGroup ug = (FFUserGroup) responseObj;
				ug.setFF(dispatcher == null ? this : dispatcher);
			}
		} else {
			// For blobs, etc. just
			// read them as plain JSON objects
			responseObj = om.readValue(node, Object.class);
		}
		return responseObj;
	}
	
	<T> List<T> bindObjectsFromJson(JsonNode jsonRootNode, String resultFieldName, Object objToBind)
			throws FFException, IOException {
		// "references" are bound first so that they are in the in-memory cache before the result
		// and the grab bags look them up; when present, the field must be an array.
		JsonNode queuedRefsNode = jsonRootNode.get("references");
		if (queuedRefsNode != null) {
			if (!queuedRefsNode.isArray()) {
				throw new FFException(
						"Bad response - 'references' field should be an array but is not");
			}

			Iterator<JsonNode> nodeIter = queuedRefsNode.getElements();

            // The counter only advances when debug output is on; it numbers log lines only.
            int i = 1;
			while (nodeIter.hasNext()) {
				JsonNode node = nodeIter.next();
                if (isDebug()) {
                    System.out.println("Binding object number " + i + " from the references array in the HTTP response");
                    i++;
                }
                bindObjectFromNode(null, node);
            }
		}
		// "result" is required; resultFieldName selects a subfield of it, for example
		// "loggedInUser" selects result.loggedInUser, which must also exist.
		JsonNode resultRoot = jsonRootNode.get("result");
		if (resultRoot == null) {
			throw new FFException(
					"Bad response - did not find required JSON field 'result'");
		}
		if (resultFieldName != null) {
			resultRoot = resultRoot.path(resultFieldName);
			if (resultRoot == MissingNode.getInstance()) {
				throw new FFException("Bad response - did not find required JSON field '" + resultFieldName + "'");
			}
		}
		List<T> objs = new ArrayList<T>();
		// Each array element is bound as its own object and objToBind is ignored; a single node is
		// bound into objToBind. Either way the caller receives a list.
		if (resultRoot.isArray()) {
			Iterator<JsonNode> nodeIter = resultRoot.getElements();
            int i = 1;
			while (nodeIter.hasNext()) {
				JsonNode node = nodeIter.next();
                if (isDebug()) {
                    System.out.println("Binding object number " + i + " from array");
                    i++;
                }
				T responseObj = (T) bindObjectFromNode(null, node);
				objs.add(responseObj);
			}
		} else {
			T responseObj = (T) bindObjectFromNode(objToBind, resultRoot);
			objs.add(responseObj);
		}

		// The expected shape is ffUrl to bag name to an array of item ffUrls. For example,
		// {"/ff/resources/A/1":{"tags":["/ff/resources/T/2"]}} calls setTags(new list) on the
		// cached A/1 and adds the cached T/2 to that list.
		JsonNode grabBagItemsRoot = jsonRootNode.get("grabBagItems");
		if (grabBagItemsRoot != null) {
			if (!grabBagItemsRoot.isObject()) {
				throw new FFException(
						"Bad response - 'grabBagItems' field should be a JSON object but is not");
			}

			Iterator<String> referencingObjectUrlIter = grabBagItemsRoot
					.getFieldNames();
			while (referencingObjectUrlIter.hasNext()) {
				String referencingObjectFFUrl = referencingObjectUrlIter.next();

				Object referencingObj = getFromInMemCache(referencingObjectFFUrl);
				// Grab bags for a referencing object that is not in the in-memory cache are
				// skipped with a warning.
				if (referencingObj == null) {
					System.out
							.println("WARNING: While processing grabBagItems: referring object "
									+ referencingObjectFFUrl
									+ " not found in local cache");
					continue;
				}

				JsonNode grabBagNamesRoot = grabBagItemsRoot
						.get(referencingObjectFFUrl);
				if (grabBagNamesRoot == null || !grabBagNamesRoot.isObject()) {
					throw new FFException(
							"Bad response - fields of grabBagItems object should be JSON objects but this is not: "
									+ grabBagNamesRoot);
				}

				Iterator<String> grabBagNamesIter = grabBagNamesRoot
						.getFieldNames();
				while (grabBagNamesIter.hasNext()) {
					String grabBagName = grabBagNamesIter.next();

					List<Object> grabBagList;
					String setterMethodName = "set"
							+ grabBagName.substring(0, 1).toUpperCase()
							+ grabBagName.substring(1);
					try {
						// getMethod requires the setter's parameter type to be exactly List; if no
						// setter is found or it throws, that bag is skipped with a warning.
						Method mm = referencingObj.getClass().getMethod(
								setterMethodName, new Class[] { List.class });
						// The empty list is handed to the setter first and filled afterwards, so
						// the object sees the items only if its setter keeps the same list
						// reference.
						grabBagList = new ArrayList<Object>();
						mm.invoke(referencingObj,
								new Object[] { grabBagList });
					} catch (Exception e) {
						System.out
								.println("WARNING: Failed to invoke "
										+ setterMethodName
										+ " on object of class "
										+ referencingObj.getClass().getName()
										+ " with "
										+ e.getMessage()
										+ " - ignoring this grab bag");
						continue;
					}

					JsonNode grabBagItemsRoot2 = grabBagNamesRoot
							.get(grabBagName);
					if (grabBagItemsRoot2 == null
							|| !grabBagItemsRoot2.isArray()) {
						throw new FFException(
								"Bad response - fields of grabBagItems object should be JSON arrays but this is not: "
										+ grabBagItemsRoot2);
					}
					Iterator<JsonNode> grabBagItemsIter = grabBagItemsRoot2
							.getElements();
					while (grabBagItemsIter.hasNext()) {
						JsonNode jn = grabBagItemsIter.next();
						String itemUrl = jn.getTextValue();
						if (isDebug()) {
							System.out.println("Object " + referencingObjectFFUrl
									+ " grabBagName " + grabBagName + " item "
									+ itemUrl);
						}

						// Items missing from the in-memory cache are skipped; the rest of the bag
						// is still filled.
						Object grabBagItem = getFromInMemCache(itemUrl);
						if (grabBagItem == null) {
							System.out
									.println("WARNING: grab bag item "
											+ itemUrl
											+ " not found in local cache");
							continue;
						}
						grabBagList.add(grabBagItem);
					}
				}
			}
		}
		return objs;
	}

	/**
	 * While logged out, the ID is held for handleTransientNotifTokens and any pending unregister
	 * is cancelled; while logged in, it is synced right away.
	 */
	@Override
	public final void registerNotificationID(String notifID) throws FFException {
		if (!isLoggedIn()) {
			transientNotifTokenToRegister = notifID;
			transientUnregisterNotifToken = false;
		} else {
			syncNotificationID(notifID);				
		}
	}

	@Override
	public final void unregisterNotificationID() throws FFException {
		// While logged out, the unregister is recorded as pending and any held ID is dropped.
		if (!isLoggedIn()) {
			transientUnregisterNotifToken = true;
			transientNotifTokenToRegister = null;
		} else {
			syncNotificationID(null);				
		}
	}

	/**
	 * Runs after login, registration and session restore. A pending flag is cleared only after its
	 * call succeeds, so a failed sync stays pending.
	 */
	private final void handleTransientNotifTokens() throws FFException {
		if (isLoggedIn()) {
			if (transientUnregisterNotifToken) {
				unregisterNotificationID();
				transientUnregisterNotifToken = false;
			}
			if (transientNotifTokenToRegister != null) {
				registerNotificationID(transientNotifTokenToRegister);
				transientNotifTokenToRegister = null;
			}
		}
	}
	
	@Override
	public final String getNotificationID() {
		// While logged in, returns the ID stored for this user; while logged out, returns the
		// pending ID, or an empty string if there is none.
		return isLoggedIn() ? getPrefs().getString(getStoredNotifIDPrefKey(), "") : (transientNotifTokenToRegister == null ? "" : transientNotifTokenToRegister);
	}

	protected final String getStoredNotifIDPrefKey() {
		// The key is per user, for example NotificationID_<guid>, so each account keeps its own
		// synced ID.
		return "NotificationID_" + this.getLoggedInUserGuid();
	}
	
	/**
	 * Checks if the new notifID provided to it is different from the one last synchronized to the
	 * backend, and also checks the blank criterion. Depending on the result of this comparison, it
	 * sends POSTs to MngNotif as necessary to ensure that the new notifID is synchronized to the backend
	 * 
	 * @param notifID the new notification ID, or null to remove the stored one
	 */
	protected final void syncNotificationID(String notifID) throws FFException {
		try {
			// Does nothing when not logged in; null is treated as blank.
			if (this.isLoggedIn()) {
				if (notifID == null) {
					notifID = "";
				}
				URL addNotifIDUrl = ZenlaFenHttpImpl.getURL(this, "/ff/MngNotif", APIPrefixType.none);
				String savedNotifID = getPrefs().getString(getStoredNotifIDPrefKey(), "");
				// Cases: blank new and blank saved does nothing; blank new removes the saved ID; a
				// new ID with blank saved adds it; an equal ID does nothing; a different ID
				// removes the old one and adds the new one. The stored pref is updated after each
				// successful POST.
				if ("".equals(notifID)) {
					// The new NotifID is blank - do nothing if the saved notifID is also blank
					if ("".equals(savedNotifID)) {
						if (isDebug()) {
							System.out.println("syncNotificationID: new notifID is blank, savedNotifID is blank, nothing to do");						
						}
					} else {
						if (isDebug()) {
							System.out.println("syncNotificationID: new notifID is blank, local savedNotifID is " + savedNotifID + " - remove from backend");						
						}
						String notifIDRequest = "{clazz:'FFNotificationID',idType:'ANDROID',idValue:'" + savedNotifID + "',action:'REMOVE'}";
						HttpURLConnection urlConn = this.invokeHttpRequest(HttpMethod.POST.name(),
								addNotifIDUrl, notifIDRequest);
						// Binding is off, so the body is read and error statuses throw, but no
						// objects are bound.
						new FFResponseHolder(this, urlConn, false);
						getPrefs().putString(getStoredNotifIDPrefKey(), notifID);
					}
				} else {
					if ("".equals(savedNotifID)) {
						// The new notifID is a real one, while the saved locally is blank - sync to backend
						if (isDebug()) {
							System.out.println("syncNotificationID: new notifID is " + notifID + " , local savedNotifID is blank - sync to backend");
						}
						String notifIDRequest = "{clazz:'FFNotificationID',idType:'ANDROID',idValue:'" + notifID + "',action:'ADD'}";
						HttpURLConnection urlConn = this.invokeHttpRequest(HttpMethod.POST.name(),
								addNotifIDUrl, notifIDRequest);
						new FFResponseHolder(this, urlConn, false);
						getPrefs().putString(getStoredNotifIDPrefKey(), notifID);
					} else {
						if (savedNotifID.equals(notifID)) {
							// The new notifID equals the one last synced
							if (isDebug()) {
								System.out.println("syncNotificationID: new notifID " + notifID + " same as savedNotifID " + savedNotifID + ", nothing to do");
							}
						} else {
							if (isDebug()) {
								System.out.println("syncNotificationID: new notifID is " + notifID + ", local savedNotifID is " + savedNotifID + " - remove old one from backend, save new one");						
							}
							String notifIDRequest = "{clazz:'FFNotificationID',idType:'ANDROID',idValue:'" + savedNotifID + "',action:'REMOVE'}";
							HttpURLConnection urlConn = this.invokeHttpRequest(HttpMethod.POST.name(),
									addNotifIDUrl, notifIDRequest);
							new FFResponseHolder(this, urlConn, false);
							// The stored ID is cleared right after the REMOVE, so if the following
							// ADD fails, the pref no longer names the ID that was removed.
							getPrefs().putString(getStoredNotifIDPrefKey(), "");
							
							notifIDRequest = "{clazz:'FFNotificationID',idType:'ANDROID',idValue:'" + notifID + "',action:'ADD'}";
							urlConn = this.invokeHttpRequest(HttpMethod.POST.name(),
									addNotifIDUrl, notifIDRequest);
							new FFResponseHolder(this, urlConn, false);
							getPrefs().putString(getStoredNotifIDPrefKey(), notifID);
						}
					}
				}
			}
		} catch (FFException ffe) {
			throw ffe;
		} catch (Throwable t) {
			// Non-FF failures are wrapped so callers only ever see FFException.
			throw new FFException(t);
		}
	}

    static {
        try {
            // Installs a JVM-wide cookie manager that accepts all cookies, so every
            // HttpURLConnection in the process shares cookies.
            CookieManager manager = new CookieManager();
            manager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
            CookieHandler.setDefault(manager);

            // The platform's default verifier is captured before it is replaced so that the
            // replacement can delegate to it.
            final HostnameVerifier defaultHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

            HttpsURLConnection.setDefaultHostnameVerifier(
                    new HostnameVerifier() {
                        @Override
                        public boolean verify(String hostname,
                                              SSLSession sslSession) {
                            boolean verify;

                            if (trustedHosts.contains(hostname)) {
                                verify = true;
                            } else {
                                verify = defaultHostnameVerifier.verify(hostname, sslSession);
                                if (!verify) {
                                    System.err.println("ZenlaFenHttpImpl: SSL verification requested for hostname " + hostname + " - declining");
                                    System.err.println("Use ZenlaFenHttpImpl.addTrustedHost(String hostname) to add a trusted hostname");
                                }
                            }
                            return verify;
                        }
                    });
        } catch (Throwable t) {
            // Setup failures are only printed; the class still loads.
            t.printStackTrace();
        }
    }

    public ZenlaFenHttpImpl(URI baseUri, URI sslUri, FFLocalStorage localStorage, boolean autolookupLoggedInUser) {
        // Null is passed to super, and the storage is then set through setLocalStorage so that its
        // cached-login restore runs, since null never equals a real storage.
        super(baseUri, sslUri, null, autolookupLoggedInUser);

        this.setLocalStorage(localStorage);
    }

    /**
     * Looks up the logged-in user automatically by default.
     */
    public ZenlaFenHttpImpl(URI baseUri, URI sslUri, FFLocalStorage localStorage) {
        this(baseUri, sslUri, localStorage, true);
    }

    public ZenlaFenHttpImpl(URI baseUri, URI sslUri) {
        this(baseUri, sslUri, null);
    }

	/**
	 * Reads the whole response inside the constructor, maps status and I/O failures to FFException
	 * subtypes, and optionally binds objects. The connection is always disconnected before the
	 * constructor returns.
	 */
	public static class FFResponseHolder {
		/**
		 * Stays null unless the response was bound.
		 */
		private List<Object> objs;
		private String statusMessage;
		private ZenlaFenHttpImpl ff;
		private byte[] rawResponse;
		private int httpStatusCode;
		private String responseJson;
		private JsonNode jsonRootNode;
		private String responseFieldName;
		private Object original;
		private boolean isErrorResponse;

		public FFResponseHolder(ZenlaFenHttpImpl ff, HttpURLConnection urlConn, boolean bindObjectsFromJson) throws FFException {
			this(ff, urlConn, bindObjectsFromJson, null, null);
		}

		/**
		 * bindObjectsFromJson selects full parsing and binding; responseFieldName and original are
		 * passed on to ff.bindObjectsFromJson.
		 */
		public FFResponseHolder(ZenlaFenHttpImpl ff, HttpURLConnection urlConn, boolean bindObjectsFromJson, String responseFieldName, Object original) throws FFException {
			this.ff = ff;
			this.responseFieldName = responseFieldName;
			this.original = original;
	        this.ff.assertNotInMainThread();
			BufferedInputStream bis = null;
			try {
				try {
					httpStatusCode = urlConn.getResponseCode();
					if (ff.isDebug()) {
						System.out.println("Received HTTP response code " + httpStatusCode);
					}
				} catch (IOException ioe) {
					// An authentication failure surfaces as an IOException when reading the status code
					String ioeMessage = ioe.getMessage();
					if (ioeMessage == null || !ioeMessage.toLowerCase().contains("authentication")) {
						throw new FFOfflineException("Unable to read http response code - " + ioe.toString(), ioe);
					}
					if (ff.getLoggedInSessionId() != null) {
						throw new FFSessionExpiredException("Authentication failed - session may have expired");
					}
					throw new FFNotLoggedInException("Not authenticated", 401);
				}
				// For example, 404 gives 4 and counts as an error, while 302 gives 3 and does not.
				int httpStatusCodeMajor = httpStatusCode / 100;
				isErrorResponse = httpStatusCodeMajor == 4 || httpStatusCodeMajor == 5;
				// Read response and bind to objects
				try {
					// Error statuses are read from the error stream so that their body is still
					// available.
					bis = new BufferedInputStream(isErrorResponse ? urlConn.getErrorStream() : urlConn.getInputStream());
				} catch (IOException ioe) {
					throw new FFException("No response body - " + ioe.toString(), ioe);
				}
				// The 401 check comes after the stream is opened, so the finally block closes it.
				if (httpStatusCode == 401) {
					throw new FFException("Authentication failed or session has expired", 401);
				}

				// Read the response body
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				final int BUFSIZE = 8196;
				byte[] buf = new byte[BUFSIZE];
				int n, totalRead = 0;
				// A content length of -1 (unknown) reads to end of stream; otherwise reading stops
				// at the declared length. For example, Content-Length 100 with a stream that ends
				// after 60 bytes throws "ended after 60 of 100 bytes".
				int contentLength = urlConn.getContentLength();
				while ((contentLength < 0 || totalRead < contentLength) && (n = bis.read(buf)) != -1) {
					baos.write(buf, 0, n);
					totalRead += n;
				}
				if (totalRead < contentLength) {
					throw new IOException("Response body ended after " + totalRead + " of " + contentLength + " bytes");
				}
				this.rawResponse = baos.toByteArray();
				this.responseJson = new String(this.rawResponse);
				// On the binding path, error statuses are raised by deserializeAndProcessResponse;
				// without binding, they are raised here with the raw body.
				if (bindObjectsFromJson) {
					deserializeAndProcessResponse();
				} else {
					if (isErrorResponse) {
						throw new FFException("HTTP request returned with status code: "+httpStatusCode+" : Response data was "+this.responseJson, httpStatusCode);
					}
				}
			} catch (FFException ffe) {
				throw ffe;
			} catch (Throwable t) {
				throw new FFException("Failed to process response: "+t.toString(), t, -1);
			} finally {
	            if (bis != null) {
	                try {
	                    bis.close();
	                } catch (Throwable t) {
	                }
	            }
				if (urlConn != null) {
				    try {
			            urlConn.disconnect();
					} catch (Throwable t) {
					}
				}
			}
		}

		/**
		 * Parses the body and reads "statusMessage" before the error check, so the thrown error
		 * can include the server's message; objects are bound only for non-error statuses.
		 */
		public void deserializeAndProcessResponse() throws FFException {
			try {
				if (ff.isDebug()) {
					System.out.println("Got response: ["+this.responseJson+"]");
				}
				ObjectMapper om = ff.getObjectMapper().getObjMapperForDeserialization();
				this.jsonRootNode = om.readValue(this.responseJson, JsonNode.class);

				JsonNode statusMessageRootNode = this.jsonRootNode.path("statusMessage");
				this.statusMessage = om.readValue(statusMessageRootNode, String.class);
			} catch (IOException e) {
				throw new FFException("IOException ["+e.getMessage()+"] processing raw HTTP response ["+this.responseJson+"]", e, -1);
			}
			
			if (isErrorResponse) {
				throw new FFException("HTTP request returned with error status; message: "+this.statusMessage+", status code: "+this.httpStatusCode, this.httpStatusCode);
			}

			try {
				// The result is the list returned by getObjs; its contents depend on the field
				// name and target object given to the constructor.
				this.objs = ff.bindObjectsFromJson(this.jsonRootNode, responseFieldName, original);
			} catch (IOException e) {
				e.printStackTrace();
				throw new FFException("IOException ["+e.getMessage()+"] binding objects from JSON ["+this.responseJson+"]", e, -1);			
			}
			
			if (ff.isDebug()) {
				System.out.println("Parsed response: "+this.objs);
			}
		}

		public byte[] getRawResponse() {
			return rawResponse;
		}

		public String getResponseJson() {
			return this.responseJson;
		}

		/**
		 * Null when the holder was built without binding.
		 */
		public JsonNode getJsonRootNode() {
			return this.jsonRootNode;
		}

		public int getHttpStatusCode() {
			return httpStatusCode;
		}

		@SuppressWarnings("unchecked")
		public <T> List<T> getObjs() {
			return (List<T>) objs;
		}

		public String getStatusMessage() {
			return statusMessage;
		}
	}

	/**
	 * Constant names are passed through name() as the HTTP method strings, as syncNotificationID
	 * does with POST.
	 */
	public enum HttpMethod {
		GET, POST, PUT, DELETE, HEAD, OPTIONS
	}

}
