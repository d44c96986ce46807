package cmsp.fbphotos.common;

public class Common$Images
{
    public final static String appUrl = "http://photos-support.example/fbPhotos//images/app512x512.png";
    public final static String transparentUrl = "http://photos-support.example/fbPhotos//images/transparent.png";
    public final static String videoUrl = "http://photos-support.example/fbPhotos//images/video512x512.png";
}
