/*
 * Robolectric tests of the Facebook features: the ranking screen opened by showFacebookHighScore,
 * the rank-change dialog after a win score, feed posting and the friends list. FacebookGraph is
 * reset before each test, so recorded dialogs and scores start fresh. Results from background work
 * are awaited with idleUntil before views, dialogs, toasts or the graph are checked.
 */
package ait.game;

import static ait.game.Start.find;
import static ait.game.Start.idleUntil;
import static ait.game.Start.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import ait.game.model.FacebookUser;

import com.facebook.FacebookGraph;
import com.facebook.Session;
import com.facebook.widget.ProfilePictureView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

    @Before
    public void freshGraph() {
        FacebookGraph.reset();
    }

    /**
     * Reads a TextView's text by id under any root, whether a screen, a list row or a dialog.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void rankingScreenPostsScoreAndListsHighToLow() throws Exception {
        dino game = launch();
        game.showFacebookHighScore(700);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The ranking activity is built from the very intent that showFacebookHighScore started.
        FbRanking ranking = Robolectric.buildActivity(FbRanking.class, intent).setup().get();
        View screen = ranking.getWindow().getDecorView();
        ListView list = ranking.findViewById(R.id.listViewFriend);
        // The list adapter and the player's rank fill in asynchronously, so both are awaited.
        idleUntil(() -> list.getAdapter() != null && text(screen, R.id.orderRanking).length() > 0);

        assertTrue(Session.getActiveSession().getPermissions().contains("publish_actions"));
        assertTrue(Session.getActiveSession().getPermissions().contains("friends_games_activity"));
        assertEquals("Player One", text(screen, R.id.usrName));
        // With 700 posted, one friend at 900 ranks above, so the player is second.
        assertEquals("2", text(screen, R.id.orderRanking));
        assertEquals("100001", ((ProfilePictureView) ranking.findViewById(R.id.profilePic)).getProfileId());
        ListAdapter rows = list.getAdapter();
        int[] scores = {900, 700, 600, 300, 100};
        int[] badges = {R.drawable.nofb1, R.drawable.nofb2, R.drawable.nofb3, R.drawable.avatar, R.drawable.avatar};
        // Rows run from high score to low. The first three show badge images with empty text, and
        // later rows show their number: row index 3, for example, shows "4" on the avatar
        // background.
        for (int i = 0; i < scores.length; i++) {
            View row = rows.getView(i, null, list);
            assertEquals(String.valueOf(scores[i]), text(row, R.id.scoreText));
            assertEquals(i < 3 ? "" : String.valueOf(i + 1), text(row, R.id.rankingText));
            assertEquals(badges[i], shadowOf(row.findViewById(R.id.rankingText).getBackground()).getCreatedFromResId());
        }

        ranking.findViewById(R.id.btnInvite).performClick();
        // The invite button sends an apprequests dialog, which is the first one the graph records.
        FacebookGraph.SentDialog invite = FacebookGraph.dialogs().get(0);
        assertEquals("apprequests", invite.action);
        assertEquals("Can you beat my scores ???", invite.params.getString("message"));
        ranking.findViewById(R.id.btn_back_home).performClick();
        assertTrue(ranking.isFinishing());
    }

    @Test
    public void winScoreShowsNewRankingOnlyWhenRankImproves() throws Exception {
        dino game = launch();
        // Login stores the player's Facebook id. SendScore finds the player in the score list by
        // that id, so the id must be present before a score is posted.
        game.facebookConnector.login();
        idleUntil(() -> !DatabasePreferences.getInstance().getFbId().equals(""));

        // A score of 50 leaves the rank unchanged, so no dialog appears. The gamedev log line is
        // the sign that the post finished.
        game.postWinScore(50);
        idleUntil(() -> ShadowLog.getLogsForTag("gamedev").stream().anyMatch(l -> l.msg.contains("new Score 50 ")));
        assertEquals(Integer.valueOf(50), FacebookGraph.me().score);
        assertEquals(null, ShadowDialog.getLatestDialog());

        // A score of 650 moves the player from rank 5 to rank 2, which opens the dialog.
        game.postWinScore(650);
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog.findViewById(R.id.btn_ranking_ok).getRootView();
        assertEquals("5", text(view, R.id.orderRanking));
        assertEquals("2", text(view, R.id.newRanking));
        assertEquals("Player One", text(view, R.id.name_old));
        assertEquals("650", text(view, R.id.score_old));
        // The second name and score are those of the user just below the player after the post,
        // here 600.
        assertEquals("Ben Friend", text(view, R.id.name_new));
        assertEquals("600", text(view, R.id.score_new));
        view.findViewById(R.id.btn_ranking_ok).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void postToFacebookOpensFeedAndToasts() throws Exception {
        dino game = launch();
        // The first post completes and toasts, and its feed dialog carries the caption and
        // description given.
        game.postToFb("I scored 700", "Rex");
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Post to facebook successful", ShadowToast.getTextOfLatestToast());
        FacebookGraph.SentDialog feed = FacebookGraph.dialogs().get(0);
        assertEquals("feed", feed.action);
        assertEquals("I scored 700", feed.params.getString("caption"));
        assertEquals("Rex", feed.params.getString("description"));

        ShadowToast.reset();
        game.postToFb("I scored 800", "Rex");
        // Cancelling the second feed dialog still leaves it recorded, making two, but shows no
        // success toast.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, FacebookGraph.dialogs().size());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void friendsListReachesListFriends() throws Exception {
        dino game = launch();
        final List<String> names = new ArrayList<String>();
        // The callback collects friend names; four are expected, in the order given.
        game.facebookConnector.setFetchFriendsCallback(friends -> {
            for (FacebookUser friend : friends) {
                names.add(friend.getName());
            }
        });
        game.facebookConnector.fetchFriendsList();
        idleUntil(() -> names.size() == 4);
        assertEquals("[Anna Friend, Ben Friend, Cara Friend, Dan Friend]", names.toString());
    }
}
