package cmsp.fbphotos.common;

public class Common$ThreadWhat
{
    public final static int FINISHED=0;
    public final static int PROCESSING=1;
    public final static int FAIL=2;
    public final static int CANCEL=3;
}
