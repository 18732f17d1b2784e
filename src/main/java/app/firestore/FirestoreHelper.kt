/*
 * Adds a Firebase.firestore extension whose getter calls FirebaseFirestore.getInstance() on every
 * access.
 */
package app.firestore

import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.Firebase

val Firebase.firestore: FirebaseFirestore
    get() = FirebaseFirestore.getInstance()
