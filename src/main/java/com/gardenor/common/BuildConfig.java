package com.gardenor.common;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig
{
}
