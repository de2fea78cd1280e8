package com.brisabex.sitce;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;

import com.brisabex.sitce.db.GetDataFromSQL;
import com.brisabex.sitce.db.Global;
import com.brisabex.sitce.utilities.DatabaseHandler;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.robolectric.RuntimeEnvironment;

import standin.ShowServer;

/** Test helpers: the stand-in server, a fresh install's stores, and input of the tests' own. */
public final class Support {
    /**
     * Kept across tests so the port is bound only once. Access goes through the synchronized
     * server().
     */
    private static ShowServer server;

    /** The stand-in for the show's server, on the port that the build gives in sitce.server. */
    public static synchronized ShowServer server() throws Exception {
        if (server == null) {
            String address = System.getProperty("sitce.server");
            // The port is whatever follows the first colon, so host:8080 gives 8080. The property
            // must be set.
            server = new ShowServer(Integer.parseInt(address.substring(address.indexOf(':') + 1)));
        }
        // Cleared on every call, so a test sees only the records posted after it started.
        server.received.clear();
        return server;
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app's static stores as a new install has them, over this test's preferences. */
    public static void freshInstall() throws Exception {
        // Both static fields of DatabaseHandler are set to null by reflection before the init
        // below. The handler and user are then built anew instead of being kept from an earlier
        // test in the same JVM.
        for (String name : new String[] { "handler", "user" }) {
            Field field = DatabaseHandler.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        Global.UserName = "";
        DatabaseHandler.init(context());
    }

    /** What an accepted login leaves: the exhibitor user, its products and actions. */
    @SuppressWarnings("unchecked")
    public static void loggedInExhibitor(String key) {
        // The same key is set in three places: as the handler's exhibitor user, under Name in the
        // user preferences, and in Global.UserName.
        DatabaseHandler.getInstance().setUser(DatabaseHandler.USER_EXHIBITOR, key);
        context().getSharedPreferences("user", 0).edit().putString("Name", key).commit();
        Global.UserName = key;
        JSONArray products = new JSONArray(), actions = new JSONArray();
        // Two products and two actions, each one an item built from an id and a name.
        for (String[] row : new String[][] { { "P1", "Laser cutter" }, { "P2", "Press brake" } }) {
            products.add(item(row[0], row[1]));
        }
        for (String[] row : new String[][] { { "A1", "Call back" }, { "A2", "Send quotation" } }) {
            actions.add(item(row[0], row[1]));
        }
        DatabaseHandler.getInstance().setExhibitorProducts(products);
        DatabaseHandler.getInstance().setExhibitorActions(actions);
    }

    @SuppressWarnings("unchecked")
    public static JSONObject item(String id, String name) {
        JSONObject item = new JSONObject();
        item.put("id", id);
        item.put("name", name);
        return item;
    }

    /** A scanned visitor row; values name then value, after Name, Email, timestamp and Send. */
    public static void visitor(String name, String email, String timestamp, String send, String... more) {
        ContentValues values = new ContentValues();
        // The row id is QR- plus the name, so Ann gets QR-Ann, which tests then find in the
        // uploaded QR codes.
        values.put("id", "QR-" + name);
        values.put("Name", name);
        values.put("Email", email);
        values.put("timestamp", timestamp);
        values.put("Send", send);
        // Extra arguments are taken in pairs. An odd count throws ArrayIndexOutOfBoundsException
        // on the last name.
        for (int i = 0; i < more.length; i += 2) {
            values.put(more[i], more[i + 1]);
        }
        GetDataFromSQL.insertUser(context(), values);
    }

    /** Runs the main looper and waits, up to ten seconds, for background work to give its result. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of a 20 ms sleep give the ten seconds. The looper is idled before each check,
        // so results posted back to the main thread are seen.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
