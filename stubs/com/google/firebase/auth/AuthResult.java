/* Stand-in for Firebase Authentication's result of a sign-in or a new account (see FirebaseAuth). */
package com.google.firebase.auth;

/**
 * Lacks Firebase's getUser.
 */
public class AuthResult {
}
