// Stand-in for Realm Java's io.realm.Sort (sort order for query results).
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
