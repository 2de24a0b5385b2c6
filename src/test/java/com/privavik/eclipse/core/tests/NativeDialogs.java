package com.privavik.eclipse.core.tests;

/**
 * Answers the native GTK file dialogs that the editors open: a thread types the path
 * into the newest dialog with xdotool, since SWT cannot drive a native dialog.
 */
public class NativeDialogs {

	static void answerWith(final String path) {
		new Thread("native dialog") {
			public void run() {
				try {
					Thread.sleep(1500);
					String[] search = { "xdotool", "search", "--sync", "--onlyvisible", "--name", "" };
					Process p = new ProcessBuilder(search).redirectErrorStream(true).start();
					java.util.Scanner out = new java.util.Scanner(p.getInputStream());
					String window = null;
					while (out.hasNextLine())
						window = out.nextLine().trim();
					p.waitFor();
					command("xdotool", "windowfocus", "--sync", window);
					command("xdotool", "key", "--clearmodifiers", "ctrl+l");
					Thread.sleep(300);
					command("xdotool", "type", "--delay", "20", path);
					Thread.sleep(300);
					command("xdotool", "key", "Return");
					// A dialog that did not take the path is cancelled, so a test fails and never hangs.
					Thread.sleep(3000);
					if (command("xdotool", "getwindowname", window) == 0) {
						command("xdotool", "windowfocus", "--sync", window);
						command("xdotool", "key", "Escape");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private static int command(String... command) throws Exception {
		return new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(
				ProcessBuilder.Redirect.to(new java.io.File("/dev/null"))).start().waitFor();
	}
}
