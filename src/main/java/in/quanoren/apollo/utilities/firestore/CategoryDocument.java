/*
 * Wraps a list of category entries in a single field named data.
 */
package in.quanoren.apollo.utilities.firestore;

import java.util.List;

public class CategoryDocument {

    public List<CategoryData> data;
}
