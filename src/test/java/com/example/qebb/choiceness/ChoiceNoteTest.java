/*
 * Tests a note's detail screen and the screens it leads to: its picture list, its likers, note
 * comments and picture comments, including loading more and an expired sign-in. Data is seeded
 * through ChoiceTestBase as one user and viewed as another. note creates the note, node adds one
 * picture to it, and comment targets either the note ("notes") or a picture ("node"). Likes and
 * comments are checked both on screen and in the server's tables with countRows.
 */
package com.example.qebb.choiceness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.qebb.R;
import com.example.qebb.choiceness.activity.DetailsActivity;
import com.example.qebb.choiceness.activity.ImageCommentActivity;
import com.example.qebb.choiceness.activity.ImageDetailActivity;
import com.example.qebb.choiceness.activity.LikePersonActivity;
import com.example.qebb.choiceness.activity.NodesCommentActivity;
import com.example.qebb.login.loginActivity;
import com.example.qebb.server.User;
import com.example.qebb.views.pullable.PullToRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** A note's detail, its pictures, likers and comments. */
public class ChoiceNoteTest extends ChoiceTestBase {

	private DetailsActivity detail(String id) {
		// The note id travels as since_id, and position 0 is passed with it.
		Intent i = new Intent(context(), DetailsActivity.class).putExtra("since_id", id).putExtra("position", 0);
		DetailsActivity a = Robolectric.buildActivity(DetailsActivity.class, i).setup().get();
		ListView pics = (ListView) a.findViewById(R.id.listView_detailImageView);
		// The title and comments are read once the picture list has rows, which is taken as the
		// point where the detail has loaded.
		idleUntil(() -> pics.getAdapter() != null && pics.getAdapter().getCount() > 0);
		return a;
	}

	@Test
	public void detailShowsPublishedNoteAndLikesIt() {
		User author = signIn("爸爸");
		String id = note(author, "湖边骑车", "3", "1");
		// Each node is one picture of the note, so the two nodes give the two rows asserted below.
		node(id, author, "出发");
		node(id, author, "到了");
		comment(author, "notes", id, "天气真好");
		User me = signIn("妈妈");
		DetailsActivity a = detail(id);
		assertEquals("湖边骑车", ((TextView) a.findViewById(R.id.textView_detail_title)).getText().toString());
		assertEquals(2, ((ListView) a.findViewById(R.id.listView_detailImageView)).getAdapter().getCount());
		assertTrue(shows(a, "天气真好"));
		// A like must add one likes row for the viewer and raise the shown count, compared
		// trimmed, to 1.
		a.findViewById(R.id.linear_detail_like).performClick();
		idleUntil(() -> countRows("likes", "uid", me.id) == 1);
		idleUntil(() -> ((TextView) a.findViewById(R.id.textView_detail_like)).getText().toString().trim().equals("1"));
	}

	@Test
	public void likersListShowsWhoLiked() {
		User author = signIn("爸爸");
		String id = note(author, "湖边骑车", "3", "");
		User fan = signIn("小明妈");
		// The like row is inserted straight into the store, so the likers list has one entry
		// without going through the UI.
		row("likes", "uid", fan.id, "kind", "notes", "target_id", id);
		Intent i = new Intent(context(), LikePersonActivity.class).putExtra("notes_id", id);
		LikePersonActivity a = Robolectric.buildActivity(LikePersonActivity.class, i).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listview_scince);
		idleUntil(() -> listShows(list, "小明妈"));
	}

	@Test
	public void picturesPageShowsCountLikesAndOpensComments() {
		User author = signIn("爸爸");
		String id = note(author, "湖边骑车", "3", "");
		node(id, author, "出发");
		String second = node(id, author, "到了");
		comment(author, "node", second, "好美");
		User me = signIn("妈妈");
		DetailsActivity d = detail(id);
		ListView pics = (ListView) d.findViewById(R.id.listView_detailImageView);
		// The row is built from the adapter, so it exists whether or not the list has been laid
		// out. Its picture opens ImageDetailActivity.
		View row = pics.getAdapter().getView(0, null, pics);
		row.findViewById(R.id.imageView_detail_each).performClick();
		Intent open = nextStartedActivity(d, ImageDetailActivity.class);
		ImageDetailActivity a = Robolectric.buildActivity(ImageDetailActivity.class, open).setup().get();
		((ViewPager) a.findViewById(R.id.img_ViewPager)).setCurrentItem(1);
		// On page index 1 the counter reads "2/2" and shows the second picture's single comment.
		assertEquals("2/2", ((TextView) a.findViewById(R.id.textView_num)).getText().toString());
		assertEquals("1", ((TextView) a.findViewById(R.id.textView_viewpager_comments)).getText().toString().trim());
		a.findViewById(R.id.linear_viewpager_like).performClick();
		// The like is stored against the second picture's node id.
		idleUntil(() -> countRows("likes", "target_id", second) == 1);
		a.findViewById(R.id.relative_comment).performClick();
		Intent comments = nextStartedActivity(a, ImageCommentActivity.class);
		// The comments screen receives that picture's node id as imgId.
		assertEquals(second, comments.getStringExtra("imgId"));
	}

	@Test
	public void noteCommentIsPostedAndListed() {
		User author = signIn("爸爸");
		String id = note(author, "湖边骑车", "3", "");
		comment(author, "notes", id, "第一条");
		signIn("妈妈");
		Intent i = new Intent(context(), NodesCommentActivity.class).putExtra("node_id", id);
		NodesCommentActivity a = Robolectric.buildActivity(NodesCommentActivity.class, i).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listView_nodes_info);
		idleUntil(() -> listShows(list, "第一条"));
		((EditText) a.findViewById(R.id.edittext_nodes_comments)).setText("我也想去");
		// Posting adds a second comments row for the note, after the seeded one, and the new text
		// must appear in the list.
		a.findViewById(R.id.button_nodes_comments).performClick();
		idleUntil(() -> listShows(list, "我也想去"));
		assertEquals(2, countRows("comments", "target_id", id));
	}

	@Test
	public void noteWithoutCommentsLoadsMoreAfterOneIsAdded() {
		User author = signIn("爸爸");
		String id = note(author, "湖边骑车", "3", "");
		Intent i = new Intent(context(), NodesCommentActivity.class).putExtra("node_id", id);
		NodesCommentActivity a = Robolectric.buildActivity(NodesCommentActivity.class, i).setup().get();
		// Waiting until the loading dialog has closed ensures the first, empty load has finished
		// before a comment is added on the server.
		idleUntil(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		comment(author, "notes", id, "第一条");
		// Calling onLoadMore directly imitates pulling up. It must fetch the comment added after
		// an empty first load.
		a.onLoadMore((PullToRefreshLayout) a.findViewById(R.id.refresh_view));
		idleUntil(() -> listShows((ListView) a.findViewById(R.id.listView_nodes_info), "第一条"));
	}

	@Test
	public void pictureCommentsLoadMoreAppends() {
		User author = signIn("爸爸");
		String id = note(author, "湖边骑车", "3", "");
		String pic = node(id, author, "出发");
		// Twelve comments on one picture. The first page already shows the last one seeded, and
		// loading more must bring in the first two while keeping it, so one page holds fewer than
		// twelve.
		for (int n = 1; n <= 12; n++) comment(author, "node", pic, "评论" + n);
		signIn("妈妈");
		Intent i = new Intent(context(), ImageCommentActivity.class).putExtra("imgId", pic).putExtra("title", "湖边骑车");
		ImageCommentActivity a = Robolectric.buildActivity(ImageCommentActivity.class, i).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listView_commentImageView);
		idleUntil(() -> listShows(list, "评论12"));
		a.onLoadMore((PullToRefreshLayout) a.findViewById(R.id.refresh_view));
		idleUntil(() -> listShows(list, "评论1") && listShows(list, "评论2"));
		assertTrue(listShows(list, "评论12"));
	}

	@Test
	public void pictureCommentWithExpiredLoginGoesToLogin() {
		User author = signIn("爸爸");
		String id = note(author, "湖边骑车", "3", "");
		String pic = node(id, author, "出发");
		comment(author, "node", pic, "第一条");
		signIn("妈妈");
		synchronized (server.store) {
			// Dropping the stored sign-in token on the server leaves the app with a token the
			// server rejects. The list still loads, but posting a comment must send the user to
			// login.
			server.store.dropToken(com.example.qebb.tools.PreferenceUtil.getInstance(context()).getString("oauth_token", ""));
		}
		Intent i = new Intent(context(), ImageCommentActivity.class).putExtra("imgId", pic).putExtra("title", "湖边骑车");
		ImageCommentActivity a = Robolectric.buildActivity(ImageCommentActivity.class, i).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listView_commentImageView);
		idleUntil(() -> listShows(list, "第一条"));
		((EditText) a.findViewById(R.id.edittext_nodes_comments)).setText("我也想去");
		a.findViewById(R.id.button_nodes_comments).performClick();
		nextStartedActivity(a, loginActivity.class);
	}
}
