/* Plain stand-in for Android's libjnigraphics (loaded by BitmapEngine off the device); nothing in it is called. */
