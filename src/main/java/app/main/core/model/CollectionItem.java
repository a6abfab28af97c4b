/*
 * Gson-filled rail item. isCollection reads type to choose between opening a grid and opening a
 * detail; any other type, or null, counts as a detail.
 */
package app.main.core.model;

/** One item of a rail or collection (read with Gson). */
public class CollectionItem {
    public String id;
    public String title;
    public String type;
    public String posterPath;

    /** A collection (season, series) opens as a grid, other items as a detail. */
    public boolean isCollection() {
        return "ContentCollection".equals(type) || "ContentCollectionSummaryDTO".equals(type);
    }
}
