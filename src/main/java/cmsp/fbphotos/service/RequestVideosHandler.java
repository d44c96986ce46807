/*
 * Handles, on the Handler's thread, the result of one RequestUserVideos request for a CheckPhotos
 * check, which it reaches through a weak reference so a pending message does not keep the check
 * alive. Each result is first removed from the check's shared fbTasks set under that set's lock. A
 * success (what 0) adds the user's new videos to the counters, refreshes the user's album and
 * photo info and may make the user incomeFriend. A failure (what 2) stores the result's exception
 * in asyncTaskEx. Both cases then call requestUsers() so the check moves on, and any exception
 * thrown on the way also lands in asyncTaskEx.
 */
package cmsp.fbphotos.service;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.dbTool;
import cmsp.fbphotos.common.thread.RequestUserVideos;
import cmsp.fbphotos.db.UpdateInfo;
import cmsp.fbphotos.db.dbUser;
import cmsp.fbphotos.db.enStateType;

import java.lang.ref.WeakReference;

class RequestVideosHandler extends Handler {
    WeakReference<CheckPhotos> main;

    RequestVideosHandler(CheckPhotos checkPhotos) {
        this.main = new WeakReference<>(checkPhotos);
    }

    @Override
    public void handleMessage(Message msg) {
        if (this.main != null) {
            try {
                if (this.main.get() != null && this.main.get().fbTasks != null) {
                    RequestUserVideos.Result result = (RequestUserVideos.Result) msg.obj;
                    synchronized (this.main.get().fbTasks) {
                        // remove returns false when the source was not in fbTasks; that is only
                        // logged, and only in design mode, so the result is still handled.
                        if (!this.main.get().fbTasks.remove(result.getSource()) && Common.isDesignMode()) {
                            Log.d("cmsp.fbphotos.service", String.format("%s:remove request video false", new Object[]{this.main.get().className}));
                        }
                    }
                    if (msg.what == 0) {
                        if (Common.isDesignMode() && result.getVideos().size() != 0) {
                            Log.d("cmsp.fbphotos.service", String.format("%s:request user:%s videos=%d", new Object[]{this.main.get().className, result.getUserId(), Integer.valueOf(result.getVideos().size())}));
                        }
                        if (result.getVideos().size() != 0) {
                            // The contains check keeps incomeUserIds free of duplicates when
                            // several results bring items for the same user.
                            if (!this.main.get().incomeUserIds.contains(result.getUserId())) {
                                this.main.get().incomeUserIds.add(result.getUserId());
                            }
                            for (UpdateInfo info : result.getVideos()) {
                                // Only AddNew entries raise videoCount; other enStateType values
                                // add nothing.
                                if (info.getType() == enStateType.AddNew) {
                                    this.main.get().videoCount++;
                                }
                            }
                        }
                        // This also holds for a user already in incomeUserIds, so such a user is
                        // counted and refreshed even when this result has no videos.
                        if (this.main.get().incomeUserIds.contains(result.getUserId())) {
                            dbTool.updateUserAlbumAndPhotoInfo(result.getUserId(), true);
                            this.main.get().userCount++;
                            dbUser user = Common.getDBHelper().opUser().getRow(result.getUserId());
                            // Prefer beloved friends, then the one with the most recent photo
                            if (this.main.get().incomeFriend == null) {
                                this.main.get().incomeFriend = user;
                            } else if (this.main.get().incomeFriend.getBeloved() == 0) {
                                // Example: the current pick is not beloved and its last photo date
                                // is 100. A beloved user replaces it whatever its date, and an
                                // unbeloved one replaces it only with a date above 100, such as
                                // 200. Once the pick is beloved, only a beloved user with a later
                                // date replaces it.
                                if (user.getBeloved() != 0) {
                                    this.main.get().incomeFriend = user;
                                } else if (user.getLastPhotoDate() > this.main.get().incomeFriend.getLastPhotoDate()) {
                                    this.main.get().incomeFriend = user;
                                }
                            } else if (user.getBeloved() != 0 && user.getLastPhotoDate() > this.main.get().incomeFriend.getLastPhotoDate()) {
                                this.main.get().incomeFriend = user;
                            }
                        }
                        if (Common.isDesignMode()) {
                            String exceptionMessage = "is null";
                            if (this.main.get().asyncTaskEx != null) {
                                exceptionMessage = this.main.get().asyncTaskEx.getMessage();
                            }
                            Log.d("cmsp.fbphotos.service", String.format("%s:currentInfo requestUserIds=%d fbTasks=%d,asyncTaskEx=%s", new Object[]{this.main.get().className, Integer.valueOf(this.main.get().requestUserIds.size()), Integer.valueOf(this.main.get().fbTasks.size()), exceptionMessage}));
                        }
                        // Called after every successful result, with or without videos, so the
                        // check goes on with the next request.
                        this.main.get().requestUsers();
                    } else if (msg.what == 2 && this.main != null && this.main.get() != null) {
                        // The failure is kept, not thrown, and the check still continues.
                        this.main.get().asyncTaskEx = result.getException();
                        this.main.get().requestUsers();
                    }
                }
            } catch (Exception exception) {
                // The nested try keeps a failure while storing the exception from escaping
                // handleMessage.
                try {
                    if (this.main != null && this.main.get() != null) {
                        this.main.get().asyncTaskEx = exception;
                    }
                } catch (Exception e) {
                }
            }
        }
    }
}
