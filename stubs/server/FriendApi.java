/*
 * Server replacement: the friend endpoints of the school server (see SchoolServer).
 */
package server;

class FriendApi {

	static void install(SchoolServer s) {
	}
}
