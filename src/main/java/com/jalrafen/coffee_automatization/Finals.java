/*
 * Defines the namespace and the backend base address, which is built by placing the namespace in
 * front of the host.
 */
package com.jalrafen.coffee_automatization;

public class Finals {
	public static String NAMESPACE = "sampleshop";
	public static String BASE_URL = "https://" + NAMESPACE
			+ "-dot-1-dot-order-backend.example";
}
