/*
 * Declares an empty utility class with no fields or methods.
 */
package com.gardenor.common.utility;

public class ClipboardUtil
{
}
