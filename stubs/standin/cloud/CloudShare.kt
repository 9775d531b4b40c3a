package standin.cloud

/** Device sharing. */
internal fun StandInCloud.installShare() {
}
