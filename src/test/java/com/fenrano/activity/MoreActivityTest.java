/*
 * Runs MoreActivity under Robolectric against a local HTTP server that is started again for each
 * test and reached through the static Constatnt.URL. Helpers read the list through its
 * HeaderViewListAdapter, so counts leave out the footer row. A fling to the end is replayed
 * through the list's own scroll listener to ask for the next page. The tests cover paging with an
 * installed app left out, a later page that fails, where the install button leads, and the message
 * shown when offline or when the answer cannot be read. Because the URL field is static, each test
 * must set it before open, and again before any scroll whose request it should steer.
 */
package com.fenrano.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrano.Host;
import com.fenrano.R;
import com.fenrano.moreapps.MoreAppsServer;
import com.fenrano.object.Constatnt;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The more-apps list against the stand-in server, which has five apps, three a page.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {
    /**
     * Created in startServer and stopped in stopServer, so each test has its own server.
     */
    private HttpServer server;
    /**
     * The base address with the port the system chose; tests add their own paths to it, such as
     * /nothing-here or /logo.png.
     */
    private String address;
    private MoreActivity activity;

    @Before
    public void startServer() throws Exception {
        // Port 0 asks the system for any free port; the real port is read back on the next line.
        server = MoreAppsServer.start(0);
        address = "http://127.0.0.1:" + server.getAddress().getPort();
        // Must run before open(), since this static field is the only way the tests point the
        // activity at this server.
        Constatnt.URL = address + "/moreapps";
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once, without waiting for exchanges still in progress.
        server.stop(0);
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    /**
     * Returns null until the activity has set an adapter, which the tests wait on with runUntil.
     * Otherwise it unwraps the HeaderViewListAdapter, so getCount() counts apps and not the
     * footer; the cast assumes the list carries a footer or header.
     */
    private ListAdapter rows() {
        ListAdapter adapter = ((ListView) view(R.id.more_listview)).getAdapter();
        return adapter == null ? null : ((HeaderViewListAdapter) adapter).getWrappedAdapter();
    }

    /**
     * Passes no convertView, so each call builds a fresh row and the asserts read exactly what the
     * adapter binds for that position.
     */
    private View row(int position) {
        return rows().getView(position, null, (ListView) view(R.id.more_listview));
    }

    private void open() {
        activity = Robolectric.buildActivity(MoreActivity.class).setup().get();
    }

    // a person flings to the end of the list
    private void scrollToEnd() throws Exception {
        ListView list = view(R.id.more_listview);
        // The listener the activity installed; calling it directly replays a fling without needing
        // a real scroll over laid-out rows.
        AbsListView.OnScrollListener listener = shadowOf(list).getOnScrollListener();
        int total = list.getAdapter().getCount();
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
        // First visible 0 with a visible count equal to the total (footer included) tells the
        // listener the last item is on screen.
        listener.onScroll(list, 0, total, total);
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Gives the request thread and the main looper time to act on the scroll.
        Host.run(300);
    }

    private void assertMessageShown() throws Exception {
        // Waits up to about ten seconds for the message; after that, the list and the spinner must
        // both be gone.
        assertTrue(Host.runUntil(() -> view(R.id.textview).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, view(R.id.more_listview).getVisibility());
        assertEquals(View.GONE, view(R.id.morepw_spinner).getVisibility());
    }

    @Test
    public void pagesLoadOnScrollWithoutInstalledAppsUntilTheLast() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.fenrano.collage";
        // With this package installed its app is left out: page one's three apps give 3 - 1 = 2
        // rows, and the second page adds 2 for a total of 4.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        open();
        assertTrue(Host.runUntil(() -> rows() != null));
        assertEquals(2, rows().getCount());
        assertEquals(View.GONE, view(R.id.morepw_spinner).getVisibility());
        View first = row(0);
        assertEquals("Sketch Pad", ((TextView) first.findViewById(R.id.txt_name)).getText().toString());
        assertEquals("Draw with your finger.", ((TextView) first.findViewById(R.id.txt_desc)).getText().toString());
        assertEquals("Stickers", ((TextView) row(1).findViewById(R.id.txt_name)).getText().toString());

        scrollToEnd();
        assertTrue(Host.runUntil(() -> rows().getCount() == 4));
        assertEquals("Sketch Pad", ((TextView) row(0).findViewById(R.id.txt_name)).getText().toString());
        assertEquals("Torch", ((TextView) row(3).findViewById(R.id.txt_name)).getText().toString());
        // The footer spinner is looked up on the activity, because it lives in the list footer
        // rather than in a row.
        assertEquals(View.GONE, activity.findViewById(R.id.pw_spinner).getVisibility());
        // page_no is "-1" now: no further request, so no error either
        scrollToEnd();
        assertEquals(4, rows().getCount());
        // Since no request was made, the error message stays hidden.
        assertEquals(View.GONE, view(R.id.textview).getVisibility());

        Toolbar toolbar = view(R.id.more_toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // Clicks every ImageButton child of the toolbar, the navigation icon among them; the
            // activity must then be finishing.
            if (toolbar.getChildAt(i) instanceof ImageButton)
                toolbar.getChildAt(i).performClick();
        }
        assertTrue(activity.isFinishing());
    }

    // a short screen, so that the rows of the first page scroll
    @Test
    @Config(qualifiers = "h240dp")
    public void aLaterPageThatFailsKeepsTheRowsAndTheNextScrollAppendsItInPlace() throws Exception {
        open();
        assertTrue(Host.runUntil(() -> rows() != null));
        ListView list = view(R.id.more_listview);
        // On the short screen, selecting position 2 scrolls so the first visible position is above
        // 0; it is stored to check that appending keeps the scroll.
        list.setSelection(2);
        Host.run(50);
        int top = list.getFirstVisiblePosition();
        assertTrue(top > 0);
        // The footer is the last item of the full, wrapped adapter; its spinner is fetched once
        // and watched while the failing request runs.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.pw_spinner);

        // Later requests go to a path the server does not serve, so the next page fails.
        Constatnt.URL = address + "/nothing-here";
        scrollToEnd();
        // When the spinner hides, the list must still be showing with no message: a failed later
        // page is not handled like a failed first page.
        assertTrue(Host.runUntil(() -> footer.getVisibility() != View.VISIBLE));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, view(R.id.textview).getVisibility());

        // Back on the real path, the same page is asked for again, and its apps are appended for 5
        // rows.
        Constatnt.URL = address + "/moreapps";
        scrollToEnd();
        assertTrue(Host.runUntil(() -> rows().getCount() == 5));
        Host.run(50);
        // The same first visible row shows that appending did not move the list.
        assertEquals(top, list.getFirstVisiblePosition());
    }

    @Test
    public void installOpensTheMarketOrElseTheWebPage() throws Exception {
        open();
        assertTrue(Host.runUntil(() -> rows() != null));
        // With no browser registered, the first tap must start a market: URI for the row's
        // package.
        row(0).findViewById(R.id.install).performClick();
        assertEquals(Uri.parse("market://details?id=com.fenrano.sketch"), shadowOf(activity).getNextStartedActivity().getData());

        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.fenrano.sketch"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        // With activity checks on, Robolectric throws when no activity resolves an intent, so the
        // market intent fails and the tap must fall back to the registered web page.
        shadowOf(activity.getApplication()).checkActivities(true);
        row(0).findViewById(R.id.install).performClick();
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void offlineShowsTheMessage() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network: the message must show without any list.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        open();
        assertMessageShown();
    }

    @Test
    public void aFailedOrUnreadableAnswerShowsTheMessage() throws Exception {
        // A path the server answers with an error.
        Constatnt.URL = address + "/nothing-here";
        open();
        assertMessageShown();
        // the logo is no list of apps
        Constatnt.URL = address + "/logo.png";
        // A fresh activity reads the changed URL.
        open();
        assertMessageShown();
    }
}
