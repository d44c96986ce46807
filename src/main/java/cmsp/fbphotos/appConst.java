/*
 * Holds shared application constants: album ids, menu item keys, grid spacing, paging and default
 * sizes, plus two nested groups of int constants for column counts and dp units.
 */
package cmsp.fbphotos;

import cmsp.fbphotos.common.Size;

public class appConst
{

	public static final String RESET_VIDEO_COUNT = "1.1.3.15 reset user videoCount";
	
	/**
	 * The two reserved album ids are distinct strings, not numbers.
	 */
	public static final String VideoAlbumId = "0";
	public static final String ShareAlbumId = "1";
	public static final String MENU_ITEM_TEXT = "itemText";
	public static final String MENU_ITEM_IMAGE = "itemImage";
	public static final String versionFileName = "version.txt";
	public static final int ROW_SPACING = 2;
	public static final int COL_SPACING = 1;
	public static final int PAGE_ITEM_COUNT = 25;
	/**
	 * 96 by 72 gives a 4:3 default size.
	 */
	public static final Size defaultDpSize = new Size(96, 72);
	public static final float defaultScale = 0.75F;
	public static final int CheckUserRecommendTimes = 5;


/**
 * Its int values are static, so reading them needs no instance; the constructor only stores the
 * given appConst reference.
 */
public static class MAX_COLUMN
{

	final appConst constants;

	public static final int COLNUM2 = 2;
	public static final int COLNUM4 = 4;

	public MAX_COLUMN(appConst constconstants)
	{
		constants = constconstants;
	}
}

/**
 * Same pattern as MAX_COLUMN: static values, plus a constructor that keeps the given appConst.
 */
public static class UNIT_DP
{

	final appConst constants;

	public static final int DP160 = 160;
	public static final int DP320 = 320;
	
	public UNIT_DP(appConst constconstants)
	{
		constants = constconstants;
	}
}
}
