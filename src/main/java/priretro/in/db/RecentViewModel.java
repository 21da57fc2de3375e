package priretro.in.db;

/**
 * Holds one row of the recentlist table, which has the wishlist's columns in the same order, so
 * it takes the wishlist row's fields and accessors.
 */
public class RecentViewModel extends Wishlist_model {
}
