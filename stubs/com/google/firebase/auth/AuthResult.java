// Stand-in for Firebase Authentication's AuthResult (not served by any package registry): the result of a
// sign-in. The app only names the type; the signed-in user is FirebaseAuth.getInstance().getCurrentUser().
package com.google.firebase.auth;

/**
 * Has no getUser() or other member, unlike Firebase's AuthResult.
 */
public interface AuthResult {
}
