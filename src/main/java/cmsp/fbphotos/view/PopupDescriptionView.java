/*
 * Builds a full-screen popup once, from the popup_description layout, and reuses it for each
 * showWindow call. Each call fills the comment, title and description, hides any that are null or
 * empty, and shows the window centred over mainLayout. Dismissal is forwarded to
 * IEvents.onDismiss, and any exception from the listener is reported and swallowed.
 */
package cmsp.fbphotos.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cmsp.fbphotos.R;
import cmsp.fbphotos.appMain;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.exception.PopupCommentsViewException;
import cmsp.fbphotos.util.adTool;

/**
 * 彈出顯示文字試窗
 *
 */
public class PopupDescriptionView {
	
	appMain app;
	private LinearLayout adRow = null;
	private TextView txtComment, txtTitle, txtDescription;
	private CustomPopupWindow popText;
	private ViewGroup mainLayout;
	private View popupView;
	IEvents events = null;
	
	public PopupDescriptionView(appMain app, ViewGroup mainLayout, IEvents events) {
		this.app = app;
		this.mainLayout = mainLayout;
		this.events = events;
		
		LayoutInflater inflater = (LayoutInflater) app.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The parent supplies layout parameters, but attachToRoot is false because the popup
		// window hosts the view, not mainLayout.
		popupView = inflater.inflate(R.layout.popup_description, mainLayout, false);
		adRow = (LinearLayout) popupView.findViewById(R.id.ad_row);
		
		// The ad row is optional in the layout and is reset only when it is present.
		if (adRow != null) {
			adTool.resetAdView(app.getCurrentActivity(), adRow);
		}
			
		txtComment = (TextView) popupView.findViewById(R.id.txt_comment);
		txtTitle = (TextView) popupView.findViewById(R.id.txt_title);
		txtDescription = (TextView) popupView.findViewById(R.id.txt_description);
		
		popText =
			new CustomPopupWindow(
				popupView,
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT,
				this,
				app);

		// PopupWindow closes on outside taps and the back key only when it has a background, so an
		// empty drawable is set.
		popText.setBackgroundDrawable(new BitmapDrawable());
		popText.setOnDismissListener(onDismiss);
	}
	
	/**
	 * Field initializers run before the constructor body, so this listener already exists when the
	 * constructor registers it.
	 */
	private PopupWindow.OnDismissListener onDismiss = new PopupWindow.OnDismissListener() {

		@Override
		public void onDismiss() {
			try {
				if (events != null) {
					events.onDismiss();
				}
			} catch (Exception e) {
				exceptionTool.ignoreException(app, new PopupCommentsViewException(e), null, false);
			}
		}
	};
	
	/**
	 * 設定對話窗顯示内容
	 * @param comment		留言内容
	 * @param title			標題
	 * @param description	說明
	 * @return 顯示中的彈出視窗
	 */
	public CustomPopupWindow showWindow(String comment, String title, String description) {
		// Null and empty text both hide the view, so no blank gap is left.
		if (comment == null || comment.equals("")) {
			txtComment.setVisibility(View.GONE);
		} else {
			txtComment.setVisibility(View.VISIBLE);
			txtComment.setText(comment);
		}
		
		if (title == null || title.equals("")) {
			txtTitle.setVisibility(View.GONE);
		} else {
			txtTitle.setVisibility(View.VISIBLE);
			txtTitle.setText(title);
		}
		
		if (description == null || description.equals("")) {
			txtDescription.setVisibility(View.GONE);
		} else {
			txtDescription.setVisibility(View.VISIBLE);
			txtDescription.setText(description);
		}
		
		// Set before showAtLocation, because a PopupWindow applies focusability when it is shown.
		// The popup can then take key input such as back.
		popText.setFocusable(true);
		popText.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);
		
		return popText;
	}

	/**
	 * 彈出文字視窗事件
	 *
	 */
	public interface IEvents {
		public void onDismiss();
	}

}
