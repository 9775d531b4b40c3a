package standin.cloud

/** Device panel and device detail. */
internal fun StandInCloud.installDevice() {
}
