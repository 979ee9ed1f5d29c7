/*
 * Stand-in for the com.ice.jni.registry Windows-registry JNI library, which no package registry
 * serves. There is no Windows registry here: the stand-in holds no keys and no values, so every
 * lookup throws as it would for an absent key or value.
 */
package com.ice.jni.registry;

public class RegistryKey {
	private String m_name;

	RegistryKey(String aName) {
		m_name = aName;
	}

	public RegistryKey openSubKey(String aSubKey) throws Exception {
		throw new Exception("No such key: " + m_name + "\\" + aSubKey);
	}

	public String getStringValue(String aValueName) throws Exception {
		throw new Exception("No such value: " + m_name + "\\" + aValueName);
	}
}
