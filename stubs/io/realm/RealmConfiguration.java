// Stands in for io.realm.RealmConfiguration: only the store's name, which picks the in-memory store.
package io.realm;

public class RealmConfiguration {

    static final String DEFAULT_NAME = "default.realm";

    final String name;

    private RealmConfiguration(String name) {
        this.name = name;
    }

    public static class Builder {
        private String name = DEFAULT_NAME;

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(name);
        }
    }
}
