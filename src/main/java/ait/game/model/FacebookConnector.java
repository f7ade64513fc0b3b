/*
 * Wraps the Facebook session for one activity and runs one queued request at a time, logging in
 * first when the session is not open. Each public request stores its action in pendingAction and
 * calls performPublish. performPublish runs the action at once on an open session, or else starts
 * login. statusCallback then runs handlePendingAction when the session opens or its token updates.
 * An action that lacks a permission asks for it and queues itself again, so the token update
 * resumes it. Results reach the listeners given through the setters, and the activity must forward
 * onCreate, onStart, onStop, onActivityResult and onSaveInstanceState in that lifecycle.
 */
package ait.game.model;

import ait.game.DatabasePreferences;
import ait.game.Utilities;
import ait.game.dino;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.LoggingBehavior;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookConnector {
	private static final String TAG = FacebookConnector.class.getSimpleName();
	private static final String PUBLISH_ACTIONS = "publish_actions";
	String URL_DOWNLOAD_GOOGLE_TEST = "https://play.google.com/store/apps/details?id=";
	public static final String URL_KINGFISHER = "https://fanpage.example/game";
	public static final String FB_NAME_LINK = "Monsters Rampage";
        public static final String[] URL_IMAGE = {
	            "http://images.example/albums/144.png"};

	/**
	 * Only one action is held, so a second request made before the session opens replaces the
	 * first.
	 */
	private enum PendingAction {
		NONE, LOGIN, FETCH_FRIENDS, FETCH_SCORES, POST_SCORE, FETCH_USR_INFO, POST_COMMENT
	}
	public interface FetchFriendsListCallback {
		public void listFriends(List<FacebookUser> listFriends);
	}

	public interface PostScoreCallback {
		public void onCompleted(boolean result);
	}

	public interface OnCompletePostListener {
		public void onCompletePostListener(String myName, int myScore, int oldRank,
				String friendName, int friendScore, int newRank);
	}
	
	public interface FetchUserInfo {
        public void onFetchUserInfo(String fId, String fName, int fRanking);
    }
	public interface OnCompletePostCommentListener {
		public void onCompletePostCommentListener(String str);
	}

	public interface FetchUsersScoreCallback {
		public void listUsersScore(List<FacebookUser> listUsers);
	}

	private Activity mActivity;
	private GraphUser mUser;
	private PendingAction pendingAction = PendingAction.NONE;
	private PostScoreCallback postScoreCallback;
	private OnCompletePostCommentListener postCommentListener;
	private FetchFriendsListCallback fetchFriendsCallback;
	private FetchUserInfo fetchUserInfo;
	private FetchUsersScoreCallback fetchUsersScoreCallback = null;
	/**
	 * When true, a scores fetch also reports the player's own entry and rank through
	 * fetchUserInfo, which must then be set.
	 */
	private boolean isFetchUsrInfo = false;
	/**
	 * The player's own entry in the latest scores response, matched against the Facebook id stored
	 * in DatabasePreferences.
	 */
	private FacebookUser myFb;	
	/**
	 * caption, description and score are kept here because their action may run only after login
	 * completes, long after the public call returns.
	 */
	private String caption;
	private String description;
	private int score;


	public FacebookConnector(Activity activity) {
		this.mActivity = activity;
	}

	public void setFetchUsrInfo(boolean isFetchUsrInfo) {
        this.isFetchUsrInfo = isFetchUsrInfo;
    }

	public void setPostCommentListener(
			OnCompletePostCommentListener listener) {
		this.postCommentListener = listener;
	}

	public void setFetchUserInfo(FetchUserInfo fetchList) {
        this.fetchUserInfo = fetchList;
    }

	private WebDialog dialog = null;
	private String dialogAction = null;
	private Bundle dialogParams = null;

	/**
	 * Builds the active session only when none exists. It restores one from saved state, or else
	 * makes a new one. It opens that session for read at once only if a cached token was loaded,
	 * so starting up never shows a login screen.
	 */
	public void onCreate(Bundle savedInstanceState) {
		Session session = Session.getActiveSession();
		Settings.isLoggingBehaviorEnabled(LoggingBehavior.INCLUDE_ACCESS_TOKENS);
		if (session == null) {
			if (savedInstanceState != null) {
				session = Session.restoreSession(mActivity, null,
						statusCallback, savedInstanceState);
			}
			if (session == null) {
				session = new Session(mActivity);
			}
			Session.setActiveSession(session);
			Log.e(TAG, "session state: " + session.getState());
			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
				session.openForRead(new Session.OpenRequest(mActivity)
						.setCallback(statusCallback));
			}
		}
	}

	/**
	 * Must follow onCreate, which ensures there is an active session. The callback added here lets
	 * opens and token updates reach handlePendingAction while the activity is started.
	 */
	public void onStart() {

		Session.getActiveSession().addCallback(statusCallback);
	}

	public void onStop() {
		Session.getActiveSession().removeCallback(statusCallback);
	}

	/**
	 * Passes login and permission dialog results to the session, which then reports the new state
	 * to statusCallback.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Session.getActiveSession().onActivityResult(mActivity, requestCode,
				resultCode, data);
	}

	public void onSaveInstanceState(Bundle outState) {
		Session session = Session.getActiveSession();
		Session.saveSession(session, outState);
	}

	public void fetchUserScore() {		
		performPublish(PendingAction.FETCH_SCORES);
	}

	public void postScore(int score) {
	    this.score = score;
		performPublish(PendingAction.POST_SCORE);		
	}

	public void fetchFriendsList() {
		Utilities.log("fetch fb");
		performPublish(PendingAction.FETCH_FRIENDS);
	}

	public void fetchUsrInfo() {
        Utilities.log("fetch fb");
        performPublish(PendingAction.FETCH_USR_INFO);
    }
	
	public void postCommentFacebook(final String caption, final String description) {
		Utilities.log("fetch fb");
		this.caption=caption;
		this.description=description;
		performPublish(PendingAction.POST_COMMENT);
	}

	/**
	 * The action is stored before the session is checked, so the login path can pick it up once
	 * statusCallback fires.
	 */
	private void performPublish(PendingAction action) {
		pendingAction = action;
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {

			handlePendingAction();
		} else {

			login();
		}
	}

	private void handlePendingAction() {
		Log.i(TAG, "handlePendingAction: " + pendingAction.toString());
		// Cleared before the action runs, as an action that asks for a permission sets it again.
		PendingAction action = pendingAction;
		pendingAction = PendingAction.NONE;
		if (action == PendingAction.FETCH_FRIENDS) {
			fetchFriendsAction();
		} else if (action == PendingAction.FETCH_SCORES) {
			fetchUserScoreAction();
		} else if (action == PendingAction.POST_SCORE) {
		    
		    postScoreAction();
		} else if (action == PendingAction.FETCH_USR_INFO) {
		    fetchUsrScore();        
		} else if (action == PendingAction.POST_COMMENT) {

			postCommentAction();
		}
	}
	
	private void fetchUsrScore() {        
    }

	/**
	 * Builds a feed post from the stored caption and description, using one URL_IMAGE entry at an
	 * index taken from Utilities.randInRange.
	 */
	private void postCommentAction() {
		Bundle params = new Bundle();
		int numLinks = URL_IMAGE.length;
		int random = Utilities.randInRange(numLinks - 1, 0);
		params.putString("name", FB_NAME_LINK);
		params.putString("caption", caption);
		params.putString("description", description);
		params.putString("picture", URL_IMAGE[random]);
		showDialogWithoutNotificationBar("feed", params);
	}
	
	/**
	 * The dialog is built on dino.myDino rather than mActivity, and its window is set full screen
	 * before it is shown. On completion the listener hears of success, or of failure for any error
	 * except a user cancel, which gives no message. The dialog fields are cleared in every case.
	 */
	private void showDialogWithoutNotificationBar(String action, Bundle params) {
		dialog = new WebDialog.Builder(dino.myDino, Session.getActiveSession(),
				action, params).setOnCompleteListener(
				new WebDialog.OnCompleteListener() {

					@Override
					public void onComplete(Bundle values, FacebookException error) {
						Utilities.log("complete post comment ");
						if (postCommentListener != null && error == null) {
							postCommentListener.onCompletePostCommentListener("Post to facebook successful");
						} else if (postCommentListener != null
								&& !(error instanceof FacebookOperationCanceledException)) {
						    Utilities.log("error post comment");
						    postCommentListener.onCompletePostCommentListener("Post to facebook fail. Try again !");
						}
						dialog = null;
						dialogAction = null;
						dialogParams = null;
					}
				}).build();
		Window dialog_window = dialog.getWindow();
		dialog_window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialogAction = action;
		dialogParams = params;
		dialog.show();
	}

	/**
	 * On the first open, the user is loaded with a me request and the id is saved to
	 * DatabasePreferences before the pending action runs. postScoreAction and fetchUserScoreAction
	 * read that saved id. Later opens and token updates run the action at once. Any other state
	 * leaves the action waiting.
	 */
	Session.StatusCallback statusCallback = new Session.StatusCallback() {

		@Override
		public void call(Session session, SessionState state, Exception exception) {

			if (state == SessionState.OPENED) {
				Utilities.log("state 1");
				if (mUser == null) {

					Request.executeMeRequestAsync(session,
							new Request.GraphUserCallback() {

								@Override
								public void onCompleted(GraphUser user,
										Response response) {
									Utilities.log("state 11");
									mUser = user;
									if (user!=null){
									    DatabasePreferences.getInstance().updateFbId(user.getId());
									}
									Utilities.log("mUser = user");
									handlePendingAction();
								}
							});
				} else {
					Utilities.log("state 2");
					handlePendingAction();
				}
			} else if (state == SessionState.OPENED_TOKEN_UPDATED) {
				Utilities.log("state 3");
				handlePendingAction();

			}
		}
	};

	/**
	 * Needs publish_actions. Without it, this asks for the permission and queues POST_SCORE again,
	 * and the token update then runs this method a second time.
	 */
	private void postScoreAction() {    
		Utilities.log("post Score ");
		Session session = Session.getActiveSession();
		if (session.getPermissions().contains(PUBLISH_ACTIONS)) {
			Utilities.log("post Score 2");
			// The score is posted under the id saved by statusCallback, not under mUser.
			String graphPath = String.format("%s/scores",
					DatabasePreferences.getInstance().getFbId());
			Bundle parameters = new Bundle();
			parameters.putString("score", String.valueOf(score));
			parameters.putString("access_token", session.getAccessToken());
			Request requestScore = new Request(session, graphPath, parameters,
					HttpMethod.POST, new Request.Callback() {

							@Override
							public void onCompleted(Response response) {
								Utilities.log("post Score 3");
								// Stays false when the response has no graph object or no boolean
								// under FACEBOOK_NON_JSON_RESULT.
								boolean result = false;

								GraphObject graphObject = response.getGraphObject();
								JSONObject jsonObject = null;
								if (graphObject != null) {
									jsonObject = graphObject.getInnerJSONObject();
								}
								if (jsonObject != null) {

									try {
										result = jsonObject
												.getBoolean("FACEBOOK_NON_JSON_RESULT");
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								if (postScoreCallback != null) {
									postScoreCallback.onCompleted(result);
								}
							}
					});
			Request.executeBatchAsync(requestScore);
		} else {
			session.requestNewPublishPermissions(new Session.NewPermissionsRequest(
					mActivity, Arrays.asList(PUBLISH_ACTIONS)));
			pendingAction = PendingAction.POST_SCORE;
			Utilities.log("post Score 4");
		}
	}

	/**
	 * Each friend becomes a FacebookUser with score 0. The callback gets null rather than an empty
	 * list when the request returns no users.
	 */
	private void fetchFriendsAction() {
		Utilities.log("fetchFriendsAction");
		Session session = Session.getActiveSession();
			Request.executeMyFriendsRequestAsync(session,
					new Request.GraphUserListCallback() {
						@Override
						public void onCompleted(List<GraphUser> users,
								Response response) {
							List<FacebookUser> fUsers = null;
							if (users != null) {
								fUsers = new ArrayList<FacebookUser>();
								for (GraphUser user : users) {
									FacebookUser fUser = new FacebookUser(
											user.getName(), user.getId(), 0);
									fUsers.add(fUser);
								}
							}
							Utilities.log("fetchFriendsAction end");
							if (fetchFriendsCallback != null) {
								fetchFriendsCallback.listFriends(fUsers);
							}
						}
					});
	}

	private static final String FRIENDS_GAMES_ACTIVITY = "friends_games_activity";

	/**
	 * Reads every score recorded for the app, which needs the friends_games_activity read
	 * permission. Without it, this asks for the permission and queues FETCH_SCORES again, to run
	 * once the token updates.
	 */
	public void fetchUserScoreAction() {
		Session session = Session.getActiveSession();
		if (session.getPermissions().contains(FRIENDS_GAMES_ACTIVITY)) {
			String graphPath = String.format("%s/scores",
					session.getApplicationId());
			Bundle parameters = new Bundle();
			parameters.putString("fields", "score");
			parameters.putString("access_token", session.getAccessToken());
			Request requestScore = new Request(session, graphPath, parameters,
					HttpMethod.GET,
					new Request.Callback() {

						@Override
						public void onCompleted(Response response) {
							Utilities.log("response : " + response.toString());
							FacebookRequestError error = response.getError();
							List<FacebookUser> users = null;
							// Reset for each response, so an entry from an earlier fetch is never
							// reported again.
							myFb = null;
							if (error==null) {
								try {
									// A JSON error partway through keeps the users parsed before
									// it, and the partial list is still sorted and passed on.
									JSONArray dataArray = response
											.getGraphObject()
											.getInnerJSONObject()
											.getJSONArray("data");
									users = new ArrayList<FacebookUser>();
									for (int i = 0; i < dataArray.length(); i++) {
										JSONObject jsonObject = dataArray
												.getJSONObject(i);
										JSONObject userObject = jsonObject
												.getJSONObject("user");
										FacebookUser user = new FacebookUser(
												userObject.getString("name"),
												userObject.getString("id"),
												jsonObject.getInt("score"));
										users.add(user);
										String myId = DatabasePreferences.getInstance()
												.getFbId();
										String destId = user.getId();
										Utilities.log("myId " + myId + " destId" + destId);
										if (myId.equals(destId)) {
											Utilities.log(" so sanh id bang nhau ");
											myFb = user;
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							if (fetchUsersScoreCallback != null) {
							// Sorts by the reverse of FacebookUser's own Comparable ordering.
							Comparator<FacebookUser> comparator = Collections.reverseOrder();
								// users stays null when the request failed
								if (users != null) {
									Collections.sort(users,comparator);
								}
								fetchUsersScoreCallback.listUsersScore(users);
								                           
	                             // Runs only when a scores callback is set and after sorting, so
	                             // the rank is the player's position in the sorted list. For
	                             // example, a player at index 2 is reported as rank 3.
	                             if (isFetchUsrInfo){
	                                 // The rank is 1-based, so index 0 reports rank 1. myFb is
	                                 // null when this fetch did not list the player, and then
	                                 // nothing is reported.
	                                 int ranking = users != null ? users.indexOf(myFb) : -1;
	                                 if (myFb!=null){
	                                 fetchUserInfo.onFetchUserInfo(myFb.getId(), myFb.getName(), ranking+1);
	                                 }
                                }	    
							}
						}
					});
			Request.executeBatchAsync(requestScore);
		} else {
			session.requestNewReadPermissions(new Session.NewPermissionsRequest(
					mActivity, Arrays.asList(FRIENDS_GAMES_ACTIVITY)));
			pendingAction = PendingAction.FETCH_SCORES;
		}
	}

	/**
	 * A session that is neither opened nor closed is opened for read in place. An opened or closed
	 * session is replaced through openActiveSession, which may show the login screen because
	 * allowLoginUI is true.
	 */
	public void login() {
		Session session = Session.getActiveSession();
		if (!session.isOpened() && !session.isClosed()) {
 
			session.openForRead(new Session.OpenRequest(mActivity)
					.setCallback(statusCallback));
		} else {

			Session.openActiveSession(mActivity, true, statusCallback);
		}

	}

	public void setFetchFriendsCallback(FetchFriendsListCallback listFriends) {
		this.fetchFriendsCallback = listFriends;
	}

	public void setFetchUsersScoreCallback(
			FetchUsersScoreCallback listUsersScore) {
		this.fetchUsersScoreCallback = listUsersScore;
	}

	public void setPostScoreCallback(PostScoreCallback postScore) {
		this.postScoreCallback = postScore;
	}

}
