// In-memory stand-in for Realm: the common base of Realm. It carries the per-thread context that a
// mediator fills before constructing a proxy.
package io.realm;

import io.realm.internal.ColumnInfo;
import io.realm.internal.Row;

import java.util.List;

public abstract class BaseRealm {

    static final ThreadLocal<RealmObjectContext> objectContext = ThreadLocal.withInitial(RealmObjectContext::new);

    final RealmConfiguration configuration;

    BaseRealm(RealmConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * What a proxy being constructed on this thread belongs to, as the upload module's mediator
     * fills and clears it. The stand-in's proxies keep their state in plain fields, so it keeps
     * nothing.
     */
    public static final class RealmObjectContext {

        public void set(BaseRealm realm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludedFields) {
        }

        public void clear() {
        }
    }
}
