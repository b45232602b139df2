// Stand-in for Realm's base class (Realm's Android build loads native code the JVM can't).
package io.realm;

/**
 * Empty, unlike Realm's, which has methods such as isValid.
 */
public abstract class RealmObject {
}
