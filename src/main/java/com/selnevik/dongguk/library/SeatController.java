/*
 * Declares an empty public class with no fields or methods.
 */
package com.selnevik.dongguk.library;

public class SeatController {
}
