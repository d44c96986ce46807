package cmsp.fbphotos.common;

public class Common$Service
{
    public final static String activeUrl = "http://photos-support.example/fbPhotos/ReceiveActive.ashx";
    public final static String exceptionUrl = "http://photos-support.example/fbPhotos/ReceiveException.ashx";
}
