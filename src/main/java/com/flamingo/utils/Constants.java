/*
 * Declares an empty interface with no constants or methods.
 */
package com.flamingo.utils;

public interface Constants {
}
