/*
 * Abstract thread that carries caller tags and an abort flag; isInterrupted reports true after
 * abort even when the interrupt never reaches the running code.
 */
package cmsp.fbphotos.common.thread;

import java.util.List;

public abstract class CustomThread extends Thread
{
	private Object tag = null;
	private List<Object> tags = null;
	/* 由 ExecutorService 執行時 interrupt() 到不了 worker,所以另記中止旗標 */
	private volatile boolean aborted = false;

	public Object getTag()
	{
		return this.tag;
	}

	public void setTag(Object tag)
	{
		this.tag = tag;
	}

	public List<Object> getTags()
	{
		return this.tags;
	}

	public void setTags(List<Object> tags)
	{
		this.tags = tags;
	}

	public void abort()
	{
		this.aborted = true;
		interrupt();
	}

	@Override
	public boolean isInterrupted()
	{
		return this.aborted || super.isInterrupted();
	}
}
