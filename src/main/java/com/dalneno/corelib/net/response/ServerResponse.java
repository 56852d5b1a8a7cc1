package com.dalneno.corelib.net.response;

import com.dalneno.corelib.net.http.HttpResult;
import com.dalneno.corelib.net.http.PageInfo;

import java.util.ArrayList;
import java.util.List;

/** The result of loading a list: the call's status, the page it is, and its items. */
public class ServerResponse<T> {

    /**
     * Starts empty, not null.
     */
    public List<T> dataList = new ArrayList<>();
    /**
     * Until setResponse is called, the status is -1, so isSuccess is false.
     */
    private HttpResult status = new HttpResult(HttpResult.CODE_NO_RESPONSE, "no response", null);
    private PageInfo pageInfo = new PageInfo();

    public void setResponse(HttpResult response) {
        status = response;
    }

    public HttpResult getStatus() {
        return status;
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    /**
     * Whatever is passed is stored as it is, so null here makes getPageInfo return null.
     */
    public void setPageInfo(PageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }
}
