package standin.cloud

/** Adding a device. */
internal fun StandInCloud.installAddDevice() {
}
