/*
 * Holds one cart row as plain values. getAllCarts fills one instance per row through the setters,
 * while updateCartData and deleteCartData read its package-private fields directly. The id field
 * is the table's row key, which those two methods use to pick the row they change or remove.
 */
package priretro.in.db;

public class Cart_Model {
    /**
     * id is the autoincrement row key and stays 0 until it is set from a row; p_qty is the only
     * numeric product value and maps to the INTEGER P_Qty column.
     */
    int id, p_qty;
    /**
     * Prices, shipping and delivery values are kept as text exactly as stored in the TEXT columns;
     * nothing here parses or totals them.
     */
    String p_name, p_del_time, p_ship, p_qty_ship, p_store, p_code, p_price, p_qty_price;
    String p_image, p_slug, p_sel_price, p_discount, p_ratting, p_ID;
    /**
     * Size and colour each carry a display value and a variant id, stored in P_size/P_sizeID and
     * P_color/P_colorID.
     */
    String psize, psizevId, pcolor, pcolorvId;

    public String getP_ID() {
        return p_ID;
    }

    public void setP_ID(String p_ID) {
        this.p_ID = p_ID;
    }

    public String getP_slug() {
        return p_slug;
    }

    public void setP_slug(String p_slug) {
        this.p_slug = p_slug;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getP_qty() {
        return p_qty;
    }

    public void setP_qty(int p_qty) {
        this.p_qty = p_qty;
    }

    public String getP_name() {
        return p_name;
    }

    public void setP_name(String p_name) {
        this.p_name = p_name;
    }

    public String getP_del_time() {
        return p_del_time;
    }

    public void setP_del_time(String p_del_time) {
        this.p_del_time = p_del_time;
    }

    public String getP_ship() {
        return p_ship;
    }

    public void setP_ship(String p_ship) {
        this.p_ship = p_ship;
    }

    public String getP_store() {
        return p_store;
    }

    public void setP_store(String p_store) {
        this.p_store = p_store;
    }

    public String getP_code() {
        return p_code;
    }

    public void setP_code(String p_code) {
        this.p_code = p_code;
    }

    public String getP_price() {
        return p_price;
    }

    public void setP_price(String p_price) {
        this.p_price = p_price;
    }

    public String getP_image() {
        return p_image;
    }

    public void setP_image(String p_image) {
        this.p_image = p_image;
    }

    public String getP_sel_price() {
        return p_sel_price;
    }

    public void setP_sel_price(String p_sel_price) {
        this.p_sel_price = p_sel_price;
    }

    public String getP_discount() {
        return p_discount;
    }

    public void setP_discount(String p_discount) {
        this.p_discount = p_discount;
    }

    public String getP_ratting() {
        return p_ratting;
    }

    public void setP_ratting(String p_ratting) {
        this.p_ratting = p_ratting;
    }

    public String getP_qty_price() {
        return p_qty_price;
    }

    public void setP_qty_price(String p_qty_price) {
        this.p_qty_price = p_qty_price;
    }

    public String getP_qty_ship() {
        return p_qty_ship;
    }

    public void setP_qty_ship(String p_qty_ship) {
        this.p_qty_ship = p_qty_ship;
    }

    public String getPsize() {
        return psize;
    }

    public void setPsize(String psize) {
        this.psize = psize;
    }

    public String getPsizevId() {
        return psizevId;
    }

    public void setPsizevId(String psizevId) {
        this.psizevId = psizevId;
    }

    public String getPcolor() {
        return pcolor;
    }

    public void setPcolor(String pcolor) {
        this.pcolor = pcolor;
    }

    public String getPcolorvId() {
        return pcolorvId;
    }

    public void setPcolorvId(String pcolorvId) {
        this.pcolorvId = pcolorvId;
    }

    /**
     * Used by getAllCarts, which then sets every field from the cursor.
     */
    public Cart_Model() {

    }

    /**
     * The argument order here differs from both the table columns and insertProductCart, so match
     * values by name. cart_id becomes the row key used by update and delete, and the p_size,
     * p_sizevID, p_color and p_colorvID arguments land in psize, psizevId, pcolor and pcolorvId.
     */
    public Cart_Model(int cart_id, int p_qty, String p_name, String p_del_time, String p_ship,
                      String p_qty_ship, String p_store, String p_code, String p_price, String p_qty_price,
                      String p_image, String p_slug, String p_sel_price, String p_discount,
                      String p_ratting, String p_ID, String p_size, String p_sizevID, String p_color,
                      String p_colorvID) {
        this.id = cart_id;
        this.p_qty = p_qty;
        this.p_name = p_name;
        this.p_del_time = p_del_time;
        this.p_ship = p_ship;
        this.p_qty_ship = p_qty_ship;
        this.p_store = p_store;
        this.p_code = p_code;
        this.p_price = p_price;
        this.p_qty_price = p_qty_price;
        this.p_image = p_image;
        this.p_slug = p_slug;
        this.p_sel_price = p_sel_price;
        this.p_discount = p_discount;
        this.p_ratting = p_ratting;
        this.p_ID = p_ID;
        this.psize = p_size;
        this.psizevId = p_sizevID;
        this.pcolor = p_color;
        this.pcolorvId = p_colorvID;
    }

}
