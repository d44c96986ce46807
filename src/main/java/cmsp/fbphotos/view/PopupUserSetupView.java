/*
 * Shows a centred popup where the user picks one of three beloved levels (0, 1 or 2) for a user
 * ID, and reports the result through IEvents when the popup closes. The constructor inflates the
 * layout, wires the three images and the OK and Cancel buttons, and builds the PopupWindow.
 * showWindow then records the user and the starting level and shows the window. Tapping an image
 * changes only newBeloved and the highlight. OK saves the choice to the database and sets
 * confirmed. Every way of closing ends in onDismiss, which rolls back an unconfirmed choice before
 * calling the listener.
 */
package cmsp.fbphotos.view;

import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cmsp.fbphotos.R;
import cmsp.fbphotos.appMain;
import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.exception.PopupUserSetupViewException;

/**
 * 選單
 */
public class PopupUserSetupView {
	private OnClickListener onImageFavoriteClick;
	private OnClickListener onOkClick;
	private OnClickListener onCancelClick;
	/**
	 * Popup size in dp; the constructor converts it to pixels with the current activity's display
	 * metrics before building the window.
	 */
	final int POP_WIDTH = 240;
	final int POP_HEIGHT = 200;
	private PopupWindow.OnDismissListener onDismiss;
	private View popupView;
	private Button btnOk;
	private Button btnCancel;
	private ImageView imgFavorite0;
	private ImageView imgFavorite1;
	private ImageView imgFavorite2;
	PopupWindow popSetup;
	private ViewGroup mainLayout;
	appMain app;
	String userId;
	IEvents events = null;
	/**
	 * Level passed to showWindow; onDismiss and Cancel restore newBeloved from this when nothing
	 * was confirmed.
	 */
	int oldBeloved;
	/**
	 * Pending selection, changed by image taps and sent as the new value to IEvents.onDismiss.
	 */
	int newBeloved;
	/**
	 * Set only by a successful OK; onDismiss reads it to decide whether to keep newBeloved.
	 */
	boolean confirmed;

	public PopupUserSetupView(appMain app, ViewGroup mainLayout, IEvents events) {
		this.app = app;
		this.mainLayout = mainLayout;
		this.events = events;
		onImageFavoriteClick = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Any view other than the first two images selects level 2, so this listener must
				// stay attached only to the three favourite images.
				if (v.getId() == R.id.imgFavorite0) {
					newBeloved = 0;
				} else if (v.getId() == R.id.imgFavorite1) {
					newBeloved = 1;
				} else {
					newBeloved = 2;
				}
				switchBeloveImage(newBeloved);

			}
		};
		onOkClick = new OnClickListener() {
			
			@Override
			public void onClick(View b) {
				// If the database update throws, confirmed stays false and dismiss is skipped, so
				// the popup stays open and the exception goes to ignoreException.
				try {
					// 設定至 Database
					Common.getDBHelper()
							.opUser()
							.UpdateUserBelovedFlag(userId, newBeloved);
					// Must be set before dismiss so that onDismiss keeps the chosen level instead
					// of rolling it back.
					confirmed = true;
					// 自動移除，關閉時通知 Parent User ID&Beloved Flag
					
					popSetup.dismiss();
					popSetup = null;
				} catch (Exception exception) {
					exceptionTool.ignoreException(PopupUserSetupView.this.app, new PopupUserSetupViewException(
							exception), null, false);
				}
				
			}
		};
		onCancelClick = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				newBeloved = oldBeloved;
				// 自動移除
				popSetup.dismiss();
				popSetup = null;

			}
		};
		onDismiss = new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				try {
					// Example: started at 1, user taps the third image (new 2), then closes
					// without OK, so new is reset to 1 and the listener receives (userId, 1, 1).
					if (!confirmed) {
						newBeloved = oldBeloved;
					}
					if (PopupUserSetupView.this.events != null){
						PopupUserSetupView.this.events.onDismiss(userId, oldBeloved, newBeloved);
					}
					
				} catch (Exception exception) {
					exceptionTool.ignoreException(PopupUserSetupView.this.app, new PopupUserSetupViewException(
							exception), null, false);
				}

			}
		};
		// Deploy

		LayoutInflater layoutInflater = (LayoutInflater) app.getSystemService(app.LAYOUT_INFLATER_SERVICE);
		// View
		popupView = layoutInflater.inflate(R.layout.popup_user_layout, mainLayout, false);

		// Button
		btnOk = (Button) popupView.findViewById(R.id.btnOk);
		btnCancel = (Button) popupView.findViewById(R.id.btnCancel);
		// Favorite
		imgFavorite0 = (ImageView) popupView.findViewById(R.id.imgFavorite0);
		imgFavorite1 = (ImageView) popupView.findViewById(R.id.imgFavorite1);
		imgFavorite2 = (ImageView) popupView.findViewById(R.id.imgFavorite2);
		// Event Attach
		btnOk.setOnClickListener(onOkClick);
		btnCancel.setOnClickListener(onCancelClick);
		imgFavorite0.setOnClickListener(onImageFavoriteClick);
		imgFavorite1.setOnClickListener(onImageFavoriteClick);
		imgFavorite2.setOnClickListener(onImageFavoriteClick);
		// PopupWindows
		DisplayMetrics dMetrics = app.getCurrentActivity()
				.getDisplayMetrics();
		int WD = Common.System.converDpToPixel(POP_WIDTH, dMetrics);
		int HD = Common.System.converDpToPixel(POP_HEIGHT, dMetrics);

		popSetup = new PopupWindow(popupView, WD, HD);
		popSetup.setFocusable(true);
		// A non-null background together with focus lets an outside touch or the Back key close
		// the window; those paths also go through onDismiss.
		popSetup.setBackgroundDrawable(new BitmapDrawable());
		popSetup.setOnDismissListener(onDismiss);
	}

	/**
	 * Needs popSetup to still exist, because OK and Cancel set it to null after dismissing.
	 * Returns the shown window to the caller.
	 */
	public PopupWindow showWindow(String userId, int beloved) {
		this.userId = userId;
		this.oldBeloved = beloved;
		this.newBeloved = beloved;
		switchBeloveImage(beloved);
		popSetup.showAtLocation(mainLayout, Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL, 0, 0);

		return popSetup;
	}
	/**
	 * 切換圖示無追蹤/積極追蹤/精靈追蹤
	 * 
	 * @param beloved
	 *            0:無追蹤,1:積極追蹤,2:精靈追蹤
	 */
	final void switchBeloveImage(int beloved) {
		// Exactly one image gets the tag background; any value other than 0 or 1 highlights the
		// third image.
		if (beloved == 0) {
			imgFavorite0.setBackgroundDrawable(app.getResources().getDrawable(R.drawable.tag));
			imgFavorite1.setBackgroundDrawable(null);
			imgFavorite2.setBackgroundDrawable(null);
		} else if (beloved == 1) {
			imgFavorite0.setBackgroundDrawable(null);
			imgFavorite1.setBackgroundDrawable(app.getResources().getDrawable(R.drawable.tag));
			imgFavorite2.setBackgroundDrawable(null);
		} else {
			imgFavorite0.setBackgroundDrawable(null);
			imgFavorite1.setBackgroundDrawable(null);
			imgFavorite2.setBackgroundDrawable(app.getResources().getDrawable(R.drawable.tag));
		}
	}
	/**
	 * 事件處理程式
	 *
	 */
	public static interface IEvents {
		/**
		 * oldBeloved equals newBeloved whenever the popup closed without a confirmed OK.
		 */
		void onDismiss(String userId, int oldBeloved, int newBeloved);
	}
}
