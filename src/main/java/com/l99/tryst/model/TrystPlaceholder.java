package com.l99.tryst.model;

/**
 * Has no fields or methods, so an instance carries no data of its own.
 */
public class TrystPlaceholder {
}
