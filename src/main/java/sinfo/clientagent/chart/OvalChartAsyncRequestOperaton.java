/*
 * Collects a chart history response from AsyncUrlLoader callbacks into a growable byte buffer,
 * then on completion cuts it into 103-byte records through OvalChartMessageUtil. The result goes
 * to OvalChartService through invokeCallbackOnMainThread: code 0 with the record list, 1 on
 * cancel, 2 with a SystemException. Cancel and failure always remove the operation from the
 * service's request set. Finish removes it only when the loader is not canceled. The user object
 * always comes from the loader.
 */
package sinfo.clientagent.chart;

import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import sinfo.clientagent.api.ClientAgentErrorTypeEnum;
import sinfo.clientagent.api.chart.AsyncChartRequestOperation;
import sinfo.clientagent.helper.AsyncUrlLoader;
import sinfo.clientagent.helper.AsyncUrlStreamingListener;
import sinfo.clientagent.util.ClientAgentUtil;
import sinfo.common.exceptions.SystemException;

public class OvalChartAsyncRequestOperaton implements AsyncChartRequestOperation, AsyncUrlStreamingListener
{
	private AsyncUrlLoader urlLoader;
	private OvalChartService chartService;
	private byte[] replyDataBuffer;
	private int replyDataSize;
	private String file;
	private int verbose;
	private String requestCode;
	private String[] info;
	
	public OvalChartAsyncRequestOperaton(final AsyncUrlLoader urlLoader, 
			final OvalChartService chartService,
			final String file,
			final String requestCode,
			final String... info)
	{
		this.urlLoader = urlLoader;
		this.chartService = chartService;
		// Starts at 32768 bytes and grows in onReceivedUrlDataChunk when a chunk does not fit.
		this.replyDataBuffer = new byte[32768];
		this.replyDataSize = 0;
		this.file = file;
		this.requestCode = requestCode;
		this.info = info;
		this.verbose = 0;
	}

	@Override
	public Object getUserObject() 
	{
		return urlLoader.getUserObject();
	}

	@Override
	public void cancel()
	{
		// Acts only while the loader is not canceled: it cancels the loader, removes itself from
		// the service, and reports code 1 with the user object, requestCode and info.
		if(!urlLoader.canceled())
		{
			urlLoader.cancel();
			chartService.internalRemoveAsyncRequest(this);
			chartService.invokeCallbackOnMainThread(1, this, getUserObject(), requestCode, info);
		}
	}
	
	@Override 
	public void onReceivedUrlDataChunk(AsyncUrlLoader loader, URLConnection conn, byte[] data, int dataIndex, int length) 
	{
		if(replyDataSize + length > replyDataBuffer.length)
		{
			// The new size is the larger of the exact need and double the old size: with 30000
			// bytes held in 32768, a 5000-byte chunk needs 35000, so 65536 is allocated; a
			// 40000-byte chunk needs 70000, which beats 65536.
			byte[] newbuf = new byte[Math.max(replyDataSize+length, replyDataBuffer.length << 1)];
			System.arraycopy(replyDataBuffer, 0, newbuf, 0, replyDataSize);
			replyDataBuffer = newbuf;
		}
		
		System.arraycopy(data, dataIndex, replyDataBuffer, replyDataSize, length);
		replyDataSize += length;
	}

	@Override 
	public void onUrlConnectionCreated(AsyncUrlLoader loader, URLConnection conn) 
	{
		if(verbose >= 4)
			ClientAgentUtil.dumpRequestInfo("historicalDataRequest", conn, null, 0, 0);
	}

	@Override 
	public void onUrlLoadingCanceled(AsyncUrlLoader loader, URL url) 
	{
	}

	@Override 
	public void onUrlLoadingFinished(AsyncUrlLoader loader, URLConnection conn) 
	{
		// Network-failure errors for component 4 are cleared on any finish, even a canceled one.
		chartService.getErrorManager().clearErrorOfType(ClientAgentErrorTypeEnum.NETWORK_FAILURE, 4);
		
		if(!loader.canceled())
		{
			if(verbose >= 4)
				ClientAgentUtil.dumpResponseInfo("historicalDataResponse", conn, replyDataBuffer, 0, replyDataSize);
		
			chartService.internalRemoveAsyncRequest(this);
			// Trailing bytes fewer than 103 are ignored: a 250-byte reply yields records at
			// offsets 0 and 103, and the last 44 bytes are dropped.
			int i = 0;
			List<Object> recs = new ArrayList<Object>(256);
			// each historical data record occupies 103 bytes on the wire
			while(i + 103 <= replyDataSize)
			{
				try
				{
					recs.add(OvalChartMessageUtil.wireDataToHistoricalDataRec(file, replyDataBuffer, i, 103));
					i += 103;
				}
				catch(SystemException e)
				{
					// One bad record ends the whole reply with code 2, and no partial list is
					// delivered.
					chartService.invokeCallbackOnMainThread(2, e);
					return;
				}
				catch(Throwable e)
				{
					// Other throwables are wrapped as a SystemException with component 4 and code
					// 16 so listeners get one exception type.
					SystemException se = new SystemException(4, 
							"jp.co.sinfo.ClientAgent.ErrorDomain", 
							16, e.getLocalizedMessage(), e);
					chartService.invokeCallbackOnMainThread(2, se);
					return;
				}
			}
			
			chartService.invokeCallbackOnMainThread(0, recs, this.getUserObject(), requestCode, info);
		}
	}

	@Override 
	public void onUrlLoadingFailed(AsyncUrlLoader loader, URL url, URLConnection conn, Exception e) 
	{
		// Removal happens before the canceled check, unlike onUrlLoadingFinished.
		chartService.internalRemoveAsyncRequest(this);
		if(!loader.canceled())
		{
			SystemException se = ClientAgentUtil.wrapException(e);
			se.setComponentCode(4);
			if(chartService.getErrorManager() != null && chartService.getErrorManager().isNetworkFailure(se))
				se.setErrorCode(1000);
			chartService.invokeCallbackOnMainThread(2, se);
		}
	}

	public String getFile()
	{
		return file;
	}

	public void setFile(final String file)
	{
		this.file = file;
	}

	public int getVerbose()
	{
		return verbose;
	}

	public void setVerbose(final int verbose)
	{
		this.verbose = verbose;
	}
	
	public String getRequestCode()
	{
		return requestCode;
	}

	public void setRequestCode(final String requestCode)
	{
		this.requestCode = requestCode;
	}

	public String[] getInfo()
	{
		return info;
	}

	public void setInfo(final String[] info)
	{
		this.info = info;
	}
}
