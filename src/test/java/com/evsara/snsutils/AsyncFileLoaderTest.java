package com.evsara.snsutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.evsara.apphelper.GameTestSupport;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The error path that level and item downloads rest on (their successes run in the job tests). */
@RunWith(RobolectricTestRunner.class)
public class AsyncFileLoaderTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Percent callbacks are ignored, because only the outcomes are checked.
	 */
	static class Recorder implements AsyncFileLoader.FileLoaderCallback, CopyOfAsyncFileLoader.FileLoaderCallback {
		List<Boolean> loaded = new ArrayList<Boolean>();

		public void fileLoaded(AsyncFileLoader loader, boolean success) {
			loaded.add(success);
		}

		public void fileLoadingPercent(AsyncFileLoader loader, int percent) {
		}

		public void fileLoaded(CopyOfAsyncFileLoader loader, boolean success) {
			loaded.add(success);
		}

		public void fileLoadingPercent(CopyOfAsyncFileLoader loader, int percent) {
		}
	}

	@Test
	public void failedDownloadReportsOnceAndLeavesNoFile() throws Exception {
		GameTestSupport.server();
		String missing = "http://127.0.0.1:8089/static/upload/level/missing.png";
		File local = new File(folder.getRoot(), "levels/missing.png");
		Recorder recorder = new Recorder();
		new AsyncFileLoader(missing, local.getPath(), recorder).load();
		new CopyOfAsyncFileLoader(missing, local.getPath(), recorder).load();
		GameTestSupport.waitFor(() -> recorder.loaded.size() == 2, 10000);
		// The extra idle lets a late duplicate callback or a leftover file write appear before the
		// checks.
		GameTestSupport.idle(300);

		assertEquals("[false, false]", recorder.loaded.toString());
		assertFalse(local.exists());
		assertFalse(new File(local.getPath() + "~").exists());
	}
}
