// Stands in for io.realm.RealmModel: the marker interface of classes a Realm stores.
package io.realm;

public interface RealmModel {
}
