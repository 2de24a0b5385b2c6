package com.privavik.eclipse.core.tests;

import org.junit.runner.RunWith;
import org.junit.runners.Suite.SuiteClasses;

/**
 * Every test, run in the Eclipse host.
 */
@RunWith(HostSuite.class)
@SuiteClasses({ LibraryPagesUITest.class, PluginStartTest.class, LibraryContainerTest.class, LibraryItemTest.class, ModuleTest.class,
		UtilitiesTest.class, WorkbenchUtilitiesUITest.class, WizardUITest.class,
		FieldEditorsUITest.class })
public class AllTests {
}
