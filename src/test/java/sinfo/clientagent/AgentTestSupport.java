/*
 * Helpers that prepare the client agent framework for tests. setUp starts the broker server, gives
 * the singleton ClientAgentContainer a main-looper invocation handler, an error manager and a
 * thread pool sized by a resource, then downloads the remote config. agent builds a
 * CommonGwClientAgentImpl from resource strings plus that config, so setUp must run first to
 * supply its map. Resource names are looked up at run time with getIdentifier, and await pumps the
 * main looper so that callbacks posted there run.
 */
package sinfo.clientagent;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import broker.BrokerServer;
import elnenia.com.stock365.mobile.base.AndroidInvocationHandler;
import sinfo.clientagent.api.ClientAgentConfig;
import sinfo.clientagent.api.ClientAgentContainer;
import sinfo.clientagent.commongw.CommonGwClientAgentImpl;
import sinfo.clientagent.commongw.CommonGwMessageConverter;
import sinfo.clientagent.impl.ClientAgentErrorManagerImpl;

/**
 * The framework set up against the broker stand-in the way FxLoginActivity.initClientAgent does it.
 */
public final class AgentTestSupport {

	/**
	 * Starts the stand-in, sets up the container and returns the remote config it serves.
	 */
	public static Map<String, String> setUp() throws Exception {
		BrokerServer.start();
		ClientAgentContainer container = ClientAgentContainer.getInstance();
		// Callbacks are handed to the main looper, which is why tests must idle it (see await) to
		// observe them.
		container.setInvocationHandler(new AndroidInvocationHandler(Looper.getMainLooper()));
		container.setErrorManager(new ClientAgentErrorManagerImpl());
		// The pool size comes from the integer resource thread_pool_num.
		container.setThreadService(ClientAgentContainer.createThreadService(
				context().getResources().getInteger(id("thread_pool_num", "integer"))));
		Map<String, String> remote = new HashMap<String, String>();
		try (InputStream in = new URL(string("remote_config_file_url")).openStream()) {
			BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			// Each line is a tab-separated key and value, and lines that do not split into exactly
			// two parts are skipped. For example, 'a\tb' gives a=b, while 'a', 'a\t' (the trailing
			// empty part is dropped) and 'a\tb\tc' are ignored. A repeated key keeps its last
			// value.
			for (String line; (line = r.readLine()) != null;) {
				String[] kv = line.split("\t");
				if (kv.length == 2) {
					remote.put(kv[0], kv[1]);
				}
			}
		}
		return remote;
	}

	/**
	 * An initialized agent with the message definitions, the resource settings and the given request base.
	 */
	public static CommonGwClientAgentImpl agent(Map<String, String> remote, String serviceBaseUrl) throws Exception {
		CommonGwClientAgentImpl agent = new CommonGwClientAgentImpl();
		ClientAgentConfig config = new ClientAgentConfig();
		// Each of these settings is copied from the string resource of the same name.
		for (String name : new String[] {"clientAgent_verbose", "request_timeout", "default_refresh_interval",
				"real_service_timeout", "real_service_max_retry_count", "real_service_verbose", "ignore_cert_verification_error"}) {
			config.setProperty(name, string(name));
		}
		// The request base comes from the caller, while webrich_service_url comes from the
		// downloaded config.
		config.setProperty("service_base_url", serviceBaseUrl);
		config.setProperty("webrich_service_url", remote.get("webrich_service_url"));
		String defFile = string("message_def_file");
		// Message definitions are loaded from the asset named by message_def_file before
		// initialize; the converter is cast to reach loadMessageDef.
		try (InputStream in = context().getAssets().open(defFile)) {
			((CommonGwMessageConverter) agent.getMsgConverter()).loadMessageDef(defFile, in);
		}
		agent.initialize(config);
		return agent;
	}

	public static String string(String name) {
		return context().getString(id(name, "string"));
	}

	/**
	 * Runs the main looper until done holds (at most 20 s).
	 */
	public static void await(BooleanSupplier done) throws InterruptedException {
		// At most 1000 rounds of idle plus a 20 ms sleep, about 20 s in all; the sleep gives
		// background threads time to post their results.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// Checked once more, so a condition met in the final round still passes.
		if (!done.getAsBoolean()) {
			fail("timed out");
		}
	}

	private static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Returns 0 when no such resource exists, and getString then throws
	 * Resources.NotFoundException.
	 */
	private static int id(String name, String type) {
		return context().getResources().getIdentifier(name, type, context().getPackageName());
	}

	private AgentTestSupport() {
	}
}
