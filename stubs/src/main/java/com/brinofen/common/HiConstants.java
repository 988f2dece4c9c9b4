/* Stand-in for the platform class com.brinofen.common.HiConstants, the base of HiSxfConstants. */
package com.brinofen.common;

public class HiConstants {
}
