/*
 * Builds one row per comment, filling in the author's name, profile image, likes count, creation
 * date and message. The delete button is enabled only on comments whose author id equals the
 * logged-in user's id. Delete clicks from every row go to the shared itemEvents listener, which
 * passes them on to the IEvents object given to the constructor. All rows report as disabled, and
 * getView creates a new CommentLayoutView on every call instead of reusing convertView.
 */
package cmsp.fbphotos.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import cmsp.fbphotos.R;
import cmsp.fbphotos.appMain;
import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.ImageTool;
import cmsp.fbphotos.common.dateTool;
import cmsp.fbphotos.userSetting;
import cmsp.fbphotos.view.CommentLayoutView;

import java.util.List;

public class CommentsAdapter extends BaseAdapter {
	public interface IEvents {
		void onDeleteCommentClick(CommentLayoutView v);
	}
	
	private appMain app;
	private List<adCommentInfo> comments;
	/**
	 * A single listener is shared by all rows; the null check lets the adapter be created without
	 * an IEvents handler.
	 */
	private CommentLayoutView.IEvents itemEvents = new CommentLayoutView.IEvents() {
		@Override
		public void onDeleteCommentClick(CommentLayoutView view) {
			if (adapterEvents != null) 
				adapterEvents.onDeleteCommentClick(view);
		}
	};
	
	IEvents adapterEvents;
	
	public CommentsAdapter(appMain app, List<adCommentInfo> items, IEvents adapterEvents) {
		this.app = app;
		this.comments = items;
		this.adapterEvents = adapterEvents;
	}
	
	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		Bitmap image;
		CommentLayoutView view;
		adCommentInfo comment = comments.get(position);
		
		// A new view is created on each call and convertView is ignored, so scrolling always
		// allocates fresh rows.
		view = new CommentLayoutView(app.getApplicationContext(), userSetting.getPictureScaleType(), comment, itemEvents);
		view.setUserName(comment.fromName);
		// A missing or recycled bitmap is replaced by the default profile picture on the neutral
		// background; otherwise fromGender "male" picks the male colour and any other value picks
		// the female colour.
		if (comment.getImage() == null || comment.getImage().isRecycled()) {
			image = ImageTool.getProfilePicture(app.getApplicationContext(), true);
			view.setImageBackcolor(app.getResources().getColor(R.color.item_imgbackcolor));
		} else {
			image = comment.getImage();
			if (comment.fromGender.equals("male"))
				view.setImageBackcolor(app.getResources().getColor(R.color.item_male_imgbackcolor));
			else
				view.setImageBackcolor(app.getResources().getColor(R.color.item_female_imgbackcolor));
		}
		view.setImage(image);
		view.setLikesCount(Integer.toString(comment.likeCount));
		// Without a creation time, the date shows the "--/--/-- --:--" placeholder in a fixed
		// colour.
		if(comment.getCreatedTime() != null) {
			view.setCreatedDateColor(PackageUtil.getDateColor(app.getApplicationContext(), comment.getCreatedTime()));
			view.setCreatedDate(dateTool.getDayName(app, comment.getCreatedTime()));
		} else {
			view.setCreatedDateColor(app.getResources().getColor(R.color.picture_color_orderdaybe));
			view.setCreatedDate("--/--/-- --:--");
		}
		view.setMessage(comment.message);
		
		// Only the logged-in user's own comments get the highlighted info background and an
		// enabled delete button.
		if(comment.fromId.equals(Common.getFacebook().getLoginUser().getId())) {
			view.setInfoBackcolor(app.getResources().getColor(R.color.item_info_imgbackcolor));
			view.enableDeleteButton(true);
		}else {
			view.setInfoBackcolor(app.getResources().getColor(R.color.item_imgbackcolor));
			view.enableDeleteButton(false);
		}
		
		view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
		return view;
	}
}
