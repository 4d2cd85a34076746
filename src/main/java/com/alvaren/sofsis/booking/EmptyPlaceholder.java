/*
 * Declares a public class with no fields, methods or declared constructors.
 */
package com.alvaren.sofsis.booking;

public class EmptyPlaceholder {
}
