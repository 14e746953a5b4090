/*
 * Exercises CommonGwClientAgentImpl under Robolectric against the remote that AgentTestSupport
 * prepares, with a fresh agent made in setUp and stopped in tearDown for each test. Requests are
 * built with message and login and sent with send, which blocks until the Replies handler has
 * logged a callback. The tests then check reply fields, how BaseUtil classifies error replies,
 * notices pushed after a subscription, and the HTTP-error and cancel callbacks.
 */
package sinfo.clientagent.commongw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import elnenia.com.stock365.mobile.base.BaseUtil;
import elnenia.com.stock365.mobile.common.FXConstCommon.ReplyResultEnum;
import sinfo.clientagent.AgentTestSupport;
import sinfo.clientagent.api.AsyncReplyHandler;
import sinfo.clientagent.api.AsyncRequestOperation;
import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.clientagent.api.RecordData;
import sinfo.clientagent.impl.MappedMessage;
import sinfo.common.exceptions.SystemException;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonGwClientAgentImplTest {

	/** Records the callbacks of one request. */
	private static class Replies implements AsyncReplyHandler {
		/**
		 * Callback names in the order they arrive, so a test can assert that exactly one callback
		 * ran and which one.
		 */
		final List<String> calls = new ArrayList<String>();
		ClientAgentMessage reply;
		SystemException error;

		public void onReply(ClientAgentMessage reply, ClientAgentMessage request, Object userData) {
			calls.add("reply");
			this.reply = reply;
		}

		public void onTimeout(ClientAgentMessage request, Object userData) {
			calls.add("timeout");
		}

		public void onCanceled(ClientAgentMessage request, Object userData) {
			calls.add("canceled");
		}

		public void onError(SystemException e, Object userData) {
			calls.add("error");
			error = e;
		}
	}

	private Map<String, String> remote;
	private CommonGwClientAgentImpl agent;

	@Before
	public void setUp() throws Exception {
		// The returned map supplies the agent's base URL under service_base_url; the 404 test
		// appends a path to the same value to build a second agent.
		remote = AgentTestSupport.setUp();
		agent = AgentTestSupport.agent(remote, remote.get("service_base_url"));
	}

	@After
	public void tearDown() {
		agent.stop();
	}

	/**
	 * fields alternate name and value; for example ("a", "1", "b", "2") sets a=1 and b=2, while an
	 * odd count throws on fields[i + 1].
	 */
	private static ClientAgentMessage message(String type, String... fields) {
		ClientAgentMessage m = new MappedMessage();
		m.getHeader().setMessageTypeId(type);
		for (int i = 0; i < fields.length; i += 2) {
			m.setFieldValue(fields[i], fields[i + 1]);
		}
		return m;
	}

	private static ClientAgentMessage login(String id, String password) {
		return message("login/Login", "loginId", id, "password", password, "loginUserType", "0",
				"passwordType", "0", "loginChannel", "9");
	}

	/**
	 * Returns after the first callback of any kind, so reply stays null when the request ended in
	 * error, timeout or cancel.
	 */
	private Replies send(CommonGwClientAgentImpl to, ClientAgentMessage m) throws InterruptedException {
		final Replies r = new Replies();
		to.asyncRequest(m, r, null);
		AgentTestSupport.await(() -> !r.calls.isEmpty());
		return r;
	}

	@Test
	public void logsInAndGetsTheProductListWithTheSessionCookie() throws Exception {
		agent.asyncStart();
		Replies login = send(agent, login("U0001", "pass1234"));
		assertEquals("OK", login.reply.getHeader().getFieldValue("status"));
		assertEquals("U0001", login.reply.getFieldValue("loginId"));
		assertEquals("1", login.reply.getFieldValue("hasTradingPassword"));

		Replies products = send(agent, message("util/GetAllProductList"));
		assertEquals("OK", products.reply.getHeader().getFieldValue("status"));
		List<?> list = (List<?>) products.reply.getFieldValue("allProductList");
		assertEquals(9, list.size());
		// The row index is fixed, so this assertion depends on the server keeping its product
		// order.
		RecordData usdJpy = (RecordData) list.get(7);
		assertEquals("USD/JPY", usdJpy.getFieldValue("currencyPair"));
		assertEquals("3", usdJpy.getFieldValue("priceUnit"));
	}

	@Test
	public void wrongPasswordAndLockedAccountReachIsReplyOkAsErrors() throws Exception {
		Replies wrong = send(agent, login("U0001", "wrong-pw"));
		// Called with null as its first argument; the classification comes from the reply header,
		// giving HAS_ERR and the server's error code.
		BaseUtil.ReplyHeaderInfo info = BaseUtil.isReplyOkNotShowErr(null, wrong.reply);
		assertEquals(ReplyResultEnum.HAS_ERR, info.getResult());
		assertEquals("NH-04001", info.getErrCode());

		Replies locked = send(agent, login("LOCK01", "pass1234"));
		info = BaseUtil.isReplyOkNotShowErr(null, locked.reply);
		assertEquals(ReplyResultEnum.HAS_ERR, info.getResult());
		assertEquals("NH-04002", info.getErrCode());

		// without a session the server refuses, and the app is sent back to login
		Replies noSession = send(agent, message("util/GetAllProductList"));
		assertTrue(BaseUtil.isReplyOkNotShowErr(null, noSession.reply).isNeedBackToLogin());
	}

	@Test
	public void subscriptionReceivesMovingPrices() throws Exception {
		final Set<String> bids = new HashSet<String>();
		final List<String> others = new ArrayList<String>();
		// The handler is registered before subscribing so that no early notice is lost; notices
		// for other symbols are gathered so the test can show none arrived.
		agent.addMessageHandler("price", notice -> {
			if ("USD/JPY".equals(notice.getFieldValue("symbolCode"))) {
				bids.add((String) notice.getFieldValue("bidPrice"));
			} else {
				others.add((String) notice.getFieldValue("symbolCode"));
			}
		});
		send(agent, login("U0001", "pass1234"));
		agent.subscribe("price", "USD/JPY");
		// bids is a set, so reaching three entries needs three distinct bid prices, meaning the
		// price actually moved.
		AgentTestSupport.await(() -> bids.size() >= 3);
		// Three decimals matches the priceUnit of 3 that the product list reports for USD/JPY.
		assertTrue(bids.iterator().next().matches("\\d+\\.\\d{3}"));
		assertTrue(others.isEmpty());
	}

	@Test
	public void httpStatusIsErrorCode3AndCancelCallsBackOnceLater() throws Exception {
		// The extra path makes every request fail with HTTP 404, which reaches onError as error
		// code 3 with the status kept in user info.
		CommonGwClientAgentImpl lost = AgentTestSupport.agent(remote, remote.get("service_base_url") + "no/such/");
		Replies r = send(lost, login("U0001", "pass1234"));
		assertEquals(3, r.error.getErrorCode());
		assertEquals("404", r.error.getUserInfo("statusCode"));

		Replies canceled = new Replies();
		AsyncRequestOperation op = agent.asyncRequest(login("U0001", "pass1234"), canceled, null);
		// A second cancel must not add a second callback; right after the calls the log is still
		// empty, so the callback is delivered later.
		op.cancel();
		op.cancel();
		assertTrue(canceled.calls.isEmpty());
		Thread.sleep(1000);
		// After the wait, idling the paused Robolectric main looper runs queued work, and only
		// then does the single canceled callback appear.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("canceled"), canceled.calls);
	}
}
