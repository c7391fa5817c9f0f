// Stand-in for Fabric's Kit, the base of its crash-reporting kits; nothing is reported.
package io.fabric.sdk.android;

/**
 * Not generic and declares no abstract methods, unlike Fabric's Kit.
 */
public abstract class Kit {
}
