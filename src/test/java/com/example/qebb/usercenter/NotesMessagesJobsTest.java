/*
 * Robolectric tests that drive the user-centre message and note screens for a signed-in user
 * against the in-process server store: the parent-child time list, private messages and message
 * groups, comments on the user's own notes, relative requests in reminders, and notices. Each test
 * builds an activity with setup() and then waits on a condition about shown text, the latest toast
 * or store rows. Most tests also seed users or rows first, and several click a view and check the
 * intent that was started or the rows left in the store.
 */
package com.example.qebb.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.example.qebb.R;
import com.example.qebb.choiceness.activity.DetailsActivity;
import com.example.qebb.server.User;
import com.example.qebb.tools.JsonUtils;
import com.example.qebb.usercenter.activity.CommentMessageActivity;
import com.example.qebb.usercenter.activity.NotifycationSetingActivity;
import com.example.qebb.usercenter.activity.ParentChildTimeActivity;
import com.example.qebb.usercenter.activity.RemindActivity;
import com.example.qebb.usercenter.activity.SelectFriendActivity;
import com.example.qebb.usercenter.activity.SmsGroupActivity;
import com.example.qebb.usercenter.activity.SmsListActivity;

/** Jobs 6-8: parent-child time, the messages (the invite QR code: login/InvitationJobsTest). */
public class NotesMessagesJobsTest extends CentreTestBase {

	@Test
	public void parentChildTimeListsOwnNotesAndOpensOne() {
		User me = signIn("小明爸爸");
		String id = note(me, "第一次看海");
		ParentChildTimeActivity a = Robolectric.buildActivity(ParentChildTimeActivity.class).setup().get();
		idleUntil(() -> shows(a, "第一次看海"));
		ListView list = (ListView) a.findViewById(R.id.choice_xListView);
		// The click passes child 1 with position and id 1, not 0, and the note's id must come back
		// as the since_id extra of the started DetailsActivity.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent next = nextStartedActivity(a, DetailsActivity.class);
		assertEquals(id, next.getStringExtra("since_id"));
	}

	@Test
	public void parentChildTimeShowsTheServersError() {
		User me = signIn("小明爸爸");
		// The saved token is overwritten with "expired" values while the user id is kept, so the
		// list request is refused and the server's reply "请重新登录" must become the latest toast.
		JsonUtils.svaeToken(context(), "expired", "expired", "true", me.id, "", "");
		Robolectric.buildActivity(ParentChildTimeActivity.class).setup();
		idleUntil(() -> "请重新登录".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void privateMessageSentAndSeenByTheOtherUser() {
		User me = signIn("小明爸爸");
		User other = user("豆豆妈妈");
		SmsListActivity a = Robolectric.buildActivity(SmsListActivity.class,
				new Intent(context(), SmsListActivity.class).putExtra("uid", other.id)).setup().get();
		settle(300);
		((EditText) a.findViewById(R.id.edittext_nodes_comments)).setText("周末一起去公园吗");
		a.findViewById(R.id.button_nodes_comments).performClick();
		// The send is checked twice: one sms row from me in the store, then exactly one row in the
		// conversation list's adapter.
		idleUntil(() -> countRows("sms", "from_uid", me.id) == 1);
		ListView list = (ListView) a.findViewById(R.id.xListView_sms);
		idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// Issuing a token for the other user and saving it switches the app to the receiver, so
		// SmsGroupActivity must show both the text and the sender's name.
		String[] t = server.store.issueToken(other);
		JsonUtils.svaeToken(context(), t[0], t[1], "true", other.id, "", "");
		SmsGroupActivity g = Robolectric.buildActivity(SmsGroupActivity.class).setup().get();
		idleUntil(() -> shows(g, "周末一起去公园吗") && shows(g, "小明爸爸"));
	}

	@Test
	public void newMessageStartedFromTheGroupsByPickingAFriend() {
		User me = signIn("小明爸爸");
		User friend = user("豆豆妈妈");
		// The follows row makes the friend pickable. The sms row from a third user is what the
		// group list must show before the picker is opened.
		row("follows", "uid", me.id, "fid", friend.id);
		row("sms", "from_uid", user("乐乐爸爸").id, "to_uid", me.id, "content", "明天见");
		SmsGroupActivity g = Robolectric.buildActivity(SmsGroupActivity.class).setup().get();
		idleUntil(() -> shows(g, "明天见") && shows(g, "乐乐爸爸"));
		g.findViewById(R.id.registerbut_navigation1).performClick();
		Intent pick = nextStartedActivity(g, SelectFriendActivity.class);
		// The picker is built from the captured intent, so it gets the same extras the group
		// screen sent.
		SelectFriendActivity f = Robolectric.buildActivity(SelectFriendActivity.class, pick).setup().get();
		idleUntil(() -> shows(f, "豆豆妈妈"));
		ListView list = (ListView) f.findViewById(R.id.smsgroup_xListView);
		// Clicking the first row, the only followed friend, must start SmsListActivity with that
		// friend's id as uid. The chat screen built from that intent then shows the friend's name.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent chat = nextStartedActivity(f, SmsListActivity.class);
		assertEquals(friend.id, chat.getStringExtra("uid"));
		SmsListActivity a = Robolectric.buildActivity(SmsListActivity.class, chat).setup().get();
		idleUntil(() -> shows(a, "豆豆妈妈"));
	}

	@Test
	public void failedSendShowsTheSendReply() {
		signIn("小明爸爸");
		// uid 999 belongs to no seeded user, so the send fails and the reply text "用户不存在" must be
		// the latest toast.
		SmsListActivity a = Robolectric.buildActivity(SmsListActivity.class,
				new Intent(context(), SmsListActivity.class).putExtra("uid", "999")).setup().get();
		settle(300);
		((EditText) a.findViewById(R.id.edittext_nodes_comments)).setText("在吗");
		a.findViewById(R.id.button_nodes_comments).performClick();
		idleUntil(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void commentOnMyNoteListedAndDeleted() {
		User me = signIn("小明爸爸");
		String id = note(me, "第一次看海");
		row("comments", "uid", user("乐乐爸爸").id, "kind", "notes", "target_id", id, "content", "真好看", "to_uid", "");
		// Both comments target the same note with an empty to_uid. The later one, "好棒", is
		// expected at row 0, so the click and the delete below both act on it.
		row("comments", "uid", user("豆豆妈妈").id, "kind", "notes", "target_id", id, "content", "好棒", "to_uid", "");
		CommentMessageActivity a = Robolectric.buildActivity(CommentMessageActivity.class).setup().get();
		idleUntil(() -> shows(a, "好棒") && shows(a, "真好看"));
		ListView list = (ListView) a.findViewById(R.id.xlistview_ambitus);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent next = nextStartedActivity(a, DetailsActivity.class);
		assertEquals(id, next.getStringExtra("since_id"));
		// long press → 删除, as a user deletes it
		list.getChildAt(0).performLongClick();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		// Item 0 of the long-press menu is the delete entry, and a null view is passed because
		// only the position is needed.
		menu.getListView().performItemClick(null, 0, 0);
		idleUntil(() -> list.getAdapter().getCount() == 1);
		assertFalse(shows(a, "好棒"));
		// A fresh activity loads the list again, so this checks that the delete reached the store
		// and did not only change the adapter.
		CommentMessageActivity b = Robolectric.buildActivity(CommentMessageActivity.class).setup().get();
		idleUntil(() -> shows(b, "真好看"));
		assertFalse(shows(b, "好棒"));
	}

	@Test
	public void relativeRequestAgreedFromReminders() {
		User me = signIn("小明爸爸");
		User aunt = user("豆豆姑姑");
		// A relatives row from me to the aunt with spouse "2" is what RemindActivity lists as a
		// request to agree to.
		row("relatives", "uid", me.id, "rid", aunt.id, "nickname", "姑姑", "to_nickname", "", "spouse", "2");
		RemindActivity a = Robolectric.buildActivity(RemindActivity.class).setup().get();
		idleUntil(() -> shows(a, "豆豆姑姑"));
		a.findViewById(R.id.textView_agree).performClick();
		idleUntil(() -> shows(a, "已同意"));
		// Agreeing must change the label to "已同意" and leave a reminder row with ctype "8" whose
		// apply_type is "3". The row is read while holding the store's lock.
		synchronized (server.store) {
			assertEquals("3", server.store.find("reminders", "ctype", "8").get("apply_type"));
		}
	}

	@Test
	public void noticesListed() {
		signIn("小明爸爸");
		NotifycationSetingActivity a = Robolectric.buildActivity(NotifycationSetingActivity.class).setup().get();
		// No notice row is inserted here, so "五一好去处" has to come from data the server already
		// holds.
		idleUntil(() -> shows(a, "五一好去处"));
	}
}
