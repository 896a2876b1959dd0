/* Stand-in for the commercial Chilkat native library: empty, so that CKFTPHandler's
 * System.loadLibrary("chilkat") finds a libchilkat.so. The Java side is in stubs/java/com/chilkatsoft. */
