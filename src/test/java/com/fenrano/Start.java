package com.fenrano;

import android.widget.ListView;

import com.fenrano.activity.MainActivity;
import com.fenrano.activity.MoreActivity;
import com.fenrano.moreapps.MoreAppsServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts the app in its host, Robolectric: the editor, then the more-apps list against the
 * stand-in server, each window drawn to target/screens. Not part of the test run: README says
 * how to start it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.run(200);
        Host.screenshot(main, new File("target/screens/main.png"));

        HttpServer server = MoreAppsServer.start(8089);
        try {
            final MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
            final ListView list = (ListView) more.findViewById(R.id.more_listview);
            Host.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
            Host.run(1000);
            Host.screenshot(more, new File("target/screens/more.png"));
        } finally {
            server.stop(0);
        }
    }
}
