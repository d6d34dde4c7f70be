/*
 * Declares an empty class with no fields or methods.
 */
package com.norvaren.chrisenck.emsapp;

public class NotificationNetworkController {}
