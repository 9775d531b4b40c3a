// Stand-in cloud (see StandInCloud.kt): the routes of one area of the app.
package standin.cloud

/** Each area of the app adds its paths (and their state, in tables) through its own file. */
internal fun StandInCloud.installAreas() {
    installMine()
    installMessage()
    installHome()
    installVirtual()
    installDevice()
    installAddDevice()
    installShare()
    installMisc()
}
