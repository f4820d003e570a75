/*
 * Sits in the com.parse package to reach Parse's members directly; reset clears the eventually
 * queue and both plugin registries.
 */
package com.parse;

/**
 * Test-only: Parse keeps static state across Robolectric tests, and a second Parse.initialize
 * throws. This clears what Parse.destroy() would, without the call that fails under Robolectric.
 */
public final class ParseTestHooks {

	public static void reset() {
		Parse.eventuallyQueue = null;
		ParseCorePlugins.getInstance().reset();
		ParsePlugins.reset();
	}
}
