package standin.cloud

/** MXIlopHelper calls no page makes. */
internal fun StandInCloud.installMisc() {
}
