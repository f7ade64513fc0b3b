/*
 * Sends a comment through the shared Facebook connector reached via dino.myDino and passes the
 * completion result on to a listener set by the caller.
 */
package ait.game;

import ait.game.model.FacebookConnector;

public class PostComment implements FacebookConnector.OnCompletePostCommentListener{
	
	private FacebookConnector.OnCompletePostCommentListener listener;
	
	@Override
	public void onCompletePostCommentListener(String result) {
		Utilities.log("vao post comment");
		// The listener must be set first; a null listener throws here.
		listener.onCompletePostCommentListener(result);	
	}
	
	/**
	 * Returns this, so setting the listener and calling post can be chained.
	 */
	public PostComment setOnCompletePostCommentListener(FacebookConnector.OnCompletePostCommentListener listener){
		this.listener = listener;
		return this;
	}
	
	public void post(String comment, String nameMonster){
		dino.myDino.facebookConnector.postCommentFacebook(comment,nameMonster);
		
	}
}
