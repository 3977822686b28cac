/*
 * Declares an empty final class with no fields or methods.
 */
package com.mirovik.star.filemanager;

public final class Defaults {
}
