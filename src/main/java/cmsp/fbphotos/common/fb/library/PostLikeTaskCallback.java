/*
 * Turns the result of a CreateObjectLikeTask into a PostLike.IEvents call. It first closes the
 * progress message, then chooses the event from the owner's postType and the task's result.
 */
package cmsp.fbphotos.common.fb.library;

import cmsp.fbphotos.common.exception.PostLikeException;
import cmsp.fbphotos.common.fb.task.CommentAndLike.CreateObjectLikeTask.ICreatePhotoLike;

class PostLikeTaskCallback implements ICreatePhotoLike {
	
	final PostLike owner;
	
	PostLikeTaskCallback(PostLike owner) {
		this.owner = owner;
	}
	
	@Override
	public void onCallBack(String photoId, Boolean succeeded, Exception exception) {
		try {
			owner.app.getCurrentActivity().closeMessageProgress();

			if (exception == null) {
				// Only Boolean.TRUE counts as success; null or false becomes onPostError with a
				// PostLikeException saying which.
				if (succeeded != null && succeeded) {
					if (PostLike.POST_TYPE.unlike == owner.postType) {
						if (owner.events != null) {
							owner.events.onPostUnlike(owner.objectId, owner.tag);
						}
					} else {
						if (owner.events != null) {
							owner.events.onPostLike(owner.objectId, owner.tag);
						}
					}
				} else {
					if (owner.events != null) {
						owner.events.onPostError(owner.objectId, owner.postType, new PostLikeException(succeeded == null ? "succeeded is null" : "succeeded is false"));
					}
				}
			} else {
				if (owner.events != null) {
					owner.events.onPostError(owner.objectId, owner.postType, exception);
				}
			}
		} catch (Exception ex) {
			// A failure here, such as in closing the progress message, is also reported through
			// onPostError.
			if (owner.events != null) {
				owner.events.onPostError(owner.objectId, owner.postType, ex);
			}
		}
	}

}
