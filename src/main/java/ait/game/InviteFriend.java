/*
 * Declares an activity with no added behavior; it relies only on the Activity defaults.
 */
package ait.game;

import android.app.Activity;

public class InviteFriend extends Activity {
}
