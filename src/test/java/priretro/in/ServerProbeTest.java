package priretro.in;

import static org.junit.Assert.*;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import cz.msebera.android.httpclient.Header;
import org.json.JSONObject;
import org.junit.Test;

public class ServerProbeTest extends ShopTest {
    String body;
    int status;

    String post(String url, RequestParams p) {
        body = null; status = 0;
        new SyncHttpClient().post(url, p, new TextHttpResponseHandler() {
            @Override public void onSuccess(int s, Header[] h, String r) { status = s; body = r; }
            @Override public void onFailure(int s, Header[] h, String r, Throwable t) { status = s; body = r; }
        });
        return body;
    }

    @Test
    public void probe() throws Exception {
        System.out.println("entity: " + new RequestParams("a", "b").getEntity(null).getContentType());
        JSONObject o = new JSONObject(post("https://www.storefront.example/api.php?apiname=search&keyword=shirt&rnd=5&page=2", null));
        System.out.println(o);
        assertEquals("14", o.getString("count"));
        assertEquals(4, o.getJSONArray("product_list").length());
        RequestParams rp = new RequestParams();
        rp.put("useremail", "asha@shop.example");
        rp.put("userpassword", "secret12");
        o = new JSONObject(post("https://www.storefront.example/api.php?apiname=login", rp));
        System.out.println(o);
        assertEquals("true", o.getString("success"));
        o = new JSONObject(post("https://www.store.example//api.php?apiname=product_detail&product_slug=nova-x5-smartphone-black", null));
        System.out.println(o);
        o = new JSONObject(post("http://www.shop.example/api.php?apiname=recent_view&productid=3,999,5", null));
        System.out.println(o);
        post("https://www.shop.example/api.php?apiname=whishlist&USER_PK_ID=1&product_id=7", null);
        o = new JSONObject(post("https://www.shopapp.example/api.php?apiname=all_whishlist&USER_PK_ID=1", null));
        assertEquals(3, o.getJSONArray("all_whishlist").length());
        final byte[][] img = new byte[1][];
        new SyncHttpClient().get("http://img.youtube.com/vi/8FwzQLekl8M/0.jpg", new com.loopj.android.http.AsyncHttpResponseHandler() {
            @Override public void onSuccess(int s, Header[] h, byte[] b) { img[0] = b; }
            @Override public void onFailure(int s, Header[] h, byte[] b, Throwable t) { }
        });
        assertEquals((byte) 0x89, img[0][0]);
        post("https://www.shop.example/api.php?apiname=nothing", null);
        assertEquals(404, status);
        System.out.println(server.get("/api.php?apiname=banklist"));
    }

    @Test
    public void changePasswordScreenReachesServer() throws Exception {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        app.getSharedPreferences("MyPrefs", 0).edit().putString("id", "1").commit();
        final priretro.in.userlogin.ChangePassword a = org.robolectric.Robolectric.buildActivity(priretro.in.userlogin.ChangePassword.class).setup().get();
        ((android.widget.EditText) a.findViewById(R.id.etOldPassword)).setText("secret12");
        ((android.widget.EditText) a.findViewById(R.id.etChangePassword)).setText("newpass9");
        ((android.widget.EditText) a.findViewById(R.id.etConfirmPassword)).setText("newpass9");
        a.findViewById(R.id.btChangePassword).performClick();
        idleUntil(() -> a.isFinishing());
        System.out.println("toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        RequestParams rp = new RequestParams();
        rp.put("useremail", "asha@shop.example");
        rp.put("userpassword", "newpass9");
        assertEquals("true", new JSONObject(post("https://www.storefront.example/api.php?apiname=login", rp)).getString("success"));
    }

    @Test
    public void freshStateEachTest() throws Exception {
        JSONObject o = new JSONObject(post("https://www.shopapp.example/api.php?apiname=all_whishlist&USER_PK_ID=1", null));
        assertEquals(2, o.getJSONArray("all_whishlist").length());
    }
}
