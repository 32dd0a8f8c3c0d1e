// Stand-in for the Firebase Realtime Database client: serves the JSON export at the path in the
// system property firebase.database.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import org.json.JSONObject
import java.io.File

class DatabaseError(val message: String)

interface ValueEventListener {
    fun onDataChange(dataSnapshot: DataSnapshot?)
    fun onCancelled(error: DatabaseError?)
}

class FirebaseDatabase {
    val reference = DatabaseReference(emptyList())

    companion object {
        // Gives a new instance on each call, whereas Firebase returns one shared default instance.
        @JvmStatic
        fun getInstance() = FirebaseDatabase()
    }
}

open class Query(val path: List<String>, val order: String? = null, val equal: String? = null) {
    fun orderByChild(key: String) = Query(path, key, equal)
    fun equalTo(value: String) = Query(path, order, value)

    fun addListenerForSingleValueEvent(listener: ValueEventListener) {
        Handler(Looper.getMainLooper()).post {
            val root = runCatching { JSONObject(File(System.getProperty("firebase.database", "stubs/database.json")).readText()) }
                .getOrElse { return@post listener.onCancelled(DatabaseError(it.toString())) }
            val node = path.fold<String, Any?>(root) { n, k -> (n as? JSONObject)?.opt(k) }
            val kids = DataSnapshot(node).children.filter { equal == null || it.child(order) == equal }
                .sortedBy { (it.child(order) as? Number)?.toDouble() }
            listener.onDataChange(DataSnapshot(node, kids))
        }
    }
}

class DatabaseReference(path: List<String>) : Query(path) {
    fun child(name: String) = DatabaseReference(path + name)
}

class DataSnapshot(val value: Any?, kids: List<DataSnapshot>? = null) {
    val children = kids ?: (value as? JSONObject)?.keys()?.asSequence()?.sorted()?.map { DataSnapshot(value.get(it)) }?.toList().orEmpty()

    fun child(key: String?) = key?.let { (value as? JSONObject)?.opt(it) }

    fun exists() = if (value is JSONObject) children.any() else value != null

    fun <T> getValue(cls: Class<T>): T? {
        val json = value as? JSONObject ?: return null
        // A value whose type does not fit its field is skipped silently here, whereas Firebase's
        // mapper throws a DatabaseException.
        return cls.getDeclaredConstructor().newInstance().also { obj ->
            json.keys().forEach { k -> runCatching { cls.getDeclaredField(k).apply { isAccessible = true }.set(obj, json.get(k)) } }
        }
    }
}
