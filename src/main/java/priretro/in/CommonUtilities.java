package priretro.in;

/**
 * The shop server's API address. Callers append "apiname=NAME" and the call's parameters.
 */
public class CommonUtilities {

    public static String API = "https://www.shop.example/api.php?";
}
