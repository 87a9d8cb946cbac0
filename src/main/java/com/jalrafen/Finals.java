/*
 * Holds the server base address in a mutable public static field.
 */
package com.jalrafen;

public class Finals {

    public static String BASE_URL = "https://app-server.example";

}
