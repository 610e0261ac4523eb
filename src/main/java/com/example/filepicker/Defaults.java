/*
 * An empty final class that declares no fields or methods.
 */
package com.example.filepicker;

public final class Defaults {
}
