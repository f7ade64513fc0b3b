package ait.game;

import ait.game.model.FacebookConnector;
import ait.game.model.FacebookUser;

import java.util.List;

/**
 * Posts a win score and reports how the player's rank moved: reads the scores for the rank
 * before, posts, then reads them again for the rank after.
 */
public class SendScore implements FacebookConnector.FetchUsersScoreCallback,
		FacebookConnector.PostScoreCallback {

	private FacebookConnector.OnCompletePostListener listener;
	private int score;
	private int rankBefore;
	private boolean isPosted = false;

	public SendScore setOnCompleteListener(FacebookConnector.OnCompletePostListener listener) {
		this.listener = listener;
		return this;
	}

	public void send(int score) {
		this.score = score;
		dino.myDino.facebookConnector.fetchUserScore();
	}

	@Override
	public void listUsersScore(List<FacebookUser> listUsers) {
		if (listUsers == null) {
			Utilities.log("send score: no scores");
			return;
		}
		int index = indexOfPlayer(listUsers);
		// A player with no score yet is ranked after everyone.
		int rank = (index < 0 ? listUsers.size() : index) + 1;
		if (!isPosted) {
			isPosted = true;
			rankBefore = rank;
			dino.myDino.facebookConnector.postScore(score);
		} else if (listener != null && index >= 0) {
			FacebookUser below = index + 1 < listUsers.size() ? listUsers.get(index + 1) : null;
			listener.onCompletePostListener(listUsers.get(index).getName(), score, rankBefore,
					below != null ? below.getName() : "", below != null ? below.getScore() : 0, rank);
		}
	}

	@Override
	public void onCompleted(boolean result) {
		dino.myDino.facebookConnector.fetchUserScore();
	}

	private int indexOfPlayer(List<FacebookUser> listUsers) {
		String myId = DatabasePreferences.getInstance().getFbId();
		for (int i = 0; i < listUsers.size(); i++) {
			if (myId.equals(listUsers.get(i).getId())) {
				return i;
			}
		}
		return -1;
	}
}
