package cmsp.fbphotos.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cmsp.fbphotos.R;
import cmsp.fbphotos.adapter.adPhotoListItem;
import cmsp.fbphotos.adapter.adUserCommentPhotoInfo;
import cmsp.fbphotos.appMain;
import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.dateTool;
import cmsp.fbphotos.common.view.CustomImageView;
import cmsp.fbphotos.common.view.IListImageInfo;
import cmsp.fbphotos.db.dbPhotoUserComment;
import cmsp.fbphotos.util.AnimTool;

import java.util.Calendar;

/**
 * Table-layout row that shows one photo's thumbnail, name, date, like and comment counts, and a
 * spinning refresh marker. It inflates its layout into itself. The one-argument constructor builds
 * a placeholder with "?" values and attaches no click handlers. The full constructor binds a photo
 * and routes taps on the comment, like and name rows to IEvents. setPhoto rebinds an existing row.
 * The AttributeSet constructor skips initView, so none of the child view fields are set on that
 * path.
 */
public class PhotoListItemView extends TableLayout implements ISelectView {
	
	adPhotoListItem photo;
	IEvents events;
	private appMain app;
	
	private View.OnClickListener onClick = new View.OnClickListener() {
		
		// Dispatches on the tapped row's id and does nothing when no IEvents listener is set. A
		// name tap is forwarded only when the name has non-blank text.
		public void onClick(View view) {
			int id = view.getId();

			if (events != null) {
				if (id == R.id.photo_list_row_comment) {
					events.onCommentClick(PhotoListItemView.this);
				} else if (id == R.id.photo_list_row_like) {
					events.onLikeClick(PhotoListItemView.this);
				} else if (id == R.id.photo_list_row_photo_name) {
					if (photo.getName() != null && !photo.getName().trim().equals("")) {
						events.onPhotoNameClick(PhotoListItemView.this);
					}
				}
			}
		}
	};

	private TableLayout pattern;
	private TableRow viewInfo;
	private CustomImageView imgPhoto;
	private TextView txtPhotoName;
	private TextView txtPhotoDate;
	private TextView txtCommentsCount;
	private TextView txtLikesCount;
	private ImageView imgRefreshing;
	private TableRow rowComment, rowLike, rowPhotoName;
	public final static int oneColumnInfoHeight = 56;
	    
	public adPhotoListItem getPhoto() {
		return photo;
	}

	public void setPhoto(adPhotoListItem photo) {
		this.photo = photo;
		
		setViewInfo();
		setViewImage();
	}

	/**
	 * Placeholder row: no photo or listener is attached, so this instance must not be bound
	 * through setViewInfo until setPhoto supplies a photo.
	 */
	public PhotoListItemView(appMain app) {
		super(app.getApplicationContext());
		
		this.app = app;
		
		initView(0);		
		
		Bitmap bmpPhotoDefault =
			Common.System.getResourceImage(app.getApplicationContext(), R.drawable.unknow);

		imgPhoto.setImageBitmap(bmpPhotoDefault);
		txtPhotoName.setText("unknown");
		txtPhotoDate.setTextColor(app.getResources().getColor(R.color.mistyrose));
		txtPhotoDate.setText("????/??/?? ??:??");
		txtLikesCount.setText("?");
		txtCommentsCount.setText("?");
		
		setBorderColor(this.app.getResources().getColor(R.color.mintcream));
		setRefreshing(false);
    }

    public PhotoListItemView(
			appMain app,
    		int fitMode,
			adPhotoListItem photo,
			IEvents events) {
    	
		super(app.getApplicationContext());
		
		this.app = app;
		this.photo = photo;
		this.events = events;
		
		initView(fitMode);
		
		setViewInfo();
		setViewImage();
		
		rowComment.setClickable(true);
		rowComment.setOnClickListener(onClick);
		rowLike.setClickable(true);
		rowLike.setOnClickListener(onClick);
		rowPhotoName.setClickable(true);
		rowPhotoName.setOnClickListener(onClick);
    }
    
    /**
     * Passing this as the root attaches the inflated children to the row itself. fitMode 0
     * letterboxes the thumbnail with FIT_CENTER; any other value fills and crops it with
     * CENTER_CROP.
     */
    private void initView(int fitMode) {
    	LayoutInflater inflater = 
    		(LayoutInflater) app.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		//使用 Inflater 載入版面作為目前 view 物件的內容
    	View inflateView = inflater.inflate(R.layout.ad_photo_list_row, this);
    	
    	pattern = (TableLayout) inflateView.findViewById(R.id.photo_list_row_pattern);
    	viewInfo = (TableRow) inflateView.findViewById(R.id.photo_list_table_info);
    	rowPhotoName = (TableRow) inflateView.findViewById(R.id.photo_list_row_photo_name);
    	rowComment = (TableRow) inflateView.findViewById(R.id.photo_list_row_comment);
    	rowLike = (TableRow) inflateView.findViewById(R.id.photo_list_row_like);
    	imgPhoto = (CustomImageView) inflateView.findViewById(R.id.photo_list_row_image_photo);
    	imgPhoto.setAppMain(app);
    	txtPhotoName = (TextView) inflateView.findViewById(R.id.photo_list_row_photo_label);
    	txtPhotoDate = (TextView) inflateView.findViewById(R.id.photo_list_row_date_label);
    	txtCommentsCount = (TextView) inflateView.findViewById(R.id.photo_list_row_comments_label);
    	txtLikesCount = (TextView) inflateView.findViewById(R.id.photo_list_row_likes_label);
    	imgRefreshing = (ImageView) inflateView.findViewById(R.id.photo_list_refreshing);
    	
    	if (fitMode == 0) {
    		imgPhoto.setScaleType(ImageView.ScaleType.FIT_CENTER);
    	} else {
    		imgPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
    	}
    }
    
    public PhotoListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	public IListImageInfo getInfo() {
		return photo;
	}
	
	public void setViewInfo() {
		// Expects a non-null name, since trim is called on it directly.
		txtPhotoName.setText(photo.getName().trim());
		
		Calendar calDate = photo.getLastDate();
		
		txtPhotoDate.setTextColor(cmsp.fbphotos.adapter.PackageUtil.getDateColor(app.getApplicationContext(), calDate));
		txtPhotoDate.setText(dateTool.getDayName(app, calDate));
		
		// A negative count means unknown and is shown as "?".
		if (photo.getLikeCount() >= 0) {
			txtLikesCount.setText(Integer.toString(photo.getLikeCount()));
		} else {
			txtLikesCount.setText("?");
		}

		String strCommentCount = "?";
		
		if (photo.getCommentCount() >= 0) {
			strCommentCount = Integer.toString(photo.getCommentCount());
		}
		
		// Photos carrying user-comment info show two figures. Example: 5 comments and an
		// after-count of 2 show "5/2"; an after-count of -1 shows "5/?".
		if (photo instanceof adUserCommentPhotoInfo) {
			dbPhotoUserComment userCommentInfo = ((adUserCommentPhotoInfo)photo).getCommentInfo();
			
			if (userCommentInfo.getAfterCommentsCount() >= 0) {
				strCommentCount = strCommentCount + "/" + userCommentInfo.getAfterCommentsCount();
			} else {
				strCommentCount = strCommentCount + "/?";
			}
		}
		
		txtCommentsCount.setText(strCommentCount);
		// The refresh marker follows the photo's own refreshing flag on every rebind.
		setRefreshing(photo.getRefreshing());
	}
	
	public void setViewImage() {
		Bitmap bmpPhoto = this.photo.getImage();
		
		// A null or recycled bitmap is replaced by the unknown drawable, so a recycled bitmap is
		// never drawn.
		if (bmpPhoto == null || bmpPhoto.isRecycled()) {
			bmpPhoto = 
				Common.System.getResourceImage(app.getApplicationContext(), R.drawable.unknow);
		}
		
		imgPhoto.setImageBitmap(bmpPhoto);
	}
	
	public void setBorderColor(int color) {
		pattern.setBackgroundColor(color);
	}
	
	public void setInfoBackColor(int color) {
		viewInfo.setBackgroundColor(color);
		// Requests a repaint of the info row so the new colour shows at once.
		viewInfo.invalidate();
	}
	
	public void setRefreshing(boolean isRefreshing) {
		Animation anim = imgRefreshing.getAnimation();
		
		if (isRefreshing) {
			if (imgRefreshing.getVisibility() == View.GONE) {
				imgRefreshing.setVisibility(View.VISIBLE);
			}
			
			// Starts the wait animation only when none is attached, so repeated calls do not
			// restart the spin.
			if (anim == null) {
				anim = AnimTool.getWaitAnimation();
				
				imgRefreshing.startAnimation(anim);
			}
		} else {
			if (anim != null) {
				// Animation.cancel exists only from API level 8; on older systems the clear calls
				// below stop it instead.
				if (Build.VERSION.SDK_INT >= 8) {
					anim.cancel();
				}
			}
			
			// Detaches and hides the marker so a rebound row does not keep spinning.
			imgRefreshing.clearAnimation();
			imgRefreshing.setAnimation(null);
			imgRefreshing.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	public interface IEvents {
		public void onCommentClick(PhotoListItemView sourceView);
		public void onLikeClick(PhotoListItemView sourceView);
		public void onPhotoNameClick(PhotoListItemView sourceView);
	}

}
