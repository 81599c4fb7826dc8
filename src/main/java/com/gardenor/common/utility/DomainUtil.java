/*
 * Holds a private copy of the PatternsCompat web URL pattern.
 */
package com.gardenor.common.utility;

import androidx.core.util.PatternsCompat;

import java.util.regex.Pattern;

public class DomainUtil
{
    private static final Pattern VALID_DOMAIN_ADDRESS_REGEX = PatternsCompat.WEB_URL;
}
