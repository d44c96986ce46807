/*
 * Reads and writes the Video table of the database held by a dbHelper. InsertAndUpdate merges
 * fetched FqlVideoInfo records into stored rows and reports which were added or changed. The
 * comment, like and refresh-time setters patch single columns of one row found by its _Id. The
 * query methods count, page and locate a user's videos. getRequestCommentAndLikeIds selects rows
 * whose RefreshTime differs from a given stamp, and UpdateRefreshTime is what sets that stamp.
 */
package cmsp.fbphotos.db;

import android.content.ContentValues;
import android.database.Cursor;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.exception.DatabaseException;
import cmsp.fbphotos.common.fb.model.FqlVideoInfo;

import java.util.ArrayList;
import java.util.List;

public class opVideo implements IUpdateCommentInfo, IUpdateLikeInfo, IUpdateRefreshTimeInfo
{
	/**
	 * Owning helper; every query and write here goes through its getdb() or its generic row
	 * methods.
	 */
	private dbHelper parent = null;
	
	protected opVideo( dbHelper e )
	{
		parent = e;
	}
	
	/**
	 * Delegates to the helper's generic lookup for the Video table; InsertAndUpdate treats a null
	 * result as no stored row.
	 */
	public dbVideo getRow( String id )
	{
		return ( dbVideo )parent.getRow( enTables.Video, id );
	}
	
	/**
	 * Unchanged videos add no entry, so the result can be shorter than the input. For example,
	 * three videos where one is new, one changed and one identical yield [AddNew, Update]. An
	 * empty input gives an empty list.
	 */
	public List<UpdateInfo> InsertAndUpdate( String userId, List<FqlVideoInfo> videosList ) throws DatabaseException
	{
		List<UpdateInfo> result = new ArrayList<UpdateInfo>();
		for ( FqlVideoInfo e : videosList )
		{
			dbVideo dbvideo = parent.opVideo().getRow( e.vid );
			if ( dbvideo == null )
			{
				parent.addRows( new dbVideo( userId, e ) );
				result.add( new UpdateInfo( e.vid, enStateType.AddNew, null ) );
			}
			else
			{
				if ( dbvideo.IsDifferent( e ) == true )
				{
					// The row object is refreshed before updateRows so the written row carries the
					// new values.
					dbvideo.update( e, userId );
					parent.updateRows( dbvideo );
					result.add( new UpdateInfo( e.vid, enStateType.Update, null ) );
				}
			}
		}
		return result;
	}
	
	@Override
	public void UpdateCommentInfo( String id, int commentCount )
	{
		ContentValues cv = new ContentValues();
		cv.put( "CommentCount", commentCount );
		// The <> test makes the update match no row when the stored count already equals the new
		// one, so nothing is rewritten.
		String where = String.format( "%s=? and (%s<>?)", "_Id", "CommentCount" );
		String [] whereArgs = new String [] { id, Long.toString( commentCount ) };
		parent.getdb().update( "Video", cv, where, whereArgs );
	}
	
	@Override
	public void UpdateLikeInfo( String id, int likeCount, boolean userLike )
	{
		ContentValues cv = new ContentValues();
		cv.put( "likeCount", likeCount );
		cv.put( "UserLikes", userLike );
		// The row is written if either the like count or the user-like flag differs from the
		// stored value.
		String where = String.format( "%s=? and (%s<>? or %s<>?)", "_Id", "likeCount", "UserLikes" );
		// The flag is bound as the text 1 or 0 for the comparison.
		String [] whereArgs = new String [] { id, Integer.toString( likeCount ), userLike == true ? "1" : "0" };
		parent.getdb().update( "Video", cv, where, whereArgs );
	}
	
	@Override
	public void UpdateLikeInfo( String id, int likeCount )
	{
		ContentValues cv = new ContentValues();
		cv.put( "likeCount", likeCount );
		String where = String.format( "%s=? and (%s<>?)", "_Id", "likeCount" );
		String [] whereArgs = new String [] { id, Integer.toString( likeCount ) };
		parent.getdb().update( "Video", cv, where, whereArgs );
	}
	
	/**
	 * Returns the number of rows deleted, which is 0 when no row has this id.
	 */
	public int removeVideo( String id )
	{
		String where = "_Id=?";
		String [] whereArgs = new String [] { id };
		int result = parent.getdb().delete( "Video", where, whereArgs );
		return result;
	}
	
	/**
	 * Unlike the other setters, this write has no change test and runs whenever the id exists.
	 */
	@Override
	public void UpdateRefreshTime( String id, long refreshTime )
	{
		ContentValues cv = new ContentValues();
		cv.put( "RefreshTime", refreshTime );
		String where = String.format( "%s=?", "_Id" );
		String [] whereArgs = new String [] { id };
		parent.getdb().update( "Video", cv, where, whereArgs );
	}
	
	/**
	 * A null userId counts every user's videos. MAX over no rows is NULL, so an empty result gives
	 * null rather than a count of 0. Five videos with a latest CreatedTime of 1000 give (5, 1000).
	 */
	public dbCountTimeInfo getVideoCount( String userId )
	{
		dbCountTimeInfo result = null;
		
		String sql = String.format( "select COUNT(*), MAX(%s) from %s", "CreatedTime", "Video" );
		String [] whereArgs = null;
		if ( userId != null )
		{
			sql += " where UserId=?";
			whereArgs = new String [] { userId };
		}
		
		Cursor cursor = parent.getdb().rawQuery( sql, whereArgs );
		if ( cursor != null )
		{
			if ( cursor.moveToFirst() == true && cursor.isNull( 1 ) == false )
			{
				result = new dbCountTimeInfo( cursor.getInt( 0 ), cursor.getLong( 1 ) );
			}
			cursor.close();
		}
		return result;
	}
	
	public dbVideo getLastVideo( String userId )
	{
		// The clause "limit 0,1" means offset 0 and one row: the newest by CreatedTime, or null if
		// the user has none.
		String sql = String.format( "select * from %s where %s=? order by %s desc limit 0,1", "Video", "UserId", "CreatedTime" );
		String [] whereArgs = new String [] { userId };
		Cursor cursor = parent.getdb().rawQuery( sql, whereArgs );
		dbVideo result = null;
		if ( cursor != null )
		{
			if ( cursor.moveToFirst() == true )
			{
				result = new dbVideo( cursor );
			}
			cursor.close();
		}
		return result;
	}
	
	/**
	 * sortby is appended verbatim as an ORDER BY expression. A limits value of 0 or less drops the
	 * limit and ignores from. With from=20 and limits=10, rows 21 to 30 are returned. The result
	 * is null if the cursor cannot move to a row, and empty when nothing matches.
	 */
	public List<dbVideo> getVideos( String userId, int from, int limits, String sortby )
	{
		String sql = String.format( "select * from %s where %s=?", "Video", "UserId" );
		String [] whereArgs = new String [] { userId };
		
		if ( sortby != null )
		{
			sql += " order by " + sortby;
		}
		
		if ( limits > 0 )
		{
			sql += " limit " + from + "," + limits;
		}
		
		Cursor cursor = parent.getdb().rawQuery( sql, whereArgs );
		List<dbVideo> result = new ArrayList<dbVideo>();
		if ( cursor != null )
		{
			boolean pass = true;
			for ( int i = 0; i < cursor.getCount(); ++i )
			{
				if ( cursor.moveToPosition( i ) )
				{
					result.add( new dbVideo( cursor ) );
				}
				else
				{
					pass = false;
					break;
				}
			}
			
			if ( pass == false )
			{
				result = null;
			}
			
			cursor.close();
		}
		return result;
	}
	
	/**
	 * Gives the 1-based position of id within the user's rows in the same ordering getVideos uses,
	 * or -1 when it is absent. For ids ordered [a, b, c], b gives 2.
	 */
	public int getIdPosition( String userId, String sortby, String id )
	{
		String [] whereArgs = new String [] { userId };
		
		String sql = "select _Id from Video where UserId=?";
		if ( sortby != null )
		{
			sql += " order by " + sortby;
		}
		
		Common.isDesignMode();
		
		Cursor cursor = parent.getdb().rawQuery( sql, whereArgs );
		
		int result = -1;
		if ( cursor != null )
		{
			Common.isDesignMode();
			
			boolean pass = false;
			
			for ( int i = 0; i < cursor.getCount(); ++i )
			{
				if ( cursor.moveToPosition( i ) == false )
				{
					break;
				}
				
				int index = cursor.getColumnIndex( "_Id" );
				String value = cursor.getString( index );
				if ( value.equals( id ) )
				{
					pass = true;
					// Converts the 0-based cursor index to a 1-based position.
					result = i + 1;
					break;
				}
			}
			cursor.close();
			
			if ( pass == false )
			{
				return -1;
			}
		}
		return result;
	}
	
	/**
	 * Returns full rows, newest first, for videos not yet stamped with this refreshTime. A video
	 * drops out once UpdateRefreshTime sets it to this value. The result is null if cursor
	 * movement fails.
	 */
	public List<dbVideo> getRequestCommentAndLikeIds( String userId, long refreshTime )
	{
		String sql = String.format( "select * from %s where %s=? and %s<>? order by %s desc ", "Video", "UserId", "RefreshTime", "CreatedTime" );
		
		String[] whereArgs = new String [] { userId, Long.toString( refreshTime ) };
		Cursor cursor = parent.getdb().rawQuery( sql, whereArgs );
		List<dbVideo> result = new ArrayList<dbVideo>();
		if ( cursor != null )
		{
			boolean pass = true;
			for ( int i = 0; i < cursor.getCount(); ++i )
			{
				if ( cursor.moveToPosition( i ) )
				{
					dbVideo video = new dbVideo( cursor );
					result.add( video );
				}
				else
				{
					pass = false;
					break;
				}
			}
			if ( pass == false )
			{
				result = null;
			}
			cursor.close();
		}
		return result;
	}
}
