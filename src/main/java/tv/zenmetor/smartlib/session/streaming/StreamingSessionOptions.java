package tv.zenmetor.smartlib.session.streaming;

import com.hippo.quickjs.android.JSFunction;
import com.hippo.quickjs.android.JSObject;
import com.hippo.quickjs.android.JSValue;

import tv.zenmetor.motorjs.JSContext;
import tv.zenmetor.motorjs.QuickJSUtils;
import tv.zenmetor.smartlib.engine.CoreEngine;
import tv.zenmetor.smartlib.engine.executor.CoreExecutor;

/**
 * Java-side handle for a JS "smartlib.StreamingSessionOptions" object. Every touch of jsObject
 * happens on the core executor, so setters only queue work and never call into JS directly.
 */
public class StreamingSessionOptions {


	/*!
	 Priority value to be used when configuring the behaviour of Nano CDN.
	 */
	public static final int PRIORITY_NANO_CDN_CONF = 600;

	/*!
	 Priority value to be used when configuring the behaviour of Nano CDN.
	 */
	public static final int PRIORITY_APP_CONF = 601;

	/*!
	 Priority value to be used when configuring the behaviour of Nano CDN.
	 */
	public static final int PRIORITY_LOAD_BALANCING = 602;

	/**
	 * key: Timeout associated to Nano CDN requests on Request Router.
	 */
	public static final int TIMEOUT_NANO_CDN_REQUEST_ROUTER =500;
	/**
	 * key: Timeout associated to Nano CDN static resolving requests.
	 */
	public static final int TIMEOUT_NANO_CDN_STATIC_RESOLVING =501;
	/**
	 * key: Timeout associated to Nano CDN discovery resolving requests.
	 */
	public static final int TIMEOUT_NANO_CDN_DISCOVER_RESOLVING =502;

	/*!
	 Key for the priority value (Nano CDN, app conf or load balancing) to be used when configuring the behaviour of Nano CDN.
	 */
	public static final int REQUEST_NANO_CDN_PRIORITY = 108;

	/**
	 * Request-mode keys share the 100-108 range with REQUEST_NANO_CDN_PRIORITY, so a new key here
	 * must not reuse 108.
	 */
	public static final int REQUEST_REDIRECT_THIRD_PARTY_CDN = 100;
	public static final int REQUEST_DIVERSITY = 101;
	public static final int REQUEST_NANO_CDN = 102;
	public static final int REQUEST_ZENMETOR_CDN = 103;
	public static final int REQUEST_LOCAL_NANO_CDN_IF_CONNECTED_TO_WIFI = 104;
	public static final int REQUEST_DIVERSITY_DYNAMIC_FAILOVER = 105;
	public static final int REQUEST_NANO_CDN_DURING_GET_QUERY = 106;
	public static final int REQUEST_BKYOU_IF_ZENMETOR_CDN = 107;

	/**
	 * Values for session enabling. Zero is the domain-conditional mode, not "off"; off is -1.
	 */
	public static final int SESSION_ENABLED_IF_ZENMETOR_DOMAIN = 0;
	public static final int SESSION_ENABLED = 1;
	public static final int SESSION_DISABLED = -1;
	
	public static final int ULTRA_LOW_LATENCY_SUPPORT = 1;

	public static final int USERAGENT_AD_EVENT = 300;
	
	/**
	 * MULTICAST_ONLY and MULTICAST_INACTIVE are both 0, so a 0 alone cannot tell which meaning
	 * applies.
	 */
	public static final int MULTICAST_ONLY = 0;
	public static final int LEGACY_MULTICAST_ONLY = 1000;
	public static final int MULTICAST_INACTIVE_WAS_ACTIVE = 1;
	public static final int MULTICAST_ACTIVE = 2;

	/**
	 * Multicast status is unknown.
	 */
	public final static int MULTICAST_UNKNOWN = -1;

	/**
	 * Multicast is inactive.
	 */
	public final static int MULTICAST_INACTIVE = 0;
	

	public final static int PIP_SESSION = 2;

	public static final int SESSION_TEARDOWN = 201;
	
	public static final int SESSION_KEEPALIVE = 200;
	
	/*!
	 Reporting mode key to be used when configuring the behaviour of player reporting.
	 */
	public final static int SESSION_REPORTING_MODE = 202;
	public final static int SESSION_REPORTING_MODE_DEFAULT							= 0;	
	public final static int SESSION_REPORTING_MODE_KEEPALIVE_TEARDOWN				= 1;
	public final static int SESSION_REPORTING_MODE_METRICS_RECEIVER				= 2;
	public final static int SESSION_REPORTING_MODE_DISABLED							= -1;	
	
	
	/*!
	 Frequency of periodic keepalive requests
	 */
	public final static int SESSION_KEEPALIVE_FREQUENCY = 203;

	public static final int SESSION_PRECACHE = 204;


	/**
	 * GDPR_PREFERENCE shares the value 2 with GDPR_ANONYMIZED.
	 */
	public static final int GDPR_DELETE = 1;
	public static final int GDPR_ANONYMIZED = 2;
	public static final int GDPR_ENCRYPTED = 3;
	public static final int GDPR_CLEAR = 4;
	public static final int GDPR_PREFERENCE = 2;


	public final CoreExecutor executor;
	public final JSContext jsContext;
	/**
	 * Not final because it is assigned later on the executor thread, not in the constructor.
	 */
	public JSObject jsObject;


	public StreamingSessionOptions() {
		executor = CoreEngine.getInstance().getCoreExecutor();
		jsContext = CoreEngine.getInstance().getJSContext();
		// The JS object is created on the executor. Because later option calls are queued behind
		// this task, they see it set, provided the executor runs tasks in order.
		executor.execute(() -> { initJsObject(); });
	}

	public final void initJsObject() {
		jsObject = QuickJSUtils.create(jsContext, "smartlib.StreamingSessionOptions");
	}

	/** Initializes a StreamingSessionOptions quickjs wrapper object.
	 *
	 * @return StreamingSessionOptions quickjs wrapper object
	 */
	public static StreamingSessionOptions create() {
	    return new StreamingSessionOptions();
	}


	/**
	 * StreamingSessionOptions quickjs object getter
	 *
	 * @return StreamingSessionOptions quickjs object
	 */
	public JSObject getJSObject() {
		// May return null if read before the queued initJsObject has run.
		return jsObject;
	}

	/**
	 * Requests the setting of an int value for a particular key through the core executor
	 *
	 * @param key int constant to be set
	 * @param value to be set to key
	 */
	public StreamingSessionOptions option(int key, int value) {
		// Mode 1 makes IntOptionTask call applyIntOption on this options object, not on a session.
		executor.execute(new IntOptionTask(
				key,
				value,
				/*executedByOption*/ 1,
				/*options*/ this
			)
		);
		// Returns this so calls can be chained. The value is not applied yet when it returns.
		return this;
	}

	/**
	 * Requests the setting of an int value for a particular key through the core executor
	 *
	 * @param key int constant to be set
	 * @param value to be set to key
	 */
	public void set(int key, int value) {
		option(key, value);
	}

	/**
	 * Calls the JS option function; run on the core engine's thread.
	 *
	 * @param key int constant to be set
	 * @param value to be set to key
	 */
	public final void applyIntOption(int key, int value) {
		JSFunction calledFunction;

		// The JS method is looked up on each call, so a later replacement of "option" on the
		// object is honoured.
		calledFunction = jsObject.getProperty("option").cast(JSFunction.class);
		calledFunction.invoke(jsObject, new JSValue[]{jsContext.createJSNumber(key), jsContext.createJSNumber(value)});
	}

	/**
	 * Requests the setting of a String value for a particular key through the core executor
	 *
	 * @param key int constant to be set
	 * @param value to be set to key
	 */
	public StreamingSessionOptions option(int key, String value) {
		executor.execute(() -> applyStringOption(key, value));
		return this;
	}

	/**
	 * Requests the setting of a String value for a particular key through the core executor
	 *
	 * @param key int constant to be set
	 * @param value to be set to key
	 */
	public void set(int key, String value) {
		option(key, value);
	}


	/**
	 * Calls the JS option function; run on the core engine's thread.
	 *
	 * @param key int constant to be set
	 * @param value to be set to key
	 */
	public final void applyStringOption(int key, String value) {
		JSFunction calledFunction;

		calledFunction = jsObject.getProperty("option").cast(JSFunction.class);
		calledFunction.invoke(jsObject, new JSValue[]{jsContext.createJSNumber(key), jsContext.createJSString(value)});
	}

	/**
	 * Requests the setting of a boolean value for a particular key through the core executor
	 *
	 * @param key int constant to be set
	 * @param value to be set to key
	 */
	public StreamingSessionOptions option(int key, boolean value) {
		// Argument order differs from IntOptionTask: the options object comes first and the mode
		// last.
		executor.execute(new BooleanOptionTask(
				/*options*/ this,
				key,
				value,
				/*executedByOption*/ 1
			)
		);
		return this;
	}

	/**
	 * Requests the setting of a boolean value for a particular key through the core executor
	 *
	 * @param key int constant to be set
	 * @param value to be set to key
	 */
	public void set(int key, boolean value) {
		option(key, value);
	}

	/**
	 * Calls the JS option function; run on the core engine's thread.
	 *
	 * @param key int constant to be set
	 * @param value to be set to key
	 */
	public final void applyBooleanOption(int key, boolean value) {
		JSFunction calledFunction;

		calledFunction = jsObject.getProperty("option").cast(JSFunction.class);
		calledFunction.invoke(jsObject, new JSValue[]{jsContext.createJSNumber(key), jsContext.createJSBoolean(value)});
	}
}
