/*
 * Stand-in for the com.ice.jni.registry Windows-registry JNI library, which no package registry
 * serves. There is no Windows registry here: the stand-in holds no keys, so every key lookup
 * fails as it would for an absent key.
 */
package com.ice.jni.registry;

public class Registry {
	public static final RegistryKey HKEY_LOCAL_MACHINE = new RegistryKey("HKEY_LOCAL_MACHINE");
}
