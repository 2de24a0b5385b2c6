package com.privavik.eclipse.core.tests;

/**
 * The program that the launching test starts: it waits until it is terminated.
 */
public class Sleeper {
	public static void main(String[] args) throws InterruptedException {
		System.out.println("sleeping");
		Thread.sleep(60000);
	}
}
