package com.privavik.eclipse.core;

/**
 * A checked failure of the core's own operations.
 */
public class PrivavikCoreException extends Exception {

	public PrivavikCoreException(String message) {
		super(message);
	}

	public PrivavikCoreException(String message, Throwable cause) {
		super(message, cause);
	}

	public PrivavikCoreException(Throwable cause) {
		super(cause);
	}
}
