// Stand-in for the maker's core library: image helper, unused here.
package com.pushwoosh.internal.utils;

public class ImageUtils {
}
