/*
 * Routes every schema, object-creation, copy, insert and JSON-import request for ten model
 * classes, UImage through UService, to the matching per-class proxy class. Each method first
 * settles on a Class, either given as an argument or taken from an object. It then compares that
 * class with equals against the ten model classes in a fixed order and calls the same-named static
 * method on the matching proxy; a class outside the set ends in the exception from
 * getMissingProxyClassException. Object-based methods unwrap a managed proxy instance to its
 * superclass before matching, and bulk inserts handle the first element alone and then pass the
 * same iterator and cache to that element's proxy. Shared state is limited to the unmodifiable
 * MODEL_CLASSES set and, only while newInstance runs, the object context held by BaseRealm.
 */
package io.realm;

import android.util.JsonReader;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;

import java.util.List;

/**
 * Marked as a Realm module, this mediator is the one place that links the ten model classes to
 * their proxies. Because each dispatch chain below lists the classes by hand, adding a model class
 * means adding a branch to every chain, plus an entry in MODEL_CLASSES and in the schema map;
 * missing any one of them sends that class to the exception branch of that method only.
 */
@io.realm.annotations.RealmModule
class UploadModuleMediator extends io.realm.internal.RealmProxyMediator {

    /**
     * The fixed set of model classes this module covers; it is built once when the class loads and
     * is never changed afterwards.
     */
    private static final java.util.Set<Class<? extends RealmModel>> MODEL_CLASSES;
    static {
        // The initial capacity of 10 matches the ten classes added below, so the set is sized up
        // front; adding more entries would still work, the set would simply grow.
        java.util.Set<Class<? extends RealmModel>> modelClasses = new java.util.HashSet<Class<? extends RealmModel>>(10);
        modelClasses.add(com.obvitro.upload.model.UImage.class);
        modelClasses.add(com.obvitro.upload.model.UVenue.class);
        modelClasses.add(com.obvitro.upload.model.UDraftGroup.class);
        modelClasses.add(com.obvitro.upload.model.UConcept.class);
        modelClasses.add(com.obvitro.upload.model.ULocation.class);
        modelClasses.add(com.obvitro.upload.model.UEEVision.class);
        modelClasses.add(com.obvitro.upload.model.UPerson.class);
        modelClasses.add(com.obvitro.upload.model.UActionInfo.class);
        modelClasses.add(com.obvitro.upload.model.UDraft.class);
        modelClasses.add(com.obvitro.upload.model.UService.class);
        // Only the unmodifiable view is stored, and the local HashSet is never exposed, so neither
        // callers nor this class can alter the membership later; a caller's add or remove throws
        // UnsupportedOperationException.
        MODEL_CLASSES = java.util.Collections.unmodifiableSet(modelClasses);
    }

    @Override
    public java.util.Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
        // A new HashMap is built on every call, so a caller may change the returned map without
        // affecting later calls; each value is the expected schema that the model's own proxy
        // reports through its static getExpectedObjectSchemaInfo.
        java.util.Map<Class<? extends RealmModel>, OsObjectSchemaInfo> infoMap = new java.util.HashMap<Class<? extends RealmModel>, OsObjectSchemaInfo>(10);
        infoMap.put(com.obvitro.upload.model.UImage.class, com_obvitro_upload_model_UImageRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.obvitro.upload.model.UVenue.class, com_obvitro_upload_model_UVenueRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.obvitro.upload.model.UDraftGroup.class, com_obvitro_upload_model_UDraftGroupRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.obvitro.upload.model.UConcept.class, com_obvitro_upload_model_UConceptRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.obvitro.upload.model.ULocation.class, com_obvitro_upload_model_ULocationRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.obvitro.upload.model.UEEVision.class, com_obvitro_upload_model_UEEVisionRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.obvitro.upload.model.UPerson.class, com_obvitro_upload_model_UPersonRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.obvitro.upload.model.UActionInfo.class, com_obvitro_upload_model_UActionInfoRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.obvitro.upload.model.UDraft.class, com_obvitro_upload_model_UDraftRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.obvitro.upload.model.UService.class, com_obvitro_upload_model_UServiceRealmProxy.getExpectedObjectSchemaInfo());
        // The map holds exactly the ten classes in MODEL_CLASSES; keeping the two lists in step is
        // up to whoever edits either one.
        return infoMap;
    }

    @Override
    public ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz, OsSchemaInfo schemaInfo) {
        // checkClass runs on the argument before any branch is tried, so its checks come ahead of
        // the equals comparisons.
        checkClass(clazz);

        // Matching uses Class.equals, so only the exact model class hits a branch; a proxy class
        // or any other subclass falls through to the final else. Example: for UVenue.class the
        // UImage test fails, the second test matches, and the UVenue proxy builds its column info
        // from schemaInfo.
        if (clazz.equals(com.obvitro.upload.model.UImage.class)) {
            return com_obvitro_upload_model_UImageRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.obvitro.upload.model.UVenue.class)) {
            return com_obvitro_upload_model_UVenueRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.obvitro.upload.model.UDraftGroup.class)) {
            return com_obvitro_upload_model_UDraftGroupRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.obvitro.upload.model.UConcept.class)) {
            return com_obvitro_upload_model_UConceptRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.obvitro.upload.model.ULocation.class)) {
            return com_obvitro_upload_model_ULocationRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.obvitro.upload.model.UEEVision.class)) {
            return com_obvitro_upload_model_UEEVisionRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.obvitro.upload.model.UPerson.class)) {
            return com_obvitro_upload_model_UPersonRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.obvitro.upload.model.UActionInfo.class)) {
            return com_obvitro_upload_model_UActionInfoRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.obvitro.upload.model.UDraft.class)) {
            return com_obvitro_upload_model_UDraftRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.obvitro.upload.model.UService.class)) {
            return com_obvitro_upload_model_UServiceRealmProxy.createColumnInfo(schemaInfo);
        } else {
            // getMissingProxyClassException returns the exception instead of throwing it, so this
            // explicit throw is what ends the path; an unknown class never gets a ColumnInfo back.
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public String getSimpleClassNameImpl(Class<? extends RealmModel> clazz) {
        // Runs the same check as createColumnInfo before matching, so an unknown class is handled
        // identically here.
        checkClass(clazz);

        // Each returned name is a string literal equal to the model class's simple name; the
        // literal does not follow a rename of the class, so the two would then differ.
        if (clazz.equals(com.obvitro.upload.model.UImage.class)) {
            return "UImage";
        } else if (clazz.equals(com.obvitro.upload.model.UVenue.class)) {
            return "UVenue";
        } else if (clazz.equals(com.obvitro.upload.model.UDraftGroup.class)) {
            return "UDraftGroup";
        } else if (clazz.equals(com.obvitro.upload.model.UConcept.class)) {
            return "UConcept";
        } else if (clazz.equals(com.obvitro.upload.model.ULocation.class)) {
            return "ULocation";
        } else if (clazz.equals(com.obvitro.upload.model.UEEVision.class)) {
            return "UEEVision";
        } else if (clazz.equals(com.obvitro.upload.model.UPerson.class)) {
            return "UPerson";
        } else if (clazz.equals(com.obvitro.upload.model.UActionInfo.class)) {
            return "UActionInfo";
        } else if (clazz.equals(com.obvitro.upload.model.UDraft.class)) {
            return "UDraft";
        } else if (clazz.equals(com.obvitro.upload.model.UService.class)) {
            // The last listed model class; any class after it in a new chain needs its own literal
            // here too.
            return "UService";
        } else {
            // Reached for any class not among the ten, after checkClass has let it through.
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        // The context is fetched from BaseRealm rather than created here, so anything set on it
        // must be removed before returning, which the finally block below does.
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        try {
            // Setting the context comes before checkClass and before any proxy is built, so the
            // realm, row, column info, default-value flag and excluded field list are already in
            // place when the no-argument proxy constructor runs. baseRealm arrives typed as Object
            // and is cast here; a value that is not a BaseRealm throws ClassCastException, and the
            // finally block still clears the context.
            objectContext.set((BaseRealm) baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
            checkClass(clazz);

            // Example: for UPerson.class the first six tests fail, the seventh matches, a new
            // UPerson proxy is constructed while the context is set, and clazz.cast returns it
            // typed as E.
            if (clazz.equals(com.obvitro.upload.model.UImage.class)) {
                return clazz.cast(new com_obvitro_upload_model_UImageRealmProxy());
            } else if (clazz.equals(com.obvitro.upload.model.UVenue.class)) {
                return clazz.cast(new com_obvitro_upload_model_UVenueRealmProxy());
            } else if (clazz.equals(com.obvitro.upload.model.UDraftGroup.class)) {
                return clazz.cast(new com_obvitro_upload_model_UDraftGroupRealmProxy());
            } else if (clazz.equals(com.obvitro.upload.model.UConcept.class)) {
                return clazz.cast(new com_obvitro_upload_model_UConceptRealmProxy());
            } else if (clazz.equals(com.obvitro.upload.model.ULocation.class)) {
                return clazz.cast(new com_obvitro_upload_model_ULocationRealmProxy());
            } else if (clazz.equals(com.obvitro.upload.model.UEEVision.class)) {
                return clazz.cast(new com_obvitro_upload_model_UEEVisionRealmProxy());
            } else if (clazz.equals(com.obvitro.upload.model.UPerson.class)) {
                return clazz.cast(new com_obvitro_upload_model_UPersonRealmProxy());
            } else if (clazz.equals(com.obvitro.upload.model.UActionInfo.class)) {
                return clazz.cast(new com_obvitro_upload_model_UActionInfoRealmProxy());
            } else if (clazz.equals(com.obvitro.upload.model.UDraft.class)) {
                return clazz.cast(new com_obvitro_upload_model_UDraftRealmProxy());
            } else if (clazz.equals(com.obvitro.upload.model.UService.class)) {
                // Every branch builds a fresh proxy instance; none are cached or reused by this
                // method.
                return clazz.cast(new com_obvitro_upload_model_UServiceRealmProxy());
            } else {
                // This throw also passes through the finally block, so a failed lookup leaves the
                // context cleared.
                throw getMissingProxyClassException(clazz);
            }
        } finally {
            // Clearing runs on every exit, whether a proxy was returned or an exception was
            // thrown, so values set for this row never remain on the context when the next object
            // is built.
            objectContext.clear();
        }
    }

    @Override
    public java.util.Set<Class<? extends RealmModel>> getModelClasses() {
        // Returns the shared unmodifiable set itself, not a copy, so every call yields the same
        // instance.
        return MODEL_CLASSES;
    }

    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, java.util.Map<RealmModel, RealmObjectProxy> cache) {
        // A managed object is an instance of a proxy class whose superclass is the model class, so
        // the superclass is taken; an unmanaged object is already of the model class. Example: a
        // managed UDraft and a new UDraft both resolve to UDraft.class and reach the same branch
        // below.
        @SuppressWarnings("unchecked") final Class<E> clazz = (Class<E>) ((obj instanceof RealmObjectProxy)
            ? obj.getClass().getSuperclass()
            : obj.getClass());

        // The update flag and the cache go to the proxy unchanged; the cache, keyed by source
        // object with proxies as values, is the caller's map, so the proxy and any nested calls it
        // makes all see one map.
        if (clazz.equals(com.obvitro.upload.model.UImage.class)) {
            return clazz.cast(com_obvitro_upload_model_UImageRealmProxy.copyOrUpdate(realm, (com.obvitro.upload.model.UImage) obj, update, cache));
        } else if (clazz.equals(com.obvitro.upload.model.UVenue.class)) {
            return clazz.cast(com_obvitro_upload_model_UVenueRealmProxy.copyOrUpdate(realm, (com.obvitro.upload.model.UVenue) obj, update, cache));
        } else if (clazz.equals(com.obvitro.upload.model.UDraftGroup.class)) {
            return clazz.cast(com_obvitro_upload_model_UDraftGroupRealmProxy.copyOrUpdate(realm, (com.obvitro.upload.model.UDraftGroup) obj, update, cache));
        } else if (clazz.equals(com.obvitro.upload.model.UConcept.class)) {
            return clazz.cast(com_obvitro_upload_model_UConceptRealmProxy.copyOrUpdate(realm, (com.obvitro.upload.model.UConcept) obj, update, cache));
        } else if (clazz.equals(com.obvitro.upload.model.ULocation.class)) {
            return clazz.cast(com_obvitro_upload_model_ULocationRealmProxy.copyOrUpdate(realm, (com.obvitro.upload.model.ULocation) obj, update, cache));
        } else if (clazz.equals(com.obvitro.upload.model.UEEVision.class)) {
            return clazz.cast(com_obvitro_upload_model_UEEVisionRealmProxy.copyOrUpdate(realm, (com.obvitro.upload.model.UEEVision) obj, update, cache));
        } else if (clazz.equals(com.obvitro.upload.model.UPerson.class)) {
            return clazz.cast(com_obvitro_upload_model_UPersonRealmProxy.copyOrUpdate(realm, (com.obvitro.upload.model.UPerson) obj, update, cache));
        } else if (clazz.equals(com.obvitro.upload.model.UActionInfo.class)) {
            return clazz.cast(com_obvitro_upload_model_UActionInfoRealmProxy.copyOrUpdate(realm, (com.obvitro.upload.model.UActionInfo) obj, update, cache));
        } else if (clazz.equals(com.obvitro.upload.model.UDraft.class)) {
            return clazz.cast(com_obvitro_upload_model_UDraftRealmProxy.copyOrUpdate(realm, (com.obvitro.upload.model.UDraft) obj, update, cache));
        } else if (clazz.equals(com.obvitro.upload.model.UService.class)) {
            // The proxy's result is passed through clazz.cast, so it comes back typed as the model
            // class the object resolved to.
            return clazz.cast(com_obvitro_upload_model_UServiceRealmProxy.copyOrUpdate(realm, (com.obvitro.upload.model.UService) obj, update, cache));
        } else {
            // Only reached when the resolved class is none of the ten, for example an object whose
            // class extends a model class without being its proxy.
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public void insert(Realm realm, RealmModel object, java.util.Map<RealmModel, Long> cache) {
        // Uses the same proxy-unwrapping rule as copyOrUpdate, so managed and unmanaged instances
        // of one model class share a branch.
        @SuppressWarnings("unchecked") final Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy)
            ? object.getClass().getSuperclass()
            : object.getClass());

        // The caller's cache, mapping objects to long values, is handed through untouched; this
        // method neither creates nor clears it, so repeated calls in one operation can share it.
        if (clazz.equals(com.obvitro.upload.model.UImage.class)) {
            com_obvitro_upload_model_UImageRealmProxy.insert(realm, (com.obvitro.upload.model.UImage) object, cache);
        } else if (clazz.equals(com.obvitro.upload.model.UVenue.class)) {
            com_obvitro_upload_model_UVenueRealmProxy.insert(realm, (com.obvitro.upload.model.UVenue) object, cache);
        } else if (clazz.equals(com.obvitro.upload.model.UDraftGroup.class)) {
            com_obvitro_upload_model_UDraftGroupRealmProxy.insert(realm, (com.obvitro.upload.model.UDraftGroup) object, cache);
        } else if (clazz.equals(com.obvitro.upload.model.UConcept.class)) {
            com_obvitro_upload_model_UConceptRealmProxy.insert(realm, (com.obvitro.upload.model.UConcept) object, cache);
        } else if (clazz.equals(com.obvitro.upload.model.ULocation.class)) {
            com_obvitro_upload_model_ULocationRealmProxy.insert(realm, (com.obvitro.upload.model.ULocation) object, cache);
        } else if (clazz.equals(com.obvitro.upload.model.UEEVision.class)) {
            com_obvitro_upload_model_UEEVisionRealmProxy.insert(realm, (com.obvitro.upload.model.UEEVision) object, cache);
        } else if (clazz.equals(com.obvitro.upload.model.UPerson.class)) {
            com_obvitro_upload_model_UPersonRealmProxy.insert(realm, (com.obvitro.upload.model.UPerson) object, cache);
        } else if (clazz.equals(com.obvitro.upload.model.UActionInfo.class)) {
            com_obvitro_upload_model_UActionInfoRealmProxy.insert(realm, (com.obvitro.upload.model.UActionInfo) object, cache);
        } else if (clazz.equals(com.obvitro.upload.model.UDraft.class)) {
            com_obvitro_upload_model_UDraftRealmProxy.insert(realm, (com.obvitro.upload.model.UDraft) object, cache);
        } else if (clazz.equals(com.obvitro.upload.model.UService.class)) {
            com_obvitro_upload_model_UServiceRealmProxy.insert(realm, (com.obvitro.upload.model.UService) object, cache);
        } else {
            // Nothing has been written when this throw is reached, since matching happens before
            // any proxy insert.
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public void insert(Realm realm, java.util.Collection<? extends RealmModel> objects) {
        // An empty collection skips the whole body: no cache is allocated, nothing is inserted and
        // no class check runs.
        java.util.Iterator<? extends RealmModel> iterator = objects.iterator();
        RealmModel object = null;
        if (iterator.hasNext()) {
            // Only the first element is read here; its class alone decides which proxy handles the
            // entire collection.
            object = iterator.next();
            // The cache is created per call, sized to the collection's element count, and shared
            // by the insert of the first element and the inserts of all the rest.
            java.util.Map<RealmModel, Long> cache = new java.util.HashMap<RealmModel, Long>(objects.size());
            // Same unwrapping as the single-object insert, applied to the first element only.
            @SuppressWarnings("unchecked") final Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy)
                ? object.getClass().getSuperclass()
                : object.getClass());

            // The first element goes through the single-object insert, which also takes it out of
            // the iteration before the rest are handled.
            if (clazz.equals(com.obvitro.upload.model.UImage.class)) {
                com_obvitro_upload_model_UImageRealmProxy.insert(realm, (com.obvitro.upload.model.UImage) object, cache);
            } else if (clazz.equals(com.obvitro.upload.model.UVenue.class)) {
                com_obvitro_upload_model_UVenueRealmProxy.insert(realm, (com.obvitro.upload.model.UVenue) object, cache);
            } else if (clazz.equals(com.obvitro.upload.model.UDraftGroup.class)) {
                com_obvitro_upload_model_UDraftGroupRealmProxy.insert(realm, (com.obvitro.upload.model.UDraftGroup) object, cache);
            } else if (clazz.equals(com.obvitro.upload.model.UConcept.class)) {
                com_obvitro_upload_model_UConceptRealmProxy.insert(realm, (com.obvitro.upload.model.UConcept) object, cache);
            } else if (clazz.equals(com.obvitro.upload.model.ULocation.class)) {
                com_obvitro_upload_model_ULocationRealmProxy.insert(realm, (com.obvitro.upload.model.ULocation) object, cache);
            } else if (clazz.equals(com.obvitro.upload.model.UEEVision.class)) {
                com_obvitro_upload_model_UEEVisionRealmProxy.insert(realm, (com.obvitro.upload.model.UEEVision) object, cache);
            } else if (clazz.equals(com.obvitro.upload.model.UPerson.class)) {
                com_obvitro_upload_model_UPersonRealmProxy.insert(realm, (com.obvitro.upload.model.UPerson) object, cache);
            } else if (clazz.equals(com.obvitro.upload.model.UActionInfo.class)) {
                com_obvitro_upload_model_UActionInfoRealmProxy.insert(realm, (com.obvitro.upload.model.UActionInfo) object, cache);
            } else if (clazz.equals(com.obvitro.upload.model.UDraft.class)) {
                com_obvitro_upload_model_UDraftRealmProxy.insert(realm, (com.obvitro.upload.model.UDraft) object, cache);
            } else if (clazz.equals(com.obvitro.upload.model.UService.class)) {
                com_obvitro_upload_model_UServiceRealmProxy.insert(realm, (com.obvitro.upload.model.UService) object, cache);
            } else {
                throw getMissingProxyClassException(clazz);
            }
            // The iterator is already past the first element, so the proxy's iterator-based insert
            // carries on from the second. Example: for a list of UImage objects a, b and c, a is
            // inserted above and b and c by the UImage proxy's iterator variant, all with one
            // cache. A one-element collection stops after the first insert, since hasNext is then
            // false.
            if (iterator.hasNext()) {
                // This second chain repeats the first on the same clazz, so it always picks the
                // same proxy class that handled the first element; every remaining element goes
                // there, whatever its own class.
                if (clazz.equals(com.obvitro.upload.model.UImage.class)) {
                    com_obvitro_upload_model_UImageRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.obvitro.upload.model.UVenue.class)) {
                    com_obvitro_upload_model_UVenueRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.obvitro.upload.model.UDraftGroup.class)) {
                    com_obvitro_upload_model_UDraftGroupRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.obvitro.upload.model.UConcept.class)) {
                    com_obvitro_upload_model_UConceptRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.obvitro.upload.model.ULocation.class)) {
                    com_obvitro_upload_model_ULocationRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.obvitro.upload.model.UEEVision.class)) {
                    com_obvitro_upload_model_UEEVisionRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.obvitro.upload.model.UPerson.class)) {
                    com_obvitro_upload_model_UPersonRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.obvitro.upload.model.UActionInfo.class)) {
                    com_obvitro_upload_model_UActionInfoRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.obvitro.upload.model.UDraft.class)) {
                    com_obvitro_upload_model_UDraftRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.obvitro.upload.model.UService.class)) {
                    com_obvitro_upload_model_UServiceRealmProxy.insert(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    @Override
    public void insertOrUpdate(Realm realm, RealmModel obj, java.util.Map<RealmModel, Long> cache) {
        // Class resolution matches the other object-based methods, and the caller's cache goes to
        // the proxy unchanged, just as in the single-object insert.
        @SuppressWarnings("unchecked") final Class<RealmModel> clazz = (Class<RealmModel>) ((obj instanceof RealmObjectProxy)
            ? obj.getClass().getSuperclass()
            : obj.getClass());

        // Each branch calls the proxy's insertOrUpdate rather than insert, which is the only
        // difference from the single-object insert above.
        if (clazz.equals(com.obvitro.upload.model.UImage.class)) {
            com_obvitro_upload_model_UImageRealmProxy.insertOrUpdate(realm, (com.obvitro.upload.model.UImage) obj, cache);
        } else if (clazz.equals(com.obvitro.upload.model.UVenue.class)) {
            com_obvitro_upload_model_UVenueRealmProxy.insertOrUpdate(realm, (com.obvitro.upload.model.UVenue) obj, cache);
        } else if (clazz.equals(com.obvitro.upload.model.UDraftGroup.class)) {
            com_obvitro_upload_model_UDraftGroupRealmProxy.insertOrUpdate(realm, (com.obvitro.upload.model.UDraftGroup) obj, cache);
        } else if (clazz.equals(com.obvitro.upload.model.UConcept.class)) {
            com_obvitro_upload_model_UConceptRealmProxy.insertOrUpdate(realm, (com.obvitro.upload.model.UConcept) obj, cache);
        } else if (clazz.equals(com.obvitro.upload.model.ULocation.class)) {
            com_obvitro_upload_model_ULocationRealmProxy.insertOrUpdate(realm, (com.obvitro.upload.model.ULocation) obj, cache);
        } else if (clazz.equals(com.obvitro.upload.model.UEEVision.class)) {
            com_obvitro_upload_model_UEEVisionRealmProxy.insertOrUpdate(realm, (com.obvitro.upload.model.UEEVision) obj, cache);
        } else if (clazz.equals(com.obvitro.upload.model.UPerson.class)) {
            com_obvitro_upload_model_UPersonRealmProxy.insertOrUpdate(realm, (com.obvitro.upload.model.UPerson) obj, cache);
        } else if (clazz.equals(com.obvitro.upload.model.UActionInfo.class)) {
            com_obvitro_upload_model_UActionInfoRealmProxy.insertOrUpdate(realm, (com.obvitro.upload.model.UActionInfo) obj, cache);
        } else if (clazz.equals(com.obvitro.upload.model.UDraft.class)) {
            com_obvitro_upload_model_UDraftRealmProxy.insertOrUpdate(realm, (com.obvitro.upload.model.UDraft) obj, cache);
        } else if (clazz.equals(com.obvitro.upload.model.UService.class)) {
            com_obvitro_upload_model_UServiceRealmProxy.insertOrUpdate(realm, (com.obvitro.upload.model.UService) obj, cache);
        } else {
            // Unknown classes fail here before any proxy method is called, leaving the cache as it
            // was.
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public void insertOrUpdate(Realm realm, java.util.Collection<? extends RealmModel> objects) {
        // Follows the same steps as the bulk insert, with insertOrUpdate at each step; an empty
        // collection again does nothing and allocates no cache.
        java.util.Iterator<? extends RealmModel> iterator = objects.iterator();
        RealmModel object = null;
        if (iterator.hasNext()) {
            // The first element is read on its own and its class, after unwrapping, chooses the
            // proxy for the whole collection.
            object = iterator.next();
            // One cache, sized to the element count, serves the first element and every later one.
            java.util.Map<RealmModel, Long> cache = new java.util.HashMap<RealmModel, Long>(objects.size());
            @SuppressWarnings("unchecked") final Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy)
                ? object.getClass().getSuperclass()
                : object.getClass());

            // The first element is written through the single-object insertOrUpdate, which moves
            // the shared iterator past it.
            if (clazz.equals(com.obvitro.upload.model.UImage.class)) {
                com_obvitro_upload_model_UImageRealmProxy.insertOrUpdate(realm, (com.obvitro.upload.model.UImage) object, cache);
            } else if (clazz.equals(com.obvitro.upload.model.UVenue.class)) {
                com_obvitro_upload_model_UVenueRealmProxy.insertOrUpdate(realm, (com.obvitro.upload.model.UVenue) object, cache);
            } else if (clazz.equals(com.obvitro.upload.model.UDraftGroup.class)) {
                com_obvitro_upload_model_UDraftGroupRealmProxy.insertOrUpdate(realm, (com.obvitro.upload.model.UDraftGroup) object, cache);
            } else if (clazz.equals(com.obvitro.upload.model.UConcept.class)) {
                com_obvitro_upload_model_UConceptRealmProxy.insertOrUpdate(realm, (com.obvitro.upload.model.UConcept) object, cache);
            } else if (clazz.equals(com.obvitro.upload.model.ULocation.class)) {
                com_obvitro_upload_model_ULocationRealmProxy.insertOrUpdate(realm, (com.obvitro.upload.model.ULocation) object, cache);
            } else if (clazz.equals(com.obvitro.upload.model.UEEVision.class)) {
                com_obvitro_upload_model_UEEVisionRealmProxy.insertOrUpdate(realm, (com.obvitro.upload.model.UEEVision) object, cache);
            } else if (clazz.equals(com.obvitro.upload.model.UPerson.class)) {
                com_obvitro_upload_model_UPersonRealmProxy.insertOrUpdate(realm, (com.obvitro.upload.model.UPerson) object, cache);
            } else if (clazz.equals(com.obvitro.upload.model.UActionInfo.class)) {
                com_obvitro_upload_model_UActionInfoRealmProxy.insertOrUpdate(realm, (com.obvitro.upload.model.UActionInfo) object, cache);
            } else if (clazz.equals(com.obvitro.upload.model.UDraft.class)) {
                com_obvitro_upload_model_UDraftRealmProxy.insertOrUpdate(realm, (com.obvitro.upload.model.UDraft) object, cache);
            } else if (clazz.equals(com.obvitro.upload.model.UService.class)) {
                com_obvitro_upload_model_UServiceRealmProxy.insertOrUpdate(realm, (com.obvitro.upload.model.UService) object, cache);
            } else {
                throw getMissingProxyClassException(clazz);
            }
            // The remaining elements, from the second onward, go to the first element's proxy
            // through its iterator-based insertOrUpdate with the same cache; a one-element
            // collection ends before this.
            if (iterator.hasNext()) {
                if (clazz.equals(com.obvitro.upload.model.UImage.class)) {
                    com_obvitro_upload_model_UImageRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.obvitro.upload.model.UVenue.class)) {
                    com_obvitro_upload_model_UVenueRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.obvitro.upload.model.UDraftGroup.class)) {
                    com_obvitro_upload_model_UDraftGroupRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.obvitro.upload.model.UConcept.class)) {
                    com_obvitro_upload_model_UConceptRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.obvitro.upload.model.ULocation.class)) {
                    com_obvitro_upload_model_ULocationRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.obvitro.upload.model.UEEVision.class)) {
                    com_obvitro_upload_model_UEEVisionRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.obvitro.upload.model.UPerson.class)) {
                    com_obvitro_upload_model_UPersonRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.obvitro.upload.model.UActionInfo.class)) {
                    com_obvitro_upload_model_UActionInfoRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.obvitro.upload.model.UDraft.class)) {
                    com_obvitro_upload_model_UDraftRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.obvitro.upload.model.UService.class)) {
                    com_obvitro_upload_model_UServiceRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    @Override
    public <E extends RealmModel> E createOrUpdateUsingJsonObject(Class<E> clazz, Realm realm, org.json.JSONObject json, boolean update)
        throws org.json.JSONException {
        // A JSONException raised by the proxy is not caught here and reaches the caller; the
        // update flag is passed to the proxy as given.
        checkClass(clazz);

        // Example: for UConcept.class the fourth test matches and the UConcept proxy builds or
        // updates an object from json in realm, which clazz.cast returns as E.
        if (clazz.equals(com.obvitro.upload.model.UImage.class)) {
            return clazz.cast(com_obvitro_upload_model_UImageRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.obvitro.upload.model.UVenue.class)) {
            return clazz.cast(com_obvitro_upload_model_UVenueRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.obvitro.upload.model.UDraftGroup.class)) {
            return clazz.cast(com_obvitro_upload_model_UDraftGroupRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.obvitro.upload.model.UConcept.class)) {
            return clazz.cast(com_obvitro_upload_model_UConceptRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.obvitro.upload.model.ULocation.class)) {
            return clazz.cast(com_obvitro_upload_model_ULocationRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.obvitro.upload.model.UEEVision.class)) {
            return clazz.cast(com_obvitro_upload_model_UEEVisionRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.obvitro.upload.model.UPerson.class)) {
            return clazz.cast(com_obvitro_upload_model_UPersonRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.obvitro.upload.model.UActionInfo.class)) {
            return clazz.cast(com_obvitro_upload_model_UActionInfoRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.obvitro.upload.model.UDraft.class)) {
            return clazz.cast(com_obvitro_upload_model_UDraftRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.obvitro.upload.model.UService.class)) {
            return clazz.cast(com_obvitro_upload_model_UServiceRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else {
            // Reached for a class outside the ten, before json is read at all.
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public <E extends RealmModel> E createUsingJsonStream(Class<E> clazz, Realm realm, JsonReader reader)
        throws java.io.IOException {
        // Unlike the JSONObject path this one takes no update flag; the reader goes to the proxy
        // in whatever position the caller left it, and an IOException from reading propagates.
        checkClass(clazz);

        // Only the first matching proxy reads from the reader, so the stream is consumed once per
        // call.
        if (clazz.equals(com.obvitro.upload.model.UImage.class)) {
            return clazz.cast(com_obvitro_upload_model_UImageRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.obvitro.upload.model.UVenue.class)) {
            return clazz.cast(com_obvitro_upload_model_UVenueRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.obvitro.upload.model.UDraftGroup.class)) {
            return clazz.cast(com_obvitro_upload_model_UDraftGroupRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.obvitro.upload.model.UConcept.class)) {
            return clazz.cast(com_obvitro_upload_model_UConceptRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.obvitro.upload.model.ULocation.class)) {
            return clazz.cast(com_obvitro_upload_model_ULocationRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.obvitro.upload.model.UEEVision.class)) {
            return clazz.cast(com_obvitro_upload_model_UEEVisionRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.obvitro.upload.model.UPerson.class)) {
            return clazz.cast(com_obvitro_upload_model_UPersonRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.obvitro.upload.model.UActionInfo.class)) {
            return clazz.cast(com_obvitro_upload_model_UActionInfoRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.obvitro.upload.model.UDraft.class)) {
            return clazz.cast(com_obvitro_upload_model_UDraftRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.obvitro.upload.model.UService.class)) {
            return clazz.cast(com_obvitro_upload_model_UServiceRealmProxy.createUsingJsonStream(realm, reader));
        } else {
            // Thrown before the reader is touched, so its position is unchanged for an unknown
            // class.
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth, java.util.Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // The object is expected to be a generated proxy, so its superclass is the model class
        @SuppressWarnings("unchecked") final Class<E> clazz = (Class<E>) realmObject.getClass().getSuperclass();

        // Depth counting starts at 0 for the object passed in, with maxDepth as the limit handed
        // to the proxy, and the caller's cache of CacheData entries goes with it. An unmanaged
        // model instance would resolve to its own superclass rather than its class, miss every
        // branch and end in the exception.
        if (clazz.equals(com.obvitro.upload.model.UImage.class)) {
            return clazz.cast(com_obvitro_upload_model_UImageRealmProxy.createDetachedCopy((com.obvitro.upload.model.UImage) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.obvitro.upload.model.UVenue.class)) {
            return clazz.cast(com_obvitro_upload_model_UVenueRealmProxy.createDetachedCopy((com.obvitro.upload.model.UVenue) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.obvitro.upload.model.UDraftGroup.class)) {
            return clazz.cast(com_obvitro_upload_model_UDraftGroupRealmProxy.createDetachedCopy((com.obvitro.upload.model.UDraftGroup) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.obvitro.upload.model.UConcept.class)) {
            return clazz.cast(com_obvitro_upload_model_UConceptRealmProxy.createDetachedCopy((com.obvitro.upload.model.UConcept) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.obvitro.upload.model.ULocation.class)) {
            return clazz.cast(com_obvitro_upload_model_ULocationRealmProxy.createDetachedCopy((com.obvitro.upload.model.ULocation) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.obvitro.upload.model.UEEVision.class)) {
            return clazz.cast(com_obvitro_upload_model_UEEVisionRealmProxy.createDetachedCopy((com.obvitro.upload.model.UEEVision) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.obvitro.upload.model.UPerson.class)) {
            return clazz.cast(com_obvitro_upload_model_UPersonRealmProxy.createDetachedCopy((com.obvitro.upload.model.UPerson) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.obvitro.upload.model.UActionInfo.class)) {
            return clazz.cast(com_obvitro_upload_model_UActionInfoRealmProxy.createDetachedCopy((com.obvitro.upload.model.UActionInfo) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.obvitro.upload.model.UDraft.class)) {
            return clazz.cast(com_obvitro_upload_model_UDraftRealmProxy.createDetachedCopy((com.obvitro.upload.model.UDraft) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.obvitro.upload.model.UService.class)) {
            // Each branch casts realmObject to its model type and the copy back to E with
            // clazz.cast.
            return clazz.cast(com_obvitro_upload_model_UServiceRealmProxy.createDetachedCopy((com.obvitro.upload.model.UService) realmObject, 0, maxDepth, cache));
        } else {
            // Also reached when realmObject is not a proxy, since its superclass is then not one
            // of the ten model classes.
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public boolean transformerApplied() {
        // A constant true that does not depend on state or arguments.
        return true;
    }
}
