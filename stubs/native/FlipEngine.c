/* Plain stand-in for the maker's native FlipEngine library (not rebuilt); the Java code calls nothing in it. */
