// Stand-in for Firebase Realtime Database's DatabaseError (not served by any package registry). The
// in-memory database never fails, so no error is ever made; the app only names the type in onCancelled.
package com.google.firebase.database;

/**
 * Empty here, unlike Firebase's DatabaseError, which has getCode(), getMessage() and
 * toException().
 */
public class DatabaseError {
}
