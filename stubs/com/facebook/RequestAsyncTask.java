// Stand-in for the Facebook SDK's com.facebook.RequestAsyncTask.
package com.facebook;

import android.os.AsyncTask;

import java.util.Arrays;
import java.util.List;

public class RequestAsyncTask extends AsyncTask<Void, Void, List<Response>> {
	private final RequestBatch requests = new RequestBatch();

	public RequestAsyncTask(Request... requests) {
		this.requests.addAll(Arrays.asList(requests));
	}

	@Override
	protected List<Response> doInBackground(Void... params) {
		// Requests go one by one, not as Facebook's single batched call.
		return requests.executeAndWait();
	}

	/** The requests' callbacks run on the main thread. */
	@Override
	protected void onPostExecute(List<Response> responses) {
		for (int i = 0; i < responses.size(); i++) {
			if (requests.get(i).callback != null) requests.get(i).callback.onCompleted(responses.get(i));
		}
	}
}
