/*
 * Holds the fields that describe a device being bound to a home: identifiers, product and device
 * key pairs, mesh address and coordinates, all as strings.
 */
package belderix.sdk.ilop.belderix_component.http.bean

data class BindDevice(var homeid: String,
                      var name: String,
                      var iotid: String,
                      var uuid: String,
                      var mesh_address: String,
                      var product_key: String,
                      var product_secret: String,
                      var device_name: String,
                      var device_secret: String,
                      var lat: String,
                      var lon: String)
