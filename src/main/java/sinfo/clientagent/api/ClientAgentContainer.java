package sinfo.clientagent.api;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sinfo.clientagent.api.chart.ChartService;
import sinfo.clientagent.util.ClientAgentUtil;
import sinfo.common.exceptions.SystemException;

/**
 * The process-wide holder of the invocation handler, the error manager, the thread pool, the
 * default client agent and the default chart service.
 */
public class ClientAgentContainer {

	private static final ClientAgentContainer instance = new ClientAgentContainer();

	private InvocationHandler invocationHandler;

	private ClientAgentErrorManager errorManager;

	private ExecutorService threadService;

	private ClientAgent defaultClientAgent;

	private ChartService defaultChartService;

	private ClientAgentContainer() {
	}

	public static ClientAgentContainer getInstance() {
		return instance;
	}

	/**
	 * @return a pool of the given number of threads, for the agents' network work
	 */
	public static ExecutorService createThreadService(int threads) {
		return Executors.newFixedThreadPool(threads);
	}

	/**
	 * Creates a chart service of the named class through its no-argument constructor.
	 */
	public static ChartService createChartService(String className) throws SystemException {
		try {
			return (ChartService) Class.forName(className).getDeclaredConstructor().newInstance();
		}
		catch (Exception e) {
			throw ClientAgentUtil.wrapException(e);
		}
	}

	public InvocationHandler getInvocationHandler() {
		return invocationHandler;
	}

	public void setInvocationHandler(InvocationHandler invocationHandler) {
		this.invocationHandler = invocationHandler;
	}

	public ClientAgentErrorManager getErrorManager() {
		return errorManager;
	}

	public void setErrorManager(ClientAgentErrorManager errorManager) {
		this.errorManager = errorManager;
	}

	public ExecutorService getThreadService() {
		return threadService;
	}

	public void setThreadService(ExecutorService threadService) {
		this.threadService = threadService;
	}

	/**
	 * @return the default agent, or null before one is set
	 */
	public ClientAgent getDefaultClientAgent() {
		return defaultClientAgent;
	}

	public void setDefaultClientAgent(ClientAgent defaultClientAgent) {
		this.defaultClientAgent = defaultClientAgent;
	}

	public ChartService getDefaultChartService() {
		return defaultChartService;
	}

	public void setDefaultChartService(ChartService defaultChartService) {
		this.defaultChartService = defaultChartService;
	}
}
