// Stand-in for an IoT API request: path, API version and parameters.
package com.aliyun.iot.aep.sdk.apiclient.request;

import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;

import java.util.Map;

public class IoTRequest {
    private final String path;
    private final String apiVersion;
    private final Scheme scheme;
    private final String authType;
    private final Map<String, Object> params;

    IoTRequest(String path, String apiVersion, Scheme scheme, String authType, Map<String, Object> params) {
        this.path = path;
        this.apiVersion = apiVersion;
        this.scheme = scheme;
        this.authType = authType;
        this.params = params;
    }

    public String getPath() {
        return path;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public Scheme getScheme() {
        return scheme;
    }

    public String getAuthType() {
        return authType;
    }

    public Map<String, Object> getParams() {
        return params;
    }
}
