package com.example.qebb.placemodule;

import com.example.qebb.AppTestBase;
import com.example.qebb.server.User;

/** The device's stored position, and notes and places put in the store as publishing would. */
public abstract class PlaceTestBase extends AppTestBase {
	/** A device position near 朝阳公园 and 蓝色港湾 (seed places 1 and 5). */
	protected static final String NEAR_CHAOYANG_PARK = "116.47,39.945";

	/** A public note with a cover at a place. */
	protected String note(User u, String title, String scenicId) {
		return String.valueOf(row("notes", "uid", u.id, "title", title, "desn", title, "scenic_id", scenicId,
				"is_public", "1", "cover", "Uploads/scenic_1.png", "like_num", "0", "comment_num", "0").get("id"));
	}

	/** A place added by a user (as Search/add_scenic stores it). */
	protected String place(User u, String title) {
		row("scenics", "id", "90", "uid", u.id, "title", title, "pos", "北京市朝阳区", "lng", "116.47", "lat", "39.95",
				"cid", "2", "groom_reason", "新发现");
		return "90";
	}
}
