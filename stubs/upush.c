/* Stand-in for the native library "upush" that UpushManager loads: nothing in the code declares a native method, so it is empty. */
