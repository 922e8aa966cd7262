/* Stand-in for FabZat's native shop library libfabjni.so (shop SDK, not served): empty, it is only loaded. */
