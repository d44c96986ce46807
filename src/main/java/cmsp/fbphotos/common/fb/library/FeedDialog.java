package cmsp.fbphotos.common.fb.library;

public class FeedDialog 
{
	/**
	 * Result callback pair: onComplete receives the server response, and onError receives the
	 * failure.
	 */
	public interface IEvents {
		/**
		 * Called when the widget is completed successfully
		 * @param response the server response
		 */
        public void onComplete(String response);

        /**
         * Called when an error occur.
         * @param e the source exception
         */
        public void onError(Exception e);
    }
}
