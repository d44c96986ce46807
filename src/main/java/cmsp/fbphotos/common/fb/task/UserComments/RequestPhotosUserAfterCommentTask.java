/*
 * Checks, for each given photo, whether new comments arrived after its stored comment time,
 * sending up to 50 FQL queries per batch. For each response with data, it parses the comments into
 * photoComments, publishes progress and sleeps until the main thread has handed the photo id and
 * comments to the caller. Photos are consumed from the front of a copied list, so the loop ends
 * once every photo has had a response. Any exception ends the task and is reported through
 * onCallBack.
 */
package cmsp.fbphotos.common.fb.task.UserComments;

import android.os.AsyncTask;
import android.os.Bundle;

import cmsp.fbphotos.common.fb.library.fbLibrary;
import cmsp.fbphotos.common.fb.model.FqlPhotoUserCommentInfo;
import cmsp.fbphotos.common.fb.model.IRequestPhotoAfterComment;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestBatch;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class RequestPhotosUserAfterCommentTask extends AsyncTask<Void, Integer, Void>{
	/**
	 * Most queries sent in one batch.
	 */
	private final int MAX_REQUEST=50;
	private IRequestPhotosUserAfterComments call;
	private String userId;
	private Exception taskEx=null;
	private IRequestPhotoAfterComment currentPhoto=null;
	private List<IRequestPhotoAfterComment> photos;
	/**
	 * Reused buffer for the current photo's comments, read by onProgressUpdate while the
	 * background thread waits.
	 */
	private List<FqlPhotoUserCommentInfo> photoComments=new ArrayList<FqlPhotoUserCommentInfo>();
	/**
	 * Set before publishing progress and cleared by onProgressUpdate.
	 */
	private boolean Progressing=false;
	
	public RequestPhotosUserAfterCommentTask(IRequestPhotosUserAfterComments t_call,String t_userId,List<IRequestPhotoAfterComment> t_photos) {
		this.call= t_call;
		this.userId= t_userId;
		this.photos= new ArrayList<IRequestPhotoAfterComment>(t_photos); //複製新的清單
	}
	
	/* (非 Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Void doInBackground(Void... params) {
		List<Response> responses=null;
		RequestBatch batch=null;
		GraphObject obj;
		JSONArray jsonResponse;
		try {
			Session session = Session.getActiveSession();
			while(photos.size()!=0) {
				responses=null;
				// Rebuilds and resends the batch until executeAndWait returns a non-null list.
				while(responses==null){
					batch= new RequestBatch();
				Bundle params1=null;
				String query;
				jsonResponse= new JSONArray();
				IRequestPhotoAfterComment userPhoto;
				// For example, 120 photos go out as batches of 50, 50 and 20.
				for(int i=0;i<photos.size()&&i<MAX_REQUEST;++i) {
					userPhoto=photos.get(i);
					query=FqlPhotoUserCommentInfo.Fqls.getAfterCommentFql(userPhoto.getPhotoId(),userPhoto.getUserCommentsTime());
					params1 = new Bundle();
				    params1.putString("q", query);
				    batch.add(new Request(session, "fql", params1, HttpMethod.GET));
				}
					responses=batch.executeAndWait();
				}
				for(int i=0;i<responses.size();++i){
					// Response i matches photos.get(0) because each pass removes the head photo
					// after handling it.
					currentPhoto=photos.get(0);
					obj=responses.get(i).getGraphObject();
					photoComments.clear();
					// A response without data publishes nothing, but its photo is still removed
					// below.
					if(obj!=null) {
						jsonResponse=(JSONArray)obj.getProperty("data");
						for(int k=0;k<jsonResponse.length();++k) {
							photoComments.add(new FqlPhotoUserCommentInfo(jsonResponse.getJSONObject(k)));
						}
						Progressing=true;
						publishProgress((Integer)null);
						//等待主執行緒處理完進度回報
						while(Progressing) {
							Thread.sleep(500);
						}
					}
					photos.remove(0);
				}
			}
		} catch(Exception e) {
			// The current batch and responses, which may still be null, feed the message.
			taskEx= new RequestPhotosUserAfterCommentException(fbLibrary.getMessage(batch,responses),e);
		}
		return null;
	}

	/* (非 Javadoc)
	 * @see android.os.AsyncTask#onProgressUpdate(Progress[])
	 */
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		// Runs on the main thread and clears the flag only after the caller has received the
		// comments.
		call.onProgress(currentPhoto.getPhotoId(),photoComments);
		Progressing=false;
	}

	/* (非 Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(Result)
	 */
	@Override
	protected void onPostExecute(Void result) {
		call.onCallBack(this,userId,taskEx);
	}

	/**
	 * 查詢指定相片足跡資訊後的動作介面
	 *
	 */
	public interface IRequestPhotosUserAfterComments {
		/**
		 * 取得目前的相片與留言要求
		 * @param photoId 相片識別碼
		 * @param comments 好友留言
		 */
		public void onProgress(String photoId,List<FqlPhotoUserCommentInfo> comments);
		/**
		 * 執行完後回報狀態
		 * @param userId 主體使用者識別碼
		 * @param e 執行失敗狀態
		 */
		public void onCallBack(AsyncTask<?,?,?> task,String userId,Exception e);
	}

	/**
	 * Keeps the message in its own field and attaches the cause with initCause, since super() gets
	 * neither.
	 */
	public class RequestPhotosUserAfterCommentException extends Exception {

		private static final long serialVersionUID = -3192738975520384382L;
		private String message;
		@Override
		public String getMessage() {
			return message;
		}
		public RequestPhotosUserAfterCommentException(String message) {
			super();
			this.message = message;
		}
		public RequestPhotosUserAfterCommentException(String message, Throwable t_cause) {
			super();
			this.message = message;
			super.initCause(t_cause);
		}
		
	}
}
