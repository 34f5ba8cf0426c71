/*
 * Merges photos the user just uploaded into the photo list shown on their own profile. configFor
 * enables this only when the route's "id" param passes PlusApp.isSelf. Photos collect in a shared
 * companion list through addPhoto and removePhoto. On entering scope, a transformation is
 * registered with the screen's ListDataCoordinator and coordination is re-run. Each pass of the
 * transformation adds the cached photos, drops stale ones, sorts the result and removes duplicates
 * by id.
 */
package com.obvitro.ui.decorator

import android.os.Bundle
import com.cybetor.obvitro.plus.App as PlusApp
import com.obvitro.extensions.safe
import com.obvitro.router.AbstractRouter
import com.obvitro.router.plugin.KDecoratorsPlugin
import com.obvitro.sdk.Photo
import java.util.ArrayList
import java.util.HashSet
import java.util.concurrent.CopyOnWriteArrayList
import mortar.MortarScope

class UploadedPhotosDecorator : Deco() {

    companion object : KDecoratorsPlugin.ConfigFor {
        val lastPhotos = CopyOnWriteArrayList<Photo>()
        val TIMEOUT_S = 60
        fun addPhoto(photo: Photo) {
            safe {
                // A photo is added only if no cached photo has the same id, so repeated calls keep
                // a single entry.
                lastPhotos.find { it.id == photo.id } ?: lastPhotos.add(photo)
            }
        }
        fun removePhoto(id: String) {
            lastPhotos.find { it.id == id }?.let { lastPhotos.remove(it) }
        }

        override fun configFor(context: AbstractRouter<Bundle, Bundle>.RouteContext?, config: Any?, extras: Bundle?): Boolean {
            // A missing id falls back to an empty string, which is still passed to isSelf.
            val user = context?.params?.get("id") ?: ""
            return PlusApp.isSelf(user)
        }
    }

    /**
     * Resolved on first use; the cast fails if no ListDataCoordinator decorator exists.
     */
    val coordinator by lazy { _decorators.getFirstDecoratorOfType(ListDataCoordinator::class.java) as ListDataCoordinator }

    val transformation: ListDataCoordinator.Transformation = object : ListDataCoordinator.Transformation {
        override fun transform(list: List<*>): List<*> {
            try {
                if(lastPhotos.isEmpty()) return list

                // clear old ones
                val now = System.currentTimeMillis()/1000//s
                // A cached photo is dropped only when it is older than TIMEOUT_S seconds and the
                // incoming list already holds its id. For example, with now=1000, a photo updated
                // at 930 (70s old) is removed once it is listed, but one updated at 950 stays.
                lastPhotos.filter { photo -> (now-photo.updated) > TIMEOUT_S && list.find {
                    (it as Photo).id == photo.id } != null }.let {
                    lastPhotos.removeAll(it)
                }
                if(lastPhotos.isEmpty()) return list

                val newList = ArrayList(list)
                newList.addAll(list)

                for(p in lastPhotos) {
                    newList.find {
                        val id = (it as Photo).id
                        id == p.id
                    } ?: newList.add(p)
                }

                // Sorts newest first by updated, so the dedup below keeps the most recently
                // updated copy of each id.
                if(newList.size > 1) newList.sortByDescending { (it as Photo).updated }
                val set = HashSet<String>()
                val newList2 = arrayListOf<Any?>()
                for(photo in newList) {
                    if(set.add((photo as Photo).id)) {
                        newList2.add(photo)
                    }
                }
                return newList2

            } catch (t: Throwable) {
                // fall back to the unmodified list
            }
            return list
        }
    }

    override fun onEnterScope(scope: MortarScope?) {
        // postCoordination re-runs the coordinator so the current data passes through the new
        // transformation.
        coordinator.transformations.add(transformation)
        coordinator.postCoordination()
    }
}
