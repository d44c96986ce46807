/*
 * Carries a like count and a comment count as one immutable value, set once by the constructor and
 * read through getters.
 */
package cmsp.fbphotos.db;

/**************************************************
* 描述按讚與評論的資訊
***************************************************/
public class dbPhotoLikeCommentInfo
{
    private int _likeCount;
    public int getLikeCount()
    {
        return this._likeCount;
    }

    private int _commentCount;
    public int getCommentCount()
    {
        return this._commentCount;
    }

    public dbPhotoLikeCommentInfo(int likeCount, int commentCount)
    {
        this._likeCount = likeCount;
        this._commentCount = commentCount;
    }
}
