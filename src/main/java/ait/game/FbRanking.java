/*
 * Shows the Facebook score ranking after a game: it posts the score passed in the launching
 * intent, then fills a list with ranked users and a header with the current user's picture, name
 * and rank. getInfo registers the activity as every FacebookConnector callback, so results arrive
 * through them: onCompleted after the post triggers fetchUserScore, listUsersScore sets the list
 * adapter, and onFetchUserInfo fills the header and removes the progress bar. Lifecycle events and
 * activity results are forwarded to the connector, and an invite button opens a fullscreen
 * Facebook request dialog.
 */
package ait.game;

import ait.game.model.FacebookConnector;
import ait.game.model.FacebookUser;
import ait.game.view.FriendsListView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.widget.ProfilePictureView;
import com.facebook.widget.WebDialog;

import java.util.ArrayList;
import java.util.List;

public class FbRanking extends Activity implements
		FacebookConnector.FetchUsersScoreCallback,FacebookConnector.FetchFriendsListCallback,
		FacebookConnector.PostScoreCallback,FacebookConnector.FetchUserInfo {

	private FacebookConnector facebookConnector;
	private TextView orderRanking;
	private ListView mListView;
	private int scorePost;
	private TextView userName;
	private Context mContext;
	private ProgressBar mProgressBar;
	private ProfilePictureView profilePictureView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.test_layout);	
		
		profilePictureView = findViewById(R.id.profilePic);
		
		userName = findViewById(R.id.usrName);
		orderRanking = findViewById(R.id.orderRanking);

		mListView = findViewById(R.id.listViewFriend);
		mListView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		mListView.setVerticalScrollBarEnabled(false);
		mProgressBar = findViewById(R.id.progressBar);
	
		// The launching intent must carry extras; without them this throws, and a missing score
		// key gives 0.
		scorePost = getIntent().getExtras().getInt("score");
		
		Button btnInvite = findViewById(R.id.btnInvite);
		btnInvite.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle params = new Bundle();
				params.putString("message", "Can you beat my scores ???");
				showDialogWithoutNotificationBar("apprequests", params);
			}
		});
		
		Button btnBack = findViewById(R.id.btn_back_home);
		btnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The connector is created and given the saved state before getInfo uses it.
		facebookConnector = new FacebookConnector(this);
		facebookConnector.onCreate(savedInstanceState);
		
		mContext = getApplicationContext();
		
		// Initializes the shared preferences singleton with the application context.
		DatabasePreferences.getInstance().initialize(mContext);
		
		getInfo();
		
	}
	
	  private WebDialog dialog = null;
	  private String dialogAction = null;
	  private Bundle dialogParams = null;
	  /**
	   * Keeps the dialog, action and params in fields while the dialog is open; all three are
	   * cleared once it completes, whether it succeeded, was cancelled or failed.
	   */
	  private void showDialogWithoutNotificationBar(String action, Bundle params) {
		    dialog = new WebDialog.Builder(this, Session.getActiveSession(), action, params)
		        .setOnCompleteListener(new WebDialog.OnCompleteListener() {

		            @Override
		            public void onComplete(Bundle values, FacebookException error) {
		                if (values != null) {
		                	Utilities.log("values: "+values.toString());
		                }
		                if (error != null) {
		                    if (error instanceof FacebookOperationCanceledException) {
		                    	
		                    } else {
		                    	
		                    }
		                }
		                dialog = null;
		                dialogAction = null;
		                dialogParams = null;
		            }
		        })
		        .build();
		    Window dialog_window = dialog.getWindow();
		    // The fullscreen flag is set on the window before show, so the dialog appears without
		    // the status bar.
		    dialog_window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		    dialogAction = action;
		    dialogParams = params;
		    dialog.show();
		}
	
	void showError(String error, boolean logout) {
		Toast.makeText(this, error, Toast.LENGTH_LONG).show();
	}	

	private void getInfo(){
		
			facebookConnector.setFetchUsersScoreCallback(this);
			facebookConnector.setFetchFriendsCallback(this);
			facebookConnector.setPostScoreCallback(this);
			facebookConnector.setFetchUserInfo(this);
			// Asks the connector to also fetch the current user's info, which is delivered through
			// onFetchUserInfo.
			facebookConnector.setFetchUsrInfo(true);
			facebookConnector.postScore(scorePost);		
					
	}
	
	@Override
	public void onCompleted(boolean result) {
		Utilities.log("post Score success");
		facebookConnector.fetchUserScore();
		
	}

	@Override
	public void listFriends(List<FacebookUser> list) {
		Utilities.log("listFriends ok");
			
			// The cast requires the connector to pass an ArrayList; any other List type throws
			// ClassCastException.
			FriendsListView.FriendsAdapter adapter = new FriendsListView.FriendsAdapter(mContext, (ArrayList<FacebookUser>) list);
			mListView.setAdapter(adapter);				

	}

	@Override
	public void listUsersScore(List<FacebookUser> list) {
		Utilities.log("listUsersScore ok");
		Log.e("TAG",""+list.size());
		for (final FacebookUser user : list) {
			Log.e("TAG",user.toString());
		}
		// Replaces any adapter set earlier, so whichever list callback runs last is the one shown.
		FriendsListView.FriendsAdapter adapter = new FriendsListView.FriendsAdapter(mContext, (ArrayList<FacebookUser>) list);
		mListView.setAdapter(adapter);

	}
	

	@Override
	protected void  onStart(){
		
		super.onStart();
		facebookConnector.onStart();
		
	}



	@Override 
	protected void onSaveInstanceState(Bundle outState) {
		
	  super.onSaveInstanceState(outState);
	  
	  facebookConnector.onSaveInstanceState(outState);
	  
	}
	
	@Override
	protected void onStop(){
		
		super.onStop();
		facebookConnector.onStop();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// The connector gets every activity result before the superclass does.
		facebookConnector.onActivityResult(requestCode, resultCode, data);
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onFetchUserInfo(String userId, String name, int rank) {
		
		profilePictureView.setProfileId(userId);	
		userName.setText(name);
		orderRanking.setText(""+rank);
		mProgressBar.setVisibility(View.GONE);
		// mProgressBar is cleared after it is hidden, so this callback is expected only once per
		// activity instance.
		mProgressBar = null;
	}

	

}
