// Stand-in for Realm Java's io.realm.RealmObject (base class of stored model objects).
package io.realm;

public abstract class RealmObject {
}
