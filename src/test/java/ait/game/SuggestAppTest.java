/*
 * Robolectric tests of the suggested-app grid dialog. The app list is fetched off the main thread
 * at start. A LoggingThread made before each launch catches the thread that logs the fetch's
 * start, and showSuggestApp joins it before opening the dialog, so the grid has its data.
 */
package ait.game;

import static ait.game.Start.idleUntil;
import static ait.game.Start.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SuggestAppTest {

    /** The cell's name and whether its NEW mark shows. */
    private static String cell(GridView grid, int position) {
        // Child 1 of the cell is the name and child 2 the NEW mark. The adapter builds a new view
        // on each call, so the mark reflects the current state.
        ViewGroup cell = (ViewGroup) grid.getAdapter().getView(position, null, grid);
        return ((TextView) cell.getChildAt(1)).getText()
                + (cell.getChildAt(2).getVisibility() == View.VISIBLE ? " NEW" : "");
    }

    private LoggingThread fetch;

    @Before
    public void catchTheFetchThread() {
        fetch = new LoggingThread("bat dau vao get suggest");
    }

    /** Waits for the suggested-app fetch, which runs off the main thread, then opens the dialog. */
    private Dialog showSuggestApp(dino game) throws Exception {
        idleUntil(() -> fetch.thread != null);
        assertNotSame(Looper.getMainLooper().getThread(), fetch.thread);
        // Joining for up to five seconds lets the fetch finish, not just start.
        fetch.thread.join(5000);
        game.showSuggestApp();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void gridListsAppsAndATapOpensTheAppAndClearsItsMark() throws Exception {
        dino game = launch();
        Dialog dialog = showSuggestApp(game);
        GridView grid = dialog.findViewById(R.id.list);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Robot Rampage NEW", cell(grid, 0));
        assertEquals("Monster Puzzle NEW", cell(grid, 1));

        // A tap opens the app's store link and clears its NEW mark. The two apps use different
        // link forms, one https and one market.
        grid.performItemClick(null, 1, 1);
        assertEquals("https://play.google.com/store/apps/details?id=ait.game.puzzle", shadowOf(game).getNextStartedActivity().getDataString());
        assertEquals("Monster Puzzle", cell(grid, 1));
        grid.performItemClick(null, 0, 0);
        assertEquals("market://details?id=ait.game.robot", shadowOf(game).getNextStartedActivity().getDataString());
        assertEquals("Robot Rampage", cell(grid, 0));
    }

    @Test
    public void backButtonClosesTheGridAndTheBackKeyDoesNot() throws Exception {
        dino game = launch();
        Dialog dialog = showSuggestApp(game);
        // Both the down and the up of the back key are sent, yet the dialog stays open; only the
        // back button closes it.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btnBack).performClick();
        assertFalse(dialog.isShowing());
    }
}
