/*
 * A mutable bean with a getter and setter per field. DeviceFindBusiness fills it from the product
 * query reply and ProductInfoModel keeps it by product key. Field names must keep matching the
 * reply's keys, since fastjson's toJavaObject binds by property name, and deviceName is then
 * replaced by the one passed in.
 */
package com.belderix.bta.data.find;

/**
 * What provisioning needs to know of a product: its ids, the device name from a QR code, how it
 * joins (netType NET_WIFI, NET_BT, NET_ZIGBEE, ...) and its node type; a ZigBee device also the
 * gateway it joins through.
 */
public class DistributionData {
    private String productId;
    private String productKey;
    private String deviceName;
    private String netType;
    private String nodeType;
    /**
     * An int, so it reads 0 rather than null when the reply lacks it.
     */
    private int zigbeeGetWaySize;
    private String iotId;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getNetType() {
        return netType;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    public String getNodeType() {
        return nodeType;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    public int getZigbeeGetWaySize() {
        return zigbeeGetWaySize;
    }

    public void setZigbeeGetWaySize(int zigbeeGetWaySize) {
        this.zigbeeGetWaySize = zigbeeGetWaySize;
    }

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }
}
