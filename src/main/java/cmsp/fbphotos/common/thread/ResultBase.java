/*
 * Holds the worker thread, the caller's tag and any failure, so a handler can tell which request
 * finished and how.
 */
package cmsp.fbphotos.common.thread;

public class ResultBase 
{
	private Thread source;
	private Object tag;
	private Exception ex;
	public Thread getSource()
	{
		return source;
	}	
	public Object getTag()
	{
		return tag;
	}
	public Exception getException()
	{
		return ex;
	}		 	
		
	public ResultBase(Thread source, Object tag, Exception exception)
	{		
		this.source = source;
		this.tag = tag;
		this.ex = exception;		
	}
}
