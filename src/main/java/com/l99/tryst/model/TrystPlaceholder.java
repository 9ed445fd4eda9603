package com.l99.tryst.model;

/**
 * Posted when a tryst order changed elsewhere (an evaluation sent); TrystDetailActivity reloads the order. It has no fields.
 */
public class TrystPlaceholder {
}
