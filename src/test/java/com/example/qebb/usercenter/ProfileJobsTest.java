/*
 * Tests of the user centre pages for a signed-in user: another user's page, with its profile, fan
 * count and a follow button that toggles, and the user's own centre, which stores the score page
 * URL in preferences and opens the fans list for that user.
 */
package com.example.qebb.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.widget.TextView;

import com.example.qebb.R;
import com.example.qebb.server.User;
import com.example.qebb.tools.PreferenceUtil;
import com.example.qebb.usercenter.activity.FansActivity;

/** Job 1: the own centre and another user's, with follow/unfollow. */
public class ProfileJobsTest extends CentreTestBase {

	@Test
	public void otherUserPageShowsProfileAndFollows() {
		User me = signIn("小明爸爸");
		User other = user("豆豆妈妈");
		other.sign = "爱旅行";
		// One follows row from a third user gives the other user exactly one fan, so fans_text_num
		// must read "1".
		row("follows", "uid", user("路人").id, "fid", other.id);
		Intent i = new Intent(context(), OtherUserCenterActivity.class).putExtra("uid", other.id);
		OtherUserCenterActivity a = Robolectric.buildActivity(OtherUserCenterActivity.class, i).setup().get();
		idleUntil(() -> "豆豆妈妈".contentEquals(((TextView) a.findViewById(R.id.user_name)).getText()));
		assertEquals("1", ((TextView) a.findViewById(R.id.fans_text_num)).getText().toString());
		assertEquals("爱旅行", ((TextView) a.findViewById(R.id.user_intro)).getText().toString());
		// The same button follows and unfollows: the first click must add one follows row for me,
		// and the second must remove it.
		a.findViewById(R.id.textview_collect).performClick();
		idleUntil(() -> countRows("follows", "uid", me.id) == 1);
		a.findViewById(R.id.textview_collect).performClick();
		idleUntil(() -> countRows("follows", "uid", me.id) == 0);
	}

	@Test
	public void ownCentreSavesScoreUrlAndOpensFans() {
		User me = signIn("小明爸爸");
		UserMainActivity a = Robolectric.buildActivity(UserMainActivity.class).setup().get();
		idleUntil(() -> "小明爸爸".contentEquals(((TextView) a.findViewById(R.id.user_name)).getText()));
		// Only the suffix UserCenter/score of the saved score_url is checked, not the server base
		// in front of it.
		assertTrue(PreferenceUtil.getInstance(a).getString("score_url", "").endsWith("UserCenter/score"));
		a.findViewById(R.id.button_friend_right).performClick();
		Intent next = nextStartedActivity(a, FansActivity.class);
		assertEquals(me.id, next.getStringExtra("uid"));
	}
}
