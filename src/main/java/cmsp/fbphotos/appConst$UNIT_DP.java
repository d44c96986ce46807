package cmsp.fbphotos;

public class appConst$UNIT_DP
{

	final appConst constants;

	public static final int DP160 = 160;
	public static final int DP320 = 320;
	
	public appConst$UNIT_DP(appConst constconstants)
	{
		constants = constconstants;
	}
}
