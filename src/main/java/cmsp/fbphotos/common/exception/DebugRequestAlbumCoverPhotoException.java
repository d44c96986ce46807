package cmsp.fbphotos.common.exception;

/**
 * 
 * <br>
 * 類別說明: 除錯用的取得相簿封面相片Exception
 * <br>
 */
public class DebugRequestAlbumCoverPhotoException extends SourceException
{

	/**
	 * Fixed so serialized instances stay compatible across builds; every constructor only passes
	 * its arguments unchanged to SourceException.
	 */
	private static final long serialVersionUID = 2894904115403188486L;

	/**
	 * Constructor：除錯用的取得相簿封面相片Exception
	 *  @param message Exception Message
	 */
	public DebugRequestAlbumCoverPhotoException(String message){
	  super(message);
	}

	/**
	 * Constructor：除錯用的取得相簿封面相片Exception
	 *  @param cause throwable
	 */
	public DebugRequestAlbumCoverPhotoException(Throwable cause){
	  super(cause);
	}

	/**
	 * Constructor：除錯用的取得相簿封面相片Exception
	 *  @param message Exception Message
	 *  @param cause throwable
	 */
	public DebugRequestAlbumCoverPhotoException(String message, Throwable cause){
	  super(message, cause);
	}
}
