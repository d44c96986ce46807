package cmsp.fbphotos;

public class appConst$MAX_COLUMN
{

	final appConst constants;

	public static final int COLNUM2 = 2;
	public static final int COLNUM4 = 4;

	public appConst$MAX_COLUMN(appConst constconstants)
	{
		constants = constconstants;
	}
}
