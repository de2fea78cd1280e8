/*
 * Checks the product detail screen using only a stored product, with no server involved. A product
 * is added to the database, and the screen is opened with the product's id as an extra. Each
 * labelled field and the event-site button are then read back. text() reads any TextView of an
 * activity by its id.
 */
package com.brisabex.sitce;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.brisabex.sitce.controllers.ProductDetailViewController;
import com.brisabex.sitce.utilities.DatabaseHandler;
import com.brisabex.sitce2015.R;

import org.json.simple.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProductDetailTest {

    @Test
    public void showsTheStoredProductAndOpensTheEventSite() throws Exception {
        // No server is started, so the screen must show the product from the local store alone.
        Support.freshInstall();
        JSONObject product = Support.item("P7", "Robot arm");
        product.put("Name", "Robot arm");
        product.put("Company", "Acme");
        product.put("Booth", "B12");
        // The screen looks the product up by the id put in the intent extra below, so the two ids
        // must match.
        DatabaseHandler.getInstance().addProduct(product);

        Intent intent = new Intent(Support.context(), ProductDetailViewController.class).putExtra("id", "P7");
        ProductDetailViewController screen = Robolectric.buildActivity(ProductDetailViewController.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Robot arm", text(screen, R.id.name));
        assertEquals("Company:", text(screen, R.id.companyLabel));
        assertEquals("Acme", text(screen, R.id.companyText));
        assertEquals("B12", text(screen, R.id.BoothText));

        // The button starts a browser view intent rather than another screen of the app.
        screen.findViewById(R.id.btn).performClick();
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.event.example", browser.getDataString());
    }

    /**
     * The cast throws ClassCastException if the view with that id is not a TextView.
     */
    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
