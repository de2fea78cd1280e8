package com.brisabex.sitce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.brisabex.sitce.utilities.DatabaseHandler;
import com.brisabex.sitce.utilities.PackageDownloader;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ShowServer;

@RunWith(RobolectricTestRunner.class)
public class ServerPostsTest {
    ShowServer server;
    final List<String> results = new ArrayList<String>();
    /**
     * Records each answer as the success flag, a space and the result.
     */
    final PackageDownloader.TaskListener listener = (success, result) -> results.add(success + " " + result);

    @Before
    public void setUp() throws Exception {
        server = Support.server();
        Support.freshInstall();
    }

    @Test
    public void favouriteAndQRPostsReachTheServerAndAreAnswered() throws Exception {
        PackageDownloader.postFavouriteProduct(listener, "P1", "QR-Ann", "KEY1");
        PackageDownloader.postFavouriteAction(listener, "A1", "QR-Ann", "KEY1");
        PackageDownloader.postQRData(listener, "QR-Ann", "2024-03-01 15:00:00", "2", "KEY1");
        // The results are compared as one list, so they must arrive in the order the posts were
        // made.
        Support.await(() -> results.size() == 3);

        assertEquals("[true Saved [P1, QR-Ann, KEY1], true Saved [A1, QR-Ann, KEY1], "
                + "true Saved [QR-Ann, 2024-03-01 15:00:00, 2, KEY1]]", results.toString());
        // The third received record is the QR post. Alongside its four values it carries the
        // action name saveQRData under the key to.
        assertEquals("{QR=QR-Ann, datetime=2024-03-01 15:00:00, userType=2, UserQR=KEY1, to=saveQRData}",
                server.received.get(2).toString());
    }

    @Test
    public void actionsAreStoredAndEveryKeyIsRefused() throws Exception {
        // A null listener is passed here, so the test waits on the stored actions instead.
        PackageDownloader.downloadActions(null, "KEY1");
        Support.await(() -> !DatabaseHandler.getInstance().getExhibitorActions().isEmpty());
        assertEquals("[{\"name\":\"Send quotation\",\"id\":\"1\"},{\"name\":\"Call back\",\"id\":\"2\"},"
                + "{\"name\":\"Arrange a meeting\",\"id\":\"3\"},{\"name\":\"Send catalogue\",\"id\":\"4\"}]",
                DatabaseHandler.getInstance().getExhibitorActions().toJSONString());

        // Any key is refused: the listener gets false with the server's message, and neither a
        // user nor any products are stored.
        PackageDownloader.downloadProducts(listener, "ANY-KEY");
        Support.await(() -> results.size() == 1);
        assertEquals("false Invalid Company", results.get(0));
        assertNull(DatabaseHandler.getInstance().getUser());
        assertEquals(0, DatabaseHandler.getInstance().getExhibitorProducts().size());
    }
}
