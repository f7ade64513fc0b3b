/*
 * A ListView subclass with a nested adapter that shows a ranked friends list, one row per
 * FacebookUser with a position badge, profile picture, name and score. The adapter inflates the
 * row layout only when no recycled view is passed in. It caches that row's child views in a
 * ViewHolder stored as the view's tag, so later calls skip findViewById and only refill the fields
 * from the user at that position.
 */
package ait.game.view;

import ait.game.R;
import ait.game.model.FacebookUser;
import ait.game.model.Utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.widget.ProfilePictureView;

import java.util.ArrayList;

public class FriendsListView extends ListView {

	public FriendsListView(Context context) {
		super(context);
	}

	public static class FriendsAdapter extends BaseAdapter {
		/**
		 * This is the caller's list itself, not a copy, so getCount and getView read whatever it
		 * holds at the time of each call.
		 */
		private ArrayList<FacebookUser> mFriends;
		private Context mContext;

		public FriendsAdapter(Context context, ArrayList<FacebookUser> friends) {
			mFriends = friends;
			mContext = context;
		}

		public int getCount() {
			return mFriends.size();
		}

		public Object getItem(int position) {
			return mFriends.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;

			if (v == null) {
				v = FriendsListView.inflate(mContext, R.layout.list_row, null);

				ViewHolder holder = new ViewHolder();

				// Lookups run once per inflated row; recycled rows reuse the holder fetched from
				// the tag below.
				holder.rankingText = v
						.findViewById(R.id.rankingText);
				holder.profileImage = v
						.findViewById(R.id.profileImage);
				holder.nameText = v.findViewById(R.id.nameText);
				holder.scoreText = v.findViewById(R.id.scoreText);

				v.setTag(holder);
			}

			FacebookUser user = mFriends.get(position);
			ViewHolder holder = (ViewHolder) v.getTag();

			// Both the background and the text are set in every branch, so a recycled row never
			// keeps the badge of the position it showed before.
			if (position == 0) {
				holder.rankingText.setBackgroundResource(R.drawable.nofb1);
				holder.rankingText.setText("");
			} else if (position == 1) {
				holder.rankingText.setBackgroundResource(R.drawable.nofb2);
				holder.rankingText.setText("");
			} else if (position == 2) {
				holder.rankingText.setBackgroundResource(R.drawable.nofb3);
				holder.rankingText.setText("");
			} else {
				// Rows past the top three show a 1-based rank: position 3 shows "4".
				holder.rankingText.setBackgroundResource(R.drawable.avatar);
				holder.rankingText.setText(String.valueOf(position + 1));
			}

			if (user.getId() != null) {
				holder.profileImage.setProfileId(user.getId());
			}
			if (user.getName() != null) {
				holder.nameText.setText(user.getName());
			}

			holder.scoreText.setText(String.valueOf(user.getScore()));

			// The minimum height is set on every call, whether the row is new or recycled.
			v.setMinimumHeight(Utils.getY(90));

			return v;
		}
	}

	/**
	 * Holds one row's child views, looked up once when the row is inflated.
	 */
	private static class ViewHolder {
		TextView rankingText;
		ProfilePictureView profileImage;
		TextView nameText;
		TextView scoreText;

	}

}
