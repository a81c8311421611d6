/* Plain stand-in for the maker's native RotateEngine library (not rebuilt); the Java code calls nothing in it. */
