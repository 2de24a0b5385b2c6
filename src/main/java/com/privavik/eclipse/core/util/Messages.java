package com.privavik.eclipse.core.util;

import org.eclipse.osgi.util.NLS;

public class Messages {
	private static final String BUNDLE_NAME = "com.privavik.eclipse.core.util.messages"; //$NON-NLS-1$

	private Messages() {
	}

	static {
		// NLS fills every public static String field from the bundle. Each field name must match
		// a key in that bundle.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	public static String AbstractDecoratedTextEditor_error_saveAs_title;
	public static String AbstractDecoratedTextEditor_error_saveAs_message;
	public static String AbstractDecoratedTextEditor_saveAs_overwrite_title;
	public static String AbstractDecoratedTextEditor_saveAs_overwrite_message;
}
