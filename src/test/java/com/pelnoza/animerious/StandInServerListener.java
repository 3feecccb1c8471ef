package com.pelnoza.animerious;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import standin.StandInServer;

/**
 * Starts the stand-in media and movie-id server (stubs/) before the tests and the start run; it
 * stops with the JVM. pom.xml registers this listener with surefire.
 */
public class StandInServerListener extends RunListener {
	@Override
	public void testRunStarted(Description description) {
		StandInServer.start(Integer.getInteger("standin.port"));
	}
}
