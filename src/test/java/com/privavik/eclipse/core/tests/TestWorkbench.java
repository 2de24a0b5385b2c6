package com.privavik.eclipse.core.tests;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.ide.IDEWorkbenchAdvisor;

/**
 * The workbench of the test run, on a display thread of its own, with one window open.
 */
public class TestWorkbench {

	private static Display display;
	private static Thread thread;
	private static final Object started = new Object();
	private static boolean running;

	public static void start() throws InterruptedException {
		thread = new Thread("workbench") {
			public void run() {
				display = PlatformUI.createDisplay();
				// Errors of the 3.2 views on this SWT (such as the console's at shutdown) are
				// logged, not shown in modal dialogs that no one answers.
				SafeRunnable.setIgnoreErrors(true);
				// The IDE's own advisor, which also gives resources their workbench adapters.
				PlatformUI.createAndRunWorkbench(display, new IDEWorkbenchAdvisor() {
					public String getInitialWindowPerspectiveId() {
						return "org.eclipse.ui.resourcePerspective";
					}
					public void postStartup() {
						super.postStartup();
						synchronized (started) {
							running = true;
							started.notifyAll();
						}
					}
				});
			}
		};
		thread.start();
		synchronized (started) {
			while (!running) {
				if (!thread.isAlive())
					throw new IllegalStateException("The workbench did not start");
				started.wait(1000);
			}
		}
	}

	public static void syncExec(Runnable runnable) {
		display.syncExec(runnable);
	}

	public static void stop() throws Exception {
		display.syncExec(new Runnable() {
			public void run() {
				PlatformUI.getWorkbench().close();
			}
		});
		thread.join(30000);
		ResourcesPlugin.getWorkspace().save(true, null);
	}
}
