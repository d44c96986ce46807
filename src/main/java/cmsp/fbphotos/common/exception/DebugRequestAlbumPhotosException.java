package cmsp.fbphotos.common.exception;

/**
 * 
 * <br>
 * 類別說明: 除錯用的取得相簿所有相片Exception
 * <br>
 */
public class DebugRequestAlbumPhotosException extends SourceException
{

	/**
	 * Fixed so serialized instances stay compatible across builds; every constructor only passes
	 * its arguments to SourceException.
	 */
	private static final long serialVersionUID = -115732968636593311L;

	/**
	 * Constructor：除錯用的取得相簿所有相片Exception
	 *  @param message Exception Message
	 */
	public DebugRequestAlbumPhotosException(String message){
	  super(message);
	}

	/**
	 * Constructor：除錯用的取得相簿所有相片Exception
	 *  @param cause throwable
	 */
	public DebugRequestAlbumPhotosException(Throwable cause){
	  super(cause);
	}

	/**
	 * Constructor：除錯用的取得相簿所有相片Exception
	 *  @param message Exception Message
	 *  @param cause throwable
	 */
	public DebugRequestAlbumPhotosException(String message, Throwable cause){
	  super(message, cause);
	}
}
