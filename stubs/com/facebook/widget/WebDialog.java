// Stand-in for the Facebook SDK's com.facebook.widget.WebDialog: show() posts the dialog's action through the Graph server stand-in.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;

public class WebDialog extends Dialog {
	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	public static class Builder {
		private final Context context;
		private final Session session;
		private final String action;
		final Bundle params;
		private OnCompleteListener listener;

		public Builder(Context context, Session session, String action, Bundle params) {
			this.context = context;
			this.session = session;
			this.action = action;
			this.params = params;
		}

		public Builder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			WebDialog dialog = new WebDialog(context, session, action, params);
			dialog.setOnCompleteListener(listener);
			return dialog;
		}
	}

	public static class FeedDialogBuilder extends Builder {
		public FeedDialogBuilder(Context context, Session session, Bundle params) {
			super(context, session, "feed", params);
		}

		public FeedDialogBuilder setFrom(String id) {
			params.putString("from", id);
			return this;
		}

		public FeedDialogBuilder setTo(String id) {
			params.putString("to", id);
			return this;
		}

		public FeedDialogBuilder setName(String name) {
			params.putString("name", name);
			return this;
		}

		public FeedDialogBuilder setCaption(String caption) {
			params.putString("caption", caption);
			return this;
		}

		public FeedDialogBuilder setDescription(String description) {
			params.putString("description", description);
			return this;
		}

		public FeedDialogBuilder setLink(String link) {
			params.putString("link", link);
			return this;
		}

		public FeedDialogBuilder setPicture(String picture) {
			params.putString("picture", picture);
			return this;
		}
	}

	private final Session session;
	private final String action;
	private final Bundle params;
	private OnCompleteListener listener;

	WebDialog(Context context, Session session, String action, Bundle params) {
		super(context);
		this.session = session;
		this.action = action;
		this.params = params;
	}

	public void setOnCompleteListener(OnCompleteListener listener) {
		this.listener = listener;
	}

	/** As if the user pressed Share: POST {to or me}/{action} with the params, reported to the listener with the post_id. */
	@Override
	public void show() {
		String to = params.getString("to");
		// Unlike the SDK's WebDialog, this never calls Dialog.show(), so no web page appears and
		// the user cannot cancel: the listener gets either the post's id or the request's error,
		// never a cancellation.
		Response response = new Request(session, (to != null ? to : "me") + "/" + action, params, HttpMethod.POST).executeAndWait();
		Bundle values = null;
		if (response.getError() == null) {
			values = new Bundle();
			values.putString("post_id", (String) response.getGraphObject().getProperty("id"));
		}
		if (listener != null) listener.onComplete(values, response.getError() == null ? null : response.getError().getException());
	}
}
