/*
 * Processes results posted by RequestLastShare threads on the thread that owns this Handler. It
 * removes the finished thread from fbTasks and reports the user's post id or error through
 * receiveShareNotify. It then either starts more queued users via requestUsersLastShare or, once
 * the queue and fbTasks are both empty, calls finishedNotify. msg.what 0 is success and 2 is
 * failure; any other value only removes the task. The owner is held weakly, so once it is
 * collected, messages are logged as ignored and dropped.
 */
package cmsp.fbphotos.common.fb.library;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.dbTool;
import cmsp.fbphotos.common.exception.DebugRequestUsersLastShareException;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.thread.RequestLastShare;

import java.lang.ref.WeakReference;

/**
 * 接收RequestLastShare執行緒送回的結果, 在Handler所在的執行緒處理
 */
class RequestLastShareHandler extends Handler
{
	//有使用到WeakReference表示有機會回收RequestUsersLastShare
	WeakReference<RequestUsersLastShare> main;
	RequestLastShareHandler(RequestUsersLastShare main)
	{
		this.main = new WeakReference<RequestUsersLastShare>(main);
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		// A collected owner has nobody to report to, so the message is only logged.
		if((main == null) || (main.get() == null))
		{
			exceptionTool.ignoreException(null, new DebugRequestUsersLastShareException("$main is null$"), null, false);
			return;
		}
		
		// Without a task list there is nothing to remove the source from, so the message is
		// dropped.
		if(main.get().fbTasks == null)
			return;
		
		try
		{
			RequestLastShare.Result result = (RequestLastShare.Result) msg.obj;
			// Locks the same list that requestUsersLastShare locks when adding threads; removing
			// the source first frees a connection slot so the refill below can start another
			// queued user.
			synchronized (main.get().fbTasks)
			{
				main.get().fbTasks.remove(result.getSource());
			}
			//所有執行完畢的事件交由主執行緒處理
			switch (msg.what)
			{
				// 完成
				case 0:
					if(Common.isDesignMode())
						Log.d("cmsp.fbphotos.common.fb.library", String.format("%s:requestLastShare user:%s postId=%s", RequestUsersLastShare.className, result.getUserId(), result.getPostId()));
					// Stored share info is updated only when a post id came back; the listener is
					// notified either way, possibly with a null post id.
					if(result.getPostId() != null)// 更新使用者最後分享資訊
						dbTool.updateUserShareInfo(result.getUserId(), true);
					
					// 通知使用者收到lastShare
					if ((main != null) && (main.get() != null))
					{
						if (main.get().receiveShareNotify != null)
							main.get().receiveShareNotify.onReceive(result.getUserId(), result.getPostId(), null);
					}

					// Queued users come first: while any remain, they are started and
					// finishedNotify waits. It fires only when the queue and running threads are
					// both empty, e.g. when the last of three running threads finishes with
					// nothing queued.
					if (main.get().requestUserSharedIds.size() != 0)
						main.get().requestUsersLastShare();
					else
					{
						if (main.get().fbTasks.size() == 0)
						{ // 全部都做完
							Log.d("cmsp.fbphotos.common.fb.library", String.format("%s:requestLastShare finished", RequestUsersLastShare.className));
							// 判斷是否有回報給使用者
							if (main.get().finishedNotify != null)
								main.get().finishedNotify.onCallBack(null);
						}
					}
					break;

				// 發生錯誤
				case 2:
					// Same refill-or-finish rule as on success, but the listener also receives the
					// thread's exception.
					if ((main != null) && (main.get() != null))
					{
						if (main.get().receiveShareNotify != null)
							main.get().receiveShareNotify.onReceive(result.getUserId(), result.getPostId(), result.getException());
						if (main.get().requestUserSharedIds.size() != 0)
							main.get().requestUsersLastShare();
						else if ((main.get().fbTasks.size() == 0) && (main.get().finishedNotify != null))
							main.get().finishedNotify.onCallBack(null);
					}
					else
						exceptionTool.ignoreException(null, new DebugRequestUsersLastShareException("$main is null$", result.getException()), null, false);
					break;
			}
		}
		catch (Exception ex)
		{
			// Any exception raised while processing, such as a ClassCastException when msg.obj is
			// not a Result, goes to finishedNotify instead of being rethrown.
			if ((main != null) && (main.get() != null))
			{
				// 判斷是否有回報給使用者
				if (main.get().finishedNotify != null)
					main.get().finishedNotify.onCallBack(ex);
			}
			else
				exceptionTool.ignoreException(null, new DebugRequestUsersLastShareException("$main is null$", ex), null, false);
		}
	};
}
