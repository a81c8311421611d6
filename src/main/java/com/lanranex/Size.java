/*
 * Stores a mutable width and height pair for camera sizes. It parses and prints "WxH" strings and
 * packs into one int. Equality uses both dimensions; ordering uses area only.
 */
package com.lanranex;

public final class Size implements Comparable {

  public int width  = 0;
  public int height = 0;

  public Size() {
  }

  public Size(int width, int height) {
    this.width = width;
    this.height = height;
  }

  public Size(Size size) {
    if (size != null) {
      this.width = size.width;
      this.height = size.height;
    }
  }

  public Size(String str) {
    parse(str);
  }

  /**
   * Width goes in the upper 16 bits and height in the lower, so 640x480 gives 640*65536+480 =
   * 41943520; unpacking matches only while height fits in 16 bits.
   */
  public int toPackedInt() {
    return ((width << 16) | height);
  }

  public void fromPackedInt(int packed) {
    width = (packed >> 16);
    height = (packed & 0x0000FFFF);
  }

  public void copyFrom(Size size) {
    if (size != null) {
      this.width = size.width;
      this.height = size.height;
    }
  }

  /**
   * Resets to 0x0, then takes the digits before the first 'x' as width and the digits after it as
   * height, skipping other characters: " 1280x 720" gives 1280x720. With no 'x', or 'x' first, it
   * stays 0x0; a null string leaves the fields unchanged.
   */
  public void parse(String str) {
    if (str != null) {
      width = 0;
      height = 0;
      int xPos = str.indexOf("x");
      if (xPos > 0) {
        int num = 0;
        for (int i = 0; i < xPos; i++) {
          num = str.codePointAt(i) - 48;
          if ((num > -1) && (num < 10)) {
            width = width * 10 + num;
          }
        }

        for (int i = (xPos + 1); i < str.length(); i++) {
          num = str.codePointAt(i) - 48;
          if ((num > -1) && (num < 10)) {
            height = height * 10 + num;
          }
        }
      }
    }
  }

  /**
   * Sizes with equal area compare as 0 even when equals is false, as with 1280x720 and 1024x900.
   */
  public int compareArea(Size other) {
    int result = 0;
    if (this.width * this.height > other.width * other.height) {
      result = 1;
    } else if (this.width * this.height < other.width * other.height) {
      result = -1;
    }
    return result;
  }

  public int compareTo(Object other) {
    return compareArea((Size) other);
  }

  public boolean equals(Object other) {
    boolean result = false;
    if (other instanceof Size) {
      Size otherSize = (Size) other;
      if ((width == otherSize.width) && (height == otherSize.height)) {
        result = true;
      }
    }
    return result;
  }

  /**
   * Uses both fields, matching equals.
   */
  public int hashCode() {
    return (32713 * width + height);
  }

  public String toString() {
    return String.format("%d%s%d", width, "x", height);
  }

}
