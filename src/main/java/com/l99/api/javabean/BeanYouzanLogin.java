/*
 * Holds a login response whose data is a Token with an access token plus one cookie key and value
 * pair.
 */
package com.l99.api.javabean;

import com.l99.api.nyx.data.BaseResponse;

public class BeanYouzanLogin extends BaseResponse {

	public class Token {
		public String access_token;
		public String cookie_key;
		public String cookie_value;
	}

	public Token data;
}
