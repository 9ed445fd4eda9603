package com.l99.api.javabean;

/**
 * Answer to giving, receiving or rejecting a special present; callers read only the envelope.
 */
public class SpecialPresentResponse extends EmptyResponseOne {
}
