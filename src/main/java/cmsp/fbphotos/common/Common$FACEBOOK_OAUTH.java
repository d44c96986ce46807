package cmsp.fbphotos.common;

public class Common$FACEBOOK_OAUTH
{
    public final static int NONE=1; //未做OAUTH功能
    public final static int LOGIN=NONE + 1; //一般登入功能
    public final static int SERVICE=LOGIN+1; //服務端登入功能
}
