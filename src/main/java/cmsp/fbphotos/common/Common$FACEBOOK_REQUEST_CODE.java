package cmsp.fbphotos.common;

public class Common$FACEBOOK_REQUEST_CODE
{
    public final static int BASE_PERMISSIONS=1;
    public final static int POST_LIKE=BASE_PERMISSIONS + 1;
    public final static int CREATE_COMMENT=POST_LIKE + 1;
    public final static int DELETE_COMMENT=CREATE_COMMENT + 1;
    public final static int FRIEND_LIST=DELETE_COMMENT + 1;
    public final static int SHARE=FRIEND_LIST + 1;
    public final static int REQUEST_FEED=SHARE+1;
}
