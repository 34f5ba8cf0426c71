// In-memory stand-in for Realm: names a store (one per name, kept in memory for the process) and
// the module whose mediator handles its model classes. A module's mediator is the class
// io.realm.<ModuleSimpleName>Mediator (the project's UploadModuleMediator), made by reflection; a
// module without one, or no module at all, is served by reflection over the model classes. A store
// whose schema version changes starts afresh, as every configuration asks.
package io.realm;

import io.realm.annotations.RealmModule;
import io.realm.internal.RealmProxyMediator;

import java.lang.reflect.Constructor;

public class RealmConfiguration {
    private final String realmFileName;
    private final long schemaVersion;
    private final RealmProxyMediator schemaMediator;

    private RealmConfiguration(Builder builder) {
        this.realmFileName = builder.fileName;
        this.schemaVersion = builder.schemaVersion;
        this.schemaMediator = mediatorFor(builder.module);
    }

    String getRealmFileName() {
        return realmFileName;
    }

    long getSchemaVersion() {
        return schemaVersion;
    }

    RealmProxyMediator getSchemaMediator() {
        return schemaMediator;
    }

    private static RealmProxyMediator mediatorFor(Object module) {
        if (module == null) return new ReflectiveMediator(true, new Class<?>[0]);
        RealmModule annotation = module.getClass().getAnnotation(RealmModule.class);
        if (annotation == null) {
            throw new IllegalArgumentException(module.getClass().getCanonicalName() + " is not annotated @RealmModule");
        }
        String mediatorName = "io.realm." + module.getClass().getSimpleName() + "Mediator";
        try {
            Constructor<?> constructor = Class.forName(mediatorName).getDeclaredConstructor();
            constructor.setAccessible(true);
            return (RealmProxyMediator) constructor.newInstance();
        } catch (ClassNotFoundException e) {
            return new ReflectiveMediator(annotation.allClasses(), annotation.classes());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not create " + mediatorName, e);
        }
    }

    public static class Builder {
        private String fileName = "default.realm";
        private long schemaVersion;
        private Object module;

        /**
         * Realm's Builder() throws IllegalStateException when Realm.init(Context) has not been
         * called; this stub's constructor needs no such call.
         */
        public Builder() {
        }

        public Builder name(String filename) {
            if (filename == null || filename.isEmpty()) throw new IllegalArgumentException("no file name given");
            this.fileName = filename;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            if (schemaVersion < 0) throw new IllegalArgumentException("schema version below zero: " + schemaVersion);
            this.schemaVersion = schemaVersion;
            return this;
        }

        /** The stand-in keeps one module per configuration, which is all the callers give. */
        public Builder modules(Object baseModule, Object... additionalModules) {
            if (baseModule == null) throw new IllegalArgumentException("no module given");
            if (additionalModules != null && additionalModules.length > 0) {
                throw new UnsupportedOperationException("This in-memory stand-in takes one module per configuration");
            }
            this.module = baseModule;
            return this;
        }

        /** What the store does anyway when the schema version changes. */
        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
