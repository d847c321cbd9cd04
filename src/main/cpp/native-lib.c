/*
 * native-lib: S3BucketUtil loads this library in a static block
 * (System.loadLibrary("native-lib")), and no Java code declares a native method,
 * so the library declares nothing. The build makes target/native/libnative-lib.so.
 */
