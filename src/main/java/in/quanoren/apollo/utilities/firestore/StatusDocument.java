/*
 * Wraps a list of status entries in a single field named data.
 */
package in.quanoren.apollo.utilities.firestore;

import java.util.List;

public class StatusDocument {

    public List<StatusData> data;
}
