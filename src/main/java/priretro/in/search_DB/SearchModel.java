package priretro.in.search_DB;

/**
 * Holds one row of the search table. Fields are package-visible because Search_DB reads them directly.
 */
public class SearchModel {
    int id;
    String text;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
