package com.meltavex.sdk.model;

/**
 * Pay settings that PayManager keeps; nothing reads any yet.
 */
public class PayConfig {
}
