package cmsp.fbphotos.common;

public class Common$PICTURE_SCALE_TYPE
{
    public final static int INSIDE = 0;
    public final static int OUTSIDE = 1;
}
