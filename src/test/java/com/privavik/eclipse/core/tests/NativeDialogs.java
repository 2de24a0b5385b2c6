package com.privavik.eclipse.core.tests;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Answers the native GTK file dialogs that the editors open: a thread types the path into the
 * window that appears next, with xdotool, since SWT cannot drive a native dialog.
 */
public class NativeDialogs {

	static void answerWith(String path) {
		answerWith(path, false);
	}

	/**
	 * A save dialog takes the path in its name field, an open dialog in its location field.
	 */
	static void answerWith(final String path, final boolean save) {
		final List before = windows();
		new Thread("native dialog") {
			public void run() {
				try {
					String window = null;
					for (int i = 0; i < 100 && window == null; i++) {
						Thread.sleep(200);
						List now = windows();
						now.removeAll(before);
						if (!now.isEmpty())
							window = (String) now.get(now.size() - 1);
					}
					if (window == null)
						return;
					Thread.sleep(1000);
					command("windowfocus", "--sync", window);
					command("key", "--clearmodifiers", save ? "ctrl+a" : "ctrl+l");
					Thread.sleep(300);
					command("type", "--delay", "20", path);
					Thread.sleep(300);
					command("key", "Return");
					// A dialog that did not take the path is cancelled, so a test fails and never hangs.
					Thread.sleep(3000);
					if (windows().contains(window)) {
						command("windowfocus", "--sync", window);
						command("key", "Escape");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private static List windows() {
		List result = new ArrayList();
		try {
			Process p = new ProcessBuilder("xdotool", "search", "--onlyvisible", "--name", "").start();
			Scanner out = new Scanner(p.getInputStream());
			while (out.hasNextLine())
				result.add(out.nextLine().trim());
			p.waitFor();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private static int command(String... arguments) throws Exception {
		List command = new ArrayList();
		command.add("xdotool");
		for (int i = 0; i < arguments.length; i++)
			command.add(arguments[i]);
		return new ProcessBuilder(command).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.to(new java.io.File("/dev/null"))).start().waitFor();
	}
}
