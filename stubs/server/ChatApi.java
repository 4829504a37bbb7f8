/*
 * Server replacement: the chat endpoints of the school server (see SchoolServer).
 */
package server;

class ChatApi {

	static void install(SchoolServer s) {
	}
}
