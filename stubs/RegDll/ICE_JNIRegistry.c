/*
 * Stand-in for ICE_JNIRegistry.dll, the native half of the com.ice.jni.registry Windows-registry
 * library, which no package registry serves. setup.sh builds it with gcc -shared as
 * libs/RegDll/ICE_JNIRegistry.dll: an empty native library, so that NAntXmlGenerator's System.load
 * succeeds; the Java stand-in in stubs/java/com/ice/jni/registry needs nothing native.
 */
