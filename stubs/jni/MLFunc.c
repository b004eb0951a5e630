/* Stand-in for the native library libMLFunc that Login loads; the Java code calls none of its
   functions, so it exports none. */
