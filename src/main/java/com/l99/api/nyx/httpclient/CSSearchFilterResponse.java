/*
 * Response body that adds a list of SearchFilter entries to BaseResponse's fields.
 */
package com.l99.api.nyx.httpclient;

import com.l99.api.nyx.data.BaseResponse;
import com.l99.api.nyx.data.SearchFilter;

import java.util.List;

public class CSSearchFilterResponse extends BaseResponse {
    public List<SearchFilter> data;
}
