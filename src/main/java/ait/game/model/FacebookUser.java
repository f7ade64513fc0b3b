package ait.game.model;

/**
 * A Facebook user with the score read for this game. Natural order is by score, lowest first.
 */
public class FacebookUser implements Comparable<FacebookUser> {
	private String name;
	private String id;
	private int score;

	public FacebookUser(String name, String id, int score) {
		this.name = name;
		this.id = id;
		this.score = score;
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}

	public int getScore() {
		return score;
	}

	@Override
	public int compareTo(FacebookUser another) {
		return score < another.score ? -1 : (score == another.score ? 0 : 1);
	}
}
