/*
 * Server replacement: the study endpoints of the school server (see SchoolServer).
 * GetStudyItem_7_0.ashx pages through the catalogue ("study" in seed.json: each row names its
 * ParentId, 0 for the root), GetDrawBook.ashx answers a picture book ("books") and
 * AddStudySituation.ashx counts a study on its catalogue row (StudyCount). The lesson media are
 * the placeholder files of stubs/server/media, served by LoginApi's media/ route.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class StudyApi {

	static void install(SchoolServer s) {
		s.route("GetStudyItem_7_0.ashx", req -> {
			if (s.userByKey(req) == null) {
				return SchoolServer.error(SchoolServer.NOT_LOGGED_IN);
			}
			int parent = req.getInt("ItemId", 0);
			int page = Math.max(req.getInt("CurrentPage", 1), 1);
			int size = req.getInt("PageSize", 30);
			JsonArray rows = new JsonArray();
			for (JsonElement e : s.array("study")) {
				if (e.getAsJsonObject().get("ParentId").getAsInt() == parent) {
					rows.add(e);
				}
			}
			JsonArray result = new JsonArray();
			for (int i = (page - 1) * size; i < rows.size() && i < page * size; i++) {
				result.add(rows.get(i).deepCopy());
			}
			return SchoolServer.ok(result);
		});

		s.route("GetDrawBook.ashx", req -> {
			if (s.userByKey(req) == null) {
				return SchoolServer.error(SchoolServer.NOT_LOGGED_IN);
			}
			JsonObject book = SchoolServer.byId(s.array("books"), req.getInt("id", -1));
			return book == null ? SchoolServer.error("No such picture book") : SchoolServer.ok(book.deepCopy());
		});

		s.route("AddStudySituation.ashx", req -> {
			if (s.userByKey(req) == null) {
				return SchoolServer.error(SchoolServer.NOT_LOGGED_IN);
			}
			JsonObject row = SchoolServer.byId(s.array("study"), req.getInt("StudyId", -1));
			if (row == null) {
				return SchoolServer.error("No such lesson");
			}
			synchronized (row) {
				int count = row.has("StudyCount") ? row.get("StudyCount").getAsInt() + 1 : 1;
				row.addProperty("StudyCount", count);
			}
			return SchoolServer.ok(null);
		});
	}
}
