package app.firestore

import com.google.firebase.firestore.FirebaseFirestore
import firebase.FirebaseRoot

/**
 * The receiver is unused; each read returns the default app's Firestore instance.
 */
val FirebaseRoot.firestore: FirebaseFirestore
    get() = FirebaseFirestore.getInstance()
