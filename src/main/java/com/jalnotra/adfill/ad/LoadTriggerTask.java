package com.jalnotra.adfill.ad;

import java.util.TimerTask;

// Timer task that re-creates the report task with the same content and url
final class LoadTriggerTask extends TimerTask {
	private AdFillView.ReportSendTask loadTask;

	/**
	 * Keeps the given task so run can rebuild a new one from its content and url.
	 */
	LoadTriggerTask(AdFillView.ReportSendTask task) {
		loadTask = task;
	}

	@Override
	public final void run() {
		// Builds a fresh report task on the same view rather than rerunning the old one, and
		// sends it.
		new Thread(loadTask.adFillView.new ReportSendTask(loadTask.content, loadTask.url)).start();
	}
}
