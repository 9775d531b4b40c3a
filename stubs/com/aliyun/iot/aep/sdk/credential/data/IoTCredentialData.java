// Stand-in for the IoT credential: the token the IoT door accepts and the IoT identity.
package com.aliyun.iot.aep.sdk.credential.data;

public class IoTCredentialData {
    public final String iotToken;
    public final String identity;

    public IoTCredentialData(String iotToken, String identity) {
        this.iotToken = iotToken;
        this.identity = identity;
    }
}
