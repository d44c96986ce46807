/*
 * Shows each like as a row with the user's name and profile picture, and highlights the row of the
 * logged-in user. Unlike CommentsAdapter it reuses convertView, so every view the list hands back
 * must be a LikeLayoutView. Every row reports as disabled.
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
import cmsp.fbphotos.userSetting;
import cmsp.fbphotos.view.LikeLayoutView;

import java.util.List;

public class LikesAdapter extends BaseAdapter {

	private appMain app;
	private List<adLikeInfo> _likes;
	
	public LikesAdapter(appMain app, List<adLikeInfo>  _likes) {
		this.app = app;
		this._likes = _likes;
	}
	
	@Override
	public int getCount() {
		return _likes.size();
	}

	@Override
	public Object getItem(int position) {
		return _likes.get(position);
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
		LikeLayoutView view;
		// Set only when a new view is built, so layout params are applied once and recycled views
		// keep theirs.
		boolean viewTypeChanged = false;
		
		if(convertView != null) {
			// The cast throws if the list passes back a view of another type.
			view = (LikeLayoutView) convertView;
		} else {
			viewTypeChanged = true;
			view = new LikeLayoutView(app.getApplicationContext(), userSetting.getPictureScaleType());
		}
		
		adLikeInfo like = _likes.get(position);
		view.setUserName(like.name);
		
		// A missing or recycled image falls back to the default profile picture; otherwise gender
		// "male" picks the male background and anything else the female one.
		if (like.getImage() == null || like.getImage().isRecycled()) {
			image = ImageTool.getProfilePicture(app.getApplicationContext(), true);
			view.setImageBackcolor(app.getResources().getColor(R.color.item_imgbackcolor));
		} else {
			image = like.getImage();
			if (like.gender.equals("male"))
				view.setImageBackcolor(app.getResources().getColor(R.color.item_male_imgbackcolor));
			else
				view.setImageBackcolor(app.getResources().getColor(R.color.item_female_imgbackcolor));
		}
		view.setImage(image);
		// The row whose user_id equals the logged-in user's id gets the info background; all other
		// rows are reset to the neutral colour, which matters because views are reused.
		if(like.user_id.equals(Common.getFacebook().getLoginUser().getId()))
			view.setInfoBackcolor(app.getResources().getColor(R.color.item_info_imgbackcolor));
		else
			view.setInfoBackcolor(app.getResources().getColor(R.color.item_imgbackcolor));
		
		if(viewTypeChanged)
			view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		return view;
	}	
	
	
}
