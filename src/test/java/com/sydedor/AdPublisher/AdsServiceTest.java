/*
 * Robolectric tests of AdsService and its install-reporting path. One test launches the app to get
 * the service intent it starts, then checks that the service registers receivers for WatchInstall
 * and package-added broadcasts and drops both on destroy. Another runs the whole path against a
 * local HTTP server: record a package and address, broadcast its install, then wait for the
 * worker's POST and for the broadcast built from the XML reply. The last test checks that replies
 * other than success return false, log an error and broadcast nothing.
 */
package com.sydedor.AdPublisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.lorlavik.muban.jianbuch.Launch;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import stub.LoopbackServer;

@RunWith(RobolectricTestRunner.class)
public class AdsServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Action handled by WatchInstallReceiver. It is used as a template, and new
	 * Intent(watchInstall) copies it before extras are added.
	 */
	private final Intent watchInstall = new Intent("com.sydedor.AdPublisher.WatchInstall");

	/**
	 * Package-added broadcast in the package: URI form, from which PackageAddedReceiver reads the
	 * name.
	 */
	private static Intent packageAdded(String packageName) {
		return new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName));
	}

	@Test
	public void theAppStartsItAndItRegistersBothReceiversUntilDestroyed() throws Exception {
		// The server only has to live through the launch; the service intent is checked after it
		// stops.
		LoopbackServer server = new LoopbackServer("2");
		try {
			Launch.open();
		} finally {
			server.stop();
		}
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(AdsService.class.getName(), started.getComponent().getClassName());
		// Created from the launcher's own intent, as the system would do on startService.
		ServiceController<AdsService> service = Robolectric.buildService(AdsService.class, started).create();
		assertTrue(service.get().onBind(started) instanceof ServiceBinder);
		// Registration must be in place once create has run and gone after destroy.
		assertTrue(shadowOf(app).hasReceiverForIntent(watchInstall));
		assertTrue(shadowOf(app).hasReceiverForIntent(packageAdded("com.example.ad")));
		service.destroy();
		assertFalse(shadowOf(app).hasReceiverForIntent(watchInstall));
		assertFalse(shadowOf(app).hasReceiverForIntent(packageAdded("com.example.ad")));
	}

	@Test
	public void anInstalledWatchedAppIsReportedAndTheAnswerBroadcast() throws Exception {
		final List<String> posted = new ArrayList<String>();
		// Port 0 lets the system choose a free port, which is then put into the feedback address.
		HttpServer feedback = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		feedback.createContext("/", exchange -> {
			posted.add(exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
			// The reply gives every field a distinct value, so a swapped extra would show up in
			// the checks below.
			byte[] body = ("<Response><Success>true</Success><AppID>7</AppID><CurrencyName>points</CurrencyName>"
					+ "<ReceiveAmount>6</ReceiveAmount><TotalAmount>9</TotalAmount><ServerOrderID>42</ServerOrderID></Response>").getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		feedback.start();
		try {
			Robolectric.buildService(AdsService.class).create();
			app.sendBroadcast(new Intent(watchInstall).putExtra("package_name", "com.example.ad")
					.putExtra("feedback_url", "http://127.0.0.1:" + feedback.getAddress().getPort() + "/activate"));
			// Not watched: nothing is cached for this package, so it must cause no POST.
			app.sendBroadcast(packageAdded("com.example.other"));
			app.sendBroadcast(packageAdded("com.example.ad"));
			// Delivers the queued broadcasts; the POST itself runs on the worker thread.
			shadowOf(Looper.getMainLooper()).idle();
			Intent answer = null;
			// Polls up to 200 × 50 ms, or 10 s, for the answer broadcast the service sends after
			// it handles the reply.
			for (int i = 0; i < 200 && answer == null; i++) {
				Thread.sleep(50);
				for (Intent sent : shadowOf(app).getBroadcastIntents()) {
					if ("com.sydedor.AdPublish.ActivityAdsApp".equals(sent.getAction())) {
						answer = sent;
					}
				}
			}
			// Exactly one request: a POST whose form body is package_name=com.example.ad, because
			// the other package was skipped.
			assertEquals("[POST package_name=com.example.ad]", posted.toString());
			// Each XML element maps to one extra: AppID to app_id, CurrencyName to currency_name,
			// ReceiveAmount to receive_amount, TotalAmount to total_amount, and ServerOrderID to
			// server_orderid.
			assertEquals("7", answer.getStringExtra("app_id"));
			assertEquals("points", answer.getStringExtra("currency_name"));
			assertEquals("6", answer.getStringExtra("receive_amount"));
			assertEquals("9", answer.getStringExtra("total_amount"));
			assertEquals("42", answer.getStringExtra("server_orderid"));
		} finally {
			feedback.stop(0);
		}
	}

	@Test
	public void answersOtherThanSuccessAreErrors() {
		AdsService service = Robolectric.buildService(AdsService.class).create().get();
		// Three failing replies: Success set to false, no Success element, and text that is not
		// XML.
		assertFalse(AdsService.handleFeedbackResponse(service, "<Response><Success>false</Success></Response>"));
		assertFalse(AdsService.handleFeedbackResponse(service, "<Response><Message>busy</Message></Response>"));
		assertFalse(AdsService.handleFeedbackResponse(service, "not xml"));
		List<ShadowLog.LogItem> errors = new ArrayList<ShadowLog.LogItem>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DTN.AdPublisher")) {
			if (item.type == android.util.Log.ERROR) {
				errors.add(item);
			}
		}
		// There are three errors, one per reply: the false reply is logged with its body, the
		// missing Success as a fixed message, and the non-XML text by XmlUtils.parse alone. So a
		// null Document adds no second error.
		assertEquals(3, errors.size());
		assertTrue(errors.get(0).msg.endsWith("<Success>false</Success></Response>"));
		assertEquals("ActivityFeedback server response error.", errors.get(1).msg);
		// None of the failing replies may cause a broadcast.
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
	}
}
