/*
 * TextView that ellipsizes at the end and tells a listener, on the next layout after a text or
 * maxLines change, whether the text was cut. onTextChanged and setMaxLines set textReset, and
 * onLayout clears it once a layout exists, so later layouts without changes report nothing.
 */
package cmsp.fbphotos.common.view;

import android.content.Context;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class MultilineEllipse extends TextView {

	public interface ResetTextListener {
		void finished(boolean isNeedShowMore, int maxLines);
	}

	private ResetTextListener onResetTextListener = null;
	/* 文字或行數變更後,待下一次排版完成時通知 */
	private boolean textReset = true;

	public MultilineEllipse(Context context, AttributeSet attrs) {
		super(context, attrs);
		setEllipsize(TextUtils.TruncateAt.END);
	}

	public void setOnResetTextListener(ResetTextListener listener) {
		this.onResetTextListener = listener;
	}

	@Override
	public void setMaxLines(int maxLines) {
		textReset = true;
		super.setMaxLines(maxLines);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		textReset = true;
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		Layout layout = getLayout();
		if (textReset && layout != null) {
			textReset = false;
			// A layout may stop at maxLines, so the code also checks for an ellipsis on the last
			// line; for example, 5 lines of text under maxLines 3 trips one check or the other.
			// lines > 0 avoids getEllipsisCount(-1).
			int lines = layout.getLineCount();
			// 超過 maxLines 被截斷(最後一行以 ... 結尾)時需要顯示 More
			boolean isNeedShowMore = lines > 0
					&& (lines > getMaxLines() || layout.getEllipsisCount(lines - 1) > 0);
			if (onResetTextListener != null)
				onResetTextListener.finished(isNeedShowMore, getMaxLines());
		}
	}
}
