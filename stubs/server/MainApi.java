/*
 * Server replacement: the main endpoints of the school server (see SchoolServer).
 */
package server;

class MainApi {

	static void install(SchoolServer s) {
	}
}
