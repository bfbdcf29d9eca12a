/*
 * An empty final class with no fields, methods or behavior.
 */
package cn.com.lorvatix.sdk.hke.util.log;

public final class Placeholder {
}
