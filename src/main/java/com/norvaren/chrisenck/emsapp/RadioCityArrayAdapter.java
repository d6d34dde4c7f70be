/*
 * Declares an empty class that holds no state or behaviour.
 */
package com.norvaren.chrisenck.emsapp;

public class RadioCityArrayAdapter{}
