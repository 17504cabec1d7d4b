/*
 * Runs requests through Action, either on an asynchronous task or on the caller's thread. Both
 * paths first initialize ServerConfigManager with the request's context, because building the base
 * URL reads the server configuration.
 */
package com.zenvetix.tonglou.network;

import com.zenvetix.tonglou.app.CommonAsyncTask;
import com.zenvetix.tonglou.business.ServerConfigManager;

public class NetworkTask extends CommonAsyncTask<Action, Void, Void> {

	private NetworkTask(){
		
	}
	
	public static void execute(HttpRequest request, IActionListener listener) {
		ServerConfigManager.getInstance().init(request.getContext());
		Action action = new Action(request, listener);
		NetworkTask task = new NetworkTask();
		task.executeAsyncTask(action);
	}
	
	/**
	 * Blocks the calling thread and returns the response; it is null when a token-related code
	 * ends execution early.
	 */
	public static HttpResponse executeSync(HttpRequest request) {
		ServerConfigManager.getInstance().init(request.getContext());
		Action action = new Action(request, null);
		action.execute();
		return action.response;
	}

	@Override
	protected Void doInBackground(Action... actions) {
		for (Action action : actions)
			action.execute();
		return null;
	}
}
