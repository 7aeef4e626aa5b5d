/*
 * Checked exception with no fields; AkSDK catches it around the platform init.
 */
package com.obbenex.sdk.exception;

public class DkmException extends Exception {
}
