/*
 * Declares an empty final class with no fields or methods.
 */
package es.fentavex.sparta.base;

public final class SpartaShareUtils$$ExternalSyntheticBackport0 {
}
