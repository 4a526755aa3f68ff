/*
 * Tests the HTTP client wrapper. A post made from a worker thread must report start, success and
 * finish, in that order and on the main looper, carrying the server's JSON reply. A get to a port
 * with nothing listening must report failure and then finish.
 */
package com.example.qebb.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.example.qebb.AppTestBase;
import com.example.qebb.base.BaseApplication;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.RequestParams;

import org.junit.Test;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

public class RequstClientTest extends AppTestBase {

	/** Records what the handler hands on, and on which thread. */
	private static class Recorder extends LoadDatahandler {
		final List<String> calls = new ArrayList<String>();
		String body, error;
		/**
		 * It starts true and is and-ed with each callback's thread check, so a single callback off
		 * the main looper leaves it false for good.
		 */
		boolean onMain = true;

		private void note(String call) {
			calls.add(call);
			onMain &= Looper.myLooper() == Looper.getMainLooper();
		}
		@Override public void onStart() { note("start"); }
		@Override public void onSuccess(String result) { note("success"); body = result; }
		@Override public void onFailure(String e, String content) { note("failure"); error = e; }
		@Override public void onFinish() { note("finish"); }
	}

	@Test
	public void replyFromWorkerThreadArrivesOnMainThread() throws Exception {
		final Recorder recorder = new Recorder();
		final RequestParams params = new RequestParams();
		params.put("email", "ann@mail.example");
		params.put("nickname", "ann");
		params.put("password", "secret1");
		final String url = new BaseApplication().getUri("/UserOauth/register");
		Thread worker = new Thread(new Runnable() {
			public void run() {
				// The response handler gets a null context here and must still pass every callback
				// on to the recorder.
				RequstClient.post(url, params, new LoadCacheResponseLoginouthandler(null, recorder));
			}
		});
		worker.start();
		// Joining waits only for post to return, not for the reply, so the test then idles until
		// finish is recorded.
		worker.join();
		idleUntil(() -> recorder.calls.contains("finish"));
		// Comparing the whole list checks both the order and that no failure was reported.
		assertEquals("[start, success, finish]", recorder.calls.toString());
		assertTrue(recorder.onMain);
		JsonObject reply = JsonParser.parseString(recorder.body).getAsJsonObject();
		// A code of "1" in the reply marks the registration as accepted, and the store must now
		// hold the new user.
		assertEquals("1", reply.get("code").getAsString());
		assertNotNull(server.store.userByEmail("ann@mail.example"));
	}

	@Test
	public void unreachableAddressEndsInFailure() throws Exception {
		int port;
		// Binding port 0 picks a free local port, and closing the socket at once leaves nothing
		// listening there for the request.
		try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
		Recorder recorder = new Recorder();
		RequstClient.get("http://127.0.0.1:" + port + "//Settings/get_version?", new RequestParams(),
				new LoadCacheResponseLoginouthandler(context(), recorder));
		idleUntil(() -> recorder.calls.contains("finish"));
		assertTrue(recorder.calls.contains("failure"));
		assertNotNull(recorder.error);
	}
}
