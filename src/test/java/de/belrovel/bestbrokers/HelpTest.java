/*
 * Drives the help screen in Robolectric, once through the main navigation drawer and once as a
 * standalone HelpActivity. The first test checks the row count and an FAQ title at a fixed index,
 * then checks that tapping a video row fires a VIEW intent with a vnd.youtube URI. The second test
 * checks that an FAQ row toggles its content view when its header is tapped. It also checks that a
 * recycled row view takes the open or closed state of the position it is bound to, not the state
 * of the row it last showed.
 */
package de.belrovel.bestbrokers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import de.belrovel.bestbrokers.activities.HelpActivity;
import de.belrovel.bestbrokers.fragments.HelpFragment;

public class HelpTest extends AppTestBase {

    @Test
    public void helpPageShowsThePlaylistsVideosThenTheFaqAndOpensAVideo() throws Exception {
        login();
        MainActivity main = page(R.id.nav_help);
        waitFor(() -> text(root(main), "Your depot at a glance") != null);
        ListAdapter adapter = all(root(main), ListView.class).get(0).getAdapter();
        // Eight rows in all; index 3 is asserted to be an FAQ question, so the rows before it are
        // the video entries.
        assertEquals(3 + 5, adapter.getCount());
        assertEquals("Is real money involved?", ((HelpFragment.HelpItem) adapter.getItem(3)).getTitle());
        click(text(root(main), "Your depot at a glance"));
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("vnd.youtube:hlpDepot001", video.getDataString());
    }

    @Test
    public void faqEntriesStartClosedOpenOnTapAndKeepTheirStateWhenRecycled() throws Exception {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ListView list = all(root(help), ListView.class).get(0);
        waitFor(() -> list.getAdapter() != null);
        ListAdapter adapter = list.getAdapter();
        View entry = adapter.getView(3, null, list);
        assertEquals(View.GONE, entry.findViewById(R.id.content).getVisibility());
        entry.findViewById(R.id.tv_header).performClick();
        assertEquals(View.VISIBLE, entry.findViewById(R.id.content).getVisibility());
        // Passing entry as convertView to position 4 must show it collapsed, and handing it back
        // to position 3 must show it open again, so the open state is kept per position rather
        // than in the view.
        assertEquals(View.GONE, adapter.getView(4, entry, list).findViewById(R.id.content).getVisibility());
        assertEquals(View.VISIBLE, adapter.getView(3, entry, list).findViewById(R.id.content).getVisibility());
    }
}
