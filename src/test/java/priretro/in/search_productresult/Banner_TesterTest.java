/*
 * Drives Banner_Tester with a product slug and checks what it starts. For a known slug it starts
 * one ProductDetailsNew intent that carries the product's fields as strings; for an unknown slug
 * or with no network it starts nothing and shows a toast instead. The open helper sets up the
 * activity and waits for it to finish itself, so each test reads the started intent only after the
 * lookup has settled.
 */
package priretro.in.search_productresult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import priretro.in.ShopTest;
import priretro.in.productresult.ProductDetailsNew;

/** A banner, QR code or notification product link (Banner_Tester with a slug) opens that product. */
public class Banner_TesterTest extends ShopTest {

    /**
     * The slug extra is the activity's only input here; its name must match what Banner_Tester
     * reads.
     */
    Banner_Tester open(String slug) throws InterruptedException {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Banner_Tester.class).putExtra("slug", slug);
        Banner_Tester b = Robolectric.buildActivity(Banner_Tester.class, i).setup().get();
        // Banner_Tester finishes in every case these tests cover, so waiting on isFinishing is how
        // the helper knows the asynchronous lookup is done.
        idleUntil(b::isFinishing);
        return b;
    }

    @Test
    public void opensTheProductOfTheSlug() throws Exception {
        Intent p = shadowOf(open("analog-steel-watch")).getNextStartedActivity();
        assertEquals(ProductDetailsNew.class.getName(), p.getComponent().getClassName());
        assertEquals("analog-steel-watch", p.getStringExtra("p_slug_id"));
        assertEquals("Analog Steel Watch", p.getStringExtra("p_name"));
        assertEquals("4999", p.getStringExtra("p_price"));
        assertEquals("2999", p.getStringExtra("p_s_price"));
        assertEquals("40", p.getStringExtra("p_discount"));
        assertEquals("21", p.getStringExtra("p_id"));
        assertEquals("https://www.shop.example/products/thumbs/analog-steel-watch.jpg", p.getStringExtra("f_image"));
        Float.valueOf(p.getStringExtra("p_rate"));   // ProductDetailsNew parses it
    }

    @Test
    public void apologisesForAnUnknownProductAndNeedsTheNetwork() throws Exception {
        assertNull(shadowOf(open("no-such-product")).getNextStartedActivity());
        assertEquals("Opps..!\nWe apologize for inconvenience...", ShadowToast.getTextOfLatestToast());

        // online comes from ShopTest. After it is switched off, even the slug that works in the
        // other test must start nothing.
        online(false);
        assertNull(shadowOf(open("analog-steel-watch")).getNextStartedActivity());
        assertEquals("Please check Internet Connection", ShadowToast.getTextOfLatestToast());
    }
}
