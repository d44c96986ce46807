/*
 * Shows one comment row with a profile image, user name, created date, likes count, a collapsible
 * message and an optional delete label. The constructor inflates layout_display_comment and wires
 * the message view and the delete label to two listener fields. The owner then pushes the display
 * values through the setters. The message's expand state is kept in the comment's More_Message
 * field, so the state is stored in the data object rather than the view.
 */
package cmsp.fbphotos.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cmsp.fbphotos.R;
import cmsp.fbphotos.adapter.adCommentInfo;
import cmsp.fbphotos.common.view.MultilineEllipseView;

public class CommentLayoutView extends TableLayout
{
	/**
	 * Lets the owner react to a tap on the delete label. The sender is this view, so the owner can
	 * reach the comment through getCommentInfo.
	 */
	public static interface IEvents
	{
		void onDeleteCommentClick(CommentLayoutView sender);
	}
	private static int MAX_LINES = 2;

	/**
	 * Converts a width of 300 at the 160-dpi baseline into pixels using the screen's horizontal
	 * density. For example, with an xdpi of 320 the result is 300 * 2 = 600.
	 */
	public static float getMinimumWidth(Configuration config, DisplayMetrics metrics)
	{
		float mms = 300;
		return mms * (metrics.xdpi / (float)160.0);
	}

	private ImageView imgProfiles;
	private TextView txtUserName;
	private TextView txtCreatedDate;
	private TextView txtLikesCount;
	private TableRow layInfo;
	private TextView txtDelete;
	private LinearLayout imgBackcolor;

	private MultilineEllipseView txtMessage;
	
	/**
	 * Must be non-null by the time the delete label is tapped, because the click handler calls it
	 * without a check.
	 */
	IEvents events;
	adCommentInfo comment;
	
	/**
	 * Only replaces the stored comment. Nothing on screen is redrawn, so the text setters must be
	 * called separately.
	 */
	public void setCommentInfo(adCommentInfo comment)
	{
		this.comment = comment;
	}
	
	public adCommentInfo getCommentInfo()
	{
		return this.comment;
	}
	
	
	/**
	 * comment must be non-null, because its More_Message is read below. The onDeleteClick and
	 * textEvents field initializers run right after super(context) and before this body, so both
	 * listeners exist when they are attached.
	 */
	public CommentLayoutView(Context context, int position, adCommentInfo comment, IEvents event)
	{
		super(context);
		this.comment = comment;
		this.events = event;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.layout_display_comment, this);
		//  find control
		imgProfiles = (ImageView)view.findViewById(R.id.imgProfiles_DisplayComment);
		txtUserName = (TextView)view.findViewById(R.id.txtUserName_DisplayComment);
		txtCreatedDate = (TextView)view.findViewById(R.id.txtCreated_DisplayComment);
		txtLikesCount = (TextView)view.findViewById(R.id.txtLikesCount_DisplayComment);
		txtMessage = (MultilineEllipseView)view.findViewById(R.id.txtMessage_DisplayComment);
		layInfo = (TableRow)view.findViewById(R.id.layInfo_DisplayComment);
		imgBackcolor = (LinearLayout)view.findViewById(R.id.imgBackcolor_DisplayComment);
			
		txtMessage.setClickable(true);
		// The saved more state is restored here, so a recreated row shows the message in the state
		// it last had, with MAX_LINES as the line limit.
		txtMessage.setMoreType(this.comment.More_Message).setMaxLines(MAX_LINES).setEvents(this.textEvents);

		txtDelete= (TextView)view.findViewById(R.id.txtDelete_DisplayComment);
		txtDelete.setClickable(true);
		txtDelete.setOnClickListener(onDeleteClick);
		
		// Position 0 fits the whole profile image, and every other position crops it to fill.
		if (position == 0)
			this.imgProfiles.setScaleType(ImageView.ScaleType.FIT_CENTER);
		else
			this.imgProfiles.setScaleType(ImageView.ScaleType.CENTER_CROP);
	}
	
	public CommentLayoutView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	
	public void setImage(Bitmap bitmap)
	{
		this.imgProfiles.setImageBitmap(bitmap);
	}
	
	public void setUserName(CharSequence name)
	{
		this.txtUserName.setText(name);
		this.txtUserName.invalidate();
	}
	
	public void setCreatedDateColor(int color)
	{
		this.txtCreatedDate.setTextColor(color);
		this.txtCreatedDate.invalidate();
	}
	
	public void setCreatedDate(CharSequence date)
	{
		this.txtCreatedDate.setText(date);
		this.txtCreatedDate.invalidate();
	}
	
	public void setLikesCount(CharSequence count)
	{
		this.txtLikesCount.setText(count);
		this.txtLikesCount.invalidate();
	}
	
	public void setMessage(String message)
	{
		// The new text goes to the ellipsizing view, and drawView runs before invalidate so the
		// redraw uses this message.
		this.txtMessage.setFullText(message).drawView();
		this.txtMessage.invalidate();
	}
	
	public void setInfoBackcolor(int color)
	{
		this.layInfo.setBackgroundColor(color);
	}
	
	public void setImageBackcolor(int color)
	{
		this.imgBackcolor.setBackgroundColor(color);
	}
	
	//delete
	public void enableDeleteButton(boolean visible)
	{
		// GONE removes the label's space from the row, whereas INVISIBLE would keep that space.
		if (visible) this.txtDelete.setVisibility(View.VISIBLE);
		else this.txtDelete.setVisibility(View.GONE);
	}
	
	private OnClickListener onDeleteClick = new OnClickListener()
	{
		public void onClick(View v)
		{
			events.onDeleteCommentClick(CommentLayoutView.this);
		}
	};
	
	//  Lays out the children once the view's size and position are assigned
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
	}
	
	//for text
	private MultilineEllipseView.IEvents textEvents = new MultilineEllipseView.IEvents()
	{
		public void onMoreChanged(MultilineEllipseView sender, int oldState, int newState)
		{
			// Writes the new state back into the comment, which is where the constructor reads it,
			// so the state outlives this view.
			comment.More_Message = newState;
		}
		
		//  Toggles the text between state 2 and state 3
		public void onMoreClick(MultilineEllipseView sender, int state)
		{
			// Any state other than 2, not only 3, switches to state 2.
			if (state == 2)
			{
				sender.drawView(3);
			}
			else
				sender.drawView(2);
		}
	};
}
