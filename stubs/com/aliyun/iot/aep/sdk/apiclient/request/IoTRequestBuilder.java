// Stand-in for the IoT API request builder (the local door takes any scheme and auth type).
package com.aliyun.iot.aep.sdk.apiclient.request;

import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;

import java.util.HashMap;
import java.util.Map;

public class IoTRequestBuilder {
    private String path;
    private String apiVersion;
    private Map<String, Object> params = new HashMap<>();

    public IoTRequestBuilder setPath(String path) {
        this.path = path;
        return this;
    }

    public IoTRequestBuilder setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
        return this;
    }

    /**
     * Here the scheme and, below, the auth type are dropped; the SDK's builder keeps both.
     */
    public IoTRequestBuilder setScheme(Scheme scheme) {
        return this;
    }

    public IoTRequestBuilder setAuthType(String authType) {
        return this;
    }

    @SuppressWarnings("unchecked")
    public IoTRequestBuilder setParams(Map params) {
        this.params = params == null ? new HashMap<>() : (Map<String, Object>) params;
        return this;
    }

    public IoTRequest build() {
        return new IoTRequest(path, apiVersion, params);
    }
}
