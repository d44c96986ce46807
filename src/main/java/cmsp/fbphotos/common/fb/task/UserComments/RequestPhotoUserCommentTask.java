/*
 * Fetches, for one user, the comments each listed friend made on photos, in pages of 49 per
 * friend, and stores them through the database helper. Each round sends one batched FQL query per
 * remaining friend at the current offset and saves the parsed comments. It then fetches and
 * inserts any referenced photo not yet in the database, and drops comment rows for photos that
 * could not be fetched. After each friend, the background thread publishes progress and waits
 * until the main thread has passed friendId and photoIds to the caller, so those shared fields are
 * not overwritten mid-report. A friend leaves the list once its page comes back short or without
 * data; the loop ends when the list is empty, and any exception ends the task and goes to
 * onCallBack.
 */
package cmsp.fbphotos.common.fb.task.UserComments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.fb.library.fbLibrary;
import cmsp.fbphotos.common.fb.model.FqlPhotoUserCommentInfo;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestBatch;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 取得目標等相片對對方的評論
 */
public class RequestPhotoUserCommentTask extends AsyncTask<Void, Integer, Void>  {
	private final String className= getClass().getSimpleName();
	/**
	 * Photo ids from the latest database update for the current friend; created in onPreExecute
	 * and read by onProgressUpdate on the main thread.
	 */
	private List<String> photoIds=null;
	private IRequestPhotoUserComment call;
	/**
	 * friendId is the friend being processed, shared with onProgressUpdate.
	 */
	private String userId,friendId;
	/**
	 * Friends still to query; shrinks as each friend runs out of comments.
	 */
	private List<String> friendIds;
	private Exception taskEx=null;
	/**
	 * Set before publishing progress and cleared by onProgressUpdate; the background loop sleeps
	 * while it is true.
	 */
	private boolean Progressing=false;
	
	/**
	 * @return Returns the userId.
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * @return Returns the firendIds.
	 */
	public List<String> getFriendIds() {
		return friendIds;
	}

	/**
	 * 實體化
	 * @param call 呼叫端的物件
	 * @param userId 使用者識別碼
	 * @param friendIds 朋友識別碼
	 */
	public RequestPhotoUserCommentTask(String userId,List<String> friendIds,IRequestPhotoUserComment call) {
		this.call= call;
		this.userId = userId;
		// The task removes finished friends from this list, so it must not be the caller's own
		// list.
		this.friendIds= new ArrayList<String>(friendIds); //複製新的清單
	}

	/* (非 Javadoc)
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected void onPreExecute() {
		photoIds= new ArrayList<String>();
		super.onPreExecute();
	}

	/* (非 Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Void doInBackground(Void... params) {
		List<Response> responses=null;
		RequestBatch batch=null;
		GraphObject obj;
		try {
			int offset=0;
			// A page shorter than this means the friend has no more comments.
			int limit=49; //每批請求的筆數
			JSONArray jsonResponse;
			JSONObject jsonObject;
			List<FqlPhotoUserCommentInfo> comments= new ArrayList<FqlPhotoUserCommentInfo>();
			while(friendIds.size()!=0){
				batch=requestPhotoUserComment(userId,friendIds,offset,limit);
				responses=batch.executeAndWait();
				// Walks backwards so that removing index i keeps the lower indices of friendIds
				// matched to the responses, which were added in friendIds order.
				for(int i=friendIds.size()-1;i>=0;--i) {
					friendId= friendIds.get(i);
					photoIds.clear();
					obj = responses.get(i).getGraphObject();
					if(obj==null) {
						//無法取得評論者的評論資訊
						friendIds.remove(i);
					} else {
						jsonResponse=(JSONArray)obj.getProperty("data");
						comments.clear();
						for(int k=0;k<jsonResponse.length();++k) {
							jsonObject=jsonResponse.getJSONObject(k);
							comments.add(new FqlPhotoUserCommentInfo(jsonObject));
						}
						//更新FqlPhotoUserComment資訊
						photoIds= Common.getDBHelper().opPhotoUserComment().Update(userId,friendId,comments);
						List<String> requestPhotos=new ArrayList<String>();
						for(String id:photoIds) {
							if(Common.getDBHelper().opPhoto().getRow(id)==null)
								requestPhotos.add(id);
						}
						if(requestPhotos.size()!=0){
							if(Common.isDesignMode()) 
								Log.d(PackageUtil.TagName,
										String.format("%s:%s,commentPhotos=%d,requestPhotos=%d",
												className,userId,photoIds.size(),requestPhotos.size()));
							// Returns the ids whose fetch failed; their comment rows for this user
							// are removed below.
							requestPhotos=requestUnloadPhotos(requestPhotos);
							for(String deletePhotoId:requestPhotos){
								Common.getDBHelper().opPhotoUserComment().removePhoto(userId,deletePhotoId);
							}
						}
						// With limit 49, a page of 30 comments removes the friend, while a page of
						// 49 keeps it for the next offset.
						if(comments.size()!=limit) friendIds.remove(i); //不取了
					}
					Progressing=true;
					publishProgress((Integer)null);
					//等待主執行緒處理完進度回報
					while(Progressing){
						Thread.sleep(500);
					}
				}
				// Every friend still listed gets the next page, so offsets run 0, 49, 98 and so
				// on.
				offset+=limit;
			}
		} catch(Exception e) {
			// Any failure, including a JSON parse error, stops the whole loop; the current batch
			// and responses, which may still be null, feed the message.
			taskEx= new RequestPhotoUserCommentException(fbLibrary.getMessage(batch,responses),e);
		}
		return null;
	}

	/* (非 Javadoc)
	 * @see android.os.AsyncTask#onProgressUpdate(Progress[])
	 */
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		// Runs on the main thread and reads the shared friendId and photoIds while the background
		// loop is blocked.
		call.onProgress(userId,friendId,photoIds);
		Progressing=false;
	}

	/* (非 Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(Result)
	 */
	@Override
	protected void onPostExecute(Void result) {
		// taskEx is null when every friend was processed without an exception.
		call.onCallBack(this,userId,taskEx);
	}

	/**
	 * 要求對方的評論相片資訊
	 */
	private RequestBatch requestPhotoUserComment(String t_user_id,List<String> t_friendIds,
			int offset,int count){		
		Session session = Session.getActiveSession();
		RequestBatch batch= new RequestBatch();
		Bundle params=null;
		String query;
		// One FQL GET request per friend, in list order, so response i belongs to friend i.
		for(String id:t_friendIds){
			query=cmsp.fbphotos.common.fb.model.FqlPhotoUserCommentInfo.Fqls.getSelectFql(id, t_user_id, offset, count);
			params = new Bundle();
		    params.putString("q", query);
		    batch.add(new Request(session, "fql", params, HttpMethod.GET));
		}
		return batch;
	}

	/**
	 * 要求尚未在資料庫的相片資訊,並且只有返回沒有被要求到的相片.
	 * @throws RequestPhotoUserCommentException 
	 */
	private List<String> requestUnloadPhotos(List<String> t_requestPhotos) 
	throws RequestPhotoUserCommentException {
		List<Response> responses=null;
		RequestBatch batch=null;
		List<String> result= new ArrayList<String>();
		try { //交給相片資料類別來取出相片資料
			batch=requestPhotoInfos(t_requestPhotos);
			responses=batch.executeAndWait();
			boolean success;
			// Each photo is parsed in its own try, so one bad response only marks that id as
			// failed instead of aborting the rest.
			for(int i=0;i<t_requestPhotos.size();++i) {
				try {
					JSONArray jsonResponse=(JSONArray)responses.get(i).getGraphObject().getProperty("data");
					// Only the first row of each result is used.
					JSONObject jsonPhoto=jsonResponse.getJSONObject(0);
					cmsp.fbphotos.common.fb.model.FqlPhotoInfo photo=
						new cmsp.fbphotos.common.fb.model.FqlPhotoInfo(jsonPhoto);	
					String ownerId=jsonPhoto.getString("owner");
					String albumId=jsonPhoto.getString("album_object_id");
					success=Common.getDBHelper().opPhoto().InsertAndUpdate(ownerId, albumId,photo);
					if(Common.isDesignMode())
						Log.d(PackageUtil.TagName,
							String.format("%s:photoId=%s update=%s",className,photo.id,Boolean.toString(success)));
				} catch(Exception e) {
					result.add(t_requestPhotos.get(i));
				}
			}
		} catch(Exception e) {
			// A failure of the batch itself is rethrown and ends the loop in doInBackground.
			throw new RequestPhotoUserCommentException(fbLibrary.getMessage(batch,responses),e);
		}
		return result;
	}
	
	/**
	 * 要求相片資訊
	 */
	private RequestBatch requestPhotoInfos(List<String> t_requestPhotos){
		Session session= Session.getActiveSession();
		RequestBatch batch= new RequestBatch();
		
		Bundle params=null;
		String query;
		for(String id:t_requestPhotos){
			query=cmsp.fbphotos.common.fb.model.FqlPhotoInfo.Fqls.getPhotoFullByPhotoId(id);
			params = new Bundle();
		    params.putString("q", query);
		    batch.add(new Request(session, "fql", params, HttpMethod.GET));
		}
		return batch;
	}

	public interface IRequestPhotoUserComment {
		/**
		 * 取得好友間的評論資料
		 * @param userId 主體使用者識別碼
		 * @param friendId 評論好友
		 * @param photoIds 對評論好友的相片識別碼集
		 */
		public void onProgress(String userId,String friendId,List<String> photoIds);
		/**
		 * 執行完後回報狀態
		 * @param userId 主體使用者識別碼
		 * @param e 執行失敗狀態
		 */
		public void onCallBack(AsyncTask<?,?,?> task,String userId,Exception e);
	}

	/**
	 * super() gets no message, so the message is kept in its own field for getMessage, and the
	 * cause is attached with initCause.
	 */
	public class RequestPhotoUserCommentException extends Exception {

		private static final long serialVersionUID = -2815933772341351281L;
		private String message;
		
		
		@Override
		public String getMessage() {
			return message;
		}


		public RequestPhotoUserCommentException(String message) {
			super();
			this.message = message;
		}


		public RequestPhotoUserCommentException(String message, Throwable throwable) {
			super();
			this.message = message;
			super.initCause(throwable);
		}

	}
}
