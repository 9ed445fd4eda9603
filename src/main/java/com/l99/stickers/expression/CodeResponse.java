/*
 * Serializable holder for a single numeric code; setCode returns this so calls can be chained.
 */
package com.l99.stickers.expression;

import java.io.Serializable;

public class CodeResponse implements Serializable{
	private int code;
	public int getCode() {
		return code;
	}
	public CodeResponse setCode(int code) {
		this.code = code;
		return this;
	}

	
	
}
