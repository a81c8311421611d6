/* Plain stand-in for the maker's native JpegEngine library (not rebuilt); the Java code calls nothing in it. */
