/* Stand-in for libc++_shared, which MixNativeMethod loads before miximagekit; nothing is needed from it. */
