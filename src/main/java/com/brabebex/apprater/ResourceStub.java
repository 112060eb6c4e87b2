/*
 * An empty final class that holds no members or behaviour.
 */
package com.brabebex.apprater;

public final class ResourceStub {
}
