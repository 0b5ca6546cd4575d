/*
 * Runs stubs/LibraryServer.java as a separate process and routes the app's HTTP through it with
 * the http.proxyHost and http.proxyPort properties. start must run first in each JVM, because it
 * sets data and port for write, down and rowsWhileRefreshing. Screens load in the background, so
 * open, refresh and await run the main looper in a polling loop until a new adapter is set.
 */
package com.selnevik.dongguk.library;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

/**
 * Runs stubs/LibraryServer.java for the tests and the start, and points the app at it through
 * Java's proxy setting; reads the rows that a list screen shows.
 */
final class Stub {
	static Path data;
	/**
	 * The server's port as text. It is null until the first start; later starts only reset the
	 * proxy.
	 */
	static String port;
	/**
	 * A proxy that drops every connection. The first down creates it, and it is kept for the JVM's
	 * lifetime.
	 */
	private static ServerSocket silent;

	/**
	 * Starts the server once on the given data folder (null: a new empty one), and points the app
	 * at it again.
	 */
	static synchronized void start(Path folder) throws Exception {
		if (port == null) {
			data = folder != null ? folder : Files.createTempDirectory("stub-data");
			// Binding port 0 lets the system pick a free port, which is released again before the
			// server takes it.
			try (ServerSocket free = new ServerSocket(0)) {
				port = String.valueOf(free.getLocalPort());
			}
			// The same JDK's java launcher runs the single source file, with port and folder as
			// its arguments.
			Process server = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"stubs/LibraryServer.java", port, data.toString()).redirectErrorStream(true).start();
			Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
			// The server prints one line once it serves.
			new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		}
		// These are set on every call, so a start after down or rowsWhileRefreshing sends requests
		// to the server again.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
	}

	/** Points the app at a proxy that closes every connection unanswered. */
	static synchronized void down() throws Exception {
		if (silent == null) {
			silent = new ServerSocket(0);
			Thread closer = new Thread(() -> {
				while (true) {
					try (Socket s = silent.accept()) {
						// The proxy reads one byte and closes without answering, so the client's
						// request fails with an I/O error.
						s.getInputStream().read();
					} catch (Exception e) {
						return;
					}
				}
			});
			closer.setDaemon(true);
			closer.start();
		}
		System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
	}

	static void write(String file, String... lines) throws Exception {
		Files.write(data.resolve(file), List.of(lines), StandardCharsets.UTF_8);
	}

	/** What the server answers for url, read in the given charset. */
	static String get(String url, Charset charset) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), charset);
		}
	}

	/** Opens a list screen, with a "name" extra unless name is null, and waits for its list. */
	static <T extends ListActivity> T open(Class<T> screen, String name) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		if (name != null) {
			intent.putExtra("name", name);
		}
		T opened = Robolectric.buildActivity(screen, intent).setup().get();
		await(opened, null);
		return opened;
	}

	/** Selects the screen's only options item, Refresh, and waits for the new list. */
	static void refresh(ListActivity screen) throws Exception {
		await(screen, selectRefresh(screen));
	}

	/** Selects the screen's only options item, Refresh; returns the list adapter set before. */
	private static ListAdapter selectRefresh(ListActivity screen) {
		RoboMenu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		// The adapter is captured before the item is selected, so await can tell the refreshed
		// adapter from the old one.
		ListAdapter before = screen.getListAdapter();
		screen.onOptionsItemSelected(menu.getItem(0));
		return before;
	}

	/**
	 * Selects Refresh while a proxy holds the request unanswered; returns the rows that the list's
	 * adapter holds meanwhile. The held request then fails, and the app is pointed at the server again.
	 */
	static List<String> rowsWhileRefreshing(ListActivity screen) throws Exception {
		List<String> shown;
		ListAdapter before;
		try (ServerSocket held = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(held.getLocalPort()));
			before = selectRefresh(screen);
			// accept returns once the request connects. The request is never answered, so the rows
			// read now are the ones shown during loading, and closing both sockets makes the
			// request fail.
			try (Socket request = held.accept()) {
				shown = rows(screen);
			}
		}
		// The failed refresh must still set a new adapter, or await throws after its timeout.
		await(screen, before);
		start(null);
		return shown;
	}

	/** Runs the main looper until the screen sets a list adapter other than before. */
	static ListAdapter await(ListActivity screen, ListAdapter before) throws Exception {
		// Polls for up to 20 seconds, idling the main looper every 20 ms so that results posted
		// from background threads get to run.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			// Adapters are compared by identity, so a new adapter with the same rows still counts
			// as a change.
			if (screen.getListAdapter() != null && screen.getListAdapter() != before) {
				return screen.getListAdapter();
			}
		}
		throw new AssertionError("no list on " + screen);
	}

	/** Opens a page screen with the intent that started it; returns what its WebView loaded. */
	static String loaded(Class<? extends Activity> screen, Intent intent) {
		Activity shown = Robolectric.buildActivity(screen, intent).setup().get();
		// The WebView is the content frame's first child, because SeatMapActivity sets it as the
		// content view.
		WebView web = (WebView) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
		return shadowOf(web).getLastLoadedUrl();
	}

	/** Each row as its two lines of text, "top / bottom", as row.xml shows them. */
	static List<String> rows(ListActivity screen) {
		List<String> rows = new ArrayList<>();
		ListAdapter adapter = screen.getListAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, screen.getListView());
			rows.add(((TextView) row.findViewById(R.id.toptext)).getText() + " / "
				+ ((TextView) row.findViewById(R.id.bottomtext)).getText());
		}
		return rows;
	}
}
