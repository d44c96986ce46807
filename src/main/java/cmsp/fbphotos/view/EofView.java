/*
 * Shows a single message line in a transparent strip. The app-based constructor inflates
 * layout_eof into this view and sets the given text. The XML constructor inflates nothing, so
 * txtEofString stays null there.
 */
package cmsp.fbphotos.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cmsp.fbphotos.R;
import cmsp.fbphotos.appMain;

public class EofView extends LinearLayout
{
	private TextView txtEofString;
	
	public EofView(appMain app, String message)
	{
		super(app.getApplicationContext());
		LayoutInflater inflater = (LayoutInflater) app.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.layout_eof, this);
		this.txtEofString = (TextView)view.findViewById(R.id.txtEofString);
		this.txtEofString.setText(message);
		
		// The transparent color lets the parent's background show through behind the message.
		this.setBackgroundColor(app.getResources().getColor(R.color.transparent));
	}
	
	public EofView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
	}
}
