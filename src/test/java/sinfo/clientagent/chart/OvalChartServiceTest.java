/*
 * Sets up an OvalChartService from the remote config and string resources, registers a recording
 * listener for both service events and live notices, and stops the service after each test. One
 * test fetches history, then subscribes to live data that resumes from the last record. The other
 * cancels a history request twice, then reinitializes under an unknown user to get an ERR notice.
 * Callbacks arrive through the main looper, so every wait goes through AgentTestSupport.await or
 * an explicit idle.
 */
package sinfo.clientagent.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import sinfo.clientagent.AgentTestSupport;
import sinfo.clientagent.api.ClientAgentContainer;
import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.clientagent.api.chart.AsyncChartRequestOperation;
import sinfo.clientagent.api.chart.ChartListener;
import sinfo.clientagent.api.chart.ChartNoticeMessageListener;
import sinfo.clientagent.api.chart.ChartService;
import sinfo.clientagent.api.chart.HistoricalDataRec;
import sinfo.clientagent.api.chart.RealDataRec;
import sinfo.clientagent.impl.SimplePropertySet;
import sinfo.common.exceptions.SystemException;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OvalChartServiceTest {

	/** Records the service events and the notices. */
	private static class Events implements ChartListener, ChartNoticeMessageListener {
		/**
		 * Service events as short strings in arrival order, so tests can compare exact sequences.
		 */
		final List<String> calls = new ArrayList<String>();
		final List<RealDataRec> real = new ArrayList<RealDataRec>();
		/**
		 * Set only by the history callback; non-null means the history has arrived.
		 */
		List<HistoricalDataRec> records;
		Object userObject;
		String[] info;

		public void onChartError(ChartService service, SystemException e) {
			calls.add("error");
		}

		public void onChartServiceStarted(ChartService service, ClientAgentMessage message) {
			calls.add("started");
		}

		public void onChartServiceStopped(ChartService service, SystemException e) {
			calls.add("stopped");
		}

		public void onHistoricalDataReceived(ChartService service, List<HistoricalDataRec> records, Object userObject,
				String requestCode, String... info) {
			calls.add("history " + requestCode);
			this.records = records;
			this.userObject = userObject;
			this.info = info;
		}

		public void onHistoricalDataRequestCanceled(ChartService service, AsyncChartRequestOperation operation,
				Object userObject, String requestCode, String... info) {
			calls.add("canceled " + requestCode);
		}

		public void onServerNotice(ChartService service, ClientAgentMessage notice) {
			calls.add("notice " + notice.getHeader().getMessageTypeId());
		}

		public void onRealDataReceived(ChartService service, RealDataRec record) {
			real.add(record);
		}
	}

	private ChartService chart;
	private final SimplePropertySet props = new SimplePropertySet();
	private final Events events = new Events();

	/** As FxLoginActivity.initChartService. */
	@Before
	public void setUp() throws Exception {
		Map<String, String> remote = AgentTestSupport.setUp();
		// The service implementation is chosen by class name.
		chart = ClientAgentContainer.createChartService("sinfo.clientagent.chart.OvalChartService");
		props.setProperty("chart_request_base_url", remote.get("oval_chart_base_url"));
		props.setProperty("chart_real_server", remote.get("oval_chart_real_host"));
		props.setProperty("chart_real_port", remote.get("oval_chart_real_port"));
		for (String name : new String[] {"chart_request_timeout", "chart_real_timeout", "chart_retry_interval",
				"chart_real_heartbeat_interval", "chart_service_verbose"}) {
			props.setProperty(name, AgentTestSupport.string(name));
		}
		// The chart user id is fixed here; the second test swaps it and reinitializes.
		props.setProperty("chart_user_id", "U0001CFDA");
		chart.initialize(props);
		chart.addChartListener(events);
	}

	@After
	public void tearDown() {
		// Stopping after each test ends any real-data connection before the next setUp.
		chart.stop();
	}

	@Test
	public void historyThenLiveNoticesForTheListenedCode() throws Exception {
		Object requester = new Object();
		// The requester object and the strings after the code must come back unchanged in the
		// history callback.
		chart.asyncRequestHistoricalData(requester, "4TFE11", "01", "2");
		AgentTestSupport.await(() -> events.records != null);
		assertEquals(List.of("history 4TFE11"), events.calls);
		assertSame(requester, events.userObject);
		assertEquals(Arrays.asList("01", "2"), Arrays.asList(events.info));
		// The test expects a final record dated ZZZZZZZZ; its open price and time are passed to
		// requestRealData as the resume point, and the first live record's date must equal that
		// open price.
		HistoricalDataRec resume = events.records.get(events.records.size() - 1);
		assertEquals("ZZZZZZZZ", resume.getDataDate());
		assertTrue(events.records.get(0).getClosePrice().matches("\\d{8}"));

		Events otherCommand = new Events();
		// '*' listens to every command for the code, while otherCommand listens only for 211; the
		// notices here must not be routed to it.
		chart.addChartNoticeListener(events, "*", "4TFE11");
		chart.addChartNoticeListener(otherCommand, "211", "4TFE11");
		// Both listeners are registered before start and the request, so the first notices are
		// already routed.
		chart.start();
		chart.requestRealData("4TFE11", "01", resume.getOpenPrice(), resume.getDataTime());
		// Waits for two records, not one, so more than a single notice has been delivered.
		AgentTestSupport.await(() -> events.real.size() >= 2);
		assertTrue(events.calls.contains("started"));
		RealDataRec rec = events.real.get(0);
		assertEquals("01", rec.getPeriodType());
		assertEquals("USD/JPY", rec.getSymbolCode());
		assertEquals(resume.getOpenPrice(), rec.getDataDate());
		assertTrue(otherCommand.real.isEmpty());
	}

	@Test
	public void canceledHistoryCallsBackOnceAndAnUnknownUserGetsAnErrNotice() throws Exception {
		AsyncChartRequestOperation op = chart.asyncRequestHistoricalData(this, "4TFE41", "DY");
		// The second cancel must not add a second callback.
		op.cancel();
		op.cancel();
		// Cancel reports nothing synchronously; the callback is posted later.
		assertTrue(events.calls.isEmpty());
		// The sleep lets background work post the cancel, and idle then runs it on the main
		// looper.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("canceled 4TFE41"), events.calls);

		// Reinitialized under an unknown user id, the real-data request must produce an ERR
		// notice.
		props.setProperty("chart_user_id", "NOBODYCFDA");
		chart.initialize(props);
		chart.addChartNoticeListener(events, "*", "4TFE41");
		chart.start();
		chart.requestRealData("4TFE41", "DY", "20240101", "000000");
		AgentTestSupport.await(() -> events.calls.contains("notice ERR"));
		// No real-data records arrive for the unknown user.
		assertTrue(events.real.isEmpty());
	}
}
