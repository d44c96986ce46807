/*
 * Shows a block of text with either a More button or a Collapse button beneath it, inflated from
 * view_multiline_ellipse. Callers chain setFullText, setMaxLines and optionally setMoreType, then
 * call drawView, which applies a line limit to txtContext and then sets the text. txtContext
 * answers through onResetTextListener with whether the text still needs a More button. That
 * callback moves moreType through its states, shows at most one button and reports any change to
 * IEvents. Button clicks only report the requested type to IEvents, and nothing here redraws on a
 * click.
 */
package cmsp.fbphotos.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.R;

public class MultilineEllipseView extends LinearLayout {

	final String className = this.getClass().getSimpleName();

	MultilineEllipse txtContext;
	Button btnMore;
	Button btnCollapse;
	/**
	 * Starts as Unknown so that the first layout result decides between More and None; see
	 * onResetTextListener.
	 */
	int moreType = MoreType.Unknown;
	/**
	 * With this default, drawView applies no line limit unless setMaxLines is called.
	 */
	int maxLines = Integer.MAX_VALUE;

	public MultilineEllipseView(Context context) {
		super(context);
		createViews(context);
	}

	public MultilineEllipseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		createViews(context);
	}

	private String fullText;

	/**
	 * Values held in moreType and passed to drawView and to both IEvents methods.
	 */
	public class MoreType {
		public static final int Unknown = 0;
		public static final int None = 1;
		public static final int More = 2;
		public static final int Collapse = 3;
	}

	public MultilineEllipseView setFontSize(float fontSize) {
		txtContext.setTextSize(fontSize);
		btnMore.setTextSize(fontSize);
		btnCollapse.setTextSize(fontSize);
		return this;
	}

	public interface IEvents {
		void onMoreChanged(MultilineEllipseView sender, int beforeType, int afterType);

		void onMoreClick(MultilineEllipseView sender, int lastMoreType);
	}

	IEvents events = null;

	public MultilineEllipseView setEvents(IEvents events) {
		this.events = events;
		return this;
	}

	public MultilineEllipseView setFullText(String fullText) {
		this.fullText = fullText;
		return this;
	}

	/**
	 * Set the maximum number of lines display
	 */
	public MultilineEllipseView setMaxLines(int maxLines) {
		this.maxLines = maxLines;
		return this;
	}

	public MultilineEllipseView setMoreType(int moreType) {
		this.moreType = moreType;
		return this;
	}

	private void createViews(Context context) {
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rootView = layoutInflater.inflate(R.layout.view_multiline_ellipse, this);

		txtContext = (MultilineEllipse) rootView.findViewById(R.id.txtContext);
		txtContext.setMaxLines(Integer.MAX_VALUE);
		txtContext.setOnResetTextListener(onResetTextListener);

		btnMore = (Button) rootView.findViewById(R.id.btnMore);
		btnMore.setOnClickListener(onMoreClick);
		btnMore.setFocusable(false);
		btnMore.setClickable(true);

		btnCollapse = (Button) rootView.findViewById(R.id.btnCollapse);
		btnCollapse.setOnClickListener(onMoreClick);
		btnCollapse.setFocusable(false);
		btnCollapse.setClickable(true);
	}

	public void drawView() {
		drawView(moreType);
	}

	/**
	 * Collapse shows the whole text; every other type, including Unknown and None, uses maxLines.
	 * The limit is set before the text, so it applies to this text.
	 */
	public void drawView(int moreType) {
		if (moreType == MoreType.Collapse) {
			txtContext.setMaxLines(Integer.MAX_VALUE);
		} else {
			txtContext.setMaxLines(maxLines);
		}
		txtContext.setText(fullText);
	}

	private MultilineEllipse.ResetTextListener onResetTextListener = new MultilineEllipse.ResetTextListener() {
		@Override
		public void finished(boolean isNeedShowMore, int maxLines) {
			int lastMoreType = moreType;
			// Unknown becomes More or None on the first result, and None is then never changed
			// here; More and Collapse toggle on isNeedShowMore. Example: after drawView(Collapse)
			// the text has no limit, isNeedShowMore is false, so moreType becomes Collapse and the
			// Collapse button shows.
			if (moreType == MoreType.Unknown) {
				if (isNeedShowMore)
					moreType = MoreType.More;
				else
					moreType = MoreType.None;
			} else if (moreType != MoreType.None) {
				if (isNeedShowMore)
					moreType = MoreType.More;
				else
					moreType = MoreType.Collapse;
			}

			if (Common.isDesignMode())
				Log.d("cmsp.fbphotos.common.view",
						String.format("%s:onResetTextListener moreType=%d->%d,maxLines=%d,ellipsized=%s,text=%s",
								className, lastMoreType, moreType, maxLines, Boolean.toString(isNeedShowMore),
								txtContext.getText()));

			if (moreType == MoreType.More) {
				btnMore.setVisibility(View.VISIBLE);
				btnCollapse.setVisibility(View.GONE);
			} else if (moreType == MoreType.Collapse) {
				btnMore.setVisibility(View.GONE);
				btnCollapse.setVisibility(View.VISIBLE);
			} else {
				btnMore.setVisibility(View.GONE);
				btnCollapse.setVisibility(View.GONE);
			}

			// Listeners hear only real transitions, such as Unknown to More, not repeats of the
			// same type.
			if (lastMoreType != moreType) {
				if (events != null)
					events.onMoreChanged(MultilineEllipseView.this, lastMoreType, moreType);
			}
		}
	};

	private View.OnClickListener onMoreClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (Common.isDesignMode())
				Log.d("cmsp.fbphotos.common.view",
						String.format("%s:onMoreClick moreType=%d,maxLines=%d,text=%s", className, moreType,
								maxLines, txtContext.getText()));
			
			// The clicked button decides which type is reported, More or Collapse; moreType itself
			// is left unchanged.
			if (events != null) {
				if (v.getId() == R.id.btnMore) {
					events.onMoreClick(MultilineEllipseView.this, MoreType.More);
				} else if (v.getId() == R.id.btnCollapse) {
					events.onMoreClick(MultilineEllipseView.this, MoreType.Collapse);
				}
			}
		}
	};

}
