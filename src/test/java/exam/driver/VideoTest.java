/*
 * Checks the video list page from end to end. Its rows come from an HTTP server on loopback port
 * 80 or, when none answers, from the files in PgVideo_List.videoPath; its buttons download into
 * that folder or open the player. Each test starts the app afresh and empties the folder. rows()
 * waits for the loading thread, follow() steps the main looper to catch each download state, and
 * part() picks out a row's name, state or buttons.
 */
package exam.driver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

/** Videos: the list from the stand-in server or from the downloaded files, download and play. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
	/**
	 * Set again before each test by App.start and handed to App.open to reach the list page.
	 */
	PgMain main;

	@Before
	public void startWithNoDownloads() {
		main = App.start();
		// Emptying the download folder means each "已下载" state and the file count below come only
		// from files the test itself writes.
		for (File file : new File(PgVideo_List.videoPath).listFiles()) file.delete();
	}

	@Test
	public void listsAndDownloadsFromTheServer() throws Exception {
		File root = Files.createTempDirectory("videos").toFile();
		new File(root, "subject3").mkdir();
		byte[] video = new byte[300000];
		// A fixed seed gives the same bytes on every run, and the name with a space makes the
		// download URL carry an encoded character.
		new Random(1).nextBytes(video);
		Files.write(new File(root, "subject3/倒车 入库.mp4").toPath(), video);
		Files.write(new File(root, "subject3/坡道起步.mp4").toPath(), new byte[2048]);
		// A different local copy of the second file makes its row show as downloaded, and it lets
		// the test check that a failed download leaves the copy as it was.
		byte[] copy = {1, 2, 3};
		File kept = new File(PgVideo_List.videoPath + "坡道起步.mp4");
		Files.write(kept.toPath(), copy);
		// The server runs on this JVM's own java launcher in source-file mode, with no PORT
		// argument, so it listens on 80. Stderr is merged into stdout so that the readLine below
		// also returns if startup fails.
		Process server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"stubs/VideoServer.java", root.getPath()).redirectErrorStream(true).start();
		try {
			// This blocks until the server prints its first line, so it is listening before the
			// page asks for the list.
			new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
			PgVideo_List list = App.open(main, R.id.btnExam3);
			ViewGroup rows = rows(list);
			assertEquals(2, rows.getChildCount());
			assertEquals("倒车 入库.mp4", part(rows, 0, -1).getText().toString());
			// 300000 bytes is under 1 MB, so the server sends (300000 + 1023) / 1024 = 293 by
			// integer division, giving "293KB".
			assertEquals("293KB", part(rows, 0, 0).getText().toString());
			assertEquals("已下载", part(rows, 1, 0).getText().toString());
			assertFalse(part(rows, 0, 2).isEnabled());

			// A download that fails, here as the server has lost the file, keeps the copy and frees
			// the lock.
			new File(root, "subject3/坡道起步.mp4").delete();
			// The server now answers 404 for this file.
			part(rows, 1, 1).performClick();
			follow(part(rows, 1, 0), "网络故障！");
			assertArrayEquals(copy, Files.readAllBytes(kept.toPath()));
			// A single file means no partial download was left beside the copy.
			assertEquals(1, new File(PgVideo_List.videoPath).list().length);
			assertTrue(part(rows, 1, 1).isEnabled());

			// One download at a time; its progress shows until it is done.
			part(rows, 0, 1).performClick();
			part(rows, 1, 1).performClick();
			assertEquals("已有下载任务，请逐个下载！", App.toast());
			// follow records the label after every main-thread task, so the progress texts before
			// "已下载" are captured too.
			List<String> seen = follow(part(rows, 0, 0), "已下载");
			assertTrue(seen.get(0).matches("下载中 \\d+%\\.\\.\\."));
			assertTrue(seen.contains("已下载"));
			assertEquals("下载完成！", App.toast());
			assertArrayEquals(video, Files.readAllBytes(new File(PgVideo_List.videoPath + "倒车 入库.mp4").toPath()));

			// Done, the list is laid out again with the file as downloaded.
			App.idle();
			rows = rows(list);
			assertEquals("已下载", part(rows, 0, 0).getText().toString());
			assertEquals("重下", part(rows, 0, 1).getText().toString());
			assertTrue(part(rows, 0, 2).isEnabled());
		} finally {
			// Waiting for the process to exit frees port 80 for the next test's server.
			server.destroy();
			server.waitFor();
		}
	}

	@Test
	public void downloadsABodyOfUnknownLength() throws Exception {
		byte[] video = new byte[5000];
		new Random(2).nextBytes(video);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		server.createContext("/", exchange -> {
			boolean list = exchange.getRequestURI().getPath().endsWith(".aspx");
			// A length of 0 makes the response chunked, with no Content-Length, so the app has to
			// read until the stream ends.
			exchange.sendResponseHeaders(200, 0);
			// Any path ending in .aspx gets the one-row list; every other path gets the video
			// bytes.
			exchange.getResponseBody().write(list ? "[{\"Name\":\"a.mp4\",\"Size\":\"5KB\"}]".getBytes() : video);
			exchange.close();
		});
		server.start();
		try {
			ViewGroup rows = rows(App.open(main, R.id.btnExam2));
			part(rows, 0, 1).performClick();
			follow(part(rows, 0, 0), "已下载");
			assertArrayEquals(video, Files.readAllBytes(new File(PgVideo_List.videoPath + "a.mp4").toPath()));
		} finally {
			// A delay of 0 stops the server at once, so port 80 is free again.
			server.stop(0);
		}
	}

	@Test
	public void withoutTheServerTheDownloadedFilesAreListed() throws Exception {
		// Both servers are stopped by the other tests, so nothing answers and the page falls back
		// to the folder. Only the .mp4 file is expected to become a row.
		Files.write(new File(PgVideo_List.videoPath + "侧方停车.mp4").toPath(), new byte[100]);
		Files.write(new File(PgVideo_List.videoPath + "notes.txt").toPath(), new byte[100]);
		ViewGroup rows = rows(App.open(main, R.id.btnExam2));
		assertEquals(1, rows.getChildCount());
		assertEquals("侧方停车.mp4", part(rows, 0, -1).getText().toString());
		assertEquals("已下载", part(rows, 0, 0).getText().toString());
		assertTrue(part(rows, 0, 2).isEnabled());
	}

	@Test
	public void playOpensTheDownloadedFile() throws Exception {
		Files.write(new File(PgVideo_List.videoPath + "侧方停车.mp4").toPath(), new byte[100]);
		PgVideo_List list = App.open(main, R.id.btnExam2);
		part(rows(list), 0, 2).performClick();
		// Robolectric records the play button's intent but does not start the activity, so the
		// test builds it from that intent; setup runs it up to resumed.
		PgVideo_Play play = Robolectric.buildActivity(PgVideo_Play.class, shadowOf(list).getNextStartedActivity()).setup().get();
		ShadowVideoView video = shadowOf((VideoView) play.findViewById(R.id.videoView));
		assertEquals(PgVideo_List.videoPath + "侧方停车.mp4", video.getVideoPath());
		// START shows that play called start() on the view as well as setting its path.
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
	}

	/** The list's rows, once the loading thread has filled them. */
	private static ViewGroup rows(PgVideo_List list) throws InterruptedException {
		ViewGroup rows = (ViewGroup) list.findViewById(R.id.linear);
		// The loop polls for up to 10 s, running App.idle so that rows posted by the loading
		// thread get added. If time runs out it returns the empty group, and the caller's count
		// assertion fails.
		for (long end = System.currentTimeMillis() + 10000; rows.getChildCount() == 0 && System.currentTimeMillis() < end; ) {
			Thread.sleep(20);
			App.idle();
		}
		return rows;
	}

	/** Runs the main looper until a download's state shows the text; gives each state seen. */
	private static List<String> follow(TextView state, String text) throws InterruptedException {
		List<String> seen = new ArrayList<String>();
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (long end = System.currentTimeMillis() + 20000; !seen.contains(text) && System.currentTimeMillis() < end; ) {
			// While the looper is idle, the thread sleeps so the download thread can post its next
			// update.
			if (looper.isIdle()) Thread.sleep(10);
			else {
				looper.runOneTask();
				seen.add(state.getText().toString());
			}
		}
		// This fails if 20 s pass without the text showing.
		assertTrue(seen.contains(text));
		return seen;
	}

	/** In a row: -1 its name, 0 its state, 1 its download button, 2 its play button. */
	private static TextView part(ViewGroup rows, int row, int index) {
		// Each row's second child holds the name at 0 and, at 1, a group with the state, download
		// and play views in that order.
		ViewGroup right = (ViewGroup) ((ViewGroup) rows.getChildAt(row)).getChildAt(1);
		View view = index < 0 ? right.getChildAt(0) : ((ViewGroup) right.getChildAt(1)).getChildAt(index);
		return (TextView) view;
	}
}
