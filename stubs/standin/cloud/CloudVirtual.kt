package standin.cloud

/** Virtual buttons and scene abilities. */
internal fun StandInCloud.installVirtual() {
}
