/*
 * Posts install activations to feedback addresses on a daemon thread of their own, so the network
 * calls stay off the caller's thread. report queues a package name and address pair. run takes the
 * pairs in arrival order, POSTs the package name as a UTF-8 form field to the address, and passes
 * the reply body to AdsService.handleFeedbackResponse along with the owning service. Nothing is
 * sent until the thread is started.
 */
package com.sydedor.AdPublisher;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

// 后台线程：向反馈地址POST应用的激活，并把服务器的响应交给AdsService
public class BackgroundWorkerThread extends Thread {
	private AdsService service;
	/**
	 * Each entry is {packageName, feedbackUrl}; the queue has no practical bound, so report does
	 * not block.
	 */
	private BlockingQueue<String[]> activations = new LinkedBlockingQueue<String[]>();

	public BackgroundWorkerThread(AdsService service) {
		this.service = service;
		// Daemon, so this endless loop does not keep the JVM alive on exit.
		setDaemon(true);
	}

	void report(String packageName, String feedbackUrl) {
		activations.add(new String[] { packageName, feedbackUrl });
	}

	@Override
	public void run() {
		while (true) {
			String[] activation;
			try {
				// Blocks until report queues a pair; an interrupt is the only way out of the loop.
				activation = activations.take();
			} catch (InterruptedException e) {
				return;
			}
			// New parameters for each request: 8000 ms to connect, then 8000 ms of socket silence
			// before a read fails.
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 8000);
			HttpConnectionParams.setSoTimeout(httpParameters, 8000);
			try {
				HttpPost request = new HttpPost(activation[1]);
				List<NameValuePair> form = new ArrayList<NameValuePair>();
				form.add(new BasicNameValuePair("package_name", activation[0]));
				request.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
				HttpResponse response = new DefaultHttpClient(httpParameters).execute(request);
				AdsService.handleFeedbackResponse(this.service, EntityUtils.toString(response.getEntity(), "UTF-8"));
			} catch (Exception e) {
				// Any failure is logged and the pair is dropped, not retried: a bad address, a
				// timeout, an unreadable body, or an exception thrown while the reply is handled.
				AdLogger.error("DTN.AdPublisher", "ActivityFeedback error: " + e);
			}
		}
	}
}
