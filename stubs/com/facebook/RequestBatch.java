// Stand-in for the Facebook SDK's com.facebook.RequestBatch.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public class RequestBatch extends ArrayList<Request> {
	private static final long serialVersionUID = 1L;

	/** One Response per request, in the same order; a failed request does not fail the others. */
	public List<Response> executeAndWait() {
		List<Response> responses = new ArrayList<Response>();
		// Requests go one by one, not as one batched call.
		for (Request request : this) responses.add(request.executeAndWait());
		return responses;
	}
}
