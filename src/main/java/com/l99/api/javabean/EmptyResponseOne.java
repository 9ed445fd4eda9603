/*
 * Response type that declares nothing beyond what it inherits from BaseResponse.
 */
package com.l99.api.javabean;

import com.l99.api.nyx.data.BaseResponse;

public class EmptyResponseOne extends BaseResponse {
}
