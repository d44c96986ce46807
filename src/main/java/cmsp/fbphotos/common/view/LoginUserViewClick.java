/*
 * Shared click handler for LoginUserView: the delete button triggers onDeleteClick, and any other
 * clicked view triggers onLoginClick.
 */
package cmsp.fbphotos.common.view;

import android.view.View;

import cmsp.fbphotos.common.R;

class LoginUserViewClick implements View.OnClickListener
{
	final LoginUserView owner;

	LoginUserViewClick(LoginUserView view)
	{
		owner = view;
	}

	public void onClick(View v)
	{
		// With no events handler set, clicks are ignored.
		if (owner.events != null)
		{
			if (v.getId() == R.id.btnDelete)
			{
				owner.events.onDeleteClick(owner);
			}
			else
			{
				owner.events.onLoginClick(owner);
			}
		}
	}
}
