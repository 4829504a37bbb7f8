/*
 * Server replacement: the study endpoints of the school server (see SchoolServer).
 */
package server;

class StudyApi {

	static void install(SchoolServer s) {
	}
}
