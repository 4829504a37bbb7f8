/*
 * Server replacement: the login endpoints of the school server (see SchoolServer).
 */
package server;

class LoginApi {

	static void install(SchoolServer s) {
	}
}
