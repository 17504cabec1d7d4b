/*
 * Callback for a finished request: Action calls the final networkFinished, which passes the call
 * on to actionFinished on the thread that ran the request.
 */
package com.zenvetix.tonglou.network;

public abstract class IActionListener {
	public final void networkFinished(HttpRequest request, HttpResponse response){
		actionFinished(request, response);
	}

	public abstract void actionFinished(HttpRequest request,
			HttpResponse response);
}
