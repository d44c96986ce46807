package cmsp.fbphotos.common;

public class Common$CALLER_TAG
{
    public final static String REQUEST_USERS_LAST_SHARE_TAG = "RequestUsersLastShare";
    public final static String ASYNC_USERS_TAG = "AsyncUsers";
    public final static String CHECK_PHOTOS_TAG = "CheckPhotos";
    public final static String ASYNC_USERS_VIDEOS_TAG = "AsyncUsersVideos";
}
