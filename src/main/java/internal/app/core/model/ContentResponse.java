/*
 * Plain fields filled from JSON. Any level can be missing and left null, so readers check data,
 * rails and items.
 */
package internal.app.core.model;

import app.main.core.model.CollectionItem;

import java.util.List;

/** A home or VOD page: its rails, each a title and items (read with Gson). */
public class ContentResponse {
    public Data data;

    public static class Data {
        public List<Rail> rails;
    }

    public static class Rail {
        public String title;
        public List<CollectionItem> items;
    }
}
