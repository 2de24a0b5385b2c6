package com.privavik.eclipse.core.tests;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.runner.Description;
import org.junit.runner.Runner;
import org.junit.runner.notification.RunListener;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.Suite;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Runs the suite's classes inside the Eclipse install that the build assembled: the framework
 * starts in this JVM, the test classes load through the test bundle, the workbench runs on its
 * own display thread and classes named *UITest run on that thread.
 */
public class HostSuite extends Suite {

	private static Bundle testBundle;

	public HostSuite(Class<?> suite) throws Exception {
		super(suite, hostClasses(suite));
	}

	private static Class<?>[] hostClasses(Class<?> suite) throws Exception {
		Class<?>[] classes = suite.getAnnotation(SuiteClasses.class).value();
		Bundle bundle = start();
		Class<?>[] result = new Class<?>[classes.length];
		for (int i = 0; i < classes.length; i++)
			result[i] = bundle.loadClass(classes[i].getName());
		return result;
	}

	private static Bundle start() throws Exception {
		String home = System.getProperty("eclipse.home");
		File run = new File(home).getParentFile();
		Properties ini = new Properties();
		try (FileInputStream in = new FileInputStream(new File(home, "configuration/config.ini"))) {
			ini.load(in);
		}
		Map<String, String> props = new HashMap<String, String>();
		for (String key : ini.stringPropertyNames())
			props.put(key, ini.getProperty(key));
		props.remove("eclipse.application");
		props.put("eclipse.ignoreApp", "true");
		props.put("osgi.noShutdown", "true");
		props.put("osgi.clean", "true");
		props.put("osgi.install.area", new File(home).toURI().toString());
		props.put("osgi.syspath", new File(home, "plugins").getPath());
		props.put("osgi.framework", new File(home, "plugins/org.eclipse.osgi_3.2.1.R32x_v20060919.jar").toURI().toString());
		props.put("osgi.configuration.area", new File(run, "test-configuration").toURI().toString());
		File workspace = new File(run, "test-workspace-" + System.currentTimeMillis());
		props.put("osgi.instance.area", workspace.toURI().toString());
		props.put("osgi.compatibility.bootdelegation", "false");
		props.put("org.osgi.framework.bootdelegation", "org.junit,org.junit.*,junit.*,org.hamcrest,org.hamcrest.*");
		EclipseStarter.setInitialProperties(props);
		// The workbench ends the splash through this handler, as with Eclipse's launcher.
		BundleContext context = EclipseStarter.startup(new String[] { "-consoleLog" }, new Runnable() {
			public void run() {
			}
		});
		testBundle = context.installBundle("reference:" + new File(System.getProperty("test.bundle")).toURI());
		workbench("start");
		return testBundle;
	}

	/**
	 * Calls a static method of TestWorkbench as the test bundle loads it.
	 */
	private static void workbench(String method, Runnable... args) throws Exception {
		Class<?>[] types = args.length == 0 ? new Class<?>[0] : new Class<?>[] { Runnable.class };
		testBundle.loadClass(TestWorkbench.class.getName()).getMethod(method, types).invoke(null, (Object[]) args);
	}

	protected void runChild(final Runner runner, final RunNotifier notifier) {
		if (runner.getDescription().getClassName().endsWith("UITest")) {
			try {
				workbench("syncExec", new Runnable() {
					public void run() {
						HostSuite.super.runChild(runner, notifier);
					}
				});
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		} else
			super.runChild(runner, notifier);
	}

	public void run(RunNotifier notifier) {
		// Each test is named as it starts, so a run that stops can be traced.
		notifier.addListener(new RunListener() {
			public void testStarted(Description description) {
				System.out.println("Test: " + description.getDisplayName());
			}
		});
		try {
			super.run(notifier);
		} finally {
			try {
				workbench("stop");
				EclipseStarter.shutdown();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
