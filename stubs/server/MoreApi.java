/*
 * Server replacement: the more endpoints of the school server (see SchoolServer).
 */
package server;

class MoreApi {

	static void install(SchoolServer s) {
	}
}
