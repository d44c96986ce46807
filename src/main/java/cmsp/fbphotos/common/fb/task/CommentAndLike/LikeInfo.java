package cmsp.fbphotos.common.fb.task.CommentAndLike;

/**
 * Immutable pair of whether the user likes an object and its like count, both fixed by the
 * constructor.
 */
public class LikeInfo{
	private boolean userLikes = false;
	private int likeCount = -1;
	
	public boolean getUserLikes(){ return this.userLikes; }
	public int getLikeCount(){ return this.likeCount; }
	
	public LikeInfo(boolean userLikes, int likeCount){
		this.userLikes = userLikes; 
		this.likeCount = likeCount;
	}
}
